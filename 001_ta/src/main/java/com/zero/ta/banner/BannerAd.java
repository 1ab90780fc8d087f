/*
 * Shows one banner ad inside a host ViewGroup, using the interstitial loader that the platform's
 * ad provider returns for the unit. canLoad starts a load, and the container is cleared once the
 * loader accepts it. The loader's items arrive in loadCallback, which keeps the first ad and has
 * the BannerRenderer build its view. show checks expiry and reuse, then showOrHideAd opens a
 * viewability session for measurable image ads and asks the renderer to load, which calls back
 * into layoutAd to size, center and attach the view and report the impression. destroy runs its
 * teardown as a TaskRunner task.
 */
package com.zero.ta.banner;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.transsion.core.utils.ScreenUtil;
import com.zero.adx.data.bean.response.AdBean;
import com.zero.ta.ad.base.AbstractAdLoader;
import com.zero.ta.ad.util.AdProviders;
import com.zero.ta.common.ad.InterstitialAd;
import com.zero.ta.common.ad.info.AdInfo2;
import com.zero.ta.common.bean.AdDrawable;
import com.zero.ta.common.viewability.ImpressionManager;
import com.zero.ta.common.viewability.MeasureConfig;
import com.zero.ta.common.viewability.MeasureSession;
import com.zero.ta.common.viewability.MeasureSwitch;
import com.zero.ta.common.utils.LogConfig;
import com.zero.ta.common.utils.TaskRunner;

import java.util.List;

public class BannerAd extends AbstractAdLoader {

    /**
     * Builds the ad's view and does click and impression tracking; it reads adBean and the loader
     * back through the package-private getters.
     */
    BannerRenderer renderer = null;

    /**
     * The current ad, replaced on each delivery; it is null until the first one arrives, and the
     * show and layout steps return early while it is null.
     */
    AdInfo2 adBean = null;

    private ViewGroup container = null;
    private Context mContext = null;
    private View adView = null;
    /**
     * Fetches ads and opens clicks; its listener is the inherited listener field, so loader events
     * reach this ad's callbacks.
     */
    private InterstitialAd loader = null;

    public BannerAd(Context context, ViewGroup viewGroup, int platformId, String unitId) {
        super(platformId, 1, unitId);
        container = viewGroup;
        // Only the application context is kept, and the renderer creates its views from it.
        this.mContext = context.getApplicationContext();
        loader = AdProviders.getAdProvider(platformId).getInterstitialAd(unitId);
        loader.setAdListener(listener);
        // The renderer is created last because its constructor keeps this object as its owner.
        renderer = new BannerRenderer(this);
    }

    /**
     * 设置占位ID
     */
    public void setPlacementId(String placementId) {
        // unitId and the loader's placement are updated together, so tracking and loading use the
        // same ID.
        this.unitId = placementId;
        loader.setPlacementId(placementId);
    }

    /**
     * 广告是否到达过期时间
     */
    public boolean isAdValid() {
        boolean isAdValid = false;
        if (adBean != null) {
            long nowTs = System.currentTimeMillis();
            // Expiry is fill time plus adValidTime minutes: fill_ts 1,000,000 and adValidTime 30
            // give 1,000,000 + 1,800,000 = 2,800,000 ms, and the ad stays valid up to and
            // including that instant.
            long expire = ((AdBean) adBean).fill_ts + ((AdBean) adBean).adValidTime * 60 * 1000;//加载广告超过指定时间才算过期
            isAdValid = nowTs <= expire ? true : false; //true未过期
        }
        return isAdValid;
    }

    /**
     * @return the load callback that receive the ad data from server.
     */
    @Override
    protected LoadCallback getLoadCallback() {
        return loadCallback;
    }

    @Override
    protected boolean canLoad() {
        // Old views are cleared only when the loader starts a load, so a refused load leaves the
        // current banner in place.
        if (loader.loadAds()) {
            if (container != null) {
                container.removeAllViews();
            }
            return true;
        }
        return false;
    }

    /**
     * The load callback that receive the ad data from server.
     */
    LoadCallback loadCallback = new LoadCallback() {

        @Override
        protected void onAdItems(List<AdInfo2> list) {
            // The previous ad's measure session is dropped before the ad is replaced, so an old
            // session cannot report an impression for the new ad.
            if (adBean != null && MeasureSwitch.isMeasurable(adBean)) {
                ImpressionManager.getInstance().removeSession(adBean);
            }
            // Only the first item is used, so the list must hold at least one element; a null
            // first item stops the flow without rendering.
            adBean = list.get(0);
            if (null == adBean) {
                LogConfig.logger.e("mAdBean is null,terminate flow");
                return;
            }
            renderAd();
        }

    };

    AdInfo2 getAdBean() {
        return adBean;
    }

    InterstitialAd getLoader() {
        return loader;
    }

    final void renderAd() {
        // adView is null when the ad has no template, H5 or image content, and showOrHideAd then
        // hides the container.
        adView = renderer.renderAd(mContext);
        LogConfig.logger.d("start load ad");
    }

    /**
     * Called by the renderer once content is ready; adDrawable is read only when adView is an
     * ImageView, so web ads pass null.
     */
    void layoutAd(AdDrawable adDrawable) {
        if (null == adBean || null == container || null == adView) {
            return;
        }

        // get current display orientation.
        int orientation = mContext.getResources().getConfiguration().orientation;
        // Both sizes stay 0 when the orientation is neither portrait nor landscape.
        int expectedWidth = 0, expectedHeight = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogConfig.logger.d("Current is Portrait");
            // A width or height of zero or less means unknown and falls back to MATCH_PARENT or
            // WRAP_CONTENT.
            expectedWidth = adBean.width() <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : ScreenUtil.dip2px(adBean.width());
            expectedHeight = adBean.height() <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : ScreenUtil.dip2px(adBean.height());
            LogConfig.logger.d("expectedWidth: " + adBean.width() + " dp,"
                    + "expectedHeight: " + adBean.height() + " dp, screen width is: " + ScreenUtil.getWinWidth());
            // When both sizes are known, the ad is scaled to the full window width and keeps its
            // aspect ratio: if dip2px gives 960x150 px on a 1080 px wide window, height becomes
            // (int)(150 * 1080/960 + 0.5) = 169 and width becomes 1080.
            if (ViewGroup.LayoutParams.MATCH_PARENT != expectedWidth && ViewGroup.LayoutParams.WRAP_CONTENT != expectedHeight) {
                expectedHeight = (int) (expectedHeight * ((float) ScreenUtil.getWinWidth() / expectedWidth) + 0.5f);
                expectedWidth = ScreenUtil.getWinWidth();
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogConfig.logger.d("Current is Landscape");
            // In landscape the size of the container's parent is used; it is 0 when there is no
            // parent or before the parent is laid out.
            expectedWidth = container.getParent() == null ? 0 : ((ViewGroup) container.getParent()).getWidth();
            expectedHeight = container.getParent() == null ? 0 : ((ViewGroup) container.getParent()).getHeight();
            if (expectedWidth <= 0) {
                expectedWidth = adBean.width() <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : ScreenUtil.dip2px(adBean.width());
            }
            if (expectedHeight <= 0) {
                // The height follows the ad's aspect ratio over the chosen width: a 320x50 ad with
                // a parent width of 1920 gets (int)(50 * 1920/320 + 0.5) = 300. If the ad's width
                // or height is unknown, it becomes WRAP_CONTENT.
                expectedHeight = (adBean.width() > 0 && adBean.height() > 0) ? (int) (adBean.height() * ((float) expectedWidth / adBean.width()) + 0.5f) : ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        // The ad view becomes the only child. The container must be a RelativeLayout, because the
        // view's layout params are cast to RelativeLayout.LayoutParams to center it.
        container.removeAllViews();
        // center the ad view
        container.addView(adView, expectedWidth, expectedHeight);
        ((RelativeLayout.LayoutParams) adView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        // An image ad counts as shown only if the drawable attaches to the ImageView; web ads
        // always count.
        boolean showCallBack = true;
        if (adView instanceof ImageView) {
            ((ImageView) adView).setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (adDrawable.attachView((ImageView) adView)) {
                showCallBack = true;
            } else {
                showCallBack = false;
            }
        }
        if (showCallBack) {
            // A measurable image ad records only a pre-impression here; onAdShow and the real
            // impression wait for the measure session's callback in reportImpression.
            if (renderer.getRenderType() == 3 && MeasureSwitch.isMeasurable(adBean)) {
                renderer.trackPreImpression();
            } else {
                if (getListener() != null) {
                    getListener().onAdShow();
                }
                renderer.trackImpression();
            }
        }
        // Makes the container's background transparent so that only the ad shows.
        if (null != container.getBackground()) {
            container.getBackground().setAlpha(0);
        }
        container.setVisibility(View.VISIBLE);
        LogConfig.logger.d("ad banner show...");
    }

    public void show() {
        // TaskRunner.init runs on every call, before the null checks.
        TaskRunner.init();
        if (null == container || null == adBean) {
            LogConfig.logger.e("mViewGroup or mAdBean = null");
            return;
        }
        boolean isAdValid = isAdValid();
        // A fresh ad is shown once. An ad already shown is shown again only while it is valid and
        // marked reusable, after its shown flag is reset and its old measure session removed so a
        // new session can be created.
        if (isAdValid && !shown) {
            //可以正常使用
            showOrHideAd();
        } else if (isAdValid && adBean.reuseAd()) {
            shown = false;//再次使用时重置
            ImpressionManager.getInstance().removeSession(adBean);
            showOrHideAd();
        } else {
            LogConfig.defaultLogger.e("ad not condition to use");
        }
    }

    private void showOrHideAd() {
        // The container is hidden when no view was built or the inherited loaded flag is not set.
        if (adView == null || !loaded || null == adBean) {
            LogConfig.logger.e("no ad show, set visible gone");
            container.setVisibility(View.GONE);
            return;
        }
        // The thresholds for a countable impression come from the ad, and the session reports
        // through impressionCallback.
        if (renderer.getRenderType() == 3 && MeasureSwitch.isMeasurable(adBean)) {
            MeasureConfig config = new MeasureConfig();
            config.minImpressionTime = adBean.minImpressionTime();
            config.minVisiblePercent = adBean.minVisiblePercent();
            config.minVisiblePx = adBean.minVisiblePx();
            ImpressionManager.getInstance().createSession(adBean, config).registerView(adView, null, impressionCallback);
        }
        // The renderer fetches the image or, for web ads, lays out directly; either path ends in
        // layoutAd.
        renderer.loadImage();
    }

    private MeasureSession.Listener impressionCallback = new MeasureSession.Listener() {
        @Override
        public void onImpression(Object bean) {
            reportImpression((AdInfo2) bean);
        }
    };

    /**
     * Reports the impression that layoutAd deferred for measured image ads, with the same listener
     * call and tracking as the unmeasured path.
     */
    private void reportImpression(AdInfo2 bean) {
        LogConfig.logger.d("view has impression,start report track---------------------------------");
        if (getListener() != null) {
            getListener().onAdShow();
        }
        renderer.trackImpression();
    }

    @Override
    public void destroy() {
        // Teardown order is the loader, the inherited state, the container's views, the renderer's
        // resources, and then the measure session of the last ad.
        TaskRunner.execute(new TaskRunner.Task() {
            @Override
            public void run() {
                loader.destroy();
                BannerAd.super.destroy();
                if (null != container) {
                    container.removeAllViews();
                }
                renderer.destroy();
                ImpressionManager.getInstance().removeSession(adBean);
            }
        });
    }

}
