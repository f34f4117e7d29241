/*
 * Shows a non-cancelable warning alert that explains why permissions are needed and lets the user
 * grant or decline them. The title, button labels and fallback message are resolved through the
 * client's text provider. OK goes to PermissionOkListener, which starts the system permission
 * request with the given request code. Cancel goes to PermissionCancelListener, which reports the
 * denial to the PermissionCallback.
 */
package com.zenlaro.client.android.ui.commons.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.permission.PermissionCallback;

/**
 * Displays an alert dialog for information about a required permission
 */
public final class PermissionAlertDialog extends AlertDialog
{

    public PermissionAlertDialog(Activity host, String[] permissions, String message,
                                 int requestCode, PermissionCallback listener) {
        super(host, R.style.PermissionAlertTheme);
        // Back and outside taps cannot close the alert, so the user must choose one of the two
        // buttons.
        setCancelable(false);
        ValueCodec valueCodec = ClientProxy.getInstance().textProvider;
        String title = valueCodec.decrypt("info-title");
        String okText = valueCodec.decrypt("command-ok");
        String cancel = valueCodec.decrypt("command-cancel");
        if (message==null) {
            message = valueCodec.decrypt("missing-app-permission");
        }

        setButton(DialogInterface.BUTTON_POSITIVE,
                okText, new PermissionOkListener(this, host, permissions, requestCode));
        setButton(DialogInterface.BUTTON_NEGATIVE,
                cancel, new PermissionCancelListener(this, listener, permissions));

        setIcon(ViewUtils.getDrawable(getContext(), R.drawable.dialog_warning));
        setMessage(message);
        setTitle(title);
    }

}
