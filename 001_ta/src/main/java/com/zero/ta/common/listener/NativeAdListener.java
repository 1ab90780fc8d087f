/*
 * Extends AdBeanListener with no-op hooks for a media download and for lists of loaded or
 * refreshed ads, plus public signal and ready fields that default to null and false.
 */
package com.zero.ta.common.listener;

import com.zero.ta.api.info.AdInfo;
import com.zero.ta.common.ad.info.AdInfo2;

import java.util.List;

public abstract class NativeAdListener extends AdBeanListener {

    public AdSignal signal = null;
    public boolean ready = false;

    public void onMediaDownloaded(AdInfo ad) {

    }

    public void onAdsLoaded(List<AdInfo2> ads) {
    }

    public void onAdsRefreshed(List<AdInfo2> ads) {
    }
}
