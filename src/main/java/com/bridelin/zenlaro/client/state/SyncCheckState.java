/*
 * A busy, blocking check state whose prepare compares stored markers against the session and
 * chooses what runs next. A missing or mismatched revision in slot 1 resets the client id, and a
 * missing slot 2 advances the sequence. A changed sync URL is reported and stored. A reset with no
 * earlier sync time, or the clock's logging flag, puts a sync state before the given next state. A
 * blank language is set to English and wraps the result in a menu-options state.
 */
package com.bridelin.zenlaro.client.state;

import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.context.StorageContext;
import com.bridelin.zenlaro.client.context.store.AbstractStore;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.util.StringUtils2;

/**
 * State handler that checks the stored revision, the pending sync marker,
 * the sync URL and the language before going on.
 */
public final class SyncCheckState implements State {

    private final ManagerFactory session;

    /**
     * Session clock; its logging flag marks an incomplete sync, and its config is kept as
     * hostState.
     */
    private final Clock config;

    private final AbstractHandler hostState;

    private final com.bridelin.zenlaro.client.manager.EngineConfig settings;

    private final StorageContext errorContext;

    private final State next;

    public SyncCheckState(ManagerFactory session, State next) {
        this.session = session;
        this.settings = session.config;
        this.next = next;
        this.config = session.clock;
        this.hostState = config.config;
        this.errorContext = session.storage;
    }

    /**
     * Check the data store version and possibly reset the last
     * synchronization information.
     */
    @Override
    public final State prepare() {
        try {
            boolean wasReset = false;
            AbstractStore store = errorContext.store();
            // verify the stored revision against the client's version hash (as -start stores it)
            int storeId = session.session.resolve("Version", "").hashCode() & 0x7fffffff;
            long curRev = store.readLongOr(1, Long.MAX_VALUE);
            // Long.MAX_VALUE is the default for an absent slot 1, and the stored long is cut to
            // int before comparing, so only its low 32 bits count.
            if (curRev == Long.MAX_VALUE || storeId != (int) curRev) {
                settings.setClientId(storeId);
                wasReset = true;
            }
            // Slot 2 is checked only for presence; when it is missing, the sequence is advanced
            // and the state counts as reset.
            if (store.readLongOr(2, Long.MAX_VALUE) == Long.MAX_VALUE) {
                settings.advanceSequence();
                wasReset = true;
            }
            // check if the sync URL has changed since the last time
            String oldSyncUrl = store.readString(278);
            String syncUrl = session.session.resolve("SyncURL", "").trim();
            if (!StringUtils2.equalsNullSafe(oldSyncUrl, syncUrl)) {
                if (oldSyncUrl != null) {
                    session.errorHandler.onError(new ZenlaroException((short) 706, "Sync URL has changed from '" + oldSyncUrl + "' to '" + syncUrl + "'", (byte) 2));
                }
                store.writeString(278, syncUrl);
            }
            State nextEntryPoint;
            boolean incompleteSync = config.logging;
            // && binds tighter than ||, so a sync is forced when a reset happened and no positive
            // sync time exists, or whenever logging is set; next is passed as all three
            // successors.
            if (wasReset && !(settings.lastSyncTime > 0L) || incompleteSync) {
                nextEntryPoint = new ControllerStateSync(session, next, next, next, (byte) 17, null, -1, -1, false);
            } else {
                nextEntryPoint = next;
            }
            // Checked after the sync choice, so a blank language wraps whichever state was chosen,
            // sync included.
            if (StringUtils2.isBlank(settings.language)) {
                settings.setLanguage("en");
                nextEntryPoint = new ControllerStateMenuOptions(session, nextEntryPoint, new byte[]{18});
            }
            return nextEntryPoint;
        } catch (Exception ex) {
            // Any failure, including one from the store or resolve, is rethrown as error 500 with
            // the storage context, since prepare declares no checked exceptions.
            throw new ZenlaroException((short) 500, errorContext, ex);
        }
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
    public final State handleEvent(int evt, Data payload) {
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
        return "ControllerStateCS";
    }

}
