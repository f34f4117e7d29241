/*
 * Keeps a tree of reply caches, with one node for each set of bound page parameters. Each node
 * holds a 64-bit mask of bound slots, 64 parameter values, its own ReplyCache, its finalized
 * children and at most one pending working copy. pushCycle builds a candidate child;
 * commitWorkingCycle takes whatever is in workingCopy and swaps it in for any finalized child with
 * matching parameters, while pushReplies adds children directly as it replays stored replies.
 * findReply searches the working copy, then the children, then its own cache, and only then
 * fetches from the definition, keeping the reply with the higher Qcta. persistReplies writes the
 * whole tree from the root and then drops the finalized children.
 */
package com.bridelin.zenlaro.client.prepared;

import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.model.PidSet;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class CycleState {

	public final DataaccessManager moveletDef;
	public final short initQNum;
	public final short prevQNum;
	public final short qCount;
	public final CycleState parent;

	/**
	 * Finalized child cycles, all of type CycleState. They are searched in insertion order, so the
	 * first match wins.
	 */
	private final Vector childStates = new Vector();
	public final long paramMask;
	/**
	 * Indexed by bit position in paramMask: slot i holds the value for bit 1L << i.
	 */
	public final byte[][] paramValues;
	private final Clock replySource;
	/**
	 * Pending child that is not yet in childStates. In debug mode it must be null when replies are
	 * persisted and in any state that gets copied.
	 */
	public CycleState workingCopy = null;
	public final AbstractHandler cacheHandle;
	public final ReplyCache replyState;
	public final boolean debug;

	public CycleState(final DataaccessManager def, short initQNum, short prevQNum, final short qCount, final CycleState parent,
					  final byte[][] paramValues, final long paramMask, Clock replySource) {
		this.moveletDef = def;
		this.initQNum = initQNum;
		this.prevQNum = prevQNum;
		this.qCount = qCount;
		this.parent = parent;
		this.paramMask = paramMask;
		// With no values given, an empty 64-slot array is created, one slot per mask bit, so
		// indexing by bit never hits a null array.
		if (paramValues == null) {
			this.paramValues = new byte[64][];
		} else {
			this.paramValues = paramValues;
		}
		this.replySource = replySource;
		this.cacheHandle = this.replySource.config;
		this.replyState = new ReplyCache(this.moveletDef, this.replySource);
		// Debug mode depends on whether the Clock has a config handle; the checks guarded by it
		// throw instead of tolerating bad input.
		this.debug = cacheHandle != null;
		if (debug && prevQNum == 0) {
			throw new IllegalArgumentException("prevQNum must not be null!");
		}
	}

	/**
	 * Copies src under a new parent. The parameter array is shared, not copied, while each
	 * finalized child is copied recursively with this copy as its parent, so adding or removing
	 * children on the copy leaves src's list alone.
	 */
	private CycleState(final CycleState src, CycleState parent, Clock replySource) {
		this.replySource = replySource;
		this.cacheHandle = replySource.config;
		this.debug = cacheHandle != null;
		this.moveletDef = src.moveletDef;
		this.initQNum = src.initQNum;
		this.prevQNum = src.prevQNum;
		this.qCount = src.qCount;
		this.parent = parent;
		this.paramMask = src.paramMask;
		this.paramValues = src.paramValues;
		if (paramValues == null && debug) {
			throw new NullPointerException("_paramValues are null");
		}
		int i = 0;
		for (int n = src.childStates.size(); i < n; i++) {
			CycleState srcChild = (CycleState) src.childStates.elementAt(i);
			CycleState child = new CycleState(srcChild, this, this.replySource);
			childStates.addElement(child);
		}
		this.replyState = new ReplyCache(moveletDef, this.replySource, src.replyState);
		// The working copy is not carried over; in debug mode a source that still has one is
		// rejected.
		if (debug && src.workingCopy != null) {
			throw new RuntimeException("Child should not have workingcopy");
		}
	}

	/**
	 * Copies the given state and keeps that state's own parent, so a copy of an existing child
	 * hangs under the same node as the child it copies.
	 */
	private CycleState(final CycleState parent, Clock replySource) {
		this(parent, parent.parent, replySource);
	}

	/**
	 * Only a root persists; any other node writes nothing and returns false.
	 */
	public boolean persistReplies() {
		if (debug) {
			new StringBuilder("persistReplies() ").append(this);
		}
		boolean success;
		if (isRoot()) {
			persistRepliesInternal();
			success = true;
		} else {
			success = false;
		}
		return success;
	}

	/**
	 * Writes this node's cache, then recurses into each child, then clears the child list, so
	 * afterwards each persisted node has no finalized children left.
	 */
	private void persistRepliesInternal() {
		if (debug) {
			if (cacheHandle != null) {
				new StringBuilder().append(this).append(".persistRepliesInternal()");
			}
			if (workingCopy != null) {
				throw new IllegalStateException("persist should be called after commit, workingcopy must be null");
			}
		}
		replyState.persistReplies();

		final Enumeration children = childStates.elements();
		while (children.hasMoreElements()) {
			((CycleState) children.nextElement()).persistRepliesInternal();
		}
		childStates.removeAllElements();
	}

	/**
	 * Reads only this node's own cache, keyed by its parameter values; the children and the
	 * working copy are not searched.
	 */
	public PidSet getReply(short qUid) {
		return replyState.fetchReply(qUid, paramValues, true);
	}

	/**
	 * Removes cache entries for replies up to the given question count
	 *
	 * @param maxQCount
	 * @throws Exception
	 */
	public void invalidateReplies(final short maxQCount) throws Exception {

		if (cacheHandle != null) {
			new StringBuilder().append("invalidateReplies(").append("maxQCount=").append(maxQCount).append(") ").append(this
					.toString());
		}

		// Push and invalidate replies referenced by the movelets definition
		pushReplies(moveletDef.fetchRepliesMasked(paramMask, paramValues, maxQCount));

		// Invalidate replies by the cache references
		invalidateRepliesInternal(maxQCount, paramMask);
	}

	/**
	 * Invalidates this node's cache, then checks every cached reply of each child whose group is
	 * at least maxQCount. If this node's mask ORed with that reply's page mask equals the child's
	 * mask, the child is processed the same way. Example: mask 0b01 with page mask 0b10 matches a
	 * child with mask 0b11. The mask handed down is the one this call received.
	 */
	private void invalidateRepliesInternal(final short maxQCount, final long paramMask) {

		if (cacheHandle != null) {
			new StringBuilder().append("invalidateRepliesInternal(").append("maxQCount=").append(maxQCount).append(", ").append
					(paramMask).append(") ").append(this.toString());
		}

		replyState.invalidateReplies(maxQCount, paramMask);

		// Recurse into children
		final Enumeration e = childStates.elements();
		while (e.hasMoreElements()) {
			final CycleState childState = (CycleState) e.nextElement();

			// snapshot pids to iterate over
			final Enumeration it = DataUtils.snapshot(childState.replyState.repliesById.keys());

			// iterate over all child replies
			while (it.hasMoreElements()) {
				final Short qUid = (Short) it.nextElement();
				final PidSet reply = childState.replyState.fetchReply(qUid.shortValue(), null, false);
				if (reply.group >= maxQCount) {
					final Question question = moveletDef.getQuestionFor(reply);
					if ((this.paramMask | question.getPageMask()) == childState.paramMask) {
						// Parameter is compatible
						childState.invalidateRepliesInternal(maxQCount, paramMask);
					}
				}
			}
		}
	}

	/**
	 * Returns the from-id of a found and valid reply, fetching it if needed, and -2 otherwise. Any
	 * failure is rethrown as ZenlaroException 232, carrying this state and qNumber.
	 */
	public short getPrevQNum(short qNumber) {
		try {
			final PidSet reply = findReply(qNumber, true);
			if (reply != null) {
				reply.decodeState(moveletDef.session);
				if (reply.isValid()) {
					final short ret = reply.getFromId();
					if (debug && ret == 0) {
						throw new IllegalStateException("prevQNum is 0: " + reply);
					}
					return ret;
				}
			}
			return -2;
		} catch (final Exception ex) {
			throw new ZenlaroException((short) 232, toString() + "/" + qNumber,
					ex, (byte) 3, new Integer(moveletDef.getMovelet().muid));
		}
	}

	/**
	 * Find reply for a given qNum.
	 *
	 * @param qNumber
	 * @param allowFetch
	 *
	 * @return PidSet
	 */
	public PidSet findReply(final short qNumber, final boolean allowFetch) {
		PidSet reply = null;
		// A question number that is zero or negative skips every search and returns null.
		if (qNumber > 0) {
			try {
				// search in the working copy
				if (workingCopy != null) {
					// Recursive lookups pass false, so only the top call can fetch from the
					// definition, and only after the subtree and its own cache come up empty.
					reply = selectReply(null, workingCopy.findReply(qNumber, false));
				}

				// check cycles
				final Enumeration state = childStates.elements();
				while (state.hasMoreElements()) {
					// On a Qcta tie, selectReply keeps the earlier candidate, so the working copy
					// beats the children and the children beat this node's own cache.
					reply = selectReply(reply, ((CycleState) state.nextElement()).findReply(qNumber, false));
				}

				// check page
				reply = selectReply(reply, replyState.fetchReply(qNumber, paramValues, false));

				// Reply not found, fetch it!
				if (reply == null && allowFetch) {
					// All returned sets are narrowed to the one with the highest Qcta; a null
					// array leaves reply null.
					final PidSet[] replySets = moveletDef.fetchReplies2(qNumber, paramMask, paramValues);
					if (replySets != null) {
						for (int i = 0, n = replySets.length; i < n; i++) {
							PidSet replySet = replySets[i];
							reply = selectReply(reply, replySet);
						}
					}
				}
			} catch (final Exception ex) {
				throw new ZenlaroException((short) 231, toString() + "/" + qNumber, ex,
						(byte) 3, new Integer(moveletDef.getMovelet().muid));
			}
		}
		return reply;
	}

	/**
	 * Returns the non-null side when the other is null; states are decoded only when both are
	 * present. On a tie a is kept. Example: Qcta 4 against 7 yields b; 7 against 7 yields a.
	 */
	private final PidSet selectReply(final PidSet a, final PidSet b) throws IOException {
		PidSet ret;
		if (a != null) {
			if (b == null) {
				ret = a;
			} else {
				a.decodeState(moveletDef.session);
				b.decodeState(moveletDef.session);
				if (a.getQcta() >= b.getQcta()) {
					ret = a;
				} else {
					ret = b;
				}
			}
		} else {
			ret = b;
		}
		return ret;
	}

	public final boolean isRoot() {
		return parent == null;
	}

	public final int getDepth() {
		// The root has depth 0 and its children depth 1, counted by walking up the parents.
		return isRoot() ? 0 : (parent.getDepth() + 1);
	}

	/**
	 * Find the nearest cycle whose parameter mask is covered by the given mask.
	 *
	 * @param targetMask
	 *
	 * @return CycleState
	 */
	public final CycleState findCycleForMask(final long targetMask) {
		// Climbs toward the root until a node's mask is a subset of targetMask. Example: mask
		// 0b110 with target 0b011 gives 0b010, which differs, so the walk moves up; a parent with
		// mask 0b010 passes and is returned. A node with mask 0 always stops the walk.
		CycleState newCycleState = this;
		while ((newCycleState.paramMask & targetMask) != newCycleState.paramMask) {
			newCycleState = newCycleState.parent;
			if (newCycleState == null && debug) {
				throw new RuntimeException("Invalid cycle exit: newCycleState=null, targetMask=" + targetMask);
			}
		}
		return newCycleState;
	}

	public void commitWorkingCycle() {
		if (cacheHandle != null) {
			new StringBuilder().append("commitWorkingCycle(").append(workingCopy).append(")");
		}
		// Finalize working copy
		if (workingCopy != null) {
			// A finalized child with the same mask and values is removed first, so this path never
			// adds a second child for one parameter combination.
			final CycleState current = findChildByMask(workingCopy.paramMask, workingCopy.paramValues);
			if (current != null) {
				childStates.removeElement(current);
			}
			// The working copy's own pending child is committed before it joins the list, so its
			// subtree is already finalized when attached.
			workingCopy.commitWorkingCycle();
			childStates.addElement(workingCopy);
			workingCopy = null;
		}
	}

	/**
	 * Returns the first child whose values match paramValues under targetFieldMask, as decided by
	 * PidSet.matchesPidArrays, or null if none matches.
	 */
	private CycleState findChildByMask(final long targetFieldMask, final byte[][] paramValues) {
		final Enumeration state = childStates.elements();
		while (state.hasMoreElements()) {
			final CycleState candidate = (CycleState) state.nextElement();
			if (PidSet.matchesPidArrays(targetFieldMask, paramValues, candidate.paramValues)) {
				return candidate;
			}
		}
		return null;
	}

	/**
	 * Walks the replies from last to first. A reply matching all of this node's parameters is
	 * pulled into this node's cache. Otherwise, if its question has a page mask, that question's
	 * unmasked usage equals this node's mask and the reply matches on those slots, the child for
	 * paramMask | inputMask with the reply's pids is found or created, and the whole array is
	 * replayed into it. Unlike pushCycle, new children go straight into childStates.
	 */
	private void pushReplies(final PidSet[] replies) throws Exception {
		for (int i = replies.length - 1; i >= 0; i--) {
			final PidSet reply = replies[i];
			reply.decodeState(moveletDef.session);
			final short qNumber = reply.version;
			final Question question = moveletDef.getQuestion(qNumber);
			final long inputMask = question.getPageMask();
			final long unmaskedInputMask = question.getUnmaskedPageUsage();

			if (!reply.matchesPids(-1L, paramValues)) {
				if (inputMask != 0L) {
					if (unmaskedInputMask == paramMask) {

						if (reply.matchesPids(unmaskedInputMask, paramValues)) {
							final short prevQNum = reply.getFromId();
							final short ret = reply.group;
							final byte[][] pids = reply.pids;

							// Check target
							if (debug) {
								if ((paramMask & inputMask) != 0) {
									throw new RuntimeException("Mask does not match, parameter already pushed: " + inputMask + ", "
											+ paramMask + ", " + qNumber + ", " + prevQNum);
								}
								if (workingCopy != null) {
									throw new RuntimeException("CycleState working copy already pushed: " + workingCopy);
								}
							}

							// Example: mask 0b001 with page mask 0b100 gives child mask 0b101.
							final long newMask = paramMask | inputMask;
							CycleState childState = findChildByMask(newMask, pids);
							if (childState != null) {
								// Found existing target, check qNums of child
								if (debug) {
									if (childState.initQNum != qNumber) {
										throw new RuntimeException("initQNum does not match initQNum=" + qNumber + ", " + "childState._initQNum="
												+ childState.initQNum);
									}
									if (childState.prevQNum != prevQNum) {
										throw new RuntimeException("prevQNum does not match prevQNum=" + prevQNum + ", " + "childState._prevQNum="
												+ childState.prevQNum);
									}
								}
							} else {
								// Create and add new child state;
								childState = new CycleState(moveletDef, qNumber, prevQNum, ret, this, pids, newMask, replySource);
								childStates.addElement(childState);
							}
							if (cacheHandle != null) {
								new StringBuilder().append("pushCycle() this=").append(this).append(": ").append(childState);
							}

							// Recurse
							childState.pushReplies(replies);
						}
					}
				}
			} else {
				// reply matches all parameters: fetch it into this cycle's cache
				replyState.fetchReply(qNumber, paramValues, true);
			}
		}
	}

	/**
	 * The new state is not added to childStates. An existing child is copied rather than reused,
	 * so the finalized child stays untouched until commitWorkingCycle.
	 */
	public final CycleState pushCycle(final short qNum, final short prevQNum, final short qCount, final long inputMask,
									   final byte[][] pidArray) {
		try {
			// In debug mode the new input bits must not overlap bits already bound here, so each
			// push binds only fresh parameters.
			if (debug && (paramMask & inputMask) != 0) {
				throw new IllegalStateException("Mask does not match, parameter already pushed: " + inputMask + ", "
						+ paramMask + ", " + qNum + ", " + prevQNum);
			}

			final long newMask = paramMask | inputMask;
			final CycleState child = findChildByMask(newMask, pidArray);
			final CycleState newCycleState;
			if (child != null) {
				// A reused child must have started at the same question; its prevQNum is not
				// checked here.
				if (debug && child.initQNum != qNum) {
					throw new IllegalStateException("initQNum does not match initQNum=" + qNum + ", childState._initQNum="
							+ child.initQNum);
				}
				newCycleState = new CycleState(child, replySource);
			} else {
				newCycleState = new CycleState(moveletDef, qNum, prevQNum, qCount, this, pidArray, newMask, replySource);
			}
			if (cacheHandle != null) {
				new StringBuilder().append("pushCycle() this=").append(this).append(": ").append(newCycleState);
			}
			return newCycleState;
		} catch (Exception ex) {
			// Any failure is wrapped as code 230, carrying the question numbers and the input
			// mask.
			throw new ZenlaroException((short) 230,
					toString() + "/" + qNum + "/" + prevQNum + "/" + inputMask + "/", ex,
					(byte) 3, new Integer(moveletDef.getMovelet().muid));
		}
	}

	/**
	 * Builds a new 64-slot array in which every slot whose bit is set in targetField gets the same
	 * qUid array and every other slot takes this node's value. Example: targetField 0b101 puts
	 * qUid in slots 0 and 2 and copies slot 1 and slots 3 to 63. paramValues must have at least 64
	 * entries.
	 */
	public byte[][] paramValuesWith(final long targetField, final byte[] qUid) {
		final byte[][] ret = new byte[64][];
		long m = 1L;
		// m stays equal to 1L << i, so the last pass tests bit 63.
		for (int i = 0; i < ret.length; i++, m <<= 1) {
			if ((targetField & m) != 0) {
				ret[i] = qUid;
			} else {
				ret[i] = paramValues[i];
			}
		}
		return ret;
	}

	public String toString() {
		return "CycleState=[_paramMask=" + paramMask + ", _initQNum=" + initQNum + ", _prevQNum=" + prevQNum
				+ ", _paramValues=" + StringUtils2.arrayToStringWithNulls(paramValues, false)
				+ ", _childStateWorkingCopy=" + (workingCopy != null) + ", _childStatesFinalized=" + childStates.size() + ", replyState="
				+ replyState + "]";
	}

}
