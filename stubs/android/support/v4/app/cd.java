// Stand-in for the support library's (obfuscated) notification builder: builds a platform Notification.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import java.util.ArrayList;

public class cd {
    private final Context context;
    private final String channelId;
    private CharSequence title, text, ticker;
    private int icon;
    private cc style;
    /** Content intent. */
    public PendingIntent d;
    /** Large icon. */
    public Bitmap g;
    /** Group key. */
    public String s;
    /** Actions. */
    public ArrayList<ca> v = new ArrayList<>();
    /** Notification whose flags and deleteIntent are carried into the built one. */
    public Notification M = new Notification();

    public cd(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /** Content title. */
    public cd a(CharSequence title) {
        this.title = title;
        return this;
    }

    /** Content text. */
    public cd b(CharSequence text) {
        this.text = text;
        return this;
    }

    /** Ticker text. */
    public cd c(CharSequence ticker) {
        this.ticker = ticker;
        return this;
    }

    /** Small icon. */
    public cd a(int icon) {
        this.icon = icon;
        return this;
    }

    /** Sets a Notification flag. */
    public cd b(int flag) {
        M.flags |= flag;
        return this;
    }

    public cd a(cc style) {
        this.style = style;
        return this;
    }

    /** Builds the notification. */
    public Notification a() {
        Notification.Builder b = new Notification.Builder(context, channelId)
                .setContentTitle(title).setContentText(text).setTicker(ticker)
                .setContentIntent(d).setLargeIcon(g).setGroup(s);
        if (icon != 0) b.setSmallIcon(icon);
        if (style != null) b.setStyle(new Notification.BigTextStyle().setBigContentTitle(style.title).bigText(style.text));
        for (ca action : v) b.addAction(0, action.title, action.intent);
        Notification n = b.build();
        n.flags |= M.flags;
        n.deleteIntent = M.deleteIntent;
        return n;
    }
}
