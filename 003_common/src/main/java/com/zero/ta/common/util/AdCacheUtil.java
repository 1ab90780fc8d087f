/*
 * Tracks per-URL cache freshness in shared preferences named by the ad id, under keys derived from
 * an encoding of the URL. cacheAdOfflineTime stores a lifetime in seconds and
 * cacheAdLastModifiedTime stores the current time; isExpires compares the time elapsed since then
 * with that lifetime.
 */
package com.zero.ta.common.util;

import com.transsion.core.utils.EncoderUtil;
import com.transsion.core.utils.SharedPreferencesUtil;
import com.zero.ta.common.utils.LogConfig;

public class AdCacheUtil {

    public static final String EXPIRES = "expires_";
    public static final String LAST_MODIFIED = "lastModified_";

    public static void cacheAdOfflineTime(String adId, String url, int exps){
        String key = EncoderUtil.EncoderByAlgorithm(url);
        SharedPreferencesUtil.getInstance(adId).putInt(EXPIRES + key, exps);

    }

    public static void cacheAdLastModifiedTime(String adId, String url){
        String key = EncoderUtil.EncoderByAlgorithm(url);
        SharedPreferencesUtil.getInstance(adId).putLong(LAST_MODIFIED + key,
                System.currentTimeMillis());

    }

    public static boolean isExpires(String adId, String url){
        long curTime = System.currentTimeMillis();
        String key = EncoderUtil.EncoderByAlgorithm(url);
        // The 1000L factor turns seconds into milliseconds and makes the product a long, so large
        // int lifetimes don't overflow.
        long exps = SharedPreferencesUtil.getInstance(adId).getInt(EXPIRES + key, 0) * 1000L;
        LogConfig.logger.d("exps is = " + exps);
        long lastModified = SharedPreferencesUtil.getInstance(adId).getLong(LAST_MODIFIED + key, 0);
        LogConfig.logger.d("lastModified is = " + lastModified);

        // With nothing stored, both values are 0 and the entry counts as expired; a lifetime of 60
        // stored at time T expires from T + 60000 ms on.
        return curTime - lastModified >= exps;
    }

}
