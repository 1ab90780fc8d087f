package com.zero.adx.ad;

import com.zero.ta.common.ad.AdCallback;
import com.zero.ta.common.ad.info.AdInfo2;
import com.zero.ta.common.listener.NativeAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The splash side of the module: requests the next splash of a placement and keeps it, once its
 * images are cached, for the placement's next AdxSplashAd.
 */
public class AdxCallback implements AdCallback {
    /**
     * One instance for all AdxSplashAds, so a kept ad outlives the object that requested it.
     */
    private static final AdxCallback instance = new AdxCallback();

    /**
     * The kept splash ad of each placement.
     */
    private final Map<String, AdInfo2> splashAds = new HashMap<>();

    public static AdxCallback getInstance() {
        return instance;
    }

    /**
     * The module's name, sent with its events as "sdk_v".
     */
    @Override
    public String getChannelName() {
        return "ADX";
    }

    /**
     * Requests the placement's ads for its next splash; they come back through the listener's
     * onAdsLoaded, a failure through its onError. Returns whether the request started.
     */
    @Override
    public boolean loadAds(String placementId, NativeAdListener listener) {
        // A fresh AdxAd per call, so its loading guard never blocks a second request for the same
        // placement.
        AdxAd request = new AdxAd(placementId);
        request.setAdListener(listener);
        return request.loadAds();
    }

    /**
     * Keeps the ad as the placement's next splash, in place of any kept before.
     */
    @Override
    public boolean onAdReady(String placementId, AdInfo2 localInfo) {
        // The map has no locking, so puts and takes must come from one thread.
        splashAds.put(placementId, localInfo);
        return true;
    }

    /**
     * Takes the placement's kept splash ad, null when there is none; it is shown once.
     */
    AdInfo2 take(String placementId) {
        // Removing makes each kept ad show at most once. A second take returns null until
        // onAdReady stores another.
        return splashAds.remove(placementId);
    }
}
