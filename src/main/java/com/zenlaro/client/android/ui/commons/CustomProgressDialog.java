/*
 * Shows a modal dialog with a grey circular progress spinner, a title of up to five lines and an
 * optional cancel button. It is built on the host held by the ClientProxy singleton. The static
 * show method is the only way to get one: it builds the dialog, sizes the window to its content,
 * makes it cancelable only when a cancel listener was given, and shows it. While the dialog is
 * open, updateTitle can change its text. A click on the cancel button calls cancel(), which in
 * turn runs the OnCancelListener registered in the constructor.
 */
package com.zenlaro.client.android.ui.commons;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Paint2;
import com.bridelin.util.ColorUtils;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.commons.dialog.BaseDialog;
import com.zenlaro.client.android.ui.commons.dialog.MaxWidthLinearLayout;
import com.zenlaro.client.android.ui.util.ViewStyler;

public final class CustomProgressDialog extends BaseDialog implements View.OnClickListener {

    private final TextView titleView;
    private final Button cancelButton;

    private CustomProgressDialog(final String text, final String cancelButtonText, final DialogInterface.OnCancelListener cancelButtonListener, final Color2 titleTextStyle, final Paint2 cancelButtonPaint) {

        // The ClientProxy host is both the dialog's context and the source of the layout inflater
        // below.
        super(ClientProxy.getInstance().host);

        final LayoutInflater layoutInflater = (LayoutInflater) ClientProxy.getInstance().host.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent because it is placed inside the wrapper built at
        // the end of the constructor.
        final View customView = layoutInflater.inflate(R.layout.custom_progress_dialog, null);

        cancelButton = (Button) customView.findViewById(R.id.CustomProgressDialogCancelButton);
        // When a listener is given, it handles both the button click (through onClick and
        // cancel()) and any other cancellation. cancelButtonPaint is only read on this branch, so
        // it may be null only when the listener is null.
        if(cancelButtonListener != null) {
            setOnCancelListener(cancelButtonListener);
            ViewStyler.styleButton(cancelButton, cancelButtonPaint.getAlpha(), cancelButtonPaint.getPoints(), cancelButtonPaint.getColor(), (byte) 2);
            if(!StringUtils2.isBlank(cancelButtonText)) {
                cancelButton.setText(cancelButtonText);
            }
            cancelButton.setOnClickListener(this);
        } else {
            ((LinearLayout) customView).removeView(cancelButton);
        }

        CircularProgressView progressView = (CircularProgressView) customView.findViewById(R.id.progress_view);
        // The spinner colour is fixed; withOpaqueAlpha is applied so the colour has a full alpha
        // byte.
        progressView.setColor(ColorUtils.withOpaqueAlpha(0xA2A2A2));

        titleView = (TextView) customView.findViewById(R.id.CustomProgressDialogTitle);
        titleView.setText(text);
        titleView.setMaxLines(5);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Here the style is applied unconditionally, whereas updateTitle skips a null style.
        ViewStyler.applyTextDefaults(titleView, titleTextStyle);

        // The inflated view is wrapped in a MaxWidthLinearLayout built with ClientProxy's smallest
        // dimension, and that wrapper becomes the content.
        final MaxWidthLinearLayout wrapper = new MaxWidthLinearLayout(getContext(), ClientProxy.getInstance().getSmallestDimension());
        wrapper.addView(customView);

        setContentView(wrapper);
    }

    public static CustomProgressDialog show(final String text, final String cancelButtonText, final DialogInterface.OnCancelListener cancelButtonListener, final Color2 titleTextStyle, final Paint2 cancelButtonPaint) {

        final CustomProgressDialog instance = new CustomProgressDialog(text, cancelButtonText, cancelButtonListener, titleTextStyle, cancelButtonPaint);

        // The window is set to wrap content only after the constructor has set the content view.
        instance.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Without a listener the dialog cannot be cancelled by the user, so the caller must call
        // dismiss() on the returned instance.
        if (cancelButtonListener != null) {
            instance.setCancelable(true);
        } else {
            instance.setCancelable(false);
        }
        instance.show();

        return instance;
    }

    /**
     * This can be called while the dialog is showing. A null style keeps whatever style was
     * applied last.
     */
    public final void updateTitle(final String text, final Color2 titleTextStyle) {
        titleView.setText(text);
        if(titleTextStyle != null) {
            ViewStyler.applyTextDefaults(titleView, titleTextStyle);
        }
        titleView.invalidate();
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }

    @Override
    public final void onClick(final View view) {
        // cancel() fires the OnCancelListener set in the constructor. Any other view is ignored.
        if (view != null && view.equals(cancelButton)) {
            cancel();
        }
    }
}
