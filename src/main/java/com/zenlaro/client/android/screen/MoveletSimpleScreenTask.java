package com.zenlaro.client.android.screen;

/**
 * Posted by onCancel to confirm through the normal OK validation.
 */
final class MoveletSimpleScreenTask implements Runnable {

	final MoveletSimpleScreen screen;

	MoveletSimpleScreenTask(MoveletSimpleScreen moveletSimpleScreen) {
		this.screen = moveletSimpleScreen;
	}

	@Override
	public final void run() {
		this.screen.onOkButtonClick();
	}

}
