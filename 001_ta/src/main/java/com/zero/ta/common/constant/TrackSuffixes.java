/*
 * Holds mutable static settings shared across the code: a GIF support flag and the suffixes for
 * pre-impression, show, error, close and click events.
 */
package com.zero.ta.common.constant;

public final class TrackSuffixes {
    public static boolean gifSupported = true;

    public static String preImpSuffix = "_pre_imp";
    public static String showSuffix = "_show";
    public static String errorSuffix = "_error";
    public static String closeSuffix = "_close";
    public static String clickSuffix = "_click";
}
