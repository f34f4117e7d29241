// Stand-in for the time picker library's RadialPickerLayout: the clock face view handed to the time callbacks.
package com.datetime.time;

import android.content.Context;
import android.view.View;

public class RadialPickerLayout extends View {
    public RadialPickerLayout(Context context) {
        super(context);
    }
}
