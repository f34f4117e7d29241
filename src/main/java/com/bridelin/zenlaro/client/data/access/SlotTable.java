/*
 * Tracks up to four numbered slots in a Hashtable keyed by boxed Short, with lookup, removal and
 * allocation of the lowest free number.
 */
package com.bridelin.zenlaro.client.data.access;

import com.bridelin.zenlaro.client.config.ServerAddress;

import java.util.Hashtable;

public final class SlotTable {
   final Hashtable entries = new Hashtable();
   private final int capacity;

   public SlotTable() {
      this.capacity = 4;
   }

   public final void remove(short slot) {
      Short sl = new Short(slot);
      this.entries.remove(sl);
   }

   public final ServerAddress get(short slot) {
      Short sl = new Short(slot);
      return this.entries.containsKey(sl) ? (ServerAddress)this.entries.get(sl) : null;
   }

   // Returns the first free slot, or -1 when all slots are taken
   public final short allocate() {
      // With slots 0 and 2 taken the loop returns 1; with 0 to 3 all taken, suid stays -1.
      short suid = -1;

      for (int x = 0; x < this.capacity; x++) {
         if (!this.contains((short)x)) {
            suid = (short)x;
            break;
         }
      }

      return suid;
   }

   public final boolean contains(short slot) {
      return this.entries.containsKey(new Short(slot));
   }
}
