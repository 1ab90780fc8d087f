package com.zero.ta.api.listener;

import com.zero.ta.api.info.AdInfo;
import com.zero.ta.common.listener.AdEventListener;

/**
 * The abstract class for the listening callback of the ad.
 */
public abstract class AdListener extends AdEventListener{

    /**
     * Called when an ad is loaded.
     */
    public void onAdLoaded(AdInfo ad) {

    }

    /**
     * Called when the ad's media has been downloaded.
     */
    public void onMediaDownloaded(AdInfo ad) {

    }

}
