/*
 * Banner ad contract: set the placement id and TaRequest, load, destroy.
 */
package com.zero.ta.common.adapter;

import android.support.annotation.NonNull;

import com.zero.ta.common.callback.TaRequest;

public interface IBanner {
    void setPlacementId(String adTagId);

    void setAdRequest(@NonNull TaRequest tAdRequest);

    void loadAd();

    void destroy();
}
