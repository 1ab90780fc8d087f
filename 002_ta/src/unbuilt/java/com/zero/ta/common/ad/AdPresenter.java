/*
 * Contract for loading one ad placement. It sets a listener, placement id, bid floor and mediation
 * config, then loads AdData under a key. It also reports track data and touch points for that
 * data, and reports readiness and destroy.
 */
package com.zero.ta.common.ad;

import android.content.Context;
import android.support.annotation.NonNull;

import com.transsion.athena.data.TrackData;
import com.zero.ta.api.config.MediationConfig;
import com.zero.ta.common.ad.data.AdData;
import com.zero.ta.common.event.AdEvent;

public interface AdPresenter {
    void setAdListener(@NonNull AdEvent listener);
    boolean isReady();

    void setPlacementId(String placementId);
    void setBidFloor(int bidFloor);

    void setMediationConfig(MediationConfig config);
    void destroy();
    void reportTrack(AdData adData, TrackData trackData);
    void reportTouch(AdData adData, int x, int y, TrackData trackData);

    boolean loadAd(Context context, String key, AdData data);
}
