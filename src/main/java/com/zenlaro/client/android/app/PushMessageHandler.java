/*
 * Handles messages delivered to the activity's push handler. Code 1 carries a serialized
 * FlaggedMovelet in the "data" byte array; it is deserialized, loaded with deflate compression
 * and, if an app session exists, passed to the push service as a one-element batch. Any other code
 * goes to the default Handler behaviour.
 */
package com.zenlaro.client.android.app;

import android.os.Handler;
import android.os.Message;

import com.bridelin.zenlaro.client.model.FlaggedMovelet;
import com.zenlaro.client.android.platform.DeflateCompression;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

final class PushMessageHandler extends Handler {
    final AbstractMainActivity activity;

    PushMessageHandler(AbstractMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message errorCase) {
        String tag = AbstractMainActivity.logTag;
        new StringBuilder("IncomingPushHandler:handleMessage ").append(errorCase);
        switch (errorCase.what) {
            case 1:
                byte[] papersData = errorCase.getData().getByteArray("data");

                FlaggedMovelet papersMovelet = new FlaggedMovelet();
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(papersData));

                try {
                    papersMovelet.deserialize(in);
                    papersMovelet.load(new DeflateCompression(), true);

                    // Without a session the decoded movelet is dropped.
                    if (this.activity.appSession != null) {
                        FlaggedMovelet[] pushedMoveletPapers = new FlaggedMovelet[]{papersMovelet};

                        // false is passed here, while StartupThread passes true when it applies
                        // persisted notifications.
                        this.activity.appSession.core.pushService.applyNotifications(pushedMoveletPapers, false);
                    }
                } catch (Exception e) {
                    // Any failure in decoding or applying is printed and ignored, and the finally
                    // block still closes the stream.
                    e.printStackTrace();
                } finally {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
                break;
            default:
                super.handleMessage(errorCase);
                break;
        }
    }
}
