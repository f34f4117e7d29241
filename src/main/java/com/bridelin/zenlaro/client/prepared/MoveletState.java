/*
 * Tracks where one movelet's navigation stands: the current and previous question numbers, the
 * normalized and absolute counts, the root of the cycle tree and a pending ReplyMask. Construction
 * runs the movelet header if there is one, seeds the position from the stored upload set or from
 * defaults, and builds the root CycleState. update2 replaces the whole position at once.
 * finalizeMovelet persists the cycle tree and writes the reply set back; when forced, it also
 * finalizes the intermovelet children and removes the movelet from the list manager.
 */
package com.bridelin.zenlaro.client.prepared;

import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.b.c.listing.ListManager;
import com.bridelin.zenlaro.client.context.StorageContext;
import com.bridelin.zenlaro.client.data.access.MainMenuRunner;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.model.Movelet;
import com.bridelin.zenlaro.client.model.ReplySet;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;

import java.util.Enumeration;
import java.util.Hashtable;

public final class MoveletState {

	/**
	 * Zenlaro session.
	 */
	public final ManagerFactory session;

	public final State parentStatePrev;

	public final State parentStateNext;

	public final State initialState;
	
	/**
	 * reply handle
	 */
	public final Clock replyHandle;
	
	/**
	 * movelet to save the replies into
	 */
	public final DataaccessManager moveletData;
	
	/**
	 * errorHandler.
	 */
	public final ErrorHandler errorHandler;

	public final StorageContext ruleSet;
	
	public final AbstractHandler logSink;

	/**
	 * Mirrors logSink != null and turns on checks that throw on bad input.
	 */
	public final boolean logging;

	public final byte intermoveletType;
	

	/**
	 * Parent movelet state.
	 */
	public final MoveletState parentMoveletState;

	/**
	 * State.
	 */

	public short questionNum;
	public short previousQuestionNum;
	/**
	 * Both counts are written back to the reply set on finalization; qCountNorm also seeds the
	 * root cycle's count.
	 */
	public short qCountNorm;
	public short qCountAbs;

	/**
	 * Root of the cycle tree; update2 swaps it together with the question numbers.
	 */
	public CycleState cycleState;

	/**
	 * Pending reply.
	 */
	public ReplyMask pendingReply = null;

	public State moveletSource = null;

	/**
	 * active flag
	 */
	public boolean active = true;
	
	/**
	 * is updated movelet
	 */
	public final boolean updateMovelet;

	/**
	 * finalized flag.
	 */
	public boolean finalized = false;

	/**
	 * Intermovelet child states.
	 */
	public final Hashtable intermoveletChildStates = new Hashtable();

	public MoveletState(final ManagerFactory session, final State source, State parentStatePrev, State parentStateNext,
						final Clock replyHandle, final DataaccessManager data, final ErrorHandler errorHandler,
						final StorageContext ruleSet, byte intermoveletType, final MoveletState parentMoveletState) {
		this.session = session;
		this.replyHandle = replyHandle;
		this.moveletData = data;
		this.errorHandler = errorHandler;
		this.ruleSet = ruleSet;
		this.logSink = replyHandle.config;
		this.logging = logSink != null;
		this.initialState = source;
		this.parentStatePrev = parentStatePrev;
		this.parentStateNext = parentStateNext;
		this.intermoveletType = intermoveletType;
		this.parentMoveletState = parentMoveletState;
		final Movelet movelet = moveletData.getMovelet();
		// Only a root movelet that is not locked writes its state back on a normal finalization;
		// child movelets write only when finalization is forced.
		if (isRootMovelet()) {
			updateMovelet = !movelet.isLocked();
		} else {
			updateMovelet = false;
		}
		try {
			final Movelet movelet2 = moveletData.getMovelet();
			final byte[] header = movelet2.getHeader();
			// A failing header is reported to errorHandler as code 352, and construction carries
			// on.
			try {
				if (DataUtils.isNotEmpty(header)) {
					final CipherMode cipher = this.session.cipherFor(movelet2);
					final MainMenuRunner run = new MainMenuRunner(this.session, cipher,
							movelet2, true);
					try {
						run.execute(header);
					} finally {
						// Release runs in finally, so the runner is freed even when execute
						// throws.
						run.release();
					}
				}
			} catch (Exception ex) {
				// header failures are reported without stopping initialization
				this.errorHandler.onError(new ZenlaroException((short) 352, movelet2, ex, (byte) 2));
			}

			// Perform init on rootState, if necessary
			if (questionNum == 0) {
				// questionNum still holds its default 0 here, so this block always runs during
				// construction. Without an upload set the movelet starts at its version number
				// with both counts at 1 and previous question -2; otherwise all four values come
				// from the set's status fields and its Qcta.
				final ReplySet replySet = moveletData.getUploadSet();
				final short qCountNorm;
				final short qCountAbs;
				final short previousQuestionNum;
				final short qNum;
				if (replySet == null) {
					qCountNorm = 1;
					qCountAbs = 1;
					previousQuestionNum = -2;
					qNum = movelet.getVersion();
				} else {
					qCountNorm = replySet.getStatusC();
					qCountAbs = replySet.getQcta();
					previousQuestionNum = replySet.getStatusB();
					qNum = replySet.getStatusA();
				}
				// The root cycle starts with no bound parameters (mask 0 and an empty 64-slot
				// array) and initQNum -2.
				update2(qNum, previousQuestionNum, qCountNorm, qCountAbs, new CycleState(moveletData, (short) -2, previousQuestionNum,
						qCountNorm, null, null, 0L, replyHandle));
			}
		} catch (final Exception ex) {
			// Any failure during construction is wrapped as code 600.
			throw new ZenlaroException((short) 600, this, ex);
		}
	}

	/**
	 * Update state vector.
	 *
	 * @param newCycle
	 */
	public void update2(final short qNum, final short prevQNum, final short qCount, final short partialQCount, final CycleState newCycle) {
		// In logging mode a zero question number is rejected before any field is assigned.
		if (logSink != null) {
			if (qNum == 0) {
				throw new RuntimeException("QNum may not be 0!");
			}
			new StringBuilder().append("update(questionNum=").append(qNum).append(", previousQuestionNum=").append(prevQNum)
					.append(", qCountNorm=").append(qCount).append(", qCountAbs=").append(partialQCount).append(", cycleState=").append(newCycle)
					.append(")");
		}
		// All five fields are replaced together in one call, so the position and its cycle tree
		// come from the same update.
		questionNum = qNum;
		previousQuestionNum = prevQNum;
		qCountNorm = qCount;
		qCountAbs = partialQCount;
		cycleState = newCycle;
	}

	public final boolean isRootMovelet() {
		return parentMoveletState == null;
	}

	/**
	 * Hands out the pending reply once; a second call returns null until a new one is set.
	 */
	public final ReplyMask takeReply() {
		final ReplyMask ret = pendingReply;
		pendingReply = null;
		return ret;
	}

	public final MoveletState getParent() {
		// Looks up the entry stored under this state's current stateKey in this state's own child
		// table; returns null if there is none.
		return (MoveletState) intermoveletChildStates.get(stateKey());
	}
	
	public ReplyMask finalizeMovelet(final boolean force) {
		ReplyMask ret = null;
		try {
			if (active) {
				// Finalization needs the movelet not to be finalized yet, plus either
				// updateMovelet or force.
				if (!finalized && (updateMovelet || force)) {
					// persistReplies succeeds only on a root cycle. In logging mode a failure
					// throws.
					boolean success = cycleState.persistReplies();
					if (logging && !success) {
						throw new IllegalStateException("_cycleState.persistReplies() failed!");
					}
					// The position is written before the data access is closed.
					moveletData.updateReplySet(questionNum, qCountNorm, qCountAbs, previousQuestionNum, force);
					moveletData.close();
					if (force) {
						// Remove movelet from list manager
						final ListManager listManager = session.listManager;
                        final Movelet movelet = moveletData.getMovelet();
                        {
                            // Each intermovelet child is forced to finalize and its reply merged
                            // into ret before the table is cleared.
                            final Enumeration t = intermoveletChildStates.elements();
                            while (t.hasMoreElements()) {
                                ret = ReplyMask.merge(ret, ((MoveletState) t.nextElement()).finalizeMovelet(true));
                            }
                            intermoveletChildStates.clear();
                        }
                        // Compressed movelets stay in the list manager; a muid that is already
                        // absent from it is skipped.
                        if (!movelet.isCompressed()) {
							final int muid = movelet.muid;
							if (listManager.hasDataSource) {
                                new StringBuilder().append("removeMovelet(muid=").append(muid).append(")");
                            }
							try {
								final Movelet dropped = (Movelet) listManager.movelets.get(new Integer(muid));
								if (dropped != null) {
									listManager.removeMovelet(dropped);
								}
							} catch (final Exception ex) {
								throw new ZenlaroException((short) 57, muid, ex);
							}
                        }

						// Only the forced path sets finalized, so after a normal call a later
						// forced call can still finalize.
						finalized = true;
					}
				}
				// After a forced call finalized is already true at this point, so every active
				// path merges the pending reply.
				if (finalized || !force) {
					// Merge pending reply
					ret = ReplyMask.merge(ret, takeReply());
				}
			}
		} catch (final Exception ex) {
			// Any failure is wrapped as code 208, carrying this state and the movelet's muid.
			throw new ZenlaroException((short) 208, this.toString(), ex,
					(byte) 3, new Integer(moveletData.getMovelet().muid));
		}
		return ret;
	}

	public final String stateKey() {
		// Example: question 7 with slots v0 to v63 gives "7_" followed by the hex of v0, and so on
		// up to "_" and the hex of v63.
		byte[][] paramValues = cycleState.paramValues;
		StringBuffer key = new StringBuffer();
		key.append(questionNum);
		for (int m = 0, n = paramValues.length; m < n; m++) {
			key.append("_").append(StringUtils2.bytesToHex(paramValues[m]));
		}
		return key.toString();
	}

	public String toString() {
		final StringBuffer b = new StringBuffer();
        b.append("MoveletState [_cycleState=").append(cycleState);
        b.append(", _intermoveletChildStates=").append(intermoveletChildStates);
        b.append(", _intermoveletType=").append(intermoveletType);
        b.append(", _isFinalized=").append(finalized);
        b.append(", _isLog=").append(logging);
        b.append(", _parentMoveletState=").append(parentMoveletState != null);
        b.append(", _parentStateNext=").append(parentStateNext);
        b.append(", _parentStatePrev=").append(parentStatePrev);
        b.append(", _previousQuestionNum=").append(previousQuestionNum);
        b.append(", _qCountAbs=").append(qCountAbs);
        b.append(", _qCountNorm=").append(qCountNorm);
        b.append(", _questionNum=").append(questionNum);
        b.append(", _updateMovelet=").append(updateMovelet);
		return b.append("]").toString();
	}

}
