package com.zenlaro.client.android.platform;

import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.edi.DexDriver;

/**
 * Context variant whose DEX driver is built from the host context.
 */
public final class StatefulClientContext extends ClientContext {
	private final SpiDriverRegistry state;

	public StatefulClientContext(final Clock config) {
		super(config);
		state = new SpiDriverRegistry(context);
	}

	@Override
	public final DexDriver getDexDriver() {
		return state;
	}
}
