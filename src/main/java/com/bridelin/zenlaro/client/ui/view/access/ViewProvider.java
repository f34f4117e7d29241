package com.bridelin.zenlaro.client.ui.view.access;

import com.bridelin.zenlaro.client.data.access.MoveletMELRunner;
import com.bridelin.zenlaro.client.sync.SyncManager;

/**
 * A web page screen model that hands its view the question's MEL runner and the sync manager.
 */
public interface ViewProvider {

	MoveletMELRunner getState();

	SyncManager getSettings();

	/** Whether the page may be shown again from its saved state; the navigation screen is not. */
	default boolean isRestorable() {
		return true;
	}
}
