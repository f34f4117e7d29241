/*
 * An HmacEngine fixed to an HmacHash digest, so its MAC is half that digest's size.
 */
package com.bridelin.crypto.hmac;

import com.bridelin.crypto.digest.HmacHash;

public final class DefaultHmac extends HmacEngine {

	public DefaultHmac() {
		super(new HmacHash());
	}
}
