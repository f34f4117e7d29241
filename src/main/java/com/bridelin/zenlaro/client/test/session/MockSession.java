/*
 * Sets up a test environment around one fixed movelet and a pass-through cipher. The constructor
 * hands that movelet, a NullMode instance and a true flag to the MelEnvironment superclass.
 * runSession then feeds the movelet's header and then its footer to the inherited execute. Of the
 * overrides here, only putString keeps anything, in a Hashtable owned by each instance. The rest
 * either do nothing or return null, zero or a new object, so state written through them cannot be
 * read back.
 */
package com.bridelin.zenlaro.client.test.session;

import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.crypto.mode.NullMode;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.data.access.MelEnvironment;
import com.bridelin.zenlaro.client.model.Movelet;

import java.util.Hashtable;

// Environment stub for tests: keeps properties, ignores every other callback.
public final class MockSession extends MelEnvironment {

	/**
	 * One movelet serves the whole class: every constructor call passes it to the superclass, and
	 * runSession reads its header and footer from it.
	 */
	private static final Movelet testSettings;
	static {
		// The arguments are positional, so any change must follow the Movelet constructor's order.
		// The byte arrays are one-element zero arrays rather than null, and the only string given
		// is "testMel".
		testSettings = new Movelet(Integer.MAX_VALUE, (short) 0, 0, 0L, (short) 0, true, null, null, null, null, (byte) 0, null, null,
				null, null, new byte[] { 0 }, null, new byte[] { 0 }, new byte[] { 0 }, new byte[][] { { 0 } }, (byte) 0, (byte) 0, null, null,
				(byte) 0, null, null, true, "testMel", null, null, null, null, null, null, false, null, null, null, false, null, null, null);
	}

	/**
	 * Each instance has its own table, which only putString writes into. Hashtable synchronizes
	 * its operations, so concurrent putString calls do not corrupt it.
	 */
	private final Hashtable	properties	= new Hashtable();

	/**
	 * The factory goes straight to the superclass, together with a new NullMode, the shared
	 * movelet and a trailing true.
	 */
	public MockSession(final ManagerFactory factories) {
		super(factories, new NullMode(), testSettings, true);
	}

	/**
	 * Runs the shared movelet's header and footer scripts through the interpreter; empty scripts
	 * run nothing.
	 */
	public final void runSession() throws Exception {
		// The header runs before the footer. If execute throws on the header, the footer never
		// runs and the exception reaches the caller.
		execute(testSettings.getHeader());
		execute(testSettings.getFooter());
	}

	/**
	 * This returns a new NullMode on every call, not the instance given to the superclass, so
	 * comparing returned ciphers by identity never finds them equal.
	 */
	@Override
	public final CipherMode getCipher() {
		return new NullMode();
	}

	@Override
	public final void putString(final String key, final String value) {
		// A later put with the same key replaces the earlier value. A null key or value throws
		// NullPointerException from Hashtable.
		properties.put(key, value);
	}

	/**
	 * The pair is dropped; unlike putString, nothing is stored, so an object set here cannot be
	 * seen later.
	 */
	@Override
	public final void setObject(final String key, final Object o) {

	}

	@Override
	public final String toString() {
		// The result is "class " followed by the fully qualified name, because Class.toString adds
		// that prefix.
		return this.getClass().toString();
	}

	@Override
	public final Object getDefault() {
		return null;
	}

	/**
	 * Each void override from here to the end of the class has an empty body. The arguments are
	 * accepted and dropped, so calling them has no effect on this session.
	 */
	@Override
	public final void setStringFive(final short id, final String reply, final String replyHash, final String groupName, final String groupText,
			final String vote) {
	}

	@Override
	public final void setTables(final short id, final Hashtable params, final Hashtable values, final Hashtable valueHashes, final Hashtable groups,
			final Hashtable votes, final Hashtable pids) {
	}

	@Override
	public final void setStringTriple(final short id, final String name, final String value, final String groupValue) {
	}

	@Override
	public final void setLocalString(final short id, final String name) {
	}

	@Override
	public final void setStringAt(final short id, final String name, final String value) {
	}

	@Override
	public final void setBytesAt(final short id, final String name, final byte[] data) {
	}

	@Override
	public final void setBytesSlot(final short flags, final byte[] data) {
	}

	/**
	 * The lookup getters here return null for every id and name, and getStackDepth returns 0. Code
	 * that reads slot strings or bytes from this session must cope with null.
	 */
	@Override
	public final String getStringWithKey(final short id, final String name) {
		return null;
	}

	@Override
	public final String getStringByKey(final short id) {
		return null;
	}

	@Override
	public final String getStringSlot(final short id) {
		return null;
	}

	@Override
	public final Object getNext() {
		return null;
	}

	@Override
	public final void clearStack() {
	}

	@Override
	public final void setLong(final long count) {
	}

	@Override
	public final void setCount(final long count) {
	}

	@Override
	public final void setByteTemp(final byte op) {
	}

	@Override
	public final void setSlotRef(final short id, final String name) {
	}

	@Override
	public final void assignBytes(final byte change, final byte count) {
	}

	@Override
	public final void setStringGlobal(final String key, final String data) {	
	}

	@Override
	public final void setSlotString(final short count, final String muid) {
	}

	@Override
	public final void setOutputAt(final short count, final String muid) {
	}

	@Override
	public final void setImageString(final short count, final String muid) {
	}

	@Override
	public final void setSlotText(final short count, final String muid) {
	}

	@Override
	public final void setTemp(final String muid) {
	}

	@Override
	public final void setText(final String muid) {
	}

	/**
	 * This reports an empty stack however many pushString or pushSession calls came before, since
	 * those store nothing.
	 */
	@Override
	public final int getStackDepth() {
		return 0;
	}

	@Override
	public final void resetCounters() {
	}

	@Override
	public final void setCounterByte(final int change, final byte count) {
	}

	@Override
	public final void setLongString(final long id, final String muid) {
	}

	@Override
	public final void setByteRange(final byte op, final byte count) {
	}

	@Override
	public final void setByteFlag(final byte op) {
	}

	@Override
	public final void setByteCopy(final byte op, final byte count) {
	}

	@Override
	public final void setByteMirror(final byte op, final byte count) {
	}

	@Override
	public final void setByteTemps(final byte op, final byte count) {
	}

	@Override
	public final void clearState() {
	}

	@Override
	public final Object getValueFor(final String muid) {
		return null;
	}

	@Override
	public final void processString(final String muid) {
	}

	@Override
	public final void refresh() {
	}

	@Override
	public final void removeSlot(final short count) {
	}

	@Override
	public final void processLabel(final String muid) {
	}

	@Override
	public final void setNamedSlot(final short count, final String muid) {
	}

	@Override
	public final void releaseSlot(final short count) {
	}

	@Override
	public final void setAlert(final String muid) {
	}

	@Override
	public final void setGlobalString(final short count, final String muid, final String str) {
	}

	@Override
	public final void setLocalStrings(final short count, final String muid, final String movelet) {
	}

	@Override
	public final void setImageStrings(final short count, final String muid, final String str) {
	}

	@Override
	public final void setStringCopy(final short count, final String muid, final String str) {
	}

	@Override
	public final void setStringCell(final short count, final String muid, final String str) {
	}

	@Override
	public final byte[] getBytesByName(final short id, final String muid) {
		return null;
	}

	/**
	 * The result is a null Short, not a number; unboxing it straight into a short would throw
	 * NullPointerException.
	 */
	@Override
	public final Short getBatteryLevel() {
		return null;
	}

	@Override
	public final String getNetworkType() {
		return null;
	}

	@Override
	public final void setImageText(final String muid) {
	}

	@Override
	public final void setName(final String muid) {
	}

	@Override
	public final void setMarker(final String muid) {
	}

	@Override
	public final void setStringTempAt(final short count, final String muid, final String str) {
	}

	@Override
	public final void setStringRef(final short count, final String muid, final String str) {
	}

	@Override
	public final void setStringByte(final short count, final String muid, final String name, final byte b) {
	}

	@Override
	public final void setByteValueAt(final short count, final String muid, final byte b) {
	}

	@Override
	public final void setByteAt(final short count, final String muid, final byte b) {
	}

	@Override
	public final void setByteTempAt(final short count, final String muid, final byte b) {
	}

	@Override
	public final void pushString(final String muid) {
	}

	@Override
	public final void performanceCollect() {
	}

	@Override
	public final void restoreState() {
	}

	/**
	 * The lifecycle callbacks onResume, onStart, onStop and onDestroy do nothing, so they may be
	 * called in any order or any number of times.
	 */
	@Override
	public final void onResume() {
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void setImageByte(final byte mode) {
	}

	@Override
	public final void setByteGlobal(final byte mode) {
	}

	@Override
	public final void setLocalByte(final byte mode) {
	}

	@Override
	public final void onStop() {
	}

	@Override
	public final void onDestroy() {
	}

	@Override
	public final void setTrace(final boolean b) {
	}

	@Override
	public final void setBooleanFlag(final boolean b) {
	}

	@Override
	public final void setSource(final String muid) {
	}

	/**
	 * This returns null rather than an empty table, so iterating the result without a null check
	 * throws.
	 */
	@Override
	public final Hashtable getSystemInfo() {
		return null;
	}

	@Override
	public final void setTable(final Hashtable headers) {
	}

	@Override
	public final String getDeviceId() {
		return null;
	}

	@Override
	public final void setByteValueCopy(final short count, final String muid, final byte b) {
	}

	@Override
	public final void setLabel(final String muid) {
	}

	@Override
	public final void setTwoBytesAt(final short count, final String muid, final byte b, final byte b2) {
	}

	@Override
	public final void setFourBytesAt(final short count, final String muid, final byte b, final byte b2, final byte b3, final byte b4) {
	}

	@Override
	public final void setFlagAt(final short count, final String muid, final boolean b) {
	}

	@Override
	public final void setByteRangeAt(final short count, final String muid, final byte b, final byte b2) {
	}

	@Override
	public final void setTextByte(final String str, final byte b) {
	}

	@Override
	public final void setStringQuad(final short count, final String muid, final String name, final String text, final String metaData) {
	}

	@Override
	public final void setTableAt(final short id, final String name, final Hashtable values) {
	}

	@Override
	public final String getStringFromSlot(final short id, final String name) {
		return null;
	}

	@Override
	public final byte[] getBytesAtKey(final short id, final String name) {
		return null;
	}

	@Override
	public final byte[] getRawBytes(final short id) {
		return null;
	}

	@Override
	public final byte[] getBytesByKey(final short id) {
		return null;
	}

	@Override
	public final String formatByte(final byte type) {
		return null;
	}

	/**
	 * getLocals, getStack, getPending and getCurrent all return null.
	 */
	@Override
	public final Object getLocals() {
		return null;
	}

	@Override
	public final Object getStack() {
		return null;
	}

	@Override
	public final Object getPending() {
		return null;
	}

	@Override
	public final Object getCurrent() {
		return null;
	}

	@Override
	public final void setCounter(final int value) {
	}

	@Override
	public final void setIntPair(final int from, final int to) {
	}

	@Override
	public final void pushSession() {
	}

	@Override
	public final void setByteSlot(final short id, final byte flag) {
	}

	@Override
	public final void setByteCell(final short id, final String name, final byte mode) {
	}

	@Override
	public final void setObjectEntry(final String key, final Object o) {
	}

	@Override
	public final void storeText(final String key) {
	}

	@Override
	public final void popSession() {
	}

	@Override
	public final void setDocument(final String muid) {
	}

	/**
	 * The boxed Byte arguments may be null here, since the body never touches them.
	 */
	@Override
	public final void setBoxedBytesAt(final short count, final String muid, final Byte b, final Byte b2, final Byte b3, final Byte b4) {
	}

	@Override
	public final void setByteRef(final short count, final String muid, final byte b) {
	}

	@Override
	public final void setGlobalByte(final short count, final String muid, final byte b) {
	}

}
