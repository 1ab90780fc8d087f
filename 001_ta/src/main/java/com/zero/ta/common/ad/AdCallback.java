package com.zero.ta.common.ad;

import com.zero.ta.common.ad.info.AdInfo2;
import com.zero.ta.common.listener.NativeAdListener;

public interface AdCallback {
    /**
     * Reports the given ad info as ready for the placement id.
     */
    boolean onAdReady(String placementId, AdInfo2 localInfo);

    boolean loadAds(String placementId, NativeAdListener listener);

    /**
     * The name of the ad channel these callbacks belong to.
     */
    String getChannelName();
}
