/*
 * Bound service that keeps an ongoing notification while clients are connected. onCreate starts a
 * foreground-priority HandlerThread for StartHandler. onBind reads the channel name, title and
 * texts from the binding intent's extras, creates a low-importance channel on Android 8.0 and
 * later, and posts a message so StartHandler calls startForeground. It then returns a Messenger
 * over ForegroundHandler so clients can switch the text. The notification's stop button sends
 * stopAction back to onStartCommand, which runs the teardown, and the text fields must be set by
 * onBind before any notification is built.
 */
package com.zenlaro.client.android.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.support.v4.app.ca;
import android.support.v4.app.cc;
import android.support.v4.app.cd;
import android.support.v4.content.d;
import android.util.Log;

import com.zenlaro.client.android.app.johndeere.R;

public class ZenlaroForegroundService extends Service {
    /**
     * Log tag, also used by ForegroundHandler.
     */
    final String tag = getClass().getSimpleName();
    /**
     * One id is shared by startForeground and every notify call, so each update replaces the same
     * notification.
     */
    int notificationId =321;
    /**
     * Set on the stop intent in buildNotification and matched in onStartCommand.
     */
    private final String stopAction = "StopServiceAction";
    /**
     * Extra keys a client puts on the binding intent; onBind reads them.
     */
    public static String channelNameExtra              = "KEY_FOREGROUND_NOTIFICATION_CHANNEL_NAME";
    public static String titleTextExtra                = "KEY_FOREGROUND_NOTIFICATION_TITLE_TEXT";
    public static String clientActiveTextExtra         = "KEY_FOREGROUND_NOTIFICATION_CLIENT_ACTIVE_TEXT";
    public static String pushActiveTextExtra           = "KEY_FOREGROUND_NOTIFICATION_PUSH_ACTIVE_TEXT";
    public static String stopServiceTextExtra          = "KEY_FOREGROUND_NOTIFICATION_STOP_SERVICE_TEXT";

    private Handler handler = new ForegroundHandler(this);
    private HandlerThread handlerThread;
    private String channelName;
    String title;
    String clientActiveText;
    String pushActiveText;
    private String stopServiceText;
    private Looper serviceLooper;
    private StartHandler startHandler;
    private Messenger messenger;
    public ZenlaroForegroundService() { }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(tag, "onCreate");
        handlerThread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_FOREGROUND);
        handlerThread.start();
        serviceLooper = handlerThread.getLooper();
        startHandler = new StartHandler(this, serviceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(tag, "onStartCommand");
        // Only an intent carrying stopAction triggers teardown. A null intent or any other action
        // falls through to the default result.
        if(intent != null)
            if(intent.getAction() != null)
        if (intent.getAction().equals(stopAction))
            onDestroy();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.i(tag, "onDestroy");
        // Teardown order: stop the service, end the handler thread's looper, then leave the
        // foreground; passing true also dismisses the notification.
        stopSelf();
        handlerThread.quit();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(tag, "onBind");
        // A missing extra leaves its field null, and string concatenation later shows it as
        // "null".
        channelName = intent.getStringExtra(channelNameExtra);
        title = intent.getStringExtra(titleTextExtra);
        clientActiveText = intent.getStringExtra(clientActiveTextExtra);
        pushActiveText = intent.getStringExtra(pushActiveTextExtra);
        stopServiceText = intent.getStringExtra(stopServiceTextExtra);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // CHANNEL_ID must match the channel that buildNotification passes to the builder. Low
            // importance with badge, lights and vibration turned off keeps the notification
            // silent.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            mChannel.setShowBadge(false);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);
        }
        // The message carries no data, since StartHandler reacts to any message.
        Message msgStart = startHandler.obtainMessage();
        startHandler.sendMessage(msgStart);
        // The field is checked again under the lock so that repeated binds reuse one Messenger and
        // its binder.
        if (messenger == null) {
            synchronized (this) {
                if (messenger == null) {
                    messenger = new Messenger(handler);
                }
            }
        }
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(tag, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        Log.i(tag, "unbindService");
        super.unbindService(conn);
    }

    private static final String CHANNEL_ID = "ForegroundServiceChannelId";
    private static final String GROUP_ID = "ForegroundServiceChannelGroupId";

    final Notification buildNotification(String title, String contentText) {
        Intent startIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startIntent = d.a(startIntent.getComponent());
        // When the notification is tapped, CLEAR_TOP with SINGLE_TOP reuses an existing instance
        // of the launch activity instead of stacking a new one.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent startPendingIntent = PendingIntent.getActivity(this, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent stopSelf = new Intent(this, this.getClass());
        stopSelf.setAction(stopAction);
        // Pressing the stop button delivers stopAction to this service's onStartCommand.
        PendingIntent pStopSelf = PendingIntent.getService(this, 0, stopSelf, 0);

        cd builder = new cd(getApplicationContext(), CHANNEL_ID)
                .a(new cc()
                        .a(title)
                        .b(contentText))
                .a(R.drawable.i99);
        builder.b(2);
        builder = builder.a(title).b(contentText);
        builder.d = startPendingIntent;
        // The stop button is labeled with the stopServiceText read in onBind.
        builder.v.add(new ca(stopServiceText, pStopSelf));
        builder.s = GROUP_ID;
        builder.b(8);

        return builder.a();
    }
}
