package com.zero.ta.common.ad;

import com.zero.ta.common.ad.info.AdInfo2;

public interface NativeAd extends BaseAd {
    /**
     * Checks the given ad info for this ad.
     */
    boolean isAdmAd(AdInfo2 localAd);
    boolean isH5Ad(AdInfo2 localAd);
    /**
     * The prefix of the actions of the broadcasts about the given ad.
     */
    String getBroadcastPrefix(AdInfo2 adInfo);
}
