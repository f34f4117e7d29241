/*
 * Shows a warning-style message dialog with a title, a message and at most one OK button, built
 * from an inflated validation layout. The back button is always removed from the layout. The OK
 * button is removed too when okText is null; otherwise OK is the only view whose click dismisses
 * the dialog.
 */
package com.zenlaro.client.android.ui.commons.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Paint2;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.util.ViewStyler;

/**
 * A zenlaro validation dialog
 */
public final class ValidationDialog extends BaseDialog implements View.OnClickListener
{

    private TextView message;
    private ImageView logo;
    private final Button okButton;
    private boolean cancelable;

    public ValidationDialog(Context context, String title,
                            String message, boolean cancelable, String okText,
                            Color2 titleStyle, Color2 messageStyle, Paint2 commandStyle) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.movelet_screens_validation_dialog, null);

        logo = (ImageView) contentView.findViewById(R.id.OptionDialogLogo);
        logo.setImageResource(R.drawable.dialog_warning);

        TextView titleText = (TextView) contentView.findViewById(R.id.OptionDialogTitle);
        titleText.setText(title);
        ViewStyler.applyTextDefaults(titleText, titleStyle);

        View separatorView = contentView.findViewById(R.id.OptionDialogTitleSeparator);
        // Unlike BaseDialog.applyTitleBar, this dialog always hides the title separator.
        separatorView.setVisibility(View.GONE);

        setContentView(contentView);
        this.cancelable = cancelable;

        this.message = (TextView) contentView.findViewById(R.id.OptionDialogText);
        ViewStyler.applyTextDefaults(this.message, messageStyle);

        // A null message keeps whatever text the layout provides.
        if (message!=null) {
            this.message.setText(message);
        }

        LinearLayout buttonLayout = (LinearLayout) contentView.findViewById(R.id.ValidationDialogButtonLayout);
        okButton = (Button) contentView.findViewById(R.id.ValidationDialogOkButton);
        // Button styling takes alpha, points and color from the Paint2 command style; the shape
        // value is passed through unchanged.
        byte commandShape = 2;
        ViewStyler.styleButton(okButton, commandStyle.getAlpha(),
                commandStyle.getPoints(), commandStyle.getColor(), commandShape);

        if (okText != null) {
            okButton.setText(okText);
            okButton.setOnClickListener(this);
        } else {
            buttonLayout.removeView(okButton);
        }

        Button backButton = (Button) contentView.findViewById(R.id.ValidationDialogBackButton);
        buttonLayout.removeView(backButton);
    }

    @Override
    public final void onClick(View view) {
        // The identity check against okButton means any other view that shares this listener is
        // ignored.
        if (view.equals(okButton)) {
            dismiss();
        }
    }

}
