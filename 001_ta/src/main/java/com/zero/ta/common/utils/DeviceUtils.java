/*
 * Reads device facts for callers: MCC and MNC split from the IMSI, a hidden system property read
 * by reflection to detect a Go build, and the current time-zone offset in whole hours.
 */
package com.zero.ta.common.utils;

import android.os.Build;
import android.text.TextUtils;

import com.transsion.core.deviceinfo.DeviceInfo;

import java.lang.reflect.Method;
import java.util.TimeZone;

public class DeviceUtils {

    public static String getMcc() {
        String imsi = DeviceInfo.getIMSI();
        LogConfig.logger.d("imsi is " + imsi);
        if (!TextUtils.isEmpty(imsi)) {
            if (imsi.length() >= 4) {
                // MCC is the first three IMSI digits and MNC is the rest, e.g. "123456789012345"
                // gives "123" and "456789012345"; an IMSI shorter than four characters gives an
                // empty string.
                String mcc = imsi.substring(0, 3);
                LogConfig.logger.d("mcc is " + mcc);
                return mcc;
            }
        }
        return "";
    }

    public static String getMnc() {
        String imsi = DeviceInfo.getIMSI();
        LogConfig.logger.d("imsi is " + imsi);
        if (!TextUtils.isEmpty(imsi)) {
            if (imsi.length() >= 4) {
                String mnc = imsi.substring(3);
                LogConfig.logger.d("mnc is " + mnc);
                return mnc;
            }
        }
        return "";
    }


    public static String getImsi() {
        return DeviceInfo.getIMSI();
    }


    private static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            // Any failure, including a missing class or method, is printed and leaves defaultValue
            // as the result.
            Class clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getDeclaredMethod("get", new Class<?>[]{String.class});
            value = (String) getMethod.invoke(null, new Object[]{key});
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean isGoVersion() {
        try {
            // True when the property is "1" or the build display string contains "-GO-" in any
            // letter case.
            return "1".equals(getSystemProperty("os.go.support", "")) || Build.DISPLAY.toUpperCase().contains("-GO-");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getTimeZoneOffsetHours() {
        // The offset includes daylight saving at this moment, and integer division truncates
        // toward zero, so +5:30 gives "5" and -3:30 gives "-3".
        int offsetHours = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000);
        LogConfig.logger.d("current time zone is : " + offsetHours);
        return String.valueOf(offsetHours);
    }
}
