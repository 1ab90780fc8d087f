/*
 * Sends analytics events through AthenaAnalytics, choosing the tracking id by event name from a
 * static table. buildTrackData prepares the common fields that callers attach to an event before
 * calling track.
 */
package com.zero.ta.common.track;

import com.transsion.athena.data.TrackData;
import com.transsion.core.CoreUtil;
import com.transsion.ga.AthenaAnalytics;
import com.zero.ta.common.utils.NetworkTypeUtil;

import java.util.HashMap;
import java.util.Map;

public class TrackReporter {
    /**
     * Several event names share one id, and the same id both selects the AthenaAnalytics instance
     * and is sent with the event.
     */
    public static Map<String, Long> eventIdMap = new HashMap<>();

    static {
        //request
        eventIdMap.put("load", 10290001L);
        eventIdMap.put("load_result", 10290001L);
        eventIdMap.put("fill", 10290001L);
        //image download
        eventIdMap.put("img_down", 10290001L);

        eventIdMap.put("pre_imp", 102960000018L);
        eventIdMap.put("imp", 10290002L);
        eventIdMap.put("click", 10290002L);

        //close event
        eventIdMap.put("ad_close", 10290003L);
        eventIdMap.put("cancel", 10290003L);
        eventIdMap.put("skip", 10290003L);
        //landing page event
        eventIdMap.put("landing", 10290004L);

    }


    public static void track(int platformId, String eventName, TrackData data) {
        // eventName must be a key in eventIdMap, because an unknown name returns null and unboxing
        // it throws NullPointerException.
        long id = eventIdMap.get(eventName).longValue();
        AthenaAnalytics.getInstance(id).track(eventName, data, id);


    }

    public static TrackData buildTrackData(String pid, String requestId, int adType, String channelName) {
        TrackData trackData = new TrackData();
        // The channelName argument is stored under the sdk_v key.
        trackData.add("sdk_v", channelName);
        trackData.add("pid", pid);
        trackData.add("net_type", NetworkTypeUtil.getNetType());
        trackData.add("rid", requestId);
        trackData.add("pkg", CoreUtil.getContext().getPackageName());
        trackData.add("ad_type", adType);
        return trackData;
    }


}
