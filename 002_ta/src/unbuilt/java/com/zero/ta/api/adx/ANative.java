/*
 * Native ad handle that forwards loading, media download and view registration to a NativeApi. The
 * constructor passes whatever index AdLoaderFactory returns straight to NativeApi, without the -1
 * check the other wrappers make. The class keeps no ad state besides that delegate, so the AdInfo
 * a caller passes to downloadMedia and registerViews is the only link between those calls. Each
 * public method still runs the null guard, which returns false for isLoading and "0" for the
 * version getters.
 */
package com.zero.ta.api.adx;

import android.support.annotation.NonNull;
import android.view.View;

import com.zero.ta.core.nativead.NativeApi;
import com.zero.ta.core.loader.AdLoaderFactory;
import com.zero.ta.api.config.MediationConfig;
import com.zero.ta.api.info.AdInfo;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.common.util.Logger;

import java.util.List;

public class ANative {

    /**
     * The only field; it is assigned once, in the constructor, and never reset, not even by
     * destroy().
     */
    private NativeApi api;
    public ANative(String placementId) {
        api = new NativeApi(AdLoaderFactory.getApiIndex(getClass()), placementId);
    }

    public void setPlacementId(String placementId) {
        if(isApiMissing()) {
            return;
        }
        api.setPlacementId(placementId);
    }

    /**
     * 设置请求参数
     */
    public void setAdRequest(@NonNull TaRequest adRequest) {
        if(isApiMissing()) {
            return;
        }
        api.setAdRequest(adRequest);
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
     * 查询是否正在加载广告
     */
    public boolean isLoading() {
        // False both while idle and when api is null; it does not report whether a load succeeded.
        if(isApiMissing()) {
            return false;
        }
        return api.isLoading();
    }

    /**
     * 加载广告的内容
     */
    public void downloadMedia(AdInfo adInfo) {
        if(isApiMissing()) {
            return;
        }
        api.downloadMedia(adInfo);
    }

    /**
     * 绑定view 与点击事件
     */
    public void registerViews(@NonNull View container, List<View> clickViews, AdInfo adInfo) {
        // The view list and AdInfo are handed over unchecked; only container carries a @NonNull
        // annotation.
        if(isApiMissing()) {
            return;
        }
        api.registerViews(container, clickViews, adInfo);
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
        if(api == null) {
            // Logs under the "NativeApi" tag so these failures can be told apart from the banner
            // and interstitial guards.
            Logger.main.e("NativeApi", "no api found");
            return true;
        }
        return false;
    }


}
