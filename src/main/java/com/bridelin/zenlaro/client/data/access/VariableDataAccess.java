/*
 * Keeps named variables as ValueNode objects in a memory cache backed by an optional EntryStore of
 * NamedBlob records. getVariable loads a missing name from the store, decoding it through the
 * Cipher, while setVariable writes only to the cache. commit then inserts, updates or deletes
 * store records to match, and close commits before dropping all state. persistedKeys indexes the
 * blobs loaded or written, and evictIfNeeded drops one unmodified entry at a time when a size or
 * count limit is passed; failures are rethrown as ZenlaroException with a numeric code.
 */
package com.bridelin.zenlaro.client.data.access;

import com.bridelin.zenlaro.client.model.NamedBlob;
import com.bridelin.zenlaro.client.context.crypto.Cipher;
import com.bridelin.zenlaro.client.context.store.EntryStore;
import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.movelet.ValueNode;

import java.util.Enumeration;
import java.util.Hashtable;

public final class VariableDataAccess {
   /**
    * Maps each name to its ValueNode; every read and write goes through this table before reaching
    * the store.
    */
   private Hashtable variableCache = new Hashtable();
   /**
    * Maps each name to its NamedBlob; it is filled whenever a record is loaded or written.
    */
   private Hashtable persistedKeys = new Hashtable();
   private EntryStore persistence;
   private final Clock config;
   private final AbstractHandler dataSource;
   private final Cipher context;
   private final boolean secure;
   private final int maxEntries;
   private final int maxSize;
   private final byte storeType;

   public VariableDataAccess(EntryStore store, Clock config, Cipher context, byte storeType) {
      this.persistence = store;
      this.config = config;
      // Taken once from the Clock; when it is null, setVariable skips the string-key check.
      this.dataSource = this.config.config;
      this.context = context;
      // With a store, the cache may hold 250 entries or a weight of 100000. Without one, both
      // limits are 0, so each eviction pass removes the oldest unmodified entry if there is one.
      if (this.persistence != null) {
         this.secure = false;
         this.maxEntries = 250;
         this.maxSize = 100000;
      } else {
         this.secure = false;
         this.maxEntries = 0;
         this.maxSize = 0;
      }

      this.storeType = storeType;
   }

   public final void clearCache() {
      this.variableCache.clear();
      this.persistedKeys.clear();
   }

   /**
    * Calls clearEntries on the store and empties both tables without committing first, so modified
    * values are lost.
    */
   public final void flushAll() {
      try {
         if (this.persistence != null) {
            this.persistence.clearEntries();
         }

         this.variableCache.clear();
         this.persistedKeys.clear();
      } catch (Exception e) {
         throw new ZenlaroException((short)332, this.persistence, e, (byte)3);
      }
   }

   /**
    * Commits before releasing; afterwards the tables are null, so no other method may be called.
    * Without a store, close does nothing and the object stays usable.
    */
   public final void close() throws Exception {
      if (this.persistence != null) {
         this.commit();
         this.persistence = null;
         this.variableCache = null;
         this.persistedKeys = null;
      }
   }

   public final ValueNode getVariable(String name) {
      try {
         ValueNode val;
         // A hit returns the cached node. A miss reads the store once and caches the result even
         // when no record exists, leaving a node with a null value, so the next read of that name
         // skips the store.
         if (this.variableCache.containsKey(name)) {
            val = (ValueNode)this.variableCache.get(name);
         } else {
            NamedBlob persisted = this.loadPersisted(name);
            Object loaded = null;
            if (persisted != null) {
               loaded = persisted.loadValue(this.context, this.secure);
               this.recordPersisted(persisted);
            }

            val = new ValueNode(loaded, this.storeType, name);
            this.variableCache.put(name, val);
            // Runs after the put, so the new node counts toward the limits.
            this.evictIfNeeded();
         }

         return val;
      } catch (Exception e) {
         throw new ZenlaroException((short)333, name, e, (byte)3);
      }
   }

   public final void setVariable(String name, Object value) {
      // A ValueNode replaces any cached node outright and is marked modified only when the name
      // was already cached. Any other value, null included, is set into the existing node or
      // wrapped in a new node marked modified.
      if (value != null && value instanceof ValueNode) {
         ValueNode nodeValue = (ValueNode)value;
         if (this.dataSource != null) {
            this.checkStringKeys(nodeValue.getValue());
         }

         if (this.variableCache.containsKey(name)) {
            nodeValue.setModified(true);
         } else {
            // Eviction runs before the put, so the incoming entry cannot be chosen; at 250 entries
            // no eviction happens and the put makes 251.
            this.evictIfNeeded();
         }

         this.variableCache.put(name, value);
      } else {
         if (this.dataSource != null) {
            this.checkStringKeys(value);
         }

         if (this.variableCache.containsKey(name)) {
            ((ValueNode)this.variableCache.get(name)).setValue(value);
         } else {
            this.evictIfNeeded();
            ValueNode node = new ValueNode(value, this.storeType, name);
            node.setModified(true);
            this.variableCache.put(name, node);
         }
      }
   }

   // Recursively ensures that all keys of nested tables are strings
   private void checkStringKeys(Object storeValue) {
      // For example, a table {"a": {1: "x"}} fails on the inner key 1 with code 339; values that
      // are not Hashtables are not inspected.
      if (storeValue instanceof Hashtable) {
         Hashtable table = (Hashtable)storeValue;
         Enumeration keys = table.keys();

         while (keys.hasMoreElements()) {
            Object nextKey = keys.nextElement();
            if (!(nextKey instanceof String)) {
               throw new ZenlaroException((short)339, nextKey);
            }

            this.checkStringKeys(table.get(nextKey));
         }
      }
   }

   private NamedBlob loadPersisted(String key) {
      try {
         return this.persistence != null ? this.persistence.loadEntry(key) : null;
      } catch (Exception e) {
         throw new ZenlaroException((short)335, key + "/" + this.persistence, e, (byte)3);
      }
   }

   public final void commit() {
      try {
         // Evicting first trims the cache before the loop. After the loop, written entries are
         // unmodified, so the final pass may drop one of them.
         this.evictIfNeeded();
         Enumeration keys = this.variableCache.keys();

         while (keys.hasMoreElements()) {
            String name = (String)keys.nextElement();
            ValueNode value = (ValueNode)this.variableCache.get(name);
            Object details = value.getValue();
            NamedBlob persisted;
            if (this.persistedKeys.contains(name)) {
               persisted = (NamedBlob)this.persistedKeys.get(name);
            } else {
               persisted = this.loadPersisted(name);
               if (persisted != null) {
                  this.recordPersisted(persisted);
               }
            }

            // A new record is written only when there is both a value and a store; a null value
            // with no record needs nothing.
            if (persisted == null) {
               if (details != null && this.persistence != null) {
                  NamedBlob created = new NamedBlob();
                  created.storeValue(details, this.context, this.secure);
                  created.setName(name);

                  // Whichever of insert or update runs, the blob is then recorded and the node
                  // marked unmodified.
                  try {
                     created = this.persistence.insertEntry(created);
                  } catch (Throwable ex) {
                     // Fall back to updating the entry
                     this.persistence.updateEntry(created);
                  }

                  this.recordPersisted(created);
                  value.setModified(false);
               }
            } else if (details == null) {
               try {
                  if (this.persistence != null) {
                     this.persistence.deleteEntry(persisted);
                  }
               } catch (Exception ex) {
                  throw new ZenlaroException((short)336, persisted + "/" + this.persistence, ex, (byte)3);
               }

               this.forgetPersisted(name);
            } else if (value.modified) {
               persisted.storeValue(details, this.context, this.secure);
               this.persistence.updateEntry(persisted);
               this.recordPersisted(persisted);
               value.setModified(false);
            }
         }

         this.evictIfNeeded();
      } catch (Exception e) {
         throw new ZenlaroException((short)334, "Commit variables buffer to persistence failed. Current store variable: " + this.variableCache, e, (byte)3);
      }
   }

   private void recordPersisted(NamedBlob persisted) {
      // clearValue is called on the blob before it is indexed by getName() in persistedKeys.
      persisted.clearValue();

      try {
         this.persistedKeys.put(persisted.getName(), persisted);
      } catch (Exception e) {
         throw new ZenlaroException((short)334, "Updating Persistence Status failed.", e, (byte)3);
      }
   }

   private void forgetPersisted(String variableName) {
      this.persistedKeys.remove(variableName);
   }

   // Estimates the cache weight and drops the oldest unmodified entry when a limit is exceeded
   private void evictIfNeeded() {
      long oldestTime = Long.MAX_VALUE;
      String oldestName = null;
      boolean changed = false;
      int totalSize = 0;
      Enumeration entries = this.variableCache.keys();

      while (entries.hasMoreElements()) {
         String nextEntry = (String)entries.nextElement();
         ValueNode option = (ValueNode)this.variableCache.get(nextEntry);
         // Weights: a 3-entry table counts 3*2+2=8, a 120-character string 120/50+1=3, a 49-byte
         // array 0+1=1, and anything else 1.
         if (option.value instanceof Hashtable) {
            totalSize += ((Hashtable)option.value).size() * 2 + 2;
         } else if (option.value instanceof String) {
            totalSize += ((String)option.value).length() / 50 + 1;
         } else if (option.value instanceof byte[]) {
            totalSize += ((byte[])option.value).length / 50 + 1;
         } else {
            totalSize++;
         }

         // Only unmodified entries are candidates and the smallest id wins, so if all entries are
         // modified nothing is evicted even past the limits.
         if (!option.modified) {
            long itemTime = option.id;
            if (itemTime < oldestTime) {
               oldestTime = itemTime;
               oldestName = nextEntry;
            }
         }
      }

      // At most one entry is removed per call, and its persisted record is forgotten with it.
      if (oldestName != null && (totalSize > this.maxSize || this.variableCache.size() > this.maxEntries)) {
         this.forgetPersisted(oldestName);
         this.variableCache.remove(oldestName);
         changed = true;
      }

      if (changed) {
         System.gc();
      }
   }

   /**
    * With commit false, unsaved modified values are dropped along with the cache.
    */
   public final void flush(boolean commit) {
      if (commit) {
         this.commit();
      }

      this.clearCache();
   }

   @Override
   public final String toString() {
      return "VariableDataAccess=[_variableValueCache=" + this.variableCache.size() + "]";
   }
}
