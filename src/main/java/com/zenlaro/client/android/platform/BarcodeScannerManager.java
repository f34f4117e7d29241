package com.zenlaro.client.android.platform;

import android.content.Context;

import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;

/**
 * manager stays null until EMDK calls onOpened. onClosed releases it and sets it back to null.
 */
public final class BarcodeScannerManager implements EMDKManager.EMDKListener {
	public EMDKManager manager = null;

	public BarcodeScannerManager(final Context context) {
		EMDKResults.STATUS_CODE statusCode;
		try {
			statusCode = EMDKManager.getEMDKManager(context, this).statusCode;
			if (statusCode != EMDKResults.STATUS_CODE.SUCCESS)
				;
		} catch (Exception ex) {
			// Failures are only printed, so construction always succeeds.
			ex.printStackTrace();
		}
	}

	public final void onOpened(final EMDKManager emdkManager) {
		manager = emdkManager;
	}

	public final void onClosed() {
		if (manager != null) {
			manager.release();
			manager = null;
		}
	}
}
