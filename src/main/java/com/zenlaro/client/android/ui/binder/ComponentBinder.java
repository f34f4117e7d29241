/*
 * Static helpers that copy the fields of one record, chosen by index from a data-view accessor,
 * onto Android widgets: text, color and alignment style, border, padding, images, visibility and
 * enabled state. Each bind method reads every value it needs for that index and pushes it through
 * ViewStyler or the widget's own setters. The create methods build a new SpacerView or
 * IconButtonItem, use the index as its view id and fill it. Text widgets hide with GONE when their
 * text is blank, so empty fields take no layout space.
 */
package com.zenlaro.client.android.ui.binder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.data.view.ArrayRecordAccessor;
import com.bridelin.zenlaro.client.data.view.ArrayRecordView;
import com.bridelin.zenlaro.client.data.view.ByteAccessor;
import com.bridelin.zenlaro.client.data.view.ByteRecordView;
import com.bridelin.zenlaro.client.data.view.NamedArrayRecord;
import com.bridelin.zenlaro.client.data.view.NamedRecord;
import com.bridelin.zenlaro.client.data.view.NumericRecord;
import com.bridelin.zenlaro.client.data.view.StringAccessor;
import com.bridelin.zenlaro.client.data.view.TextAccessor;
import com.bridelin.util.StringUtils2;
import com.bridelin.query.token.TokenClassifier;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.TextMetrics;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.iconbutton.IconButtonItem;
import com.zenlaro.client.android.ui.commons.spacer.SpacerView;
import com.zenlaro.client.android.ui.commons.valuetext.ValueTextView;
import com.zenlaro.client.android.ui.commons.listtile.ListTileView;
import com.zenlaro.client.android.ui.textitem.widget.DateTimeEditText;
import com.bridelin.util.DateUtils2;
import com.zenlaro.client.android.ui.util.ViewStyler;

final public class ComponentBinder {
    /**
     * Applies the style before setting the text; blank text hides the label with GONE rather than
     * INVISIBLE, which frees its space in the layout.
     */
    public static void bindLabel(ValueTextView t, StringAccessor recordStrings, int recordIndex) {
        ViewStyler.applyTextViewStyle(t, recordStrings.getStringColor(recordIndex), recordStrings.getStringByte(recordIndex));
        final String text = recordStrings.getString(recordIndex);
        t.setText(text);
        t.setVisibility(StringUtils2.isBlank(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Takes the same steps as bindLabel, but reads the text fields of a TextAccessor instead of
     * the string fields.
     */
    public static void bindTitle(ValueTextView t, TextAccessor recordStrings, int recordIndex) {
        ViewStyler.applyTextViewStyle(t, recordStrings.getTextColor(recordIndex), recordStrings.getTextByte(recordIndex));
        final String text = recordStrings.getTextValue(recordIndex);
        t.setText(text);
        t.setVisibility(StringUtils2.isBlank(text) ? View.GONE : View.VISIBLE);
    }


    /**
     * The text shows only when it is not blank and TokenClassifier.canFollow((byte) 5, flag) is
     * false, so the flag can hide text that has content.
     */
    public static void bindTextWithFlag(ValueTextView t, NamedRecord recordStrings, byte flag, int recordIndex) {
        ViewStyler.applyTextViewStyle(t, recordStrings.getRecordColor(recordIndex), recordStrings.getNamedByte(recordIndex));
        final String str = recordStrings.getRecordText(recordIndex);
        t.setText(str);
        t.setVisibility(!TokenClassifier.canFollow((byte) 5, flag) && !StringUtils2.isBlank(str) ? View.VISIBLE : View.GONE);
    }


    /**
     * Passes every field of record index to the SpacerView constructor; the object field is cast
     * to Bitmap, so it must hold a Bitmap or null, or the cast throws.
     */
    public static SpacerView createImageView(Context activity, ByteAccessor secondRecord, int index) {
        SpacerView tile = new SpacerView(activity,
            secondRecord.getByteValue(index),
            secondRecord.getRecordText(index),
            (Bitmap) secondRecord.getObject(index),
            secondRecord.getRecordColor(index),
            secondRecord.getNamedByte(index),
            secondRecord.readByteAt(index),
            secondRecord.readIntAt(index));
        // The record index becomes the view id, so the tile can later be found by its record
        // position.
        tile.setId(index);
        return tile;
    }


    /**
     * Parses the record's text into a date using flag and errorHandler, then hands that date
     * together with the remaining fields, the scheme and the provider to the widget in a single
     * setValue call.
     */
    public static void bindTextItemWidget(DateTimeEditText dateWidget, ByteRecordView ptgRecord, byte flag, int index, ColorScheme colorScheme, ValueProvider valueProvider, ErrorHandler errorHandler) {
        dateWidget.setValue(
            DateUtils2.parseDate(ptgRecord.getText(index), flag, errorHandler),
            ptgRecord.getTextAt(index),
            ptgRecord.isEnabled(index),
            ptgRecord.isSet(index),
            ptgRecord.getIntValue(index),
                ptgRecord.getValueColor(index),
            ptgRecord.getNamedValueByte(index),
            colorScheme, valueProvider
        );
    }

    /**
     * Sets the text first, then the border, then the text style; visibility is decided from the
     * text now held by the view, not from str.
     */
    public static void bindTextView(TextView t, final NumericRecord header2Record, int index) {
        final String str = header2Record.getRecordText(index);
        t.setText(str);
        // The border comes from the record's number flag, number and number byte, drawn with the
        // large shadow radius.
        ViewStyler.setBorder(t, header2Record.isNumberSet(index), header2Record.getNumber(index), header2Record.getNumberByte(index), Dimens.shadowRadiusLarge);
        ViewStyler.applyTextViewStyle(t, header2Record.getRecordColor(index), header2Record.getNamedByte(index));
        t.setVisibility(StringUtils2.isBlank(t.getText().toString()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Styles, pads, sizes and labels the button from record index; the enabled state is applied
     * last, from isEnabled.
     */
    public static void bindButton(Button buttonWidget, ArrayRecordView ptgRecord, int index) {
        final String str = ptgRecord.getRecordText(index);
        final Bitmap image = (Bitmap) ptgRecord.getObject(index);
        ViewStyler.styleButton(buttonWidget, ptgRecord.getRecordByte(index), ptgRecord.getRecordValues(index), ptgRecord.getRecordColor(index), ptgRecord.getNamedByte(index));
        if (image != null) {
            // the icon takes part of the height, so the vertical padding is halved
            buttonWidget.setCompoundDrawablesWithIntrinsicBounds(ViewStyler.createBitmapDrawable(image), null, null, null);
            // Integer division rounds down, so a vertical padding of 9 becomes 4 on each side when
            // an icon is shown.
            buttonWidget.setPadding(Dimens.chipPaddingX, Dimens.chipPaddingY / 2, Dimens.badgePaddingX, Dimens.badgePaddingY / 2);
        } else {
            buttonWidget.setPadding(Dimens.chipPaddingX, Dimens.chipPaddingY, Dimens.badgePaddingX, Dimens.badgePaddingY);
        }
        // The minimum height is the medium text height whether or not an icon is shown.
        buttonWidget.setMinimumHeight(TextMetrics.textHeightMedium);
        buttonWidget.setText(str);
        buttonWidget.setEnabled(ptgRecord.isEnabled(index));
    }


    /**
     * Fills a ListTileView: a state background from the record's color array, an optional icon, a
     * main text and a sub text each with its own color and alignment, a separator in the scheme's
     * separator color, and the enabled state.
     */
    public static void bindImageItem(ListTileView layout, final NamedArrayRecord imagemRecord, int index, ColorScheme colorScheme) {
        final Bitmap image = (Bitmap) imagemRecord.getObject(index);
        final boolean visible = imagemRecord.isVisible(index);
        final int[] colors = imagemRecord.getArrayValues(index);
        final String messageText = imagemRecord.getRecordText(index);
        final Color2 color = imagemRecord.getRecordColor(index);
        final byte alignment = imagemRecord.getNamedByte(index);
        final String subMessageText = imagemRecord.getString(index);
        final Color2 subColor = imagemRecord.getStringColor(index);
        final byte subAlignment = imagemRecord.getStringByte(index);

        final int themeColor = colorScheme.getSeparatorColor();
        // The color array needs at least one entry; when the record is visible its first entry is
        // replaced by android.R.color.transparent before the drawable is built, otherwise the
        // record's own first color stays.
        colors[0] = visible ? android.R.color.transparent : colors[0];
        final Drawable drawable = ViewStyleFactory.createBorderStateDrawable((byte) 0, colors, true);
        ViewUtils.setBackground(layout, drawable);
        // Without an image the icon is left untouched and keeps whatever bitmap it already showed.
        if (image != null) layout.icon.setImageBitmap(image);
        layout.text.setText(messageText);
        layout.text.setVisibility(StringUtils2.isBlank(messageText) ? View.GONE : View.VISIBLE);
        ViewStyler.applyTextViewStyle(layout.text, color, alignment);
        layout.subText.setText(subMessageText);
        layout.subText.setVisibility(!StringUtils2.isBlank(subMessageText) ? View.VISIBLE : View.GONE);
        ViewStyler.applyTextViewStyle(layout.subText, subColor, subAlignment);
        layout.separator.setBackgroundColor(themeColor);
        layout.setEnabled(imagemRecord.isEnabled(index));
    }


    /**
     * Builds the button with the accessor-wide byte and this index's enabled state, sets its id
     * and listener, then fills it through bindIconButton, the same path that refreshes an existing
     * button.
     */
    public static IconButtonItem createIconButton(Context activity, ArrayRecordAccessor btnRecord, boolean flag, int index, ValueCallback3 onButtonListener, ValueProvider valueProvider) {
        IconButtonItem buttonWidget = new IconButtonItem(activity, flag, btnRecord.getAccessorByte(), valueProvider, btnRecord.isEnabled(index));
        buttonWidget.setId(index);
        buttonWidget.setValueChangeListener(onButtonListener);
        bindIconButton(buttonWidget, btnRecord, index);
        return buttonWidget;
    }

    /**
     * Can be called again on an existing button to refresh it from the record; the object at index
     * must be a Bitmap or null.
     */
    public static void bindIconButton(IconButtonItem buttonWidget, ArrayRecordAccessor btnRecord, int index) {
        buttonWidget.applyDrawables((Bitmap) btnRecord.getObject(index), btnRecord.getAccessorByte(), btnRecord.getAccessorValues(index), btnRecord.getRecordText(index), btnRecord.getRecordColor(index), btnRecord.isEnabled(index));
    }

}
