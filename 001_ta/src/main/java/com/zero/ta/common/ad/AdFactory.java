package com.zero.ta.common.ad;

public interface AdFactory {
    /**
     * Each method returns the ad object of its kind for the given ad type.
     */
    InterstitialAd getInterstitialAd(String adType);

    NativeAd getNativeAd(String adType);

    BatchAd getBatchAd(String adType);

    SingleAd getSingleAd(String adType);

    AdCallback getAdCallback();
}
