/*
 * Logical-question variant of ConnectionBase. Like PrimaryConnection, it exposes the movelet
 * runner and sync manager through ViewProvider and reads navigationSessionFlag, but it does not
 * override isRestorable.
 */
package com.bridelin.zenlaro.client.cache.connection;

import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.data.access.MoveletMELRunner;
import com.bridelin.zenlaro.client.sync.SyncManager;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.ui.view.access.ViewProvider;

/**
 * Logical questions runtime.
 */
public final class SecondaryConnection extends ConnectionBase
		implements ViewProvider {

	public SecondaryConnection(final int moveletId, boolean flag7b,
			final ManagerFactory engine, final Clock clock,
			final CycleState cycleState, final Question q,
			final DataaccessManager dataAccess, final Listener listener) {
		super(moveletId, flag7b, engine, clock, cycleState, q, dataAccess,
				listener);
	}

	@Override
	public final MoveletMELRunner getState() {
		// Returns the sessionEvents runner, the same object that getRunner returns.
		return this.sessionEvents;
	}

	@Override
	public final SyncManager getSettings() {
		return clientContext.syncManager;
	}

	@Override
	public final boolean usesSessionFlag() {
		// Replaces the base sessionFlag with navigationSessionFlag, the same flag
		// PrimaryConnection reads.
		return this.screenSettings.navigationSessionFlag;
	}

}
