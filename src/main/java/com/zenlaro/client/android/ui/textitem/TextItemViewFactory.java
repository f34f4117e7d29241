/*
 * Builds the Android view for one entry of a TextItemData, choosing the widget by the entry's type
 * byte. createView first reads the entry's attributes at the given index: style, alignment, value,
 * hint, highlight, image, required flag and so on. A switch on the type then constructs the
 * matching widget, applies colours, alignment and backgrounds, and attaches the supplied value
 * callback where the widget accepts one. Any type not listed in the switch gets a plain
 * TextItemEditText inflated from a layout resource, using the host held by the ClientProxy
 * singleton. Nothing is kept between calls, and each call returns a newly created view.
 */
package com.zenlaro.client.android.ui.textitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.g.form.LabelItem;
import com.bridelin.zenlaro.client.g.form.LabelSpec;
import com.bridelin.zenlaro.client.model.form.item.TextItemData;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.TextMetrics;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.FlowLayout;
import com.zenlaro.client.android.ui.commons.ViewCallbacks;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.edittext.AutoSuggestEditText;
import com.zenlaro.client.android.ui.commons.dropdown.AnswerItemState;
import com.zenlaro.client.android.ui.commons.valuetext.ValueTextView;
import com.zenlaro.client.android.ui.binder.ComponentBinder;
import com.zenlaro.client.android.ui.commons.iconbutton.IconButtonItem;
import com.zenlaro.client.android.util.text.DateLabelUtil;
import com.zenlaro.client.android.ui.textitem.widget.DateTimeEditText;
import com.zenlaro.client.android.ui.textitem.widget.SegmentedInputLayout;
import com.zenlaro.client.android.ui.textitem.widget.SelectionEditText;
import com.zenlaro.client.android.ui.textitem.widget.TextItemButton;
import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;
import com.zenlaro.client.android.ui.textitem.widget.TextItemLabel;
import com.zenlaro.client.android.ui.textitem.widget.TextItemLabelGroup;
import com.zenlaro.client.android.ui.textitem.widget.TextItemRow;
import com.zenlaro.client.android.ui.textitem.widget.TextItemSelector;
import com.zenlaro.client.android.ui.textitem.widget.TextItemTextBox;
import com.zenlaro.client.android.ui.textitem.widget.SliderItemLayout;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.ui.util.DisplayUtils;

import java.util.ArrayList;

/**
 * Has no fields and no instance state; its single method is static.
 */
public final class TextItemViewFactory {

    /**
     * index selects the entry inside textItemData for every getter call. Several parameters reach
     * only some branches: enabled only type 11, errorHandler only types 65–67, controlCallback
     * only types 18, 20 and 21, and viewCallbacks only types 20, 21, 23 and 24.
     */
    public static View createView(Context context, TextItemData textItemData, boolean enabled,
                                  int index,
                                  ValueCallback3 valueCallback,
                                  ErrorHandler errorHandler,
                                  ScreenListener screenListener,
                                  ControlCallback controlCallback,
                                  ViewCallbacks viewCallbacks) {
        View view;
        // Every attribute is read before the switch, even when the chosen branch ignores it, so
        // all these getters must accept any index that is valid for the data.
        final Color2 style = textItemData.getStyle(index);
        final byte alignment = textItemData.getAlignment(index);
        final byte type = textItemData.getType(index);
        // Not final because type 29 may replace it with the secondaryKey of a selected answer
        // before the widget is initialised.
        String value = textItemData.getValue(index);
        final boolean emphasized = textItemData.isEmphasized(index);
        final String hint = textItemData.getHint(index);
        final Color2 hintStyle = textItemData.getHintStyle(index);
        final byte lineBreak = textItemData.getLineBreak(index);
        // The smallest screen dimension from ClientProxy is passed only to SelectionEditText.
        final int dimension = ClientProxy.getInstance().getSmallestDimension();
        // The cast runs for every type, not only those that show an image, so the stored image
        // must be a Bitmap or null; any other object throws ClassCastException before the switch.
        final Bitmap image = (Bitmap) textItemData.getImage(index);
        final boolean highlight = textItemData.isHighlighted(index);
        final int highlightColor = textItemData.getHighlightColor(index);
        final boolean required = textItemData.isRequired(index);
        ValueProvider fontSettings = textItemData.getFontSettings();
        ColorScheme colorScheme = textItemData.getColorScheme();
        // Every branch assigns view. Types with no case fall to the default branch and get an
        // editable text field.
        switch (type) {
            case 6: {
                LabelItem[] labelItems = textItemData.getLabelItems(index);
                // Combines the entry's label items with the picker style and options, which are
                // read from the whole data and not per index.
                SelectionEditText selectionEditText = new SelectionEditText(context, hint,
                        hintStyle, lineBreak, value, labelItems, emphasized, style,
                        alignment, dimension, colorScheme, fontSettings,
                        screenListener, textItemData.getPickerStyle(), textItemData.getPickerOptions());
                // The text-field drawable depends on the colour scheme, the highlight flag and
                // colour, and emphasis, so highlighted and emphasised fields look different.
                ViewUtils.setBackground(selectionEditText,
                        ViewStyleFactory.createTextFieldDrawable(colorScheme, highlight,
                                highlightColor, emphasized));
                ViewStyler.applyEditTextStyleAndHeight(selectionEditText, style, alignment);
                // Storing the index as a tag lets any code that holds only the view read back
                // which entry it belongs to.
                selectionEditText.setTag(R.id.tag_view_index, index);
                selectionEditText.setValueChangeListener(valueCallback);
                ViewStyler.applyBackgroundGradient(textItemData.getBackgroundGradient(index),
                        colorScheme.getBackgroundColor(), selectionEditText);
                view = selectionEditText;
                break;
            }
            case 8:
            case 15:
            case 16:
            case 25:
            case 26:
            case 27:
            // These seven types are shown as read-only text, with no value callback attached.
            case 36: {
                ValueTextView valueTextView = new ValueTextView(context);
                view = valueTextView;
                ViewStyler.applyTextViewStyle(valueTextView, style, alignment);
                // The raw value is turned into display text by DateLabelUtil from the type and
                // this entry's format pattern; the first two arguments are passed as null.
                String strDateValue = DateLabelUtil.getDateLabelValue(null, null, type, value,
                        textItemData.getFormatPattern(index));
                valueTextView.setText(strDateValue);
                // The background is set only when the entry is highlighted, so unhighlighted
                // labels keep the default background.
                if (highlight) {
                    valueTextView.setBackgroundColor(highlightColor);
                }
                break;
            }
            case 9:
                view = ComponentBinder.createImageView(context, textItemData, index);
                break;
            case 11: {
                // the value "X" marks a checked box
                boolean isChecked = value != null && value.equalsIgnoreCase("X");
                // equalsIgnoreCase means "x" also checks the box; a null value or any other string
                // leaves it unchecked.
                TextItemSelector checkBoxStore = new TextItemSelector(context, enabled, isChecked,
                        emphasized, fontSettings, colorScheme, screenListener);
                // The highlight colour goes on the inner layout returned by
                // getHighlightCheckBoxItemLayout, not on the selector itself.
                if (highlight) {
                    checkBoxStore.getHighlightCheckBoxItemLayout().setBackgroundColor(
                            highlightColor);
                }
                // Alignment 1 maps to right, 2 to horizontal centre, and 0 or any unknown value to
                // left; all keep top gravity.
                switch (alignment) {
                    case 0:
                    default:
                        checkBoxStore.setGravity(Gravity.LEFT | Gravity.TOP);
                        break;
                    case 1:
                        checkBoxStore.setGravity(Gravity.RIGHT | Gravity.TOP);
                        break;
                    case 2:
                        checkBoxStore.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                        break;
                }
                checkBoxStore.setTag(R.id.tag_view_index, index);
                checkBoxStore.setValueChangeListener(valueCallback);
                view = checkBoxStore;
                break;
            }
            case 12: {
                LinearLayout linearLayout = new LinearLayout(context);
                view = linearLayout;
                ImageView imageView = new ImageView(context);
                linearLayout.addView(imageView);
                linearLayout.setFocusable(false);
                // With no image the empty ImageView is still added, so the layout exists even when
                // there is nothing to show.
                if (image != null) {
                    imageView.setImageBitmap(image);
                }
                // The same alignment mapping as the checkbox, but centred vertically; alignment 2
                // centres on both axes.
                switch (alignment) {
                    case 0:
                    default:
                        linearLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        break;
                    case 1:
                        linearLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        break;
                    case 2:
                        linearLayout.setGravity(Gravity.CENTER);
                        break;
                }
                break;
            }
            case 13: {
                ValueTextView valueTextView = new ValueTextView(context);
                view = valueTextView;
                ViewStyler.applyTextViewStyle(valueTextView, style, alignment);
                valueTextView.setText(value);
                // One line with END ellipsizing: a value longer than the width is cut off and ends
                // in an ellipsis instead of wrapping.
                valueTextView.setLines(1);
                valueTextView.setEllipsize(TextUtils.TruncateAt.END);
                if (highlight) {
                    valueTextView.setBackgroundColor(highlightColor);
                }
                break;
            }
            case 14: {
                // The button takes both pressed and normal colour sets for this index, plus the
                // hint text, hint style and line-break setting.
                TextItemButton button = new TextItemButton(context, image,
                        textItemData.getPressedColors(index), textItemData.getNormalColors(index),
                        hintStyle, lineBreak, hint, screenListener,
                        emphasized);
                button.setValueChangeListener(valueCallback);
                // The minimum height keeps a button with a short label at least as tall as medium
                // text.
                button.setMinimumHeight(TextMetrics.textHeightMedium);
                view = button;
                break;
            }
            case 17: {
                // The line limit is read only for this type and passed to the text box's init
                // together with the required flag and the invalid style.
                int lineLimit = textItemData.getLineLimit(index);
                TextItemTextBox textItemTextBox = new TextItemTextBox(context);
                textItemTextBox.init(type, emphasized, value, style, alignment, colorScheme,
                        fontSettings, required, lineLimit,
                        textItemData.getInvalidStyle(),
                        highlight, highlightColor);
                ViewUtils.setBackground(textItemTextBox,
                        ViewStyleFactory.createTextFieldDrawable(colorScheme, highlight,
                                highlightColor, emphasized));
                textItemTextBox.setTag(R.id.tag_view_index, index);
                textItemTextBox.setValueChangeListener(valueCallback);
                ViewStyler.applyBackgroundGradient(textItemData.getBackgroundGradient(index),
                        colorScheme.getBackgroundColor(), textItemTextBox);
                view = textItemTextBox;
                break;
            }
            case 18: {
                int numCols = textItemData.getColumnCount(index);
                int numRows = textItemData.getRowCount(index);
                int entrySize = textItemData.getEntrySize(index);
                // The slider receives both the value callback and the control callback, plus its
                // grid size and entry size.
                view = new SliderItemLayout(context, numCols, numRows,
                        value, entrySize, style, colorScheme, valueCallback, controlCallback,
                        emphasized);
                break;
            }
            case 19: {
                LabelSpec labelSpec = textItemData.getLabelSpec(index);
                TextItemLabel textItemLabel = new TextItemLabel(context);
                view = textItemLabel;
                textItemLabel.setup(context, style, alignment, labelSpec);
                break;
            }
            case 20:
            case 21: {
                // Types 20 and 21 share the grid dimensions, entry size and orientation, and bind
                // receives the type to tell them apart.
                int numCols = textItemData.getColumnCount(index);
                int numRows = textItemData.getRowCount(index);
                int entrySize = textItemData.getEntrySize(index);
                byte orientation = textItemData.getOrientation(index);
                TextItemRow checkBoxItem = new TextItemRow(context);
                view = checkBoxItem;
                checkBoxItem.bind(type, value, numCols, numRows, orientation, entrySize,
                        highlight, highlightColor, style, alignment, emphasized, required,
                        colorScheme, fontSettings, screenListener, valueCallback, controlCallback, viewCallbacks,
                        textItemData.getInvalidStyle());
                // Only type 21 gets a background gradient, and only on the stepper edit text
                // inside the row, not on the row.
                if (type == 21) {
                    ViewStyler.applyBackgroundGradient(textItemData.getBackgroundGradient(index),
                            colorScheme.getBackgroundColor(), checkBoxItem.getStepperEditText());
                }
                break;
            }
            case 22: {
                LabelSpec[] labelSpec = textItemData.getLabelSpecs(index);
                TextItemLabelGroup textItemLabelGroup = new TextItemLabelGroup(context);
                view = textItemLabelGroup;
                textItemLabelGroup.setupLabels(context, style, alignment, labelSpec);
                break;
            }
            case 23:
            case 24: {
                // SegmentedInputLayout is configured by assigning its fields directly. The fields,
                // the FlowLayout container and the empty boxes list are all set before
                // setupBoxes and onActivated run. Keep those two calls last.
                view = new SegmentedInputLayout(context);
                SegmentedInputLayout segmentedInputLayout = (SegmentedInputLayout) view;
                int segmentCount = textItemData.getSegmentCount(index);
                String[] hints = textItemData.getSegmentHints(index);
                int[] focusOrder = textItemData.getSegmentFocusOrder(index);
                String regEx = textItemData.getSegmentRegex(index);
                boolean showSeparator = textItemData.isSeparatorShown(index);
                boolean autoGoBack = textItemData.isAutoGoBack(index);
                Color2 invalidStyle = textItemData.getInvalidStyle();
                // The label text comes from the text provider for the key "invalid-value".
                segmentedInputLayout.label =
                        ClientProxy.getInstance().textProvider.decrypt("invalid-value");
                segmentedInputLayout.enterHandler = viewCallbacks;
                segmentedInputLayout.style = screenListener;
                segmentedInputLayout.valueListener = valueCallback;
                segmentedInputLayout.colorScheme = colorScheme;
                segmentedInputLayout.fontSettings = fontSettings;
                // A spacing of 6 dp is converted to pixels for the current display density before
                // it is stored.
                segmentedInputLayout.segmentSpacing = (int) DisplayUtils.dpToPx(6.0F);
                segmentedInputLayout.validationType = type;
                segmentedInputLayout.textColor = invalidStyle;
                // The FlowLayout is built from the segmented layout's own context and added as its
                // child before setupBoxes, which needs both the container and the empty boxes
                // list.
                segmentedInputLayout.boxContainer = new FlowLayout(segmentedInputLayout.getContext());
                segmentedInputLayout.addView(segmentedInputLayout.boxContainer);
                segmentedInputLayout.boxes = new ArrayList<>();
                // Layout params are set here because the view is not inflated from XML: it fills
                // the parent's width and wraps its height.
                segmentedInputLayout.setVerticalGravity(Gravity.CENTER);
                segmentedInputLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                segmentedInputLayout.setOrientation(LinearLayout.HORIZONTAL);
                // required must be set before setupBoxes and onActivated, which run last as the
                // comment above requires.
                segmentedInputLayout.required = required;
                segmentedInputLayout.setupBoxes(emphasized, segmentCount, hints, focusOrder, regEx,
                        autoGoBack, showSeparator, style, alignment, highlight, highlightColor);
                segmentedInputLayout.onActivated();
                break;
            }
            case 28:
            case 29: {
                LabelItem[] labelItems = textItemData.getLabelItems(index);
                // strings runs parallel to labelItems; for example, three label items yield three
                // suggestion strings in the same order, each its item's secondaryKey.
                String[] strings = new String[labelItems.length];
                // The suggest category and filter flag are passed through to the auto-suggest
                // field's init.
                byte category = textItemData.getSuggestCategory(index);
                boolean isFilter = textItemData.isSuggestFilter(index);
                for (int i = 0; i < labelItems.length; i++) {
                    strings[i] = labelItems[i].secondaryKey;
                }
                if (type == 29) {
                    // a selected answer provides the initial value
                    for (int i = 0; i < labelItems.length; i++) {
                        AnswerItemState item = new AnswerItemState(labelItems[i]);
                        if (item.selected) {
                            value = item.item.secondaryKey;
                        }
                    }
                }
                // Inflating with a null root means no parent layout params are created from the
                // XML root, and the cast requires that layout's root element to be an
                // AutoSuggestEditText.
                AutoSuggestEditText autoSuggestEditText = (AutoSuggestEditText) LayoutInflater.from(
                        ClientProxy.getInstance().host).inflate(
                        R.layout.movelet_screens_textitem_autosuggest_edittext, null);
                view = autoSuggestEditText;
                autoSuggestEditText.init(type, emphasized, highlight, highlightColor, value, style,
                        alignment, colorScheme, fontSettings, required, screenListener, strings,
                        category, isFilter, textItemData.getInvalidStyle());
                autoSuggestEditText.setTag(R.id.tag_view_index, index);
                // The value callback is attached after init, so the initial value is set before
                // the listener is in place.
                autoSuggestEditText.setValueChangeListener(valueCallback);
                ViewStyler.applyBackgroundGradient(textItemData.getBackgroundGradient(index),
                        colorScheme.getBackgroundColor(),
                        autoSuggestEditText);
                break;
            }
            case 30: {
                LinearLayout linearLayout = new LinearLayout(context);
                view = linearLayout;
                // A read-only entry gives a non-clickable icon button; all others are clickable.
                boolean clickable = !textItemData.isReadOnly(index);
                IconButtonItem iconView = ComponentBinder.createIconButton(context, textItemData,
                        clickable, index, valueCallback, fontSettings);
                // The view id is set to the index, so it can be looked up by index within its
                // parent.
                iconView.setId(index);
                linearLayout.addView(iconView);
                linearLayout.setFocusable(false);
                // The same alignment mapping as type 12: 1 is right, 2 is centred, anything else
                // is left, all vertically centred.
                switch (alignment) {
                    case 0:
                    default:
                        linearLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        break;
                    case 1:
                        linearLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        break;
                    case 2:
                        linearLayout.setGravity(Gravity.CENTER);
                        break;
                }
                break;
            }
            case 65:
            case 66:
            case 67: {
                DateTimeEditText dateTimeEditText = new DateTimeEditText(context, type,
                        textItemData.getFormatPattern(index), fontSettings, screenListener,
                        textItemData.getLowerBound(), textItemData.getUpperBound(), hint, colorScheme,
                        textItemData.getPickerStyle());
                view = dateTimeEditText;
                dateTimeEditText.setValueChangeListener(valueCallback);
                // The value is not passed to the constructor; bindTextItemWidget receives the
                // data, type and index, together with the error handler.
                ComponentBinder.bindTextItemWidget(dateTimeEditText, textItemData, type, index,
                        colorScheme, fontSettings, errorHandler);
                dateTimeEditText.setTag(R.id.tag_view_index, index);
                dateTimeEditText.setId(index);
                break;
            }
            default: {
                // The same null-root inflation as the auto-suggest branch; the layout's root
                // element must be a TextItemEditText for the cast to succeed.
                TextItemEditText textItemEditText = (TextItemEditText) LayoutInflater.from(
                        ClientProxy.getInstance().host).inflate(
                        R.layout.movelet_screens_textitem_edittext, null);
                view = textItemEditText;
                // init receives the type, so one edit-text class serves every type that has no
                // case of its own.
                textItemEditText.init(type, emphasized, highlight, highlightColor, value, style,
                        alignment, colorScheme, fontSettings, required, screenListener,
                        textItemData.getInvalidStyle());
                textItemEditText.setValueChangeListener(valueCallback);
                textItemEditText.setTag(R.id.tag_view_index, index);
                ViewStyler.applyBackgroundGradient(textItemData.getBackgroundGradient(index),
                        colorScheme.getBackgroundColor(), textItemEditText);
                break;
            }
        }
        // The returned view has no parent; the caller adds it to its layout.
        return view;
    }
}
