/*
 * Performs the activity's startup off the UI thread after a one-second pause. It creates the
 * settings store and the StartupDelegate session, publishes the session to ClientProxy and the
 * progress controller, creates the push channel on API 26+ and starts the foreground service. It
 * then starts the session from a link URI, from intent arguments or plainly, restores the movelet
 * opened from a notification and re-applies persisted notifications. Last, it starts the push
 * service and binds the external event service; the later steps read appSession, so it is created
 * first.
 */
package com.zenlaro.client.android.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;

import com.bridelin.zenlaro.client.event.EventHandler;
import com.bridelin.zenlaro.client.event.StartupDelegate;
import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.model.FlaggedMovelet;
import com.zenlaro.client.android.screen.ScreenManager;
import com.zenlaro.client.android.ui.notification.NotificationHelper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

final class StartupThread extends Thread {
    final AbstractMainActivity activity;

    StartupThread(AbstractMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // An interruption of the sleep is ignored and startup goes on.
            Thread.sleep(1000);
        } catch (Exception e) {
        }

        // Concrete activities supply the store; ZenlaroClientMain41 returns a
        // StatefulClientContext built on clientSession.
        this.activity.settingsProvider = this.activity.createSettingsStore(this.activity.clientSession);

        this.activity.appSession = new StartupDelegate(this.activity.clientSession, this.activity.progressController, this.activity.navigator, this.activity, this.activity.settingsProvider);
        ClientProxy.getInstance().clientState = this.activity.appSession;

        ScreenManager screenManager = this.activity.progressController;
        screenManager.session = this.activity.appSession;
        // The session must be set before the screen info is given it as error listener.
        screenManager.screenInfo.setListener(screenManager.session);

        NotificationHelper.getInstance();
        Context context = this.activity;
        ValueCodec localization = this.activity.settingsProvider.localization;
        // the push message channel is only needed from Android O on
        if (Build.VERSION.SDK_INT >= 26) {
            // The channel name comes from the localization codec for this key; notifications must
            // use the id "PushChannelId" to appear in this channel.
            String channelName = localization.decrypt("notification-channel-push-messages");
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("PushChannelId", channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setShowBadge(true);
            channel.enableVibration(true);
            manager.createNotificationChannel(channel);
        }

        this.activity.notificationManager = (NotificationManager) this.activity.getSystemService(Context.NOTIFICATION_SERVICE);

        AbstractMainActivity.startForegroundService(this.activity);

        try {
            Uri linkUri = this.activity.getIntent().getData();
            if (linkUri != null) {
                String parameter = linkUri.toString().replace(linkUri.getScheme().toString() + "://?action=", "");
                String cleanUrl = Html.fromHtml(parameter).toString();
                String urlDecoded = URLDecoder.decode(cleanUrl, "UTF-8");
                List<String> originalArgs = new ArrayList<String>();
                for (String arg : urlDecoded.split("&")) {
                    if (!arg.toLowerCase().startsWith("callbackurl")) {
                        originalArgs.add(arg);
                    }
                }
                String[] cmd = originalArgs.toArray(new String[originalArgs.size()]);
                cmd[0] = "-" + cmd[0]; // prefix the first argument with a dash
                if (cmd == null || cmd.length == 0) {
                    this.activity.appSession.start();
                } else {
                    this.activity.appSession.handleCommandLine(cmd);
                }
            } else {
                // Without a URI the arguments are built from the intent; an empty result means a
                // plain start.
                String[] cmd = IntentArgsParser.buildArgs(this.activity.getIntent());
                if (cmd == null || cmd.length == 0) {
                    this.activity.appSession.start();
                } else if (!this.activity.appSession.handleCommandLine(cmd)) {
                    // finish if the command line could not be handled
                    this.activity.finish();
                }
            }
        } catch (Exception e) {
            // Any exception while parsing or starting ends the activity.
            this.activity.finish();
        }

        Intent extraIntent = this.activity.getIntent();
        if (extraIntent == null) {
            String tag = AbstractMainActivity.logTag;
        } else {
            Bundle extras = extraIntent.getExtras();
            if (extras == null) {
                String tag = AbstractMainActivity.logTag;
            } else {
                String tag = AbstractMainActivity.logTag;
                new StringBuilder("onCreate: notificationStart:").append(extras.getBoolean("NOTIFICATION_START"));
                if (extras.getBoolean("NOTIFICATION_START")) {
                    // Only a positive MOVELET_ID from a notification start becomes the active
                    // movelet; a missing key reads as 0 and changes nothing.
                    int moveletID = this.activity.getIntent().getExtras().getInt("MOVELET_ID");
                    if (moveletID > 0) {
                        this.activity.activeMoveletId = moveletID;
                    }
                }
            }
        }

        try {
            // The matching persisted entry is marked loaded before the whole batch is applied; a
            // failure anywhere in this block is swallowed and startup continues.
            FlaggedMovelet[] flaggedMovelets = this.activity.fetchPersistedNotifications();
            if (this.activity.activeMoveletId > 0) {
                for (FlaggedMovelet moveletWrapper : flaggedMovelets) {
                    if (moveletWrapper.muid == this.activity.activeMoveletId) {
                        moveletWrapper.markLoaded();
                        break;
                    }
                }
            }
            this.activity.appSession.core.pushService.applyNotifications(flaggedMovelets, true);
            EventHandler _eventHandler = this.activity.progressController.callback;
        } catch (Exception e2) {
        }

        if (this.activity.activeMoveletId > 0) {
            // The movelet id is used as the notification id, so that notification is removed.
            this.activity.notificationManager.cancel(this.activity.activeMoveletId);
            if (this.activity.shouldNotify(this.activity.activeMoveletId)) {
                DelayedRetryTask task = new DelayedRetryTask(this);
                // DelayedRetryTask dispatches event 100 with this movelet id on the activity's
                // handler 500 ms later.
                this.activity.handler.postDelayed(task, 500);
            }
        }
        this.activity.startPushService();

        AbstractMainActivity.bindExternalEventService(this.activity);
    }

}
