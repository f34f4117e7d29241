/*
 * Gives one movelet, identified by muid, access to its stored record, its reply set and its
 * decoded questions, all read through the factory's storage. The store handles, the reply set and
 * the cipher mode are opened lazily and shared between calls. openMovelet fills moveletAccess and
 * movelet. setupReplySet then finds an existing reply set, and builds one through createUploadSet
 * only when asked to create. Questions are decoded and sorted once, then cached by number.
 * resolveReplies checks the listed replies against the questions and marks follow-on replies as
 * answered. Most failures come out as ZenlaroException with a short numeric code that wraps the
 * original cause.
 */
package com.bridelin.zenlaro.client.dataaccess;

import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.data.access.DataAccessManager;
import com.bridelin.zenlaro.client.data.access.VariableDataAccess;
import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.search2.QuickSorter;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.context.StorageContext;
import com.bridelin.zenlaro.client.context.crypto.Cipher;
import com.bridelin.zenlaro.client.context.store.AbstractStore;
import com.bridelin.zenlaro.client.context.store.RecordStore;
import com.bridelin.zenlaro.client.context.store.TransferStore;
import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.model.Movelet;
import com.bridelin.zenlaro.client.model.PidSet;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.model.ReplySet;
import com.bridelin.zenlaro.client.model.StoredVariable;
import com.bridelin.util.StringUtils2;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class DataaccessManager {

    /**
     * Key of the movelet record in counterStore. The first constructor rejects 0 only when debug
     * is set. The second constructor takes it from the loaded movelet.
     */
    public final int muid;

    /**
     * Set only by the first constructor and copied into every ReplySet that createUploadSet
     * builds. The second constructor leaves it 0.
     */
    private int paramX;

    private int paramY;

    /**
     * Set only through setParams, together with maxQCount.
     */
    public int paramMask;

    public int maxQCount;

    /**
     * Maps a Short question number to a Question that is already decoded and sorted. Only
     * loadQuestion fills it; release and close empty it.
     */
    private final Hashtable questionCache = new Hashtable();

    public Movelet movelet;

    /**
     * Null until openMovelet runs. close sets it back to null, so the next access opens the record
     * again.
     */
    private RecordStore moveletAccess;

    /**
     * Null while no reply set has been found or created for this movelet. Callers treat null as
     * "no replies" and return an empty result.
     */
    public TransferStore replySetAccess = null;

    public ReplySet uploadSet = null;

    /**
     * Always 64 slots. The constructor copies the caller's rows into the front, so more than 64
     * rows make System.arraycopy throw. The second constructor leaves every slot null.
     */
    private final byte[][] paramValues = new byte[64][];

    /**
     * Derived once, in setupReplySet, from the movelet and uploadData. Any reply set created later
     * is built with this same mode.
     */
    public CipherMode replySetContext = null;

    /**
     * Per-movelet cipher from the factory, used to decode questions and field names.
     */
    public final CipherMode replySetKey;

    public final Hashtable tables = new Hashtable();

    public final Clock clock;

    /**
     * Taken from the clock's config. When it is non-null, the consistency checks throughout the
     * class throw instead of passing silently.
     */
    public final AbstractHandler debug;

    public DataAccessManager melAccess;

    private final StorageContext storage;

    public final AbstractStore counterStore;

    public final Cipher session;

    public final ManagerFactory context;

    /**
     * setParams clears it and getNamedValue reads from it.
     */
    public final Hashtable dataByName = new Hashtable(); /* <String,StoredVariable> */

    /**
     * IV bytes for the reply set. For a new set they are the current time bytes; for an existing
     * set they are that set's encryption IV.
     */
    public byte[] uploadData;

    public Hashtable extras = new Hashtable();

    /**
     * setParams sets it to true; nothing in this class sets it back.
     */
    public boolean paramsChanged = false;

    /**
     * Filled only by the first constructor, and only when replySetKey is non-null.
     */
    public String[] stringValues = null;

    /**
     * Opens the movelet record straight away, so a missing record fails here with code 260. The
     * reply set is not touched until a method needs it.
     */
    public DataaccessManager(final ManagerFactory factory, final int muid,
            final int paramX, final int paramY, final byte[][] paramValues)
            throws Exception {
        super();
        this.context = factory;
        this.clock = factory.clock;
        this.debug = this.clock.config;
        if ((muid == 0) && (this.debug != null))
            throw new IllegalArgumentException("muid must not be 0");
        this.storage = factory.storage;
        this.counterStore = this.storage.store();
        this.session = this.storage.getCipher();
        this.muid = muid;
        this.paramX = paramX;
        this.paramY = paramY;
        System.arraycopy(paramValues, 0, this.paramValues, 0, paramValues.length);
        if (this.debug != null)
            new StringBuilder().append("Creating DataaccessManager: ").append(this);
        // Must come before getMovelet so that movelet is present and loaded before the factory
        // derives its cipher from it.
        this.openMovelet();
        this.replySetKey = factory.cipherFor(this.getMovelet());
        if (this.replySetKey != null) {
            this.stringValues = this.movelet.decodeFieldNames(this.replySetKey);
        } else {
            this.stringValues = null;
        }
    }

    /**
     * Starts from a reply set that already exists. The reply set's muid decides which movelet
     * record is opened, and muid is copied from that movelet.
     */
    public DataaccessManager(final ManagerFactory factory, final TransferStore transferStore)
            throws Exception {
        super();
        this.context = factory;
        this.clock = factory.clock;
        this.debug = this.clock.config;
        this.storage = factory.storage;
        this.counterStore = this.storage.store();
        this.session = this.storage.getCipher();
        this.replySetAccess = transferStore;
        this.uploadSet = transferStore.getReplySet();
        this.moveletAccess = this.counterStore.getRecord(this.uploadSet.getMuid());
        this.movelet = this.moveletAccess.getMeta();
        this.muid = this.movelet.muid;
        this.melAccess = null;
        // Debug check that the stored record really belongs to this reply set.
        if ((this.debug != null) && (this.movelet.muid != this.uploadSet.getMuid()))
            throw new IllegalStateException("Movelet and ReplySet MoveletID not matching: "
                    + this.movelet + ", " + this.uploadSet);
        if (this.debug != null)
            new StringBuilder().append("Creating DataaccessManager: ").append(this);
        this.openMovelet();
        // Unlike the first constructor, field names are not decoded here, so stringValues stays
        // null.
        this.replySetKey = factory.cipherFor(this.movelet);
    }

    public final byte[] getUploadData() {
        this.setupReplySet(false);
        return this.uploadData;
    }

    public final int getReplyCount() {
        this.setupReplySet(false);
        // Without a reply set this gives the session id createUploadSet would assign next, since
        // that method pre-increments messageCount. Example: messageCount 4 gives 5. The short cast
        // wraps at 16 bits, so 32767 becomes -32768.
        return this.uploadSet != null ? this.uploadSet.getSessionId() : (short) (this.movelet.messageCount + 1);
    }

    /**
     * Brings the reply set and its cipher mode into a usable state, creating the set only when
     * create is true. Repeated calls do little once both the store and the set are known. Any
     * failure, including the debug checks, is rethrown as ZenlaroException 240.
     */
    public final void setupReplySet(final boolean create) {
        try {
            this.openMovelet();
            if (this.debug != null)
                new StringBuilder().append("_setupReplySet(").append(create).append(") muid=").append(this.muid).append(" (_uploadSet=").append(this.uploadSet)
                            .append(", _replySetDataaccessSPI=").append(this.replySetAccess).append(")");
            // Once the store, the set and the cipher mode are all known, the whole block is
            // skipped.
            if ((this.uploadSet == null) || (this.replySetAccess == null) || (this.replySetContext == null)) {
                if ((this.uploadSet == null) || (this.replySetAccess == null))
                    this.replySetAccess = this.counterStore.readIntCount(this.muid);
                if ((this.replySetAccess != null) && (this.uploadSet == null)) {
                    this.uploadSet = this.replySetAccess.getReplySet();
                    if (this.debug != null) {
                        if (this.movelet.muid != this.uploadSet.getMuid())
                            throw new IllegalStateException("Movelet and ReplySet MoveletID not matching: "
                                            + this.movelet
                                            + ", " + this.uploadSet);
                        // The set's session id must equal the movelet's messageCount, which is the
                        // value createUploadSet assigned to it.
                        if (this.movelet.messageCount != this.uploadSet.getSessionId())
                            throw new IllegalStateException("Movelet and ReplySet ReplyCount not matching: "
                                            + this.movelet
                                            + ", " + this.uploadSet);
                    }
                }
                // uploadData must be fixed before cipherFor uses it. For a new set, the time bytes
                // chosen here are later passed to the ReplySet constructor, so the stored set
                // carries the same IV.
                if (this.replySetContext == null) {
                    if (this.uploadSet == null) {
                        this.uploadData = this.context.currentTimeBytes();
                    } else {
                        // The payload has to be decoded with the session cipher before the IV can
                        // be read from it.
                        this.uploadSet.decodePayload(this.session);
                        this.uploadData = this.uploadSet.getEncryptionIV();
                    }
                    this.replySetContext = this.context.cipherFor(this.movelet, this.uploadData);
                }
                // A new set is created only on request. The inner create test at the next level is
                // therefore always true when reached.
                if (((this.uploadSet == null) || (this.replySetAccess == null))
                        && create) {
                    if (this.replySetAccess == null) {
                        if (create) {
                            this.replySetAccess = this.createUploadSet();
                            this.uploadSet = this.replySetAccess.getReplySet();
                        }
                        if (this.debug != null) {
                            new StringBuilder().append("_setupReplySet(").append(create).append(") muid=").append(this.muid).append(": created new ReplySet: ").append(this.replySetAccess);
                        }
                    } else if (this.debug != null) {
                        new StringBuilder().append("_setupReplySet(").append(create).append(") muid=").append(this.muid).append(": opened existing ReplySet: ").append(this.replySetAccess);
                    }
                }
            }
            // After a create request, debug mode insists that both the store and the set exist and
            // carry this muid.
            if (create && this.debug != null) {
                if (this.replySetAccess == null) {
                    throw new NullPointerException("_replySetDataaccessSPI is null");
                }
                if (this.uploadSet == null) {
                    throw new NullPointerException("_uploadSet is null");
                }
                if (this.muid != this.uploadSet.getMuid()) {
                    throw new NullPointerException(
                            "fetched reply set for wrong movelet id, expected: "
                                    + this.muid
                                    + ", actual: "
                                    + this.uploadSet.getMuid());
                }
            }
        } catch (Exception e) {
            // Any failure is wrapped as 240, including a ZenlaroException thrown by openMovelet or
            // createUploadSet, which keeps its own code as the cause.
            throw new ZenlaroException(
                    (short) 240,
                    create,
                    e);
        }
    }

    /**
     * Does nothing once moveletAccess is set. The 261 and 262 errors thrown inside are caught
     * below and rewrapped as 260, with the muid and store in the message.
     */
    private void openMovelet() {
        try {
            if (this.moveletAccess == null) {
                if (this.debug != null)
                    new StringBuilder().append("Opening DataaccessManager(Movelet): ")
                            .append(this);
                this.moveletAccess = this.counterStore
                        .getRecord(this.muid);
                if (this.moveletAccess == null) {
                    throw new ZenlaroException(
                            (short) 261,
                            this.muid);
                }
                this.movelet = this.moveletAccess.getMeta();
                if (this.movelet == null) {
                    throw new ZenlaroException(
                            (short) 262,
                            this.muid);
                }
            }
        } catch (Exception e) {
            throw new ZenlaroException(
                    (short) 260,
                    this.muid + "/" + this.counterStore,
                    e, (byte) 3, new Integer(this.muid));
        }
    }

    /**
     * Builds the MEL accessor once, from the movelet opened by the constructor. Any failure is
     * reported as 263.
     */
    public final void openMel() {
        try {
            if (this.melAccess == null) {
                if (this.debug != null)
                    new StringBuilder().append("Opening DataaccessManager(MEL): ")
                            .append(this);
                this.melAccess = new DataAccessManager(this.context, this.movelet, true);
            }
        } catch (Exception e) {
            throw new ZenlaroException(
                    (short) 263,
                    this.movelet,
                    e,
                    (byte) 3, new Integer(this.muid));
        }
    }

    public final Movelet getMovelet() {
        if (this.movelet == null) {
            this.openMovelet();
        }
        // Loads the movelet with the session cipher on every call, not only the first.
        this.movelet.load(this.session, false);
        return this.movelet;
    }

    private TransferStore createUploadSet() {
        try {
            this.openMovelet();
            final Movelet mlt = this.getMovelet();
            // The pre-incremented messageCount becomes the new set's session id. The movelet is
            // saved right after, before the set exists, so the counter is persisted even if later
            // steps fail.
            final int sessid = ++mlt.messageCount;
            this.moveletAccess.saveMovelet(this.movelet);
            long id = 0L;
            try {
                // Counter key 3 holds the last reply id, and the default of -1 makes the first id
                // 0. Example: a stored 7 gives id 8, which is then written back. If the read
                // throws, id stays 0 and 0 is written.
                id = this.counterStore.readLongOr(3, -1L);
                id++;
            } catch (Exception e) {
                // ignore
            }
            this.counterStore.writeLong(3, id);
            final Date now = this.clock.nextDate();
            final byte encode = this.movelet.getEncryptionType();
            // The long id is cast to int. The set is built with the cipher mode and IV that
            // setupReplySet chose before calling this method.
            final ReplySet rs = new ReplySet(
                    this.session,
                    mlt.muid,
                    mlt.getPriority(),
                    sessid,
                    (int) id,
                    now,
                    this.paramX,
                    this.paramY,
                    this.paramValues,
                    this.replySetContext,
                    encode,
                    this.uploadData);
            // A new set starts with statusA equal to the movelet version and statusB equal to -2.
            // updateReplySet overwrites both.
            rs.setStatusA(this.movelet.getVersion());
            rs.setStatusB((short) -2);
            if (this.debug != null)
                new StringBuilder().append("_createUploadSet() Creating ReplySet: rs=")
                        .append(rs);
            // The TransferStore returned by saveReply becomes replySetAccess in setupReplySet.
            return this.counterStore.saveReply(rs);
        } catch (Exception e) {
            throw new ZenlaroException(
                    (short) 241,
                    this,
                    e,
                    (byte) 3, new Integer(this.muid));
        }
    }

    /**
     * Empties the MEL accessor caches and the question cache but keeps every store handle open,
     * unlike close.
     */
    public final void release() {
        if (this.melAccess != null) {
            final DataAccessManager mel = this.melAccess;
            if (mel.localVariableAccess != null) {
                mel.localVariableAccess.clearCache();
            }
            if (mel.globalVariableAccess != null) {
                mel.globalVariableAccess.clearCache();
            }
            for (final Enumeration ns = mel.namespaceAccessors.elements(); ns.hasMoreElements(); ) {
                final VariableDataAccess acc = (VariableDataAccess) ns.nextElement();
                acc.clearCache();
            }
        }
        this.questionCache.clear();
    }

    // //////////////////////////////////////////////////////////////
    // ReplySet <-> Movelet Interface
    // //////////////////////////////////////////////////////////////

    /**
     * Fetch, decode, sort and cache question.
     * <p/>
     * If the question has not been loaded yet it is fetched from the
     * Movelet and decoded and its answers are sorted.
     * <p/>
     * This also fetches the Movelet and decodes it
     * <p/>
     * The Answers, Restrictions and Validations of the question are sorted.
     *
     * @param number the question number
     * @return the question, or <code>null</code> for a negative number.
     */
    public final Question getQuestion(final short number) {
        return number < 0 ? null : this.loadQuestion(new Short(number));
    }

    /**
     * The cache is keyed by Short, which compares by value, so a fresh Short from getQuestion
     * finds the entry. Only fully decoded and sorted questions are cached; a failed load is tried
     * again on the next call.
     */
    public final Question loadQuestion(final Short number) {
        try {
            Question question = (Question) this.questionCache
                    .get(number);
            if (question == null) {
                this.openMovelet();
                question = this.moveletAccess.readQuestion(number.shortValue());
                if (question == null) {
                    // Codes 211 (no such question) and 209 (no answers) are both caught below and
                    // rewrapped as 210, with this manager and the number in the message.
                    throw new ZenlaroException((short) 211, number, new Integer(this.muid));
                }
                // Decoding needs the movelet's IV, so getMovelet reloads the movelet on every
                // cache miss.
                question.decode(this.session, this.replySetKey, this.getMovelet().getEncryptionIV());
                final Answer[] answers = question.getAnswers();
                if (answers.length <= 0) {
                    throw new ZenlaroException((short) 209, this, new Integer(this.muid));
                }
                // Sorting happens before the question is cached, so every cached question already
                // has sorted answers, restrictions and validations.
                QuickSorter.sort(answers);
                QuickSorter.sort(question.getRestrictions());
                QuickSorter.sort(question.getValidations());
                this.questionCache.put(number, question);
            }
            return question;
        } catch (Exception e) {
            throw new ZenlaroException((short) 210,
                    this + "/" + number,
                    e, (byte) 3, new Integer(this.muid));
        }
    }

    /**
     * Creates the reply set if none exists. In debug mode a set whose flag is non-zero counts as
     * closed and cannot be updated.
     */
    public final void updateReplySet(final short statusA, final short statusC,
            final short qcta, final short statusB, final boolean hasAttachments) {
        try {
            this.setupReplySet(true);
            if ((this.debug != null) && (this.uploadSet.getFlag() != 0))
                throw new IllegalStateException("Cannot update ReplySet: already closed!");
            this.uploadSet.setStatusA(statusA);
            this.uploadSet.setStatusC(statusC);
            this.uploadSet.setQcta(qcta);
            this.uploadSet.setStatusB(statusB);
            // Attachments flag the set. If the movelet is not compressed, its flags field is set
            // to 1 and the movelet is saved before the reply set. A save failure (243) ends up
            // wrapped as 244.
            if (hasAttachments) {
                this.uploadSet.markFlagged();
                if (!this.getMovelet().isCompressed()) {
                    this.movelet.flags = 1;
                    // The movelet is kept in a local before openMovelet runs. That call does not
                    // replace movelet while moveletAccess is set.
                    final Movelet mlt = this.movelet;
                    try {
                        this.openMovelet();
                        this.moveletAccess.saveMovelet(mlt);
                    } catch (Exception e) {
                        throw new ZenlaroException(
                                (short) 243,
                                mlt,
                                e);
                    }
                }
            }
            this.replySetAccess.saveReplySet(this.uploadSet);
        } catch (Exception e) {
            throw new ZenlaroException(
                    (short) 244,
                    this.uploadSet,
                    e);
        }
    }

    /**
     * Returns null when no reply set is stored, because setupReplySet is not asked to create one.
     */
    public final ReplySet getUploadSet() {
        this.setupReplySet(false);
        return this.uploadSet;
    }

    /**
     * Returns an empty array when no set exists. In debug mode, every returned reply's group must
     * be at least maxQCount.
     */
    public final PidSet[] fetchRepliesMasked(final long paramMask,
            final byte[][] paramValues, final short maxQCount) {
        try {
            this.setupReplySet(false);
            if (this.replySetAccess == null) {
                return new PidSet[0];
            }
            final PidSet[] result = this.replySetAccess.fetchReplies(paramMask,
                    paramValues, maxQCount);
            for (int i = result.length - 1; i >= 0; i--) {
                final PidSet rpl = result[i];
                if ((this.debug != null) && (rpl.group < maxQCount)) {
                    throw new IllegalStateException(
                            "fetchReplies(paramMask=" + paramMask + ", paramValues=" + StringUtils2.arrayToString(paramValues) + ", maxQCount=" + maxQCount + ") not implemented correctly: fetched " + rpl);
                }
            }
            return result;
        } catch (Exception e) {
            throw new ZenlaroException(
                    (short) 248,
                    this.uploadSet,
                    e);
        }
    }

    /**
     * Same store call with the arguments in a different order and without the debug check.
     * Failures report replySetAccess rather than uploadSet.
     */
    public final PidSet[] fetchReplies2(final short maxQCount, final long paramMask, final byte[][] paramValues) {
        try {
            this.setupReplySet(false);
            if (this.replySetAccess == null) {
                return new PidSet[0];
            }
            return this.replySetAccess.fetchReplies(maxQCount, paramMask, paramValues);
        } catch (Exception e) {
            throw new ZenlaroException((short) 248, this.replySetAccess, e);
        }
    }

    public final ReplySet getStoredReplySet() {
        try {
            this.setupReplySet(false);
            // Reads the set from the store again instead of returning the cached uploadSet.
            return this.replySetAccess == null ? null : this.replySetAccess.getReplySet();
        } catch (Exception e) {
            throw new ZenlaroException((short) 247, this.replySetAccess, e, (byte) 3, new Integer(this.muid));
        }
    }

    /**
     * Lists every transfer in the set, or returns an empty array when none exists.
     */
    private PidSet[] getReplies() {
        try {
            this.setupReplySet(false);
            if (this.replySetAccess == null) {
                return new PidSet[0];
            }
            return this.replySetAccess.listTransfers();
        } catch (Exception e) {
            throw new ZenlaroException((short) 248, this.replySetAccess, e, (byte) 3, new Integer(this.muid));
        }
    }

    /**
     * A null vector is ignored. Entries the store does not hold are skipped. The first removal
     * failure (245) stops the loop and is wrapped again as 245 with the whole vector.
     */
    public final void removeReplies(final Vector removed) {
        if (removed != null) {
            try {
                this.setupReplySet(false);
                if (this.replySetAccess != null) {
                    final int cnt = removed.size();
                    for (int i = 0; i < cnt; i++) {
                        final PidSet p = (PidSet) removed.elementAt(i);
                        try {
                            if (this.replySetAccess.hasReply(p)) {
                                this.replySetAccess.removeReply(p);
                            }
                        } catch (Exception e) {
                            throw new ZenlaroException((short) 245, p, e);
                        }
                    }
                }
            } catch (Exception e) {
                throw new ZenlaroException((short) 245, removed, e, (byte) 3, new Integer(this.muid));
            }
        }
    }

    /**
     * Get question for reply.
     *
     * @param reply the reply.
     * @return the question.
     */
    public final Question getQuestionFor(final PidSet reply) {
        // A reply's version serves as its question number.
        return reply == null ? null : this.getQuestion(reply.version);
    }

    /**
     * Get all replies decoded and resolved.
     * <p/>
     * <p>The replies are fetched (via getReplies), their state is decoded and
     * invalid replies are marked as answered where possible.</p>
     * <p>An invalid reply is resolved if it has no predecessor or if a valid reply
     * points to it with matching pids.</p>
     * <p>A resolved reply marks all invalid replies with the same invalidation and pids
     * as answered if its successor question is the same question or the successor's
     * unmasked page usage equals the page usage of the reply's question; this is
     * repeated as long as replies get marked.</p>
     * <p>If no valid reply belongs to the start question, this is reported.</p>
     *
     * @return the resolved replies.
     * @throws Exception the fetch, decode etc. could not be performed.
     */
    public final PidSet[] resolveReplies() throws Exception {
        // Called outside the try, so a 248 failure from the listing is not rewrapped as 249.
        final PidSet[] replies = this.getReplies();
        try {
            final int nelem = replies.length;
            // Works on a copy, so the entries markAnswered replaces do not change the array the
            // store returned.
            final PidSet[] result = new PidSet[nelem];
            System.arraycopy(replies, 0, result, 0, nelem);
            // check that some valid reply belongs to the start question
            // simultaneously check that every reply is valid
            // if not - mark the valid ones
            boolean loop = false;
            boolean found_start_reply = false;
            // The movelet must be loaded before its version is compared with the replies below.
            this.movelet.load(this.session, false);
            do {
                loop = false;
                for (int i = 0; i < nelem; i++) {
                    final PidSet r = result[i];
                    if (r == null) {
                        throw new IllegalStateException("ReplySet contains null reply");
                    }
                    r.decodeState(this.session);
                    if (!r.isValid()) {
                        // A fromId of -2 means the reply has no predecessor, so it counts as found
                        // without a search.
                        boolean found = r.getFromId() == -2;
                        // does it have a predecessor? try to find it!
                        for (int j = 0; (j < result.length) && !found; j++) {
                            final PidSet p = result[j];
                            if (p.isValid()) {
                                // A valid reply is its predecessor only if its toId is this
                                // reply's version, its version is this reply's fromId, and the
                                // pids match under the predecessor question's page usage.
                                p.decodeState(this.session);
                                // found if it has the reply as a successor and the pids match
                                found = (p.getToId() == r.version)
                                        && (p.version == r.getFromId())
                                        && PidSet.matchesPidArrays(
                                        this.getQuestionFor(p).getPageUsage(), r.pids, p.pids);
                            }
                        }
                        if (found) {
                            // mark the matching replies as answered if the successor is the same
                            // question or its unmasked page usage equals this question's page usage
                            final Question question = this.getQuestion(r.version);
                            if ((this.debug != null) && (question == null)) {
                                throw new IllegalStateException("Reply has no quetion: " + r);
                            }
                            // Only questions with a page default of 0 or more can mark other
                            // replies.
                            if (question.getPageDefault() >= 0) {
                                final short fid = r.version;
                                final short tid = r.getToId();
                                // A negative toId never marks anything. Example: a reply to
                                // question 5 with toId 5 qualifies. With toId 7 it qualifies only
                                // if question 5's page usage equals question 7's unmasked page
                                // usage.
                                if (((tid >= 0) && ((tid == fid) || (this.getQuestion(fid).
                                        getPageUsage() == this.getQuestion(tid).getUnmaskedPageUsage())))
                                        && markAnswered(result, r, question)) {
                                    // A full pass is repeated because newly marked replies can now
                                    // be the found predecessors of other invalid replies.
                                    loop = true;
                                }
                            }
                        }
                    } // endif(!valid(..))
                    // r is the entry as it was at the start of this iteration. If markAnswered
                    // replaced result[i], the new entry is seen on the next pass, which loop then
                    // guarantees.
                    if (r.isValid()
                            && (this.movelet
                            .getVersion() == r.version)) {
                        found_start_reply = true;
                    }
                }
            } while (loop);
            // In debug mode a missing start reply throws, and the throw is rewrapped as 249.
            // Otherwise it is reported as 250 through the error handler, once for the set and once
            // for each reply, and the result is still returned.
            if (!found_start_reply) {
                if (this.debug != null)
                    throw new IllegalStateException("ReplySet has no start");
                this.context.errorHandler.onError(
                        new ZenlaroException((short) 250,
                                "ReplySet with " + nelem + " replies has no start: " + this.uploadSet,
                                (byte) 3, new Integer(this.muid)));
                for (int r = 0; r < nelem; r++) {
                    final PidSet rpl = result[r];
                    this.context.errorHandler.onError(
                            new ZenlaroException((short) 250,
                                    "Reply " + r + ": " + rpl,
                                    (byte) 3, new Integer(this.muid)));
                }
            }
            return result;
        } catch (Exception e) {
            throw new ZenlaroException((short) 249, StringUtils2.arrayToString(replies), e, (byte) 3, new Integer(this.muid));
        }
    }


    /**
     * Mark all answers with same invalidation count and pids mask as answered.
     *
     * @param pids the list of other replies to mark.
     * @param r    find other replies with same invalidation count and pids mask
     * @param q    the target question
     * @return at least one reply was marked.
     */
    private static boolean markAnswered(
            final PidSet[] pids,
            final PidSet r,
            final Question q) {
        boolean loop = false;
        final long invalidation = r.getInvalidation();
        final byte[][] rpids = r.pids;
        final long pmask = q.getPageUsage();
        final int cnt = pids.length;
        for (int j = 0; j < cnt; j++) {
            final PidSet p = pids[j];
            if (!p.isValid()
                    && (p.getInvalidation() == invalidation)
                    && p.matchesPids(pmask, rpids)) {
                // Matching entries are replaced with a new PidSet marked as answered instead of
                // being changed in place.
                pids[j] = new PidSet(p, true);
                loop = true;
            }
        }
        return loop;
    }

    /**
     * Drops the store handles and the question cache but keeps uploadSet, uploadData and
     * replySetContext. A later setupReplySet therefore looks the set up in the store again,
     * because replySetAccess is null.
     */
    public final void close() {
        if (this.debug != null)
            new StringBuilder().append("Closing DataaccessManager: ").append(this);
        this.questionCache.clear();
        if (this.moveletAccess != null) {
            if (this.debug != null)
                new StringBuilder().append("Closing Movelet: ").append(this.moveletAccess);
            this.moveletAccess = null;
        }
        if (this.replySetAccess != null) {
            if (this.debug != null)
                new StringBuilder().append("Closing ReplySet: ").append(this.replySetAccess);
            this.replySetAccess = null;
        }
        if (this.melAccess != null) {
            this.melAccess.close();
        }
    }

    /**
     * Changing the parameters clears every cached named value.
     */
    public final void setParams(final int paramMask, final int maxQCount) {
        this.dataByName.clear();
        this.paramsChanged = true;
        this.paramMask = paramMask;
        this.maxQCount = maxQCount;
    }

    /**
     * Get a variable's value.
     *
     * @param name the variable's name.
     * @return the value or <code>null</code>.
     */
    public final Object getNamedValue(final String name) {
        if (name == null)
            return null;
        try {
            final StoredVariable var = (StoredVariable) this.dataByName.get(name);
            if (var == null)
                return null;
            // The value is decoded with the session cipher, then read with a per-variable cipher.
            // A missing cipher is reported as 302 and returns null instead of throwing; any other
            // failure becomes 301.
            var.decodeValue(this.session);
            final CipherMode key = this.context.cipherFor(var, null);
            if (key == null) {
                this.context.errorHandler.onError(
                        new ZenlaroException((short) 302, var, new Integer(this.muid)));
                return null;
            }
            return var.getValue(key);
        } catch (Exception e) {
            throw new ZenlaroException((short) 301, name, e, (byte) 3, new Integer(this.muid));
        }
    }

    /**
     * Starts an online sync (type 49) that sends this context's containers (tables) and document
     * requests (extras) and collects the answers in dataByName.
     */
    public final void triggerOnlineSync(final int syncInterval, final int maxInterval) {
        this.context.syncManager.start2((byte) 49, null, this, syncInterval, maxInterval);
    }

    @Override
    public final String toString() {
        // Used in debug messages and exception texts. It includes the movelet's and the MEL
        // accessor's own toString output.
        return "DataacsMgr=[_muid=" + this.muid + ", _movelet=" + this.movelet + ", _melDataAccess=" + this.melAccess + "]";
    }
}
