/*
 * Extends a text item field with a filterable list of suggested values. init stores the values,
 * builds an adapter only when some are given and sets the validation mode, and updateValues later
 * swaps the list and refilters it with the current text. Clicks, focus gained in touch mode, an
 * emptied field and the enter key each lead to showSuggestions or a completion. Each validation
 * pass checks the text against the suggestions and recolours the background, and the showDropDown
 * and dismissDropDown overrides keep popupShowing in step with the drop-down.
 */
package com.zenlaro.client.android.ui.commons.edittext;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;
import com.zenlaro.client.android.ui.util.InputValidator;
import com.zenlaro.client.android.ui.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AutoSuggestEditText extends TextItemEditText implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Current suggestion values. It is null when none were ever supplied, and then
     * getAutoSuggestValuesArray returns null.
     */
    protected List<String> suggestions;

    boolean popupShowing;

    AutoSuggestAdapter adapter;

    /**
     * Last array accepted by updateValues. init does not set it, so the first updateValues call
     * with a non-empty array always applies.
     */
    private String[] valuesArray;

    /**
     * Time in ms of the previous focus gain or loss. It starts at 0, so the first focus change
     * always looks long after the last one.
     */
    private long lastFocusTime = 0;

    public AutoSuggestEditText(Context context) {
        super(context);
    }

    public AutoSuggestEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSuggestEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void init(byte mode, boolean editable, boolean showDropDown, int autoSuggestOrientation, String hint, Color2 autoSuggestOptions, byte style, ColorScheme styleProvider, ValueProvider callback,
            boolean forceWhiteBackground, ScreenListener validator, String[] valuesArray, byte autoSuggestMode, boolean largeMobileLayout, Color2 dialogOptions) {

        // The large mobile layout forces mode 2 for the parent's set-up, while validationType
        // below keeps the caller's mode for validation.
        super.init(largeMobileLayout ? (byte) 2 : mode, editable, showDropDown, autoSuggestOrientation, hint, autoSuggestOptions, style, styleProvider, callback, forceWhiteBackground,
                validator, dialogOptions);

        this.validationType = mode;

        // Without values no adapter exists, so showSuggestions and updateValues do nothing.
        // Threshold 1 starts filtering after one typed character.
        if (valuesArray != null && valuesArray.length > 0) {
            suggestions = new ArrayList<String>(Arrays.asList(valuesArray));
            adapter = new AutoSuggestDropDownAdapter(this, getContext(), suggestions, autoSuggestMode, sizeClass);
            setAdapter(adapter);
            setThreshold(1);
        }

        // The error text is looked up through the text provider by its key.
        errorText = ClientProxy.getInstance().textProvider.decrypt("validation-error-autosuggest-choose");

        setOnClickListener(this);
        setOnItemClickListener(this);
        setOnKeyListener(this);

        updateEndDrawable();
    }

    @Override
    public void validate2(boolean warnPopup) {
        updateEndDrawable();
        // The value is reported only on a non-warning pass, while the field is focused and
        // notifyOnChange is set.
        if (valueCallback != null && !warnPopup && hasFocus() && notifyOnChange) {
            valueCallback.onValueBound(this, getText().toString());
        }
    }

    /**
     * Sets valid from the current text, the caller's mode, editability and the suggestion list,
     * then applies the matching background.
     */
    private void updateEndDrawable() {
        valid = InputValidator.validate(getText().toString(), validationType, editable, getAutoSuggestValuesArray());
        if (valid) {
            applyValidBackground();
        } else {
            applyInvalidBackground();
        }
    }

    /**
     * Updates the values of the AutoSuggestEditText based on the given list.
     * 
     * @param values    The list of new values.
     * @param autoSuggestMode   The auto suggest mode.
     */

    public final void updateValues(String[] values, byte autoSuggestMode) {
        // Ignored unless an adapter exists, the array is non-empty and it differs element by
        // element from the last one. A change replaces the adapter's full list and items, sets its
        // match mode and refilters by the current text.
        if (adapter != null && values != null && values.length > 0 && !Arrays.deepEquals(valuesArray, values)) {
            valuesArray = values;
            suggestions = Arrays.asList(valuesArray);
            ArrayList<String> list = new ArrayList<>(suggestions);
            adapter.matchMode = autoSuggestMode;
            adapter.allItems = list;
            adapter.clear();
            if (suggestions != null) {
                adapter.addItems(list);
            }
            adapter.notifyDataSetChanged();
            adapter.getFilter().filter(getText());
        }
    }

    /**
     * Makes a suggestion row match the field's height, colour and font. getTextSize is in pixels
     * while setTextSize(float) takes scaled units, so the size is divided by density: 48 px at
     * density 3 gives 16.
     */
    final void setAutoSuggestViewProperties(TextView itemView) {
        itemView.setMinimumHeight(0);
        itemView.setMinHeight(0);
        itemView.setHeight(getHeight());
        itemView.setTextColor(getCurrentTextColor());
        itemView.setTextSize(getTextSize() / getResources().getDisplayMetrics().density);
        itemView.setTypeface(getTypeface());
    }

    protected String[] getAutoSuggestValuesArray() {
        return suggestions == null ? null : suggestions.toArray(new String[] {});
    }

    /**
     * Sums a styled list row's total left and right padding and twice the field's horizontal
     * padding: row padding 16 + 16 and field padding 8 + 8 give 64.
     */
    final int getAutosuggestViewPadding() {
        TextView textView = (TextView) ((LayoutInflater) ClientProxy.getInstance().host.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(android.R.layout.simple_list_item_1, null);
        setAutoSuggestViewProperties(textView);
        return textView.getTotalPaddingLeft() + textView.getTotalPaddingRight() + (getPaddingLeft() + getPaddingRight()) * 2;
    }

    /**
     * Filters the suggestions by the current text unless the popup is already showing.
     */

    @Override
    protected void showSuggestions() {
        // Does nothing while the popup shows. Otherwise, when an adapter exists and the text is
        // blank or has at least one match under the adapter's mode, it filters and shows the list
        // 500 ms later. SelectAllTask is posted whether or not the list is shown.
        if (!isPopupShowing()) {
            String text = getText().toString();

            if (adapter != null) {
                if (StringUtils2.isBlank(text) || (text != null && AutoSuggestAdapter.countMatches(text, suggestions, adapter.matchMode) > 0)) {

                    adapter.getFilter().filter(text);

                    postDelayed(new ShowDropDownTask(this), 500);
                }
            }

            post(new SelectAllTask(this));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // An open popup is closed before the configuration change, and a FilterDropDownTask is
        // posted 200 ms later.
        if (isPopupShowing()) {
            dismissDropDown();

            postDelayed(new FilterDropDownTask(this), 200);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        // Emptying the field reopens the suggestions, since blank text always passes the match
        // check in showSuggestions.
        if (StringUtils2.isBlank(s.toString())) {
            showSuggestions();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);

        long focusChangeTime = System.currentTimeMillis();
        long timeDiff = focusChangeTime - lastFocusTime;
        lastFocusTime = focusChangeTime;

        // Regaining focus in touch mode with non-empty text, more than 300 ms after the previous
        // focus change, acts as a click that opens the suggestions. Otherwise the input preference
        // decides the keyboard: 0 shows it, 1 hides it, 2 shows it only for editable non-numeric
        // fields, and other values leave it alone. Focus lost at 1000 ms and regained at 1200 ms
        // gives 200 ms and takes the keyboard path.
        if (v != null && hasFocus) {
            if (timeDiff > 300 && v.isInTouchMode() && getText().length() != 0) {
                performClick();
            } else {
                switch (KeyboardUtils.getInputPreference(getContext())) {
                case 0:
                    KeyboardUtils.showKeyboard(this);
                    break;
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
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (editable) {
            showSuggestions();
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Without a hardware keyboard, a back press first closes an open popup and is consumed. A
        // back release returns false without reaching the parent handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !KeyboardUtils.hasHardwareKeyboard(getContext())) {

            if (event.getAction() != KeyEvent.ACTION_UP) {

                if (isPopupShowing()) {
                    dismissDropDown();

                    return true;
                }

                return super.dispatchKeyEventPreIme(event);
            }
            return false;
        } else {
            return super.dispatchKeyEventPreIme(event);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int idx, long id) {
        // A picked suggestion is validated and then always reported to the value callback, when
        // one is set, regardless of focus.
        validate2(false);
        if (valueCallback != null) {
            valueCallback.onValueBound(this, getText().toString());
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // With a soft keyboard, an enter press is swallowed. On release, an open popup completes
        // with its selected item and closes along with the keyboard, while a closed one is opened
        // through performClick.
        if (keyCode == KeyEvent.KEYCODE_ENTER && !KeyboardUtils.hasHardwareKeyboard(getContext())) {
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }

            if (isPopupShowing()) {
                performCompletion();
                dismissDropDown();

                KeyboardUtils.hideKeyboardFor(v);
            } else {
                performClick();
            }
            return true;
        }
        return false;
    }

    @Override
    public void showDropDown() {
        if (!isPopupShowing()) {
            Log.i("movii", " showDropDown() ");
            // The flag is set before the parent call and cleared in dismissDropDown, keeping it in
            // step with the popup.
            popupShowing = true;
            super.showDropDown();
        }
    }

    @Override
    public void dismissDropDown() {
        Log.i("movii", " dismissDropDown() ");
        popupShowing = false;
        super.dismissDropDown();
    }
}
