/*
 * Checks whether a package is installed by asking the PackageManager for its info; any exception,
 * including not found, yields false.
 */
package com.zero.ta.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PackageUtils {

  public static boolean isPackageInstalled(Context context, String packageName) {
    PackageInfo packageInfo = null;
    try {
      packageInfo = context.getPackageManager()
          .getPackageInfo(packageName, 0);
    } catch (Throwable ignored) {
    }
    return packageInfo != null;
  }
}
