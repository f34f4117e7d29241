/*
 * Logs the session out. prepare clears the session's user, deadline, seed and retry count. When a
 * seed was present, it loads the movelet of the record identified by the old retry count and calls
 * the seed as a function through a MainMenuRunner. It then calls the session's logout and returns
 * the state given at construction. While pending it is busy and blocking, returns itself for
 * events, and answers true to resetsQueues.
 */
package com.bridelin.zenlaro.client.state;

import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.data.access.MainMenuRunner;
import com.bridelin.zenlaro.client.context.store.RecordStore;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;
import com.bridelin.zenlaro.client.model.Movelet;
import com.bridelin.util.DataUtils;

/**
 * Logout Movelet handler.
 */
public final class LogoutState implements State {

    private final ManagerFactory session;

    private final State next;

    public LogoutState(ManagerFactory session, State back) {
        this.session = session;
        this.next = back;
    }

    /**
     * Runs the stored logout script, if any, reporting its errors, then
     * returns the next state.
     */
    @Override
    public final State prepare() throws Exception {
        ManagerFactory session = this.session;
        // The seed and retry count are captured before the fields are cleared; they then serve as
        // the function name and the record id.
        byte[] name = session.seed;
        int id = session.retryCount;
        // Session fields are reset before the script step, so the user and deadline are already
        // cleared when the script runs.
        session.user = null;
        session.deadline = -1L;
        session.seed = null;
        session.retryCount = 0;
        // Without a script name the script step is skipped and only the session logs out.
        if (DataUtils.isEmpty(name) == false) {
            try {
                // A missing record, a missing movelet or a null cipher mode each skip the script
                // without reporting an error.
                RecordStore record = session.dataStore.getRecord(id);
                if (record != null) {
                    Movelet movelet = record.getMeta();
                    if (movelet != null) {
                        movelet.load(session.storage.getCipher(), false);
                        CipherMode res = session.cipherFor(movelet, null);
                        if (res != null) {
                            // run the script and always clean up afterwards
                            MainMenuRunner scriptHandler = new MainMenuRunner(session, res, movelet, false);
                            try {
                                scriptHandler.callFunction(name, new Object[0]);
                            } finally {
                                // release runs even when callFunction throws, and that exception
                                // then reaches the catch below.
                                scriptHandler.release();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // A failure is reported as error 394 carrying the record id, and logout continues
                // afterwards.
                session.errorHandler.onError(new ZenlaroException((short) 394, "Exception when logging out", ex, (byte) 2, new Integer(id)));
            }
        }
        // Reached on every path that does not throw, so the session logs out even when the script
        // failed.
        session.session.logout();
        return next;
    }

    @Override
    public final int getEventId() {
        return 0;
    }

    @Override
    public final Integer[] getTimeouts() {
        return null;
    }

    @Override
    public final boolean acceptsAnyTrack() {
        return false;
    }

    @Override
    public final Element getAction() {
        return null;
    }

    @Override
    public final ScreenProvider getTransition() {
        return null;
    }

    @Override
    public final boolean isStable() {
        return false;
    }

    @Override
    public final State handleEvent(int evt, Data msg) throws Exception {
        return this;
    }

    @Override
    public final Boolean getBusy() {
        return Boolean.TRUE;
    }

    @Override
    public final Boolean getBlocking() {
        return Boolean.TRUE;
    }

    @Override
    public final boolean resetsQueues() {
        return true;
    }

    @Override
    public final String toString() {
        // The readable name is used only when the session clock has a config handler; otherwise
        // the default Object string is returned.
        return session.clock.config != null ? "ControllerStateDoLogout" : super.toString();
    }

}
