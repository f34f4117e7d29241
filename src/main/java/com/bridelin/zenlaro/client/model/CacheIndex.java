/*
 * Keeps cache entries in a Hashtable keyed by their record id and moves them to and from a binary
 * stream. writeTo and the DataInput constructor share one layout: the limits, the entry count,
 * then each entry with its validity flag. writeEntries instead writes a section of entries between
 * markers, without flags, and can skip invalid ones. evictExpired and resetWeights both walk the
 * same table.
 */
package com.bridelin.zenlaro.client.model;

import com.bridelin.serial.Serializer;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class CacheIndex {

   protected final Hashtable entries = new Hashtable();

   protected int maxEntries;

   protected int maxWeight;

   /**
    * The arguments come in the order weight, then entries, which is the reverse of the order
    * writeTo puts them on the stream.
    */
   public CacheIndex(int maxWeight, int maxEntries) {
      this.maxEntries = maxEntries;
      this.maxWeight = maxWeight;
   }

   public CacheIndex(DataInput is) throws IOException {
      maxEntries = Serializer.readVarInt(is);
      maxWeight = Serializer.readVarInt(is);
      int entryCount = Serializer.readVarInt(is);
      // An entry whose key repeats replaces the earlier one, so the table can end up smaller than
      // entryCount.
      for (int i = 0; i < entryCount; i++) {
         CacheEntry entry = new CacheEntry(is);
         entries.put(new Long(entry.getKey()), entry);
      }
   }

   public final void setMaxEntries(int maxEntries2) {
      maxEntries = maxEntries2;
   }

   public final void setMaxWeight(int maxWeight2) {
      maxWeight = maxWeight2;
   }

   public final int getMaxEntries() {
      return maxEntries;
   }

   public final int getMaxWeight() {
      return maxWeight;
   }

   public final void addEntry(long recordId, long time, long weight) {
      // Adding a record id that is already present replaces its entry, and the new entry starts
      // valid.
      entries.put(new Long(recordId), new CacheEntry(recordId, time, weight));
   }

   public final void evictExpired() {
      Enumeration e = entries.elements();
      Vector expired = new Vector();
      while (e.hasMoreElements()) {
         CacheEntry entry = (CacheEntry) e.nextElement();
         // Entries with zero or negative remaining life are gathered first and removed after the
         // scan, so the table is not changed while its enumeration is in use.
         if (entry.getRemainingLife() <= 0) {
            expired.addElement(entry);
         }

         entry.invalidate();
      }

      for (int i = 0; i < expired.size(); i++) {
         entries.remove(new Long(((CacheEntry) expired.elementAt(i)).getKey()));
      }
   }

   public final void writeEntries(DataOutput os, boolean includeInvalidEntries) throws IOException {
      // section start marker
      Serializer.writeUnsignedByte(72, os);
      Enumeration e = entries.elements();
      // A first pass counts the entries that pass the filter, because the count must be written
      // before them. Both passes must use the same condition or the count will not match the
      // entries that follow.
      int count = 0;
      while (e.hasMoreElements()) {
         CacheEntry entry = (CacheEntry) e.nextElement();
         if (entry.isValid() || includeInvalidEntries) {
            count++;
         }
      }
      Serializer.writeVarInt(count, os);
      e = entries.elements();
      while (e.hasMoreElements()) {
         CacheEntry entry = (CacheEntry) e.nextElement();
         if (entry.isValid() || includeInvalidEntries) {
            entry.writeLongs(os);
         }
      }
      // section end marker
      Serializer.writeUnsignedByte(73, os);
   }

   public final void resetWeights() {
      Enumeration e = entries.elements();
      while (e.hasMoreElements()) {
         CacheEntry entry = (CacheEntry) e.nextElement();
         entry.resetWeight();
      }
   }

   public final void writeTo(DataOutput os) throws IOException {
      Serializer.writeVarInt(maxEntries, os);
      Serializer.writeVarInt(maxWeight, os);
      Serializer.writeVarInt(entries.size(), os);
      Enumeration e = entries.elements();
      while (e.hasMoreElements()) {
         CacheEntry entry = (CacheEntry) e.nextElement();
         entry.writeWithValid(os);
      }
   }

}
