/*
 * Starts or resumes a movelet from the menu and hands off to the state that asks its first
 * question. prepare either uses a MoveletState given at construction or asks the ListManager to
 * start the movelet by id. If the movelet is still pending, the first call routes through a
 * ControllerStateSync, and a later call gives up and returns the fallback. Once a MoveletState
 * exists, its questionNum picks between resuming a previous question, a setup keyed on the movelet
 * version, or asking the current question. Any exception is reported with code 51 and yields the
 * fallback state.
 */
package com.bridelin.zenlaro.client.state;

import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.b.c.listing.ListManager;
import com.bridelin.zenlaro.client.b.c.listing.MenuEntry;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.prepared.MoveletState;
import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.model.FlaggedMovelet;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;

/**
 * Start A Movelet
 */
public final class ControllerStateMenuStartMovelet 
    implements State 
{
    // --------------------------------------------------
    // ---
    private final ManagerFactory managerFactory;
    private final int moveletId;
    private final State fallbackState;
    private final ListManager moveletStore;
    
    // ---
    private MoveletState moveletState;
    /**
     * Counts calls to prepare over this object's life and is never reset, so only the first call
     * can start the sync and any later call that finds the movelet pending gives up.
     */
    private int attempts;

    // ---
    public ControllerStateMenuStartMovelet(final ManagerFactory managerFactory, 
                                           final State fallbackState, 
                                           final Integer moveletId) 
    {
        // ---
        this(managerFactory, fallbackState, moveletId.intValue());
    }
    
    /**
     * Starts the movelet by id; moveletState stays null so prepare goes through the ListManager.
     */
    public ControllerStateMenuStartMovelet(final ManagerFactory managerFactory, 
                                           final State fallback,
                                           final int moveletId)
    {
        // ---
        this.attempts = 0;
        this.managerFactory = managerFactory;
        this.fallbackState = fallback;
        this.moveletId = moveletId;
        this.moveletStore = managerFactory.listManager;
        this.moveletState = null;
    }

    // ---
    public ControllerStateMenuStartMovelet(final ManagerFactory managerFactory,
                                           final MoveletState moveletState)
    {
        // ---
        this.attempts = 0;
        this.managerFactory = managerFactory;
        // The id comes from the running movelet, so the MoveletState must already hold movelet
        // data; the fallback is null, which is also what prepare returns if it throws.
        this.fallbackState = null;
        this.moveletId = moveletState.moveletData.getMovelet().muid;
        this.moveletStore = managerFactory.listManager;
        this.moveletState = moveletState;
    }
   
    // ---
    @Override
    public final State prepare() 
    {
        State nextState;
        try {
            // ---
            final State fallback = this.fallbackState;
            // Incremented before any check, so the first call sees 1 and a call after coming back
            // from the sync sees 2.
            this.attempts++;

            // ---
            if (this.moveletState == null) {
                // ---
                final boolean pending = this.moveletStore.isPending(this.moveletId);
                if (pending) {
                    final ListManager moveletStore = this.moveletStore;
                    final int id = this.moveletId;
                    // May be null when the id is pending but has no loadingIds entry; both
                    // branches below then skip the flag and menu-entry work.
                    final FlaggedMovelet flaggedMovelet = (FlaggedMovelet) moveletStore.loadingIds.get(id);                    
                    // ---
                    if (this.attempts > 1) {
                        // Second attempt with the movelet still pending: its flag is set to true
                        // and, only if a cipher can be built from the keys, it gets priority and
                        // is queued as a MenuEntry before giving up.
                        if (flaggedMovelet != null) {
                            final ManagerFactory para = this.managerFactory;
                            para.dataStore.info().setFlag(flaggedMovelet.muid, true);
                            final CipherMode cipher 
                                    = ManagerFactory.createCipher(flaggedMovelet, null, para.keys);
                            if (cipher != null) {
                                para.controller.setPriority(flaggedMovelet.muid);
                                para.controller.addEvent(new MenuEntry(flaggedMovelet, cipher));
                            } // if
                        } // if

                        // no further try
                        return fallback;
                    } // if

                    // ---
                    if (flaggedMovelet != null) {
                        // First attempt: the flag is cleared, then a sync is started for this
                        // single id with this state passed along, so coming back here runs prepare
                        // again with attempts at 2.
                        this.managerFactory.dataStore.info().setFlag(flaggedMovelet.muid, false);
                    } // if     
                    
                    // ---
                    return new ControllerStateSync(
                                this.managerFactory, 
                                this, 
                                fallback,
                                this,
                                (byte) 18, 
                                new int[] { this.moveletId },
                                -1, -1, true);
                } // if
                // ---
                else {
                    // ---
                    this.moveletState = this.moveletStore.startMovelet(this.moveletId, fallback);
                } // if
            } else {
                // A supplied MoveletState skips startMovelet; its id is only recorded with
                // pushMovelet.
                managerFactory.listManager.pushMovelet(Integer.valueOf(this.moveletId));
            }

            // ---
            switch (this.moveletState.questionNum) {
                // For -3 and -1 the previous question number is kept, and the cycle state supplies
                // the question before it as the start question.
                case -3:
                case -1: {
                    final short moveletNum = this.moveletState.previousQuestionNum;
                    final CycleState cycleState = this.moveletState.cycleState;
                    final short startQuestion = cycleState.getPrevQNum(moveletNum);
                    nextState = new MoveletSetupNewQuestion(this.moveletState, moveletNum, 
                        startQuestion, cycleState, true, true, 0);
                    break;
                } // ---
                
                // ---
                case -2: {
                    // For -2 the movelet version goes in the slot the other branch fills with the
                    // previous question number, with -2 itself as the start question and both
                    // boolean flags false.
                    final short muid = this.moveletState.moveletData.getMovelet().getVersion();
                    nextState = new MoveletSetupNewQuestion(this.moveletState, muid, 
                        (short) -2, this.moveletState.cycleState,
                            false, false, 0);
                    break;
                } // ---

                // ---
                default : {                    
                    // Any other question number means a question is current, so it is asked
                    // directly.
                    nextState = new ControllerStateMoveletQuestion(this.moveletState, false);
                    break;
                } // ---
            } // ---
        } catch (final Exception ex) {
            // ---
            this.managerFactory.errorHandler
                    .onError(new ZenlaroException(
                                (short) 51,
                                this.moveletState, ex, (byte) 3, 
                                Integer.valueOf(moveletId)));
            // Returns fallbackState after reporting; from the MoveletState constructor that is
            // null, and the moveletState in the error is null if startMovelet threw.
            nextState = this.fallbackState;
        } // try-catch
        
        // ---
        return nextState;
    } // prepare

    // ---
    @Override public final int getEventId() { return 1; }
    @Override public final Integer[] getTimeouts() { return null; }
    @Override public final Element getAction() { return null; }
    /**
     * Busy, with no action or timeouts: all the work happens in prepare.
     */
    @Override public final Boolean getBusy() { return Boolean.TRUE; }
    @Override public final Boolean getBlocking() { return null; }
    @Override public final boolean isStable() { return false; }  
    @Override public final boolean acceptsAnyTrack() { return false; }
    @Override public final ScreenProvider getTransition() { return null; }
    @Override
    public final State handleEvent(final int eventId, final Data data) 
    {
        // Events are ignored; the controller stays in this state.
        return this;
    }
    @Override public final boolean resetsQueues() { return true; }
    @Override public final String toString() { return "ControllerStateMenuStartMovelet"; }
} // ControllerStateMenuStartMovelet
