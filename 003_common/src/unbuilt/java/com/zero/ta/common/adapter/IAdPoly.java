/*
 * Contract for an ad source: it takes a listener and placement id, loads ads, reports impressions
 * and clicks with TrackData, opens landing pages and reports how much expiration time remains.
 */
package com.zero.ta.common.adapter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.transsion.athena.data.TrackData;
import com.zero.ta.common.adapter.data.IAdBean;
import com.zero.ta.common.callback.InternalAdListener;

public interface IAdPoly {
    void setAdListener(@NonNull InternalAdListener adListener);
    boolean loadAd();
    void setPlacementId(String placementId);
    void destroy();
    void impressionTrack(IAdBean adBean, TrackData trackParams);
    void clickTrack(IAdBean adBean, int touchPointX, int touchPointY, TrackData trackParams);
    void startLandingPage(Context context, String organicUrl, IAdBean adBean);
    long getResidualExpirationTime();
}
