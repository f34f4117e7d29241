/*
 * Base class for background DEX operations built on AsyncTask. Subclasses implement performWork,
 * report steps through publishProcess and form their final result with buildResult, which clears
 * the handler's busy flag. Each progress update reaches onProgressUpdate, is serialized, and is
 * handed to a DexEventThread that delivers it to the host's event handler under the task's event
 * id.
 */
package com.zenlaro.client.android.dex.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.bridelin.util.ObjectCodec;
import com.bridelin.zenlaro.client.event.ExternalEventData;
import com.zenlaro.client.android.app.AbstractMainActivity;
import com.zenlaro.client.android.app.ClientProxy;

import java.util.Hashtable;

public abstract class DexAsyncTask extends AsyncTask<Object, Hashtable, Object> {

  protected final Context context;
  protected final Activity activity;
  public final DexHandler handler;
  public final long eventId;
  final AbstractMainActivity application;


  public DexAsyncTask(DexHandler handler, Context context, long eventId) {
    this.handler = handler;
    this.context = context;
    this.eventId = eventId;

    // Both fields hold the same host object taken from the client proxy when the task is built.
    activity = ClientProxy.getInstance().host;
    application = ClientProxy.getInstance().host;
  }


  public abstract void performWork();

  public final void publishProcess(String message) {

    final Hashtable progress = new Hashtable();
    progress.put("result", "0");
    progress.put("process", message);

    publishProgress(progress);
  }

  @Override
  protected void onProgressUpdate(Hashtable... values) {
    // Forward the progress update to the Zenlaro as an external event
    final Hashtable statusUpdate = values[0];
    sendEventToZenlaro(eventId, statusUpdate);
  }

  public final Hashtable buildResult(boolean success, String process, Hashtable result) {
    if (result == null)
      result = new Hashtable();


    // Clearing busy here lets the handler accept its next sendDex, receiveDex or readDex call.
    handler.busy = false;

    result.put("result", success ? "0" : "-1");
    result.put("process", process);

    return result;
  }

  public final void sendEventToZenlaro(long extEventId, Hashtable event) {
    final String key = ObjectCodec.serialize(event);

    handler.logInfo(this.getClass().getSimpleName() + " -> sendExternalEventToZenlaro(" + extEventId + ", " + key + ")");

    final ExternalEventData data = new ExternalEventData(extEventId, 0, (byte) 2, key);

    // The target id is read when each event is sent, not when the task is created.
    final int i = application.progressController.targetId;
    new DexEventThread(this, i, data).start();
  }


}
