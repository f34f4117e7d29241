/*
 * Answers where the app keeps files outside internal storage: whether external storage is mounted,
 * where the app's external directory and the primary root are, and which removable volume, if any,
 * serves as secondary storage. Two flags live in a private SharedPreferences file. The first is
 * the external-storage choice, taken from the mount state on the first query and kept until
 * clearPreference removes it. The second is a first-run marker that is set once and never cleared
 * here.
 */
package com.zenlaro.client.android.util.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import com.bridelin.util.StringUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExternalStorage {
  private static final String tag = ExternalStorage.class.getSimpleName();

  private static final String ExternalStoragePreference = "SharedPreferenceExternalStorage";
  private static final String ExternalStorageKey = "KeyExternalStorage";
  private static final String ExternalStorageFirstRunKey = "KeyExternalStorageExist";
    
  /**
   * A volume path containing any of these substrings is never chosen as secondary storage.
   */
  private static final String[] excludedPaths = {"/IPSM"};

  /*************************************************************************************************/
  /*                                    Public                                                     */
  /*************************************************************************************************/

  /**
   * Determines whether external storage is currently used based on user preference.
   *
   * @param ctx The current context
   *
   * @return true if it is used, false otherwise.
   */
  public static boolean isUsingExternal(Context ctx) {
    SharedPreferences settings = ctx.getSharedPreferences(ExternalStoragePreference,
        android.content.Context.MODE_PRIVATE);
    boolean result;

    // The first call records the current mount state. Later calls return that stored value even if
    // the card has since been mounted or removed, until clearPreference resets it.
    if (!settings.contains(ExternalStorageKey)) {
      SharedPreferences.Editor editor = settings.edit();
      result = isMounted();
      editor.putBoolean(ExternalStorageKey, result);
      // commit writes synchronously, so the value is persisted before the method returns.
      editor.commit();
    } else {
      result = settings.getBoolean(ExternalStorageKey, false);
    }

    return result;
  }

  /**
   * Removing the key makes the next isUsingExternal call sample the mount state again.
   */
  public static void clearPreference(Context ctx) {
    SharedPreferences settings = ctx.getSharedPreferences(ExternalStoragePreference,
        android.content.Context.MODE_PRIVATE);
    if (settings.contains(ExternalStorageKey)) {
      SharedPreferences.Editor editor = settings.edit();
      editor.remove(ExternalStorageKey);
      editor.commit();
    }
  }

  public static File getAppExternalDir(Context ctx) throws Exception {
    checkMounted();
    // The mount check before this turns an unmounted state into an IOException instead of
    // returning a directory that may be unusable.
    File appDir = ctx.getExternalFilesDir(null);
    
    return appDir;
  }

  public static String getExternalRoot() throws Exception {
    checkMounted();
    return Environment.getExternalStorageDirectory().getAbsolutePath();
  }

  public static String findSecondaryStorage(Context ctx){
    String secondary = null;
    try {
      boolean external = false;
      Set<String> rv = new HashSet<String>();

      String rawSecondaryStorageStr = "";
      // On Android M and later removable volumes are found through the per-volume cache
      // directories. Older versions read the SECONDARY_STORAGE environment variable, which may
      // list several paths.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        File[] files = ctx.getExternalCacheDirs();
        for (File file : files) {
          external = android.os.Environment.isExternalStorageRemovable(file);
          if (external) {
            // Keeps only the volume root, so /storage/1A2B-3C4D/Android/data/app/cache becomes
            // /storage/1A2B-3C4D. Only the first removable volume is taken.
            rawSecondaryStorageStr = file.getPath().split("/Android")[0];
            break;
          }
        }
      } else {
        rawSecondaryStorageStr = System.getenv("SECONDARY_STORAGE");
      }

      if(!StringUtils2.isBlank(rawSecondaryStorageStr)) {
        // File.pathSeparator splits a colon-separated list. The HashSet drops duplicates but has
        // no defined order, so with several candidates the one chosen is not fixed.
        String[] rawSecondaryStorage = rawSecondaryStorageStr.split(File.pathSeparator);
        Collections.addAll(rv, rawSecondaryStorage);
      }

      String [] arr = rv.toArray(new String[rv.size()]);


      List<String> rawUserVolume = new ArrayList<String>();
      for (int i = 0; i < arr.length; i++) {
        // Reject volumes that are most likely USB drives.
        if (!arr[i].toLowerCase().contains("usb")) {
          rawUserVolume.add(arr[i]);
        }
      }

      for(int i = 0; i < rawUserVolume.size(); i++){
        // The primary external storage root and excluded paths are skipped, and the first
        // remaining candidate wins. Null is returned when none remains or when any step throws.
        if(!rawUserVolume.get(i).equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath())){
          String tmp = rawUserVolume.get(i);
          if(containsAny(tmp,excludedPaths)){
            continue;
          }
          else{
              secondary = tmp;
              break;
          }
        }
      }
    } catch (Exception ignored) {
    }

    return secondary;
  }

  private static boolean containsAny(String source, String[] list) {
    boolean result = false;
    for (String item : list) {
      if (source.contains(item)) {
        result = true;
        break;
      }
    }
    return result;
  }

  public static boolean isFirstRun(Context ctx) {
    SharedPreferences settings = ctx.getSharedPreferences(ExternalStoragePreference,
            android.content.Context.MODE_PRIVATE);
    boolean result;

    // Returns true exactly once per preferences file: the first call stores the marker, and every
    // later call sees it and returns false.
    if (!settings.contains(ExternalStorageFirstRunKey)) {
      SharedPreferences.Editor editor = settings.edit();
      editor.putBoolean(ExternalStorageFirstRunKey, true);
      editor.commit();
      result = true;
    }else{
      result = false;
    }

    return result;
  }

  public static boolean isMounted() {
    String state = Environment.getExternalStorageState();
    return Environment.MEDIA_MOUNTED.equals(state);
  }

  /*************************************************************************************************/
  /*                                     Private                                                   */
  /*************************************************************************************************/

  private static void checkMounted() throws IOException {
    if (!isMounted()) {
      throw new IOException("External file storage not mounted or not available.");
    }
  }
}
