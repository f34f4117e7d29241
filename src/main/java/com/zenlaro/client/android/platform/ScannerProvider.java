package com.zenlaro.client.android.platform;

/**
 * Implemented by components that expose an EMDK barcode scanner listener.
 */
public interface ScannerProvider {

	/**
	 * Returns the listener that holds this provider's EMDKManager.
	 *
	 * @return The BarcodeScannerManager of this provider
	 */
	BarcodeScannerManager getScanner();
}
