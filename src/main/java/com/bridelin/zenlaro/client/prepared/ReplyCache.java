/*
 * Keeps PidSet reply containers keyed by their version as a Short, loading them from
 * DataaccessManager on demand. invalidateReplies replaces a container with a copy stamped with an
 * invalidation value. The old container goes to cacheReply, which queues it in deletedReplies if
 * the store already holds it. persistReplies first removes the queued containers, then adds each
 * cached container the store lacks, then clears the cache. Consistency checks and log text run
 * only when debugLog, taken from the Clock's config, is non-null.
 */
package com.bridelin.zenlaro.client.prepared;

import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.model.PidSet;
import com.bridelin.zenlaro.client.model.ReplyItem;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Caches reply containers by version and tracks deleted ones until they are persisted.
 */
public final class ReplyCache {

    public final Hashtable repliesById = new Hashtable();
    /**
     * Holds containers that are already persisted and need removing on the next persistReplies.
     */
    public final Vector deletedReplies = new Vector();

    private final DataaccessManager persistence;
    private final Clock config;
    public final AbstractHandler debugLog;
    

    public ReplyCache(DataaccessManager ps, Clock config0) {
        this.config = config0;
        debugLog = config.config;
        persistence = ps;
    }

    /**
     * Starts from another cache's state: its pending deletions are merged without duplicates and
     * its cached containers are copied in. old must be non-null.
     */
    public ReplyCache(DataaccessManager ps, Clock config0, ReplyCache old) {


        this.config = config0;
        debugLog = config.config;
        persistence = ps;

        DataUtils.mergeUnique(old.deletedReplies, deletedReplies);
        DataUtils.copyInto(old.repliesById, repliesById);

    }

    /**
     * Returns the cached reply container of a version, loading it from persistence
     * if it is not cached and create is set.
     *
     * @param version the version of the container
     * @param pids the pids passed to the lookup
     * @param create whether a missing container is loaded
     * @return the reply container, or null if none exists
     */
    public final PidSet fetchReply(short version, byte[][] pids, boolean create) {
        final Short key = new Short(version);
        PidSet replies = (PidSet) repliesById.get(key);
        // The store is only queried when nothing is cached and create is set. Otherwise a cached
        // container, or null, is returned as is.
        if (replies == null && create) {

            
            final PidSet[] fetchedReplies = persistence.fetchReplies2(version, -1L, pids);

            if (debugLog != null) {
                // More than one match is an error only while debugLog is set. Without it, the
                // first match is cached and returned.
                if (fetchedReplies.length > 1) {
                    throw new IllegalStateException("Multiple ReplyContainers found: " + StringUtils2.toStringOrNull(fetchedReplies));
                }
            }

            if (fetchedReplies.length == 0) {
                return null;
            }

            replies = fetchedReplies[0];
            repliesById.put(key, replies);
        }
        logReply(replies, "fetchReplies");
        return replies;
    }

    /**
     * Takes a container out of the cache rather than adding one. It is queued for deletion only if
     * the access layer reports it stored; a null replySetAccess means nothing is queued.
     */
    public final void cacheReply(PidSet replies) {

        if (replies != null) {

            if (persistence.replySetAccess == null ? false : persistence.replySetAccess.hasReply(replies)) {
                deletedReplies.addElement(replies);
            }
            final Short key = new Short(replies.version);
            // Removes the entry only when this exact instance is cached. A different container
            // already stored under the same version stays.
            if (repliesById.get(key) == replies) {
                repliesById.remove(key);
            }
        }
    }

    public final void persistReplies() {
        if (debugLog != null) {
            new StringBuilder().append(this).append(".persistReplies()");
        }

        // Delete Replies
            if (debugLog != null) {
            	Vector vect= deletedReplies;
            	PidSet[] pidsets= null;
                if (debugLog != null) {
                	int size=vect.size();
                	pidsets= new PidSet[size];
                	vect.copyInto(pidsets);
                    logReplies(pidsets, "Deleting Replies");
                }
            }

            // Deletions run before inserts. In debug mode this lets a replacement copy pass the
            // check for stored replies with the same pids once the old container is gone.
            persistence.removeReplies(deletedReplies);
            deletedReplies.removeAllElements();

            // Insert Replies
                    Enumeration ki = repliesById.elements();
                    while (ki.hasMoreElements()) {
                    PidSet reply = (PidSet) ki.nextElement();
                if (debugLog != null) {
                    logReply(reply, "Inserting Replies");
                    checkDuplicates(reply);
                }
                DataaccessManager manager = persistence;
                try {
                    manager.setupReplySet(true);
                    int contextId = manager.muid;
                    if (manager.debug != null) {
                        try {
                            if (!manager.replySetAccess.hasReply(reply)
                                    && manager.replySetAccess.fetchReplies(reply.version, -1L, reply.pids).length > 0) {
                                throw new RuntimeException("Replies found for: " + contextId + " " + reply.toString());
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    // Only containers the store does not already hold are added. Any failure is
                    // wrapped in a ZenlaroException that carries the container and manager.muid.
                    if (!manager.replySetAccess.hasReply(reply)) {
                        manager.replySetAccess.addReply(reply);
                    }
                } catch (Exception ex) {
                    throw new ZenlaroException((short) 242, reply, ex, (byte) 3, new Integer(manager.muid));
                }
            }
            // The cache is cleared only after every insert succeeds. If one fails, the exception
            // leaves all cached containers in place.
            repliesById.clear();
    }


    public final void invalidateReplies(short minQCountI, final long uploadId0) {

        // Iterates over a snapshot of the keys, so replacing entries inside the loop does not
        // disturb the enumeration.
        Enumeration enumRP= DataUtils.snapshot(repliesById.keys());

                while (enumRP.hasMoreElements()) {
                Object cv = enumRP.nextElement();
                final PidSet rp = (PidSet) repliesById.get(cv);
                // Only containers with group at or above minQCountI that have no invalidation yet
                // are replaced. With minQCountI 3, a group-2 container is skipped. A group-5
                // container with a null invalidation gets a copy whose invalidation is uploadId0,
                // while one already invalidated is left as it is.
                if (rp.group >= minQCountI) {

                    final PidSet cloned;
                    if (rp.invalidation != null) {
                        cloned = null;
                    } else {
                        cloned = new PidSet(rp);
                        cloned.invalidation = new Long(uploadId0);
                    }
                    if (cloned != null) {
                            if (debugLog != null) {
                                logReply(rp, "Old Replies before Invalidation" +
                                                                        "    maxQCount=" + minQCountI + "; invalidationLevel=" + uploadId0);

                                logReply(cloned, "New Replies after Invalidation" +
                                                                        "     maxQCount=" + minQCountI + "; invalidationLevel=" + uploadId0);
                            }
                            // The old container is queued for deletion if it is stored, then the
                            // copy takes its place under the same version key. persistReplies will
                            // then remove the old one and add the copy.
                            cacheReply(rp);
                            repliesById.put(cv, cloned);
                    }
                }
            }

    }

    @Override
    public final String toString() {
        return  "_replies=" + repliesById.size() +
                ", _deletedReplies=" + deletedReplies.size()
                ;
    }

    /**
     * Does nothing without debugLog. Otherwise it throws IllegalStateException on the second entry
     * that has the same answer id and cipher key as an earlier one in the container.
     */
    public final void checkDuplicates(PidSet rp) {
        if (debugLog == null) {
            return;
        }

        final ReplyItem[] reps = rp.getPidEntries();
        if (reps != null) {
            Hashtable table= new Hashtable();
            for (int i = 0, l = reps.length; i < l; i++) {
                final ReplyItem cipherA = reps[i];

                // The key holds the answer id and the cipher key in hex, with an empty cipher key
                // written as "". For example, id 5 with cipher keys {1} and {2} become "5,01" and "5,02".
                final String key = cipherA.getAnswerId() + "," + StringUtils2.bytesToHex(cipherA.getCipherKey());

                if (table.containsKey(key)) {

                    throw new IllegalStateException(
                            "Reply already exists: new=" + cipherA + " " + System.identityHashCode(cipherA) + "(" + cipherA.getClass() + ")" +
                            "   old=" + table.get(key) + " " + System.identityHashCode(table.get(key)) + "(" + table.get(key).getClass() + ")" +
                            ",  replies=" + StringUtils2.toStringOrNull(rp));
                }

                table.put(key, cipherA);
            }
        }
    }

    /**
     * Wraps a single container so it goes through the same formatting as a list of containers.
     */
    private final void logReply(PidSet reply, String prefix) {
        if (debugLog == null) {
            return;
        }

        logReplies(new PidSet[]{reply}, prefix);
    }

    private final void logReplies(PidSet[] replies, String prefix) {
        if (debugLog == null) {
            return;
        }

        // Builds the prefix followed by one tab-indented line per container.
        StringBuffer s = new StringBuffer(prefix);

        for (int j = 0, l = replies.length; j < l; j++) {
            s.append("\n\t\t" + replies[j]);
        }

    }


}
