/*
 * Turns a Coordinates sent from LocationCaptureView.run into an AnswerResult on the looper this
 * handler was created on. It stores the coordinates on the owner and formats non-blank ones with
 * formatCoordinates; a blank location gives an empty string. When the fix started through
 * startLocationFix and the screen is not the last, the result goes out after 100 ms through
 * DelayedResultTask. Otherwise it is shown through a value-change dialog.
 */
package com.zenlaro.client.android.screens;

import android.os.Handler;
import android.os.Message;

import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.location.Coordinates;

final class LocationHandler extends Handler {

    final LocationCaptureView owner;

    LocationHandler(LocationCaptureView owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        owner.location = (Coordinates) message.obj;
        String coordinatesStr;

        coordinatesStr = owner.location.toString();
        if (StringUtils2.isBlank(coordinatesStr)) {
            coordinatesStr = "";
        } else {
            coordinatesStr = owner.formatCoordinates(owner.location.latitude.doubleValue(), owner.location.longitude.doubleValue());
        }

        short id = owner.captureData.getId();
        String key = owner.captureData.getKey();

        AnswerResult result = new AnswerResult(id, key, coordinatesStr);
        byte type = owner.captureData.getAnswerType();
        if (owner.awaitingFix && !owner.isLastScreen) {
            // deliver the result with a short delay
            try {
                // A Handler built here binds to the looper now handling this message, so the
                // delayed task runs on the same thread.
                new Handler().postDelayed(new DelayedResultTask(this, result), 100L);
            } catch (Exception ignored) {
            }
        } else {
            owner.screenContext.showDialog(owner.createValueChangeData(type, result));
        }
        super.handleMessage(message);
    }
}
