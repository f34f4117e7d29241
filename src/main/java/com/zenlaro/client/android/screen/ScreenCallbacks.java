/*
 * Callback contract extending ScreenListener, so implementers must also handle onCancel. It adds
 * methods taking event-data objects for results with an int code, messages, dialogs, lists,
 * choices, accepting choice parameters, and finishing the screen.
 */
package com.zenlaro.client.android.screen;

import com.bridelin.zenlaro.client.form.events.IntPair;
import com.bridelin.zenlaro.client.form.events.FocusChangeData;
import com.bridelin.zenlaro.client.form.events.IndexFlag;
import com.bridelin.zenlaro.client.form.events.ScreenValueChangeData;
import com.bridelin.zenlaro.client.form.events.StringChoices;

public interface ScreenCallbacks extends ScreenListener {
    void notifyResult(Object data, int result);

    void showMessage(FocusChangeData showMessage);

    void showDialog(ScreenValueChangeData showDialog);

    void showList(StringChoices showList);

    void accept(IntPair choiceParams);

    void showChoice(IndexFlag item);

    void finishScreen();
}
