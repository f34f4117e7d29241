/*
 * Common interface letting DateTimeEditText show, dismiss and configure either the legacy dialog
 * wrapper or the wheel picker wrapper.
 */
package com.zenlaro.client.android.ui.commons.picker;

import android.content.DialogInterface;

public interface PickerDialog {
    void dismiss();

    long getTimeInMillis2();

    boolean isShowing();

    void setCancelable();

    void setCanceledOnTouchOutside();

    void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener);

    void show();
}
