/*
 * Shared base for controller states that run inside a movelet. The constructor takes one
 * MoveletState and unpacks its session, reply handle, logging flag, data-access manager, error
 * handler, rule set and configuration into final fields, so subclasses read them directly. Track
 * handling is fixed to false, arguments come from the data-access manager, and success and failure
 * map to the state's two parent states.
 */
package com.bridelin.zenlaro.client.state;

import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.manager.EngineConfig;
import com.bridelin.zenlaro.client.customization.CustomizationApplier;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.prepared.MoveletState;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.context.StorageContext;

/**
 * state helpers: <code>MoveletState</code>
 */
public abstract class ControllerStateBase 
        extends ControllerState
{

     // --------------------------------------------------
    // contents
    protected final MoveletState stateData;
    
    // ---
    protected final Clock config;
    protected final AbstractHandler display;
    protected final boolean enabled;
    protected final DataaccessManager dataAccessManager;
    protected final ErrorHandler menuState;
    protected final StorageContext errorLogger;
    protected final EngineConfig appManager;
    protected final CustomizationApplier settingsStore;

    // --------------------------------------------------
    // ---
    protected ControllerStateBase(final MoveletState _stateData) 
    {
        // The MoveletState must be non-null, because its session is read before any field is set.
        super(_stateData.session);
        
        // ---
        this.stateData = _stateData;
	    
        this.config = this.stateData.replyHandle;
        // display is reached through replyHandle, so a MoveletState without a reply handle makes
        // construction fail with a NullPointerException.
        this.display = this.config.config;
        this.enabled = this.stateData.logging;
        this.dataAccessManager = this.stateData.moveletData;
        this.menuState = this.stateData.errorHandler;
        this.errorLogger = this.stateData.ruleSet;
        this.appManager = this.stateData.session.config;
        // Unlike appManager, which goes through stateData.session, this reads the session field
        // held by the superclass.
        this.settingsStore = this.session.customization;
    } // ControllerStateBase

    // ---
    @Override public final boolean acceptsAnyTrack() { return false; }
    @Override protected final String[] getArguments() { return this.dataAccessManager.stringValues; }
    
     /**
      * Returns parentStatePrev; MoveletStateFinalized takes this path when a non-root movelet ends
      * without finalizing.
      */
     public final State getSuccessState() 
     { 
         return this.stateData.parentStatePrev; 
    } 

    /**
     * Returns parentStateNext, which MoveletStateFinalized takes when finalizeMovelet is true and
     * no root movelet source overrides it.
     */
    public final State getFailureState() 
    { 
        return this.stateData.parentStateNext; 
    } 

    @Override
    protected abstract State dispatchOther(int eventId, Data data) throws Exception;

}
