/*
 * Navigation-screen variant of ConnectionBase that exposes the movelet runner and sync manager
 * through the ViewProvider accessors. It reads navigationSessionFlag instead of the base
 * sessionFlag and reports itself as not restorable.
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
 * Navigation screen runtime.
 */
public final class PrimaryConnection extends ConnectionBase
		implements ViewProvider {

	public PrimaryConnection(int moveletId, boolean flag7b,
			ManagerFactory engine, Clock clock, CycleState cycleState,
			Question question, DataaccessManager dataaccessManager,
			Listener listeners) {
		super(moveletId, flag7b, engine, clock, cycleState, question,
				dataaccessManager, listeners);
	}

	@Override
	public final MoveletMELRunner getState() {
		// This is the same sessionEvents object that getRunner in ConnectionBase returns, under
		// the ViewProvider name.
		return this.sessionEvents;
	}

	@Override
	public final boolean isRestorable() {
		// Fixed false for every instance; SecondaryConnection does not override this and keeps the
		// inherited behaviour.
		return false;
	}

	@Override
	public final boolean usesSessionFlag() {
		return this.screenSettings.navigationSessionFlag;
	}

	@Override
	public final SyncManager getSettings() {
		return clientContext.syncManager;
	}

}
