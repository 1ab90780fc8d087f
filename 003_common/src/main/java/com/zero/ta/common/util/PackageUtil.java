package com.zero.ta.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * PackageUtil 该工具类用于处理和app包相关的操作
 *
 */
public class PackageUtil {

    /**
     * 判断是否已安装该app并且版本号不低于准入版本
     *
     * @param packageName 包名
     * @param minVersionCode 准入版本号
     */
    public static boolean isExistHighVersion(Context context, String packageName,
                                             int minVersionCode) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Equal versions pass; for a minVersionCode of 100, versionCode 100 returns true and 99
        // returns false.
        if (null != pi && pi.versionCode >= minVersionCode) {
            return true;
        }
        return false;
    }

    /**
     * 根据包名判定某个app是否已经安装
     *
     * @param context     系统上下文
     * @param packageName 包名
     */
    public static boolean isPackageExist(Context context, String packageName) {
        // Only a missing package is caught; other exceptions propagate to the caller.
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pi != null ? true : false;
    }
}
