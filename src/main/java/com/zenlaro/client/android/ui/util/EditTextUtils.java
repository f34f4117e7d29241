/*
 * Sets up EditText input types from a byte field type and the input preference stored under key
 * "4" in the shared preferences named after OptionsRegistry. Number types get a phone-class keypad
 * plus a NumericInputFilter appended after the view's existing filters. The decimal variant also
 * rewrites '.' and ',' to the locale's decimal separator. Where the preference asks for it, the
 * field stays selectable but its raw input type becomes TYPE_NULL, so no input method edits it.
 */
package com.zenlaro.client.android.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.platform.OptionsRegistry;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class EditTextUtils {
    public static void applyInputType(final EditText editText, final byte extendedType) {
        // The preferences are reread on every call, so a changed setting applies the next time a
        // field is set up.
        final SharedPreferences prefs = editText.getContext().getSharedPreferences(OptionsRegistry.class.getSimpleName(), Context.MODE_PRIVATE);
        // stored input preference; 1 and 2 suppress the soft keyboard for some field types
        final int inputBehaviour = prefs.getInt("4", 0);
        // Any type code not listed falls into the default plain-text case. Preference 1 blocks the
        // keyboard for the text-like cases, while the numeric cases also react to 2.
        switch (extendedType) {
            case 0:
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                if (inputBehaviour == 1) {
                    // setTextIsSelectable is applied only above API level 11; on older levels just
                    // the raw input type is cleared.
                    if (Build.VERSION.SDK_INT > 11) {
                        editText.setTextIsSelectable(true);
                    }
                    // Set after setInputType, so it replaces the keyboard class just chosen with
                    // TYPE_NULL while the text stays selectable where supported.
                    editText.setRawInputType(InputType.TYPE_NULL);
                }
                break;
            case 3:
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                if (inputBehaviour == 1) {
                    if (Build.VERSION.SDK_INT > 11) {
                        editText.setTextIsSelectable(true);
                    }
                    editText.setRawInputType(InputType.TYPE_NULL);
                }
                break;
            case 4:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                if (inputBehaviour == 1) {
                    if (Build.VERSION.SDK_INT > 11) {
                        editText.setTextIsSelectable(true);
                    }
                    editText.setRawInputType(InputType.TYPE_NULL);
                }
                break;
            case 7:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                if (inputBehaviour == 1) {
                    if (Build.VERSION.SDK_INT > 11) {
                        editText.setTextIsSelectable(true);
                    }
                    editText.setRawInputType(InputType.TYPE_NULL);
                    // The masking transformation is set again so the characters stay hidden once
                    // the raw input type has become TYPE_NULL.
                    editText.setTransformationMethod(new PasswordTransformationMethod());
                }
                break;
            case 1:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                if (inputBehaviour == 1) {
                    if (Build.VERSION.SDK_INT > 11) {
                        editText.setTextIsSelectable(true);
                    }
                    editText.setRawInputType(InputType.TYPE_NULL);
                }
                break;
            case 35:
            case 2:
                // The numeric type and its filter are applied first, so with preference 1 or 2 the
                // filter stays in place even though TYPE_NULL then overrides the keypad.
                setNumericInputType(editText);
                if (inputBehaviour == 1
                        || inputBehaviour == 2) {
                    if (Build.VERSION.SDK_INT > 11) {
                        editText.setTextIsSelectable(true);
                    }
                    editText.setRawInputType(InputType.TYPE_NULL);
                }
                break;
            case 5:
                // Unlike types 2 and 35, the decimal setup and its filter are applied only when
                // the keyboard is not suppressed.
                if (inputBehaviour == 1
                        || inputBehaviour == 2) {
                    if (Build.VERSION.SDK_INT > 11) {
                        editText.setTextIsSelectable(true);
                    }
                    editText.setRawInputType(InputType.TYPE_NULL);
                } else {
                    setDecimalInputType(editText);
                }
                break;
        }
    }

    public static void insertText(
            final String value,
            final EditText editText) {
        // Selection positions are -1 when there is none, so both are clamped to 0. The min/max
        // below orders them because the selection end may come before the start.
        final int start = Math.max(editText.getSelectionStart(), 0);
        final int end = Math.max(editText.getSelectionEnd(), 0);
        // Example: in "abcd" with the selection running from 3 back to 1, "bc" is replaced by
        // value.
        editText.getText().replace(Math.min(start, end), Math.max(start, end), value, 0, value.length());
        try {
            // Moves the cursor one past the old selection start. A position past the text throws
            // IndexOutOfBoundsException, which is ignored so the inserted text still stands.
            editText.setSelection(start + 1);
        } catch (IndexOutOfBoundsException e) {
            // forget it
        }
    }


    /**
     * Returns a new array with the view's filters in their order and the new filter last, so two
     * existing filters give three. The view is unchanged until the caller passes the result to
     * setFilters.
     */
    public static InputFilter[] appendFilter(
            final TextView view,
            final InputFilter filter) {
        final InputFilter[] filters;
        {
            final InputFilter[] old = view.getFilters();
            final InputFilter[] replace = new InputFilter[old.length + 1];
            System.arraycopy(old, 0, replace, 0, old.length);
            replace[old.length] = filter;
            filters = replace;
        }
        return filters;
    }

    public static void setNumericInputType(final EditText editText) {
        // Allows only digits, '-', ',' and '.'; with no separator the filter keeps '.' and ',' as
        // typed.
        final String pattern = "^([\\d\\-\\,\\.])*$";
        final Character surpressedChar = null;

        editText.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.setRawInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_FLAG_SIGNED);
        applyPatternFilter(editText, pattern, surpressedChar);
    }

    public static void setDecimalInputType(final EditText editText) {
        final String pattern = "^([\\d\\-\\,\\.])*$";
        final Character surpressedChar = '.';
        final Character separator;
        // Uses the default locale's symbols, so a locale that writes decimals with a comma makes
        // both '.' and ',' appear as ','. A NumberFormat that is not a DecimalFormat falls back to
        // '.'.
        NumberFormat numberFormat = NumberFormat.getInstance();
        if (numberFormat instanceof DecimalFormat) {
            DecimalFormat decimalFormat = (DecimalFormat) numberFormat;
            separator = decimalFormat.getDecimalFormatSymbols().getDecimalSeparator();
        } else {
            separator = surpressedChar;
        }

        // limit the allowed characters with a regular expression input filter,
        // replacing '.' and ',' by the locale's decimal separator
        new StringBuilder("\\").append(separator);
        editText.setInputType(InputType.TYPE_CLASS_PHONE
                | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.setRawInputType(InputType.TYPE_CLASS_PHONE
                | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // Uses the same character set as setNumericInputType, but with the locale separator as
        // replacement.
        applyPatternFilter(editText, pattern, separator);
    }

    private static void applyPatternFilter(
            final EditText editText,
            final String onlyKeepThosePattern,
            final Character withThisReplacement) {
        // A blank pattern adds no filter.
        if (!StringUtils2.isBlank(onlyKeepThosePattern)) {
            editText.setFilters(
                    appendFilter(
                            editText,
                            new NumericInputFilter(withThisReplacement, onlyKeepThosePattern)));
        }
    }
}
