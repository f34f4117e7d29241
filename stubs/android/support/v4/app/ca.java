// Stand-in for the support library's (obfuscated) notification action: a title and its PendingIntent.
package android.support.v4.app;

import android.app.PendingIntent;

public class ca {
    final CharSequence title;
    final PendingIntent intent;

    public ca(CharSequence title, PendingIntent intent) {
        this.title = title;
        this.intent = intent;
    }
}
