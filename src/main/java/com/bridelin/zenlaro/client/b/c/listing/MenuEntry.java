/*
 * Builds a menu entry from a flagged movelet, decoding its title and field names with the given
 * cipher mode. With no cipher mode, both texts become "ENCRYPTED" and there are no parts.
 */
package com.bridelin.zenlaro.client.b.c.listing;

import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.zenlaro.client.model.FlaggedMovelet;

public final class MenuEntry {
    public final String title;
    public final String titleText;
    private final String[] parts;
    public boolean enabled;
    private final byte mode;
    public final int id;

    public MenuEntry(FlaggedMovelet flaggedMovelet, CipherMode cipherMode) {
        // The two-argument form always leaves enabled false, overriding the encrypted flag that
        // the main constructor copies.
        this(flaggedMovelet, cipherMode, (byte) 0);
        this.enabled = false;
    }

    public MenuEntry(FlaggedMovelet flaggedMovelet, CipherMode cipherMode, byte variant) {
        this.id = flaggedMovelet.muid;
        this.mode = flaggedMovelet.status;
        if (cipherMode != null) {
            this.parts = flaggedMovelet.decodeFieldNames(cipherMode);
            this.title = flaggedMovelet.decodeUserName(cipherMode);
            StringBuffer stringBuffer = new StringBuffer();
            // Joins the parts with "-" between them, so {"a","b","c"} gives "a-b-c" and an empty
            // array gives "".
            for (int i = 0; i < this.parts.length; i++) {
                stringBuffer.append(this.parts[i]);
                if (i + 1 != this.parts.length) {
                    stringBuffer.append("-");
                }
            }
            this.titleText = stringBuffer.toString();
        } else {
            this.parts = new String[0];
            this.titleText = "ENCRYPTED";
            this.title = "ENCRYPTED";
        }
        this.enabled = flaggedMovelet.encrypted;
    }
}
