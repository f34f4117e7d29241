/*
 * Base for an input field that sets its keyboard type, input filter and error message from a
 * numeric validation type and shows a given value. It debounces typing: each text change cancels
 * and re-sends a delayed message to a SoftInputHandler built around this view. Subclasses supply
 * validate2. Gaining focus shows or hides the soft keyboard according to the user's input
 * preference. The modified flag records edits made while focused until refreshText clears it.
 * onFocusChange and onKey read editable, numeric and screenListener, which init sets.
 */
package com.zenlaro.client.android.ui.commons.edittext;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.util.StringUtils2;
import com.bridelin.query.token.TokenClassifier;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.commons.CustomToast;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.util.EditTextUtils;
import com.zenlaro.client.android.ui.util.InputValidator;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.text.DecimalSeparatorUtil;

public abstract class AutoSuggestEditText2 extends CustomEditText implements TextWatcher,
        View.OnFocusChangeListener, View.OnKeyListener {

    private static final String TAG = AutoSuggestEditText2.class.getSimpleName();
    /**
     * Chooses the input type, error text and input behaviour in init, and is passed to
     * InputValidator and TokenClassifier.
     */
    public byte validationType;
    /**
     * Every init branch sets textInput and numeric as opposites; under input preference 2, numeric
     * keeps the keyboard hidden.
     */
    protected boolean textInput;
    protected boolean numeric;

    public boolean editable;
    /**
     * Message for showErrorToast. The branches for types 21, 7, 24, 23 and the default do not
     * assign it, so it keeps any earlier value.
     */
    public String errorText;

    public Color2 backgroundColor;
    public byte sizeClass;
    public ColorScheme colorScheme;
    public ValueProvider valueProvider;
    public ValueCallback3 valueCallback;

    public boolean multiLine = false;

    public ScreenListener screenListener;
    protected final Handler handler = new SoftInputHandler(this);
    /**
     * The message code used both to send and to cancel the debounced message; both uses must
     * match.
     */
    private final int inputMode = 1;

    private long lastTouchTime = 0;

    protected Color2 toastColor;
    /**
     * Recomputed by init from the incoming value and by setErrorText from whether a message is
     * present.
     */
    public boolean valid = true;
    /** True once the text was edited in the field since the table last filled it from its data. */
    public boolean modified;

    public AutoSuggestEditText2(Context context) {
        // Each constructor wraps the context so the view takes its theme attributes from
        // R.style.ThemeLight, not the caller's theme.
        super (new ContextThemeWrapper(context, R.style.ThemeLight));
    }

    public AutoSuggestEditText2(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, R.style.ThemeLight), attrs);
    }

    public AutoSuggestEditText2(Context context, AttributeSet attrs, int defStyle) {
        super(new ContextThemeWrapper(context, R.style.ThemeLight), attrs, defStyle);
    }

    public final void init(byte validationType, boolean editable, String value, Color2 backgroundColor,
                           byte sizeClass, ColorScheme colorScheme, ValueProvider valueProvider,
                           ScreenListener screenListener, Color2 toastColor) {
        this.validationType = validationType;
        this.editable = editable;
        this.backgroundColor = backgroundColor;
        this.sizeClass = sizeClass;
        this.colorScheme = colorScheme;
        this.valueProvider = valueProvider;
        this.screenListener = screenListener;
        // Validity is judged on the value passed in, before setText runs, and with no list of
        // allowed values.
        this.valid = InputValidator.validate(value, validationType, editable, null);
        this.toastColor = toastColor;
        setEllipsize(TextUtils.TruncateAt.END);
        EditTextUtils.applyInputType(this, this.validationType);

        // Error messages are looked up by key from the client's text provider.
        ValueCodec valueCodec = ClientProxy.getInstance().textProvider;
        switch (this.validationType) {
            case 2:
            case 35:
                EditTextUtils.setNumericInputType(this);
                errorText = valueCodec.decrypt("validation-error-numeric");
                textInput = false;
                numeric = true;
                break;
            case 5:
                EditTextUtils.setDecimalInputType(this);
                // With a hardware keyboard only digits, '.', ',' and '-' are accepted, so either
                // decimal separator can be typed; afterTextChanged then converts it.
                if (KeyboardUtils.hasHardwareKeyboard(this.getContext())) {
                    this.setKeyListener(DigitsKeyListener.getInstance("0123456789.,-"));
                }
                errorText = valueCodec.decrypt("validation-error-decimal");
                textInput = false;
                numeric = true;
                break;
            case 1:
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                errorText = valueCodec.decrypt("validation-error-email");
                textInput = true;
                numeric = false;
                break;
            case 3:
                setInputType(InputType.TYPE_CLASS_PHONE);
                errorText = valueCodec.decrypt("validation-error-phonenumber");
                textInput = true;
                numeric = false;
                break;
            case 21:
                EditTextUtils.setNumericInputType(this);
                textInput = false;
                numeric = true;
                break;
            case 4:
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                errorText = valueCodec.decrypt("validation-error-url");
                textInput = true;
                numeric = false;
                break;
            case 7:
                // A read-only password field masks its text with a transformation method; an
                // editable one uses the password variation of the text class.
                if (!editable) {
                    setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                textInput = true;
                numeric = false;
                break;
            case 24:
                multiLine = true;
                EditTextUtils.setNumericInputType(this);
                textInput = false;
                numeric = true;
                break;
            case 23:
                multiLine = true;
                setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                textInput = true;
                numeric = false;
                break;
            default:
                setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                textInput = true;
                numeric = false;
                break;
        }
        // Caps input at 1023 characters for every validation type.
        ViewStyler.setMaxLength(this, 1023);
        this.setHighlightColor(colorScheme.getHighlightColor());
        setSelectAllOnFocus(true);
        ViewStyler.applyEditTextStyleAndHeight(this, backgroundColor, sizeClass);

        // For types TokenClassifier flags, the decimal separator is localized before the value is
        // shown.
        if (TokenClassifier.isStartOfGroup(this.validationType)) {
            String displayValue = DecimalSeparatorUtil.localizeDecimalSeparator(value);
            // setText is skipped when the text already matches, so reapplying the same value fires
            // no text change and keeps the selection.
            if (!StringUtils2.equalsNullSafe(getText().toString(), displayValue)) {
                setText(displayValue);
            }
        } else {
            if (!StringUtils2.equalsNullSafe(getText().toString(), value)) {
                setText(value);
            }
        }

        // A read-only field cannot take focus; only editable fields get the key listener.
        if (!this.editable) {
            this.setFocusable(false);
            this.setFocusableInTouchMode(false);
        } else {
            this.setOnKeyListener(this);
        }
    }

    public void setValueChangeListener(ValueCallback3 valueCallback) {
        this.valueCallback = valueCallback;
    }

    public abstract void validate2(boolean validate);

    /** The table refilled this reused cell from its data, so its text counts as unedited again. */
    public final void refreshText() {
        this.modified = false;
    }

    public final void clearDrawable() {
        // Posted, so the clearing happens in a later pass of the UI thread rather than during the
        // caller.
        post(new DrawableClearRunnable(this));
    }

    public final void showErrorToast() {
        // Shows nothing while the field is valid or has no message.
        if (!valid && !StringUtils2.isBlank(errorText)) {
            CustomToast.showToast(ClientProxy.getInstance().host.getBaseContext(),
                    errorText, toastColor, Toast.LENGTH_SHORT);
        }
    }

    public void setErrorText(String text) {
        this.errorText = text;
        // A blank or null message makes the field valid, and any other message makes it invalid.
        this.valid = StringUtils2.isBlank(errorText);
    }

    public final void cancelPendingMessages() {
        // Removes the debounced message that afterTextChanged scheduled, if it has not run yet.
        handler.removeMessages(inputMode);
    }

    public void afterTextChanged(Editable e) {
        // For flagged types, typing the opposite decimal separator rewrites the text at once. The
        // watcher is removed during setText so the rewrite does not re-enter this method. The old
        // selection index is put back because setText moves the cursor; this works because the
        // swap keeps the length the same.
        if (TokenClassifier.isStartOfGroup(this.validationType) && null != e) {
            if (e.toString().indexOf(DecimalSeparatorUtil.getOppositeDecimalSeparator())>=0) {
                removeTextChangedListener(this);
                int selection = getSelectionStart();
                setText(DecimalSeparatorUtil.localizeDecimalSeparator(getText().toString()));
                setSelection(selection);
                addTextChangedListener(this);
            }
        }
        // Each change cancels the pending message and schedules a new one, so the handler runs
        // once, after typing pauses for delayMillis.
        this.handler.removeMessages(this.inputMode);
        Message message = Message.obtain(this.handler, this.inputMode);
        this.handler.sendMessageDelayed(message, KeyboardUtils.delayMillis);
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        // Only changes made while focused count, so a table refilling an unfocused cell with
        // setText leaves modified false.
        if (hasFocus()) {
            this.modified = true;
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (null != v && hasFocus) {
            // Preference 1 always hides the keyboard. Preference 2 shows it only for editable,
            // non-numeric fields. Any other preference leaves it as it is.
            switch (KeyboardUtils.getInputPreference(getContext())) {
                case 1:
                    KeyboardUtils.hideKeyboard();
                    break;
                case 2:
                    if (!numeric && editable) {
                        KeyboardUtils.showKeyboard(v);
                    } else {
                        KeyboardUtils.hideKeyboard();
                    }
                    break;
                default:
                    break;
            }
            // When the host window does not resize for the keyboard, an editable field posts
            // SoftInputModeRunnable to run 200 ms later.
            if (this.editable && ClientProxy.getInstance().host.getWindow().getAttributes().softInputMode
                    != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
                postDelayed(new SoftInputModeRunnable(this), 200L);
            }
        } else if (!hasFocus) {
            // Losing focus cancels any toast still showing.
            CustomToast.cancelCurrent();
        }
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only Enter is handled, through KeyboardUtils with the screen listener; other keys return
        // false so default handling goes on.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                return KeyboardUtils.handleEnterKey(v, event, this.screenListener);
            default:
                return false;
        }
    }

    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // The superclass result is returned unchanged. For key code 4 on a device without a
        // hardware keyboard, KeyboardHideRunnable is also posted to run 200 ms later.
        boolean result = super.dispatchKeyEventPreIme(event);
        if (event.getKeyCode() == 4) {
            if (!KeyboardUtils.hasHardwareKeyboard(getContext()))
                postDelayed(new KeyboardHideRunnable(this), 200L);
        }
        return result;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean result = false;
        switch (id) {
            // Sharing sends only the selected text as plain text. For example, a selection from 7
            // back to 2 shares substring(2, 7). A blank selection sends nothing, yet the item
            // still counts as handled.
            case android.R.id.shareText:
                String text = getText().toString();
                // the selection may run backwards
                int selectionStart = Math.min(getSelectionStart(), getSelectionEnd());
                int selectionEnd = Math.max(getSelectionStart(), getSelectionEnd());
                text = text.substring(selectionStart, selectionEnd);
                if (!StringUtils2.isBlank(text)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    intent.setType("text/plain");
                    // The new-task flag lets the activity start even when the view's context is
                    // not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
                result = true;
                break;
            default:
                result = super.onTextContextMenuItem(id);
                break;
        }

        return result;
    }
}
