package com.zero.ta.common.adapter;

import android.support.annotation.NonNull;
import android.view.View;

import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.callback.TaRequest;

/**
 * Native ad contract: set count, placement id and request, load, then bind and unbind TaNativeInfo
 * data to a caller's View, and destroy.
 */
public interface INative {
    void setAdCount(int adCount);

    void setPlacementId(String adTagId);

    void setAdRequest(@NonNull TaRequest tAdRequest);

    void loadAd();

    void registerView(@NonNull View adView, TaNativeInfo adNativeInfo);

    void unregisterView(TaNativeInfo adNativeInfo);

    void destroy();
}
