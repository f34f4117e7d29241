/*
 * Adapts a wheel picker from the pickerview library to PickerDialog. The constructor fills the
 * builder's config with the callback, style sources, cancel, OK and calendar-week texts from the
 * text provider, title, type and start time, then creates the picker and registers itself with it.
 * Dismissal reaches the listener stored by setOnDismissListener through a, and show goes through
 * the host's fragment manager.
 */
package com.zenlaro.client.android.ui.commons.picker;

import android.annotation.TargetApi;
import android.content.DialogInterface;

import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.view.Paint2;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.zenlaro.client.android.app.ClientProxy;

@TargetApi(11)
public final class PickerViewDialogWrapper implements com.jzxiang.pickerview.d.b_2, PickerDialog {
    private DialogInterface.OnDismissListener dismissListener;
    private com.jzxiang.pickerview.a_2 picker;

    public PickerViewDialogWrapper(com.jzxiang.pickerview.d.a_2 pickerCallback, ColorScheme optionsProvider, String title, long time, com.jzxiang.pickerview.c.a_2 type, Paint2 primaryOptions, Paint2 secondaryOptions, Color2 dialogFormat) {
        ValueCodec textProvider = ClientProxy.getInstance().textProvider;
        String cancelText = textProvider.decrypt("command-cancel");
        // Button texts are looked up by key from the shared text provider.
        String okText = textProvider.decrypt("command-ok");
        com.jzxiang.pickerview.b_2 builder = new com.jzxiang.pickerview.b_2();
        builder.a.u = pickerCallback;
        builder.a.w = optionsProvider;
        builder.a.c = cancelText;
        builder.a.d_3 = okText;
        builder.a.e = title;
        builder.a.k = false;
        builder.a.t = new com.jzxiang.pickerview.c.b_2(time);
        builder.a.v = time;
        builder.a.a = type;
        builder.a.y = primaryOptions;
        builder.a.x = secondaryOptions;
        builder.a.z = dialogFormat;
        builder.a.q = textProvider.decrypt("calendar-calendarweek");
        this.picker = com.jzxiang.pickerview.a_2.a(builder.a);
        this.picker.b = this;
    }

    @Override
    public final void show() {
        // Showing needs the host's fragment manager and uses an empty tag.
        this.picker.show(ClientProxy.getInstance().host.getFragmentManager(), "");
    }

    @Override
    public final void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        // Only stored; a forwards to it, so it must be set before the picker is dismissed or a
        // throws NullPointerException.
        this.dismissListener = onDismissListener;
    }

    @Override
    public final boolean isShowing() {
        return this.picker.a;
    }

    @Override
    public final void dismiss() {
        this.picker.dismiss();
    }

    @Override
    public final void setCancelable() {
        this.picker.setCancelable(true);
    }

    @Override
    public final void a(DialogInterface dialogInterface) {
        this.dismissListener.onDismiss(dialogInterface);
    }

    @Override
    public final void setCanceledOnTouchOutside() {
    }

    @Override
    public final long getTimeInMillis2() {
        return this.picker.a();
    }
}
