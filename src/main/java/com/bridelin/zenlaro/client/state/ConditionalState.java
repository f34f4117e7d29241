/*
 * A pass-through state that handles no events itself: when prepared, it checks whether the
 * session's key-value store holds a value for the stored key and returns one of its two successor
 * states. It reports itself as not busy, not blocking and not stable, with no event id, timeouts,
 * action or transition.
 */
package com.bridelin.zenlaro.client.state;

import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;

/**
 * A state condition that can be used to jump to
 * other states.
 */
public final class ConditionalState implements State {

    /**
     * Name looked up in the session's key-value store; whether a value is present, not what it is,
     * decides the branch.
     */
    private final String key;

    private final State ifTrue, ifFalse;

    private final ManagerFactory session;

    public ConditionalState(String varname, State truedest, State falsedest, ManagerFactory session) {
        this.key = varname;
        this.ifTrue = truedest;
        this.ifFalse = falsedest;
        this.session = session;
    }

    /**
     * Picks the next state by whether the key is set in the storage.
     */
    @Override
    public final State prepare() throws Exception {
        // Only hasValue is consulted when prepare runs; when both targets are the same object, as
        // ControllerState passes them, that object is returned either way.
        return session.storage.keyValueStore().hasValue(key) ? ifTrue : ifFalse;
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
    public final Boolean getBusy() {
        return Boolean.FALSE;
    }

    @Override
    public final Boolean getBlocking() {
        return Boolean.FALSE;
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
        // Returns null for every event, because the branch is chosen in prepare instead.
        return null;
    }

    @Override
    public final boolean resetsQueues() {
        return false;
    }

}
