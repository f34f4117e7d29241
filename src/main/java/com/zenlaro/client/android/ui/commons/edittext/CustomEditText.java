/*
 * Base auto-complete text field that applies the light theme to the context in every constructor,
 * keeps the soft keyboard out of full-screen mode and ends long text with an ellipsis. It also
 * posts a focus-clearing task shortly after a soft-keyboard back press, and handles the context
 * menu's share action itself by sending the selected text.
 */
package com.zenlaro.client.android.ui.commons.edittext;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.util.KeyboardUtils;

public class CustomEditText extends AutoCompleteTextView {

    public CustomEditText(Context context) {
        super(new ContextThemeWrapper(context, R.style.ThemeLight));
        configureDefaults();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, R.style.ThemeLight), attrs);
        configureDefaults();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(new ContextThemeWrapper(context, R.style.ThemeLight), attrs, defStyle);
        configureDefaults();
    }

    private void configureDefaults() {
        // Setting the current options again runs them through the override below, which adds the
        // no-full-screen flag to the defaults.
        setImeOptions(getImeOptions());
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void setImeOptions(int imeOptions) {
        // Every caller's options get the flag, so it cannot be turned off through this method.
        super.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | imeOptions);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !KeyboardUtils.hasHardwareKeyboard(getContext())) {
            // The back event is not consumed; a ClearFocusTask runs 200 ms later.
            postDelayed(new ClearFocusTask(this), 200);
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed;

        switch (id) {
        case android.R.id.shareText:
            // min and max order the selection ends, since a selection made backwards has its start
            // after its end: start 8 and end 3 give substring(3, 8).
            String toShare = getText().toString().substring(Math.min(getSelectionStart(), getSelectionEnd()), Math.max(getSelectionStart(), getSelectionEnd()));
            if (!StringUtils2.isBlank(toShare)) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_TEXT, toShare);
                i.setType("text/plain");
                // Starting an activity from a context that may not be an activity requires
                // NEW_TASK. A blank selection sends nothing, but the item still counts as
                // consumed.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(i);
            }
            consumed = true;
            break;

        default:
            consumed = super.onTextContextMenuItem(id);
            break;
        }
        return consumed;
    }
}
