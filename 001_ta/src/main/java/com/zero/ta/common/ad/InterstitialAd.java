/*
 * Interstitial ad that also checks whether an AdInfo2 is adm or h5.
 */
package com.zero.ta.common.ad;

import com.zero.ta.common.ad.info.AdInfo2;

public interface InterstitialAd extends BaseAd{
    boolean isAdmAd(AdInfo2 localAd);
    boolean isH5Ad(AdInfo2 localAd);
}
