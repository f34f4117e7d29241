/*
 * Handles messages for a ScreenManager on the looper of the thread that creates it. What code 1
 * carries a String in obj and shows it as a short black toast unless it is blank. Any other code
 * expects obj to be a HashMap<String, Object> keyed by the names read below; other objects fail
 * the cast.
 */
package com.zenlaro.client.android.screen;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.ui.commons.CustomToast;

import java.util.HashMap;

final class MessageHandler extends Handler {
    final ScreenManager owner;

    MessageHandler(ScreenManager owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                String message = (String) msg.obj;
                if (!StringUtils2.isBlank(message)) {
                    CustomToast.showToast(owner.activity.getBaseContext(), message, Color2.BLACK, Toast.LENGTH_SHORT);
                }
                return;
            default:
                @SuppressWarnings("unchecked")
                HashMap<String, Object> msgdataMap = (HashMap<String, Object>) msg.obj;
                msgdataMap.get("MOVELET_ID");
                msgdataMap.get("MESSAGE_TXT");
                msgdataMap.get("PLAYSOUND");
                msgdataMap.get("CATEGORY_TXT");
                msgdataMap.get("MOVELET_TXT");
        }

    }
}
