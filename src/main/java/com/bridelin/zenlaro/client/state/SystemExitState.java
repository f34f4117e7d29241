/*
 * Preparing this state runs the session's execute, then passes the exit code to the storage's
 * finishWithResult, and returns the state itself. It answers null to every event and reports
 * neither busy nor blocking; toString appends the exit code to a fixed name, so code 3 gives
 * ControllerStateSystemExit3.
 */
package com.bridelin.zenlaro.client.state;

import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;

/**
 * State that stores the exit code when prepared.
 */
public final class SystemExitState implements State {

    private final int exitCode;
    /**
     * Public and not final, unlike exitCode, so it can be reassigned after construction.
     */
    public ManagerFactory session;

    public SystemExitState(int exitCode, ManagerFactory session) {
        this.exitCode = exitCode;
        this.session = session;
    }

    @Override
    public final State prepare() {
        // execute runs before the result is handed over, and an unchecked exception from either
        // call leaves prepare.
        session.execute();
        session.storage.finishWithResult(exitCode);
        // Returning itself keeps this state current after prepare.
        return this;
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
    public final State handleEvent(int evt, Data msg) {
        // Every event yields null, whatever its id or payload.
        return null;
    }

    @Override
    public final Boolean getBusy() {
        return Boolean.FALSE;
    }

    @Override
    public final Boolean getBlocking() {
        return Boolean.FALSE;
    }

    @Override
    public final boolean resetsQueues() {
        return false;
    }

    @Override
    public final String toString() {
        return "ControllerStateSystemExit" + exitCode;
    }
}
