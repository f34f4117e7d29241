/*
 * Runs the housekeeping due when a movelet closes, then picks where the controller goes next.
 * prepare performs any pending transactional and masterdata backups, applies pending hard, soft,
 * masterdata and document resets, checks for a pending restore, and handles pending flush or save
 * requests. The reset, restore and flush steps run only for the root movelet and only when their
 * constructor flag is set. A hard reset that reports dropping all data, or a pending restore, ends
 * in a SystemExitState. A hard or soft reset otherwise leads to the main menu, and every other
 * case continues with the given next state.
 */
package com.bridelin.zenlaro.client.state;

import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.manager.DbBackup;
import com.bridelin.zenlaro.client.manager.OptionsReset;
import com.bridelin.zenlaro.client.b.c.listing.CategoryPath;
import com.bridelin.zenlaro.client.prepared.MoveletState;
import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;

public final class ControllerStatePendingMelTrigger extends ControllerStateBase 
{
    // ---
    private final State nextState;
    private final boolean backupDone;
    private final boolean melTriggered;
    private final boolean saveRequested;
    private final boolean flushRequested;
    private final boolean restartRequested;
    
    // --------------------------------------------------
    // ---
    protected ControllerStatePendingMelTrigger(final MoveletState stateData, 
                                               final State nextState, 
                                               final boolean melTriggered,
                                               final boolean saveRequested,
                                               final boolean flushRequested, 
                                               final boolean restartRequested) 
    {
        // ---
        super(stateData);

        // ---
        this.nextState = nextState;
        // Always true, so the backup step in prepare runs for every instance.
        this.backupDone = true;
        this.melTriggered = melTriggered;
        this.saveRequested = saveRequested;
        this.flushRequested = flushRequested;
        this.restartRequested = restartRequested;
    }

    // --------------------------------------------------
    // ---
    @Override
    public final State prepare() throws Exception 
    {
        final boolean rootState = this.stateData.isRootMovelet();
        boolean dropAll = false;
        // main menu follows only after a hard or soft reset
        boolean openMenu = true;
        
        // ---
        if (this.backupDone) {
            // ---
            final ErrorHandler menuStateLocal = this.session.errorHandler;

            // ---
            final String transactionalBackup = this.session.transactionalBackup;
            // Each backup path is cleared from the session before the attempt, so a failed backup
            // is reported with code 700 and is not tried again.
            if (transactionalBackup != null) {
                this.session.transactionalBackup = null;
                try {
                    DbBackup.backup(transactionalBackup, this.session, true, false);
                } catch (final Exception ex) {
                    menuStateLocal.onError(new ZenlaroException(
                            (short) 700, 
                            "TransactionalDB backup failed (" + ex.getMessage() + ")", (byte) 2));
                } // try-catch
            } // if
            
            // ---
            final String masterdataBackup = this.session.masterdataBackup;
            if (masterdataBackup != null) {
                this.session.masterdataBackup = null;
                try {
                    DbBackup.backup(masterdataBackup, this.session, false, true);
                } catch (final Exception ex) {
                    menuStateLocal.onError(new ZenlaroException(
                            (short) 700, 
                            "MasterdataDB backup failed (" + ex.getMessage() + ")", (byte) 2));
                } // try-catch
            } // if
        } // if
        
        // ---
        if (this.saveRequested && rootState) {
            // ---
            if (this.session.hardResetPending) {
                // resetHard's result decides whether the app exits; after a hard reset the
                // masterdata and document resets below are not run.
                dropAll = OptionsReset.resetHard(this.session, this.dataAccessManager, true);
            } else {
                if (this.session.softResetPending) {
                    OptionsReset.resetSoft(this.session, this.dataAccessManager, true); 
                } else {
                    // With no hard or soft reset pending, no main menu follows, but the masterdata
                    // and document resets still run.
                    openMenu = false;
                } // if
                if (this.session.masterdataResetPending) {
                    OptionsReset.resetMasterdata(this.session);
                } // if
                if (this.session.documentsResetPending) {
                    OptionsReset.resetDocuments(this.session);
                } // if
            } // if
        } else {
            // Without a save request, or for a child movelet, the next state is the one passed in
            // unless a pending restore forces an exit.
            openMenu = false;
        } // if

        // ---
        if (this.melTriggered && rootState) {
            // ---
            // A pending restore also sets dropAll; a value resetHard set for dropAll is kept.
            if (DbBackup.restorePending(this.session)) {
                dropAll = true;
                this.session.storage
                    .store()
                    .writeLong(15, 7L);
            } // if
        } // if

        // ---
        if (this.flushRequested && rootState) {
            // ---
            if (this.session.flushPending) {
                // The flag is cleared first; then the counter store is closed and reopened and the
                // data store is synced.
                this.session.flushPending = false;
                saveState();
                this.session.dataStore.sync();
            } // if
            
            // ---
            if (this.session.savePending) {
                // A save only closes and reopens the counter store; it does not sync the data
                // store.
                this.session.savePending = false;
                saveState();
            } // if
        } // if
        
        State result;
        if (dropAll) {
            result = new SystemExitState(0, this.session);                    
        } else {
            // A SystemExitState passed in as the next state wins over the main menu, even after a
            // reset.
            if (!openMenu || (this.nextState instanceof SystemExitState)) {
                result = this.nextState;
            } else {
                if (this.restartRequested) {
                    // On restart the counter store is closed and not reopened before the main menu
                    // is built with an empty category path.
                    prepareSave();
                } // if
                result = new ControllerStateMainMenuAndCategory(this.session, new CategoryPath(new String[0]));
            } // if
        } // if
        
        // ---
        return result;
    } // prepare

    /**
     * Closes and then reopens the counter store; failures from open are swallowed here, and
     * failures from close are swallowed in prepareSave.
     */
    private void saveState()
    {        
        prepareSave();
        try {
            this.dataAccessManager.counterStore.open();
        } catch (final Exception ex) {
            // do nothing
        } // try-catch
    } // saveState
    
    // ---
    private void prepareSave() 
    {
        try {
            this.dataAccessManager.counterStore.close();
        } catch (final Exception ex) {
            // do nothing
        } // try-catch
    } // prepareSave

    // ---
    @Override public final int getEventId() { return 0; }
    @Override public final Integer[] getTimeouts() { return null; }
    @Override public final Boolean getBusy() { return null; }
    @Override public final Boolean getBlocking() { return null; }
    @Override public final Element getAction() { return null; }
    @Override public final ScreenProvider getTransition() { return null; }
    @Override public final boolean isStable() { return false; }
    /**
     * No other events are handled; each one yields null.
     */
    @Override protected final State dispatchOther(final int eventId, final Data data) throws Exception { return null; }
    @Override public final boolean resetsQueues() { return false; }
    @Override public final String toString() { return "ControllerStatePendingMELTrigger"; }
} // ControllerStatePendingMelTrigger
