/*
 * List view used as the content of a SelectionDialog. Whenever its size changes, it checks the
 * dialog window's height and clamps it to at most 70% of the screen height.
 */
package com.zenlaro.client.android.ui.commons.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;

import com.bridelin.zenlaro.client.model2.Color2;
import com.zenlaro.client.android.ui.commons.listener.ListItemListener;
import com.zenlaro.client.android.ui.commons.listener.TextListView;

final class SelectionContentView extends TextListView
{

    final SelectionDialog dialog;

    SelectionContentView(SelectionDialog dialog, Context context,
                         Color2 commandStyle, ListItemListener listener) {
        super(context, commandStyle, listener);
        this.dialog = dialog;
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // limit the dialog to 70% of the screen height
        int contentHeight = dialog.getWindow().getDecorView().getHeight();
        // Uses the system display metrics. For example, a 2000px-high screen gives 1400, so a
        // decor view 1600px high is reset to full width and 1400px high. A shorter window is left
        // as it is.
        double maxHeight =  Resources.getSystem().getDisplayMetrics().heightPixels * 0.7;
        if (contentHeight>maxHeight) {
            dialog.getWindow().setLayout ( ViewGroup.LayoutParams.MATCH_PARENT, (int) (maxHeight) );
        }
    }

}
