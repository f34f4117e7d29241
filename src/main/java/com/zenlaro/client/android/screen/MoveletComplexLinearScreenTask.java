package com.zenlaro.client.android.screen;

/**
 * Posted by onCancel to confirm through the normal OK validation.
 */
final class MoveletComplexLinearScreenTask implements Runnable {

	final MoveletComplexLinearScreen screen;

	MoveletComplexLinearScreenTask(MoveletComplexLinearScreen moveletComplexLinearScreen) {
		this.screen = moveletComplexLinearScreen;
	}

	@Override
	public final void run() {
		this.screen.onOkButtonClick();
	}

}
