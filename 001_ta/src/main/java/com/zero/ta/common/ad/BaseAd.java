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

    boolean loadAds();

    /**
     * set placement id
     *
     * @param placementId placement id
     */
    void setPlacementId(String placementId);

    /**
     * Opens the ad's click target; returns whether the click left the ad.
     *
     * @param context   Context
     * @param clickUrl  the url the click gave, or null
     * @param localInfo AdInfo2
     */
    boolean openClick(Context context, String clickUrl, AdInfo2 localInfo);

    void destroy();

    void trackImpression(AdInfo2 adInfo, TrackData trackData);

    void trackClick(AdInfo2 adInfo, int x, int y, TrackData trackData);
}
