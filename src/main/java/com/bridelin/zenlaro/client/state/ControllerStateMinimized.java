/*
 * Keeps the client minimized while wrapping another state and mostly forwarding to it. It offers
 * one timeout, the auto-sync interval. In handleEvent, event 255 returns the wrapped state, event
 * 230 starts a sync when clock.enabled and otherwise returns the wrapped state, and every other
 * event is passed to the wrapped state's own handleEvent, whose result becomes the next state.
 */
package com.bridelin.zenlaro.client.state;

import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;

public final class ControllerStateMinimized 
    implements State 
{
    // ---
    private final ManagerFactory managerFactory;
    private final State nextState;
    
    public ControllerStateMinimized(final ManagerFactory managerFactory, final State nextState)
    {
        // ---
        this.managerFactory = managerFactory;
        this.nextState = nextState;
    }
    
    // ----------------------------------------
    // State
    
    @Override public final int getEventId() { return 20; } 
    /**
     * One timeout, the auto-sync interval.
     */
    @Override public final Integer[] getTimeouts() { return new Integer[] {managerFactory.config.getAutoSyncMillis()}; } 
    @Override public final Element getAction() { return null; } 
    @Override public final Boolean getBusy() { return Boolean.FALSE; } 
    @Override public final Boolean getBlocking() { return Boolean.FALSE; } 
    /**
     * Unlike the other states in this package, this one accepts any track.
     */
    @Override public final boolean acceptsAnyTrack() { return true; }
    @Override public final boolean isStable() { return false; }    
    @Override public final boolean resetsQueues() { return false; }
    @Override public final ScreenProvider getTransition() { return null; } 

    @Override
    public final State prepare() throws Exception 
    {
        // Nothing to set up; the state just waits for events.
        return this;
    }
  
    @Override
    public final State handleEvent(final int eventId, final Data data) throws Exception 
    {
        // ---
        switch (eventId) 
        {
            // ---
            case 255: {
                return nextState;
            } // ---        
            
            // ---
            case 230: {
                // When clock.enabled is false, event 230 leaves the minimized state and goes
                // straight to nextState without a sync.
                return (this.managerFactory.clock.enabled) 
                    ? new ControllerStateSync(this.managerFactory, nextState, this, nextState, 
                    										  (byte) 1, true, null, -1, -1)
                    :  nextState;
            } 
            // ---
            default: {
                // Other events go to nextState, so whatever it returns replaces the minimized
                // state.
                return nextState.handleEvent(eventId, data);
            }
        } // switch
    } // handleEvent

    @Override
    public final String toString() 
    {
        return "ControllerStateMinimized=[" + ']';
    } // toString
} // ControllerStateMinimized
