/*
 * Base native ad class that forwards ad count, placement, request, loading, view registration and
 * teardown to a NativeAdapter. The adapter is created from the concrete subclass's ApiLookup type,
 * and unlike the banner and splash bases it needs no Context. The TaNativeInfo given to register,
 * unregister and getAdChoicesView is passed through unchanged. A missing adapter makes each method
 * log and return early or a default.
 */
package com.zero.ta.api.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.zero.ta.core.lookup.ApiLookup;
import com.zero.ta.core.nativead.NativeAdapter;
import com.zero.ta.api.adx.AAdChoicesView;
import com.zero.ta.api.view.MediaView;
import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.callback.TaRequest;
import com.zero.ta.common.util.AdLogUtil;

import java.util.List;

public abstract class NativeApi {

    private NativeAdapter adapter = null;

    public NativeApi(Context context, String placementId) {
        // Defaults to one ad per load.
        this(context, placementId, 1);
    }

    public NativeApi(Context context, String placementId, int adCount) {
        if (ApiLookup.getApiType(getClass()) == -1) {
            AdLogUtil.LOG.e("no api found");
            return;
        }
        // adCount is handed on as given; this class does no range check.
        adapter = new NativeAdapter(ApiLookup.getApiType(getClass()), placementId, adCount);
    }

    public void setAdCount(int adCount) {
        if (isAdapterMissing()) {
            return;
        }
        adapter.setAdCount(adCount);
    }

    public void setPlacementId(String placementId) {
        if (isAdapterMissing()) {
            return;
        }
        adapter.setPlacementId(placementId);
    }

    public void setAdRequest(@NonNull TaRequest request) {
        if (isAdapterMissing()) {
            return;
        }
        adapter.setAdRequest(request);
    }

    public long getResidualExpirationTime() {
        if (isAdapterMissing()) {
            return 1;
        }
        return adapter.getResidualExpirationTime();
    }

    public void loadAd() {
        if (isAdapterMissing()) {
            return;
        }
        adapter.loadAd();
    }

    @Deprecated
    public void registerView(@NonNull View adViewRoot, TaNativeInfo nativeInfo) {
        if (isAdapterMissing()) {
            return;
        }
        adapter.registerView(adViewRoot, nativeInfo);
    }

    /**
     * Forwards the media view and click views as given, with no null or empty checks here.
     */
    public void registerViews(@NonNull View adViewRoot, MediaView mediaView, List<View> clickViews,
                              TaNativeInfo nativeInfo) {
        if (isAdapterMissing()) {
            return;
        }
        adapter.registerViews(adViewRoot, mediaView, clickViews, nativeInfo);
    }

    /**
     * Same as the four-argument form, but with a null MediaView.
     */
    public void registerViews(@NonNull View adViewRoot, List<View> clickViews,
                              TaNativeInfo nativeInfo) {
        if (isAdapterMissing()) {
            return;
        }
        adapter.registerViews(adViewRoot, null, clickViews, nativeInfo);
    }

    public void unregisterViews(TaNativeInfo nativeInfo) {
        if (isAdapterMissing()) {
            return;
        }
        adapter.unregisterViews(nativeInfo);
    }

    public void destroy() {
        if (isAdapterMissing()) {
            return;
        }
        adapter.destroy();
    }

    private boolean isAdapterMissing() {
        if (adapter == null) {
            AdLogUtil.LOG.e("NativeApi", "no api found");
            return true;
        }
        return false;
    }

    /**
     * Also returns null for a null context or nativeInfo, so the adapter never receives those and
     * callers must null-check the result.
     */
    public AAdChoicesView getAdChoicesView(Context context, TaNativeInfo nativeInfo) {
        if (isAdapterMissing() || context == null || nativeInfo == null) {
            return null;
        }
        return adapter.getAdChoicesView(context, nativeInfo);
    }
}
