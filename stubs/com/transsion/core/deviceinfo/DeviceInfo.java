// Stand-in for the maker's com.transsion core library: DeviceInfo, written from its callers in
// this project. It returns only what the platform gives an app without special permissions.
package com.transsion.core.deviceinfo;

import android.content.Context;
import android.provider.Settings;

import com.transsion.core.CoreUtil;

public class DeviceInfo {

    /**
     * Needs a privileged phone permission, so this is empty; callers then report no MCC/MNC.
     */
    public static String getIMSI() {
        return "";
    }

    /**
     * Not readable without a privileged permission, so this is empty.
     */
    public static String getIMEI() {
        return "";
    }

    /**
     * Not readable without special permissions, so this is empty.
     */
    public static String getBTMAC() {
        return "";
    }

    /**
     * Settings.Secure.ANDROID_ID, or empty before CoreUtil.init or when the platform has none.
     */
    public static String getAndroidID() {
        Context context = CoreUtil.getContext();
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
