package com.zero.ta.common.constant;

public final class ComConstant {
    /**
     * Value 1 is used as an expiry marker for data that is not cached; the unit depends on the
     * reader.
     */
    public static final long NO_CACHE_EXPIRA_TIME = 1;

    /**
     * Cleared when a Glide call throws, e.g. when the library is missing at runtime.
     */
    public static boolean isGlideExisted = true;

    public interface LoadType {
        int CACHE = 0;
        int NET = 1;
    }

    public interface RenderType {
        int IMAGEVIEW = 1;    //native ImageView 渲染
        int H5 = 2;           //h5 地址渲染
        int ADM = 3;          //adm 脚本渲染
    }

    /**
     * 广告类型
     * 1:banner 2 插屏 3 :FEED广告  4-SPLASH   5 所有格式  6 视频
     */
    public interface AdType {
        int BANNER = 1;
        int INTERSTITIAL = 2;
        int NATIVE = 3;
        int SPLASH_NATIVE = 4;
        int ENTIRE = 5;
        int VIDEO = 6;
    }


    public static final class MatType {
        //素材类型
        public static final int MAT_UNKNOW = -1;    // 未知
        public static final int MAT_IMAGE = 1;      // 图片
        public static final int MAT_TEXT = 2;       // 文字
        public static final int MAT_IMAGE_TEXT = 3; // 图片+文字
        public static final int MAT_HTML = 4;        //HTML

    }

    public interface SplashMatType {
        int MAT_UNKNOW = -1;    // 未知
        int MAT_IMAGE = 1;      // 图片
        int MAT_TEXT = 2;       // 文字
        int MAT_IMAGE_TEXT = 3; // 图片+文字
        int MAT_HTML = 4;        //HTML
    }

    /**
     * Source ids passed to AthenaTracker.track; only ADX is tested there, so any value other than
     * 2 is logged as tan.
     */
    public static final int ADX = 2;
    public static final int TAN = 1;

    //    插屏广告中特殊处理的广播
    public static String ACTION_INTERSTITIAL_SHOW = "_show";
    public static String ACTION_INTERSTITIAL_ERROR = "_error";
    public static String ACTION_INTERSTITIAL_CLOSE = "_close";
    public static String ACTION_INTERSTITIAL_CLICK = "_click";
}
