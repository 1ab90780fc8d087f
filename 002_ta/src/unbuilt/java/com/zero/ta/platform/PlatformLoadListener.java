/*
 * Receives loaded ads, stores the first one on the PlatformAd and starts its load.
 */
package com.zero.ta.platform;

import java.util.List;

import com.zero.ta.core.base.BaseAd;
import com.zero.ta.common.ad.data.AdData;
import com.zero.ta.common.util.Logger;

class PlatformLoadListener extends BaseAd.LoadListener {
    final PlatformAd platform;

    PlatformLoadListener(PlatformAd platform) {
        // Qualified super call, because LoadListener is an inner class of BaseAd.
        platform.super();
        this.platform = platform;
    }

    @Override
    protected void onLoaded(List<AdData> ads) {
        // Only the first ad is kept, and an empty list throws here.
        platform.adBean = ads.get(0);

        if (platform.adBean == null) {
            Logger.mainLogger.e("mAdBean is null,terminate flow");
            return;
        }
        platform.startLoad();
    }
}
