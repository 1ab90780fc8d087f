/*
 * Interstitial ad handle with no view of its own, forwarding each call to a PlatformAd. The
 * constructor looks up an api index for this class in AdLoaderFactory and builds the PlatformAd
 * only when that index is not -1. Otherwise api stays null, and each public method logs under the
 * "InterstitialApi" tag and returns, with isAdValid and isLoaded giving false and the version
 * getters giving "0". Load and show go straight to PlatformAd; this class adds no ordering checks
 * of its own.
 */
package com.zero.ta.api.adx;

import android.support.annotation.NonNull;

import com.zero.ta.platform.PlatformAd;
import com.zero.ta.core.loader.AdLoaderFactory;
import com.zero.ta.api.config.MediationConfig;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.common.util.Logger;

public class AInterstitial {

    private PlatformAd api = null;

    /**
     * 构造方法，新建一个interstitial对象
     */
    public AInterstitial(String placementId) {
        if (AdLoaderFactory.getApiIndex(getClass()) == -1) {
            Logger.main.e("no api found");
            return;
        }
        api = new PlatformAd( AdLoaderFactory.getApiIndex(getClass()), placementId);
    }

    /**
     * 设置广告广告位id
     */
    public void setPlacementId(String placementId) {
        if(isApiMissing()) {
            return;
        }
        api.setPlacementId(placementId);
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
     * 显示广告
     */
    public void show() {
        if(isApiMissing()) {
            return;
        }
        api.show();
    }

    /**
     * 判断广告是否已加载
     */
    public boolean isLoaded() {
        // Returns false both when no api exists and when PlatformAd reports nothing loaded, so a
        // caller cannot tell these two cases apart from this value.
        if(isApiMissing()) {
            return false;
        }
        return api.isLoaded();
    }

    /**
     * 获取当前load到的广告的配置版本
     */
    public String getConfigVersion() {
        // The "0" fallback matches the other wrappers and lets callers log a version even when no
        // PlatformAd was built.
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
        if(api == null) {
            // Passes a tag as the first log argument, unlike the banner and splash guards, which
            // log only the message.
            Logger.main.e("InterstitialApi", "no api found");
            return true;
        }
        return false;
    }

}
