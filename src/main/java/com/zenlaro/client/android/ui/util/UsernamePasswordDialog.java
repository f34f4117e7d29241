/*
 * Dialog that asks for a username and password and hands the result to a CredentialsListener. The
 * constructor inflates the layout and styles the title bar, labels, fields and buttons from the
 * given colours and paints. It fetches the label texts by key from the client's text provider and
 * registers itself as the click handler of both buttons. onClick then reports either a cancel or
 * the two field values, and closes the dialog.
 */
package com.zenlaro.client.android.ui.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Paint2;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.commons.dialog.BaseDialog;

public final class UsernamePasswordDialog extends BaseDialog
  implements View.OnClickListener
{
  private final Button cancelButton;
  private final CredentialsListener listener;
  private final Button okButton;
  private final EditText passwordField;
  private final EditText usernameField;

  /**
   * The first colour styles the title bar and the second styles both labels; the first paint
   * styles the cancel button and the second styles the OK button. ClientProxy.getInstance() must
   * return an instance, since its host and text provider are read here.
   */
  public UsernamePasswordDialog(String paramString, CredentialsListener paramCredentialsListener, Color2 paramColor21, Color2 paramColor22, Paint2 paramPaint21, Paint2 paramPaint22)
  {
    super(ClientProxy.getInstance().host);
    ValueCodec localValueCodec = ClientProxy.getInstance().textProvider;
    listener = paramCredentialsListener;
    View localView = ((LayoutInflater)getContext().getSystemService("layout_inflater")).inflate(R.layout.usernamepassword_dialog, null);
    applyTitleBar(localView, R.drawable.dialog_conf, paramString, paramColor21, false);
    TextView usernameLabel = (TextView)localView.findViewById(R.id.UsernamePasswordDialogUsernameLabel);
    ViewStyler.applyTextDefaults(usernameLabel, paramColor22);
    usernameLabel.setText(localValueCodec.decrypt("options-proxy-username"));
    usernameLabel.requestFocus();
    usernameField = ((EditText)localView.findViewById(R.id.UsernamePasswordDialogUsernameValue));
    applyEditTextStyle(usernameField, defaultStyle);
    // Both fields start empty and select their whole content on focus, so typing replaces an
    // earlier entry.
    usernameField.setText("");
    usernameField.setEnabled(true);
    usernameField.setSelectAllOnFocus(true);
    TextView passwordLabel = (TextView)localView.findViewById(R.id.UsernamePasswordDialogPasswordLabel);
    ViewStyler.applyTextDefaults(passwordLabel, paramColor22);
    passwordLabel.setText(localValueCodec.decrypt("password-text"));
    passwordField = ((EditText)localView.findViewById(R.id.UsernamePasswordDialogPasswordValue));
    applyEditTextStyle(passwordField, defaultStyle);
    passwordField.setText("");
    passwordField.setEnabled(true);
    passwordField.setSelectAllOnFocus(true);
    okButton = ((Button)localView.findViewById(R.id.UsernamePasswordDialogOkButton));
    ViewStyler.styleButton(okButton, paramPaint22.getAlpha(), paramPaint22.getPoints(), paramPaint22.getColor(), (byte)2);
    okButton.setText(localValueCodec.decrypt("command-ok"));
    okButton.setOnClickListener(this);
    cancelButton = ((Button)localView.findViewById(R.id.UsernamePasswordDialogCancelButton));
    ViewStyler.styleButton(cancelButton, paramPaint21.getAlpha(), paramPaint21.getPoints(), paramPaint21.getColor(), (byte)2);
    cancelButton.setText(localValueCodec.decrypt("command-cancel"));
    cancelButton.setOnClickListener(this);
    setContentView(localView);
  }

  /**
   * The fields are read only at the moment OK is pressed, and a null listener just closes the
   * dialog. The dismiss after the switch runs for every click, including clicks on views other
   * than the two buttons.
   */
  public final void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    case R.id.UsernamePasswordDialogCancelButton:
      if (listener != null)
        listener.onCancel2();
      break;
    case R.id.UsernamePasswordDialogOkButton:
      if (listener != null)
      {
        String str1 = usernameField.getText().toString();
        String str2 = passwordField.getText().toString();
        listener.onSubmit(str1, str2);
      }
      break;
    default:
      break;
    }
    dismiss();
  }
}
