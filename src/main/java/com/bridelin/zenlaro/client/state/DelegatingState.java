/*
 * A one-shot forwarding state: it keeps a target state together with an event id and payload, and
 * preparing it delivers that event to the target and returns whatever state the target answers
 * with. Until then it reports busy and blocking, answers incoming events by returning itself, and
 * declares no timeouts, action or transition.
 */
package com.bridelin.zenlaro.client.state;

import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;

/**
 * State that hands a stored event to another state when prepared.
 */
public final class DelegatingState implements State {

    private final State state;

    /**
     * Event id passed to the wrapped state's handleEvent, for example 100 or 253 when the target
     * is a ControllerState.
     */
    private final int index;

    private final Data message;

    public DelegatingState(State state, int index, Data msg) {
        this.state = state;
        this.index = index;
        this.message = msg;
    }

    /**
     * Passes the stored event to the wrapped state.
     */
    @Override
    public final State prepare() throws Exception {
        // Any exception from the target's handleEvent propagates out of prepare unchanged.
        return state.handleEvent(index, message);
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
    public final State handleEvent(int evt, Data payload) throws Exception {
        // Events that arrive before prepare are dropped, since the state stays as itself.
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
        return false;
    }

    @Override
    public final String toString() {
        return super.toString();
    }
}
