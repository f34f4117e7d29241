package com.bridelin.zenlaro.client.data.access;

import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.zenlaro.client.model.Movelet;
import com.bridelin.zenlaro.client.manager.ManagerFactory;

import java.util.Hashtable;

/**
 * Main menu environment. Only getMenuId does real work; every other override is empty or returns
 * null, so values written through this runner are discarded and reads return null. Each override
 * has its own body, so MelEnvironment's versions of these methods never run for this class.
 */
public final class MainMenuRunner extends MelEnvironment {
   protected final Movelet menuData;

   /**
    * The movelet goes to MelEnvironment and is also kept here. A null movelet is accepted here and
    * only fails, with a NullPointerException, when getMenuId reads muid.
    */
   public MainMenuRunner(ManagerFactory runner, CipherMode store, Movelet main, boolean session) {
      super(runner, store, main, session);
      this.menuData = main;
   }

   @Override
   public final int getMenuId() {
      return this.menuData.muid;
   }

   /**
    * resetState, finishState and clearState are empty, so calling them in any order or any number
    * of times has no effect.
    */
   @Override
   protected final void resetState() {
   }

   @Override
   protected final void finishState() {
   }

   /**
    * Every getter in this class returns null. Callers must treat null as no value, not expect an
    * empty string, array or table.
    */
   @Override
   public final String getByteLabel(byte b) {
      return null;
   }

   @Override
   public final Object getPendingObject() {
      return null;
   }

   @Override
   public final Object getCachedObject() {
      return null;
   }

   @Override
   public final Object getDefaultObject() {
      return null;
   }

   @Override
   public final Object getStoredObject() {
      return null;
   }

   @Override
   public final Object getOwnerObject() {
      return null;
   }

   @Override
   public final Object getSourceObject() {
      return null;
   }

   @Override
   public final void putText(String store, String script) {
   }

   @Override
   public final String getLabelFor(short value, String identifier) {
      return null;
   }

   @Override
   public final String getTitleFor(short value, String parameters) {
      return null;
   }

   @Override
   public final String getStringValue(short value) {
      return null;
   }

   @Override
   public final String getAltStringValue(short value) {
      return null;
   }

   @Override
   public final byte[] getBytesFor(short value, String parameters) {
      return null;
   }

   @Override
   public final byte[] getAltBytesFor(short value, String script) {
      return null;
   }

   @Override
   public final byte[] getBytesValue(short value) {
      return null;
   }

   @Override
   public final byte[] getAltBytesValue(short value) {
      return null;
   }

   @Override
   public final void clearStack() {
   }

   @Override
   public final void setStringSet(short label, String script, String store, String summary, String value, String code) {
   }

   @Override
   public final void setFieldByte(short value, String token, byte level) {
   }

   @Override
   public final void setGroupByte(short item, String language, byte level) {
   }

   @Override
   public final void setTableSet(
      short value, Hashtable code, Hashtable store, Hashtable result, Hashtable description, Hashtable size, Hashtable type
   ) {
   }

   @Override
   public final void setNameBytePair(short kind, String store, byte name, byte susitype) {
   }

   @Override
   public final void setAltNameBytePair(short kind, String store, byte name, byte susitype) {
   }

   @Override
   public final void setNameByteObjects(short code, String extension, Byte source, Byte state, Byte limit, Byte padding) {
   }

   @Override
   public final void setTripleText(short type, String identifier, String layout, String beam) {
   }

   @Override
   public final void setTextTable(short parameters, String kind, Hashtable attrs) {
   }

   @Override
   public final void resetCounters() {
   }

   @Override
   public final void setIntValue(int code) {
   }

   @Override
   public final void setIntPair(int store, int kind) {
   }

   @Override
   public final void setLongText(long script, String store) {
   }

   /**
    * Nothing is stored, so getObjectByName returns null for this name afterwards.
    */
   @Override
   public final void setObjectByName(String store, Object value) {
   }

   @Override
   public final Object getObjectByName(String name) {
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
   public final void clearState() {
   }

   @Override
   public final void setNameValue(short name, String limit) {
   }

   @Override
   public final void setNameByte(short value, String type, byte cnfg) {
   }

   @Override
   public final void setNameBytes(short size, String value, byte param2, byte param3, byte param4, byte param5) {
   }

   @Override
   public final void setFlagName(short code, String value) {
   }

   @Override
   public final void setKeyByte(short header, byte location) {
   }

   @Override
   public final void setNameKeyByte(short update, String cfg, byte flags) {
   }

   @Override
   public final void clearKey(short value) {
   }

   @Override
   public final void setFieldName(short body, String sig) {
   }

   @Override
   public final void clearField(short scale) {
   }

   @Override
   public final void setLongValue(long param) {
   }

   @Override
   public final void setAltLongValue(long level) {
   }

   @Override
   public final void setGroupName(short value, String type) {
   }

   @Override
   public final void setNamedObject(String code, Object value) {
   }

   @Override
   public final void clearNamed(String name) {
   }

   @Override
   public final void setHeaderName(short value, String name) {
   }

   @Override
   public final void setPairText(short range, String color, String code) {
   }

   @Override
   public final void setBytesValue(short name, byte[] option) {
   }

   @Override
   public final void setNamedBytes(short option, String body, byte[] flags) {
   }

   @Override
   protected final void setIndexByte(int value, byte code) {
   }

   @Override
   protected final void clearByte(byte opt) {
   }

   @Override
   protected final void setBytePair(byte extra, byte tokens) {
   }

   @Override
   protected final void clearByteValue(byte extra) {
   }

   @Override
   protected final void setAltBytePair(byte extra, byte tokens) {
   }

   @Override
   protected final void setThirdBytePair(byte tokens, byte code) {
   }

   @Override
   protected final void setFourthBytePair(byte types, byte identifiers) {
   }

   @Override
   protected final void setSummary(String flag) {
   }

   @Override
   protected final void setUnit(String code) {
   }

   @Override
   public final void setItemName(short script, String body) {
   }

   @Override
   public final void clearCache() {
   }

   @Override
   public final void setKindName(short value, String extra) {
   }

   @Override
   public final void setLabel(String code) {
   }

   @Override
   protected final void clearFlagByte(byte tokens) {
   }

   /**
    * The lifecycle callbacks do nothing and do not call the superclass, so start, resume, stop and
    * destroy leave this runner unchanged.
    */
   @Override
   protected final void onResume() {
   }

   @Override
   protected final void onStart() {
   }

   @Override
   protected final void onStop() {
   }

   @Override
   protected final void onDestroy() {
   }

   @Override
   public final void setTripleGroup(short item, String value, String token) {
   }

   @Override
   public final void setTripleHeader(short value, String value1, String label) {
   }

   @Override
   public final void setTripleItem(short body, String code, String location) {
   }

   @Override
   public final void clearNamedByte(short body, String name, byte mode) {
   }

   /**
    * This returns a null Short. Assigning it to a short unboxes it and throws a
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
   protected final void setRowText(String rows) {
   }

   @Override
   protected final void setTitleText(String item) {
   }

   @Override
   protected final void setVersionText(String identifier) {
   }

   @Override
   protected final void setCodeText(short layout, String fields, String min) {
   }

   @Override
   protected final void setDataText(short layout, String fields, String min) {
   }

   @Override
   protected final void setExtraText(short size, String footer, String layout) {
   }

   @Override
   protected final void setFooterText(short value, String flag, String kind) {
   }

   /**
    * pushFrame and popFrame are empty, so unbalanced pushes and pops raise no error here.
    */
   @Override
   protected final void pushFrame() {
   }

   @Override
   protected final void popFrame() {
   }

   @Override
   protected final void setNameByteValue(String token, byte text) {
   }

   @Override
   protected final void clearGroupByte(byte code) {
   }

   @Override
   protected final void setCodeByte(short value, String alternatives, byte alt) {
   }

   @Override
   protected final void setDataByte(short value, String code, byte text) {
   }

   @Override
   protected final void clearHeaderByte(byte style) {
   }

   @Override
   protected final void setQuadText(short code, String summary, String identifier, String text, String group) {
   }

   @Override
   protected final void setTextByte(short value, String label, String layout, byte block) {
   }

   @Override
   protected final void setWidthText(String summary) {
   }

   @Override
   protected final void setNameFlag(short height, String key, boolean style) {
   }

   @Override
   protected final void setVisible(boolean code) {
   }

   @Override
   protected final void setEnabled(boolean value) {
   }

   @Override
   protected final void setCaption(String value) {
   }

   @Override
   protected final String getDeviceId() {
      return null;
   }

   @Override
   protected final void setOptions(Hashtable store) {
   }

   /**
    * This returns null even after setOptions was given a table.
    */
   @Override
   protected final Hashtable getOptions() {
      return null;
   }

   @Override
   public final void clearBytePair(byte flag, byte text) {
   }

   @Override
   public final void setNamedText(String name, String value) {
   }
}
