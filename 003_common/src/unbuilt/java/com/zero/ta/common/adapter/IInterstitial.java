package com.zero.ta.common.adapter;

import android.support.annotation.NonNull;

import com.zero.ta.common.callback.TaRequest;

/**
 * Interstitial ad contract: setters, load, then show, and destroy.
 */
public interface IInterstitial {

    void setPlacementId(String adTagId);

    void setAdRequest(@NonNull TaRequest tAdRequest);

    void loadAd();

    void show();

    void destroy();
}
