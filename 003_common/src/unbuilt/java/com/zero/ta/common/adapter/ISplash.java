package com.zero.ta.common.adapter;

import android.support.annotation.NonNull;

import com.zero.ta.common.callback.OnSkipListener;
import com.zero.ta.common.callback.TaRequest;

/**
 * Splash ad contract with a placement id, show time, size, skip listener and TaRequest, plus load
 * and destroy.
 */
public interface ISplash {

    void setPlacementId(String adTagId);

    void setShowSecondsTime(int showSecondsTime);

    void setAdSize(final int width, final int height);

    void setSkipListener(OnSkipListener skipListener);

    void setAdRequest(@NonNull TaRequest tAdRequest);

    void loadAd();

    void destroy();
}
