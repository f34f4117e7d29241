/*
 * Reports whether Google Play services can be used on this device. Any status other than
 * ConnectionResult.SUCCESS, and anything thrown during the check, counts as unavailable.
 */
package com.zenlaro.client.android.util.playservices;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public final class GooglePlayServicesUtil {

  public static boolean isGooglePlayServicesAvailable2(Context context) {
    try {
      int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
      return result == ConnectionResult.SUCCESS;
    } catch (Throwable t) {
      Log.e("GoogleMapsAndroidUtil", "Throwable: " + Log.getStackTraceString(t));
    }
    return false;
  }

}
