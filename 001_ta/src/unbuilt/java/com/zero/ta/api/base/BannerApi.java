/*
 * Base banner view that forwards placement, request, load, show and destroy calls to a
 * BannerAdapter. The constructor builds that adapter from the type ApiLookup returns for the
 * concrete subclass and passes this view in as the host. The placement id comes either from a
 * constructor argument or from the AdBannerView placementId XML attribute. When the lookup yields
 * -1, the adapter stays null, and every public method then logs an error and returns a default
 * instead of forwarding.
 */
package com.zero.ta.api.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zero.ta.core.banner.BannerAdapter;
import com.zero.ta.core.lookup.ApiLookup;
import com.zero.ta.common.callback.TaRequest;
import com.zero.ta.common.gif.ICustomGifView;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.ta.sdk.R;

public abstract class BannerApi extends RelativeLayout {

    /**
     * Stays null when no API type is found. isAdapterMissing guards every use, so callers never
     * need to check it themselves.
     */
    private BannerAdapter adapter = null;

    public BannerApi(Context context, String placementId) {
        super(context);
        if (ApiLookup.getApiType(getClass()) == -1) {
            AdLogUtil.LOG.e("no api found");
            return;
        }
        adapter = new BannerAdapter(context, this, ApiLookup.getApiType(getClass()), placementId);
    }

    public BannerApi(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerApi(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Only the attributes actually set in XML are scanned. If placementId is absent, the value
        // stays null and the adapter receives null.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AdBannerView);
        String placementId = null;
        int n = array.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = array.getIndex(i);
            if (attr == R.styleable.AdBannerView_placementId) {
                placementId = array.getString(attr);
            }
        }
        if (array.getIndexCount() > 0) {
            AdLogUtil.LOG.d(("placementId=" + placementId));
        }
        // Recycled before the adapter is built, because only the extracted string is still needed.
        array.recycle();

        if (ApiLookup.getApiType(getClass()) == -1) {
            AdLogUtil.LOG.e("no api found");
            return;
        }
        adapter = new BannerAdapter(context, this, ApiLookup.getApiType(getClass()), placementId);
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

    /**
     * Returns 1 when there is no adapter; otherwise returns whatever the adapter reports.
     */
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

    public void show(ICustomGifView customGifView) {
        if (isAdapterMissing()) {
            return;
        }
        adapter.show(customGifView);
    }

    public void destroy() {
        if (isAdapterMissing()) {
            return;
        }
        adapter.destroy();
    }

    /**
     * Shared guard: it logs and returns true when construction found no API type, so each caller
     * returns early.
     */
    private boolean isAdapterMissing() {
        if (adapter == null) {
            AdLogUtil.LOG.e("no api found");
            return true;
        }
        return false;
    }
}
