/*
 * Holds a named, typed, timestamped byte value together with flags, IV and MAC. It implements
 * Codec by computing an HMAC over the IV and the UTF-8 bytes of the name.
 */
package com.bridelin.zenlaro.client.question.reply;

import com.bridelin.crypto.hmac.DefaultHmac;
import com.bridelin.crypto.hmac.Mac;
import com.bridelin.crypto.key.CipherKey;
import com.bridelin.util.StringUtils2;

public class VariableRecord implements Codec {
    private static final CipherKey ENCODER = new CipherKey();
    public String name;
    public short type;
    public long timestamp;
    public byte[] value;
    protected byte flags;
    protected byte[] iv;
    protected byte[] mac;

    public VariableRecord() {
    }

    @Override
    public final byte getFlags() {
        return this.flags;
    }

    @Override
    public final byte[] getIv() {
        return this.iv;
    }

    @Override
    public final byte[] getMac() {
        return this.mac;
    }

    @Override
    public final byte[] encode(byte[] secret) {
        // A null secret yields null instead of a MAC, so callers must handle a missing result.
        if(secret == null)
        {
            return null;
        }

        Mac hmac = new DefaultHmac();
        hmac.init(secret);
        // The IV goes in first, then the name bytes; value, type and timestamp do not enter the
        // MAC.
        hmac.update(this.iv);
        hmac.update(StringUtils2.utf8Bytes(this.name));
        return hmac.doFinal();
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("melvar=[");
        buffer.append(" VNAM=").append(this.name);
        buffer.append("; VVAL=").append(StringUtils2.byteArrayLengthString(this.value));
        buffer.append(']');
        return buffer.toString();
    }
}
