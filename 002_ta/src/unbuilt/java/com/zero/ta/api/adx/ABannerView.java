/*
 * Banner view that forwards every ad operation to a BannerAd, which it builds with itself as the
 * host view. Each constructor asks AdLoaderFactory for an api index keyed by this class. When that
 * index is -1, no BannerAd is made and api stays null; every public method then logs an error and
 * returns early, with isAdValid giving false and the version getters giving "0". The XML
 * constructor first reads the placementId attribute, so a layout can declare the placement without
 * a later setPlacementId call.
 */
package com.zero.ta.api.adx;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zero.ta.banner.BannerAd;
import com.zero.ta.core.loader.AdLoaderFactory;
import com.zero.ta.api.config.MediationConfig;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.common.util.Logger;
import com.zero.ta.sdk.R;

public class ABannerView extends RelativeLayout {

    /**
     * Stays null when construction found no api index; isApiMissing tests it before every
     * delegated call.
     */
    private BannerAd api = null;

    public ABannerView(Context context, String placementId) {
        super(context);
        if (AdLoaderFactory.getApiIndex(getClass()) == -1) {
            Logger.main.e("no api found");
            return;
        }
        api = new BannerAd(context, this, AdLoaderFactory.getApiIndex(getClass()), placementId);
    }

    /**
     * Inflation path; passes defStyleAttr 0, so no default style attribute is applied.
     */
    public ABannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ABannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdBannerView);
        final int count = typedArray.getIndexCount();
        String placementId = null;
        // Only the placementId attribute is picked out; other AdBannerView attributes are skipped,
        // and if it is absent placementId stays null and is passed to BannerAd as null.
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            if(attr == R.styleable.AdBannerView_placementId) {
                placementId = typedArray.getString(attr);
            }
        }
        if(typedArray.getIndexCount() > 0) {
            Logger.main.d("placementId="+placementId);
        }
        // Recycled before the api check, so the TypedArray is released on both the early return
        // and the normal path.
        typedArray.recycle();

        if (AdLoaderFactory.getApiIndex(getClass()) == -1) {
            Logger.main.e("no api found");
            return;
        }
        api = new BannerAd(context, this
                , AdLoaderFactory.getApiIndex(getClass()), placementId);
    }


    /**
     * 设置 广告位置
     */
    public void setPlacementId(String placementId) {
        if(isApiMissing()) {
            return;
        }
        api.setPlacementId(placementId);
    }

    /**
     * 显示广告
     */
    public void show() {
        if(isApiMissing()) {
            return;
        }
        api.show();
    }

    /**
     * 设置请求参数
     *
     * @param adRequest {@link TaRequest}
     */
    public void setAdRequest(@NonNull TaRequest adRequest) {
        if(isApiMissing()) {
            return;
        }
        api.setAdRequest(adRequest);
    }

    /**
     * 判断广告是否可以用来显示
     */
    public boolean isAdValid() {
        if(isApiMissing()) {
            return false;
        }
        return api.isAdValid();
    }

    /**
     * 开始请求广告
     */
    public void loadAd() {
        if(isApiMissing()) {
            return;
        }
        api.loadAd();
    }

    /**
     * 获取当前load到的广告的配置版本
     */
    public String getConfigVersion() {
        if(isApiMissing()) {
            return "0";
        }
        return api.getConfigVersion();
    }

    /**
     * 获取当前load到的广告的策略版本
     */
    public String getStrategyVersion() {
        if(isApiMissing()) {
            return "0";
        }
        return api.getStrategyVersion();
    }

    /**
     * 调整相关曝光策略
     *
     * @param mediationConfig {@link MediationConfig}
     */
    public void setMediationConfig(@NonNull MediationConfig mediationConfig) {
        if(isApiMissing()) {
            return;
        }
        api.setMediationConfig(mediationConfig);
    }

    /**
     * 设置bidfloor
     */
    public void setBidFloor(@NonNull int bidFloor) {
        if(isApiMissing()) {
            return;
        }
        api.setBidFloor(bidFloor);
    }

    /**
     * 销毁广告
     */
    public void destroy() {
        if(isApiMissing()) {
            return;
        }
        api.destroy();
    }

    /**
     * check
     */
    private boolean isApiMissing() {
        // Logs on each call that finds api null, so a missing api shows up once for every
        // attempted operation rather than only at construction.
        if(api == null) {
            Logger.main.e("no api found");
            return true;
        }
        return false;
    }

}
