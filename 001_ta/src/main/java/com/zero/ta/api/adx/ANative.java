/*
 * Wraps a NativeAd, forwarding placement, request, loading, media download, view registration and
 * destroy calls. Unlike the other wrappers, the constructor does not test for type -1 and passes
 * whatever AdProviders returns. The field is assigned whenever that constructor returns normally,
 * so the null guards return early only if it is null.
 */
package com.zero.ta.api.adx;

import android.support.annotation.NonNull;
import android.view.View;

import com.zero.ta.nativead.NativeAd;
import com.zero.ta.ad.util.AdProviders;
import com.zero.ta.api.info.AdInfo;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.api.view.MediaView;
import com.zero.ta.common.utils.LogConfig;

import java.util.List;

public class ANative {
    private NativeAd nativeApi;

    /**
     * Skips the -1 check the other wrappers make, so the delegate receives an unsupported type as
     * is.
     */
    public ANative(String placementId) {
        nativeApi = new NativeAd(AdProviders.getSupportType(getClass()), placementId);
    }

    public void setPlacementId(String placementId) {
        if(isApiMissing()) return;
        nativeApi.setPlacementId(placementId);
    }

    public void setAdRequest(@NonNull TaRequest request) {
        if (isApiMissing()) return;
        nativeApi.setAdRequest(request);
    }

    public void loadAd() {
        if(isApiMissing()) return;
        nativeApi.loadAd();
    }

    /**
     * False when the delegate is missing as well as when it is idle.
     */
    public boolean isLoading() {
        if(isApiMissing()) return false;
        return nativeApi.isLoading();
    }

    public void downloadMedia(AdInfo adInfo) {
        if(isApiMissing()) return;
        nativeApi.downloadMedia(adInfo);
    }

    /**
     * Only nativeAdView is marked non-null; mediaView, iconViews and adInfo go to the delegate
     * unchanged.
     */
    public void registerViews(@NonNull View nativeAdView, MediaView mediaView, List<View> iconViews, AdInfo adInfo) {
        if(isApiMissing()) return;
        nativeApi.registerViews(nativeAdView, mediaView, iconViews, adInfo);
    }

    public void destroy() {
        if(isApiMissing()) return;
        nativeApi.destroy();
    }

    private boolean isApiMissing() {
        if (nativeApi == null) {
            LogConfig.logger.e("NativeApi", "no api found");
            return true;
        }
        return false;
    }
}
