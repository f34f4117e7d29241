/*
 * Click listener for the OK button of FullSizeImageActivity's image-could-not-be-loaded dialog,
 * holding a reference to that activity.
 */
package com.zenlaro.client.android.activities;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {

    final FullSizeImageActivity activity;

    DialogDismissListener(FullSizeImageActivity activity_) {
        activity = activity_;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
