/*
 * Provides one shared logger tagged "TA_SDK" with log heads on and borders off; defaultLogger
 * points to that same instance.
 */
package com.zero.ta.common.utils;

import com.transsion.core.log.ObjectLogUtils;

public class LogConfig {
    public static ObjectLogUtils logger = new ObjectLogUtils.Builder()
            .setGlobalTag("TA_SDK")
            .setLogHeadSwitch(true)
            .setBorderSwitch(false)
            .create();

    public static ObjectLogUtils defaultLogger = LogConfig.logger;
}
