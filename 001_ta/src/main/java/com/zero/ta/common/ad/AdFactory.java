package com.zero.ta.common.ad;

public interface AdFactory {
    /**
     * Each method returns the ad object of its kind for the given placement.
     */
    InterstitialAd getInterstitialAd(String placementId);

    NativeAd getNativeAd(String placementId);

    BatchAd getBatchAd(String placementId);

    SingleAd getSingleAd(String placementId);

    AdCallback getAdCallback();
}
