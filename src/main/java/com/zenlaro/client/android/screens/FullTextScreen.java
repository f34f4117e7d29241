package com.zenlaro.client.android.screens;

import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model.form.screen.FullTextScreenModel;
import com.bridelin.zenlaro.client.data.binding.PageIndex;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.media.BaseScreenView;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.edittext.CustomEditText;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

/**
 * The view represents a full text screen.
 */
public final class FullTextScreen extends BaseScreenView implements TextWatcher, View.OnFocusChangeListener,
        PageIndex {
    /**
     * The full text screen model.
     */
    private final FullTextScreenModel model;
    /**
     * The edit text.
     */
    CustomEditText editText;
    /**
     * The handler performing the delayed submission of the text.
     */
    protected final Handler delayedHandler;
    /**
     * The layout.
     */
    private ViewGroup container;
    /**
     * A boolean value indicating whether text changes are submitted while typing.
     */
    private final boolean autoCapitalize;

    /**
     * A constructor to create a full text screen view.
     *
     * @param view            the view.
     * @param answerGroup     the model.
     * @param lastScreen      whether this screen is the last.
     * @param screenCallbacks a set of callbacks to be performed when this view gains/looses focus.
     * @param controlCallback the action button callback for registering the event for the screen widget.
     * @param errorHandler    an error handler to handle data errors encountered.
     */
    public FullTextScreen(final View view, final ExtendedAnswerGroup answerGroup, final boolean lastScreen,
                          final ScreenCallbacks screenCallbacks, final ControlCallback controlCallback,
                          final ErrorHandler errorHandler) {
        super(view, answerGroup, lastScreen, screenCallbacks, controlCallback, errorHandler);
        // Copy the references.
        this.model = (FullTextScreenModel) answerGroup;
        // Created before createViewHierarchy: onLayoutChanged may call setText, which fires
        // afterTextChanged once the watcher is attached, and that posts to this handler.
        delayedHandler = new FullTextDelayedHandler(this);
        // Holds the model's immediate-submission flag; when false no watcher is attached and text
        // is submitted only on focus loss.
        autoCapitalize = this.model.isImmediateSubmission();
        this.createViewHierarchy();
    }

    /**
     * Creates the view hierarchy.
     */
    private void createViewHierarchy() {
        // Create the dedicated layouts.
        if (this.isLastScreen) {
            this.container = ViewStyleFactory.createMainLinearLayout(this.getContext());
            this.addView(this.container);
            this.addTitleBar(this.model, this.container);
        } else {
            this.createHeaderBar(this.model);
            this.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1));
            this.setOrientation(LinearLayout.VERTICAL);
            this.container = this;
        }

        // Copy the field data.
        this.model.copyFieldData();
        // Add the question text.
        this.addQuestionText(this.container);

        // Add a view for taking focus away from the edit text view.
        final View focus = new View(this.getContext());
        // Zero size so it takes no space but can still hold focus, including in touch mode.
        focus.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        focus.setFocusable(true);
        focus.setFocusableInTouchMode(true);
        this.container.addView(focus);

        // Create the edit text.
        this.editText = (CustomEditText) this.layoutInflater.inflate(R.layout.movelet_screens_standard_fulltext_edittext,
                null);
        // With all text selected on focus, typing replaces the existing text.
        this.editText.setSelectAllOnFocus(true);
        this.editText.setOnFocusChangeListener(this);
        // Enter inserts a newline itself instead of going through the default key handling.
        this.editText.setOnKeyListener(new EnterKeyListener(this));

        // Reading the system setting may fail; any exception leaves the input type unchanged.
        try {
            String autoCaps = Settings.System.getString(this.getContext().getContentResolver(),
                    Settings.System.TEXT_AUTO_CAPS);
            // Only the value "1" adds word capitalization; the OR keeps the inflated input type
            // flags.
            if (!StringUtils2.isBlank(autoCaps) && autoCaps.equals("1")) {
                int inputType = this.editText.getInputType();
                this.editText.setInputType(inputType | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            }
        } catch (Exception ex) {
        }

        if (this.autoCapitalize) {
            this.editText.addTextChangedListener(this);
        }
        // Set the edit text's layout parameters.
        final LayoutParams parameters = new LinearLayout.LayoutParams(-1, -1);
        ViewStyler.applyMargins(parameters);
        editText.setLayoutParams(parameters);

        // Give the edit text a fixed height of eight lines.
        if (this.isLastScreen) {
            // Only on the last screen; elsewhere the height comes from the -1 layout parameters.
            this.editText.setLines(8);
        }
        setContentDescription("FullTextScreenView");
        // Create the screen.
        this.onLayoutChanged();
    }

    /**
     * Collects the data from the edit text and sends it to the screen context.
     */
    void submitText() {
        final AnswerResult newAnswer = new AnswerResult(this.model.getAnswerKey(), this.model.getClientKey(),
                this.editText.getText().toString());
        // Posted as an event carrying the model's screen index, while getEventData returns the
        // bare answer.
        this.screenContext.showDialog(this.createValueChangeData((byte) this.model
                .getScreenIndex(), newAnswer));
    }

    @Override
    public void clearFocus() {
        // Clearing focus fires onFocusChange, which hides the keyboard and submits the text.
        if (this.model.isInputVisible() && this.editText != null) {
            if (this.editText.hasFocus()) {
                this.editText.clearFocus();
            }
        }
    }

    @Override
    public Object getEventData() {
        // Only report data while the edit text has focus.
        if (!this.model.isInputVisible() || this.editText == null || !this.editText.hasFocus()) {
            // Null unless the edit text is visible and focused; on focus loss onFocusChange has
            // already posted the text.
            return null;
        }

        return new AnswerResult(this.model.getAnswerKey(), this.model.getClientKey(),
                this.editText.getText().toString());
    }

    @Override
    public void release() {
        // Cancels a pending delayed submission, code 2, so none runs after dispose.
        this.delayedHandler.removeMessages(2);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void onActionButtonClick() {
        // Does nothing
    }

    @Override
    public void onSizeChanged(final IntPair callback) {
        // Does nothing
    }

    @Override
    public void onShow() {
        // Does nothing
    }

    @Override
    public void onLayoutChanged() {
        // Check the edit text enabled state.
        final boolean enableEdit = this.model.isEditable();
        // Remove the old widget.
        this.container.removeView(this.editText);
        // A hidden input stays detached from the container, yet the hint, colors and editable
        // state below are still applied to it.
        if (this.model.isInputVisible()) {
            // Apply the maximum length.
            ViewStyler.setMaxLength((TextView) this.editText, this.model.getMaxLength());
            // Apply a different highlight color.
            this.editText.setHighlightColor(this.screenLayout.getHighlightColor());
            // Adapt the drawable to the new layout.
            final StateListDrawable iDrawable = ViewStyleFactory.createTextFieldDrawable(this.screenLayout, false, -1,
                    enableEdit);
            ViewUtils.setBackground(this.editText, iDrawable);
            // Assign the style.
            ViewStyler.applyTextStyleWithFallbackColor(this.editText, this.model.getFontStyle(), this.model.getFontColor());

            // Reassign the EditText content in case it differs.
            final String text = this.model.getText();
            // setText only on a real change: it would otherwise reset the selection and, with the
            // watcher attached, schedule another submission.
            if (!StringUtils2.equalsNullSafe(this.editText.getText().toString(), text)) {
                this.editText.setText(text);
            }

            this.container.addView(this.editText);
        }

        // Apply the hint.
        ViewStyler.setStyledHint(this.model.getHint(), this.screenLayout.getHintColor(), this.editText);

        // Set the hint text color.
        this.editText.setHintTextColor(this.screenLayout.getHintColor());
        // Set the edit text's editable state.
        ViewStyler.setEditable(this.editText, enableEdit);
        // Adapt the drawable to the new layout.
        final StateListDrawable iDrawable = ViewStyleFactory.createTextFieldDrawable(this.screenLayout, false, 0,
                enableEdit);
        ViewUtils.setBackground(this.editText, iDrawable);
    }

    @Override
    public void onHide() {
        // Does nothing
    }

    /**
     * Debounce: every change cancels the pending message 2 and restarts the timer, so submission
     * happens KeyboardUtils.delayMillis after the last edit.
     */
    @Override
    public void afterTextChanged(final Editable string) {
        // Restart the delayed submission.
        this.delayedHandler.removeMessages(2);
        final Message delayedMessage = Message.obtain(this.delayedHandler, 2);
        this.delayedHandler.sendMessageDelayed(delayedMessage, KeyboardUtils.delayMillis);
    }

    @Override
    public void beforeTextChanged(final CharSequence string, final int start, final int count, final int after) {
        // Does nothing
    }

    @Override
    public void onTextChanged(final CharSequence string, final int start, final int before, final int count) {
        // Does nothing
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        // When the edit text loses focus, hide the keyboard and submit the text.
        if (!hasFocus && view.equals(this.editText)) {
            // Only loss of focus on the edit text submits; gaining focus does nothing.
            KeyboardUtils.hideKeyboard();
            this.submitText();
        }
    }

    @Override
    public void onDestroy2() {
        // Request focus explicitly for input preference 1.
        if (KeyboardUtils.getInputPreference(this.getContext()) == 1) {
            // Only for input preference 1; other preferences leave focus where it is.
            this.editText.requestFocus();
        }
    }

}
