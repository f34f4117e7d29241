/*
 * Writes long values under computed keys and reads them back with -999 as the fallback, throwing
 * on any mismatch. It runs in three rounds: values 0 to 3, then overwrites of the same keys with
 * 100 to 103, then new keys for 200 to 203.
 */
package com.bridelin.zenlaro.client.test.suite;

import com.bridelin.zenlaro.client.context.store.AbstractStore;

public final class PropertyTest {
	public static void runPropertyTest(final AbstractStore store) throws Exception {

		for (int i = 0; i < 4; i++) {
			// The key is 1 + 38i, which for i = 0 to 3 gives 1, 39, 77 and 115.
			store.writeLong(1 + i * 25 + i * 13, i);
		}

		for (int i = 0; i < 4; i++) {
			// A missing key yields -999, which never equals an expected value, so an absent entry
			// fails the check.
			final int l = (int) store.readLongOr(1 + i * 25 + i * 13, -999);

			if (l != i) {
				throw new RuntimeException("Illegal Property value: " + l + " expected " + i);
			}

		}

		for (int i = 0; i < 4; i++) {
			// The leading + is unary plus, so the value stored is i + 100.
			store.writeLong(1 + i * 25 + i * 13, +i + 100);
		}

		for (int i = 0; i < 4; i++) {
			final int l = (int) store.readLongOr(1 + i * 25 + i * 13, -999);

			if (l != i + 100) {
				throw new RuntimeException("Illegal Property value: " + l + " expected " + (+i + 100));
			}
		}

		// Here the keys are 7601 to 7715, which the earlier rounds never wrote.
		for (int i = 200; i < 204; i++) {
			store.writeLong(1 + i * 25 + i * 13, i);
		}

		for (int i = 200; i < 204; i++) {
			final int l = (int) store.readLongOr(1 + i * 25 + i * 13, -999);

			if (l != i) {
				throw new RuntimeException("Illegal Property value: " + l + " expected " + i);
			}

		}

	}
}
