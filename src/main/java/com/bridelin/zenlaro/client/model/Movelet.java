/*
 * Holds a record whose outer part (muid, messageCount, flags, primaryData and the encrypted blob)
 * is kept in clear, while most other fields travel only inside the blob. encrypt serializes those
 * inner fields in a fixed order and encrypts the bytes into encryptedData. load decrypts the blob
 * and reads the fields back in the same order, once per blob, guarded by parsed. writeFields and
 * readFields persist only the outer part with the blob still encrypted, and readLightweight reads
 * a different outer layout. The decode methods turn inner byte fields into text with a CipherMode
 * and a key built from keyMaterial plus a per-field suffix, and computeMac authenticates a subset
 * of those fields.
 */
package com.bridelin.zenlaro.client.model;

import com.bridelin.crypto.hmac.DefaultHmac;
import com.bridelin.crypto.hmac.Mac;
import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.zenlaro.client.context.crypto.Cipher;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.serial.Serializer;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class Movelet implements Encryptable
{
	public int muid;
	public long stamp;
	public int messageCount;
	public byte[] primaryData;
	/**
	 * Written by writeFields and shown by toString; a value of exactly 1 makes
	 * getEffectivePriority return 0.
	 */
	public byte flags;
	/**
	 * Set only after load has read the whole blob, so a failed read leaves it false and the next
	 * load tries again. readLightweight resets it; readFields does not.
	 */
	protected boolean parsed = false;
	/**
	 * Outer flag set by readLightweight and the constructors; isEnabled reports active instead,
	 * which comes from the blob.
	 */
	public boolean enabled;
	protected short version;
	protected boolean compressed;
	protected long createdAt;
	protected short priority;
	protected byte kind;
	protected byte[] label;
	protected byte[] salt;
	protected byte[][] labels;
	protected byte[] nonce;
	protected byte[] signature;
	protected byte[][] tokens;
	protected byte[] userName;
	protected byte[] secret;
	protected byte[][] fieldNames;
	protected byte[][] valueGroups;
	protected byte mode;
	protected byte revision;
	protected byte[] title;
	protected byte type;
	protected byte[] keyMaterial;
	protected byte[] key;
	protected boolean active;
	protected boolean locked;
	protected String text;
	protected byte[] hint;
	protected byte[] extra;
	protected byte[] attachment;
	protected byte[] picture;
	protected byte[] thumbnail;
	protected byte[] icon;
	protected byte[] footer;
	protected byte[] header;
	protected short size;
	protected byte[] body;
	protected long[] nameIds;
	protected String[] names;
	protected byte[] checksum;
	protected long[] dates;
	protected boolean hasExtras;
	protected String extraText;
	protected boolean sticky;
	protected boolean pinned;
	protected byte rank;
	protected byte level;
	protected byte tier;
	protected byte slot;
	protected boolean extraEnabled;
	protected byte code;
	protected boolean archived;
	protected byte weight;
	protected String[] extraNames;
	protected byte[][] extraValues;
	protected byte[][] extraGroups;
	/**
	 * Kept outside the blob and not written by writeFields; only readLightweight, the copy
	 * constructor and the second field constructor set it.
	 */
	protected byte[] cache;
	/**
	 * Cipher output of encrypt. load(cipher, true) sets it to null after parsing, after which load
	 * has nothing left to decode.
	 */
	public byte[] encryptedData;

	public Movelet()
	{
	}

	/**
	 * Copies only the outer fields, cache and encryptedData, sharing the same array objects. Inner
	 * fields stay at their defaults and parsed is false, so load must run before their getters
	 * return data.
	 */
	public Movelet(Movelet other)
	{
		muid = other.muid;
		stamp = other.stamp;
		messageCount = other.messageCount;
		primaryData = other.primaryData;
		enabled = other.enabled;
		cache = other.cache;
		encryptedData = other.encryptedData;
		flags = other.flags;
	}

	/**
	 * Drops only the cached bytes; the blob and the decoded fields stay as they are.
	 */
	public final void clearCache()
	{
		cache = null;
	}

	public final short getVersion()
	{
		return version;
	}

	public final byte[] getUserNameBytes()
	{
		return userName;
	}

	public final byte[] getUserNameRaw()
	{
		return userName;
	}

	// Each decoded value uses the key material followed by a field-specific suffix.
	public final String decodeUserName(CipherMode cipherMode)
	{
		// Suffixes in use are 0 user name, 1 field names, 3 title, 4 label, 5 tokens, 6 labels, 7
		// secret and 8 value groups; reusing one would give two fields the same item key. With a
		// 16-byte keyMaterial, the key here is 17 bytes ending in 0.
		byte[] itemKey = DataUtils.concat(keyMaterial, new byte[] { 0 });
		return cipherMode.applyToText(userName, itemKey);
	}

	public final String decodeSecret(CipherMode cipherMode)
	{
		byte[] itemKey = DataUtils.concat(keyMaterial, new byte[] { 7 });
		return cipherMode.applyToText(secret, itemKey);
	}

	public final byte getMode()
	{
		return mode;
	}

	public final byte[] getTitleBytes()
	{
		return title;
	}

	public final String decodeTitle(CipherMode cipherMode)
	{
		byte[] itemKey = DataUtils.concat(keyMaterial, new byte[] { 3 });
		return cipherMode.applyToText(title, itemKey);
	}

	public final boolean isCompressed()
	{
		return compressed;
	}

	public final boolean isLocked()
	{
		return locked;
	}

	public final byte[][] getFieldNames()
	{
		return fieldNames;
	}

	public final String[] decodeFieldNames(CipherMode cipherMode)
	{
		// One item key serves every entry, and the result matches fieldNames in length and order;
		// a null fieldNames throws NullPointerException.
		byte[] itemKey = DataUtils.concat(keyMaterial, new byte[] { 1 });
		String[] result = new String[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++)
		{
			result[i] = cipherMode.applyToText(fieldNames[i], itemKey);
		}
		return result;
	}

	public final byte[][] getValueGroups()
	{
		return valueGroups;
	}

	public final String[] decodeValueGroups(CipherMode cipherMode)
	{
		byte[] itemKey = DataUtils.concat(keyMaterial, new byte[] { 8 });
		String[] result = new String[valueGroups.length];
		for (int i = 0; i < valueGroups.length; i++)
		{
			result[i] = cipherMode.applyToText(valueGroups[i], itemKey);
		}
		return result;
	}

	public final byte[][] getLabels()
	{
		return labels;
	}

	public final String[] decodeLabels(CipherMode cipherMode)
	{
		byte[] itemKey = DataUtils.concat(keyMaterial, new byte[] { 6 });
		String[] result = new String[labels.length];
		for (int i = 0; i < labels.length; i++)
		{
			result[i] = cipherMode.applyToText(labels[i], itemKey);
		}
		return result;
	}

	public final byte[] getSalt()
	{
		return salt;
	}

	public final byte[] getNonce()
	{
		return nonce;
	}

	public final byte[][] getTokens()
	{
		return tokens;
	}

	public final String[] decodeTokens(CipherMode cipherMode)
	{
		byte[] itemKey = DataUtils.concat(keyMaterial, new byte[] { 5 });
		String[] result = new String[tokens.length];
		for (int i = 0; i < tokens.length; i++)
		{
			result[i] = cipherMode.applyToText(tokens[i], itemKey);
		}
		return result;
	}

	public final byte[] getSignature()
	{
		return signature;
	}

	public final byte getRevision()
	{
		return revision;
	}

	@Override
	public final byte getEncryptionType()
	{
		return type;
	}

	/**
	 * The Encryptable HMAC and IV slots are backed by key and keyMaterial respectively, both read
	 * from the blob.
	 */
	@Override
	public final byte[] getEncryptionHMAC()
	{
		return key;
	}

	// MAC over the key material, all field names and the user name.
	@Override
	public final byte[] computeMac(byte[] macKey)
	{
		// Inputs go in this fixed order: keyMaterial, each field name by index, then userName. Any
		// other field can change without changing the result, and reordering the updates changes
		// every MAC.
		Mac mac = new DefaultHmac();
		mac.init(macKey);
		mac.update(keyMaterial);
		for (int i = 0; i < fieldNames.length; i++)
		{
			mac.update(fieldNames[i]);
		}
		mac.update(userName);
		return mac.doFinal();
	}

	@Override
	public final byte[] getEncryptionIV()
	{
		return keyMaterial;
	}

	public final boolean isEnabled()
	{
		// Returns active from the blob, not the outer enabled field.
		return active;
	}

	public final long getCreatedAt()
	{
		return createdAt;
	}

	public final short getPriority()
	{
		return priority;
	}

	public final byte getKind()
	{
		return kind;
	}

	public final byte[] getPayload()
	{
		return label;
	}

	public final String decodeHint(CipherMode cipherMode)
	{
		// Decodes label, the same bytes that getPayload returns, not the hint field.
		byte[] itemKey = DataUtils.concat(keyMaterial, new byte[] { 4 });
		return cipherMode.applyToText(label, itemKey);
	}

	public final byte[] getAttachment()
	{
		return attachment;
	}

	public final byte[] getHint()
	{
		return hint;
	}

	public final byte[] getExtra()
	{
		return extra;
	}

	public final byte[] getPicture()
	{
		return picture;
	}

	public final byte[] getThumbnail()
	{
		return thumbnail;
	}

	public final byte[] getCache()
	{
		return cache;
	}

	public final byte[] getIcon()
	{
		return icon;
	}

	public final String getText()
	{
		return text;
	}

	public final byte[] getFooter()
	{
		return footer;
	}

	public final byte[] getHeader()
	{
		return header;
	}

	public final short getEffectivePriority()
	{
		// Returns size unless flags is exactly 1: flags 1 with size 40 gives 0, while flags 0 or 2
		// gives 40.
		return flags != 1 ? size : 0;
	}

	public final byte[] getBody()
	{
		return body;
	}

	public final long[] getTimestamps()
	{
		// Returns nameIds, whose entry i was read together with names[i] in load.
		return nameIds;
	}

	public final String[] getNames()
	{
		return names;
	}

	public final byte[] getChecksum()
	{
		return checksum;
	}

	public final long[] getDates()
	{
		return dates;
	}

	public final String[] getExtraNames()
	{
		return extraNames;
	}

	public final byte[][] getExtraValues()
	{
		return extraValues;
	}

	public final byte[][] getExtraGroups()
	{
		return extraGroups;
	}

	public final boolean hasExtras()
	{
		return hasExtras;
	}

	public final String getExtraText()
	{
		return extraText;
	}

	public final boolean isSticky()
	{
		return sticky;
	}

	public final boolean isPinned()
	{
		return pinned;
	}

	public final byte getRank()
	{
		return rank;
	}

	public final byte getLevel()
	{
		return level;
	}

	public final byte getTier()
	{
		return tier;
	}

	public final byte getSlot()
	{
		return slot;
	}

	public final boolean isExtraEnabled()
	{
		return extraEnabled;
	}

	public final byte getCode()
	{
		return code;
	}

	public final boolean isArchived()
	{
		return archived;
	}

	public final byte getWeight()
	{
		return weight;
	}

	// Each extra value is keyed by the key material followed by the bytes of its name.
	public final String[] decodeExtraNames(CipherMode cipherMode)
	{
		// The count comes from extraValues, so a null array gives an empty result, and extraNames
		// needs at least as many entries. The suffix is the UTF-8 bytes of the name, so a name of
		// three ASCII characters adds three bytes to the key.
		int count = extraValues == null ? 0 : extraValues.length;
		String[] result = new String[count];
		for (int i = 0; i < count; i++)
		{
			byte[] itemKey = DataUtils.concat(keyMaterial, StringUtils2.utf8Bytes(extraNames[i]));
			result[i] = cipherMode.applyToText(extraValues[i], itemKey);
		}
		return result;
	}

	/**
	 * Sets fields directly. stamp and weight become 0 and secret and extra become null, while
	 * encryptedData stays null and parsed false until encrypt or a read supplies a blob.
	 */
	public Movelet(int muid, int messageCount, byte[] primaryData, byte flags, boolean enabled, short version, boolean compressed, long createdAt,
			short priority, byte kind, byte[] label, byte[] salt, byte[][] labels, byte[] nonce, byte[] signature, byte[][] tokens, byte[] userName,
			byte[][] fieldNames, byte[][] valueGroups, byte mode, byte revision, byte[] title, byte type, byte[] keyMaterial, byte[] key, boolean active,
			boolean locked, String text, byte[] hint, byte[] attachment, byte[] picture, byte[] thumbnail, byte[] icon, byte[] footer, byte[] header,
			short size, byte[] body, long[] nameIds, String[] names, byte[] checksum, long[] dates, boolean hasExtras, String extraText, boolean sticky,
			boolean pinned, byte rank, byte level, byte tier, byte slot, boolean extraEnabled, byte code, boolean archived, String[] extraNames,
			byte[][] extraValues, byte[][] extraGroups)
	{
		this.muid = muid;
		stamp = 0;
		this.messageCount = messageCount;
		this.primaryData = primaryData;
		this.flags = flags;
		this.enabled = enabled;
		this.version = version;
		this.compressed = compressed;
		this.createdAt = createdAt;
		this.priority = priority;
		this.kind = kind;
		this.label = label;
		this.salt = salt;
		this.labels = labels;
		this.nonce = nonce;
		this.signature = signature;
		this.tokens = tokens;
		this.userName = userName;
		secret = null;
		this.fieldNames = fieldNames;
		this.valueGroups = valueGroups;
		this.mode = mode;
		this.revision = revision;
		this.title = title;
		this.type = type;
		this.keyMaterial = keyMaterial;
		this.key = key;
		this.active = active;
		this.locked = locked;
		this.text = text;
		this.hint = hint;
		extra = null;
		this.attachment = attachment;
		this.picture = picture;
		this.thumbnail = thumbnail;
		this.icon = icon;
		this.footer = footer;
		this.header = header;
		this.size = size;
		this.body = body;
		this.nameIds = nameIds;
		this.names = names;
		this.checksum = checksum;
		this.dates = dates;
		this.hasExtras = hasExtras;
		this.extraText = extraText;
		this.sticky = sticky;
		this.pinned = pinned;
		this.rank = rank;
		this.level = level;
		this.tier = tier;
		this.slot = slot;
		this.extraEnabled = extraEnabled;
		this.code = code;
		this.archived = archived;
		weight = 0;
		this.extraNames = extraNames;
		this.extraValues = extraValues;
		this.extraGroups = extraGroups;
	}

	/**
	 * Here flags is 0 and body and checksum are null. locked, size, extraText and the extras
	 * detail fields keep their defaults, which encrypt writes as they are (the detail fields only
	 * when hasExtras is true).
	 */
	public Movelet(int muid, short version, int messageCount, long createdAt, short priority, boolean compressed, byte[] userName, byte[] secret,
			byte[] hint, byte[] extra, byte kind, byte[] label, byte[] attachment, byte[][] fieldNames, byte[][] valueGroups, byte[] salt,
			byte[][] labels, byte[] nonce, byte[] signature, byte[][] tokens, byte mode, byte revision, byte[] title, byte[] primaryData, byte type,
			byte[] keyMaterial, byte[] key, boolean active, String text, byte[] picture, byte[] thumbnail, byte[] cache, byte[] icon, byte[] footer,
			byte[] header, boolean enabled, long[] nameIds, String[] names, long[] dates, boolean hasExtras, String[] extraNames, byte[][] extraValues,
			byte[][] extraGroups)
	{
		this.muid = muid;
		stamp = 0;
		this.messageCount = messageCount;
		this.primaryData = primaryData;
		flags = 0;
		this.cache = cache;
		this.version = version;
		this.createdAt = createdAt;
		this.priority = priority;
		this.compressed = compressed;
		this.userName = userName;
		this.secret = secret;
		this.kind = kind;
		this.label = label;
		this.fieldNames = fieldNames;
		this.valueGroups = valueGroups;
		this.salt = salt;
		this.labels = labels;
		this.nonce = nonce;
		this.signature = signature;
		this.tokens = tokens;
		this.mode = mode;
		this.revision = revision;
		this.title = title;
		this.type = type;
		this.keyMaterial = keyMaterial;
		this.key = key;
		this.active = active;
		this.text = text;
		this.picture = picture;
		this.thumbnail = thumbnail;
		this.icon = icon;
		this.hint = hint;
		this.extra = extra;
		this.attachment = attachment;
		this.footer = footer;
		this.header = header;
		this.enabled = enabled;
		body = null;
		this.nameIds = nameIds;
		this.names = names;
		checksum = null;
		this.dates = dates;
		this.hasExtras = hasExtras;
		this.extraNames = extraNames;
		this.extraValues = extraValues;
		this.extraGroups = extraGroups;
	}

	public final void readLightweight(DataInput in) throws IOException
	{
		// The layout differs from readFields: it has no muid, messageCount or flags, and enabled
		// and cache sit between primaryData and the blob, so bytes written for one reader cannot
		// feed the other.
		primaryData = Serializer.readBytes(in);
		enabled = Serializer.readBool(in);
		cache = Serializer.readBytes(in);
		encryptedData = Serializer.readBytes(in);
		// A new blob must be decoded afresh, so the next load parses it even if an earlier blob
		// was already read.
		parsed = false;
	}

	public final void load(Cipher cipher, boolean clearData) throws ZenlaroException
	{
		try
		{
			// Skips decoding when this blob was already parsed or no blob is present; clearData
			// still applies in both cases.
			if (!parsed && encryptedData != null)
			{
				// Decrypts the whole blob at once, then reads the fields in exactly the order
				// encrypt writes them, so any change must be made in both methods.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(cipher.decrypt(encryptedData)));
				version = Serializer.readVarShort(in);
				compressed = Serializer.readBool(in);
				createdAt = Serializer.readVarLong(in);
				priority = Serializer.readVarShort(in);
				userName = Serializer.readBytes(in);
				secret = Serializer.readBytes(in);
				// One var-short count sizes seven parallel arrays, and each pass of the loop reads
				// one entry of each, interleaved.
				short fieldCount = Serializer.readVarShort(in);
				fieldNames = new byte[fieldCount][];
				valueGroups = new byte[fieldCount][];
				salt = new byte[fieldCount];
				labels = new byte[fieldCount][];
				nonce = new byte[fieldCount];
				signature = new byte[fieldCount];
				tokens = new byte[fieldCount][];
				for (int i = 0; i < fieldCount; i++)
				{
					fieldNames[i] = Serializer.readBytes(in);
					valueGroups[i] = Serializer.readBytes(in);
					salt[i] = Serializer.readByte(in);
					labels[i] = Serializer.readBytes(in);
					nonce[i] = Serializer.readByte(in);
					signature[i] = Serializer.readByte(in);
					tokens[i] = Serializer.readBytes(in);
				}
				mode = Serializer.readByte(in);
				revision = Serializer.readByte(in);
				title = Serializer.readBytes(in);
				type = Serializer.readByte(in);
				keyMaterial = Serializer.readBytes(in);
				key = Serializer.readBytes(in);
				active = Serializer.readBool(in);
				kind = Serializer.readByte(in);
				label = Serializer.readBytes(in);
				locked = Serializer.readBool(in);
				text = Serializer.readNullableString(in);
				hint = Serializer.readBytes(in);
				extra = Serializer.readBytes(in);
				attachment = Serializer.readBytes(in);
				picture = Serializer.readBytes(in);
				thumbnail = Serializer.readBytes(in);
				icon = Serializer.readBytes(in);
				footer = Serializer.readBytes(in);
				header = Serializer.readBytes(in);
				size = Serializer.readVarShort(in);
				body = Serializer.readBytes(in);
				// The name, date and extra counts are one signed byte each, so a round trip
				// through encrypt allows at most 127 entries: 200 is written as -56, and
				// allocating a negative array here throws.
				byte nameCount = Serializer.readByte(in);
				nameIds = new long[nameCount];
				names = new String[nameCount];
				for (int i = 0; i < nameCount; i++)
				{
					nameIds[i] = Serializer.readVarLong(in);
					names[i] = Serializer.readNullableString(in);
				}
				checksum = Serializer.readBytes(in);
				byte dateCount = Serializer.readByte(in);
				dates = new long[dateCount];
				for (int i = 0; i < dateCount; i++)
				{
					dates[i] = Serializer.readVarLong(in);
				}
				hasExtras = Serializer.readBool(in);
				// The detail fields exist in the stream only when this flag is set; otherwise they
				// keep whatever values they had before.
				if (hasExtras)
				{
					extraText = Serializer.readNullableString(in);
					sticky = Serializer.readBool(in);
					pinned = Serializer.readBool(in);
					rank = Serializer.readByte(in);
					level = Serializer.readByte(in);
					tier = Serializer.readByte(in);
					slot = Serializer.readByte(in);
					extraEnabled = Serializer.readBool(in);
					code = Serializer.readByte(in);
					archived = Serializer.readBool(in);
					weight = Serializer.readByte(in);
				}
				byte extraCount = Serializer.readByte(in);
				extraNames = new String[extraCount];
				extraValues = new byte[extraCount][];
				extraGroups = new byte[extraCount][];
				for (int i = 0; i < extraCount; i++)
				{
					extraNames[i] = Serializer.readNullableString(in);
					extraValues[i] = Serializer.readBytes(in);
					extraGroups[i] = Serializer.readBytes(in);
				}
				parsed = true;
			}
			// Reached only after a successful parse or a skip, since any exception jumps to the
			// catch and leaves the blob in place.
			if (clearData)
			{
				encryptedData = null;
			}
		}
		catch (Exception ex)
		{
			// Every failure, from decryption or from a short or malformed stream, surfaces as one
			// ZenlaroException carrying code 12, the cipher and the cause.
			throw new ZenlaroException((short) 12, cipher, ex, (byte) 3);
		}
	}

	/**
	 * The outer layout is int muid, int messageCount, byte flags, then primaryData and the
	 * still-encrypted blob. Subclasses write their own prefix and then call this, and readFields
	 * must mirror the same order.
	 */
	protected void writeFields(DataOutput out) throws IOException
	{
		out.writeInt(muid);
		out.writeInt(messageCount);
		out.writeByte(flags);
		Serializer.writeBytes(primaryData, out);
		Serializer.writeBytes(encryptedData, out);
	}

	/**
	 * Replaces encryptedData but does not reset parsed.
	 */
	protected void readFields(DataInput in) throws IOException
	{
		muid = in.readInt();
		messageCount = in.readInt();
		flags = in.readByte();
		primaryData = Serializer.readBytes(in);
		encryptedData = Serializer.readBytes(in);
	}

	public final void encrypt(Cipher cipher) throws Exception
	{
		// fieldNames, nameIds, dates and extraNames must be non-null. valueGroups, salt, labels,
		// nonce, signature and tokens need at least fieldNames.length entries, names as many as
		// nameIds, and extraValues and extraGroups as many as extraNames. Exceptions from writing
		// or from the cipher propagate unwrapped, unlike in load.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);
		Serializer.writeVarShort(version, out);
		Serializer.writeBool(compressed, out);
		Serializer.writeVarLong(createdAt, out);
		Serializer.writeVarShort(priority, out);
		Serializer.writeBytes(userName, out);
		Serializer.writeBytes(secret, out);
		int fieldCount = fieldNames.length;
		// The count is cast to short, so it must fit in a short for load to read it back.
		Serializer.writeVarShort((short) fieldCount, out);
		for (int i = 0; i < fieldCount; i++)
		{
			Serializer.writeBytes(fieldNames[i], out);
			Serializer.writeBytes(valueGroups[i], out);
			Serializer.writeByte(salt[i], out);
			Serializer.writeBytes(labels[i], out);
			Serializer.writeByte(nonce[i], out);
			Serializer.writeByte(signature[i], out);
			Serializer.writeBytes(tokens[i], out);
		}
		Serializer.writeByte(mode, out);
		Serializer.writeByte(revision, out);
		Serializer.writeBytes(title, out);
		Serializer.writeByte(type, out);
		Serializer.writeBytes(keyMaterial, out);
		Serializer.writeBytes(key, out);
		Serializer.writeBool(active, out);
		Serializer.writeByte(kind, out);
		Serializer.writeBytes(label, out);
		Serializer.writeBool(locked, out);
		Serializer.writeString(text, out);
		Serializer.writeBytes(hint, out);
		Serializer.writeBytes(extra, out);
		Serializer.writeBytes(attachment, out);
		Serializer.writeBytes(picture, out);
		Serializer.writeBytes(thumbnail, out);
		Serializer.writeBytes(icon, out);
		Serializer.writeBytes(footer, out);
		Serializer.writeBytes(header, out);
		Serializer.writeVarShort(size, out);
		Serializer.writeBytes(body, out);
		int nameCount = nameIds.length;
		Serializer.writeByte((byte) nameCount, out);
		for (int i = 0; i < nameCount; i++)
		{
			Serializer.writeVarLong(nameIds[i], out);
			Serializer.writeString(names[i], out);
		}
		Serializer.writeBytes(checksum, out);
		int dateCount = dates.length;
		Serializer.writeByte((byte) dateCount, out);
		for (int i = 0; i < dateCount; i++)
		{
			Serializer.writeVarLong(dates[i], out);
		}
		Serializer.writeBool(hasExtras, out);
		if (hasExtras)
		{
			Serializer.writeString(extraText, out);
			Serializer.writeBool(sticky, out);
			Serializer.writeBool(pinned, out);
			Serializer.writeByte(rank, out);
			Serializer.writeByte(level, out);
			Serializer.writeByte(tier, out);
			Serializer.writeByte(slot, out);
			Serializer.writeBool(extraEnabled, out);
			Serializer.writeByte(code, out);
			Serializer.writeBool(archived, out);
			Serializer.writeByte(weight, out);
		}
		int extraCount = extraNames.length;
		Serializer.writeByte((byte) extraCount, out);
		for (int i = 0; i < extraCount; i++)
		{
			Serializer.writeString(extraNames[i], out);
			Serializer.writeBytes(extraValues[i], out);
			Serializer.writeBytes(extraGroups[i], out);
		}
		// Replaces any earlier blob; parsed is left alone because the fields in memory already
		// match the new blob.
		encryptedData = cipher.encrypt(buffer.toByteArray());
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer(512);
		// Shows only whether a blob is present, never its contents, for example movelet=[ MUID=5;
		// FLAG=0; MCNT=2; DATA=true].
		sb.append("movelet=[ MUID=").append(muid);
		sb.append("; FLAG=").append(flags);
		sb.append("; MCNT=").append(messageCount);
		sb.append("; DATA=").append(encryptedData != null).append(']');
		return sb.toString();
	}
}
