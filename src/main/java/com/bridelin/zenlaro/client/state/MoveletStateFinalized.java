/*
 * Winds up a finished movelet and returns the chain of states that closes it. prepare first gets
 * an optional reply mask: directly from the MoveletState for a top-level movelet, or according to
 * intermoveletType for a child. It then updates the list manager, scheduling expiry for
 * prioritised movelets, popping the running id, reloading the id and marking the list changed, and
 * closes data access. Finally it chooses the next state and wraps it in a
 * ControllerStatePendingMelTrigger, with a MoveletStateSync in front when a reply mask exists. Any
 * exception is rethrown as a ZenlaroException with code 266.
 */
package com.bridelin.zenlaro.client.state;

import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.b.c.listing.ListManager;
import com.bridelin.zenlaro.client.prepared.MoveletState;
import com.bridelin.zenlaro.client.prepared.ReplyMask;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.model.Movelet;
import java.util.Vector;

/**
 * The superclass is named in full because the imported MoveletState is the prepared one, a
 * different type.
 */
public final class MoveletStateFinalized 
    extends com.bridelin.zenlaro.client.state.MoveletState
{ 
    // ---
    private final boolean finalizeMovelet;

    // --------------------------------------------------
    // ---
    public MoveletStateFinalized(final MoveletState moveletState, final boolean finalizeMovelet)
    {
        super(moveletState);
        this.finalizeMovelet = finalizeMovelet;
    }

    // --------------------------------------------------
    // ---
    @Override
    public final State prepare() 
    {
        try {
            // ---
            final MoveletState parentState 
                    = this.stateData.parentMoveletState;
            
            // ---
            ReplyMask replyMask;
            {
                if (parentState == null) {
                    replyMask = this.stateData.finalizeMovelet(this.finalizeMovelet);
                } else {
                    final MoveletState currentChild = this.stateData;
                    final MoveletState currentParent = parentState;
                    final boolean finalizeChild = this.finalizeMovelet;

                   // ---
                    if (currentChild.logSink != null && currentChild.finalized)
                        throw new IllegalStateException();
                    // The child's active flag is set from finalizeMovelet before the type-specific
                    // handling.
                    currentChild.active = finalizeChild;

                    // ---
                    switch (this.stateData.intermoveletType) 
                    {
                        // Type 0 takes the reply only when finalizing; otherwise there is no mask.
                        case 0: {
                            replyMask = (this.finalizeMovelet) 
                                    ? stateData.takeReply()
                                    : null;
                            break;
                        } // ---
                        
                        // ---
                        case 1:
                        case 3: {
                            replyMask = this.stateData.finalizeMovelet(this.finalizeMovelet);
                            break;
                        } // ---
                        
                        // ---
                        case 2: {
                            // Type 2 never produces a mask; when finalizing, the child is stored
                            // in the parent's intermoveletChildStates under the parent's stateKey.
                            if (this.finalizeMovelet) {
                                replyMask = null;
                                final MoveletState childState = this.stateData;
                                if (currentParent.logSink != null) {
                                    if (childState == currentParent)
                                        throw new IllegalArgumentException("childState already exists");
                                    if (currentParent.intermoveletChildStates.contains(currentParent))
                                        throw new IllegalStateException("this in childstates");
                                }
                                currentParent.intermoveletChildStates.put(
                                        currentParent.stateKey(), childState);
                            } else {
                                replyMask = null;
                            } // if
                            break;
                        } // ---

                        // ---
                        default: { 
                            // Any other type throws, and the catch below turns that into code 266.
                            throw new IllegalStateException();
                        } // default: 
                    } // switch
                } // if
            }
            
            // ---
            final ListManager moveletStore = this.session.listManager;            
            final Movelet movelet = this.dataAccessManager.getMovelet();
            if (movelet != null) {  
                // Only movelets with a non-zero effective priority get an expiry scheduled.
                if (movelet.getEffectivePriority() != 0) {
                    final int muid = movelet.muid;
                    moveletStore.scheduleExpiry(Integer.valueOf(muid));
                } // if
            } // if
            
            // ---
            final Integer muidInteger = movelet != null ? Integer.valueOf(movelet.muid) : null;
            // An empty running-id stack leaves popped null. When dataSource is set, a null pop, an
            // id that differs from this movelet's, or an id still on the stack after the pop all
            // throw.
            Integer popped = null;
            if (!moveletStore.runningIds.isEmpty()) {
                popped = (Integer) moveletStore.runningIds.pop();            
                if (moveletStore.dataSource != null)
                    if (moveletStore.runningIds.contains(popped))
                        throw new IllegalStateException("popOpenedMovelet: pop failed");
            } // if
            
            // ---
            if (moveletStore.dataSource != null) {
                if (popped == null || !popped.equals(muidInteger))
                    throw new IllegalStateException("popOpenedMovelet muid not matching: " 
                                + muidInteger + "!=" + popped);
            } // if

            final Vector pending = new Vector();
            if (muidInteger != null)
                pending.addElement(muidInteger);
            // Reloads just this movelet's id, if there is one, passed as an enumeration.
            moveletStore.reloadIds(pending.elements(), true); 
            moveletStore.changed = true;
            this.dataAccessManager.close();

            // ---
            State nextState = this.stateData.isRootMovelet() && this.stateData.moveletSource != null
                    ? this.stateData.moveletSource
                    : this.finalizeMovelet ? getFailureState() : getSuccessState();
            
            // ---
            State closeState = new ControllerStatePendingMelTrigger(
                        this.stateData, nextState, true, true, true, replyMask == null ? false : true);
            // ---
            if (replyMask != null) {
                // Next state: a root movelet with a moveletSource returns there; otherwise
                // finalizing goes to the failure state and not finalizing goes to the success
                // state. With a reply mask, the sync runs first with its flags and maxQ limits and
                // leads to the trigger, which then also gets restartRequested true. Type 2, for
                // example, always yields a plain trigger with restart false.
                closeState = new com.bridelin.zenlaro.client.state.MoveletStateSync(
                        this.stateData, replyMask.flags, closeState, replyMask.maxQ, replyMask.maxQAbs);
            } // if
            
            // ---
            return closeState;
        } catch (Exception ex) {
            throw new ZenlaroException((short) 266, this, ex);
        } // try-catch
    } // prepare

    // ---
    @Override public final Boolean getBusy() { return Boolean.TRUE; }
    @Override public final Boolean getBlocking() { return Boolean.FALSE; }
    @Override public final String toString() { return "MoveletStateFinalized=[_dataAccessManager=" + this.dataAccessManager + ']'; }
} // MoveletStateFinalized
