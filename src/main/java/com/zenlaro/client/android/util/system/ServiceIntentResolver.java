/*
 * Converts an implicit service intent into an explicit one by querying matching services with no
 * flags and setting the single match's package and class name as the component.
 */
package com.zenlaro.client.android.util.system;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Turns an implicit service intent into an explicit one when exactly one service
 * resolves it; otherwise null is returned.
 */
public final class ServiceIntentResolver {
  static public Intent resolveServiceIntent(
    Intent implicitIntent,
    Context context
  ) {
    Intent result = null;
    final PackageManager packageManager = context.getPackageManager();
    final List<ResolveInfo> resolvedServices = packageManager.queryIntentServices(
      implicitIntent, 0
    );
    // Zero matches, several matches or a null list all leave the result null, so callers must
    // handle null.
    if ((resolvedServices != null) && resolvedServices.size() == 1) {
      final ResolveInfo serviceInfo = resolvedServices.get(0);
      final ComponentName component = new ComponentName(
        serviceInfo.serviceInfo.packageName,
        serviceInfo.serviceInfo.name
      );
      // The caller's intent is copied rather than changed, so its action and extras carry over
      // while the original stays implicit.
      result = new Intent(implicitIntent);
      result.setComponent(component);
    }
    return result;
  }
}
