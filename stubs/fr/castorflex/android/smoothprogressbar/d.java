// Stand-in for SmoothProgressBar's (obfuscated) drawable builder.
package fr.castorflex.android.smoothprogressbar;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

public class d {
    private Interpolator interpolator = new AccelerateInterpolator();

    public d(Context context) {
    }

    public d a(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    /** Builds the drawable. */
    public b_2 a() {
        return new b_2(interpolator);
    }
}
