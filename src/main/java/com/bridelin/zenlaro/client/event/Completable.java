package com.bridelin.zenlaro.client.event;

/**
 * Single callback run when the work it was given completes.
 */
public interface Completable {

	/**
	 * Notifies about the completion.
	 */
	void complete();
}
