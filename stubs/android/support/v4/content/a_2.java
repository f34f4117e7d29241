// Stand-in for the support library's (obfuscated) service starter: starts a service in the foreground.
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;

public class a_2 {
    public static void a(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
