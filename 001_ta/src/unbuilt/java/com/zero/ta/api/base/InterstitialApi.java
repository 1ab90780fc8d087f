/*
 * Base interstitial, not a view, that hands each call to an InterstitialAdapter. That adapter is
 * built from the concrete subclass's ApiLookup type and the placement string. With a -1 type the
 * adapter is never created, and each method logs through isAdapterMissing and then does nothing,
 * returns false or returns 1.
 */
package com.zero.ta.api.base;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zero.ta.core.lookup.ApiLookup;
import com.zero.ta.core.interstitial.InterstitialAdapter;
import com.zero.ta.common.callback.TaRequest;
import com.zero.ta.common.util.AdLogUtil;

public abstract class InterstitialApi {

    private InterstitialAdapter adapter = null;

    public InterstitialApi(Context context) {
        // Passes a null placement, which setPlacementId can fill in later.
        this(context, null);
    }

    public InterstitialApi(Context context, String placement) {
        if (ApiLookup.getApiType(getClass()) == -1) {
            AdLogUtil.LOG.e("no api found");
            return;
        }
        adapter = new InterstitialAdapter(context, ApiLookup.getApiType(getClass()), placement);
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

    public void show() {
        if (isAdapterMissing()) {
            return;
        }
        adapter.show();
    }

    /**
     * Reports false rather than an error when no adapter exists, so callers simply see it as not
     * ready.
     */
    public boolean isLoaded() {
        if (isAdapterMissing()) {
            return false;
        }
        return adapter.isLoaded();
    }

    public void destroy() {
        if (isAdapterMissing()) {
            return;
        }
        adapter.destroy();
    }

    /**
     * Unlike the banner guard, this one logs with an InterstitialApi tag.
     */
    private boolean isAdapterMissing() {
        if (adapter == null) {
            AdLogUtil.LOG.e("InterstitialApi", "no api found");
            return true;
        }
        return false;
    }
}
