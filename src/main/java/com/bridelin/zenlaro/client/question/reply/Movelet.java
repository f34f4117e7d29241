/*
 * Represents a movelet whose body arrives as an encrypted byte array and is decoded on demand.
 * parse decrypts data with the given Cipher and reads a long sequence of fields in fixed order:
 * header values, parallel arrays per token, key material, encrypted blobs, id lists, an optional
 * extras block and groups of named values. After parsing, the Codec accessors expose format,
 * headerRaw and trailerRaw, and encode computes an HMAC over headerRaw, the tokens and the
 * signature. toRecord copies everything into the model Movelet with an empty byte grid sized to
 * the tokens, then has that record encrypt itself. parse must run before encode or toRecord, since
 * both read the token array.
 */
package com.bridelin.zenlaro.client.question.reply;

import com.bridelin.crypto.hmac.DefaultHmac;
import com.bridelin.crypto.hmac.Mac;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.context.crypto.Cipher;
import com.bridelin.serial.Serializer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Array;

public class Movelet implements Codec {
    protected boolean signed;
    protected boolean locked;
    protected String title;
    protected byte[] checksum;
    protected byte[] encryptedA;
    protected byte[] encryptedB;
    protected byte[] encryptedC;
    protected byte[] encryptedD;
    protected byte[] encryptedE;
    protected byte[] encryptedF;
    protected short sectionCount;
    protected byte[] sectionData;
    protected long[] ids;
    protected String[] idNames;
    protected byte[] extraData;
    protected long[] extraIds;
    protected boolean hasExtras;
    protected String extraText;
    protected boolean sticky;
    protected boolean pinned;
    protected byte rank;
    protected byte level;
    protected byte tier;
    protected byte weight;
    protected boolean hidden;
    protected byte channel;
    protected boolean archived;
    protected String[] names;
    protected byte[][] values;
    protected byte[][] groups;
    protected short version;
    protected boolean compressed;
    protected short priority;
    protected short slot;
    protected byte kind;
    protected byte[] seed;
    protected byte[] tokenTypes;
    protected byte[][] labels;
    protected byte[] labelTypes;
    protected byte[] labelFlags;
    protected byte[][] labelValues;
    protected byte[] signature;
    protected byte[][] tokens;
    protected byte encType;
    protected byte encMode;
    protected byte[] secret;
    protected byte format;
    protected byte[] headerRaw;
    protected byte[] trailerRaw;
    /**
     * The public fields, together with loaded and cached, form the header that the copy
     * constructor carries over. The body fields are filled only by parse.
     */
    public int muid;
    public int matchCount;
    public byte[] key;
    protected boolean loaded;
    protected byte[] cached;
    public byte[] data;
    public byte flag;

    /**
     * Copies only the header fields and shares the same key, cached and data arrays. The body
     * fields stay unset, so parse on the copy decodes data again.
     */
    public Movelet(Movelet source) {
        this.muid = source.muid;
        this.matchCount = source.matchCount;
        this.key = source.key;
        this.loaded = source.loaded;
        this.cached = source.cached;
        this.data = source.data;
        this.flag = source.flag;
    }

    public Movelet() {
    }

    @Override
    public final byte getFlags() {
        return this.format;
    }

    @Override
    public final byte[] getIv() {
        return this.headerRaw;
    }

    @Override
    public final byte[] getMac() {
        return this.trailerRaw;
    }

    @Override
    public final byte[] encode(byte[] secret) {
        Mac hmac = new DefaultHmac();
        hmac.init(secret);
        hmac.update(this.headerRaw);

        for(int index = 0; index < this.tokens.length; ++index) {
            hmac.update(this.tokens[index]);
        }

        hmac.update(this.signature);
        return hmac.doFinal();
    }

    public final void parse(Cipher cipher) throws ZenlaroException {
        try {
            // the body is decoded only once, while it has not been read yet
            if(this.encryptedF == null && this.data != null) {
                // The whole body is decrypted into memory first and then read sequentially, so
                // every read below must match the written order exactly.
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(cipher.decrypt(this.data)));
                this.version = Serializer.readVarShort(stream);
                this.compressed = Serializer.readBool(stream);
                this.priority = Serializer.readVarShort(stream);
                this.slot = Serializer.readVarShort(stream);
                this.signature = Serializer.readBytes(stream);
                // tokenCount sizes six parallel arrays, and entry i of each one describes token i.
                short tokenCount = Serializer.readVarShort(stream);
                this.tokens = new byte[tokenCount][];
                this.tokenTypes = new byte[tokenCount];
                this.labels = new byte[tokenCount][];
                this.labelTypes = new byte[tokenCount];
                this.labelFlags = new byte[tokenCount];
                this.labelValues = new byte[tokenCount][];

                for(int tokenIndex = 0; tokenIndex < tokenCount; ++tokenIndex) {
                    this.tokens[tokenIndex] = Serializer.readBytes(stream);
                    this.tokenTypes[tokenIndex] = Serializer.readByte(stream);
                    this.labels[tokenIndex] = Serializer.readBytes(stream);
                    this.labelTypes[tokenIndex] = Serializer.readByte(stream);
                    this.labelFlags[tokenIndex] = Serializer.readByte(stream);
                    this.labelValues[tokenIndex] = Serializer.readBytes(stream);
                }

                this.encType = Serializer.readByte(stream);
                this.encMode = Serializer.readByte(stream);
                this.secret = Serializer.readBytes(stream);
                this.format = Serializer.readByte(stream);
                // headerRaw and trailerRaw later serve as the Codec IV and MAC.
                this.headerRaw = Serializer.readBytes(stream);
                this.trailerRaw = Serializer.readBytes(stream);
                this.signed = Serializer.readBool(stream);
                this.kind = Serializer.readByte(stream);
                this.seed = Serializer.readBytes(stream);
                this.locked = Serializer.readBool(stream);
                this.title = Serializer.readNullableString(stream);
                this.checksum = Serializer.readBytes(stream);
                this.encryptedA = Serializer.readBytes(stream);
                this.encryptedB = Serializer.readBytes(stream);
                this.encryptedC = Serializer.readBytes(stream);
                this.encryptedD = Serializer.readBytes(stream);
                this.encryptedE = Serializer.readBytes(stream);
                // The guard above tests encryptedF, which is read here near the end. A failure
                // before this point leaves it null, so a later call retries. Once it holds an
                // array, the body counts as read even if a later read fails.
                this.encryptedF = Serializer.readBytes(stream);
                this.sectionCount = Serializer.readVarShort(stream);
                this.sectionData = Serializer.readBytes(stream);
                // The id count is a single signed byte. A negative value makes the allocation
                // throw, which is rethrown below as ZenlaroException.
                byte count = Serializer.readByte(stream);
                this.ids = new long[count];
                this.idNames = new String[count];

                int index;
                // ids and idNames are parallel: each id is followed by its name.
                for(index = 0; index < count; ++index) {
                    this.ids[index] = Serializer.readVarLong(stream);
                    this.idNames[index] = Serializer.readNullableString(stream);
                }

                this.extraData = Serializer.readBytes(stream);
                // Each list count is a single byte, so a list holds at most 127 entries.
                count = Serializer.readByte(stream);
                this.extraIds = new long[count];

                for(index = 0; index < count; ++index) {
                    this.extraIds[index] = Serializer.readVarLong(stream);
                }

                this.hasExtras = Serializer.readBool(stream);
                // The nine extras fields are present only when the flag is set. Otherwise they
                // keep whatever values they held, which are the Java defaults on a fresh object.
                if(this.hasExtras) {
                    this.extraText = Serializer.readNullableString(stream);
                    this.sticky = Serializer.readBool(stream);
                    this.pinned = Serializer.readBool(stream);
                    this.rank = Serializer.readByte(stream);
                    this.level = Serializer.readByte(stream);
                    this.tier = Serializer.readByte(stream);
                    this.weight = Serializer.readByte(stream);
                    this.hidden = Serializer.readBool(stream);
                    this.channel = Serializer.readByte(stream);
                    this.archived = Serializer.readBool(stream);
                }

                // names, values and groups are parallel arrays, read as triples.
                count = Serializer.readByte(stream);
                this.names = new String[count];
                this.values = new byte[count][];
                this.groups = new byte[count][];

                for(index = 0; index < count; ++index) {
                    this.names[index] = Serializer.readNullableString(stream);
                    this.values[index] = Serializer.readBytes(stream);
                    this.groups[index] = Serializer.readBytes(stream);
                }
            }

            // Reached without decoding when the body was already read or data is null.
            return;
        } catch (Exception e) {
            // Any decryption or read failure in the body is rethrown as ZenlaroException
            // carrying the cipher.
            throw new ZenlaroException((short)12, cipher, e, (byte)3);
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(512);
        buffer.append("movelet=[");
        buffer.append(" MUID=").append(this.muid);
        buffer.append("; FLAG=").append(this.flag);
        buffer.append("; MCNT=").append(this.matchCount);
        // Reports only whether data is present, not its contents.
        buffer.append("; DATA=").append(this.data != null);
        buffer.append(']');
        return buffer.toString();
    }

    public final com.bridelin.zenlaro.client.model.Movelet toRecord(Cipher cipher) throws Exception {
        // find the longest token to size the second dimension of the grid
        int maxLength = 0;
        if(this.tokens.length > 0) {
            for(int index = 0; index < this.tokens.length; ++index)
            {
                int length = this.tokens[index].length;
                if(length > maxLength)
                {
                    maxLength = length;
                }
            }
        }

        // Builds a zero-filled grid with one row per token and as many columns as the longest
        // token. For example, token lengths 3, 7 and 5 give 3 rows of 7, and no tokens give a
        // 0-by-0 grid.
        byte[][] grid = (byte[][])Array.newInstance(Byte.TYPE, new int[]{this.tokens.length, maxLength});
        com.bridelin.zenlaro.client.model.Movelet record = new com.bridelin.zenlaro.client.model.Movelet(this.muid, this.matchCount, this.key, this.flag, this.loaded, this.version, this.compressed, this.priority, this.slot, this.kind, this.seed, this.tokenTypes, this.labels, this.labelTypes, this.labelFlags, this.labelValues, this.signature, this.tokens, grid, this.encType, this.encMode, this.secret, this.format, this.headerRaw, this.trailerRaw, this.signed, this.locked, this.title, this.checksum, this.encryptedA, this.encryptedB, this.encryptedC, this.encryptedD, this.encryptedE, this.encryptedF, this.sectionCount, this.sectionData, this.ids, this.idNames, this.extraData, this.extraIds, this.hasExtras, this.extraText, this.sticky, this.pinned, this.rank, this.level, this.tier, this.weight, this.hidden, this.channel, this.archived, this.names, this.values, this.groups);
        // The detail fields are encrypted into the record once it is built, using the same cipher.
        record.encrypt(cipher);
        return record;
    }
}
