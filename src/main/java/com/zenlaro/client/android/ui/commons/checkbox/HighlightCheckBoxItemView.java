/*
 * Abstract checkbox row that wraps a ZenlaroCompoundButton in an inner non-focusable layout and
 * tracks two separate flags: checked, which picks between a selected and an unselected background
 * drawable, and the button's own selected state, which onClick toggles only while checked is true.
 * The two drawables are built once in the constructor, and setState swaps between them. Focus and
 * key listeners on the button hide the soft keyboard on focus and map center, space and enter keys
 * to a click or to the enter handler.
 */
package com.zenlaro.client.android.ui.commons.checkbox;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;
import com.zenlaro.client.android.ui.util.KeyboardUtils;

public abstract class HighlightCheckBoxItemView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
    /**
     * Changed through setState so the background stays in step; the constructor seeds it from the
     * state argument.
     */
    public boolean checked;
    private final ScreenListener keyHandler;
    public final ZenlaroCompoundButton checkBoxButton;
    private final LinearLayout highlightLayout;
    private StateListDrawable selectedBackground;
    private StateListDrawable unselectedBackground;

    public HighlightCheckBoxItemView(Context context, boolean checkBoxStyle, boolean selected, boolean state, ValueProvider valueProvider, ColorScheme optionsProvider, ScreenListener keyHandler) {
        super(context);
        this.keyHandler = keyHandler;
        this.checkBoxButton = new ZenlaroCompoundButton(getContext());
        this.checkBoxButton.setLayoutParams(new LayoutParams(-2, -2));
        setLayoutParams(new LayoutParams(-1, -1));
        setPadding(0, 0, 0, 0);
        LayoutParams layoutParams = new LayoutParams(-2, -2);
        // Gravity 16 is Gravity.CENTER_VERTICAL.
        layoutParams.gravity = 16;
        this.checkBoxButton.setLayoutParams(layoutParams);
        this.highlightLayout = new LinearLayout(getContext());
        this.highlightLayout.setFocusable(false);
        this.highlightLayout.setFocusableInTouchMode(false);
        layoutParams = new LayoutParams(-2, -2);
        layoutParams.gravity = 16;
        this.highlightLayout.setLayoutParams(layoutParams);
        this.highlightLayout.addView(this.checkBoxButton);
        addView(this.highlightLayout);
        // Both drawables must exist before setBackgroundDrawable runs, so these assignments come
        // first.
        this.selectedBackground = ViewStyleFactory.createCheckboxStateDrawableFromSource(checkBoxStyle, valueProvider, optionsProvider, true);
        this.unselectedBackground = ViewStyleFactory.createCheckboxStateDrawableFromSource(checkBoxStyle, valueProvider, optionsProvider, false);
        setBackgroundDrawable(state);
        initState(selected, state);
    }

    public void setState(boolean z) {
        this.checked = z;
        setBackgroundDrawable(z);
    }

    public void initState(boolean selected, boolean checked) {
        setState(checked);
        this.checkBoxButton.setSelected(selected);
        this.checkBoxButton.setOnFocusChangeListener(this);
        this.checkBoxButton.setOnKeyListener(this);
    }

    public LinearLayout getHighlightCheckBoxItemLayout() {
        return this;
    }

    public ZenlaroCompoundButton getCheckBoxButton() {
        return this.checkBoxButton;
    }

    @Override
    public void onClick(View view) {
        // Only a click on the button itself, while checked is true, flips its selection; any other
        // click is ignored.
        if (view != null && this.checked && view.equals(this.checkBoxButton)) {
            this.checkBoxButton.setSelected(!this.checkBoxButton.isSelected());
        }
    }

    @Override
    public boolean isSelected() {
        getClass().getSimpleName();
        new StringBuilder("isSelected()=").append(this.checkBoxButton.isSelected());
        return this.checkBoxButton.isSelected();
    }

    @Override
    public void onFocusChange(View view, boolean z) {
        if (view != null && view.equals(this.checkBoxButton) && z) {
            KeyboardUtils.hideKeyboard();
        }
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        boolean z = false;
        // In touch mode no key is handled, and false lets the event pass on.
        if (!view.isInTouchMode()) {
            switch (i) {
                // 23 and 62 are KEYCODE_DPAD_CENTER and KEYCODE_SPACE; action 1 is ACTION_UP, so
                // the click fires on release while the down event is consumed as well.
                case 23:
                case 62:
                    if (keyEvent.getAction() == 1) {
                        onClick(view);
                    }
                    z = true;
                    break;
                // 66 is KEYCODE_ENTER; the down event is consumed, and the up event goes to
                // KeyboardUtils.handleEnterKey, whose result decides whether it is consumed.
                case 66:
                    if (keyEvent.getAction() != 1) {
                        z = true;
                        break;
                    } else {
                        ScreenListener screenListener = this.keyHandler;
                        z = KeyboardUtils.handleEnterKey(view, keyEvent, screenListener);
                        break;
                    }
                default:
                    break;
            }
        }
        return z;
    }

    private void setBackgroundDrawable(boolean z) {
        // True shows the selected drawable and false the unselected one, on the button rather than
        // on this row.
        if (z) {
            ViewUtils.setBackground(this.checkBoxButton, this.selectedBackground);
        } else {
            ViewUtils.setBackground(this.checkBoxButton, this.unselectedBackground);
        }
    }
}
