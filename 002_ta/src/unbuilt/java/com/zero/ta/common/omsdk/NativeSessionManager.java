/*
 * Keeps one started Open Measurement native session per string id, so a caller can begin tracking
 * a view once and end it later by the same id. startSession builds the session through
 * OmSessionFactory, registers the view, starts it, fires the loaded and impression events, and
 * stores the pair in a SessionHolder. endSession and onDestroy finish sessions and drop them from
 * the map.
 */
package com.zero.ta.common.omsdk;

import android.support.annotation.NonNull;
import android.view.View;

import com.iab.omid.library.transsion.adsession.AdEvents;
import com.iab.omid.library.transsion.adsession.AdSession;
import com.iab.omid.library.transsion.adsession.CreativeType;
import com.transsion.core.CoreUtil;
import com.zero.adx.data.bean.response.EventTrackers;
import com.zero.ta.common.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NativeSessionManager {
    private Map<String, SessionHolder> sessions = new HashMap<>();

    public static NativeSessionManager create() {
        return new NativeSessionManager();
    }

    public void onDestroy() {
        if (sessions.size() <= 0) {
            return;
        }

        Set<Map.Entry<String, SessionHolder>> entrySet = sessions.entrySet();
        for (Map.Entry<String, SessionHolder> entry : entrySet) {
            if (entry == null || entry.getValue() == null) {
                continue;
            }

            if (entry.getValue().adSession != null) {
                entry.getValue().adSession.finish();
            }
        }
        sessions.clear();
    }

    public void endSession(final String id) {
        // An id with no holder is ignored. The holder is removed only after finish returns, so a
        // finish that throws leaves it in the map.
        if (sessions == null || sessions.get(id) == null) {
            return;
        }

        if (sessions.get(id).adSession != null) {
            try {
                sessions.get(id).adSession.finish();
                sessions.remove(id);
            } catch (Throwable throwable) {
                Logger.mainLogger.e(throwable != null ? throwable.getLocalizedMessage() : "");
            }
        }
    }

    public void startSession(@NonNull View trackerView, String id, List<EventTrackers> eventtrackers) {
        // A repeated id does nothing, so loaded and impression are reported at most once per id
        // until that id is ended.
        if (sessions != null && sessions.containsKey(id)) {
            Logger.mainLogger.d("existed om native session,id:" + id);
            return;
        }

        AdSession adSession = OmSessionFactory.createNativeSession(CoreUtil.getContext(), CreativeType.NATIVE_DISPLAY, eventtrackers);
        // A null session, which includes the case of null or empty event trackers, means nothing
        // is tracked or stored.
        if (adSession == null) {
            return;
        }

        SessionHolder holder = null;

        try {
            adSession.registerAdView(trackerView);
            adSession.start();

            AdEvents adEvents = AdEvents.createAdEvents(adSession);
            if (adEvents != null) {
                adEvents.loaded();
                adEvents.impressionOccurred();
            }

            holder = new SessionHolder(adSession, adEvents);
        } catch (Throwable throwable) {
            Logger.mainLogger.e(throwable != null ? throwable.getLocalizedMessage() : "");
            // On any failure after creation the session is finished and not stored, so a later
            // call with the same id tries again.
            adSession.finish();
            return;
        }

        sessions.put(id, holder);
    }
}
