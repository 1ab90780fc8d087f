/*
 * Splash view that hosts a SplashAd in an inner full-size container and, on show, can reserve a
 * bottom strip for a logo view supplied by the caller. initApi adds adContainer as a child and
 * hands it to SplashAd, so the ad renders inside that child and not directly in this layout. The
 * flag field picks the layout at show time: FLAG_APPLY_LOGO_LAYOUT, also the default value 0, adds
 * the strip and lifts the ad container by its height; any other value leaves the ad filling the
 * view. With no api index, api stays null and public methods log and return.
 */
package com.zero.ta.api.adx;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.transsion.core.utils.ScreenUtil;
import com.zero.ta.splash.SplashAd;
import com.zero.ta.core.loader.AdLoaderFactory;
import com.zero.ta.api.config.MediationConfig;
import com.zero.ta.api.listener.OnSkipListener;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.common.util.AdTiming;
import com.zero.ta.common.util.Logger;

public class ASplash extends RelativeLayout {


    /**
     * Read only by addLogoView, so a change takes effect at the next show(View) and does not alter
     * a strip already on screen.
     */
    private int flag;
    private SplashAd api = null;
    public static final int FLAG_APPLY_LOGO_LAYOUT = 0;
    public static final int FLAG_NO_LOGO_LAYOUT = 1;
    public static final int FLAG_FULL_SCREEN = 2;
    private RelativeLayout adContainer = null;
    private FrameLayout logoContainer = null;

    public ASplash(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ASplash(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (AdLoaderFactory.getApiIndex(getClass()) == -1) {
            Logger.main.e("no api found");
            return;
        }
        // No placement attribute is read on this path; SplashAd gets an empty placementId, which
        // setPlacementId can replace.
        String placementId = "";
        initApi(context, placementId);
    }

    public ASplash(Context context, String placementId) {
        super(context, null);

        if (AdLoaderFactory.getApiIndex(getClass()) == -1) {
            Logger.main.e("no api found");
            return;
        }
        initApi(context, placementId);
    }

    /**
     * Runs only after the index check passes, so a non-null api always comes with a non-null
     * adContainer, which addLogoView relies on when it sets margins.
     */
    private void initApi(Context context, String placementId) {
        adContainer = new RelativeLayout(getContext());
        addView(adContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        api = new SplashAd(context, adContainer, AdLoaderFactory.getApiIndex(getClass()), placementId);
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    private void addLogoView(View view) {
        // Stays 0 unless the logo layout applies, which gives the ad container no bottom margin.
        int height = 0;
        // Each show replaces any earlier strip, so repeated shows do not stack logo containers.
        if (logoContainer != null) {
            // Frees the logo view too, so a later show can add the same view to a new strip.
            logoContainer.removeAllViews();
            removeView(logoContainer);
        }
        if (flag == FLAG_APPLY_LOGO_LAYOUT) {
            logoContainer = new FrameLayout(getContext());
            int scrWidth = ScreenUtil.getWinWidth();
            int scrHeight = ScreenUtil.getWinHeight();
            // rounds the scaled height to the nearest pixel
            float roundingOffset = 0.5f;

            // The height depends on the screen width band, and for widths of 1080 or more also on
            // the screen height. Width 720 gives 0.5 + 720 × 0.3 = 216.5, cast to 216; width 1080
            // with height 1920 gives 0.5 + 286.0 = 286.5, so 286. Widths under 320 keep the 200
            // default.
            height = 200;
            if (scrWidth >= 320 && scrWidth < 720) {
                height = (int) (roundingOffset + scrWidth * 0.24583334f);
                Logger.main.d("logo_480_118");
            } else if (scrWidth >= 720 && scrWidth < 1080) {
                height = (int) (roundingOffset + scrWidth * 0.3f);
                Logger.main.d("logo_720_216");
            } else if (scrWidth >= 1080) {
                if (scrHeight < 2040) {
                    height = (int) (roundingOffset + scrWidth * 0.26481482f);
                    Logger.main.d("logo_1080_286");
                } else if (scrHeight >= 2040) {
                    height = (int) (roundingOffset + scrWidth * 0.38518518f);
                    Logger.main.d("logo_1080_416");
                }
            }
            // The caller's view fills a FrameLayout of the computed height, anchored to the bottom
            // of this layout.
            logoContainer.addView(view);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
            params.addRule(ALIGN_PARENT_BOTTOM);

            addView(logoContainer, params);
        }

        LayoutParams adcontainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The bottom margin equals the strip height, so the ad and the logo do not overlap;
        // without a strip the margin is 0 and the ad fills the view.
        adcontainerParams.setMargins(0, 0, 0, height);
        adContainer.setLayoutParams(adcontainerParams);
    }

    /**
     * 设置placement Id
     */
    public void setPlacementId(String placement) {
        if (isApiMissing()) {
            return;
        }
        api.setPlacementId(placement);
    }

    /**
     * 设置skiplistenr
     */
    public void setSkipListener(OnSkipListener listener) {
        if (isApiMissing()) {
            return;
        }
        api.setSkipListener(listener);
    }

    /**
     * 设置请求参数
     *
     * @param adRequest {@link TaRequest}
     */
    public void setAdRequest(@NonNull TaRequest adRequest) {
        if (isApiMissing()) {
            return;
        }
        api.setAdRequest(adRequest);
    }

    /**
     * 开始请求广告
     */
    public void loadAd() {
        if (isApiMissing()) {
            return;
        }
        api.loadAd();
    }

    /**
     * 显示广告
     */
    public void show(View view) {
        if (isApiMissing()) {
            return;
        }
        AdTiming.mark();
        // The layout is set before api.show(), so the ad container already has its final margins
        // when SplashAd shows into it.
        addLogoView(view);
        api.show();
    }

    /**
     * 获取当前load到的广告的配置版本
     */
    public String getConfigVersion() {
        if (isApiMissing()) {
            return "0";
        }
        return api.getConfigVersion();
    }

    /**
     * 获取当前load到的广告的策略版本
     */
    public String getStrategyVersion() {
        if (isApiMissing()) {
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
        if (isApiMissing()) {
            return;
        }
        api.setMediationConfig(mediationConfig);
    }

    /**
     * 设置bidfloor
     */
    public void setBidFloor(@NonNull int bidFloor) {
        if (isApiMissing()) {
            return;
        }
        api.setBidFloor(bidFloor);
    }

    /**
     * 设置splash_jump参数
     */
    public void setSplashJump(@NonNull int jump) {
        if (isApiMissing()) {
            return;
        }
        api.setSplashJump(jump);
    }

    /**
     * 销毁广告
     */
    public void destroy() {
        if (isApiMissing()) {
            return;
        }
        api.destroy();
    }

    /**
     * check
     */
    private boolean isApiMissing() {
        // Shared guard; any public call made after a failed index lookup ends here with an error
        // log.
        if (api == null) {
            Logger.main.e("no api found");
            return true;
        }
        return false;
    }


}
