/*
 * Swaps a newly loaded ad into its banner: the old ad's impression session is released when
 * measured, OM tracking is stopped, the list's first entry is stored and the banner starts
 * building its view.
 */
package com.zero.ta.banner;

import com.zero.ta.ads.base.BaseAd;
import com.zero.ta.common.ad.data.AdData;
import com.zero.ta.common.impression.ImpressionManager;
import com.zero.ta.common.impression.MeasureSwitch;
import com.zero.ta.common.util.Logger;

import java.util.List;

class AdListCallback extends BaseAd.AdListListener {
    final BannerAd bannerAd;

    AdListCallback(BannerAd bannerAd) {
        // AdListListener is an inner class of BaseAd, so the banner is passed explicitly as its
        // enclosing instance.
        bannerAd.super();
        this.bannerAd = bannerAd;
    }

    @Override
    protected void onAdListLoaded(List<AdData> adDatas) {
        if (bannerAd.adData != null
                && MeasureSwitch.isEnabled(bannerAd.adData, bannerAd.mediationConfig)) {
            ImpressionManager.getInstance().release(bannerAd.adData);
        }
        bannerAd.trackHelper.onDestroy();
        bannerAd.adData = adDatas.get(0);
        if (bannerAd.adData == null) {
            Logger.LOG.e("mAdBean is null,terminate flow");
        } else {
            bannerAd.startLoad();
        }
    }
}
