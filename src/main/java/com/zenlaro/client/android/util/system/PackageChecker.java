/*
 * Reports whether the package manager knows a package name. Only NameNotFoundException makes the
 * answer false, and the fetched info, including its activity list, is discarded.
 */
package com.zenlaro.client.android.util.system;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks whether a package is installed on the device.
 */
final public class PackageChecker {
  static public boolean isPackageInstalled(String packageName, Context context) {
    boolean found = true;
    final PackageManager pm = context.getPackageManager();
    try {
      pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
    } catch (PackageManager.NameNotFoundException e) {
      found = false;
    }
    return found;
  }
}
