// Stand-in for the SmoothProgressBar widget: a platform ProgressBar drawing a moving bar (drawable b_2).
package fr.castorflex.android.smoothprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SmoothProgressBar extends ProgressBar {
    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        setIndeterminateDrawable(new d(context).a());
    }

    /** The moving-bar drawable. */
    public b_2 a() {
        return (b_2) getIndeterminateDrawable();
    }

    public void setSmoothProgressDrawableColor(int color) {
        a().paint.setColor(color);
        a().invalidateSelf();
    }
}
