/*
 * Click listener that closes the given SelectionDialog; it is attached to that dialog's close
 * icon.
 */
package com.zenlaro.client.android.ui.commons.dialog;

import android.view.View;

final class DismissListener implements View.OnClickListener
{
    final SelectionDialog dialog;

    DismissListener(SelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
