/*
 * Checks that deleting stores leaves them empty. For indexes 0 to 2 it opens and then deletes the
 * named store "global" + i and the local store i. It then gets each of them again and requires
 * that variables "a0" to "a8", read through a VariableDataAccess, all have null values.
 */
package com.bridelin.zenlaro.client.test.suite;

import com.bridelin.zenlaro.client.data.access.VariableDataAccess;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.context.crypto.DefaultEncoder;
import com.bridelin.zenlaro.client.context.store.AbstractStore;
import com.bridelin.zenlaro.client.context.store.EntryStore;

public final class GlobalStateTest {
	public static void runGlobalTest(final AbstractStore store, final Clock clock) throws Exception {

		// Each store is opened before it is deleted, and the whole delete pass finishes before any
		// check starts.
		for (int i = 0; i < 3; i++) {
			store.openNamespace("global" + i);
			store.deleteNamedStore("global" + i);

			store.openLocalEntryStore(i);
			store.deleteLocalStore(i);
		}

		for (int i = 0; i < 3; i++) {
			checkInitialState(store.getNamedStore("global" + i), clock);
			checkInitialState(store.getLocalStore(i), clock);
		}
	}

	private static void checkInitialState(final EntryStore store, final Clock clock) throws Exception {
		final VariableDataAccess vds = new VariableDataAccess(store, clock, new DefaultEncoder(), (byte) 2);

		for (int i = 0; i < 9; i++) {

			// getVariable must return a non-null object even for absent names; otherwise this line
			// throws NullPointerException instead of the "is not initial" error.
			if (vds.getVariable("a" + i).getValue() != null) {
				throw new RuntimeException("is not initial");
			}

		}
	}
}
