/*
 * Wraps a BannerAd that renders into this view: each constructor asks AdProviders for a support
 * type for this class and builds the delegate only when that type is not -1. When no type exists
 * the field stays null, and every public method logs an error and returns early, with isAdValid
 * giving false. The XML constructor reads the optional placementId attribute first and passes it
 * to BannerAd, null if absent.
 */
package com.zero.ta.api.adx;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zero.ta.banner.BannerAd;
import com.zero.ta.ad.util.AdProviders;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.common.utils.LogConfig;
import com.zero.ta.sdk.R;

public class ABannerView extends RelativeLayout {
    /**
     * Null when no provider type was found; isApiMissing tests it before every forwarded call.
     */
    private BannerAd bannerApi = null;

    public ABannerView(Context context, String placementId) {
        super(context);
        if (AdProviders.getSupportType(getClass()) == -1) {
            LogConfig.logger.e("no api found");
            return;
        }
        // The view passes itself as the container, so the banner is laid out inside this
        // RelativeLayout.
        bannerApi = new BannerAd(context, this, AdProviders.getSupportType(getClass()), placementId);
    }

    public ABannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ABannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        String placementId = null;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdBannerView);

        // Only attributes actually set in XML are iterated, so placementId remains null unless the
        // layout declares it.
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.AdBannerView_placementId) {
                placementId = typedArray.getString(attr);
            }
        }

        if (typedArray.getIndexCount() > 0) {
            LogConfig.logger.d("placementId=" + placementId);
        }

        // Recycled before the provider check, so the early return below still releases the array.
        typedArray.recycle();
        if (AdProviders.getSupportType(getClass()) == -1) {
            LogConfig.logger.e("no api found");
            return;
        }

        bannerApi = new BannerAd(context, this, AdProviders.getSupportType(getClass()), placementId);

    }

    public void setPlacementId(String placementId) {
        if (isApiMissing()) return;
        bannerApi.setPlacementId(placementId);
    }

    public void show() {
        if (isApiMissing()) return;
        bannerApi.show();
    }

    public void setAdRequest(@NonNull TaRequest request) {
        if (isApiMissing()) return;
        bannerApi.setAdRequest(request);
    }

    public boolean isAdValid() {
        if (isApiMissing()) return false;
        return bannerApi.isAdValid();
    }

    public void loadAd() {
        if (isApiMissing()) return;
        bannerApi.loadAd();
    }

    public void destroy() {
        if (isApiMissing()) return;
        bannerApi.destroy();
    }

    /**
     * Shared guard for all public methods; logs once per call and reports true while the delegate
     * is null.
     */
    private boolean isApiMissing() {
        if (bannerApi == null) {
            LogConfig.logger.e("no api found");
            return true;
        }
        return false;
    }
}
