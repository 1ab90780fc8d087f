package com.zero.adx.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.transsion.athena.data.TrackData;
import com.transsion.core.CoreUtil;
import com.transsion.json.Tson;
import com.zero.adx.config.ServerConfig;
import com.zero.adx.data.bean.response.AdBean;
import com.zero.adx.data.bean.response.AdResponse;
import com.zero.adx.data.bean.response.NativeBean;
import com.zero.adx.request.builder.RequestBodyBuilder;
import com.zero.ta.api.config.HippoAd;
import com.zero.ta.common.activity.TAdExposureActivity;
import com.zero.ta.common.ad.BatchAd;
import com.zero.ta.common.ad.InterstitialAd;
import com.zero.ta.common.ad.NativeAd;
import com.zero.ta.common.ad.info.AdInfo2;
import com.zero.ta.common.bean.AdBean2;
import com.zero.ta.common.bean.AdDrawable;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.listener.NativeAdListener;
import com.zero.ta.common.request.GetRequest;
import com.zero.ta.common.request.JsonPostRequest;
import com.zero.ta.common.request.callback.TypedCallback;
import com.zero.ta.common.track.TrackReporter;
import com.zero.ta.common.utils.LogConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads of one placement: requests them from the ad server (loadAds), answers through the
 * listener, reports impressions (trackImpression) and clicks (trackClick), and opens a click's
 * deep link or landing page (openClick).
 */
public class AdxAd implements InterstitialAd, NativeAd, BatchAd {
    /**
     * AdProviders maps platform id 2 to this module; its events are tracked under that id.
     */
    static final int PLATFORM_ID = 2;

    protected String placementId;
    protected NativeAdListener listener;
    private boolean loading;

    public AdxAd(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void setAdListener(@NonNull NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Starts a request for the placement's ads and returns true; the ads come back through
     * onAdsLoaded, a failure through onError. Returns false, starting nothing, without a placement
     * id or while a request is running.
     */
    @Override
    public boolean loadAds() {
        // Both a missing placement id and a request already running refuse the call. The flag is
        // cleared only in the two callbacks below.
        if (TextUtils.isEmpty(placementId) || loading) {
            return false;
        }
        loading = true;
        // The body is built from the id as it was when the request started, even if setPlacementId
        // changes it before the body is read.
        final String placement = placementId;
        new JsonPostRequest().setListener(new TypedCallback<String>() {
            @Override
            protected void onRequestSuccess(int requestId, String reply) {
                // The flag is cleared before the listener hears of the reply, so onAdsLoaded or
                // onError may call loadAds again at once.
                loading = false;
                onReply(reply);
            }

            @Override
            protected void onRequestFailure(TaErrorCode error) {
                loading = false;
                // After destroy there is no listener, and the error is dropped.
                if (listener != null) {
                    listener.onError(error);
                }
            }
        }).setContentProvider(new JsonPostRequest.ContentProvider() {
            @Override
            public String getContent() {
                return RequestBodyBuilder.buildAdBody(placement);
            }
        }).setLogEnabled(HippoAd.isDebug()).setUrl(ServerConfig.getServerUrl() + "/hippo/sdk/ad/r").start();
        return true;
    }

    /**
     * Parses the reply; each ad gets the reply's rid and the fill time.
     */
    private void onReply(String reply) {
        // After destroy the reply is not even parsed.
        if (listener == null) {
            return;
        }
        AdResponse response = null;
        // Any parse failure, errors included, is logged and ends as BAD_RESPONSE, the same as a
        // null result.
        try {
            response = Tson.fromJson(reply, AdResponse.class);
        } catch (Throwable t) {
            LogConfig.logger.e("bad ad reply: " + t.getMessage());
        }
        if (response == null) {
            listener.onError(TaErrorCode.BAD_RESPONSE);
            return;
        }
        // An empty or absent ad list is NO_FILL, not BAD_RESPONSE.
        if (response.ads == null || response.ads.isEmpty()) {
            listener.onError(TaErrorCode.NO_FILL);
            return;
        }
        // One timestamp serves the whole reply, so all its ads have equal fill_ts and rts.
        long now = System.currentTimeMillis();
        List<AdInfo2> ads = new ArrayList<>();
        for (AdBean ad : response.ads) {
            // Every ad of one reply gets the same rid. AdMatcher therefore also compares adId.
            ad.rid = response.rid;
            ad.fill_ts = now;
            ad.rts = now;
            ads.add(ad);
        }
        listener.onAdsLoaded(ads);
    }

    /**
     * Reports the impression: the "imp" event and a GET of each impression tracking url.
     */
    @Override
    public void trackImpression(AdInfo2 adInfo, TrackData trackData) {
        TrackReporter.track(PLATFORM_ID, "imp", trackData);
        // A null url list sends nothing.
        report(adInfo.impTrackUrl());
    }

    /**
     * Reports the click: the "click" event (trackData holds the position) and a GET of each
     * click tracking url.
     */
    @Override
    public void trackClick(AdInfo2 adInfo, int x, int y, TrackData trackData) {
        TrackReporter.track(PLATFORM_ID, "click", trackData);
        // Only an AdBean has click urls here; other AdInfo2 kinds report just the event.
        if (adInfo instanceof AdBean) {
            report(((AdBean) adInfo).clickTrackUrl);
        }
    }

    /**
     * Each url gets its own GET whose result is not awaited.
     */
    private static void report(List<String> urls) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            new GetRequest().setUrl(url).start();
        }
    }

    /**
     * Handles a click: opens the ad's deep link when an activity resolves it, else clickUrl (a url
     * the click gave) or the ad's landing page in TAdExposureActivity. Returns whether the click
     * left the ad.
     */
    @Override
    public boolean openClick(Context context, String clickUrl, AdInfo2 localInfo) {
        // The deep link comes first. If nothing resolves it, or starting it throws, the click
        // falls through to the web page.
        if (!TextUtils.isEmpty(localInfo.deepLink())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(localInfo.deepLink()));
            // The context need not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0 && start(context, intent)) {
                return true;
            }
        }
        // A non-empty clickUrl wins over the landing page.
        String url = TextUtils.isEmpty(clickUrl) ? localInfo.landingPage() : clickUrl;
        if (TextUtils.isEmpty(url)) {
            // Without a deep link or url the click stays on the ad.
            return false;
        }
        Intent intent = new Intent(context, TAdExposureActivity.class);
        intent.putExtra("url", url);
        // The context may be the application's, as in the interstitial's receiver.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(context, intent);
    }

    /**
     * Any throwable from startActivity, e.g. no activity found, becomes false instead of crashing
     * the click.
     */
    private static boolean start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (Throwable t) {
            LogConfig.logger.e("can not open " + intent + ": " + t.getMessage());
            return false;
        }
    }

    /**
     * True when the ad is an adm (markup) ad.
     */
    @Override
    public boolean isAdmAd(AdInfo2 localAd) {
        return !TextUtils.isEmpty(localAd.adm());
    }

    /**
     * True when the ad is an h5 (url or html) ad.
     */
    @Override
    public boolean isH5Ad(AdInfo2 localAd) {
        return !TextUtils.isEmpty(localAd.h5());
    }

    /**
     * The prefix of the actions of the broadcasts between the interstitial's screen and its
     * controller, one per ad.
     */
    @Override
    public String getBroadcastPrefix(AdInfo2 adInfo) {
        // For package p and rid r1 this gives "p.adx.r1". Ads of one reply share a rid and so
        // share this prefix.
        return CoreUtil.getContext().getPackageName() + ".adx." + adInfo.rid();
    }

    @Override
    public List<AdBean2> bindAds(List<AdInfo2> adList) {
        // Ads without a native part are dropped, so indices need not line up with adList. Use
        // AdMatcher to map back.
        List<AdBean2> beans = new ArrayList<>();
        for (AdInfo2 ad : adList) {
            AdBean2 bean = convertAd(ad);
            if (bean != null) {
                beans.add(bean);
            }
        }
        return beans;
    }

    /**
     * The native ad handed to the app, made from the ad's native part; null for an ad without one.
     */
    public AdBean2 convertAd(AdInfo2 localAd) {
        if (!(localAd instanceof AdBean) || ((AdBean) localAd).nativeBean == null) {
            return null;
        }
        AdBean ad = (AdBean) localAd;
        NativeBean nativeBean = ad.nativeBean;
        // Mime 3 marks the main image as a video's cover.
        AdBean2 bean = new AdBean2(new AdDrawable(1, null, null, nativeBean.icon),
                new AdDrawable(nativeBean.video != null ? 3 : 1, null, null, nativeBean.image));
        // rid and adId let AdMatcher find this AdBean again.
        bean.rid = ad.rid;
        bean.adId = ad.adId;
        bean.title = nativeBean.title;
        bean.description = nativeBean.description;
        bean.callToAction = nativeBean.callToAction;
        bean.sponsor = nativeBean.sponsor;
        bean.brand = nativeBean.brand;
        bean.rating = nativeBean.rating;
        bean.likes = nativeBean.likes;
        bean.downloads = nativeBean.downloads;
        bean.price = nativeBean.price;
        bean.salePrice = nativeBean.salePrice;
        bean.display = nativeBean.display;
        return bean;
    }

    /**
     * A reply still on its way reaches no one after this.
     */
    @Override
    public void destroy() {
        // Only the listener goes; a running request still completes and clears the loading flag.
        listener = null;
    }
}
