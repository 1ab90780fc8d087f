/*
 * Base splash view that puts a full-size inner RelativeLayout in place for the ad and hands it to
 * a SplashAdapter. On show, it can add a logo strip along the bottom whose height depends on the
 * screen size. The constructors build the container and adapter only when ApiLookup finds a type
 * for the concrete subclass; otherwise both stay null and every public method logs and returns.
 * show lays out the logo before the adapter draws, and the flag from setFlag is read only at that
 * point.
 */
package com.zero.ta.api.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.transsion.core.utils.ScreenUtil;
import com.zero.ta.core.lookup.ApiLookup;
import com.zero.ta.core.splash.SplashAdapter;
import com.zero.ta.common.callback.OnSkipListener;
import com.zero.ta.common.callback.TaRequest;
import com.zero.ta.common.gif.ICustomGifView;
import com.zero.ta.common.util.AdLogUtil;

public abstract class SplashApi extends RelativeLayout {

    private SplashAdapter adapter = null;
    /**
     * Holds the ad itself. The adapter draws into it, and attachLogo adjusts its bottom margin.
     */
    private RelativeLayout adContainer = null;
    /**
     * Bottom strip that holds the logo; it is rebuilt on every show.
     */
    private FrameLayout logoContainer = null;

    /**
     * Defaults to 0, which is FLAG_APPLY_LOGO_LAYOUT, so a logo strip is added unless setFlag
     * changes it. Any other value, FLAG_FULL_SCREEN included, skips the strip.
     */
    private int flag;

    public static final int FLAG_APPLY_LOGO_LAYOUT = 0;
    public static final int FLAG_NO_LOGO_LAYOUT = 1;
    public static final int FLAG_FULL_SCREEN = 2;

    public SplashApi(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashApi(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (ApiLookup.getApiType(getClass()) == -1) {
            AdLogUtil.LOG.e("no api found");
            return;
        }
        // Views inflated from XML start with an empty placement id, which setPlacementId can
        // replace.
        initAdapter(context, "");
    }

    public SplashApi(Context context, String placementId) {
        super(context, null);
        if (ApiLookup.getApiType(getClass()) == -1) {
            AdLogUtil.LOG.e("no api found");
            return;
        }
        initAdapter(context, placementId);
    }

    private void initAdapter(Context context, String placementId) {
        // Attached before the adapter is built, so the adapter receives a container already inside
        // this view.
        adContainer = new RelativeLayout(getContext());
        addView(adContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adapter = new SplashAdapter(context, adContainer, ApiLookup.getApiType(getClass()), placementId);
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    private void attachLogo(View logo) {
        // Stays 0 when no strip is added, so the ad then fills the whole view.
        int logoHeight = 0;
        if (logoContainer != null) {
            // Frees the logo too, so a repeated show can add the same view to the new strip.
            logoContainer.removeAllViews();
            removeView(logoContainer);
        }
        if (flag != FLAG_APPLY_LOGO_LAYOUT) {
            // layout without logo
        } else {
            logoContainer = new FrameLayout(getContext());

            int displayWidth = ScreenUtil.getWinWidth();
            int displayHeight = ScreenUtil.getWinHeight();

            // Pixel height kept for widths below 320, where no ratio branch applies. Examples:
            // width 480 gives 480*118/480+0.5, so 118. Width 720 gives 216. Width 240 keeps 200.
            logoHeight = 200;
            if (displayWidth >= 320 && displayWidth < 720) {
                logoHeight = (int) (displayWidth * (118f / 480f) + 0.5f);
                AdLogUtil.LOG.d("logo_480_118");
            } else if (displayWidth >= 720 && displayWidth < 1080) {
                logoHeight = (int) (displayWidth * (216f / 720f) + 0.5f);
                AdLogUtil.LOG.d("logo_720_216");
            } else if (displayWidth < 1080) {
                // do nothing
            } else if (displayHeight < 2040) {
                // At width 1080 or more, the height decides the ratio. Width 1080 with height 1920
                // gives 286, and width 1440 with height 3120 gives 1440*416/1080+0.5, truncated to
                // 555.
                logoHeight = (int) (displayWidth * (286f / 1080f) + 0.5f);
                AdLogUtil.LOG.d("logo_1080_286");
            } else if (displayHeight >= 2040) {
                logoHeight = (int) (displayWidth * (416f / 1080f) + 0.5f);
                AdLogUtil.LOG.d("logo_1080_416");
            }
            logoContainer.addView(logo);
            LayoutParams logoLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, logoHeight);
            // Pinned to the bottom, while the ad container stays MATCH_PARENT and is pushed up by
            // a margin of the same height.
            logoLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
            addView(logoContainer, logoLayoutParams);
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // A bottom margin equal to the strip height keeps the ad from lying under the logo. With
        // no strip, the margin resets to 0.
        layoutParams.setMargins(0, 0, 0, logoHeight);
        adContainer.setLayoutParams(layoutParams);
    }

    public void setPlacementId(String placementId) {
        if (isAdapterMissing()) {
            return;
        }
        adapter.setPlacementId(placementId);
    }

    public void setOpenDpl(boolean isOpenDpl) {
        if (isAdapterMissing()) {
            return;
        }
        adapter.setOpenDpl(isOpenDpl);
    }

    public void setSkipListener(OnSkipListener skipListener) {
        if (isAdapterMissing()) {
            return;
        }
        adapter.setSkipListener(skipListener);
    }

    public void setAdRequest(@NonNull TaRequest request) {
        if (isAdapterMissing()) {
            return;
        }
        adapter.setAdRequest(request);
    }

    public void loadAd() {
        if (isAdapterMissing()) {
            return;
        }
        adapter.loadAd();
    }

    /**
     * The logo is laid out first, so the container has its final margins before the adapter shows
     * the ad in it.
     */
    public void show(View logo, ICustomGifView gifView) {
        if (isAdapterMissing()) {
            return;
        }
        attachLogo(logo);
        adapter.show(gifView);
    }

    public void destroy() {
        if (isAdapterMissing()) {
            return;
        }
        adapter.destroy();
    }

    /**
     * Returns null when no adapter exists.
     */
    public String getImageUrl() {
        if (isAdapterMissing()) {
            return null;
        }
        return adapter.getImageUrl();
    }

    private boolean isAdapterMissing() {
        if (adapter == null) {
            AdLogUtil.LOG.e("no api found");
            return true;
        }
        return false;
    }
}
