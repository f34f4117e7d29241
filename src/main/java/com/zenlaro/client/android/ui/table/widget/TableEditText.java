/*
 * Editable text cell for a table, built on AutoSuggestEditText2. After construction, initialize
 * must be called to set it up; it registers the field as its own text, focus and click handler and
 * adds an editor-action listener. Validation through InputValidator picks between two cached
 * background drawables. It also decides whether the text is reported to the cell-select listener
 * as committed or only as changed. On focus gain the field marks itself focused, selects all text
 * after 200 ms and reports its row index tag; on focus loss it resets the cursor and reports its
 * text to the value-change listener. onKey leaves the field with the direction pad only at the
 * text edges, uses the GridPoint tag for Tab, and passes Enter to KeyboardUtils.
 */
package com.zenlaro.client.android.ui.table.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.edittext.AutoSuggestEditText2;
import com.zenlaro.client.android.ui.table.GridPoint;
import com.zenlaro.client.android.ui.table.TableCellCallback;
import com.zenlaro.client.android.ui.table.TableUtil;
import com.zenlaro.client.android.ui.util.InputValidator;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.text.ViewTagUtil;

/**
 * Basic EditText field adapted to grid view.
 */
public class TableEditText extends AutoSuggestEditText2 implements TextWatcher, View.OnClickListener,
    View.OnFocusChangeListener {
  private static final String logTag = TableEditText.class.getSimpleName();
  // cache field list valueChangeListener
  private ValueCallback3 valueChangeListener;
  /**
   * This must be set before validate2 runs or the field gains focus, because both call it without
   * a null check.
   */
  TableCellCallback fieldSelectListener;
  // enables the timer-based value change notification
  public boolean valueChangeEnabled = false;
  // background
  private StateListDrawable selectedBackground;
  /**
   * Paired with selectedBackground, which is the normal text-field drawable; this one comes from
   * createInvalidTextFieldDrawable and is shown for invalid input.
   */
  private StateListDrawable unselectedBackground;
  /**
   * These start at false and -1, the values updateBackgrounds compares against; the drawables are
   * rebuilt only when a compared value changes.
   */
  private boolean highlighted = false;
  private int variant = -1;
  // cache input manager
  private InputMethodManager inputMethodManager;

  /**
   * Constructor
   */
  public TableEditText(Context context) {
    super(context);
  }

  /**
   * Constructor
   */
  public TableEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Constructor
   */
  public TableEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Must be called after instantiation in order to init this field
   */
  public final void initialize(byte style, boolean editable, String overrideValue,
      Color2 overrideColor, byte validationType,
      boolean highlighted, int badgeVariant, boolean valueChangeEnabled, ColorScheme colorScheme,
      ValueProvider valueProvider, ScreenListener screenListener, Color2 bgColorOverride) {
    // This runs first because the later steps read colorScheme, validationType and editable, which
    // this class reads but never assigns.
    super.init(style, editable, overrideValue,
                                          overrideColor, validationType, colorScheme, valueProvider,
                                          screenListener, bgColorOverride);
    this.valueChangeEnabled = valueChangeEnabled;

    // add callbacks
    addTextChangedListener(this);
    setOnFocusChangeListener(this);
    setSelectAllOnFocus(true);
    setOnClickListener(this);
    ViewStyler.setEditable(this, editable);

    // cache input manager
    this.inputMethodManager =
        ((InputMethodManager) ClientProxy.getInstance().host.getSystemService(Context.INPUT_METHOD_SERVICE));

    // The initial validity comes from the text already in the field at the time initialize runs.
    valid =
        InputValidator.validate(getText().toString(), this.validationType, editable, null);

    // init background
    updateBackgrounds(highlighted, badgeVariant, editable);
    // If no compared value differed, updateBackgrounds built nothing. For example, a first call
    // with highlighted false and variant -1 can leave both drawables null, and this step fills
    // them in.
    if (selectedBackground == null || unselectedBackground == null) {
      selectedBackground =
          ViewStyleFactory.createTextFieldDrawable(this.colorScheme, this.highlighted, this.variant, this.editable);
      unselectedBackground =
          ViewStyleFactory.createInvalidTextFieldDrawable(this.colorScheme, this.highlighted, this.variant, this.editable);
    }
    refreshBackground();

    // add editor-action listener
    setOnEditorActionListener(new TableEditTextEditorListener(this));
  }

  /**
   * Update background for validation
   */
  public final void updateBackgrounds(boolean highlighted, int badgeVariant, boolean editable) {
    // this.editable is compared here but not assigned. For example, a repeated call with the same
    // flag, variant 2 and the same editability keeps both drawables, while changing the variant to
    // 3 rebuilds both.
    if (this.highlighted != highlighted
        || this.variant != badgeVariant
        || editable != this.editable) {
      this.highlighted = highlighted;
      this.variant = badgeVariant;
      selectedBackground =
          ViewStyleFactory.createTextFieldDrawable(this.colorScheme, this.highlighted, this.variant, editable);
      unselectedBackground =
          ViewStyleFactory.createInvalidTextFieldDrawable(this.colorScheme, this.highlighted, this.variant, editable);

    }
  }

  /**
   * Update background for validation
   */
  public final void refreshBackground() {
    // update background
    if (valid) {
      // Valid editable text gets the normal background. Valid read-only text is checked again with
      // the editable flag forced to true, and it gets the invalid background if that check fails.
      if (editable) {
        useSelectedBackground();
      } else {
        if (editable || InputValidator.validate(getText().toString(),
                                                               this.validationType, true,
                                                               null)) {
          useSelectedBackground();
        } else {
          useUnselectedBackground();
        }
      }
    } else {
      // Invalid text always gets the invalid background, whether or not the field is editable.
      useUnselectedBackground();
    }
  }

  /**
   * Set selected background to this field
   */
  private void useSelectedBackground() {
    ViewUtils.setBackground(this, selectedBackground);
  }

  /**
   * Set unselected background to this field
   */
  private void useUnselectedBackground() {
    ViewUtils.setBackground(this, unselectedBackground);
  }

  /**
   * setTableFieldSelectListener
   *
   * @param fieldSelectListener the fieldSelectListener to set
   */
  public void setTableFieldSelectListener(TableCellCallback fieldSelectListener) {
    this.fieldSelectListener = fieldSelectListener;
  }

  /**
   * setValueChangeListener
   *
   * @param valueChangeListener the valueChangeListener to set
   */
  @Override
  public void setValueChangeListener(ValueCallback3 valueChangeListener) {
    this.valueChangeListener = valueChangeListener;
  }

  /**
   * Revalidates the text, notifies the field select listener and updates the background.
   *
   * @param includeOnChangeEvent false if valueChangeListener may be triggered
   */
  @Override
  public final void validate2(boolean includeOnChangeEvent) {
    valid = InputValidator.validate(getText().toString(), this.validationType, this.editable,
                                                  null);
    if (valid) {
      // Valid text is reported to the select listener as committed; invalid text is reported only
      // as changed.
      fieldSelectListener.onTextCommitted(this, getText().toString());
      useSelectedBackground();
    } else {
      fieldSelectListener.onTextChanged(this, getText().toString());
      useUnselectedBackground();
    }

    // process onChangeEvent if enabled
    if (valueChangeListener != null && !includeOnChangeEvent && hasFocus()
        && valueChangeEnabled) {
      // The tag is set before the listener runs so it is already present during the callback;
      // nothing in this class clears it.
      setTag(R.id.tag_timerbased_valuechange, Boolean.valueOf(true));
      valueChangeListener.onValueBound(this, getText().toString());
    }
  }

  /**
   * Implements onClick listener
   */
  @Override
  public void onClick(View view) {
    // In editable fields, clicks are left to normal text editing. In read-only fields, a click
    // hides the keyboard and reports the cell instead.
    if (!editable) {
      KeyboardUtils.hideKeyboard();
      if (fieldSelectListener != null) {
        fieldSelectListener.onCellClick(this);
      }
    }

    new StringBuilder("onClick: | text: ").append(getText().toString());
  }

  /**
   * Implements OnFocusChangeListener.onFocusChanged()
   */
  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    getClass().getSimpleName();
    new StringBuilder("onFocusChanged() value=").append(getText().toString()).append(" hasFocus=").append(hasFocus)
        .append(" inTouchMode=").append(view.isInTouchMode());

    // The tag records the current focus state of this field.
    setTag(R.id.tag_field_focused, Boolean.valueOf(hasFocus));
    if (hasFocus) {
      // Select-all runs 200 ms later from the view's message queue rather than inside this
      // callback.
      postDelayed(new SelectAllRunnable(this), 200);
      // Reads the row index stored on the view under tag_table_row_idx.
      fieldSelectListener.onRowSelected((Integer)getTag(R.id.tag_table_row_idx));
    } else {
      // When focus leaves, the cursor returns to the start and the final text is reported once to
      // the value-change listener.
      setSelection(0);
      if (valueChangeListener != null) {
        valueChangeListener.onValueBound(this, getText().toString());
      }
    }
    // The superclass is told about the focus change only after this class has done its own
    // handling.
    super.onFocusChange(view, hasFocus);

  }

  /**
   * Handle key events when this field's focus is changed
   */
  @Override
  public boolean onKey(View view, int keycode, KeyEvent event) {
    new StringBuilder("onKey: ").append(event.toString());
    // Because this starts as true, arrow and Tab keys are consumed even on the up action or when
    // no target view is found.
    boolean success = true;
    switch (keycode) {
      case KeyEvent.KEYCODE_ENTER:
        // Whether Enter is consumed is decided by KeyboardUtils together with the screen listener.
        success =  KeyboardUtils.handleEnterKey(view, event, screenListener);
        break;
      case KeyEvent.KEYCODE_DPAD_DOWN:
        if (event.getAction() != KeyEvent.ACTION_UP) {
          View nextView = FocusFinder.getInstance().findNextFocus(ViewTagUtil
              .findAncestorWithTag(this, R.id.tag_question_view), this, View.FOCUS_DOWN);
          if (nextView != null) {
            nextView.requestFocus();
          }
        }
        break;
      case KeyEvent.KEYCODE_DPAD_UP:
        if (event.getAction() != KeyEvent.ACTION_UP) {
          View nextView = FocusFinder.getInstance().findNextFocus(ViewTagUtil
              .findAncestorWithTag(this, R.id.tag_question_view), this, View.FOCUS_UP);
          if (nextView != null) {
            nextView.requestFocus();
          }
        }
        break;
      case KeyEvent.KEYCODE_TAB:
        if (event.getAction() != KeyEvent.ACTION_UP) {
          GridPoint position = (GridPoint)view.getTag();
          if (position != null) {
            success = TableUtil.focusNextCell(view, position, fieldSelectListener);
          } else {
            success = super.onKey(view, keycode, event);
          }
        }
        break;
      case KeyEvent.KEYCODE_DPAD_LEFT:
        if (event.getAction() != KeyEvent.ACTION_UP) {
          // Focus moves left only when the cursor is at position 0; otherwise the superclass moves
          // the cursor. For example, in "abc" a cursor at 2 moves to 1, while at 0 focus moves to
          // the cell on the left.
          if (this.getSelectionStart() == 0) {
            View nextView = FocusFinder.getInstance().findNextFocus(ViewTagUtil
                .findAncestorWithTag(this, R.id.tag_question_view), this, View.FOCUS_LEFT);
            // Views tagged as field dummies are skipped as left targets, so focus stays on this
            // field.
            if (nextView != null && nextView.getTag(R.id.tag_field_dummy) == null) {
              nextView.requestFocus();
            }
          } else {
            // use internal focus management only when text navigation is required
            success = super.onKey(view, keycode, event);
          }
        }
        break;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        if (event.getAction() != KeyEvent.ACTION_UP) {
          // Focus moves right only when the selection ends at the text length, for example at 3 in
          // "abc".
          if (this.getSelectionEnd() == this.getText().length()) {
            View nextView = FocusFinder.getInstance().findNextFocus(ViewTagUtil
                .findAncestorWithTag(this, R.id.tag_question_view), this, View.FOCUS_RIGHT);
            if (nextView != null) {
              nextView.requestFocus();
            }
          } else {
            // use internal focus management only when text navigation is required
            success = super.onKey(view, keycode, event);
          }
        }
        break;
      case KeyEvent.KEYCODE_BACK:
      case KeyEvent.KEYCODE_ESCAPE:
        // Back and Escape are returned as unhandled so that the default handling applies to them.
        success = false;
        break;
      default:
        // Returning false lets the view's own key handling, such as typing, process every other
        // key.
        success = false;
        break;
    }
    return success;
  }
}
