/*
 * Holds state shared by a DEX session and its tasks: the busy flag, the current task and the
 * callback event id that tasks use to address their progress events. It also supplies result-map
 * helpers and logging under a tag built from the concrete class name.
 */
package com.zenlaro.client.android.dex.task;

import android.content.Context;
import android.util.Log;

import com.bridelin.zenlaro.client.edi.DeliveryMessage2;
import com.bridelin.zenlaro.client.edi.DriverCallback;

import java.util.Hashtable;

public abstract class DexHandler implements DriverCallback {
  public DexAsyncTask currentTask;
  public DeliveryMessage2 eventSink;
  public final Context context;
  public boolean busy;
  public long externalEventId = -1;

  private final String logTag;

  public DexHandler(Context context) {
    this.context = context;
    // For a DexSession the tag is "DEX_DexSession".
    logTag = "DEX_" + this.getClass().getSimpleName();
  }

  /**
   * Accepts a String, Long or Integer under callbackExternalEvent; "42" sets externalEventId to
   * 42. A missing key returns true and keeps the previous id, which starts at -1. Unparseable text
   * or any other type writes result "-1" and an error, then returns false.
   */
  public final boolean parseExternalEventId(Hashtable request, Hashtable result) {
    final Object idObj = request.get("callbackExternalEvent");
    if (idObj != null) {

      if (idObj instanceof String) {
        try {
          externalEventId = Long.parseLong((String) idObj);
        } catch (NumberFormatException e) {
          result.put("result", "-1");
          result.put("error", "Cannot parse input for externalEventId : " + idObj + " - " + e.getMessage());
          return false;
        }
      } else if (idObj instanceof Long) {
        externalEventId = (Long) idObj;
      } else if (idObj instanceof Integer) {
        externalEventId = (Integer) idObj;
      } else {
        result.put("result", "-1");
        result.put("error", "Cannot parse input for externalEventId : " + idObj.toString());
        return false;
      }
    }
    return true;
  }

  public static void setSuccessResult(Hashtable result) {
    result.put("result", "0");
  }

  public final void logInfo(String message) {
    Log.i(logTag, message);
  }

  public final void logError(String message, Throwable t) {
    Log.e(logTag, message, t);
  }

}
