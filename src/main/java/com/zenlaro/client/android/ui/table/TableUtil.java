/*
 * Builds, refreshes and reads back the Android views for single cells of a data table, driven by a
 * DataReader that gives each (row, column) a byte field type, a value, styling and an editable
 * flag. createTableCell and updateTableCell choose a widget by field type; updateTableCell reuses
 * the passed view when the tag_constraint byte that applyCellTags stored on it fits the new type.
 * createCellLayout stacks such a cell over a value-info label. updateCellContent and
 * updateItemContent rebind views in place, and readCellValue reads the entered value back by the
 * same field type. A PositionException from the reader leads to an empty cell, a hidden label or
 * unchanged content.
 */
package com.zenlaro.client.android.ui.table;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bridelin.zenlaro.client.exceptions.PositionException;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.g.form.LabelItem;
import com.bridelin.zenlaro.client.g.form.LabelSpec;
import com.bridelin.zenlaro.client.data.DataReader;
import com.bridelin.zenlaro.client.view.Paint2;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.search2.SearchFilter;
import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.util.StringUtils2;
import com.bridelin.query.token.TokenClassifier;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.TextMetrics;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.ViewCallbacks;
import com.zenlaro.client.android.ui.commons.checkbox.HighlightCheckBoxItemView;
import com.zenlaro.client.android.ui.commons.picker.DateTimeEditText;
import com.zenlaro.client.android.ui.commons.dropdown.AnswerItemState;
import com.zenlaro.client.android.ui.commons.dropdown.ChoiceEditText;
import com.zenlaro.client.android.ui.commons.edittext.AutoSuggestEditText;
import com.zenlaro.client.android.ui.commons.edittext.TableAutoSuggestEditText;
import com.zenlaro.client.android.ui.commons.iconbutton.IconButtonItem;
import com.zenlaro.client.android.ui.commons.valuetext.ValueTextView;
import com.zenlaro.client.android.ui.table.widget.TableCheckBox;
import com.zenlaro.client.android.ui.table.widget.TableChoiceButton;
import com.zenlaro.client.android.ui.table.widget.TableDateField;
import com.zenlaro.client.android.ui.table.widget.TableEditText;
import com.zenlaro.client.android.ui.table.widget.TableEditText2;
import com.zenlaro.client.android.ui.table.widget.TableIconButton;
import com.zenlaro.client.android.ui.table.widget.TableRow2;
import com.zenlaro.client.android.ui.table.widget.TableTextButton;
import com.zenlaro.client.android.ui.table.widget.input.DateFilterField;
import com.zenlaro.client.android.ui.table.widget.input.OptionTextField;
import com.zenlaro.client.android.ui.table.widget.input.SearchEditText;
import com.zenlaro.client.android.ui.textitem.MultiTextItem;
import com.zenlaro.client.android.ui.textitem.widget.SelectionEditText;
import com.zenlaro.client.android.ui.textitem.widget.TextItemSelector;
import com.zenlaro.client.android.ui.textitem.widget.TextItemButton;
import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;
import com.zenlaro.client.android.ui.textitem.widget.TextItemLabel;
import com.zenlaro.client.android.ui.textitem.widget.TextItemRow;
import com.bridelin.util.DateUtils2;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.InputValidator;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.text.DateLabelUtil;

import java.util.Date;
import java.util.Hashtable;

/**
 * Holds only static methods and no fields, so it keeps no state between calls; everything each
 * method touches comes in through its arguments or from ClientProxy.getInstance().
 */
public final class TableUtil {

    /**
     * Key of a cell in the form [row]_[column].
     */
    public static String makeKey(int elemRow, int elemColumn) {
        // The row comes first, then the column, joined by an underscore: row 3 and column 12 give
        // "3_12". createTableCell and updateTableCell look up dataCopy with this key before asking
        // the reader, so a value stored there under "3_12" is shown in cell (3, 12). The capacity
        // of 10 is only the starting size of the builder, which grows for longer keys. A negative
        // row gives "-1_12", and parseKeyPart would then return -1 for the row, the same as its
        // failure value.
        StringBuilder res = new StringBuilder(10);
        res.append(elemRow).append('_').append(elemColumn);
        return res.toString();
    }

    /**
     * Extracts the row or the column from a key of the form [row]_[column]; -1 if it cannot be parsed.
     */
    public static int parseKeyPart(String key, boolean parseRow) {
        // -1 is returned whenever the key is blank, does not split into exactly two parts, or the
        // requested part is not an integer, so callers cannot tell a failed parse from a real -1.
        int part = -1;
        String[] parts = null;
        if (!StringUtils2.isBlank(key)) {
            // String.split drops trailing empty strings, so "3_" gives one part and fails, "3_4_5"
            // gives three parts and fails, while "_4" gives two parts, "" and "4", and then only
            // the column parses, to 4.
            String[] splitKey = key.split("_");
            if (splitKey.length == 2) {
                parts = splitKey;
            }
        }
        if (parts != null) {
            try {
                // Only the requested half is parsed, so "3_x" gives 3 when parseRow is true but -1
                // for the column, because the NumberFormatException from "x" is swallowed and part
                // keeps its starting value.
                part = parseRow ? Integer.parseInt(parts[0]) : Integer.parseInt(parts[1]);
            } catch (NumberFormatException ignored) {
            }
        }

        return part;
    }

    /**
     * Creates a text cell for the given column of a search filter.
     */
    public static TableTextButton createTextCell(Context context, SearchFilter filter, int col) {
        // The label, colour and style arrays are indexed directly with col, so col must be within
        // each of them or an ArrayIndexOutOfBoundsException leaves the method; getColorId supplies
        // the background colour for the same column.
        String text = filter.labels[col];
        int backgroundColor = filter.getColorId(col);
        Color2 textColor = filter.images[col];
        byte textFlags = filter.styles[col];

        TableTextButton button = new TableTextButton(context);
        button.setBackgroundColor(backgroundColor);
        // Only the left padding is replaced, by 6 dp converted to pixels; top, right and bottom
        // keep the values the new button already has.
        button.setPadding((int) DisplayUtils.dpToPx(6f), button.getPaddingTop(), button.getPaddingRight(), button.getPaddingBottom());

        ViewStyler.applyTextViewStyle(button, textColor, textFlags);
        button.setText(text);
        // Zero width with weight 1 makes the TableRow split its free width among cells by weight
        // instead of by text length, so each text cell built here gets an equal share of the row.
        TableRow.LayoutParams lp = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f);

        // The same small grid gap on all four sides means neighbouring cells are separated by
        // twice gridGapSmall.
        lp.leftMargin = Dimens.gridGapSmall;
        lp.topMargin = Dimens.gridGapSmall;
        lp.rightMargin = Dimens.gridGapSmall;
        lp.bottomMargin = Dimens.gridGapSmall;

        button.setLayoutParams(lp);
        // One line with an end ellipsis keeps a long label from growing the row, while the minimum
        // height keeps an empty or short label from collapsing below the medium text height.
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setLines(1);
        button.setMinimumHeight(TextMetrics.textHeightMedium);
        return button;
    }

    /**
     * Creates a table header cell referring to the column at the specified index.
     */
    public static SelectableTableRow createHeaderCell(Context ctx, SearchFilter f, int colIndex, boolean enableSorting, byte width) {
        // The filter gives the selection colour plus the visibility and colour id for colIndex;
        // enableSorting is passed straight to the row, and the last constructor argument is always
        // false here.
        SelectableTableRow r = new SelectableTableRow(ctx, enableSorting, f.getSelectionColor(), f.isVisible(colIndex), f.getColorId(colIndex), false);
        // The byte width argument is used only here, as the input to the vertical padding of the
        // header row, not as a layout width.
        ViewStyler.setVerticalPadding(r, width);
        return r;
    }

    /**
     * Shows or hides the two views and sets their minimum heights depending on which of them has text.
     */
    public static void syncTextViewHeights(TextView value, TextView label) {
        // Returns without any change when either view is null. Otherwise visibility and minimum
        // height are set from whether each view holds non-blank text.
        if (value == null || label == null) return;

        boolean isValueEmpty = StringUtils2.isBlank(value.getText().toString());
        boolean isLabelEmpty = StringUtils2.isBlank(label.getText().toString());

        // With no text in either view, the value view stays visible at buttonMinHeight and the
        // label is hidden, so the pair still takes one button height instead of vanishing.
        if (isValueEmpty && isLabelEmpty) {
            value.setMinimumHeight(Dimens.buttonMinHeight);
            label.setMinimumHeight(0);

            value.setVisibility(View.VISIBLE);
            label.setVisibility(View.GONE);
        } else if (!isValueEmpty && !isLabelEmpty) {
            value.setMinimumHeight(0);
            label.setMinimumHeight(0);

            value.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
        } else if (isValueEmpty && !isLabelEmpty) {
            value.setMinimumHeight(0);
            label.setMinimumHeight(Dimens.buttonMinHeight);

            value.setVisibility(View.GONE);
            label.setVisibility(View.VISIBLE);
        } else if (!isValueEmpty && isLabelEmpty) {
            value.setMinimumHeight(Dimens.buttonMinHeight);
            label.setMinimumHeight(0);

            value.setVisibility(View.VISIBLE);
            label.setVisibility(View.GONE);
        }
    }

    /**
     * Checks if view has associated cell position
     */
    public static boolean hasCellPosition(View v) {
        // A GridPoint as the plain tag marks a view that carries a cell position; tagCellPosition,
        // createEmptyCell and the success path of createItemView set one, while createItemView's
        // placeholder holds an Integer and so gives false.
        return (v.getTag() != null && v.getTag() instanceof GridPoint);
    }

    /**
     * Creates the table cell layout wrapping the view of one row/column cell and its value info label.
     */
    public static LinearLayout createCellLayout(Context context, boolean enabled, DataReader reader, int row, int column, ErrorHandler errorHandler, ScreenListener screenListener, Hashtable<String, String> dataCopy, ValueCallback3 valueCallback, ControlCallback controlCallback, int rowHeight, int[] columnWeights, View.OnLongClickListener onLongClickListener, View.OnClickListener onClickListener, TableCellCallback tableFieldSelectListener) {
        // The inner cell is built first because its class decides below which listener setters
        // apply; rowHeight reaches createTableCell as the minimum height that only the stepper
        // types 20 and 21 use.
        View cell = createTableCell(context, enabled, reader, row, column, errorHandler, screenListener, dataCopy, valueCallback, controlCallback, rowHeight);
        // The long-click listener is set before the type-specific setup below, which sets it again
        // on TableEditText2 and TableTextButton cells, so every cell answers long clicks the same
        // way.
        cell.setOnLongClickListener(onLongClickListener);
        // The inner cell needs its own position tags because listeners receive the cell itself,
        // not the wrapper, when it is clicked or focused.
        tagCellPosition(cell, row, column);
        // columnWeights must have an entry at column; zero width plus that weight shares the row
        // width among cells, e.g. weights 1, 2 and 1 give the middle column half the row.
        TableRow.LayoutParams cellLayoutParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, columnWeights[column]);
        cellLayoutParams.leftMargin = Dimens.gridGapSmall;
        cellLayoutParams.topMargin = Dimens.gridGapSmall;
        cellLayoutParams.rightMargin = Dimens.gridGapSmall;
        cellLayoutParams.bottomMargin = Dimens.gridGapSmall;

        // Defaults used when the reader has no data at this position: alignment 1, which the
        // switch below turns into top, field type 0 and read-only. A read that succeeds before the
        // exception keeps its value, so a failure in isEditable still keeps the alignment and
        // field type already read.
        byte align = 1;
        byte fieldType = 0;
        boolean editable = false;
        try {
            align = reader.getVerticalAlignment(row, column);
            fieldType = reader.getFieldType(row, column);
            editable = reader.isEditable(row, column);
        } catch (PositionException e) {
            // keep the defaults
        }

        // Written even when createTableCell returned its empty fallback view, so updateTableCell
        // can later compare the next field type with this one; for a cell built normally these
        // repeat what applyCellTags already stored.
        cell.setTag(R.id.tag_constraint, Byte.valueOf(fieldType));
        cell.setTag(R.id.tag_editfield_readonly, Boolean.valueOf(!editable));
        // The wrapper gets the click and long-click listeners and the same position tags, so a tap
        // on its padding around the inner view still reports this cell.
        LinearLayout lcell = new LinearLayout(context);
        lcell.setOnLongClickListener(onLongClickListener);
        lcell.setOnClickListener(onClickListener);
        tagCellPosition(lcell, row, column);
        // Values 0, 1 and 2 choose centre, top and bottom for both the wrapper's place in the row
        // and the placement of its children; any other value leaves the wrapper's gravity at its
        // default and the row's at unspecified.
        switch (align) {
            case 0:
                cellLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                lcell.setGravity(Gravity.CENTER_VERTICAL);
                break;
            case 1:
                cellLayoutParams.gravity = Gravity.TOP;
                lcell.setGravity(Gravity.TOP);
                break;
            case 2:
                cellLayoutParams.gravity = Gravity.BOTTOM;
                lcell.setGravity(Gravity.BOTTOM);
                break;
            default:
                break;
        }

        // Each known table widget gets the value-change and field-select listeners through its own
        // setter, since they are called on each concrete class. The instanceof chain stops at the
        // first match, so a view that is an instance of two listed classes is set up by whichever
        // comes first in this order.
        if (cell instanceof TableAutoSuggestEditText) {
            ((TableAutoSuggestEditText) cell).setValueChangeListener(valueCallback);
            ((TableAutoSuggestEditText) cell).setTableFieldSelectListener(tableFieldSelectListener);
        } else if (cell instanceof TableEditText) {
            ((TableEditText) cell).setValueChangeListener(valueCallback);
            ((TableEditText) cell).setTableFieldSelectListener(tableFieldSelectListener);
        } else if (cell instanceof TableChoiceButton) {
            ((TableChoiceButton) cell).setValueChangeListener(valueCallback);
            ((TableChoiceButton) cell).setTableFieldSelectListener(tableFieldSelectListener);
        } else if (cell instanceof TableIconButton) {
            ((TableIconButton) cell).setValueChangeListener(valueCallback);
            ((TableIconButton) cell).setTableFieldSelectListener(tableFieldSelectListener);
        } else if (cell instanceof TableCheckBox) {
            ((TableCheckBox) cell).setValueChangeListener(valueCallback);
            ((TableCheckBox) cell).setTableFieldSelectListener(tableFieldSelectListener);
        } else if (cell instanceof TableDateField) {
            ((TableDateField) cell).setValueChangeListener(valueCallback);
            ((TableDateField) cell).setTableFieldSelectListener(tableFieldSelectListener);
        } else if (cell instanceof TableRow2) {
            ((TableRow2) cell).setValueChangeListener(valueCallback);
            ((TableRow2) cell).setTableFieldSelectListener(tableFieldSelectListener);
        } else if (cell instanceof TableEditText2) {
            ((TableEditText2) cell).setValueChangeListener(valueCallback);
            ((TableEditText2) cell).setOnLongClickListener(onLongClickListener);
            ((TableEditText2) cell).setTableFieldSelectListener(tableFieldSelectListener);
        } else if (cell instanceof TableTextButton) {
            ((TableTextButton) cell).setTableFieldSelectListener(tableFieldSelectListener);
            ((TableTextButton) cell).setOnLongClickListener(onLongClickListener);
            ((TableTextButton) cell).setValueChangeListener(valueCallback);
        } else {
            // Views outside the listed widget classes, for example the image LinearLayout of type
            // 12 or the empty fallback View, only receive the plain click listener and no value or
            // field-select callbacks.
            cell.setOnClickListener(onClickListener);
        }

        // Vertical, so the value-info label stacks below the cell. updateCellContent depends on
        // this layout and reads child 0 as the value view and child 1 as the label.
        lcell.setOrientation(LinearLayout.VERTICAL);

        lcell.setLayoutParams(cellLayoutParams);
        // Stores the row index again on the wrapper; tagCellPosition above already wrote the same
        // value under this key.
        lcell.setTag(R.id.tag_table_row_idx, new Integer(row));
        lcell.addView(cell);

        // The cell's field type is passed as the byte that TokenClassifier.isEditableType checks,
        // so that check decides whether the label below the cell also reports value changes.
        TableTextButton tvi = createValueCell(context, reader, row, column, fieldType, onLongClickListener, valueCallback, tableFieldSelectListener);
        lcell.addView(tvi);

        // Run after both children exist, since the height rule needs the text of the cell and of
        // the label together.
        syncLabelHeight(cell, tvi);

        return lcell;
    }

    /**
     * Resets the label's minimum height first, then moves buttonMinHeight onto whichever view has
     * text, but only for TableTextButton cells; other cell classes keep their own heights and
     * leave the label at zero. Example: an empty button with label "kg" gives the button 0 and the
     * label buttonMinHeight, so the pair keeps at least that height. Unlike syncTextViewHeights,
     * visibility is untouched here; bindCellText already hides a blank label.
     */
    public static void syncLabelHeight(View cell, TextView tvi) {
        tvi.setMinimumHeight(0);
        if ((cell == null) || !(cell instanceof TableTextButton)) return;

        boolean isCellEmpty = StringUtils2.isBlank(((TableTextButton) cell).getText().toString());
        boolean isTviEmpty = StringUtils2.isBlank(tvi.getText().toString());

        if (isCellEmpty && isTviEmpty) {
            cell.setMinimumHeight(Dimens.buttonMinHeight);
            tvi.setMinimumHeight(0);

        } else if (!isCellEmpty && !isTviEmpty) {
            cell.setMinimumHeight(0);
            tvi.setMinimumHeight(0);

        } else if (isCellEmpty && !isTviEmpty) {
            cell.setMinimumHeight(0);
            tvi.setMinimumHeight(Dimens.buttonMinHeight);

        } else if (!isCellEmpty && isTviEmpty) {
            cell.setMinimumHeight(Dimens.buttonMinHeight);
            tvi.setMinimumHeight(0);

        }
    }

    public static void updateCellContent(ViewGroup cellContainer, DataReader fms, int row, int column, ErrorHandler errReg) {
        // Needs a container with at least two children, as createCellLayout builds it; a null or
        // smaller container is left as it is.
        if (cellContainer == null || cellContainer.getChildCount() <= 1) return;

        View value = cellContainer.getChildAt(0);
        // Child 1 must be a TextView here and a TableTextButton further down, where bindCellText
        // is called on it, or a ClassCastException leaves the method.
        TextView uLa = (TextView) cellContainer.getChildAt(1);

        if (value == null) {
            return;
        }
        if (uLa == null) {
            return;
        }
        cellContainer.getContext();

        // Most reader values are read before any view changes, so a PositionException there leaves
        // the value view untouched. Reads made inside a case can still fail after some setters
        // have run.
        try {
            byte valueFormat = fms.getValueFormat(row, column);
            Color2 fontColor = fms.getFontColor(row, column);
            byte fontStyle = fms.getFontStyle(row, column);
            String content = fms.getValue(row, column);
            byte transferType = fms.getFieldType(row, column);
            boolean editable = fms.isEditable(row, column);
            String captionSecundary = fms.getColumnTitle(column);
            Color2 captionColor = fms.getCaptionColor(row, column);
            byte captionStyle = fms.getCaptionStyle(row, column);
            // The smallest screen dimension is what TableRow2 receives as its width argument in
            // the type 6 branch.
            int width = ClientProxy.getInstance().getSmallestDimension();
            Bitmap mainIcon = (Bitmap) fms.getImage(row, column);
            boolean changedBackgroundColor = fms.hasBackgroundColor(row, column);
            int newBackgroundColor = fms.getBackgroundColor(row, column);
            fms.isImmediateCallback(row, column);
            LabelItem[] optionParamsLabels = fms.getOptions(row, column);
            // readOptionLabels returns null when the position has no option list, and the suggest
            // branch passes that null on as is.
            String[] enumerationLabels = readOptionLabels(row, column, fms);
            byte labelTransferAttr = fms.getSuggestMode(row, column);
            int[] columnWeights = fms.getButtonSizes(row, column);

            ColorScheme colorScheme = fms.getColorScheme();
            ValueProvider valueProvider = fms.getValueProvider();

            // Each branch casts the value view without checking, so the view must be the class
            // that createTableCell builds for this same field type; a view built for another type
            // throws ClassCastException here.
            switch (transferType) {
                case 6: {
                    Log.i("moviii", "*** UpdateTableFieldView");

                    // Type 6 cells are TableRow2 views; applyValue passes the column title as the
                    // caption and the options as they are, with no selection resolved by
                    // resolveLabels.
                    TableRow2 exEdit = (TableRow2) value;
                    exEdit.applyValue(captionSecundary, captionColor, captionStyle,
                            content, optionParamsLabels, editable, fontColor, fontStyle, width);

                    // The text field background is rebuilt on every update from the current
                    // background flag, colour and editable state, so a change in either shows at
                    // once.
                    ViewUtils.setBackground(exEdit, ViewStyleFactory.createTextFieldDrawable(colorScheme, changedBackgroundColor, newBackgroundColor, editable));
                    ViewStyler.applyEditTextStyle(exEdit, fontColor, fontStyle);

                    // Despite sitting under every edit case, bindEditTextValue only refreshes the
                    // hint from the reader.
                    bindEditTextValue(row, column, fms, colorScheme, exEdit);
                }
                break;
                case 8:
                case 13:
                case 15:
                case 16:
                case 25:
                case 26:
                case 27:
                case 36: {
                    TableTextButton textButton = (TableTextButton) value;
                    ViewStyler.applyTextViewStyle(textButton, fontColor, fontStyle);
                    // The text is formatted by DateLabelUtil from the field type and value format,
                    // so these types show a formatted label rather than raw content.
                    textButton.setText(DateLabelUtil.getDateLabelValue(null, null, transferType, content, valueFormat));
                    // Without a reader background the old colour is not cleared, so a colour set
                    // earlier stays on the button.
                    if (changedBackgroundColor) {
                        textButton.setBackgroundColor(newBackgroundColor);
                    }
                }
                break;
                case 11: {
                    // Any non-blank content counts as checked, e.g. "X" or "1"; null, empty or
                    // whitespace content leaves the box unchecked.
                    boolean isChecked = !StringUtils2.isBlank(content);
                    TableCheckBox tableCheckBox = (TableCheckBox) value;
                    tableCheckBox.applyCheckedState(editable, isChecked);
                    if (changedBackgroundColor) {
                        // The background colour goes onto the checkbox's inner highlight layout,
                        // not onto the TableCheckBox itself.
                        tableCheckBox.getHighlightCheckBoxItemLayout().setBackgroundColor(newBackgroundColor);
                    }
                    // The font style byte is used as horizontal alignment here: 0 left, 1 right, 2
                    // centred, any other value left, always anchored at the top.
                    switch (fontStyle) {
                        case 0:
                            tableCheckBox.setGravity(Gravity.TOP | Gravity.LEFT);
                            break;
                        case 1:
                            tableCheckBox.setGravity(Gravity.TOP | Gravity.RIGHT);
                            break;
                        case 2:
                            tableCheckBox.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            break;
                        default:
                            tableCheckBox.setGravity(Gravity.TOP | Gravity.LEFT);
                            break;
                    }
                }
                break;
                case 12: {
                    // Type 12 cells are the LinearLayout from createTableCell with the ImageView
                    // as child 0; a null image keeps the bitmap shown before.
                    ImageView iv = (ImageView) ((LinearLayout) value).getChildAt(0);
                    if (mainIcon != null) {
                        iv.setImageBitmap(mainIcon);
                    }
                }
                break;
                case 14: {
                    TableChoiceButton choiceButton = (TableChoiceButton) value;
                    // The button reads label, sizes, caption colour and style and alignment afresh
                    // from the reader; a PositionException from these reads skips the rest of the
                    // update.
                    choiceButton.applyContent(mainIcon, fms.getButtonLabel(row, column), fms.getButtonSizes(row, column), fms.getCaptionColor(row, column), fms.getCaptionStyle(row, column), fms.isRightAligned(row, column), editable);
                }
                break;
                case 19: {
                    TextItemLabel dLabel = (TextItemLabel) value;
                    // Only the colour and the dynamic label spec are applied; the font style read
                    // above is not passed here.
                    dLabel.setLabel(fontColor, fms.getDynamicLabel(row, column));
                }
                break;
                case 20:
                case 21: {
                    TableEditText2 txtEdit2 = (TableEditText2) value;
                    // The stepper receives range, step and picker type again on every update, so a
                    // changed minimum or maximum takes effect without rebuilding the cell.
                    txtEdit2.update(content, fms.getMinValue(row, column), fms.getMaxValue(row, column), fms.getPickerStep(row, column), fms.getPickerType(row, column), editable, fontColor, fontStyle, newBackgroundColor, changedBackgroundColor, fms.getEditSettings());
                }
                break;
                case 28:
                case 29: {
                    // For type 29 the shown text is the secondary key of the selected option,
                    // found by parseTableExpendableEditData; type 28 shows the raw content
                    // unchanged.
                    String dropDownNewContent = transferType == 29 ? parseTableExpendableEditData(content, optionParamsLabels) : content;

                    TableAutoSuggestEditText autoSuggestEditText = (TableAutoSuggestEditText) value;
                    autoSuggestEditText.setValue(transferType, editable, dropDownNewContent,
                            changedBackgroundColor, newBackgroundColor, enumerationLabels, labelTransferAttr);

                    bindEditTextValue(row, column, fms, colorScheme, autoSuggestEditText);
                }
                break;
                case 30: {
                    // The icon template is read from the reader as a whole, not per cell, and
                    // applyDrawables gets it together with the cell's button sizes, read into
                    // columnWeights above.
                    byte iconTemplate = fms.getIconTemplate();
                    TableIconButton iconButton = (TableIconButton) value;
                    iconButton.applyDrawables(mainIcon, iconTemplate, columnWeights, fms.isRightAligned(row, column), fms.getCaptionColor(row, column), editable);
                }
                break;
                // The date is parsed from the raw content by field type, with errors reported to
                // errReg; the date field then takes hint, background and font straight from the
                // reader.
                case 65:
                case 66:
                case 67:
                    ((TableDateField) value).setValue(DateUtils2.parseDate(content, transferType, errReg), fms.getHint(row, column), editable,
                            fms.hasBackgroundColor(row, column), fms.getBackgroundColor(row, column), fms.getFontColor(row, column), fms.getFontStyle(row, column), colorScheme, valueProvider);
                    break;
                default: {
                    // Field types without a case of their own land here and must have been built
                    // as a TableEditText.
                    TableEditText tve = (TableEditText) value;
                    ViewStyler.setEditable(tve, editable);
                    // Text is only replaced when it differs, so an unchanged value neither moves
                    // the cursor nor fires the field's text watchers while the user is typing.
                    if (!StringUtils2.equalsNullSafe(tve.getText().toString(), content)) {
                        tve.setText(content);
                    }
                    tve.setSelectAllOnFocus(true);
                    // Validity is computed from the new content with no option list and stored
                    // both on the field and under tag_field_valid, so code reading either place
                    // sees the same result.
                    tve.valid = InputValidator.validate(content, transferType, editable, null);

                    tve.setTag(R.id.tag_field_valid, Boolean.valueOf(tve.valid));
                    // updateBackgrounds stores the background settings and refreshBackground then
                    // draws them, so both calls are needed for a new colour to show.
                    tve.updateBackgrounds(changedBackgroundColor, newBackgroundColor, editable);
                    tve.refreshBackground();
                    // The editable flag is set on the field directly as well as through
                    // ViewStyler.setEditable above.
                    tve.editable = editable;

                    bindEditTextValue(row, column, fms, colorScheme, tve);
                }
                break;
            }
        } catch (PositionException x) {
            // the cell keeps its previous content
        }

        // Runs after the try, so the value-info label is refreshed even when the value view could
        // not be.
        bindCellText((TableTextButton) uLa, fms, row, column);
        syncLabelHeight(value, uLa);
    }

    /**
     * Refreshes a MultiTextItem in place: column title and subtitle first, then the value view by
     * field type, then the value-info text and layout. A null item is ignored.
     */
    public static void updateItemContent(MultiTextItem item, DataReader fms, int row, int column, ErrorHandler errReg, ScreenListener screenListener) {
        if (item == null) return;

        // Bound before the try, so title and subtitle update even when the cell position has no
        // data.
        bindLabel(item.getLabelView(), fms, column);
        bindSubLabel(item.getSubTextView(), fms, column);

        View value = item.getValueView();

        try {
            byte valueFormat = fms.getValueFormat(row, column);
            Color2 fontColor = fms.getFontColor(row, column);
            byte fontStyle = fms.getFontStyle(row, column);
            String captionMain = fms.getValue(row, column);
            String captionHint = fms.getHint(row, column);
            byte transferType = fms.getFieldType(row, column);
            boolean editable = fms.isEditable(row, column);
            String captionSecundary = fms.getColumnTitle(column);
            Color2 captionColor = fms.getCaptionColor(row, column);
            byte captionStyle = fms.getCaptionStyle(row, column);
            int width = ClientProxy.getInstance().getSmallestDimension();
            Bitmap mainIcon = (Bitmap) fms.getImage(row, column);
            boolean changedBackgroundColor = fms.hasBackgroundColor(row, column);
            int newBackgroundColor = fms.getBackgroundColor(row, column);
            // Unlike updateCellContent, the immediate-callback flag is used here; it goes to the
            // suggest and default edit fields so they know when to report changes.
            boolean immediateCallback = fms.isImmediateCallback(row, column);
            LabelItem[] optionParamsLabels = fms.getOptions(row, column);
            String[] enumerationLabels = readOptionLabels(row, column, fms);
            byte labelTransferAttr = fms.getSuggestMode(row, column);
            boolean skipAnimation = fms.isSkipAnimation(row, column);
            int[] columnWeights = fms.getButtonSizes(row, column);

            ColorScheme colorScheme = fms.getColorScheme();
            ValueProvider valueProvider = fms.getValueProvider();

            // Each branch casts the value view to the text-item widget that createItemView builds
            // for the same field type; a different view class throws ClassCastException.
            switch (transferType) {
                case 6: {
                    SelectionEditText exEdit = (SelectionEditText) value;
                    exEdit.reload(captionSecundary, captionColor, captionStyle,
                            captionMain, optionParamsLabels, editable, fontColor, fontStyle, width);

                    ViewUtils.setBackground(exEdit, ViewStyleFactory.createTextFieldDrawable(colorScheme, changedBackgroundColor, newBackgroundColor, editable));
                    ViewStyler.applyEditTextStyle(exEdit, fontColor, fontStyle);

                    // The hint is drawn in the scheme's hint colour; the same call is repeated for
                    // the other editable types below.
                    ViewStyler.setStyledHint(captionHint, colorScheme.getHintColor(), exEdit);
                }
                break;
                case 8:
                case 13:
                case 15:
                case 16:
                case 25:
                case 26:
                case 27:
                case 36: {
                    ValueTextView textView = (ValueTextView) value;
                    ViewStyler.applyTextViewStyle(textView, fontColor, fontStyle);
                    textView.setText(DateLabelUtil.getDateLabelValue(null, null, transferType, captionMain, valueFormat));
                    if (changedBackgroundColor) {
                        textView.setBackgroundColor(newBackgroundColor);
                    }
                }
                break;
                case 11: {
                    // As in updateCellContent, any non-blank content checks the box.
                    boolean isChecked = !StringUtils2.isBlank(captionMain);
                    TextItemSelector checkBox = (TextItemSelector) value;
                    checkBox.updateSelection(isChecked, editable);
                    if (changedBackgroundColor) {
                        checkBox.getHighlightCheckBoxItemLayout().setBackgroundColor(newBackgroundColor);
                    }
                    switch (fontStyle) {
                        case 0:
                            checkBox.setGravity(Gravity.TOP | Gravity.LEFT);
                            break;
                        case 1:
                            checkBox.setGravity(Gravity.TOP | Gravity.RIGHT);
                            break;
                        case 2:
                            checkBox.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            break;
                        default:
                            checkBox.setGravity(Gravity.TOP | Gravity.LEFT);
                            break;
                    }
                }
                break;
                case 12: {
                    // Unlike the table version, the image branch also applies the font style as
                    // alignment: 0 left, 1 right, 2 centred, others left, all vertically centred.
                    LinearLayout ll = (LinearLayout) value;
                    ImageView iv = (ImageView) ll.getChildAt(0);
                    if (mainIcon != null) {
                        iv.setImageBitmap(mainIcon);
                    }
                    switch (fontStyle) {
                        case 0:
                            ll.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            break;
                        case 1:
                            ll.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                            break;
                        case 2:
                            ll.setGravity(Gravity.CENTER);
                            break;
                        default:
                            ll.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            break;
                    }
                }
                break;
                case 14: {
                    TextItemButton buttonItem = (TextItemButton) value;
                    buttonItem.updateContent(mainIcon, fms.getButtonLabel(row, column), fms.getButtonSizes(row, column), fms.getCaptionColor(row, column), fms.getCaptionStyle(row, column), fms.isRightAligned(row, column), editable);
                }
                break;
                case 19: {
                    TextItemLabel dLabel = (TextItemLabel) value;
                    dLabel.setLabel(fontColor, fms.getDynamicLabel(row, column));
                }
                break;
                case 20:
                case 21: {
                    TextItemRow txtEdit2;
                    // The second branch compiles only because TableEditText2 is a kind of
                    // TextItemRow, so either view class can be updated through the same call.
                    if (value instanceof TextItemRow) {
                        txtEdit2 = (TextItemRow) value;
                    } else {
                        txtEdit2 = (TableEditText2) value;
                    }
                    txtEdit2.update(captionMain, fms.getMinValue(row, column), fms.getMaxValue(row, column), fms.getPickerStep(row, column), fms.getPickerType(row, column), editable, fontColor, fontStyle, newBackgroundColor, changedBackgroundColor, fms.getEditSettings());

                    // Only type 21 shows a hint, on the stepper's text field; type 20 has none.
                    if (transferType == 21) {
                        ViewStyler.setStyledHint(captionHint, colorScheme.getHintColor(), txtEdit2.getStepperEditText());
                    }
                }
                break;
                case 28:
                case 29: {
                    // Type 29 shows the selected option's text, type 28 the raw content, the same
                    // rule as in updateCellContent.
                    String dropDownNewContent = transferType == 29 ? parseTableExpendableEditData(captionMain, optionParamsLabels) : captionMain;
                    AutoSuggestEditText autoSuggestEditText = (AutoSuggestEditText) value;
                    // init is called again with all settings, including the screen listener and
                    // edit settings, so the field is set up the same way as when it was first
                    // built.
                    autoSuggestEditText.init(transferType, editable, changedBackgroundColor, newBackgroundColor, dropDownNewContent, fontColor, fontStyle, colorScheme, valueProvider, immediateCallback, screenListener, enumerationLabels, labelTransferAttr, skipAnimation, fms.getEditSettings());

                    ViewStyler.setStyledHint(captionHint, colorScheme.getHintColor(), autoSuggestEditText);
                }
                break;
                case 30: {
                    IconButtonItem iconButtonField = (IconButtonItem) value;
                    byte iconTemplate = fms.getIconTemplate();
                    iconButtonField.applyDrawables(mainIcon, iconTemplate, columnWeights, fms.isRightAligned(row, column), fms.getCaptionColor(row, column), editable);
                }
                break;
                case 65:
                case 66:
                case 67: {
                    // Written with the full name because the imported DateTimeEditText is the
                    // picker class used by readCellValue, a different class.
                    com.zenlaro.client.android.ui.textitem.widget.DateTimeEditText dateTimeEdit = (com.zenlaro.client.android.ui.textitem.widget.DateTimeEditText) value;
                    dateTimeEdit.setValue(DateUtils2.parseDate(captionMain, transferType, errReg), captionHint, editable, changedBackgroundColor, newBackgroundColor, fontColor, fontStyle, colorScheme, valueProvider);
                    ViewStyler.setStyledHint(captionHint, colorScheme.getHintColor(), dateTimeEdit);
                }
                break;
                default: {
                    TextItemEditText exEdit = (TextItemEditText) value;
                    exEdit.init(transferType, editable,
                            changedBackgroundColor, newBackgroundColor,
                            captionMain, fontColor, fontStyle,
                            colorScheme, valueProvider, immediateCallback, screenListener, fms.getEditSettings());

                    ViewStyler.setStyledHint(captionHint, colorScheme.getHintColor(), exEdit);
                }
                break;
            }
        } catch (PositionException x) {
            // the value view keeps its previous content
        }

        // Called after the try, so the value-info text is refreshed even after a
        // PositionException, and updateLayout then recalculates the item's layout.
        bindLabelAt(item.getValueInfoTextView(), fms, row, column);
        item.updateLayout(false);
    }

    /**
     * Builds the label under a cell from the reader's value info. It carries the cell position and
     * the long-click and field-select listeners, so it reports the same cell as the view above it.
     */
    public static TableTextButton createValueCell(Context context, DataReader fms, int row, int column, byte labelTransferAttr, View.OnLongClickListener longClick, ValueCallback3 valueCallback, TableCellCallback tableFieldSelectListener) {

        TableTextButton uLabel = new TableTextButton(context);

        uLabel.setOnLongClickListener(longClick);
        uLabel.setTableFieldSelectListener(tableFieldSelectListener);
        tagCellPosition(uLabel, row, column);

        // Only when the passed byte is an editable type according to TokenClassifier does the
        // label also get the value-change listener.
        if (TokenClassifier.isEditableType(labelTransferAttr)) {

            uLabel.setValueChangeListener(valueCallback);

        }
        // The label is hidden when its text is blank, so a cell without value info takes no extra
        // height.
        bindCellText(uLabel, fms, row, column);

        return uLabel;
    }

    /**
     * A position with no data hides the label instead of showing old text.
     */
    private static void bindCellText(TableTextButton uLabel, DataReader fms, int row, int column) {
        try {
            String uText = fms.getValueInfo(row, column);
            uLabel.setText(uText);
            ViewStyler.applyTextViewStyle(uLabel, fms.getValueInfoColor(row, column), fms.getValueInfoStyle(row, column));
            uLabel.setVisibility(StringUtils2.isBlank(uText) ? View.GONE : View.VISIBLE);
        } catch (PositionException e) {
            uLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the current value from a cell view, choosing how by the reader's field type for that
     * position. A null view gives the reader's stored value. Unlisted types, and positions where
     * the reader has no data, give null.
     */
    public static String readCellValue(DataReader dataReader, View view, int row, int column) {
        String value = null;
        try {
            // The field type is read before the null view test, so even the null-view fallback
            // returns null when the position has no data.
            byte fieldType = dataReader.getFieldType(row, column);

            if (view == null) {
                value = dataReader.getValue(row, column);
            } else {
                switch (fieldType) {
                    // These types are trimmed, but only when non-blank: "  12 " becomes "12",
                    // while "   " is returned unchanged rather than as an empty string.
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                    case 28:
                    case 29:
                        value = ((EditText) view).getText().toString();
                        if (!StringUtils2.isBlank(value)) {
                            value = value.trim();
                        }
                        break;
                    // Types 2, 5 and 35 return the text exactly as typed, keeping surrounding
                    // spaces.
                    case 2:
                    case 5:
                    case 35:
                        value = ((EditText) view).getText().toString();
                        break;
                    case 6: {
                        ChoiceEditText dauo = (ChoiceEditText) view;
                        // The dropdown's own value is mapped through the reader for this position
                        // rather than read as visible text.
                        value = dataReader.resolveDropDownValue(row, column, dauo.getDropDownValue());
                    }
                    break;
                    // Type 7 also returns the raw text without trimming.
                    case 7:
                        value = ((EditText) view).getText().toString();
                        break;
                    case 8:
                    case 13:
                    case 15:
                    case 16:
                    // Types 25 to 27 are not in this group, so for them the method returns null.
                    case 36: {
                        TextView tview = (TextView) view;
                        value = tview.getText().toString().trim();
                    }
                    break;
                    case 11: {
                        HighlightCheckBoxItemView v = (HighlightCheckBoxItemView) view;
                        // A checked box reads as "X" and an unchecked one as the empty string,
                        // never null; createTableCell checks a box when the value equals "X" in
                        // any case, so a read value built into a new cell keeps its state.
                        value = "";
                        if (v.isSelected()) {
                            value = "X";
                        }
                    }
                    break;
                    case 14: {
                        ZenlaroCompoundButton b = (ZenlaroCompoundButton) view;
                        value = b.getText().toString().trim();
                    }
                    break;
                    case 20:
                    case 21: {
                        TextItemRow fe = (TextItemRow) view;
                        // Stepper types return whatever the TextItemRow reports, so the view must
                        // be a TextItemRow, as TableEditText2 is.
                        value = fe.getValue();
                    }
                    break;
                    case 30: {
                        IconButtonItem b = (IconButtonItem) view;
                        value = b.getIconButtonText().trim();
                    }
                    break;
                    case 65:
                    case 66:
                    case 67: {
                        DateTimeEditText textField = (DateTimeEditText) view;
                        // The date comes back as the field's own string form, not the reader's
                        // value.
                        value = textField.getDateAsString();
                    }
                    break;
                    default:
                        // Types such as 12 and 19, an image or a label, have no user value and
                        // give null.
                        value = null;
                        break;
                }
            }

        } catch (PositionException e) {
            // The reader's exception describes which position failed; the method then returns
            // null.
            Log.e("TableUtil", "Error getting event data. Table cell (" + e.describe() + ") is not initialized.");
            value = null;
        }
        return value;
    }

    /**
     * Builds an input view for one search filter field rather than a table cell: option fields for
     * types 6 and 11, a date field for 25 to 27 and 65 to 67, an empty LinearLayout for 12, and a
     * SearchEditText for all others. Unlike the table builders, it sets no tags and uses no
     * DataReader.
     */
    public static View createEditCell(Context context, String title, Color2 titleColor, byte titleStyle, String content, Color2 fontColor, byte fontStyle, byte filterFieldType, LabelItem[] enumerationList, ColorScheme colorScheme, ValueProvider valueProvider, ErrorHandler processExceptionHandler, ScreenListener screenListener, byte valueFormat, Paint2 paintCal, Paint2 paintPreCal, Color2 todayColor, Color2 dayColor) {

        // The text provider supplies the two checkbox captions by key; the smallest screen
        // dimension is the width given to the option fields.
        ValueCodec textProvider = ClientProxy.getInstance().textProvider;
        int width = ClientProxy.getInstance().getSmallestDimension();
        View ret;

        switch (filterFieldType) {
            case 6: {
                OptionTextField exOptionEdit = new OptionTextField(context, false, title, titleColor, titleStyle,
                        content, enumerationList, fontColor, fontStyle, width, colorScheme, valueProvider,
                        screenListener, todayColor, dayColor);
                // Filter fields use the editable text field background with the background flag
                // off, whatever the field's own state.
                ViewUtils.setBackground(exOptionEdit, ViewStyleFactory.createTextFieldDrawable(colorScheme, false, -1, true));
                ret = exOptionEdit;
            }
            break;
            case 11: {
                // A type 11 filter offers three options with ranks 0, 1 and 2: one with an empty
                // caption, one with the not-selected caption, and one keyed "X", the value
                // readCellValue returns for a checked box. The true argument passed to the field
                // differs from the false used for type 6.
                LabelItem[] checkBoxOptions = {
                        new LabelItem("CODE_CHKBOX_NOFILTER", "", 0),
                        new LabelItem("CODE_CHKBOX_UNSELECTED", textProvider.decrypt("search-not-selected"), 1),
                        new LabelItem("X", textProvider.decrypt("search-selected"), 2)};

                OptionTextField exOptionEdit = new OptionTextField(context, true, title, titleColor, titleStyle,
                        content, checkBoxOptions, fontColor, fontStyle, width, colorScheme, valueProvider,
                        screenListener, todayColor, dayColor);
                ViewUtils.setBackground(exOptionEdit, ViewStyleFactory.createTextFieldDrawable(colorScheme, false, -1, true));
                ret = exOptionEdit;
            }
            break;
            case 12:
                ret = new LinearLayout(context);
                break;
            case 25:
            case 26:
            case 27:
            case 65:
            case 66:
            case 67: {
                // The content is parsed into a Date by filter type, with parse errors sent to
                // processExceptionHandler; the date field shows it with an empty hint.
                Date date = DateUtils2.parseDate(content, filterFieldType, processExceptionHandler);
                DateFilterField dateField = new DateFilterField(context, filterFieldType, valueFormat, valueProvider,
                        paintCal, paintPreCal, title, colorScheme, todayColor);
                dateField.setDate(date, "", fontColor, fontStyle, colorScheme, valueProvider);
                ret = dateField;
            }
            break;
            default: {
                // The drawable is built before the field so it can be set as the background right
                // after construction.
                StateListDrawable drawable = ViewStyleFactory.createTextFieldDrawable(colorScheme, false, -1, true);
                SearchEditText lEdit = new SearchEditText(context);

                ViewUtils.setBackground(lEdit, drawable);

                // Several types collapse onto fewer setup types: 2, 16, 20, 21, 35 and 36 are set
                // up as type 2 with raw content; 5 and 15 as type 5 with content formatted under
                // their own type; every other type keeps its own type and gets formatted content.
                // Example: type 36 content is passed raw, type 15 content is first formatted as
                // type 15.
                switch (filterFieldType) {
                    case 2:
                    case 16:
                    case 20:
                    case 21:
                    case 35:
                    case 36:
                        lEdit.setup((byte) 2, content, valueProvider, screenListener);
                        break;
                    case 5:
                    case 15:
                        lEdit.setup((byte) 5, DateLabelUtil.getDateLabelValue(null, null, filterFieldType, content, valueFormat), valueProvider, screenListener);
                        break;
                    default:
                        lEdit.setup(filterFieldType, DateLabelUtil.getDateLabelValue(null, null, filterFieldType, content, valueFormat), valueProvider, screenListener);
                        break;
                }

                // The highlight colour from the scheme is used for selected text in the field.
                lEdit.setHighlightColor(colorScheme.getHighlightColor());

                ViewStyler.setImeAction(lEdit, 6);

                // The handler receives the field itself, so it acts on that field when the
                // keyboard action key is pressed.
                lEdit.setOnEditorActionListener(new EditorActionHandler(lEdit));

                ViewStyler.applyEditTextStyle(lEdit, fontColor, fontStyle);

                ret = lEdit;
            }
            break;
        }

        // Only TextView results get 5 dp of left and right padding; the empty LinearLayout of type
        // 12 and any other non-TextView result keep their own padding.
        if (ret instanceof TextView) {
            int paddingx = (int) DisplayUtils.dpToPx(5f);

            ((TextView) ret).setPadding(paddingx, ((TextView) ret).getPaddingTop(), paddingx, ((TextView) ret).getPaddingBottom());
        }
        return ret;
    }

    /**
     * Creates the value view of a cell shown as a text item.
     */
    public static View createItemView(Context context,
            boolean enabled, DataReader dataReader,
            int row, int column,
            ErrorHandler errorRegistry,
            ScreenListener screenListener,
            ValueCallback3 valueCallback,
            ControlCallback controlCallback,
            ViewCallbacks viewCallbacks) {

        // Builds the value view for a cell shown as a text item instead of inside a table row,
        // using the text-item widgets. Types 6, 11, 20, 21, 28, 29, 65 to 67 and the default
        // attach the value-change listener only when editable; the text types in case 8, type 14
        // and type 30 always attach it.
        View ret;
        // All reader values at the top are read before any view is built, so a PositionException
        // there leaves no half-built view; the fallback placeholder is returned instead.
        try {
            byte valueFormat = dataReader.getValueFormat(row, column);
            LayoutInflater inflater = LayoutInflater.from(context);
            Color2 fontColor = dataReader.getFontColor(row, column);
            byte fontStyle = dataReader.getFontStyle(row, column);
            String content = dataReader.getValue(row, column);
            String hintText = dataReader.getHint(row, column);
            byte transferType = dataReader.getFieldType(row, column);
            boolean editable = dataReader.isEditable(row, column);
            String captionSecundary = dataReader.getColumnTitle(column);
            Color2 captionColor = dataReader.getCaptionColor(row, column);
            byte captionStyle = dataReader.getCaptionStyle(row, column);
            int width = ClientProxy.getInstance().getSmallestDimension();
            Bitmap mainIcon = (Bitmap) dataReader.getImage(row, column);
            boolean changedBackgroundColor = dataReader.hasBackgroundColor(row, column);
            int newBackgroundColor = dataReader.getBackgroundColor(row, column);
            boolean immediateCallback = dataReader.isImmediateCallback(row, column);
            ColorScheme colorScheme = dataReader.getColorScheme();
            ValueProvider valueProvider = dataReader.getValueProvider();
            ValueTextView valueLabel;

            switch (transferType) {
                case 6: {
                    LabelItem[] optionParamsLabels = dataReader.getOptions(row, column);
                    SelectionEditText exOptionEdit = new SelectionEditText(context, captionSecundary, captionColor, captionStyle,
                            content, optionParamsLabels, editable, fontColor, fontStyle, width, colorScheme, valueProvider,
                            screenListener, dataReader.getTodayColor(), dataReader.getDayColor());
                    ViewUtils.setBackground(exOptionEdit, ViewStyleFactory.createTextFieldDrawable(colorScheme, changedBackgroundColor, newBackgroundColor, editable));
                    ViewStyler.applyEditTextStyle(exOptionEdit, fontColor, fontStyle);
                    // A read-only option field gets no value-change listener, so it reports no
                    // changes.
                    if (editable) {
                        exOptionEdit.setValueChangeListener(valueCallback);
                    }
                    ViewStyler.setStyledHint(hintText, colorScheme.getHintColor(), exOptionEdit);
                    ret = exOptionEdit;
                }
                break;
                case 8:
                case 15:
                case 16:
                case 25:
                case 26:
                case 27:
                case 36:
                    // These types become a ValueTextView with DateLabelUtil formatting and always
                    // carry the value-change listener, even when the cell is not editable.
                    valueLabel = new ValueTextView(context);
                    ret = valueLabel;
                    ViewStyler.applyTextViewStyle(valueLabel, fontColor, fontStyle);
                    valueLabel.setText(DateLabelUtil.getDateLabelValue(null, null, transferType, content, valueFormat));
                    valueLabel.setValueChangeListener(valueCallback);
                    if (changedBackgroundColor) {
                        valueLabel.setBackgroundColor(newBackgroundColor);
                    }
                    break;
                case 11: {
                    // Only "X" in any case selects the box; null or any other text leaves it
                    // unselected.
                    boolean isSelected = content != null && content.equalsIgnoreCase("X");
                    TextItemSelector exEdit = new TextItemSelector(context, enabled, isSelected, editable, valueProvider, colorScheme, screenListener);
                    if (changedBackgroundColor) {
                        exEdit.getHighlightCheckBoxItemLayout().setBackgroundColor(newBackgroundColor);
                    }
                    // Font style chooses horizontal alignment at the top: 0 left, 1 right, 2
                    // centred, others left.
                    switch (fontStyle) {
                        case 0:
                            exEdit.setGravity(Gravity.TOP | Gravity.LEFT);
                            break;
                        case 1:
                            exEdit.setGravity(Gravity.TOP | Gravity.RIGHT);
                            break;
                        case 2:
                            exEdit.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            break;
                        default:
                            exEdit.setGravity(Gravity.TOP | Gravity.LEFT);
                            break;
                    }
                    if (editable) {
                        exEdit.setValueChangeListener(valueCallback);
                    }
                    ret = exEdit;
                }
                break;
                case 12: {
                    // The image container is not focusable, so focus moves past it; a null image
                    // leaves the ImageView empty.
                    LinearLayout ll = new LinearLayout(context);
                    ret = ll;
                    ImageView iv = new ImageView(context);
                    ll.addView(iv);
                    ll.setFocusable(false);
                    if (mainIcon != null) {
                        iv.setImageBitmap(mainIcon);
                    }

                    switch (fontStyle) {
                        case 0:
                            ll.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            break;
                        case 1:
                            ll.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                            break;
                        case 2:
                            ll.setGravity(Gravity.CENTER);
                            break;
                        default:
                            ll.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            break;
                    }
                }
                break;
                // Type 13 is handled apart from the other text types: it shows the raw content on
                // one ellipsized line and gets no value-change listener.
                case 13:
                    valueLabel = new ValueTextView(context);
                    ret = valueLabel;
                    ViewStyler.applyTextViewStyle(valueLabel, fontColor, fontStyle);
                    valueLabel.setText(content);
                    valueLabel.setLines(1);
                    valueLabel.setEllipsize(TextUtils.TruncateAt.END);
                    if (changedBackgroundColor) {
                        valueLabel.setBackgroundColor(newBackgroundColor);
                    }
                    break;
                case 14: {
                    // The button takes its image, label, sizes, caption colour and style and
                    // alignment from the reader.
                    TextItemButton exTableButtonItem = new TextItemButton(context, mainIcon, dataReader.getButtonLabel(row, column),
                            dataReader.getButtonSizes(row, column), dataReader.getCaptionColor(row, column),
                            dataReader.getCaptionStyle(row, column), dataReader.isRightAligned(row, column), screenListener, editable);
                    exTableButtonItem.setValueChangeListener(valueCallback);
                    ret = exTableButtonItem;
                }
                break;
                case 19: {
                    LabelSpec labelSpec = dataReader.getDynamicLabel(row, column);
                    TextItemLabel itemLabel = new TextItemLabel(context);
                    ret = itemLabel;
                    // setup receives the context again along with colour, style and the label spec
                    // from the reader.
                    itemLabel.setup(context, fontColor, fontStyle, labelSpec);
                }
                break;
                case 20:
                case 21: {
                    int initQtyPicker = dataReader.getMinValue(row, column);
                    int endQtyPicker = dataReader.getMaxValue(row, column);
                    int stepsQtyPicker = dataReader.getPickerStep(row, column);
                    byte type = dataReader.getPickerType(row, column);

                    TextItemRow firstItem = new TextItemRow(context);

                    // bind gets every callback, including controlCallback and viewCallbacks, which
                    // only the stepper types use in this method.
                    firstItem.bind(
                            transferType,
                            content,
                            initQtyPicker, endQtyPicker, type, stepsQtyPicker,
                            changedBackgroundColor, newBackgroundColor, fontColor, fontStyle, editable, immediateCallback, colorScheme,
                            valueProvider, screenListener, valueCallback, controlCallback, viewCallbacks, dataReader.getEditSettings());

                    // Marks the row as used in a table form before its listener and hint are set.
                    firstItem.setIsUsedInTableForm(true);

                    if (editable) {
                        firstItem.setValueChangeListener(valueCallback);
                    }

                    if (transferType == 21) {
                        ViewStyler.setStyledHint(hintText, colorScheme.getHintColor(), firstItem.getStepperEditText());
                    }

                    ret = firstItem;
                }
                break;
                case 28:
                case 29: {
                    LabelItem[] optionParamsLabels = dataReader.getOptions(row, column);
                    String[] enumerationLabels = readOptionLabels(row, column, dataReader);
                    byte labelTransferAttr = dataReader.getSuggestMode(row, column);
                    boolean skipAnimation = dataReader.isSkipAnimation(row, column);
                    // Type 29 shows the selected option's secondary key; type 28 shows the raw
                    // content.
                    String dropDownNewContent = transferType == 29 ? parseTableExpendableEditData(content, optionParamsLabels) : content;

                    // Inflated without a parent, so layout attributes on the root of the layout
                    // file are not applied to the view.
                    AutoSuggestEditText autoSuggestEditText = (AutoSuggestEditText) inflater.inflate(R.layout.movelet_screens_textitem_autosuggest_edittext, null);
                    autoSuggestEditText.init(transferType, editable, changedBackgroundColor, newBackgroundColor, dropDownNewContent, fontColor, fontStyle, colorScheme,
                            valueProvider, immediateCallback, screenListener,
                            enumerationLabels,
                            labelTransferAttr, skipAnimation, dataReader.getEditSettings());
                    if (editable) {
                        autoSuggestEditText.setValueChangeListener(valueCallback);
                    }
                    ViewStyler.setStyledHint(hintText, colorScheme.getHintColor(), autoSuggestEditText);
                    ret = autoSuggestEditText;
                }
                break;
                case 30: {
                    byte iconResTemplate = dataReader.getIconTemplate();
                    int[] columnWeights = dataReader.getButtonSizes(row, column);
                    // The button is built with false as its second argument and with the icon
                    // template; applyDrawables then fills it from the cell's image and button
                    // sizes.
                    IconButtonItem iconButtonItem = new IconButtonItem(context, false, iconResTemplate, valueProvider, editable);
                    ret = iconButtonItem;

                    iconButtonItem.setValueChangeListener(valueCallback);
                    iconButtonItem.applyDrawables(mainIcon, iconResTemplate, columnWeights, dataReader.isRightAligned(row, column), dataReader.getCaptionColor(row, column), editable);
                }
                break;
                case 65:
                case 66:
                case 67: {
                    // An unparsable date is reported to errorRegistry by DateUtils2.parseDate; the
                    // field then shows whatever Date it returned.
                    Date date = DateUtils2.parseDate(content, transferType, errorRegistry);
                    com.zenlaro.client.android.ui.textitem.widget.DateTimeEditText dateTimeEditText = new com.zenlaro.client.android.ui.textitem.widget.DateTimeEditText(context, transferType,
                            valueFormat,
                            valueProvider, screenListener, dataReader.getCalendarPaint(),
                            dataReader.getPreviousCalendarPaint(), captionSecundary, colorScheme, dataReader.getTodayColor());
                    ret = dateTimeEditText;
                    dateTimeEditText.setValue(date, hintText, editable, changedBackgroundColor, newBackgroundColor, fontColor, fontStyle, colorScheme, valueProvider);

                    // The background is set after setValue, so this text field drawable is the one
                    // left on the view.
                    ViewUtils.setBackground(ret, ViewStyleFactory.createTextFieldDrawable(colorScheme, changedBackgroundColor, newBackgroundColor, editable));

                    ViewStyler.applyEditTextStyle(dateTimeEditText, fontColor, fontStyle);

                    ViewStyler.setStyledHint(hintText, colorScheme.getHintColor(), dateTimeEditText);
                    if (editable) {
                        dateTimeEditText.setValueChangeListener(valueCallback);
                    }
                }
                break;
                default: {
                    // Every field type without its own case is inflated from the same edit text
                    // layout and set up by init with the type itself.
                    TextItemEditText exEditTextItem = (TextItemEditText) inflater.inflate(R.layout.movelet_screens_textitem_edittext, null);
                    exEditTextItem.init(transferType, editable, changedBackgroundColor, newBackgroundColor, content, fontColor, fontStyle, colorScheme,
                            valueProvider, immediateCallback, screenListener, dataReader.getEditSettings());
                    if (editable) {
                        exEditTextItem.setValueChangeListener(valueCallback);
                    }

                    ViewStyler.setStyledHint(hintText, colorScheme.getHintColor(), exEditTextItem);
                    ret = exEditTextItem;
                }
                break;
            }

            // Every view built above gets a GridPoint as its plain tag, so hasCellPosition reports
            // true for it.
            ret.setTag(new GridPoint(row, column));

        } catch (PositionException x) {
            // With no data at the position, a blank View of full width and zero height is
            // returned, tagged with the tag_empty_cell id as an Integer; that plain tag is not a
            // GridPoint, so hasCellPosition returns false for it.
            ret = new View(context);
            ret.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
            ret.setTag(Integer.valueOf(R.id.tag_empty_cell));
        }

        return ret;
    }

    /**
     * Builds a fresh table cell view for the field type at (row, column), taking the value from
     * dataCopy when present, then tags it with its state and position. Any exception during
     * building gives the empty cell instead.
     */
    public static View createTableCell(Context context, boolean enabled, DataReader fms, int row, int column, ErrorHandler errReg, ScreenListener screenListener, Hashtable<String, String> dataCopy, ValueCallback3 valueCallback, ControlCallback controlCallback, int minCellHeight) {
        View cell;
        try {
            byte cellDataType = fms.getFieldType(row, column);
            byte valueFormat = fms.getValueFormat(row, column);

            // A value held in dataCopy under makeKey(row, column) wins over the reader's, e.g.
            // dataCopy holding "7" under "3_2" shows 7 in cell (3, 2) whatever the reader stores.
            String cellData = dataCopy.get(makeKey(row, column));
            if (cellData == null) {
                cellData = fms.getValue(row, column);
            }

            LayoutInflater inflater = LayoutInflater.from(context);

            ColorScheme colorScheme = fms.getColorScheme();
            ValueProvider valueProvider = fms.getValueProvider();

            int width = ClientProxy.getInstance().getSmallestDimension();

            String lTextHead = fms.getColumnTitle(column);
            Color2 fontColorTH = fms.getColumnTitleColor(column);
            byte fontTh = fms.getColumnTitleStyle(column);
            boolean editable = fms.isEditable(row, column);
            Color2 fontColorHead = fms.getFontColor(row, column);
            byte fontHead = fms.getFontStyle(row, column);
            boolean useBackgroundColorHead = fms.hasBackgroundColor(row, column);
            int backgroundColorHead = fms.getBackgroundColor(row, column);
            // The option texts are read once here; they go to the suggest field and to the
            // validity check before tagging, and may be null when the cell has no options.
            String[] enumTke = readOptionLabels(row, column, fms);

            switch (cellDataType) {
                case 6: {
                    LabelItem[] optionParamsLabelHead = fms.getOptions(row, column);
                    // resolveLabels marks which option matches the current value before TableRow2
                    // is built, so the right entry appears selected.
                    TableRow2 lOptionEdit2 = new TableRow2(context, lTextHead,
                            fontColorTH,
                            fontTh, cellData,
                            resolveLabels(optionParamsLabelHead, cellData),
                            editable, fontColorHead, fontHead, width, colorScheme, valueProvider, screenListener, fms.getTodayColor(), fms.getDayColor());

                    // The background reflects the cell's highlight colour and editable state; the
                    // same inputs are compared again in updateTableCell before rebuilding it.
                    ViewUtils.setBackground(lOptionEdit2, ViewStyleFactory.createTextFieldDrawable(colorScheme, useBackgroundColorHead, backgroundColorHead, editable));

                    bindEditTextValue(row, column, fms, colorScheme, lOptionEdit2);

                    cell = lOptionEdit2;
                }
                break;
                case 8:
                case 13:
                case 15:
                case 16:
                case 25:
                case 26:
                case 27:
                case 36: {
                    TableTextButton textButton = new TableTextButton(context);
                    ViewStyler.applyTextViewStyle(textButton, fontColorHead, fontHead);
                    // The raw cell data is formatted by DateLabelUtil using the field type and
                    // value format.
                    textButton.setText(DateLabelUtil.getDateLabelValue(null, null, cellDataType, cellData, valueFormat));
                    if (useBackgroundColorHead) {
                        textButton.setBackgroundColor(backgroundColorHead);
                    }
                    // Only type 13 is limited to one ellipsized line; the other text types may
                    // wrap.
                    if (cellDataType == 13) {
                        textButton.setEllipsize(TextUtils.TruncateAt.END);
                        textButton.setLines(1);
                    }
                    if (useBackgroundColorHead) {
                        textButton.setBackgroundColor(backgroundColorHead);
                    }
                    cell = textButton;
                }
                break;
                case 11: {
                    // Only "X" in any case counts as checked when building.
                    boolean isChecked = cellData != null && cellData.equalsIgnoreCase("X");

                    TableCheckBox tableCheckBox = new TableCheckBox(
                            context,
                            enabled,
                            isChecked,
                            editable,
                            valueProvider,
                            colorScheme, screenListener);

                    if (useBackgroundColorHead) {
                        tableCheckBox.setBackgroundColor(backgroundColorHead);
                    }

                    // Font style is used as horizontal alignment: 0 left, 1 right, 2 centred,
                    // others left, all vertically centred.
                    switch (fontHead) {
                        case 0:
                            tableCheckBox.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            break;
                        case 1:
                            tableCheckBox.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                            break;
                        case 2:
                            tableCheckBox.setGravity(Gravity.CENTER);
                            break;
                        default:
                            tableCheckBox.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            break;
                    }
                    cell = tableCheckBox;
                }
                break;
                case 12: {
                    Bitmap img = (Bitmap) fms.getImage(row, column);
                    LinearLayout ll = new LinearLayout(context);
                    cell = ll;

                    // The image container keeps buttonMinHeight even when no image is set, so an
                    // empty image cell still has a row's height.
                    ll.setMinimumHeight(Dimens.buttonMinHeight);

                    ImageView iv = new ImageView(context);
                    ll.addView(iv);
                    ll.setFocusable(false);
                    if (img != null) {
                        iv.setImageBitmap(img);
                    }

                    switch (fontHead) {
                        case 0:
                            ll.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            break;
                        case 1:
                            ll.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                            break;
                        case 2:
                            ll.setGravity(Gravity.CENTER);
                            break;
                        default:
                            ll.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            break;
                    }
                }
                break;
                case 14: {
                    Bitmap img = (Bitmap) fms.getImage(row, column);
                    TableChoiceButton exEdit = new TableChoiceButton(context,
                            img,
                            fms.getButtonLabel(row, column),
                            fms.getButtonSizes(row, column),
                            fms.getCaptionColor(row, column),
                            fms.getCaptionStyle(row, column),
                            fms.isRightAligned(row, column), editable);
                    // The choice button always gets the value-change listener, even when not
                    // editable.
                    exEdit.setValueChangeListener(valueCallback);
                    cell = exEdit;
                }
                break;
                case 19: {
                    LabelSpec labelSpec = fms.getDynamicLabel(row, column);
                    TextItemLabel itemLabel = new TextItemLabel(context);
                    itemLabel.setup(context, fontColorHead, fontHead, labelSpec);
                    cell = itemLabel;
                }
                break;
                case 20:
                case 21: {
                    int initQtyPicker = fms.getMinValue(row, column);
                    int endQtyPicker = fms.getMaxValue(row, column);
                    int stepsQtyPicker = fms.getPickerStep(row, column);
                    byte type = fms.getPickerType(row, column);
                    // Read here because only the stepper, suggest and default types need the
                    // immediate-callback flag.
                    boolean immediateCallback = fms.isImmediateCallback(row, column);

                    TableEditText2 tableEditText2 = new TableEditText2(context);

                    tableEditText2.configure(cellDataType, cellData,
                            initQtyPicker, endQtyPicker, type, stepsQtyPicker,
                            useBackgroundColorHead, backgroundColorHead,
                            fontColorHead, fontHead,
                            editable, immediateCallback, colorScheme, valueProvider,
                            screenListener, valueCallback, controlCallback, fms.getEditSettings());

                    // minCellHeight only reaches the stepper's inner value view; no other type
                    // built here uses it.
                    tableEditText2.getValueView().setMinimumHeight(minCellHeight);

                    cell = tableEditText2;
                }
                break;
                case 28:
                case 29: {
                    LabelItem[] optionParamsLabelHead = fms.getOptions(row, column);
                    boolean immediateCallback = fms.isImmediateCallback(row, column);
                    byte labelTransferAttr = fms.getSuggestMode(row, column);
                    boolean skipAnimation = fms.isSkipAnimation(row, column);
                    // The type 29 conversion happens before init, so both the field and the
                    // validity check later see the selected option's text rather than the raw
                    // value.
                    if (cellDataType == 29) {
                        cellData = parseTableExpendableEditData(cellData, optionParamsLabelHead);
                    }

                    // Inflated without a parent, as the other inflated fields here are.
                    TableAutoSuggestEditText autoSuggestEditText = (TableAutoSuggestEditText) inflater.inflate(R.layout.movelet_screens_table_autosuggest_edittext, null);
                    autoSuggestEditText.init(cellDataType, editable, cellData, fontColorHead, fontHead, useBackgroundColorHead, backgroundColorHead, immediateCallback, colorScheme, valueProvider, screenListener, enumTke, labelTransferAttr, skipAnimation, fms.getEditSettings());
                    bindEditTextValue(row, column, fms, colorScheme, autoSuggestEditText);
                    cell = autoSuggestEditText;
                }
                break;
                case 30: {
                    Bitmap img = (Bitmap) fms.getImage(row, column);
                    byte buttonTemplate = fms.getIconTemplate();
                    int[] columnWeights = fms.getButtonSizes(row, column);
                    TableIconButton tableIButton = new TableIconButton(context, buttonTemplate, valueProvider, editable);

                    // The listener is attached before applyDrawables configures the button from
                    // image, template and sizes.
                    tableIButton.setValueChangeListener(valueCallback);
                    tableIButton.applyDrawables(img, buttonTemplate, columnWeights, fms.isRightAligned(row, column), fms.getCaptionColor(row, column), editable);
                    cell = tableIButton;
                }
                break;
                case 65:
                case 66:
                case 67: {
                    // Parse errors go to errReg; the date field is then filled with hint,
                    // background and font from the reader.
                    Date date = DateUtils2.parseDate(cellData, cellDataType, errReg);

                    TableDateField al = new TableDateField(context,
                            cellDataType, valueFormat, valueProvider,
                            screenListener,
                            fms.getCalendarPaint(),
                            fms.getPreviousCalendarPaint(),
                            lTextHead, colorScheme, fms.getTodayColor());

                    al.setValue(date, fms.getHint(row, column), editable, fms.hasBackgroundColor(row, column), fms.getBackgroundColor(row, column), fms.getFontColor(row, column), fms.getFontStyle(row, column), colorScheme, valueProvider);

                    cell = al;
                }
                break;
                default: {
                    boolean immediateCallback = fms.isImmediateCallback(row, column);
                    // Every field type without its own case becomes a TableEditText, set up by
                    // initialize with the type itself.
                    TableEditText exEdit2 = (TableEditText) inflater.inflate(R.layout.movelet_screens_table_edittext, null);
                    exEdit2.initialize(cellDataType, editable, cellData, fontColorHead, fontHead, useBackgroundColorHead, backgroundColorHead, immediateCallback, colorScheme, valueProvider, screenListener, fms.getEditSettings());

                    bindEditTextValue(row, column, fms, colorScheme, exEdit2);
                    cell = exEdit2;
                }
                break;
            }

            // Tags are written after building, from the final cellData and with the option texts;
            // updateTableCell later reads tag_constraint, tag_highlighted_item and
            // tag_editfield_readonly back from them to decide reuse.
            applyCellTags(cell, useBackgroundColorHead, editable, InputValidator.validate(cellData, cellDataType, editable, enumTke), cellDataType);
            tagCellPosition(cell, row, column);

            // When the cell is a LinearLayout whose only child is a TableTextButton, the child
            // also gets the position, so it reports the same cell when it receives events.
            if (cell instanceof LinearLayout
                    && ((LinearLayout) cell).getChildCount() == 1
                    && ((LinearLayout) cell).getChildAt(0) instanceof TableTextButton) {
                tagCellPosition(((LinearLayout) cell).getChildAt(0), row, column);
            }

        } catch (Exception e) {
            // Any exception, not only PositionException, produces the empty cell, so a
            // ClassCastException or null value here ends up as a blank View.
            cell = createEmptyCell(context, row, column);
        }

        return cell;
    }

    /**
     * Updates a table cell, reusing the given view where its previous field type allows it.
     */
    public static View updateTableCell(View view, Context context, boolean enabled, DataReader fms, int row, int column, ErrorHandler errReg, ScreenListener screenListener, Hashtable dataCopy, ValueCallback3 valueCallback, ControlCallback controlCallback, int minCellHeight) {
        // Reuses the given view when its stored field type fits the new one. A null view, or one
        // without a Byte under tag_constraint, gives originalType -1, which no reuse test accepts,
        // so a new widget is built.
        Object constraintTag = view != null ? view.getTag(R.id.tag_constraint) : null;
        byte originalType = constraintTag instanceof Byte ? (Byte) constraintTag : -1;
        View cell;
        try {
            byte cellDataType = fms.getFieldType(row, column);
            byte valueFormat = fms.getValueFormat(row, column);
            // The raw Hashtable is cast to String, so any value in dataCopy must be a String or
            // the cast fails.
            String cellData = (String) dataCopy.get(makeKey(row, column));
            if (cellData == null) {
                cellData = fms.getValue(row, column);
            }
            int width = ClientProxy.getInstance().getSmallestDimension();

            LayoutInflater inflater = LayoutInflater.from(context);

            ColorScheme colorScheme = fms.getColorScheme();
            ValueProvider valueProvider = fms.getValueProvider();

            String lTextHead = fms.getColumnTitle(column);
            // The caption colour and style are what TableRow2 receives as its title styling here.
            Color2 fontColorHead = fms.getCaptionColor(row, column);
            byte fontStyle = fms.getCaptionStyle(row, column);
            boolean editable = fms.isEditable(row, column);
            Color2 fontColorItem = fms.getFontColor(row, column);
            byte fontItem = fms.getFontStyle(row, column);
            boolean useBackgroundColorHead = fms.hasBackgroundColor(row, column);
            int backgroundColorHead = fms.getBackgroundColor(row, column);
            String[] enumTke = readOptionLabels(row, column, fms);

            switch (cellDataType) {
                case 6: {
                    boolean reused = false;
                    Boolean readOnlyTag = null;
                    Boolean highlightedTag = null;
                    LabelItem[] optionParamsLabels = fms.getOptions(row, column);
                    TableRow2 lOptionEdit2;
                    // Reuse needs the old view to have been type 6 as well; configure then
                    // refreshes it with resolved options.
                    if (view != null && originalType == 6) {
                        lOptionEdit2 = (TableRow2) view;
                        lOptionEdit2.configure(lTextHead, fontColorHead, fontStyle,
                                cellData, resolveLabels(optionParamsLabels, cellData), editable,
                                fontColorItem, fontItem, width);
                        // Focus is cleared before the reused field is changed, so the new content
                        // is not treated as the user's own editing.
                        lOptionEdit2.clearFocus();
                        reused = true;
                        // Both tags were written by applyCellTags the last time this cell was
                        // built or updated.
                        highlightedTag = (Boolean) view.getTag(R.id.tag_highlighted_item);
                        readOnlyTag = (Boolean) view.getTag(R.id.tag_editfield_readonly);
                    } else {
                        lOptionEdit2 = new TableRow2(context, lTextHead, fontColorHead, fontStyle, cellData,
                                resolveLabels(optionParamsLabels, cellData),
                                editable, fontColorItem, fontItem, width, colorScheme, valueProvider, screenListener, fms.getTodayColor(), fms.getDayColor());
                    }
                    // the background is only rebuilt when highlight or read-only state may have changed
                    if (!reused || highlightedTag || highlightedTag && !useBackgroundColorHead || !highlightedTag && useBackgroundColorHead
                            || readOnlyTag && editable || !readOnlyTag && !editable) {
                        // For a reused view the background is rebuilt only when the stored tags
                        // differ from the new state. Example: stored not highlighted and
                        // read-only, now no background and editable, gives readOnlyTag && editable
                        // true, so it is rebuilt; stored not highlighted and editable, still
                        // editable with no background, makes every term false and keeps the old
                        // drawable.
                        ViewUtils.setBackground(lOptionEdit2, ViewStyleFactory.createTextFieldDrawable(colorScheme, useBackgroundColorHead, backgroundColorHead, editable));
                    }

                    // bindEditTextValue only refreshes the hint; the shown value was already set
                    // by configure or the constructor.
                    bindEditTextValue(row, column, fms, colorScheme, lOptionEdit2);

                    cell = lOptionEdit2;
                }
                break;
                case 8:
                case 13:
                case 15:
                case 16:
                case 25:
                case 26:
                case 27:
                case 36: {
                    // A text button is reused only when it was one of these types, the cell now
                    // has no background colour, and the old view was not highlighted. Since the
                    // colour is only ever set, never cleared, this rule means an old highlight
                    // colour is never carried onto a cell that has none.
                    boolean reuse = false;
                    if (!useBackgroundColorHead && view != null && (originalType == 8 || originalType == 15 || originalType == 16
                            || originalType == 36 || originalType == 13 || originalType == 25 || originalType == 26
                            || originalType == 27)) {
                        Boolean highlighted = (Boolean) view.getTag(R.id.tag_highlighted_item);
                        reuse = !(highlighted != null && highlighted.booleanValue());
                    }
                    TableTextButton textButton;
                    if (reuse) {
                        textButton = (TableTextButton) view;
                    } else {
                        textButton = new TableTextButton(context);
                    }
                    ViewStyler.applyTextViewStyle(textButton, fontColorItem, fontItem);
                    textButton.setText(DateLabelUtil.getDateLabelValue(null, null, cellDataType, cellData, valueFormat));
                    // Line settings change only when the type changed: switching to 13 sets one
                    // ellipsized line; switching from 13 to, say, 8 removes the ellipsis and
                    // allows unlimited lines.
                    if (originalType != cellDataType) {
                        if (cellDataType == 13) {
                            textButton.setEllipsize(TextUtils.TruncateAt.END);
                            textButton.setLines(1);
                        } else {
                            textButton.setEllipsize(null);
                            textButton.setMinLines(0);
                            textButton.setMaxLines(Integer.MAX_VALUE);
                        }
                    }
                    if (useBackgroundColorHead) {
                        textButton.setBackgroundColor(backgroundColorHead);
                    }
                    cell = textButton;
                }
                break;
                case 11: {
                    boolean isChecked;
                    if (cellData != null && cellData.equalsIgnoreCase("X")) {
                        isChecked = true;
                    } else {
                        isChecked = false;
                    }
                    TableCheckBox tableCheckBox;
                    // A reused checkbox only gets its checked and editable state refreshed; a new
                    // one is built with all settings.
                    if (view != null && originalType == 11) {
                        tableCheckBox = (TableCheckBox) view;
                        tableCheckBox.applyCheckedState(editable, isChecked);
                    } else {
                        tableCheckBox = new TableCheckBox(context, enabled, isChecked, editable, valueProvider, colorScheme, screenListener);
                    }
                    if (useBackgroundColorHead) {
                        // The background colour goes onto the inner highlight layout of the
                        // checkbox.
                        tableCheckBox.getHighlightCheckBoxItemLayout().setBackgroundColor(backgroundColorHead);
                    }

                    switch (fontItem) {
                        case 0:
                            tableCheckBox.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            break;
                        case 1:
                            tableCheckBox.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                            break;
                        case 2:
                            tableCheckBox.setGravity(Gravity.CENTER);
                            break;
                        default:
                            tableCheckBox.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            break;
                    }
                    cell = tableCheckBox;
                }
                break;
                case 12: {
                    LinearLayout ll;
                    ImageView iv;
                    if (view != null && originalType == 12) {
                        ll = (LinearLayout) view;
                        iv = (ImageView) ll.getChildAt(0);
                    } else {
                        ll = new LinearLayout(context);
                        iv = new ImageView(context);
                        ll.addView(iv);
                    }
                    // The image is set even when null, which clears any previous bitmap on a
                    // reused view.
                    iv.setImageBitmap((Bitmap) fms.getImage(row, column));
                    ll.setFocusable(false);

                    switch (fontItem) {
                        case 0:
                            ll.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            break;
                        case 1:
                            ll.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                            break;
                        case 2:
                            ll.setGravity(Gravity.CENTER);
                            break;
                        default:
                            ll.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            break;
                    }

                    cell = ll;
                }
                break;
                case 14: {
                    Bitmap b = (Bitmap) fms.getImage(row, column);
                    TableChoiceButton exEdit;
                    if (view != null && originalType == 14) {
                        exEdit = (TableChoiceButton) view;
                        // The reused button is refreshed with all its settings read again from the
                        // reader.
                        exEdit.applyContent(b, fms.getButtonLabel(row, column), fms.getButtonSizes(row, column), fms.getCaptionColor(row, column),
                                fms.getCaptionStyle(row, column), fms.isRightAligned(row, column), fms.isEditable(row, column));
                    } else {
                        exEdit = new TableChoiceButton(context, b, fms.getButtonLabel(row, column),
                                fms.getButtonSizes(row, column), fms.getCaptionColor(row, column), fms.getCaptionStyle(row, column),
                                fms.isRightAligned(row, column), editable);
                    }
                    cell = exEdit;
                }
                break;
                case 19: {
                    TextItemLabel exEdit2;
                    if (view != null && originalType == 19) {
                        exEdit2 = (TextItemLabel) view;
                    } else {
                        exEdit2 = new TextItemLabel(context);
                        // Only a newly created label gets minCellHeight; a reused one keeps its
                        // earlier minimum height.
                        exEdit2.setMinimumHeight(minCellHeight);
                    }
                    exEdit2.setup(context, fontColorItem, fontItem, fms.getDynamicLabel(row, column));
                    cell = exEdit2;
                }
                break;
                case 20: {
                    TableEditText2 tableEditItem;
                    if (view != null && originalType == 20) {
                        tableEditItem = (TableEditText2) view;
                    } else {
                        tableEditItem = new TableEditText2(context);
                        // As with the label, only a new stepper sets minCellHeight on its value
                        // view.
                        tableEditItem.getValueView().setMinimumHeight(minCellHeight);
                    }
                    int initQtyPicker = fms.getMinValue(row, column);
                    int endQtyPicker = fms.getMaxValue(row, column);
                    int stepsQtyPicker = fms.getPickerStep(row, column);
                    byte paramType = fms.getPickerType(row, column);
                    boolean immediateCallback = fms.isImmediateCallback(row, column);
                    // Children are removed before configure on both reused and new widgets, so
                    // configure always starts from an empty layout.
                    tableEditItem.removeAllViewsInLayout();
                    tableEditItem.configure(cellDataType, cellData, initQtyPicker, endQtyPicker, paramType, stepsQtyPicker, useBackgroundColorHead, backgroundColorHead, fontColorItem, fontItem, editable, immediateCallback, colorScheme, valueProvider, screenListener, valueCallback, controlCallback, fms.getEditSettings());
                    cell = tableEditItem;
                }
                break;
                case 21: {
                    TableEditText2 tableEditItem;
                    if (view != null && originalType == 21) {
                        tableEditItem = (TableEditText2) view;
                    } else {
                        tableEditItem = new TableEditText2(context);
                    }
                    int initQtyPicker = fms.getMinValue(row, column);
                    int endQtyPicker = fms.getMaxValue(row, column);
                    int stepsQtyPicker = fms.getPickerStep(row, column);
                    byte paramType = fms.getPickerType(row, column);
                    boolean immediateCallback = fms.isImmediateCallback(row, column);
                    tableEditItem.removeAllViewsInLayout();
                    tableEditItem.configure(cellDataType, cellData, initQtyPicker, endQtyPicker, paramType, stepsQtyPicker, useBackgroundColorHead, backgroundColorHead, fontColorItem, fontItem, editable, immediateCallback, colorScheme, valueProvider, screenListener, valueCallback, controlCallback, fms.getEditSettings());
                    // Type 21 sets the hint on the stepper's inner text field; type 20 sets none.
                    bindEditTextValue(row, column, fms, colorScheme, tableEditItem.getStepperEditText());
                    cell = tableEditItem;
                }
                break;
                case 28:
                case 29: {
                    byte labelTransferAttr = fms.getSuggestMode(row, column);
                    boolean skipAnimation = fms.isSkipAnimation(row, column);
                    LabelItem[] optionParamsLabels = fms.getOptions(row, column);
                    if (cellDataType == 29) {
                        cellData = parseTableExpendableEditData(cellData, optionParamsLabels);
                    }

                    TableAutoSuggestEditText tableAutoSuggestEditText;
                    // A reused suggest field is refreshed with initTableCell, which takes no
                    // colour scheme, value provider, screen listener or edit settings, so the ones
                    // from its first init stay in place.
                    if (view != null && (originalType == 28 || originalType == 29)) {
                        tableAutoSuggestEditText = (TableAutoSuggestEditText) view;
                        boolean immediateCallback = fms.isImmediateCallback(row, column);
                        view.getTag(R.id.tag_field_valid);
                        tableAutoSuggestEditText.initTableCell(cellDataType, editable, cellData, fontColorItem, fontItem, useBackgroundColorHead, backgroundColorHead, immediateCallback, enumTke, labelTransferAttr, skipAnimation);
                    } else {
                        tableAutoSuggestEditText = (TableAutoSuggestEditText) inflater.inflate(R.layout.movelet_screens_table_autosuggest_edittext, null);
                        tableAutoSuggestEditText.init(cellDataType, editable, cellData, fontColorItem, fontItem, useBackgroundColorHead, backgroundColorHead, fms.isImmediateCallback(row, column), colorScheme, valueProvider, screenListener, enumTke, labelTransferAttr, skipAnimation, fms.getEditSettings());
                    }
                    bindEditTextValue(row, column, fms, colorScheme, tableAutoSuggestEditText);

                    cell = tableAutoSuggestEditText;
                }
                break;
                case 30: {
                    Bitmap img = (Bitmap) fms.getImage(row, column);
                    byte buttonTemplate = fms.getIconTemplate();
                    int[] columnWeights = fms.getButtonSizes(row, column);
                    if (view != null && originalType == 30) {
                        TableIconButton reusedButton = (TableIconButton) view;
                        reusedButton.applyDrawables(img, buttonTemplate, columnWeights, fms.isRightAligned(row, column), fms.getCaptionColor(row, column), editable);
                        cell = reusedButton;
                        // This break leaves the switch, not the method, so the reused button still
                        // gets its tags and position below.
                        break;
                    }
                    // A new icon button gets no value-change listener in this method, unlike in
                    // createTableCell.
                    TableIconButton tableIButton = new TableIconButton(context, buttonTemplate, valueProvider, editable);
                    tableIButton.applyDrawables(img, buttonTemplate, columnWeights, fms.isRightAligned(row, column), fms.getCaptionColor(row, column), editable);
                    cell = tableIButton;
                }
                break;
                case 65:
                case 66:
                case 67: {
                    Date date = DateUtils2.parseDate(cellData, cellDataType, errReg);
                    Boolean highlightedTag;
                    Boolean readOnlyTag;
                    TableDateField dtf;
                    boolean reused;
                    // Any of 65, 66 and 67 accepts a view built for any other of the three, so a
                    // date field can be reused with a different date type; the field type given to
                    // its constructor stays as it was.
                    if (view != null && (originalType == 65 || originalType == 67 || originalType == 66)) {
                        dtf = (TableDateField) view;
                        dtf.clearFocus();
                        highlightedTag = (Boolean) view.getTag(R.id.tag_highlighted_item);
                        readOnlyTag = (Boolean) view.getTag(R.id.tag_editfield_readonly);
                        reused = true;
                    } else {
                        dtf = new TableDateField(context, cellDataType, valueFormat, valueProvider, screenListener, fms.getCalendarPaint(),
                                fms.getPreviousCalendarPaint(), lTextHead, colorScheme, fms.getTodayColor());
                        readOnlyTag = null;
                        highlightedTag = null;
                        reused = false;
                    }

                    // setValue runs before the background check, so the value, hint and font are
                    // always refreshed even when the background is kept.
                    dtf.setValue(date, fms.getHint(row, column), editable, fms.hasBackgroundColor(row, column), fms.getBackgroundColor(row, column), fms.getFontColor(row, column), fms.getFontStyle(row, column), colorScheme, valueProvider);

                    // the background is only rebuilt when highlight or read-only state may have changed
                    if (!reused || highlightedTag || highlightedTag && !useBackgroundColorHead || !highlightedTag && useBackgroundColorHead
                            || readOnlyTag && editable || !readOnlyTag && !editable) {
                        ViewUtils.setBackground(dtf, ViewStyleFactory.createTextFieldDrawable(colorScheme, useBackgroundColorHead, backgroundColorHead, editable));
                    }

                    bindEditTextValue(row, column, fms, colorScheme, dtf);
                    cell = dtf;
                }
                break;
                default: {
                    TableEditText exEdit;
                    // Only a view previously built for types 0, 1, 2, 3, 4, 5, 7 or 35 is reused.
                    // Other types that reach this branch, e.g. a type 9, get a freshly inflated
                    // TableEditText on every update.
                    if (view != null && (originalType == 4 || originalType == 3 || originalType == 2 || originalType == 35
                            || originalType == 5 || originalType == 1 || originalType == 7 || originalType == 0)) {
                        exEdit = (TableEditText) view;
                        boolean immediateCallback = fms.isImmediateCallback(row, column);
                        view.getTag(R.id.tag_field_valid);
                        ViewStyler.applyEditTextStyle(exEdit, fontColorItem, fontItem);
                        // The reused field gets a maximum length of 1023 characters before its
                        // state is refreshed.
                        ViewStyler.setMaxLength(exEdit, 1023);
                        exEdit.setSelectAllOnFocus(true);
                        // A reused field gets the same state that initialize gives a new one:
                        // style, select-all on focus, immediate callback, validity and background.
                        exEdit.valueChangeEnabled = immediateCallback;
                        exEdit.valid = InputValidator.validate(cellData, cellDataType, editable, null);
                        exEdit.setTag(R.id.tag_field_valid, Boolean.valueOf(exEdit.valid));
                        exEdit.updateBackgrounds(useBackgroundColorHead, backgroundColorHead, editable);
                        exEdit.refreshBackground();

                        // The text is replaced only when it differs, so a field the user is typing
                        // in keeps its cursor.
                        if (!StringUtils2.equalsNullSafe(exEdit.getText().toString(), cellData)) {
                            exEdit.setText(cellData);
                        }
                    } else {
                        exEdit = (TableEditText) inflater.inflate(R.layout.movelet_screens_table_edittext, null);
                        exEdit.initialize(cellDataType, editable, cellData, fontColorItem, fontItem, useBackgroundColorHead, backgroundColorHead, fms.isImmediateCallback(row, column), colorScheme, valueProvider, screenListener, fms.getEditSettings());
                    }
                    bindEditTextValue(row, column, fms, colorScheme, exEdit);
                    cell = exEdit;
                }
                break;
            }

            // Tags are rewritten after every update, so the next call compares against the state
            // just applied.
            applyCellTags(cell, useBackgroundColorHead, editable, InputValidator.validate(cellData, cellDataType, editable, enumTke), cellDataType);
            tagCellPosition(cell, row, column);

            if (cell instanceof LinearLayout
                    && ((LinearLayout) cell).getChildCount() == 1
                    && ((LinearLayout) cell).getChildAt(0) instanceof TableTextButton) {
                tagCellPosition(((LinearLayout) cell).getChildAt(0), row, column);
            }

        } catch (PositionException x) {
            // Only PositionException is caught here, so other exceptions, such as a failed cast of
            // a reused view, leave the method.
            cell = createEmptyCell(context, row, column);
        }
        return cell;
    }

    /**
     * A blank, non-focusable View that still keeps a GridPoint, so hasCellPosition returns true
     * for it, and is marked with Boolean.TRUE under the tag_empty_cell key.
     */
    private static View createEmptyCell(Context context, int row, int column) {
        View c = new View(context);
        c.setFocusable(false);
        c.setTag(R.id.tag_empty_cell, Boolean.TRUE);
        c.setTag(new GridPoint(row, column));
        return c;
    }

    /**
     * Replaces the view's plain tag with a new GridPoint on each call, so anything set earlier
     * with setTag(Object) is lost; the row index goes under its own key.
     */
    public static void tagCellPosition(View cell, int row, int column) {
        cell.setTag(new GridPoint(row, column));
        cell.setTag(R.id.tag_table_row_idx, new Integer(row));
    }

    /**
     * Writes the state tags that updateTableCell reads back: validity, highlight, the inverse of
     * editable as read-only, and the field type as a Byte.
     */
    public static void applyCellTags(View cell, boolean highlighted, boolean editable, boolean valid, byte fieldType) {
        if (valid)
            cell.setTag(R.id.tag_field_valid, Boolean.TRUE);
        else
            cell.setTag(R.id.tag_field_valid, Boolean.FALSE);

        if (highlighted)
            cell.setTag(R.id.tag_highlighted_item, Boolean.TRUE);
        else
            cell.setTag(R.id.tag_highlighted_item, Boolean.FALSE);

        if (editable)
            cell.setTag(R.id.tag_editfield_readonly, Boolean.FALSE);
        else
            cell.setTag(R.id.tag_editfield_readonly, Boolean.TRUE);

        // The focus tag records whether the view has focus at the moment of the call; it is not
        // kept up to date afterwards.
        if (cell.isFocused())
            cell.setTag(R.id.tag_field_focused, Boolean.TRUE);
        else
            cell.setTag(R.id.tag_field_focused, Boolean.FALSE);

        cell.setTag(R.id.tag_constraint, Byte.valueOf(fieldType));
    }

    /**
     * Copies the options and marks the one matching cellData, leaving the originals untouched. The
     * first pass selects every option whose secondaryKey equals cellData; only when none match
     * does the second pass select the first whose primaryKey matches. Example: options (A,
     * "Alpha") and (B, "Beta") with cellData "B" match no text, so B is selected by key.
     * optionParamsLabels must not be null.
     */
    private static LabelItem[] resolveLabels(LabelItem[] optionParamsLabels, String cellData) {
        LabelItem[] copy = new LabelItem[optionParamsLabels.length];

        // 1. replicate, select the option whose text matches
        for (int i = 0; i < copy.length; i++) {
            LabelItem orig = optionParamsLabels[i];
            // Selection from the first pass depends only on cellData; any earlier selection of the
            // original option is not copied.
            copy[i] = new LabelItem(orig.primaryKey, orig.secondaryKey, orig.rank, StringUtils2.equalsNullSafe(cellData, orig.secondaryKey));
        }

        boolean nothingSelected = true;

        for (int i = 0; i < copy.length; i++) {
            LabelItem itm = copy[i];
            if (itm.selected) {
                nothingSelected = false;
                break;
            }
        }

        // 2. otherwise select the option whose key matches
        if (nothingSelected) {
            for (int i = 0; i < copy.length; i++) {
                if (StringUtils2.equalsNullSafe(cellData, copy[i].primaryKey)) {
                    LabelItem orig = copy[i];
                    copy[i] = new LabelItem(orig.primaryKey, orig.secondaryKey, orig.rank, true);
                    break;
                }
            }
        }
        return copy;
    }

    /**
     * Returns the secondaryKey of the last option whose AnswerItemState is selected, or content
     * unchanged when none is; e.g. with the second and third options selected the third's text
     * wins. enumsLabels must not be null.
     */
    private static String parseTableExpendableEditData(String content, LabelItem[] enumsLabels) {

        AnswerItemState[] state = new AnswerItemState[enumsLabels.length];

        for (int i = 0; i < state.length; i++) {
            state[i] = new AnswerItemState(enumsLabels[i]);
            if (state[i].selected) {

                content = state[i].item.secondaryKey;
            }
        }
        return content;

    }

    /**
     * Collects the secondaryKey of each option in order. Any exception, including a null option
     * list, gives null; an empty list gives an empty array, not null.
     */
    private static String[] readOptionLabels(int row, int column, DataReader fms) {
        String[] enumTke = null;
        try {
            LabelItem[] lists = fms.getOptions(row, column);
            enumTke = new String[lists.length];
            for (int i = 0; i < lists.length; i++) {
                enumTke[i] = lists[i].secondaryKey;
            }
        } catch (Exception f) {
            // cells without options have no labels
        }
        return enumTke;
    }

    /**
     * Only the hint is set here, in the scheme's hint colour. Any exception is logged and the
     * field keeps its previous hint; TableRow2, TableDateField and the other widgets passed in are
     * EditText subclasses.
     */
    private static void bindEditTextValue(int row, int column, DataReader fms, ColorScheme colorScheme, EditText uEdit) {
        try {
            ViewStyler.setStyledHint(fms.getHint(row, column), colorScheme.getHintColor(), uEdit);
        } catch (Exception x) {
            Log.e("TableUtil", "Exception in TableItemUtil: " + x.toString());
        }
    }

    public static ValueTextView createLabelView(Context context, DataReader dataReader, int index) {
        ValueTextView label = new ValueTextView(context);
        // The column index chooses title text, colour and style.
        bindLabel(label, dataReader, index);
        return label;
    }

    /**
     * A blank title hides the label so it takes no space; no position check is made here.
     */
    private static void bindLabel(ValueTextView label, DataReader dataReader, int index) {
        String labelText = dataReader.getColumnTitle(index);

        ViewStyler.applyTextViewStyle(label, dataReader.getColumnTitleColor(index), dataReader.getColumnTitleStyle(index));
        label.setText(labelText);

        label.setVisibility(StringUtils2.isBlank(labelText) ? View.GONE : View.VISIBLE);
    }

    /**
     * Same as createLabelView but for the column subtitle.
     */
    public static ValueTextView createSubLabelView(Context context, DataReader dataReader, int index) {
        ValueTextView subLabel = new ValueTextView(context);
        bindSubLabel(subLabel, dataReader, index);
        return subLabel;
    }

    private static void bindSubLabel(ValueTextView subLabel, DataReader dataReader, int index) {
        String labelText = dataReader.getColumnSubTitle(index);

        ViewStyler.applyTextViewStyle(subLabel, dataReader.getColumnSubTitleColor(index), dataReader.getColumnSubTitleStyle(index));
        subLabel.setText(labelText);

        subLabel.setVisibility(StringUtils2.isBlank(labelText) ? View.GONE : View.VISIBLE);
    }

    /**
     * Takes the column before the row, while bindLabelAt takes the row first; the arguments are
     * passed in the order bindLabelAt needs.
     */
    public static ValueTextView createLabelViewAt(Context context, DataReader dataReader, int column, int row) {
        ValueTextView label = new ValueTextView(context);
        bindLabelAt(label, dataReader, row, column);
        return label;
    }

    /**
     * Shows the reader's value info for the cell, hidden when blank; a position without data hides
     * the label and logs the exception.
     */
    private static void bindLabelAt(ValueTextView label, DataReader dataReader, int row, int column) {
        try {
            String labelText = dataReader.getValueInfo(row, column);
            ViewStyler.applyTextViewStyle(label, dataReader.getValueInfoColor(row, column), dataReader.getValueInfoStyle(row, column));
            label.setText(labelText);
            label.setVisibility(StringUtils2.isBlank(labelText) ? View.GONE : View.VISIBLE);
        } catch (PositionException ex) {
            label.setVisibility(View.GONE);
            Log.e("TableUtil", "Exception in TableItemUtil: " + ex.toString());
        }
    }

    /**
     * Passes the view to the listener when no later cell of the row can take the focus.
     *
     * @return false if a later cell is focusable or no listener is set
     */
    public static boolean focusNextCell(View focusedUIComponent, GridPoint coordinate, TableCellCallback rig) {

        // The focused view must sit inside a wrapper whose parent is a SelectableTableRow, as
        // createCellLayout builds it; any other nesting throws ClassCastException.
        SelectableTableRow row = (SelectableTableRow) focusedUIComponent.getParent().getParent();
        int columnCount = row.getChildCount();
        // The scan starts one past the current column and checks the child at i + 1, so with
        // columnCount 5 and column 1 it looks at children 3 and 4.
        int actualColumnIdx = coordinate.column + 1;

        if (actualColumnIdx < columnCount) {
            for (int i = actualColumnIdx; i < (columnCount - 1); i++) {
                if (row.getChildAt(i + 1) instanceof ViewGroup) {
                    ViewGroup wrapper = (ViewGroup) row.getChildAt(i + 1);
                    // A later wrapper counts as focusable when its first child is, and then the
                    // method returns false without calling the listener.
                    if ((wrapper.getChildCount() > 0) && wrapper.getChildAt(0).isFocusable()) {
                        return false;
                    }
                }
            }
        }

        boolean ret;

        if (rig != null) {
            // The listener is called through onCellLongClick with the focused view, and the method
            // then reports true; with no listener it reports false.
            rig.onCellLongClick(focusedUIComponent);
            ret = true;
        } else {
            ret = false;
        }

        return ret;
    }

}
