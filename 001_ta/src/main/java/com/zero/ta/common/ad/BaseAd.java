package com.zero.ta.common.ad;

import android.content.Context;
import android.support.annotation.NonNull;

import com.transsion.athena.data.TrackData;
import com.zero.ta.common.ad.info.AdInfo2;
import com.zero.ta.common.listener.NativeAdListener;

public interface BaseAd {
    /**
     * set listener
     *
     * @param listener AdListener
     */
    void setAdListener(@NonNull NativeAdListener listener);

    boolean isReady();

    /**
     * set placement id
     *
     * @param adId ad id
     */
    void setPlacementId(String adId);

    /**
     * load ad
     *
     * @param context   Context
     * @param keyWord   key word
     * @param localInfo AdInfo2
     */
    boolean load(Context context, String keyWord, AdInfo2 localInfo);

    void destroy();

    void trackImpression(AdInfo2 adInfo, TrackData trackData);

    void trackClick(AdInfo2 adInfo, int x, int y, TrackData trackData);
}
