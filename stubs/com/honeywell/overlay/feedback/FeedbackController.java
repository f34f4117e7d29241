// Stand-in for the scanner SDK's beep/vibrate feedback; it keeps the context it is given.
package com.honeywell.overlay.feedback;

import android.content.Context;

public class FeedbackController {
    final Context context;

    public FeedbackController(Context context) {
        this.context = context;
    }
}
