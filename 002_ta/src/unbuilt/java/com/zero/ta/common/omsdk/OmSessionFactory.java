/*
 * Builds Open Measurement ad sessions, either for HTML creatives in a WebView or for native
 * creatives verified by scripts listed in ad event trackers. Each builder activates the SDK first,
 * sets impression type and event owners from the creative type, and returns null instead of
 * throwing when creation fails. The native path also needs OmsdkScript.script and a non-empty
 * tracker list, which buildVerificationResources turns into verification script resources.
 */
package com.zero.ta.common.omsdk;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.iab.omid.library.transsion.Omid;
import com.iab.omid.library.transsion.adsession.AdSession;
import com.iab.omid.library.transsion.adsession.AdSessionConfiguration;
import com.iab.omid.library.transsion.adsession.AdSessionContext;
import com.iab.omid.library.transsion.adsession.CreativeType;
import com.iab.omid.library.transsion.adsession.ImpressionType;
import com.iab.omid.library.transsion.adsession.Owner;
import com.iab.omid.library.transsion.adsession.Partner;
import com.iab.omid.library.transsion.adsession.VerificationScriptResource;
import com.transsion.core.CoreUtil;
import com.zero.adx.data.bean.response.EventTrackers;
import com.zero.ta.common.util.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class OmSessionFactory {

    public static AdSession createWebSession(WebView webView, CreativeType creativeType) {
        Omid.activate(CoreUtil.getContext());
        AdSession adSession = null;

        try {
            // In web sessions, JavaScript owns impression events and the impression counts from
            // begin-to-render. Media events get Owner.NONE for HTML display and JavaScript-defined
            // creatives, and Owner.NATIVE otherwise.
            AdSessionConfiguration adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                    creativeType,
                    ImpressionType.BEGIN_TO_RENDER,
                    Owner.JAVASCRIPT,
                    (creativeType == CreativeType.HTML_DISPLAY || creativeType == CreativeType.DEFINED_BY_JAVASCRIPT) ? Owner.NONE : Owner.NATIVE,
                    false);

            Partner transsionPartner = Partner.createPartner("Examplecorp", "5.1.0.2");
            AdSessionContext webAdSessionContext = AdSessionContext.createHtmlAdSessionContext(transsionPartner, webView, null, null);
            adSession = AdSession.createAdSession(adSessionConfiguration, webAdSessionContext);
        } catch (Throwable throwable) {
            Logger.mainLogger.e(throwable != null ? throwable.getLocalizedMessage() : "");
        }
        return adSession;
    }

    public static AdSession createNativeSession(Context context, CreativeType creativeType, List<EventTrackers> eventtrackers) {
        // Without at least one tracker there is no verification script to load, so no session is
        // created and callers get null.
        if (eventtrackers == null || eventtrackers.size() <= 0) {
            Logger.mainLogger.d("---------------eventtrackers is empty----------------");
            return null;
        }

        Omid.activate(context.getApplicationContext());
        AdSession adSession = null;

        try {
            // Native sessions count audio impressions as audible and all others as viewable. Media
            // events have no owner for HTML and native display, and are native-owned for every
            // other creative type.
            AdSessionConfiguration adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(creativeType,
                    (creativeType == CreativeType.AUDIO) ? ImpressionType.AUDIBLE : ImpressionType.VIEWABLE,
                    Owner.NATIVE,
                    (creativeType == CreativeType.HTML_DISPLAY || creativeType == CreativeType.NATIVE_DISPLAY) ? Owner.NONE : Owner.NATIVE,
                    false);

            Partner transsionPartner = Partner.createPartner("Examplecorp", "5.1.0.2");
            List<VerificationScriptResource> resourceList = buildVerificationResources(eventtrackers);
            // The service script comes from the static OmsdkScript.script, which a background task
            // fills after OmsdkActivator.activate. A session built before that load finishes sees
            // whatever value the field holds at that moment.
            AdSessionContext nativeAdSessionContext = AdSessionContext.createNativeAdSessionContext(transsionPartner, OmsdkScript.script, resourceList, null, null);

            adSession = AdSession.createAdSession(adSessionConfiguration, nativeAdSessionContext);
        } catch (Throwable throwable) {
            Logger.mainLogger.e(throwable != null ? throwable.getLocalizedMessage() : "");
        }

        return adSession;
    }

    /**
     * Skips null entries and entries whose url does not parse. An entry gets its vendor key and
     * parameters only when verificationParameters is non-empty; otherwise it gets a resource
     * without parameters. For example, three trackers with one malformed url give a list of two.
     */
    private static List<VerificationScriptResource> buildVerificationResources(List<EventTrackers> eventtrackers) {
        if (eventtrackers == null) {
            return null;
        }

        List<VerificationScriptResource> verificationScriptResources = new ArrayList<>();
        for (EventTrackers eventTrackers : eventtrackers) {
            if (eventTrackers == null) {
                continue;
            }

            URL url = null;
            try {
                url = new URL(eventTrackers.url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (url == null) {
                Logger.mainLogger.w("verification url is empty");
                continue;
            }

            verificationScriptResources.add(TextUtils.isEmpty(eventTrackers.verificationParameters) ?
                    VerificationScriptResource.createVerificationScriptResourceWithoutParameters(url) :
                    VerificationScriptResource.createVerificationScriptResourceWithParameters(eventTrackers.vendorKey, url, eventTrackers.verificationParameters));
        }
        return verificationScriptResources;
    }

}
