// Stand-in for the support library's (obfuscated) big-text notification style.
package android.support.v4.app;

public class cc {
    CharSequence title;
    CharSequence text;

    /** Big content title. */
    public cc a(CharSequence title) {
        this.title = title;
        return this;
    }

    /** Big text. */
    public cc b(CharSequence text) {
        this.text = text;
        return this;
    }
}
