package com.zenlaro.client.android.screens;

import com.bridelin.zenlaro.client.g.form.AnswerResult;

/**
 * Sends a position answer a moment after the fix, as LocationHandler schedules it.
 */
final class DelayedResultTask implements Runnable {

    final LocationHandler handler;
    final AnswerResult result;

    DelayedResultTask(LocationHandler handler, AnswerResult result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public final void run() {
        LocationCaptureView owner = handler.owner;
        owner.screenContext.showDialog(owner.createValueChangeData(owner.captureData.getAnswerType(), result));
    }
}
