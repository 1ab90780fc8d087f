/*
 * Tracks whether the app is still within a configured number of silence days, counted from a start
 * time saved on first use. updateSilenceState copies any stored day count into HippoAd, then sets
 * the static silent flag. refreshIfSilent re-evaluates the flag and triggers a config sync only
 * while silent.
 */
package com.zero.ta.common.request;

import com.zero.adx.data.preference.AdxPreferences;
import com.zero.ta.api.config.HippoAd;
import com.zero.ta.common.utils.LogConfig;

public class SilenceManager {
    /**
     * Starts true, so isSilent reports silence until updateSilenceState has run.
     */
    private static boolean silent = true;

    public static void refreshIfSilent() {
        if (silent) {
            updateSilenceState();
            AdConfigSync.syncConfig();
        }
    }

    public static void updateSilenceState() {
        int silenceDays = AdxPreferences.getInstance().getInt("silence_days", -1);
        // The -1 default means no count is stored, so HippoAd's value is left unchanged.
        if (silenceDays >= 0) {
            setSilenceDay(silenceDays);
        }
        silenceDays = getSilenceDays();
        LogConfig.logger.d("silenceDays is " + silenceDays);
        if (silenceDays > 0) {
            long millis = AdxPreferences.getInstance().getLong("silence_millis", 0);
            // The first check with a positive count records now as the start time and counts as
            // silent.
            if (millis == 0) {
                AdxPreferences.getInstance().putLong("silence_millis", System.currentTimeMillis());
                silent = true;
            } else {
                silent = isInSilencePeriod();
            }
        } else {
            silent = false;
        }
        LogConfig.logger.d("isSilence is ==" + silent);
    }

    private static boolean isInSilencePeriod() {
        long millis = AdxPreferences.getInstance().getLong("silence_millis", 0);
        // Counts whole days elapsed, ignoring the clock's direction. With 3 silence days, 50 hours
        // gives 2 and stays silent, while 72 hours gives 3 and ends the silence.
        long silenceDays = Math.abs(System.currentTimeMillis() - millis) / (24 * 60 * 60 * 1000);
        if (silenceDays < getSilenceDays()) {
            return true;
        }
        return false;
    }

    public static boolean isSilent() {
        return silent;
    }

    public static void setSilenceDay(int day) {
        HippoAd.setSilenceDay(day);
    }

    private static int getSilenceDays() {
        return HippoAd.getSilenceDays();
    }
}
