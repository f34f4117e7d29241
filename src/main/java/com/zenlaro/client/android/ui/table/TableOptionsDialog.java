/*
 * Builds a dialog for changing how a table is shown. It offers up to two checkboxes: one for
 * column headers and one for search fields. Each checkbox is added only when its show flag is set,
 * and it starts checked from the given TableOptions. All visible text is looked up by key through
 * the client's text provider. When OK is pressed, the states of the shown checkboxes are copied
 * back into the same TableOptions object, which is then handed to the listener; the dialog is
 * dismissed on every click routed to it.
 */
package com.zenlaro.client.android.ui.table;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.view.Paint2;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.dialog.BaseDialog;
import com.zenlaro.client.android.ui.commons.listener.SelectionItem;
import com.zenlaro.client.android.ui.commons.listener.SelectionType;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

public final class TableOptionsDialog extends BaseDialog implements View.OnClickListener {
  private final TableOptions options;
  private final TableOptionsListener listener;
  private final boolean showColumnHeaders;
  private final SelectionItem columnHeadersBox;
  private final boolean showSearchFields;
  private final SelectionItem searchFieldsBox;
  private final Button okButton;

  public TableOptionsDialog(Context context, TableOptions options, TableOptionsListener listener,
      ColorScheme colorScheme, boolean showSearchFields, boolean showColumnHeaders,
      Color2 titleColor, Color2 textColor, Paint2 buttonPaint) {
    super(context);
    // The title, both checkbox labels and the OK text are each fetched by passing a key to this
    // codec.
    ValueCodec codec = ClientProxy.getInstance().textProvider;

    this.options = options;
    this.listener = listener;

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View dialogView = inflater.inflate(R.layout.table_options_dialog, null);

    // set dialog title
    applyTitleBar(dialogView, R.drawable.dialog_conf, codec.decrypt("table-options"), titleColor, false);

    // no OptionDialogText
    View optionDialogText = dialogView.findViewById(R.id.OptionDialogText);
    optionDialogText.setVisibility(View.GONE);

    // init checkbox container
    boolean useTinyCheckboxes = KeyboardUtils.hasHardwareKeyboard(getContext());
    LinearLayout checkboxLayout = (LinearLayout) dialogView.findViewById(R.id.TableOptionsCheckBoxLayout);
    // Each checkbox gets its own StateListDrawable instance, so the two boxes do not share one
    // drawable's current state.
    StateListDrawable checkboxDrawable1 = ViewStyleFactory.createCheckboxStateDrawable(context, useTinyCheckboxes, colorScheme);
    StateListDrawable checkboxDrawable2 = ViewStyleFactory.createCheckboxStateDrawable(context, useTinyCheckboxes, colorScheme);

    // add checkboxes
    this.showColumnHeaders = showColumnHeaders;
    // When a box is not shown, its field stays null; onClick checks the same show flag before
    // reading the box, so the null is never touched.
    if (this.showColumnHeaders) {
      columnHeadersBox = new SelectionItem(context, SelectionType.MULTI, -1,
                                           codec.decrypt("table-options-show-columnheaders"),
                                           options.columnHeadersVisible, null, checkboxDrawable2,
                                           colorScheme.getTextColor(), true, null, null);
      ViewStyler.applyTextDefaults(columnHeadersBox.getSelectionItemTextView(), textColor);
      checkboxLayout.addView(columnHeadersBox);
    } else {
      columnHeadersBox = null;
    }
    this.showSearchFields = showSearchFields;
    if (this.showSearchFields) {
      searchFieldsBox = new SelectionItem(context,
                                          SelectionType.MULTI, -1, codec.decrypt("table-options-show-searchfields"),
                                          options.searchFieldsVisible, null, checkboxDrawable1,
                                          colorScheme.getTextColor(), true, null, null);
      ViewStyler.applyTextDefaults(searchFieldsBox.getSelectionItemTextView(), textColor);
      checkboxLayout.addView(searchFieldsBox);
    } else {
      searchFieldsBox = null;
    }
    // init okButton
    okButton = (Button) dialogView.findViewById(R.id.TableOptionsOKButton);
    ViewStyler.styleButton(okButton, buttonPaint.getAlpha(), buttonPaint.getPoints(),
                           buttonPaint.getColor(), (byte) 2);
    okButton.setText(codec.decrypt("command-ok"));
    okButton.setOnClickListener(this);

    setContentView(dialogView);
  }

  /**
   * Only the OK button registers this dialog as its click listener, so the options are read only
   * when OK is confirmed, not each time a box is toggled.
   */
  @Override
  public final void onClick(View view) {
    if (view.equals(okButton)) {
      if (showSearchFields) {
        // Flags for hidden boxes are not written, so they keep whatever value the caller passed
        // in.
        options.searchFieldsVisible = this.searchFieldsBox.isSelected();
      }
      if (showColumnHeaders) {
        options.columnHeadersVisible = this.columnHeadersBox.isSelected();
      }
      // The listener receives the same instance the constructor was given, now updated.
      listener.onOptionsChanged(options);
    }
    // Runs for every view routed here, whether or not the OK branch above was taken.
    dismiss();
  }
}
