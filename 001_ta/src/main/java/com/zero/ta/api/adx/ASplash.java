/*
 * Hosts a splash ad: a full-size contentLayout is added inside this view and given to SplashAd to
 * render into. At show time it can add a logo strip along the bottom whose height depends on the
 * window size, and it shrinks the content by the same amount. The delegate and content layout
 * exist only when AdProviders returns a type other than -1; otherwise every call logs and does
 * nothing. setupLogo runs only inside show, so setFlag must be called before show to take effect.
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
import com.zero.ta.ad.util.AdProviders;
import com.zero.ta.api.listener.OnSkipListener;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.common.utils.LogConfig;
import com.zero.ta.common.utils.TaskRunner;

public class ASplash extends RelativeLayout {
    private SplashAd splashApi = null;
    private RelativeLayout contentLayout = null;
    private FrameLayout logoLayout = null;
    /**
     * Defaults to 0, FLAG_APPLY_LOGO_LAYOUT, so a strip is added unless setFlag changes it;
     * FLAG_NO_LOGO_LAYOUT and FLAG_FULL_SCREEN both take the no-strip path, since setupLogo only
     * tests for 0.
     */
    private int flag;

    public static final int FLAG_APPLY_LOGO_LAYOUT = 0;
    public static final int FLAG_NO_LOGO_LAYOUT = 1;
    public static final int FLAG_FULL_SCREEN = 2;

    public ASplash(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ASplash(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (AdProviders.getSupportType(getClass()) == -1) {
            LogConfig.logger.e("no api found");
            return;
        }
        // The XML path starts with an empty placement id, so setPlacementId must supply the real
        // one.
        initApi(context, "");
    }

    public ASplash(Context context, String placementId) {
        super(context, null);

        if (AdProviders.getSupportType(getClass()) == -1) {
            LogConfig.logger.e("no api found");
            return;
        }
        initApi(context, placementId);
    }

    /**
     * contentLayout is created and added before SplashAd receives it; setupLogo later resizes it
     * through its bottom margin.
     */
    private void initApi(Context context, String placementId) {
        contentLayout = new RelativeLayout(getContext());
        addView(contentLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        splashApi = new SplashAd(context, contentLayout, AdProviders.getSupportType(getClass()), placementId);
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    private void setupLogo(View logo) {
        if (logoLayout != null) {
            // The logo is freed from the old strip, so the same view can go into the new one.
            logoLayout.removeAllViews();
            removeView(logoLayout);
        }

        // Stays 0 when no strip is added, so the content margin below is zero and the ad fills the
        // whole view.
        int logoHeight = 0;

        if (flag == FLAG_APPLY_LOGO_LAYOUT) {
            logoLayout = new FrameLayout(getContext());

            int fixedHeight = 200;
            int width = ScreenUtil.getWinWidth();
            int height = ScreenUtil.getWinHeight();

            // Bands by window width: under 320 px a fixed 200; else width times a ratio, rounded.
            // For example, width 600 gives 600*118/480 = 147.5, +0.5 = 148; width 1080 with height
            // 2340 gives 416.
            if (width < 320)
                logoHeight = fixedHeight;
            else if (width >= 320 && width < 720) {
                logoHeight = (int) (width * (118f / 480f) + 0.5f);
                LogConfig.logger.d("logo_480_118");
            } else if (width >= 720 && width < 1080) {
                logoHeight = (int) (width * (216f / 720f) + 0.5f);
                LogConfig.logger.d("logo_720_216");
            } else if (width >= 1080) {
                // At 1080 px wide and above, taller windows of at least 2040 px get the taller
                // 416/1080 strip.
                if (height < 2040) {
                    logoHeight = (int) (width * (286f / 1080f) + 0.5f);
                    LogConfig.logger.d("logo_1080_286");
                } else if (height >= 2040) {
                    logoHeight = (int) (width * (416f / 1080f) + 0.5f);
                    LogConfig.logger.d("logo_1080_416");
                }
            }
            logoLayout.addView(logo);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, logoHeight);
            // The strip is logoHeight tall and pinned to the bottom edge of this view.
            params.addRule(ALIGN_PARENT_BOTTOM);
            addView(logoLayout, params);
        }

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // A bottom margin equal to the strip height ends the ad content where the strip begins, so
        // the two never overlap.
        params.setMargins(0, 0, 0, logoHeight);
        contentLayout.setLayoutParams(params);
    }

    public void setPlacementId(String placementId) {
        if (isApiMissing()) return;
        splashApi.setPlacementId(placementId);
    }

    public void setAllowSkipOut(boolean allow) {
        if (isApiMissing()) return;
        splashApi.setAllowSkipOut(allow);
    }

    public void setSkipListener(OnSkipListener skipListener) {
        if (isApiMissing()) return;
        splashApi.setSkipListener(skipListener);
    }

    public void setAdRequest(@NonNull TaRequest request) {
        if (isApiMissing()) return;
        splashApi.setAdRequest(request);
    }

    public void loadAd() {
        if (isApiMissing()) return;
        splashApi.loadAd();
    }

    public void show(View logo) {
        if (isApiMissing()) return;
        // Runs before the layout change and before the delegate shows the ad.
        TaskRunner.ensureReady();
        setupLogo(logo);
        splashApi.show();
    }

    public void destroy() {
        if (isApiMissing()) return;
        splashApi.destroy();
    }

    private boolean isApiMissing() {
        if (splashApi == null) {
            LogConfig.logger.e("no api found");
            return true;
        }
        return false;
    }
}
