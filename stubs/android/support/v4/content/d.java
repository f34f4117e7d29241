// Stand-in for the support library's (obfuscated) intent helper: the main-activity Intent of a component.
package android.support.v4.content;

import android.content.ComponentName;
import android.content.Intent;

public class d {
    public static Intent a(ComponentName component) {
        return Intent.makeMainActivity(component);
    }
}
