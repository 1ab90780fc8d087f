/*
 * Tracks a single ad view with one Open Measurement session held in a SessionHolder, using a web
 * session when the root is a WebView and a native session otherwise. startTracking creates,
 * registers and starts the session once. onDestroy finishes the session and clears the holder, and
 * only then can startTracking run again.
 */
package com.zero.ta.common.omsdk;

import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.transsion.adsession.AdEvents;
import com.iab.omid.library.transsion.adsession.CreativeType;
import com.iab.omid.library.transsion.adsession.FriendlyObstructionPurpose;
import com.transsion.core.CoreUtil;
import com.zero.adx.data.bean.response.EventTrackers;
import com.zero.ta.common.util.Logger;

import java.util.List;

public class OmSessionTracker {
    private SessionHolder sessionHolder;

    public static OmSessionTracker create() {
        return new OmSessionTracker();
    }

    /**
     * eventTrackers 可能为空
     */
    public void startTracking(View rootContainer, List<View> friendlyObstructionList, FriendlyObstructionPurpose friendlyObstructionPurpose,
                              List<EventTrackers> eventtrackers) {
        // A null root or an existing holder returns early, so a second start before onDestroy is
        // ignored.
        if (rootContainer == null || sessionHolder != null) {
            Logger.mainLogger.d("existed om mraid session");
            return;
        }

        if (sessionHolder == null) {
            sessionHolder = new SessionHolder();
        }

        try {
            if (rootContainer != null && rootContainer instanceof WebView) {
                sessionHolder.adSession = OmSessionFactory.createWebSession((WebView) rootContainer, CreativeType.DEFINED_BY_JAVASCRIPT);
            } else {
                sessionHolder.adSession = OmSessionFactory.createNativeSession(CoreUtil.getContext(), CreativeType.NATIVE_DISPLAY, eventtrackers);
            }

            // A null session from the factory still leaves an empty holder in place, which blocks
            // later starts until onDestroy.
            if (sessionHolder.adSession != null) {
                sessionHolder.adSession.registerAdView(rootContainer);
                if (friendlyObstructionList != null) {
                    for (View view : friendlyObstructionList) {
                        // Each listed view is declared a friendly obstruction with the same
                        // purpose. All of them are added before start() is called.
                        sessionHolder.adSession.addFriendlyObstruction(view, friendlyObstructionPurpose, null);
                    }
                }

                sessionHolder.adSession.start();

                // Only native sessions fire loaded and impression from here. For WebView sessions
                // those events are left to the page's script, which matches the JavaScript
                // impression owner the factory sets.
                if (rootContainer != null && !(rootContainer instanceof WebView)) {
                    sessionHolder.adEvents = AdEvents.createAdEvents(sessionHolder.adSession);
                    if (sessionHolder.adEvents != null) {
                        sessionHolder.adEvents.loaded();
                        sessionHolder.adEvents.impressionOccurred();
                    }
                }
            }
        } catch (Throwable throwable) {
            Logger.mainLogger.e(throwable != null ? throwable.getLocalizedMessage() : "");
        }
    }

    public void onDestroy() {
        if (sessionHolder == null) {
            return;
        }

        if (sessionHolder.adSession != null) {
            sessionHolder.adSession.finish();
        }

        sessionHolder = null;
    }

}
