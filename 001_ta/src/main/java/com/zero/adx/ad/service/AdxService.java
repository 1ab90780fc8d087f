/*
 * Each request for an ad object gets a new instance, so its listener and loading flag belong to
 * that one caller alone. The factory itself and the callback are single shared objects. Splash
 * objects share state with the callback: they take the ad it keeps for their placement.
 */
package com.zero.adx.ad.service;

import com.zero.adx.ad.AdxAd;
import com.zero.adx.ad.AdxCallback;
import com.zero.adx.ad.AdxSplashAd;
import com.zero.ta.common.ad.AdCallback;
import com.zero.ta.common.ad.AdFactory;
import com.zero.ta.common.ad.BatchAd;
import com.zero.ta.common.ad.InterstitialAd;
import com.zero.ta.common.ad.NativeAd;
import com.zero.ta.common.ad.SingleAd;

/**
 * The ad module's entry (platform 2 of AdProviders): one AdxAd per banner, interstitial or native
 * loader, one AdxSplashAd per splash.
 */
public class AdxService implements AdFactory {
    /**
     * Created when the class loads, so getAdProvider returns this same object on every call.
     */
    private static final AdxService instance = new AdxService();

    public static AdFactory getAdProvider() {
        return instance;
    }

    @Override
    public InterstitialAd getInterstitialAd(String placementId) {
        return new AdxAd(placementId);
    }

    @Override
    public NativeAd getNativeAd(String placementId) {
        return new AdxAd(placementId);
    }

    @Override
    public BatchAd getBatchAd(String placementId) {
        // Interstitial, native and batch requests all get the same class.
        return new AdxAd(placementId);
    }

    @Override
    public SingleAd getSingleAd(String placementId) {
        // loadAds on this object returns false until getAdCallback's loadAds and onAdReady have
        // kept an ad for the placement.
        return new AdxSplashAd(placementId);
    }

    @Override
    public AdCallback getAdCallback() {
        return AdxCallback.getInstance();
    }
}
