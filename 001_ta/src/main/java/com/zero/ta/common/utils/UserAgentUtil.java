package com.zero.ta.common.utils;

import android.webkit.WebSettings;

import com.transsion.core.CoreUtil;

public class UserAgentUtil {
    /**
     * The User-Agent header of the SDK's requests: the device's default web view user agent.
     */
    public static String getUserAgent() {
        // The default user agent is read anew on every call.
        return WebSettings.getDefaultUserAgent(CoreUtil.getContext());
    }
}
