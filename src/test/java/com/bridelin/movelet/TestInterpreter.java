package com.bridelin.movelet;

import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.util.ImageLimits;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/** Minimal host for the interpreter: transient, local and global variables in tables, errors in a list. */
public class TestInterpreter extends MoveletInterpreter {
	public final Hashtable transients = new Hashtable();
	public final Hashtable locals = new Hashtable();
	public final Hashtable globals = new Hashtable();
	public final Vector errors = new Vector();

	public TestInterpreter() {
		super(true, true);
	}

	private static ValueNode node(Hashtable store, Object key, byte kind, String id) {
		Object v = store.get(key);
		return v instanceof ValueNode ? (ValueNode) v : new ValueNode(v, kind, id);
	}

	private static void store(Hashtable store, Object key, Object value) {
		if (value == null) store.remove(key); else store.put(key, value);
	}

	@Override public void endSession() {  }
	@Override public String readCipherName() { return null; }
	@Override public int getNumberOfTrials() { return 0; }
	@Override public int getMaxTrials() { return 0; }
	@Override public void onEnd() {  }
	@Override public boolean randomBoolean() { return false; }
	@Override public void onPause() {  }
	@Override public void onResume() {  }
	@Override public void onStart() {  }
	@Override public void onStop() {  }
	@Override public void onDestroy() {  }
	@Override public boolean isOnline() { return false; }
	@Override public long getUptime() { return 0; }
	@Override public long getElapsedTime() { return 0; }
	@Override public void clearState() {  }
	@Override public String defaultEncoding() { return null; }
	@Override public String getDeviceId() { return null; }
	@Override public Hashtable getSystemInfo() { return null; }
	@Override public byte readByte() { return 0; }
	@Override public byte readSecondByte() { return 0; }
	@Override public byte readThirdByte() { return 0; }
	@Override public String getPlatformName() { return null; }
	@Override public String getLocale() { return null; }
	@Override public String getVersion() { return null; }
	@Override public String getModel() { return null; }
	@Override public Short getBatteryLevel() { return null; }
	@Override public long checksum(long checkStartPos, String p1, String p2, String p3, String p4, String p5, int p6, int p7, int p8) { return 0; }
	@Override public long checksumWide(long checkStartPos, String p1, String p2, String p3, String p4, String p5, int p6, int p7, int p8, int p9, int p10, int p11, int p12, int p13, int p14) { return 0; }
	@Override public Integer lookupIndex(short counter, Hashtable table) { return null; }
	@Override public Object loadObject(long sig, String opt) { return null; }
	@Override public Object loadObjectWithMaps(long sig, String opt, Hashtable funcs, Hashtable params) { return null; }
	@Override public Object getObjectByName(short counter, String opt) { return null; }
	@Override public String formatByte(byte value) { return null; }
	@Override public String getStringByKey(short counter) { return null; }
	@Override public Hashtable buildRecordTable(long check, String p1, String p2, String p3, String p4, String p5, int p6, int p7, int p8, int p9, int p10, int p11, int p12) { return null; }
	@Override public Hashtable buildLargeRecordTable(long check, String p1, String p2, String p3, String p4, String p5, int p6, int p7, int p8, int p9, int p10, int p11, int p12, int p13, int p14, int p15, int p16, int p17, int p18) { return null; }
	@Override public Hashtable loadTable(long sig, boolean opt) { return null; }
	@Override public Hashtable transformTable(Hashtable table) { return null; }
	@Override public short lookupShort(String name, String dispName, Hashtable select) { return 0; }
	@Override public void finish() {  }
	@Override public void assignBytes(byte p1, byte p2) {  }
	@Override public void setCounter(int counter) {  }
	@Override public void setCounterByte(int key, byte value) {  }
	@Override public void setIntPair(int first, int second) {  }
	@Override public void setLong(long value) {  }
	@Override public void setTableFlags(long sig, Hashtable table, boolean flag1, boolean flag2, boolean flag3) {  }
	@Override public void setBytes(long key, byte[] data) {  }
	@Override public void setText(String text) {  }
	@Override public void setTextByte(String key, byte type) {  }
	@Override public void logError(String text, Exception e) { errors.add(text); }
	@Override public void setObject(String key, Object value) {  }
	@Override public void setPathValue(String key, Object value, String mode) {  }
	@Override public void setIndexedValue(String name, Object value, short id) {  }
	@Override public void assignString(String name, String value) {  }
	@Override public void setShortValue(String name, short value) {  }
	@Override public void restoreCache(Hashtable table, int count) {  }
	@Override public void setByteSlot(short slot, byte value) {  }
	@Override public void setVariable(short slot, Object value) { store(transients, Short.valueOf(slot), value); }
	@Override public void setByteAt(short slot, String key, byte value) {  }
	@Override public void setTwoBytesAt(short slot, String key, byte value, byte value2) {  }
	@Override public void setFourBytesAt(short slot, String key, byte b1, byte b2, byte b3, byte b4) {  }
	@Override public void setBoxedBytesAt(short slot, String key, Byte b1, Byte b2, Byte b3, Byte b4) {  }
	@Override public void setObjectAt(short slot, String key, Object value) {  }
	@Override public void setStringAt(short slot, String key, String value) {  }
	@Override public void setStringByte(short slot, String name, String key, byte type) {  }
	@Override public void setStringTriple(short slot, String name, String s1, String s2) {  }
	@Override public void setStringQuad(short slot, String name, String s1, String s2, String s3) {  }
	@Override public void setStringFive(short slot, String name, String s1, String s2, String s3, String s4) {  }
	@Override public void setTableAt(short slot, String key, Hashtable table) {  }
	@Override public void setFlagAt(short slot, String key, boolean flag) {  }
	@Override public void setBytesAt(short slot, String key, byte[] bytes) {  }
	@Override public void setTables(short slot, Hashtable t1, Hashtable t2, Hashtable t3, Hashtable t4, Hashtable t5, Hashtable t6) {  }
	@Override public void setBytesSlot(short slot, byte[] data) {  }
	@Override public void setFlag(boolean flag) {  }
	@Override public boolean compareRange(long sig, int check, long value) { return false; }
	@Override public byte[] buildBytes(String p1, String p2, String p3, double d1, double d2, String p4) { return null; }
	@Override public byte[] getBytesAt(short slot, int size) { return null; }
	@Override public byte[] sliceBytes(byte[] data, int from, int to, boolean flag) { return null; }
	@Override public byte[] transformBytes(byte[] data, boolean flag) { return null; }
	@Override public byte[] mixBytes(byte[] first, byte[] second, int l1, int l2, String mode) { return null; }
	@Override public String getNetworkType() { return null; }
	@Override public void pushSession() {  }
	@Override public void popSession() {  }
	@Override public String getStringSlot(short slot) { return null; }
	@Override public String getStringWithKey(short slot, String key) { return null; }
	@Override public Hashtable filterTable(Hashtable table) { return null; }
	@Override public void restoreState() {  }
	@Override public void pushByte(byte value) {  }
	@Override public void setByteRange(byte a, byte b) {  }
	@Override public void setCount(long value) {  }
	@Override public void clearText(String text) {  }
	@Override public void setObjectEntry(String key, Object value) {  }
	@Override public void setStringEntry(String key, String value) {  }
	@Override public void setSlotObject(short slot, Object value) { store(locals, Short.valueOf(slot), value); }
	@Override public void setByteValueAt(short slot, String key, byte value) {  }
	@Override public void setByteRangeAt(short slot, String key, byte valueA, byte valueB) {  }
	@Override public void setStringValueAt(short slot, String groupName, String key) {  }
	@Override public void setBytesValue(short slot, byte[] content) {  }
	@Override public void setAutoMode(boolean autoMode) {  }
	@Override public boolean hasEntry(long key, String value) { return false; }
	@Override public String getStringFromSlot(short slot, String key) { return null; }
	@Override public Hashtable getTableAt(long sig, String value) { return null; }
	@Override public Hashtable copyTable(Hashtable table) { return null; }
	@Override public void reset() {  }
	@Override public void pushIndex(byte index) {  }
	@Override public void setByteCopy(byte a, byte b) {  }
	@Override public void setName(String value) {  }
	@Override public void putValue(String key, Object value) { store(globals, key, value); }
	@Override public void putString(String key, String value) {  }
	@Override public void setByteValueCopy(short slot, String key, byte value) {  }
	@Override public void setStringCopy(short slot, String key, String value) {  }
	@Override public void setTrace(boolean enabled) {  }
	@Override public byte[] getRawBytes(short slot) { return null; }
	@Override public ValueNode lookupNode(String field, String name) { return null; }
	@Override public Hashtable getAllTables() { return null; }
	@Override public void setByteMirror(byte a, byte b) {  }
	@Override public void setLongString(long key, String value) {  }
	@Override public void setMarker(String value) {  }
	@Override public void setTable(Hashtable table) {  }
	@Override public void setByteCell(short slot, String key, byte value) {  }
	@Override public void setStringCell(short slot, String key, String value) {  }
	@Override public void setBooleanFlag(boolean flag) {  }
	@Override public byte[] encodeByte(byte value) { return null; }
	@Override public byte[] getBytesByKey(short slot) { return null; }
	@Override public byte[] getBytesByName(short slot, String key) { return null; }
	@Override public String combineStrings(String first, String second) { return null; }
	@Override public Hashtable getAllSlots() { return null; }
	@Override public void setByteTemp(byte value) {  }
	@Override public void setByteTemps(byte a, byte b) {  }
	@Override public void setTemp(String value) {  }
	@Override public void removeSlot(short slot) {  }
	@Override public void setByteTempAt(short slot, String key, byte value) {  }
	@Override public void setStringTempAt(short slot, String key, String value) {  }
	@Override public byte[] getBytesAtKey(short slot, String key) { return null; }
	@Override public Object getValueFor(String name) { return null; }
	@Override public String getRegion() { return null; }
	@Override public void setByteFlag(byte value) {  }
	@Override public void releaseSlot(short slot) {  }
	@Override public void setSlotRef(short slot, String key) {  }
	@Override public void setByteRef(short slot, String key, byte value) {  }
	@Override public void setStringRef(short slot, String key, String value) {  }
	@Override public byte[] compressBytes(byte[] data) { return null; }
	@Override public ValueNode getFieldNode(short slot) { return node(transients, Short.valueOf(slot), (byte) 0, Short.toString(slot)); }
	@Override public Object getLocalValue(String name) { return null; }
	@Override public Hashtable getSettings() { return null; }
	@Override public void setByteGlobal(byte value) {  }
	@Override public void setStringGlobal(String key, String value) {  }
	@Override public void setSlotString(short slot, String value) {  }
	@Override public void setGlobalByte(short slot, String key, byte value) {  }
	@Override public void setGlobalString(short slot, String key, String value) {  }
	@Override public ValueNode getLocalNode(short slot) { return node(locals, Short.valueOf(slot), (byte) 1, Integer.toHexString(slot)); }
	@Override public Hashtable getAllValues() { return null; }
	@Override public Hashtable getTableValue(String name) { return null; }
	@Override public void setLocalByte(byte value) {  }
	@Override public void setLocalString(short slot, String value) {  }
	@Override public void setLocalStrings(short slot, String key, String value) {  }
	@Override public CipherMode getCipher() { return null; }
	@Override public ImageLimits getImageLimits(short slot) { return null; }
	@Override public void setImageByte(byte value) {  }
	@Override public void setImageText(String text) {  }
	@Override public void setImageString(short slot, String value) {  }
	@Override public void setImageStrings(short slot, String key, String value) {  }
	@Override public int getStackDepth() { return 0; }
	@Override public ValueNode getNamedNode(String name) { return node(globals, name, (byte) 2, name); }
	@Override public String getByteName(byte value) { return null; }
	@Override public void clearSlot(short slot) {  }
	@Override public void setSlotText(short slot, String text) {  }
	@Override public Object getLocals() { return null; }
	@Override public Hashtable getTableByName(String name) { return null; }
	@Override public void setNamedSlot(short slot, String name) {  }
	@Override public boolean isDefined(short slot) { return false; }
	@Override public int getSlotCount(short slot) { return 0; }
	@Override public Object getStack() { return null; }
	@Override public String getStringAt(short slot, String key) { return null; }
	@Override public Hashtable getTableByKey(String key) { return null; }
	@Override public Object getPending() { return null; }
	@Override public String getStringAtKey(short slot, String key) { return null; }
	@Override public boolean isEmptyString(String text) { return false; }
	@Override public Object getCurrent() { return null; }
	@Override public void setOutput(String value) {  }
	@Override public void setOutputAt(short slot, String value) {  }
	@Override public Object getDefault() { return null; }
	@Override public short getHashOf(String text) { return 0; }
	@Override public Object getNext() { return null; }
	@Override public void setAlert(String text) {  }
	@Override public void clearStack() {  }
	@Override public void clearKey(String key) {  }
	@Override public void pushFrame() {  }
	@Override public void pushString(String text) {  }
	@Override public void popFrame() {  }
	@Override public void processString(String text) {  }
	@Override public void performanceCollect() {  }
	@Override public void setLabel(String text) {  }
	@Override public void clearGlobals() {  }
	@Override public void processLabel(String label) {  }
	@Override public void resetCounters() {  }
	@Override public void storeText(String text) {  }
	@Override public long getTime() { return 0; }
	@Override public void setSource(String source) {  }
	@Override public void refresh() {  }
	@Override public void setDocument(String documentId) {  }
	@Override public ImageLimits getTimeSource() { return null; }
	@Override public Byte getSecureByte() { return null; }
	@Override public void writeText(String key, String selection, String value) throws IOException {  }
	@Override public void writeTable(String key, Hashtable table) throws IOException {  }
}
