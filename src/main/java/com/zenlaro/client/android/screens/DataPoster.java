package com.zenlaro.client.android.screens;

import com.bridelin.zenlaro.client.g.form.AnswerResult;

/**
 * A runnable class that posts an answer result.
 */
final class DataPoster implements Runnable {

    /**
     * A reference to the owner.
     */
    final LocationHandler owner;

    /**
     * The answer result to be posted.
     */
    final AnswerResult event;

    /**
     * @param owner the owner.
     * @param event the answer result to be posted.
     */
    DataPoster(final LocationHandler owner, final AnswerResult event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public void run() {
        // Posts through the owner's own owner, so the event goes to that screen context under that
        // answer group's identifier.
        this.owner.owner.screenContext.notifyResult(event, this.owner.owner.captureData.getResultCode());
    }

}
