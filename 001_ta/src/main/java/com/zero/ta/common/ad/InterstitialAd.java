package com.zero.ta.common.ad;

import com.zero.ta.common.ad.info.AdInfo2;

public interface InterstitialAd extends BaseAd{
    /**
     * Checks the given ad info for this ad.
     */
    boolean isAvailable(AdInfo2 localAd);
    boolean isClickable(AdInfo2 localAd);
}
