// Stand-in for the maker's com.transsion analytics library: AthenaAnalytics, written from its
// callers in this project. Nothing is sent anywhere: each tracked event is logged and kept in
// memory so that a runner can print it.
package com.transsion.ga;

import android.content.Context;
import android.util.Log;

import com.transsion.athena.data.TrackData;

import java.util.ArrayList;
import java.util.List;

public class AthenaAnalytics {

    private static final String TAG = "AthenaAnalytics";
    private static final AthenaAnalytics INSTANCE = new AthenaAnalytics();
    private static final List<Event> EVENTS = new ArrayList<>();

    /**
     * Nothing is uploaded, so the app name, app id and debug flag are not needed.
     */
    public static void init(Context context, String appName, int appId, boolean debug) {
    }

    /**
     * Nothing is uploaded, so there is no test server to switch to.
     */
    public static void setTest(boolean test) {
    }

    /**
     * One shared instance; the id is recorded per event by track.
     */
    public static AthenaAnalytics getInstance(long tid) {
        return INSTANCE;
    }

    public void track(String eventName, TrackData data, long tid) {
        Event event = new Event(eventName, tid, data);
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
        Log.d(TAG, event.toString());
    }

    /**
     * A copy of every event tracked so far, oldest first.
     */
    public static List<Event> getTrackedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    public static class Event {
        public final String name;
        public final long tid;
        public final TrackData data;

        Event(String name, long tid, TrackData data) {
            this.name = name;
            this.tid = tid;
            this.data = data;
        }

        /**
         * E.g. load [10290001] {sdk_v=1.0, pid=p1}.
         */
        @Override
        public String toString() {
            return name + " [" + tid + "] " + data;
        }
    }
}
