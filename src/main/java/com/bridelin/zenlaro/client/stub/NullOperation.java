/*
 * Implements EventHandler with fixed answers and no state: perform always returns 1, getTrackId
 * returns 0 and isPerforming returns false, while scheduleEvent and the event-source calls do
 * nothing. Only dispatch and performTimeout do any work, and both throw, so callers may query this
 * handler or register sources with it.
 */
package com.bridelin.zenlaro.client.stub;

import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.EventHandler;

public final class NullOperation implements EventHandler {
    @Override
    public final int perform(int action, int entity, Data context) {
        return 1;
    }

    @Override
    public final void scheduleEvent(int level, int mode, Data state, int newIndex) {
    }

    @Override
    public final void dispatch(int trigger, int action, Data state) {
        // This always throws, as does performTimeout, so this handler must never be dispatched to or
        // timed out.
        throw new RuntimeException("performInternal() should not be called!");
    }

    @Override
    public final void performTimeout(int action, int trigger) {
        throw new RuntimeException("performInternal() should not be called!");
    }

    @Override
    public final int getTrackId() {
        return 0;
    }

    @Override
    public final void addEventSource(long cookie) {
    }

    @Override
    public final void removeEventSource(long cookie) {
    }

    @Override
    public final boolean isPerforming() {
        return false;
    }
}
