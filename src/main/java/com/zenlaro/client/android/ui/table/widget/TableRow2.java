/*
 * A dropdown choice cell in a table. It builds on ChoiceEditText and reports clicks, focus and
 * chosen answers to the table and value listeners. Read-only clicks go to the table callback, and
 * editable clicks go to ChoiceEditText. A chosen answer is reported by its item's primaryKey.
 * Outside touch mode, onKey steers D-pad and Tab keys either to the dropdown or to neighbouring
 * views in the enclosing question view.
 */
package com.zenlaro.client.android.ui.table.widget;

import android.content.Context;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

import com.bridelin.zenlaro.client.g.form.LabelItem;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.dropdown.ChoiceEditText;
import com.zenlaro.client.android.ui.table.GridPoint;
import com.zenlaro.client.android.ui.table.TableCellCallback;
import com.zenlaro.client.android.ui.table.TableUtil;
import com.zenlaro.client.android.util.text.ViewTagUtil;

public final class TableRow2 extends ChoiceEditText implements View.OnClickListener, View.OnFocusChangeListener {
    private ValueCallback3 valueChangeListener;
    private TableCellCallback tableFieldSelectListener;
    /**
     * Time of the last focus change in milliseconds, used for the 300 ms check. configure resets
     * it, but applyValue does not.
     */
    private long lastFocusChangeTime = 0;

    public TableRow2(Context context, String title, Color2 black, byte titleStyle,
                     String value, LabelItem[] items, boolean editable, Color2 blue1, byte valueStyle, int textSize, ColorScheme validationRules, ValueProvider tileSet, ScreenListener styleCallback, Color2 blue, Color2 blue2) {
        super(context, title, black, titleStyle, value, items, editable, blue1, valueStyle, textSize, validationRules, tileSet, styleCallback, blue, blue2);
        this.setOnClickListener(this);
    }

    @Override
    public final void onAction(int index, Object value) {
        // The parent's selection handling runs first. The listener then gets the primaryKey of the
        // item at index, so index must be valid for answers.
        super.onAction(index, value);
        if (this.valueChangeListener != null) {
            this.valueChangeListener.onValueBound(this, this.answers.get(index).item.primaryKey);
        }

    }

    @Override
    public final void configure(String title, Color2 titleColor, byte titleStyle,
                                String value, LabelItem[] items, boolean editable, Color2 valueColor, byte valueStyle, int textSize) {
        // Resetting to 0 makes the next focus gain on a reconfigured cell pass the 300 ms check,
        // because its delta is the full current time.
        this.lastFocusChangeTime = 0L;
        super.configure(title, titleColor, titleStyle, value, items, editable, valueColor, valueStyle, textSize);
    }

    /**
     * Reconfigures without resetting the focus timer, so a 300 ms window from a recent focus
     * change still applies.
     */
    public final void applyValue(String title, Color2 titleColor, byte titleStyle, String value, LabelItem[] items, boolean editable, Color2 valueColor, byte valueStyle, int textSize) {
        super.configure(title, titleColor, titleStyle, value, items, editable, valueColor, valueStyle, textSize);
    }

    @Override
    public final void onClick(View view) {
        // A read-only cell only reports the click to the table. An editable cell lets
        // ChoiceEditText handle it.
        if (!this.editable) {
            if (this.tableFieldSelectListener != null) {
                this.tableFieldSelectListener.onCellClick(this);
            }
        } else {
            super.onClick(view);
        }

    }

    public final void setValueChangeListener(ValueCallback3 valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    public final void setTableFieldSelectListener(TableCellCallback tableFieldSelectListener) {
        this.tableFieldSelectListener = tableFieldSelectListener;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        long now = System.currentTimeMillis();
        long delta = now - this.lastFocusChangeTime;
        this.lastFocusChangeTime = now;
        getClass().getSimpleName();
        StringBuilder logMessage = new StringBuilder("onFocusChanged() view=");
        logMessage.append(view).append(" delta= ").append(delta).append(" hasFocus=").append(focused).append(" inTouchMode=").append(view.isInTouchMode());
        // Only focus gain is handled. Focus loss is not reported and is not passed to
        // ChoiceEditText.
        if (focused) {
            // The cell click is reported on every focus gain, even within 300 ms, while the
            // parent's focus handling runs only after the interval.
            if (this.tableFieldSelectListener != null) {
                this.tableFieldSelectListener.onCellClick(this);
            }

            // ignore focus changes that follow each other too closely
            if (delta > 300L) {
                super.onFocusChange(view, focused);
            }
        }

    }

    @Override
    public final boolean onKey(View focusSearchView, int switchCondition, KeyEvent eventType) {
        boolean handled = true;
        if (!focusSearchView.isInTouchMode()) {

            View nextView;
            switch(switchCondition) {
                case 19:
                    // While the dropdown dialog is showing, up and down go to ChoiceEditText so
                    // the list can respond.
                    if (this.dropDownDialog != null && this.dropDownDialog.isShowing()) {
                        handled = super.onKey(focusSearchView, 19, eventType);
                    } else {
                        if (eventType.getAction() == 1) {
                            break;
                        }

                        // Searches only inside the ancestor tagged tag_question_view, in direction
                        // 33 (FOCUS_UP). If nothing is found, focus stays put and the key still
                        // counts as handled.
                        nextView = FocusFinder.getInstance().findNextFocus(ViewTagUtil.findAncestorWithTag(this, R.id.tag_question_view), this, 33);
                        if (nextView != null) {
                            nextView.requestFocus();
                            break;
                        }
                    }
                    break;
                case 20:
                    if (this.dropDownDialog != null && this.dropDownDialog.isShowing()) {
                        handled = super.onKey(focusSearchView, 20, eventType);
                    } else {
                        if (eventType.getAction() == 1) {
                            break;
                        }

                        // The same search, downwards (130, FOCUS_DOWN).
                        nextView = FocusFinder.getInstance().findNextFocus(ViewTagUtil.findAncestorWithTag(this, R.id.tag_question_view), this, 130);
                        if (nextView != null) {
                            nextView.requestFocus();
                            break;
                        }
                    }
                    break;
                case 21:
                    if (eventType.getAction() == 1) {
                        break;
                    }

                    // Goes to ChoiceEditText when a non-first answer is selected and the dialog is
                    // absent or showing. With selectedIndex 0 or -1, or a built but hidden dialog,
                    // focus moves left (17) instead.
                    if (this.selectedIndex != 0 && this.selectedIndex != -1 && (this.dropDownDialog == null || this.dropDownDialog.isShowing())) {
                        handled = super.onKey(focusSearchView, 21, eventType);
                    } else {
                        nextView = FocusFinder.getInstance().findNextFocus(ViewTagUtil.findAncestorWithTag(this, R.id.tag_question_view), this, 17);
                        // A view tagged tag_field_dummy never receives focus from the left key.
                        if (nextView != null && nextView.getTag(R.id.tag_field_dummy) == null) {
                            nextView.requestFocus();
                        }
                    }
                    break;
                case 22:
                    if (eventType.getAction() == 1) {
                        break;
                    }

                    // The same rule for the right key at the last answer. For example, with 3
                    // answers and selectedIndex 2, focus moves right (66). With no answers, -1
                    // equals size - 1, so focus also moves.
                    if (this.selectedIndex != this.answers.size() - 1 && (this.dropDownDialog == null || this.dropDownDialog.isShowing())) {
                        handled = super.onKey(focusSearchView, 22, eventType);
                    } else {
                        nextView = FocusFinder.getInstance().findNextFocus(ViewTagUtil.findAncestorWithTag(this, R.id.tag_question_view), this, 66);
                        if (nextView != null) {
                            nextView.requestFocus();
                        }
                    }
                    break;
                case 61:
                    if (eventType.getAction() == 1) {
                        break;
                    }

                    GridPoint gridPoint = (GridPoint)focusSearchView.getTag();
                    // Tab goes to ChoiceEditText when the view has no GridPoint, no dialog has
                    // been built, or the dialog is showing. Only with a built but hidden dialog
                    // does focus jump to the next table cell.
                    if (gridPoint == null || this.dropDownDialog == null || this.dropDownDialog.isShowing()) {
                        handled = super.onKey(focusSearchView, 61, eventType);
                        return handled;
                    }

                    handled = TableUtil.focusNextCell(focusSearchView, gridPoint, this.tableFieldSelectListener);
                    return handled;
                default:
                    handled = super.onKey(focusSearchView, switchCondition, eventType);
            }
        } else {
            // In touch mode the key is left unhandled.
            handled = false;
        }

        return handled;
    }
}
