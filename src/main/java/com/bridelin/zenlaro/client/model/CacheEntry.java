/*
 * Holds one cache record's key, remaining life, weight and validity flag, and reads or writes them
 * as variable-length numbers. writeWithValid produces exactly the form that the DataInput
 * constructor reads. writeLongs leaves the flag out, for streams that carry only the three
 * numbers.
 */
package com.bridelin.zenlaro.client.model;

import com.bridelin.serial.Serializer;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class CacheEntry {

   protected long key;

   protected long remainingLife;

   protected long weight;

   protected boolean valid;

   public CacheEntry(long key, long remainingLife, long weight) {
      this.key = key;
      this.remainingLife = remainingLife;
      this.weight = weight;
      // New entries start valid, and only invalidate clears the flag.
      valid = true;
   }

   public CacheEntry(DataInput is) throws IOException {
      key = Serializer.readVarLong(is);
      remainingLife = Serializer.readVarLong(is);
      weight = Serializer.readVarLong(is);
      valid = Serializer.readBool(is);
   }

   public final long getKey() {
      return key;
   }

   public final long getRemainingLife() {
      return remainingLife;
   }

   public final boolean isValid() {
      return valid;
   }

   public final void resetWeight() {
      weight = 0;
   }

   public final void invalidate() {
      valid = false;
   }

   /**
    * The field order of key, remainingLife and weight must match the reads in the DataInput
    * constructor.
    */
   public final void writeLongs(DataOutput os) throws IOException {
      Serializer.writeVarLong(key, os);
      Serializer.writeVarLong(remainingLife, os);
      Serializer.writeVarLong(weight, os);
   }

   public final void writeWithValid(DataOutput os) throws IOException {
      writeLongs(os);
      Serializer.writeBool(valid, os);
   }

}
