/*
 * Shared constants for event reporting: a sentinel value marking an unset key with checks against
 * it, request result and data source values, ad, render and landing-open type codes, and the event
 * names and parameter key strings.
 */
package com.zero.ta.common.athena;

public class AthenaConstants {
    /**
     * True for any int except the -1001 sentinel.
     */
    public static boolean isValidKey(int value) {
        return value != INVALID_KEY_INT;
    }

    /**
     * Compares against the string form of the same sentinel; value must not be null, since equals
     * is called on it and a null throws NullPointerException.
     */
    public static boolean isValidKey(String value) {
        return !value.equals(INVALID_KEY_STRING);
    }

    /**
     * The string and int sentinels hold the same digits, so both isValidKey overloads reject the
     * same value, for example "-1001" and -1001.
     */
    public static final String INVALID_KEY_STRING = "-1001";
    public static final int INVALID_KEY_INT = -1001;

    /**
     * Values reported under Key.RESULT: 1 when a request succeeded, 0 when it failed.
     */
    public static final int REQUEST_SUCCESS_VALUE = 1;
    public static final int REQUEST_FAILED_VALUE = 0;

    /**
     * Data source codes 0x02 and 0x01 are distinct single bits, so either can be told apart from
     * the other.
     */
    public static final int DATA_SOURCE_NET = 0x02;
    public static final int DATA_SOURCE_CACHE = 0x01;


    public interface AdType {
        int BANNER = 1;
        int INTERSTITIAL = 2;
        int NATIVE = 3;
        int SPLASH_NATIVE = 4;
        int ENTIRE = 5;
        int VIDEO = 6;

        int NATIVE_GROUP = 7;
    }

    public interface RenderType {
        int IMAGEVIEW = 1;
        int H5 = 2;
        int ADM = 3;
    }

    /**
     * Codes 0x01 to 0x07, one per way of opening a landing target.
     */
    public interface LandingOpenType {
        int CHROME = 0x01;
        int DEFAULT_BROWSER = 0x02;
        int WEBVIEW = 0x03;
        int HTTP = 0x04;
        int MARKET = 0x05;
        int RETURN_DOWN_URLL = 0x06;
        int DOWNLOAD = 0x07;
    }

    // ev type
    public interface Event {

        /**
         * 广告开始请求
         */
        String LOAD = "load";

        String LOAD_RESULT = "load_result";

        /**
         * 广告填充
         */
        String FILL = "fill";

        String IMP = "imp";
        String CLICK = "click";

        String IMG_DOWNLOAD = "img_download";
        String LANDING = "landing";

        String AD_CLOSE = "close";

        String CLICK_TO_GP = "click_to_gp";
    }

    // ev base key
    public interface BaseKey {
        String SDK_V = "sdk_v";
        String PID = "pid";
        String NET_TYPE = "net_type";
        String RID = "rid";
        String AD_TYPE = "ad_type";
        String PKG = "pkg";
    }


    public interface Key {
        String URL = "url";

        String DURING = "during";
        String LAND_URL = "land_url";

        String OPEN_TYPE = "open_type";

        String DATA_SOURCE = "data_source";
        String RESULT = "result";
        String REASON = "reason";

        String RENDER = "render";

        String TRACK_URL = "track_url";
        String CACHE_NUM = "cache_num";

        String X = "x";
        String Y = "y";
        String SCREEN = "screen";
        String DPI = "dpi";


        /**
         * The constant name differs from its wire value: requests are reported under "rts".
         */
        String REQUEST_TIME = "rts";
    }
}
