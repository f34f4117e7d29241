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
	 * One Movelet shared by every MockSession, built once when the class loads.
	 */
	private static final Movelet testSettings;
	static {
		// The first argument is Integer.MAX_VALUE, well away from the -2 to 1 that ReplySetTest
		// passes in the same place. Byte-array slots get one-byte arrays or null, and "testMel"
		// fills the string slot where ReplySetTest passes its namespace.
		testSettings = new Movelet(Integer.MAX_VALUE, (short) 0, 0, 0L, (short) 0, true, null, null, null, null, (byte) 0, null, null,
				null, null, new byte[] { 0 }, null, new byte[] { 0 }, new byte[] { 0 }, new byte[][] { { 0 } }, (byte) 0, (byte) 0, null, null,
				(byte) 0, null, null, true, "testMel", null, null, null, null, null, null, false, null, null, null, false, null, null, null);
	}

	/**
	 * Written only by setProperty. Hashtable rejects null keys and values, so no null ever lands
	 * here.
	 */
	private final Hashtable	properties	= new Hashtable();

	public MockSession(final ManagerFactory factories) {
		// Passes its own NullMode and the shared testSettings, so every instance starts from
		// identical settings.
		super(factories, new NullMode(), testSettings, true);
	}

	@Override
	public final CipherMode createCipherMode() {
		// Returns a new NullMode on each call, a separate object from the one given to the
		// superclass constructor.
		return new NullMode();
	}

	@Override
	public final void setProperty(final String key, final String value) {
		// A repeated key replaces the earlier value. A null key or value makes Hashtable.put throw
		// NullPointerException.
		properties.put(key, value);
	}

	@Override
	public final void putObject(final String key, final Object o) {

	}

	@Override
	public final String toString() {
		// Prints the class rather than the instance, so all MockSessions print the same text.
		return this.getClass().toString();
	}

	@Override
	public final Object getConfigObject() {
		// Returns null rather than a configuration object, so callers must tolerate a missing
		// configuration.
		return null;
	}

	@Override
	public final void storeReply(final short id, final String reply, final String replyHash, final String groupName, final String groupText,
			final String vote) {
	}

	@Override
	public final void storeReplies(final short id, final Hashtable params, final Hashtable values, final Hashtable valueHashes, final Hashtable groups,
			final Hashtable votes, final Hashtable pids) {
	}

	@Override
	public final void storeGroupedValue(final short id, final String name, final String value, final String groupValue) {
	}

	@Override
	public final void removeValue(final short id, final String name) {
	}

	@Override
	public final void storeValue(final short id, final String name, final String value) {
	}

	@Override
	public final void storeNamedData(final short id, final String name, final byte[] data) {
	}

	@Override
	public final void storeData(final short flags, final byte[] data) {
	}

	@Override
	public final String readValue(final short id, final String name) {
		return null;
	}

	@Override
	public final String readTitle(final short id) {
		return null;
	}

	@Override
	public final String readText(final short id) {
		return null;
	}

	@Override
	public final Object getUserObject() {
		return null;
	}

	@Override
	protected final void stop() {
	}

	@Override
	public final void setStartTime(final long count) {
	}

	@Override
	public final void setEndTime(final long count) {
	}

	@Override
	protected final void setOperation(final byte op) {
	}

	@Override
	public final void showValue(final short id, final String name) {
	}

	@Override
	public final void updateOperation(final byte change, final byte count) {
	}

	@Override
	public final void putData(final String key, final String data) {	
	}

	@Override
	public final void disableValue(final short count, final String muid) {
	}

	@Override
	public final void focusValue(final short count, final String muid) {
	}

	@Override
	public final void hideValue(final short count, final String muid) {
	}

	@Override
	public final void resetValue(final short count, final String muid) {
	}

	@Override
	protected final void closeMovelet(final String muid) {
	}

	@Override
	protected final void openMovelet(final String muid) {
	}

	@Override
	public final int getCount() {
		return 0;
	}

	@Override
	public final void finish() {
	}

	@Override
	protected final void applyChange(final int change, final byte count) {
	}

	@Override
	public final void logEvent(final long id, final String muid) {
	}

	@Override
	protected final void repeatOperation(final byte op, final byte count) {
	}

	@Override
	protected final void clearOperation(final byte op) {
	}

	@Override
	protected final void popOperation(final byte op, final byte count) {
	}

	@Override
	protected final void pushOperation(final byte op, final byte count) {
	}

	@Override
	protected final void applyOperation(final byte op, final byte count) {
	}

	@Override
	public final void refresh() {
	}

	@Override
	public final Object lookupObject(final String muid) {
		return null;
	}

	@Override
	protected final void enterScreen(final String muid) {
	}

	@Override
	public final void clearAll() {
	}

	@Override
	public final void showItem(final short count) {
	}

	@Override
	protected final void showMessage(final String muid) {
	}

	@Override
	public final void enableValue(final short count, final String muid) {
	}

	@Override
	public final void removeItem(final short count) {
	}

	@Override
	public final void selectMovelet(final String muid) {
	}

	@Override
	protected final void mergeValue(final short count, final String muid, final String str) {
	}

	@Override
	protected final void linkValue(final short count, final String muid, final String movelet) {
	}

	@Override
	public final void appendValue(final short count, final String muid, final String str) {
	}

	@Override
	public final void prependValue(final short count, final String muid, final String str) {
	}

	@Override
	public final void replaceValue(final short count, final String muid, final String str) {
	}

	@Override
	public final byte[] readNamedBytes(final short id, final String muid) {
		return null;
	}

	@Override
	public final Short getCurrentId() {
		return null;
	}

	@Override
	public final String getCurrentName() {
		return null;
	}

	@Override
	protected final void startTask(final String muid) {
	}

	@Override
	protected final void leaveScreen(final String muid) {
	}

	@Override
	protected final void endTask(final String muid) {
	}

	@Override
	protected final void copyValue(final short count, final String muid, final String str) {
	}

	@Override
	protected final void moveValue(final short count, final String muid, final String str) {
	}

	@Override
	protected final void setValueOption(final short count, final String muid, final String name, final byte b) {
	}

	@Override
	protected final void setValueFormat(final short count, final String muid, final byte b) {
	}

	@Override
	protected final void setValueType(final short count, final String muid, final byte b) {
	}

	@Override
	public final void setValueStyle(final short count, final String muid, final byte b) {
	}

	@Override
	protected final void startStep(final String muid) {
	}

	@Override
	protected final void onPause() {
	}

	@Override
	protected final void onResume() {
	}

	@Override
	protected final void onSuspend() {
	}

	@Override
	protected final void onWake() {
	}

	@Override
	protected final void setOutputMode(final byte mode) {
	}

	@Override
	protected final void setScreenMode(final byte mode) {
	}

	@Override
	protected final void setInputMode(final byte mode) {
	}

	@Override
	protected final void beginUpdate() {
	}

	@Override
	protected final void endUpdate() {
	}

	@Override
	protected final void setVisible(final boolean b) {
	}

	@Override
	protected final void setBusy(final boolean b) {
	}

	@Override
	protected final void hideMessage(final String muid) {
	}

	@Override
	protected final Hashtable getHeaders() {
		return null;
	}

	@Override
	protected final void setHeaders(final Hashtable headers) {
	}

	@Override
	protected final String getStatusText() {
		return null;
	}

	@Override
	public final void setValueFlag(final short count, final String muid, final byte b) {
	}

	@Override
	protected final void logMessage(final String muid) {
	}

	@Override
	public final void setValueRange(final short count, final String muid, final byte b, final byte b2) {
	}

	@Override
	public final void setValueColors(final short count, final String muid, final byte b, final byte b2, final byte b3, final byte b4) {
	}

	@Override
	protected final void setValueEnabled(final short count, final String muid, final boolean b) {
	}

	@Override
	public final void setValueLimits(final short count, final String muid, final byte b, final byte b2) {
	}

	@Override
	protected final void setMessageType(final String str, final byte b) {
	}

	@Override
	protected final void storeValueGroup(final short count, final String muid, final String name, final String text, final String metaData) {
	}

	@Override
	public final void storeValueTable(final short id, final String name, final Hashtable values) {
	}

	@Override
	public final String readValueHash(final short id, final String name) {
		return null;
	}

	@Override
	public final byte[] readNamedData(final short id, final String name) {
		return null;
	}

	@Override
	public final byte[] readData(final short id) {
		return null;
	}

	@Override
	public final byte[] readBytes(final short id) {
		return null;
	}

	@Override
	public final String getTypeName(final byte type) {
		return null;
	}

	@Override
	public final Object getSessionObject() {
		return null;
	}

	@Override
	public final Object getDeviceObject() {
		return null;
	}

	@Override
	public final Object getScreenObject() {
		return null;
	}

	@Override
	public final Object getStoreObject() {
		return null;
	}

	@Override
	public final void setLevel(final int value) {
	}

	@Override
	public final void setRange(final int from, final int to) {
	}

	@Override
	public final void close() {
	}

	@Override
	public final void setFlag(final short id, final byte flag) {
	}

	@Override
	public final void setValueMode(final short id, final String name, final byte mode) {
	}

	@Override
	public final void putGlobalObject(final String key, final Object o) {
	}

	@Override
	public final void removeObject(final String key) {
	}

	@Override
	protected final void start() {
	}

	@Override
	protected final void endStep(final String muid) {
	}

	@Override
	public final void setOptionalValueColors(final short count, final String muid, final Byte b, final Byte b2, final Byte b3, final Byte b4) {
	}

	@Override
	public final void setValueAlignment(final short count, final String muid, final byte b) {
	}

	@Override
	public final void setValueSize(final short count, final String muid, final byte b) {
	}

}
