/*
 * Shows a read-only, single-line field whose value is picked from a list of labelled answers in a
 * selection dialog rather than typed. configure builds the answer list and the initial selection
 * from the labels. A click, a tap on an unfocused field, or a center, space or enter key opens the
 * dialog, and the dialog reports the chosen row back through onAction. selectedIndex, answers and
 * displayedText are the shared state: onAction and the left and right keys change them, and
 * onLayout redraws the field from displayedText, truncated to the available width.
 */
package com.zenlaro.client.android.ui.commons.dropdown;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridelin.app.icons.Density;
import com.bridelin.zenlaro.client.g.form.LabelItem;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.commons.dialog.SelectionDialog;
import com.zenlaro.client.android.ui.commons.edittext.CustomEditText;
import com.zenlaro.client.android.ui.commons.listener.ListItem;
import com.zenlaro.client.android.ui.commons.listener.ListItemListener;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.TextViewUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

import java.util.ArrayList;
import java.util.List;

public abstract class ChoiceEditText extends CustomEditText implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, View.OnTouchListener, ListItemListener {

    /**
     * Holds the most recently created selection dialog. It is null until the dialog first opens,
     * then kept so onAction and onKey can cancel it or check whether it is showing.
     */
    public SelectionDialog dropDownDialog;

    /**
     * When false, clicks, taps and keys never open the dialog and the field cannot take focus.
     */
    public boolean editable;

    /**
     * Holds one entry per label passed to configure, in the same order, so an index here matches a
     * dialog row position.
     */
    public List<AnswerItemState> answers;

    /**
     * Index into answers of the chosen item, or -1 when nothing is chosen.
     */
    public int selectedIndex = -1;

    /**
     * Full text of the chosen answer. The view itself may show a shortened copy, so read this for
     * the real value.
     */
    protected String displayedText;

    private final int threshold = 15;

    private final int delayMillis = 1000;

    private final ValueProvider callback;

    private final ColorScheme styleProvider;

    private ScreenListener validator;

    private byte hintMode;

    private String label;

    private Color2 styleColor;

    private Color2 dialogIcon;

    private Color2 dialogOptions;

    public ChoiceEditText(Context context, String modelTitle, Color2 style, byte styleIndex, String selectText, LabelItem[] labels, boolean editable, Color2 styleColorDrawableStateOff, byte hintMode, int dropDownStyle,
            ColorScheme styleProvider, ValueProvider callback, ScreenListener validator, Color2 dialogIcon, Color2 dialogOptions) {

        // The light theme wrapper is applied here and again inside CustomEditText's constructor.
        super(new ContextThemeWrapper(context, R.style.ThemeLight));

        this.callback = callback;
        this.styleProvider = styleProvider;
        this.validator = validator;
        this.dialogIcon = dialogIcon;
        this.dialogOptions = dialogOptions;

        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setSingleLine(true);
        // Removing the key listener and hiding the cursor keep the text from being typed, so it
        // changes only through setText.
        setKeyListener(null);
        setCursorVisible(false);
        setOnTouchListener(this);
        setOnClickListener(this);
        setClickable(true);
        setCompoundDrawablePadding(Dimens.itemGapSmall);

        // configure must run after callback is stored, because it reads the drop-down icon from
        // it.
        configure(modelTitle, style, styleIndex, selectText, labels, editable, styleColorDrawableStateOff, hintMode, dropDownStyle);
    }

    /**
     * Rebuilds the field from scratch and may be called again on an existing view. It clears the
     * text and selection, then marks as selected the last label whose selected flag is set: for
     * flags false, true, true it ends with selectedIndex 2 and the third label's text. labels must
     * not be null; an empty array leaves no answers and empty text.
     */
    public void configure(String modelTitle, Color2 style, byte styleIndex, String selectText, LabelItem[] labels, boolean editable, Color2 styleColorDrawableStateOff, byte hintMode, int dropDownStyle) {
        this.editable = editable;

        selectedIndex = -1;

        label = modelTitle;
        styleColor = styleColorDrawableStateOff;
        this.hintMode = hintMode;

        ViewStyler.applyEditTextStyleAndHeight(this, styleColorDrawableStateOff, hintMode);
        // getDropDownIcon must return a Bitmap, or the cast throws ClassCastException.
        setCompoundDrawablesWithIntrinsicBounds(null, null, ViewStyler.createBitmapDrawable((Bitmap) callback.getDropDownIcon()), null);

        int size = labels.length;

        answers = new ArrayList<>();

        selectedIndex = -1;

        setText("");

        displayedText = "";

        if (size > 0) {
            for (int i = 0; i < size; i++) {
                AnswerItemState item = new AnswerItemState(labels[i]);
                answers.add(item);

                if (item.selected) {
                    selectedIndex = i;

                    // Each label's secondaryKey supplies the text shown for that answer, both here
                    // and in the dialog rows.
                    displayedText = item.item.secondaryKey.toString();
                    setText(displayedText);
                }
            }

        }

        ViewStyler.setEditable(this, editable);
        // Focusability follows editable, so a read-only field cannot take focus from touch or
        // keys.
        setFocusable(editable);
        setFocusableInTouchMode(editable);
        setOnFocusChangeListener(this);
        setOnKeyListener(this);
        setKeyListener(null);
        setCursorVisible(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Recomputes the shown text on every layout pass. The available width is the view width
        // less twice the left padding, less the right padding and less a density-scaled amount: a
        // 400 px view with 10 px left and 20 px right padding leaves 360 px minus that amount.
        int width = right - left - getPaddingLeft() * 2 - getPaddingRight() - Density.density2.scale(getResources().getDisplayMetrics().density);
        setText(TextViewUtils.ellipsize(this, width, displayedText));
    }

    public int getSelectedAnswerItemIndex() {
        return selectedIndex;
    }

    @Override
    public void onAction(final int pos, Object ignore) {
        if (dropDownDialog != null) {
            dropDownDialog.cancel();
        }

        String value = answers.get(pos).item.secondaryKey.toString();

        displayedText = value;

        String text = TextViewUtils.ellipsize(this, getMeasuredWidth() - getPaddingLeft() * 2 - getPaddingRight() - Density.density2.scale(getResources().getDisplayMetrics().density), value);
        setText(text);

        selectedIndex = pos;

        // Without a hardware keyboard, focus is dropped after a pick; with one, focus stays on the
        // field for further key navigation.
        if (!KeyboardUtils.hasHardwareKeyboard(getContext())) {
            clearFocus();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Any soft keyboard is hidden as soon as the field holds focus, since the value is never
        // typed.
        if (v != null && v.hasFocus()) {
            KeyboardUtils.hideKeyboardFor(v);
        }
    }

    /**
     * Returns the untruncated text of the chosen answer, or an empty string when none is chosen.
     */
    public String getDropDownValue() {
        return displayedText;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Keys are ignored in touch mode and left to default handling.
        if (v.isInTouchMode()) {
            return false;
        }

        switch (keyCode) {
        // With the dialog closed, left steps to the previous answer on key down and stops at index
        // 0. Both arrow cases consume every action, whether down or up.
        case KeyEvent.KEYCODE_DPAD_LEFT:
            if (dropDownDialog != null && dropDownDialog.isShowing()) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    setListSelection(getListSelection() - 1);
                }
            } else if (event.getAction() == KeyEvent.ACTION_DOWN && selectedIndex > 0) {
                // This sets selected on the new answer without clearing the old one;
                // showChoiceDialog rewrites every flag from selectedIndex before building the
                // dialog.
                selectedIndex--;
                setText(answers.get(selectedIndex).item.secondaryKey);
                answers.get(selectedIndex).selected = true;

                displayedText = getText().toString();
                // onAction then closes any dialog and truncates the text again to the current
                // width.
                onAction(selectedIndex, null);
            }
            return true;

        case KeyEvent.KEYCODE_DPAD_UP:
            // Up is consumed only when the list selection is the first row; otherwise it is passed
            // on.
            return getListSelection() == 0;

        // Right mirrors left, stepping forward and stopping at the last answer: with 3 answers and
        // selectedIndex 1, one press moves to 2 and further presses do nothing.
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (dropDownDialog != null && dropDownDialog.isShowing()) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    setListSelection(getListSelection() + 1);
                }
            } else if (event.getAction() == KeyEvent.ACTION_DOWN && selectedIndex < answers.size() - 1) {
                selectedIndex++;
                setText(answers.get(selectedIndex).item.secondaryKey);
                answers.get(selectedIndex).selected = true;

                displayedText = getText().toString();
                onAction(selectedIndex, null);
            }
            return true;

        // Center and space fall through to the editable check below, which opens the dialog on key
        // up.
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_SPACE:
            break;

        case KeyEvent.KEYCODE_ENTER:
            // On enter release, an open list takes its current selection; otherwise the key goes
            // to the shared enter handling with the screen validator. An enter press falls through
            // and is consumed only when the field is editable.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (dropDownDialog != null && dropDownDialog.isShowing()) {
                    selectedIndex = getListSelection();
                    performCompletion();
                    return true;
                }
                return KeyboardUtils.handleEnterKey(v, event, validator);
            }
            break;

        default:
            return false;
        }

        // Only center, space and enter press reach this point. The dialog opens on release, and
        // only if none is showing, and the event counts as consumed whenever the field is
        // editable.
        if (editable) {
            if (event.getAction() == KeyEvent.ACTION_UP && (dropDownDialog == null || !dropDownDialog.isShowing())) {

                KeyboardUtils.hideKeyboard();
                showChoiceDialog();
            }
            return true;
        }

        return false;
    }

    /**
     * Builds a fresh dialog on each call from the current answers, first resetting every selected
     * flag so only selectedIndex is marked. Each row's position doubles as its id and tag, and
     * this view is passed as the listener that receives onAction. The window spans the full width
     * at the bottom centre and can be dismissed with back.
     */
    private void showChoiceDialog() {

        if (editable) {
            int size = answers.size();
            ArrayList<ListItem> items = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                answers.get(i).selected = i == selectedIndex;
                items.add(new ListItem(i, answers.get(i).item.secondaryKey, null, null, null, Integer.valueOf(i), null, dialogOptions, answers.get(i).selected));
            }

            dropDownDialog = new SelectionDialog(label, dialogIcon, dialogOptions, items, this, callback);
            dropDownDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dropDownDialog.getWindow().getAttributes().gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            dropDownDialog.setCancelable(true);
            dropDownDialog.show();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On finger release over an unfocused editable field, a click is performed, which opens
        // the dialog through onClick. false is returned so normal touch handling still runs.
        if (event.getAction() == MotionEvent.ACTION_UP && editable) {
            if (!isFocused()) {
                performClick();
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (editable) {
            showChoiceDialog();
        }
    }
}
