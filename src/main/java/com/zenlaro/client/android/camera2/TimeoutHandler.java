/*
 * A Handler that closes a CameraOptionsView: a message whose what is camera_options_timeout
 * removes the owner from its parent, and any other message is ignored.
 */
package com.zenlaro.client.android.camera2;

import android.os.Handler;
import android.os.Message;

import com.zenlaro.client.android.app.johndeere.R;

final class TimeoutHandler extends Handler {
    final CameraOptionsView owner;

    TimeoutHandler(CameraOptionsView owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        if(msg.what == R.id.camera_options_timeout) {
            this.owner.removeFromParent();
        }
    }
}
