/*
 * Sends tracking events through AthenaAnalytics and builds their TrackData payloads, using two
 * static tables that map each event id to a page id. The static block fills both tables when the
 * class loads. track picks a table by ad platform. getAthenaBaseKey always reads the second table
 * to decide which group of placeholder keys to append. Each assign method adds default values (0
 * or empty string) to the TrackData it receives and returns that same object.
 */
package com.zero.ta.common.athena;

import com.transsion.athena.data.TrackData;
import com.transsion.core.CoreUtil;
import com.transsion.ga.AthenaAnalytics;
import com.zero.ta.common.constant.ComConstant;
import com.zero.ta.common.util.MitNetUtil;

import java.util.HashMap;
import java.util.Map;

public class AthenaTracker {

    /**
     * Event id to page id for the ADX platform; it has no CLICK_TO_GP entry, so that event cannot
     * be tracked with ADX.
     */
    public static Map<String,Integer> adxMap = new HashMap<>();
    /**
     * Event id to page id for every platform other than ADX; getAthenaBaseKey also reads it to
     * classify the step, whatever the platform.
     */
    public static Map<String,Integer> tanMap = new HashMap<>();

    static {
        //  App-ID : 10290001
        adxMap.put(AthenaConstants.Event.LOAD, 10290001);
        adxMap.put(AthenaConstants.Event.LOAD_RESULT, 10290001);
        adxMap.put(AthenaConstants.Event.FILL, 10290001);
        adxMap.put(AthenaConstants.Event.IMG_DOWNLOAD, 10290001);
        //  App-ID : 10290002
        adxMap.put(AthenaConstants.Event.IMP, 10290002);
        adxMap.put(AthenaConstants.Event.CLICK, 10290002);
        // App-ID : 10290003
        adxMap.put(AthenaConstants.Event.AD_CLOSE, 10290003);
        adxMap.put(AthenaConstants.Event.CANCEL_LOAD, 10290003);
        adxMap.put(AthenaConstants.Event.SKIP, 10290003);
        // App-ID : 10290004
        adxMap.put(AthenaConstants.Event.LANDING, 10290004);
        // App-ID : 10300021 / 10300022
        adxMap.put(AthenaConstants.Event.HTTP_LOAD, 10300021);
        adxMap.put(AthenaConstants.Event.HTTP_LOAD_RESPONSE, 10300022);

        tanMap.put(AthenaConstants.Event.LOAD, 10300001);
        tanMap.put(AthenaConstants.Event.LOAD_RESULT, 10300001);
        tanMap.put(AthenaConstants.Event.FILL, 10300001);
        tanMap.put(AthenaConstants.Event.IMG_DOWNLOAD, 10300001);

        tanMap.put(AthenaConstants.Event.IMP, 10300002);
        tanMap.put(AthenaConstants.Event.CLICK, 10300002);

        tanMap.put(AthenaConstants.Event.AD_CLOSE, 10300003);
        tanMap.put(AthenaConstants.Event.CANCEL_LOAD, 10300003);
        tanMap.put(AthenaConstants.Event.SKIP, 10300003);

        tanMap.put(AthenaConstants.Event.LANDING, 10300004);
        tanMap.put(AthenaConstants.Event.CLICK_TO_GP, 10300004);

        tanMap.put(AthenaConstants.Event.HTTP_LOAD, 10300021);
        tanMap.put(AthenaConstants.Event.HTTP_LOAD_RESPONSE, 10300022);
    }

    /**
     * The event id must be a key of the chosen table: otherwise get returns null and unboxing it
     * into pageId throws NullPointerException, for example CLICK_TO_GP with ADX.
     */
    public static void track(int adPlatform, String eventId, TrackData trackData) {
        int pageId;
        if (adPlatform == ComConstant.ADX) {
            pageId = adxMap.get(eventId);
        } else {
            pageId = tanMap.get(eventId);
        }
        // The same page id selects the AthenaAnalytics instance and is passed again to track.
        AthenaAnalytics.getInstance(pageId).track(eventId, trackData, pageId);
    }

    public static TrackData getAthenaBaseKey(String pid, String rid, int adType, String sdkVersion, String step) {
        TrackData trackData = new TrackData();
        trackData.add(AthenaConstants.BaseKey.SDK_V, sdkVersion);
        trackData.add(AthenaConstants.BaseKey.PID, pid);
        trackData.add(AthenaConstants.BaseKey.NET_TYPE, MitNetUtil.getNetType());
        trackData.add(AthenaConstants.BaseKey.RID, rid);
        trackData.add(AthenaConstants.BaseKey.PKG, CoreUtil.getContext().getPackageName());
        trackData.add(AthenaConstants.BaseKey.AD_TYPE,adType);
        // Each step is classified through tanMap. LOAD or FILL gives 10300001 and gets the load
        // keys, and IMP or CLICK gives 10300002 and gets the impression keys. HTTP_LOAD gives
        // 10300021, falls to default and keeps only the base keys. A step absent from tanMap
        // throws NullPointerException when the null lookup is unboxed for the switch.
        switch (tanMap.get(step)) {
            case 10300001://实时事件-加载广告
               trackData = assignLoadTrack(trackData);
               break;
            case 10300002://广告曝光
                trackData = assignImpTrack(trackData);
                break;
            case 10300003: //缓存实时上报-广告关闭
                trackData = assignCloseTrack(trackData);
                break;
            case 10300004://广告落地页
                trackData = assignLandingTrack(trackData);
                break;
            default:
                break;
        }
       return trackData;
    }

    /**
     * Load-result placeholders: seven numeric keys set to 0 and URL set to an empty string.
     */
    public static TrackData assignLoadTrack(TrackData trackData) {
        trackData.add(AthenaConstants.Key.RESULT, 0);
        trackData.add(AthenaConstants.Key.REASON, 0);
        trackData.add(AthenaConstants.Key.DURING, 0);
        trackData.add(AthenaConstants.Key.DATA_SOURCE, 0);
        trackData.add(AthenaConstants.Key.REQUEST_TIME, 0);
        trackData.add(AthenaConstants.Key.ICON, 0);
        trackData.add(AthenaConstants.Key.IMAGE, 0);
        trackData.add(AthenaConstants.Key.URL,"");
        return trackData;
    }

    public static TrackData assignImpTrack(TrackData trackData) {
        trackData.add(AthenaConstants.Key.RENDER, 0);
        trackData.add(AthenaConstants.Key.TRACK_URL, "");
        trackData.add(AthenaConstants.Key.REQUEST_TIME, 0);
        trackData.add(AthenaConstants.Key.DATA_SOURCE, 0);
        trackData.add(AthenaConstants.Key.X, 0);
        trackData.add(AthenaConstants.Key.Y, 0);
        trackData.add(AthenaConstants.Key.SCREEN, "");
        trackData.add(AthenaConstants.Key.DPI, "");
        return trackData;
    }

    /**
     * Close, cancel-load and skip events map to the same id, so all three get these keys.
     */
    public static TrackData assignCloseTrack(TrackData trackData) {
        trackData.add(AthenaConstants.Key.URL, "");
        trackData.add(AthenaConstants.Key.STEP, 0);
        trackData.add(AthenaConstants.Key.COUTIME, 0);
        return trackData;
    }

    /**
     * Landing and CLICK_TO_GP share one id in tanMap, so a CLICK_TO_GP step also gets these
     * landing keys.
     */
    public static TrackData assignLandingTrack(TrackData trackData) {
        trackData.add(AthenaConstants.Key.URL, "");
        trackData.add(AthenaConstants.Key.DURING, 0);
        trackData.add(AthenaConstants.Key.OPEN_TYPE, 0);
        trackData.add(AthenaConstants.Key.LAND_URL, "");
        return trackData;
    }
}
