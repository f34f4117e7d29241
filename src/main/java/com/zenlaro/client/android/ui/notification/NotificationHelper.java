/*
 * Builds and posts a push notification with the support library class cd, on channel
 * "PushChannelId" and group "PushChannelGroupId", using drawable i99 both decoded as a bitmap and
 * by id. Its delete intent reports the dismissal to NotificationDismissedReceiver.
 * showNotification is static and needs no instance, while getInstance lazily creates the single
 * instance that holds the enabled flag.
 */
package com.zenlaro.client.android.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.cc;
import android.support.v4.app.cd;

import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.NotificationDismissedReceiver;
import com.zenlaro.client.android.app.johndeere.R;

public final class NotificationHelper {

    private static NotificationHelper instance;
    public boolean enabled = true;

    private NotificationHelper() {

    }//end constructor

    public static NotificationHelper getInstance() {

        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new NotificationHelper();
        }//end if

        return instance;
    }//end method

    public static void showNotification(NotificationManager notificationManager, Context context, PendingIntent pendingIntent, String title, String text, int notificationID, int notificationDefaults) {

        String msgTitle = title;

        // Create notification and notify
        cd builder = new cd(context, "PushChannelId").c(!StringUtils2.isBlank(msgTitle) ? msgTitle : text)
                .a(new cc().a(msgTitle)).a(new cc().b(text));

        builder.g = BitmapFactory.decodeResource(context.getResources(), R.drawable.i99);
        builder = builder.a(R.drawable.i99);
        builder.d = pendingIntent;

        Intent dismissedIntent = new Intent(context, NotificationDismissedReceiver.class);
        dismissedIntent.putExtra("notificationID", notificationID);

        // Using notificationID as the request code keeps the broadcast intents of different
        // notifications apart, since extras alone do not make PendingIntents distinct; each intent
        // carries its own ID in the extra.
        PendingIntent intentClickOnNotificationClosed = PendingIntent.getBroadcast(context.getApplicationContext(), notificationID, dismissedIntent, 0);
        builder.M.deleteIntent = intentClickOnNotificationClosed;
        builder = builder.a(title).b(text);
        String PushChannelGroupId = "PushChannelGroupId";
        builder.s = PushChannelGroupId;
        Notification notification = builder.a();
        // Defaults of zero or less are skipped, and DEFAULT_LIGHTS is added in every case.
        if (notificationDefaults > 0) notification.defaults |= notificationDefaults;
        // Flash notification indicator LED
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        // Posting with an ID that is already shown replaces that notification.
        notificationManager.notify(notificationID, notification);
    }//end method

}//end class
