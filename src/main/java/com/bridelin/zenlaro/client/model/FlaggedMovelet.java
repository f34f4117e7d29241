/*
 * Extends the base record with four flag values (status, signed, valid, encrypted), which are
 * written ahead of the base fields whenever the record is serialized. It also keeps a loaded
 * marker that lives only in memory and is never serialized. serialize and deserialize only expose
 * the overridden writeFields and readFields. loadData decodes the encrypted blob but keeps it, so
 * a later serialize still writes it.
 */
package com.bridelin.zenlaro.client.model;

import com.bridelin.zenlaro.client.context.crypto.Cipher;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class FlaggedMovelet extends Movelet
{
	public byte status;
	public boolean signed;
	public boolean valid;
	public boolean encrypted;
	/**
	 * Within this class it changes only through markLoaded, and loadData leaves it alone, so
	 * callers mark the record themselves.
	 */
	protected boolean loaded = false;

	public FlaggedMovelet()
	{
	}

	/**
	 * Copies the source's decoded fields with status 0, signed false, encrypted true and enabled
	 * true. Those fields are filled only by load or a field constructor, so an unloaded source
	 * yields nulls here. encryptedData is not carried over, so the copy has no blob until encrypt
	 * runs.
	 */
	public FlaggedMovelet(Movelet source)
	{
		this((byte) 0, false, true, source.muid, source.getUserNameBytes(), source.getUserNameRaw(), source.getKind(), source.getPayload(),
				source.getFieldNames(), source.getValueGroups(), source.getSalt(), source.getLabels(), source.getNonce(), source.getSignature(),
				source.getTokens(), source.getMode(), source.getRevision(), source.getTitleBytes(), source.getEncryptionType(),
				source.getEncryptionIV(), source.getEncryptionHMAC(), true, source.hasExtras(), source.getExtraNames(), source.getExtraValues(),
				source.getExtraGroups());
	}

	public final void markLoaded()
	{
		loaded = true;
	}

	public final boolean isLoaded()
	{
		return loaded;
	}

	@Override
	protected final void writeFields(DataOutput out) throws IOException
	{
		// The four flags come before the base fields, and readFields must consume them in this
		// same order.
		out.writeByte(status);
		out.writeBoolean(signed);
		out.writeBoolean(valid);
		out.writeBoolean(encrypted);
		super.writeFields(out);
	}

	@Override
	protected final void readFields(DataInput in) throws IOException
	{
		status = in.readByte();
		signed = in.readBoolean();
		valid = in.readBoolean();
		encrypted = in.readBoolean();
		super.readFields(in);
	}

	public final void loadData(Cipher cipher) throws ZenlaroException
	{
		super.load(cipher, false);
	}

	public final void serialize(DataOutput out) throws IOException
	{
		writeFields(out);
	}

	public final void deserialize(DataInput in) throws IOException
	{
		readFields(in);
	}

	public FlaggedMovelet(byte status, boolean signed, boolean encrypted, int muid, byte[] userName, byte[] secret, byte kind, byte[] label,
			byte[][] fieldNames, byte[][] valueGroups, byte[] salt, byte[][] labels, byte[] nonce, byte[] signature, byte[][] tokens, byte mode,
			byte revision, byte[] title, byte type, byte[] keyMaterial, byte[] key, boolean enabled, boolean hasExtras, String[] extraNames,
			byte[][] extraValues, byte[][] extraGroups)
	{
		super(muid, (short) 0, 0, 0, (short) 0, false, userName, secret, null, null, kind, label, null, fieldNames, valueGroups, salt, labels, nonce,
				signature, tokens, mode, revision, title, null, type, keyMaterial, key, true, null, null, null, null, null, null, null, enabled,
				new long[] {}, new String[] {}, new long[] {}, hasExtras, extraNames, extraValues, extraGroups);
		this.status = status;
		this.signed = signed;
		valid = true;
		this.encrypted = encrypted;
	}
}
