/*
 * Focus listener that wraps another listener and reports each gained focus to the host screen.
 */
package com.zenlaro.client.android;

import android.util.Log;
import android.view.View;

import com.bridelin.zenlaro.client.form.events.FocusChangeData;
import com.bridelin.zenlaro.client.screen.data.ScreenData;

final class ForwardingFocusListener implements View.OnFocusChangeListener {

    final ScreenData item;
    final View.OnFocusChangeListener delegate;
    final FocusTracker owner;

    // Constructor
    ForwardingFocusListener(FocusTracker tracker, View.OnFocusChangeListener listener, ScreenData data) {
        owner = tracker;
        delegate = listener;
        item = data;
    }


    @Override
    public final void onFocusChange(View v, boolean hasFocus) {

        // Storing itself under this key lets FocusTracker.restoreFocusListeners put it back if the
        // view's listener is replaced.
        v.setTag(0x04000000, this);
        FocusTracker trackerView = this.owner;
        View.OnFocusChangeListener listener = this.delegate;
        ScreenData data = this.item;

        if (listener != null) {
            // The wrapped listener runs first, for both gaining and losing focus.
            listener.onFocusChange(v, hasFocus);
        }

        if (v != null && hasFocus) {
            try {
                // The view id serves as the index for ScreenData's answer id and key, and the
                // answer id is narrowed to short. Any exception is only logged, so focus handling
                // continues.
                int viewIndex = v.getId();
                Log.i(trackerView.tag, "view index =  " + viewIndex);

                int screenId = data.screenId;
                int answerId = data.getAnswerId(viewIndex);
                String answerKey = data.getAnswerKey(viewIndex);

                // Create focus change data object
                FocusChangeData focusChangeData = new FocusChangeData(screenId, (short) answerId, answerKey);
                trackerView.host.showMessage(focusChangeData);
            } catch (Exception e) {
                Log.e(trackerView.tag, "Exception in " + trackerView.tag + ": " + e.toString());
            }
        }
    }


}
