package com.zero.adx.ad;

import com.zero.ta.common.ad.SingleAd;
import com.zero.ta.common.ad.info.AdInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * The splash of one placement. Its ad is the one AdxCallback keeps for the placement (requested
 * and cached earlier through AdxCallback.loadAds and onAdReady).
 */
public class AdxSplashAd extends AdxAd implements SingleAd {

    public AdxSplashAd(String placementId) {
        super(placementId);
    }

    /**
     * Hands the placement's kept splash ad over through onAdsRefreshed and returns true; false
     * when none is kept.
     */
    @Override
    public boolean loadAds() {
        // The ad is taken before the listener check, so without a listener it is used up all the
        // same.
        AdInfo2 ad = AdxCallback.getInstance().take(placementId);
        if (ad == null) {
            return false;
        }
        if (listener != null) {
            List<AdInfo2> ads = new ArrayList<>();
            ads.add(ad);
            // Delivered synchronously, inside loadAds, as onAdsRefreshed rather than onAdsLoaded.
            listener.onAdsRefreshed(ads);
        }
        return true;
    }
}
