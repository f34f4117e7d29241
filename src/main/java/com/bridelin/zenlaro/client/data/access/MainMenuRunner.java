/*
 * Supplies a MelEnvironment that carries a single Movelet and otherwise gives no data. The
 * constructor hands all four arguments to the superclass and also keeps the movelet, getStackDepth
 * reports that movelet's muid, and toString returns a fixed label. Every other override has an
 * empty body or returns null, so setters leave no state behind and no call order matters. Callers
 * must treat each null-returning getter, including the device and system queries, as having no
 * value.
 */
package com.bridelin.zenlaro.client.data.access;

import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.zenlaro.client.model.Movelet;
import com.bridelin.zenlaro.client.manager.ManagerFactory;

import java.util.Hashtable;

/**
 * Declared final, and every override is final too, so the empty and null behaviour below cannot be
 * changed by subclassing.
 */
public final class MainMenuRunner extends MelEnvironment {
   /**
    * Same Movelet reference that is given to the superclass as main; kept here so getStackDepth
    * can read its muid directly.
    */
   protected final Movelet menuData;

   /**
    * The session flag and the CipherMode are only passed on to the superclass; this class itself
    * keeps nothing but main.
    */
   public MainMenuRunner(ManagerFactory runner, CipherMode store, Movelet main, boolean session) {
      super(runner, store, main, session);
      this.menuData = main;
   }

   @Override
   public final int getStackDepth() {
      // Returns the movelet's muid rather than counting anything, so a movelet whose muid is 7
      // reports a depth of 7 whatever calls came before; main must be non-null for this call to
      // succeed.
      return this.menuData.muid;
   }

   /**
    * Nothing is kept on a stack, so clearing it here and resetting counters below have no effect.
    */
   @Override
   public final void clearStack() {
   }

   @Override
   public final void resetCounters() {
   }

   @Override
   public final String formatByte(byte b) {
      // Returns null for every byte, so callers building text from it get no formatted value.
      return null;
   }

   /**
    * None of the six object getters that follow holds state; each returns null whatever was set
    * before.
    */
   @Override
   public final Object getDefault() {
      return null;
   }

   @Override
   public final Object getNext() {
      return null;
   }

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

   /**
    * Both arguments are dropped, so a later string lookup does not see them.
    */
   @Override
   public final void putString(String store, String script) {
   }

   /**
    * The four string lookups ignore the short key and any name and always return null, so a
    * missing entry and a present one cannot be told apart here.
    */
   @Override
   public final String getStringWithKey(short value, String identifier) {
      return null;
   }

   @Override
   public final String getStringFromSlot(short value, String parameters) {
      return null;
   }

   @Override
   public final String getStringByKey(short value) {
      return null;
   }

   @Override
   public final String getStringSlot(short value) {
      return null;
   }

   /**
    * The byte-array lookups also return null rather than an empty array, so callers must check for
    * null before reading a length.
    */
   @Override
   public final byte[] getBytesByName(short value, String parameters) {
      return null;
   }

   @Override
   public final byte[] getBytesAtKey(short value, String script) {
      return null;
   }

   @Override
   public final byte[] getRawBytes(short value) {
      return null;
   }

   @Override
   public final byte[] getBytesByKey(short value) {
      return null;
   }

   /**
    * The setters from here on discard their arguments; nothing they receive is stored, so reads
    * afterwards still return null.
    */
   @Override
   public final void clearState() {
   }

   @Override
   public final void setStringFive(short label, String script, String store, String summary, String value, String code) {
   }

   @Override
   public final void setByteValueAt(short value, String token, byte level) {
   }

   @Override
   public final void setByteAt(short item, String language, byte level) {
   }

   /**
    * The seven Hashtable arguments are neither read nor kept, so their contents are left unchanged
    * by this call.
    */
   @Override
   public final void setTables(
      short value, Hashtable code, Hashtable store, Hashtable result, Hashtable description, Hashtable size, Hashtable type
   ) {
   }

   @Override
   public final void setTwoBytesAt(short kind, String store, byte name, byte susitype) {
   }

   @Override
   public final void setByteRangeAt(short kind, String store, byte name, byte susitype) {
   }

   @Override
   public final void setBoxedBytesAt(short code, String extension, Byte source, Byte state, Byte limit, Byte padding) {
   }

   @Override
   public final void setStringTriple(short type, String identifier, String layout, String beam) {
   }

   @Override
   public final void setTableAt(short parameters, String kind, Hashtable attrs) {
   }

   @Override
   public final void refresh() {
   }

   @Override
   public final void setCounter(int code) {
   }

   @Override
   public final void setIntPair(int store, int kind) {
   }

   @Override
   public final void setLongString(long script, String store) {
   }

   @Override
   public final void setObject(String store, Object value) {
   }

   @Override
   public final Object getValueFor(String name) {
      return null;
   }

   @Override
   public final String toString() {
      // For example: "MainMenuMELRunner=[class
      // com.bridelin.zenlaro.client.data.access.MainMenuRunner]". The class is final, so the
      // runtime class is always this one.
      return "MainMenuMELRunner=[" + this.getClass().toString() + "]";
   }

   @Override
   public final void performanceCollect() {
   }

   @Override
   public final void setLocalString(short name, String limit) {
   }

   @Override
   public final void setByteTempAt(short value, String type, byte cnfg) {
   }

   @Override
   public final void setFourBytesAt(short size, String value, byte param2, byte param3, byte param4, byte param5) {
   }

   @Override
   public final void setSlotRef(short code, String value) {
   }

   @Override
   public final void setByteSlot(short header, byte location) {
   }

   @Override
   public final void setByteValueCopy(short update, String cfg, byte flags) {
   }

   @Override
   public final void removeSlot(short value) {
   }

   @Override
   public final void setSlotString(short body, String sig) {
   }

   @Override
   public final void releaseSlot(short scale) {
   }

   @Override
   public final void setLong(long param) {
   }

   @Override
   public final void setCount(long level) {
   }

   @Override
   public final void setOutputAt(short value, String type) {
   }

   @Override
   public final void setObjectEntry(String code, Object value) {
   }

   @Override
   public final void setTemp(String name) {
   }

   @Override
   public final void setImageString(short value, String name) {
   }

   @Override
   public final void setStringAt(short range, String color, String code) {
   }

   @Override
   public final void setBytesSlot(short name, byte[] option) {
   }

   @Override
   public final void setBytesAt(short option, String body, byte[] flags) {
   }

   @Override
   public final void setCounterByte(int value, byte code) {
   }

   @Override
   public final void setByteTemp(byte opt) {
   }

   @Override
   public final void assignBytes(byte extra, byte tokens) {
   }

   @Override
   public final void setByteFlag(byte extra) {
   }

   @Override
   public final void setByteRange(byte extra, byte tokens) {
   }

   @Override
   public final void setByteCopy(byte tokens, byte code) {
   }

   @Override
   public final void setByteMirror(byte types, byte identifiers) {
   }

   @Override
   public final void setText(String flag) {
   }

   @Override
   public final void processString(String code) {
   }

   @Override
   public final void setSlotText(short script, String body) {
   }

   @Override
   public final void restoreState() {
   }

   @Override
   public final void setNamedSlot(short value, String extra) {
   }

   @Override
   public final void processLabel(String code) {
   }

   @Override
   public final void setImageByte(byte tokens) {
   }

   /**
    * The lifecycle callbacks onResume, onStart, onStop and onDestroy do nothing, so they can be
    * called in any order or repeatedly.
    */
   @Override
   public final void onResume() {
   }

   @Override
   public final void onStart() {
   }

   @Override
   public final void onStop() {
   }

   @Override
   public final void onDestroy() {
   }

   @Override
   public final void setGlobalString(short item, String value, String token) {
   }

   @Override
   public final void setLocalStrings(short value, String value1, String label) {
   }

   @Override
   public final void setImageStrings(short body, String code, String location) {
   }

   @Override
   public final void setByteCell(short body, String name, byte mode) {
   }

   /**
    * The result is a boxed Short, so null can be returned; unboxing it without a check throws
    * NullPointerException.
    */
   @Override
   public final Short getBatteryLevel() {
      return null;
   }

   /**
    * No network type is reported; null is returned on every call.
    */
   @Override
   public final String getNetworkType() {
      return null;
   }

   @Override
   public final void pushString(String rows) {
   }

   @Override
   public final void setSource(String item) {
   }

   @Override
   public final void setLabel(String identifier) {
   }

   @Override
   public final void setStringCopy(short layout, String fields, String min) {
   }

   @Override
   public final void setStringCell(short layout, String fields, String min) {
   }

   @Override
   public final void setStringTempAt(short size, String footer, String layout) {
   }

   @Override
   public final void setStringRef(short value, String flag, String kind) {
   }

   /**
    * Session push and pop record nothing, so unmatched calls leave no imbalance behind.
    */
   @Override
   public final void pushSession() {
   }

   @Override
   public final void popSession() {
   }

   @Override
   public final void setTextByte(String token, byte text) {
   }

   @Override
   public final void setByteGlobal(byte code) {
   }

   @Override
   public final void setByteRef(short value, String alternatives, byte alt) {
   }

   @Override
   public final void setGlobalByte(short value, String code, byte text) {
   }

   @Override
   public final void setLocalByte(byte style) {
   }

   @Override
   public final void setStringQuad(short code, String summary, String identifier, String text, String group) {
   }

   @Override
   public final void setStringByte(short value, String label, String layout, byte block) {
   }

   @Override
   public final void storeText(String summary) {
   }

   @Override
   public final void setFlagAt(short height, String key, boolean style) {
   }

   @Override
   public final void setTrace(boolean code) {
   }

   @Override
   public final void setBooleanFlag(boolean value) {
   }

   @Override
   public final void setDocument(String value) {
   }

   /**
    * No device id is available from this environment; the result is null, not an empty string.
    */
   @Override
   public final String getDeviceId() {
      return null;
   }

   @Override
   public final void setTable(Hashtable store) {
   }

   /**
    * Returns null rather than an empty table, so iterating the result directly would throw.
    */
   @Override
   public final Hashtable getSystemInfo() {
      return null;
   }

   @Override
   public final void setByteTemps(byte flag, byte text) {
   }

   /**
    * Like the other setters, it keeps neither the name nor the value.
    */
   @Override
   public final void setStringGlobal(String name, String value) {
   }
}
