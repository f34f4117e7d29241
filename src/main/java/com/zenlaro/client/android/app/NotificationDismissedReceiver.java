/*
 * Handles the broadcast sent when a notification is dismissed. It reads the notificationID extra,
 * marks that notification invalid in the notification database, recounts the unread entries and
 * passes that count to the app badge, then closes the database.
 */
package com.zenlaro.client.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.zenlaro.client.android.screen.ScreenManager;
import com.zenlaro.client.android.database.MoveletNotificationDataAccess;
import com.zenlaro.client.android.database.DatabaseManager;
import com.zenlaro.client.android.database.NotificationDatabaseHelper;

public class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // getInt gives 0 when the key is absent; an intent without extras makes this line throw.
        int notificationId = extras.getInt("notificationID");
        DatabaseManager dbManager =
                DatabaseManager.getInstance(new NotificationDatabaseHelper(context));
        SQLiteDatabase db = dbManager.open();
        MoveletNotificationDataAccess.setValid(db, notificationId, false);
        int unread = MoveletNotificationDataAccess.countUnread(db);
        ScreenManager.updateBadgeCount(context, unread);
        dbManager.close();
    }
}
