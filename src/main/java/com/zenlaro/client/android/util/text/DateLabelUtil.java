/*
 * Builds the display text for a value based on its type code. When both contentStore and state are
 * present, the raw value is read from the store under the state's name; otherwise the passed value
 * is used. The value is then run through decimal separator localization or through one of the
 * ValueCodec methods held by ClientProxy, depending on the code.
 */
package com.zenlaro.client.android.util.text;

import android.util.Log;

import com.bridelin.zenlaro.client.b.c.listing.ContentStore;
import com.bridelin.zenlaro.client.b.c.listing.MoveletState;
import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.zenlaro.client.android.app.ClientProxy;

public class DateLabelUtil {

    /**
     * ttt selects the branch. key is used only as the format argument of the date and time
     * branches when store or state is missing; with both present, state.getFormat() takes its
     * place.
     */
    public static String getDateLabelValue(ContentStore contentStore, MoveletState state, byte ttt, String value, byte key) {
        // Starting from the input means two cases return the input unchanged: the default branch
        // without store or state, and any exception, including one thrown while fetching
        // textProvider.
        String value2 = value;
        try {
            ValueCodec textProvider = ClientProxy.getInstance().textProvider;

            switch (ttt) {
                // Only the text branch localizes decimal separators. The default branch returns
                // stored strings as they are.
                case 15: // text
                    if (contentStore != null && state != null)
                        value2 = DecimalSeparatorUtil.localizeDecimalSeparator(contentStore.getString(state.getName()));
                    else {
                        value2 = DecimalSeparatorUtil.localizeDecimalSeparator(value);
                    }
                    break;
                case 25: // date
                    if (contentStore != null && state != null)
                        value2 = textProvider.encrypt(contentStore.getDateText(state.getName()),
                                state.getFormat());
                    else
                        value2 = textProvider.encrypt(value, key);
                    break;
                case 26: // time
                    if (contentStore != null && state != null)
                        value2 = textProvider.decryptWithKey(contentStore.getTimeText(
                                state.getName()), state.getFormat());
                    else
                        value2 = textProvider.decryptWithKey(value, key);
                    break;
                // Duration passes no format, so key and state.getFormat() play no part here.
                case 27: // duration
                    if (contentStore != null && state != null)
                        value2 = textProvider.resolve(contentStore.getDurationText(
                                state.getName()));
                    else
                        value2 = textProvider.resolve(value);
                    break;
                default:
                    if (contentStore != null && state != null)
                        value2 = contentStore.getString(state.getName());
                    break;
            }
        } catch (Exception ex) {
            Log.e(DateLabelUtil.class.getName(), "Exception in getDateLabelValue method: " + ex.toString());
        }
        return value2;
    }

}
