/*
 * Runs a screen test against a controller: it queues a series of requests that pair stub models
 * with a NullOperation handler, then queues a DummyQuestion that serves as both model and handler.
 * The test triggers the OK path with resume() and the Back path with cancel(), and after each it
 * reads the event id and event data that the DummyQuestion recorded. The checks expect id 240 with
 * a Vector of 40 answers for OK, and id 241 with null data for Back. The outcome goes into the log
 * rather than being thrown.
 */
package com.bridelin.zenlaro.client.test;

import com.bridelin.zenlaro.client.prepared.PreparedReply;
import com.bridelin.zenlaro.client.event.Controller;
import com.bridelin.zenlaro.client.stub.DefaultEmpty;
import com.bridelin.zenlaro.client.stub.DefaultQuestion;
import com.bridelin.zenlaro.client.stub.DefaultStatus;
import com.bridelin.zenlaro.client.stub.DefaultWaitStatus;
import com.bridelin.zenlaro.client.stub.DummyQuestion;
import com.bridelin.zenlaro.client.stub.NullOperation;
import com.bridelin.zenlaro.client.stub.StubItemModel;
import com.bridelin.zenlaro.client.stub.StubLabelModel;
import com.bridelin.zenlaro.client.stub.StubMenuModel;
import com.bridelin.zenlaro.client.stub.StubPropertyModel;
import com.bridelin.zenlaro.client.stub.StubTableModel;
import com.bridelin.zenlaro.client.stub.StubTextField;
import com.bridelin.util.StringUtils2;

import java.util.Vector;

/**
 * Defines a test for screen management.
 */
public final class ScreenManagerTest {

	/**
	 * Enqueue some parameters and compare the result.
	 * @param controller the controller that handles the messages.
	 * @param log the log to write results to.
	 */
	public static void runScreenTest(Controller controller, Vector log) throws Exception {
		// Start time for the elapsed milliseconds reported in the success log entry.
		long start = System.currentTimeMillis();

		try {
			new DefaultEmpty();

			// Each request is followed by a fixed 200 ms sleep. These pauses are the only pacing
			// here, and nothing waits for the controller to finish handling a request.
			controller.addRequest(-1, 9, new StubPropertyModel(), new NullOperation());
			Thread.sleep(200);
			controller.addRequest(-1, 9, new StubTextField(), new NullOperation());
			Thread.sleep(200);
			controller.addRequest(-1, 9, new StubItemModel(), new NullOperation());
			Thread.sleep(200);
			controller.addRequest(-1, 9, new StubTableModel(), new NullOperation());
			Thread.sleep(200);
			controller.addRequest(-1, 9, new StubItemModel(), new NullOperation());
			Thread.sleep(200);
			controller.addRequest(-1, 9, new StubItemModel(), new NullOperation());
			Thread.sleep(200);
			controller.addRequest(-1, 9, new DefaultQuestion(), new NullOperation());

			Thread.sleep(200);

			controller.addRequest(-1, 1, new StubMenuModel(),
					new NullOperation());

			Thread.sleep(200);
			controller.addRequest(-1, 6, new StubLabelModel(), new NullOperation());
			Thread.sleep(200);
			controller.addRequest(-1, 1, new StubMenuModel(), new NullOperation());

			Thread.sleep(200);
			controller.addRequest(-1, 4, new DefaultWaitStatus(),
					new NullOperation());
			Thread.sleep(200);
			controller.addRequest(-1, 5, new DefaultStatus(),
					new NullOperation());
			// Handler for message and event for OK
			Thread.sleep(200);
			// Because this object is both model and handler at 879, the event it receives is
			// stored in lastValue and lastHandler, which the checks below read back.
			DummyQuestion messageQuick = new DummyQuestion();
			// The fields are cleared under the same lock that is used when reading them, so the
			// later checks see only what the next event stores.
			synchronized (messageQuick) {
				messageQuick.lastValue = null;
				messageQuick.lastHandler = null;
			}
			controller.addRequest(-1, 9, messageQuick, messageQuick);
			Thread.sleep(200);
			controller.resume();
			Thread.sleep(200);

			// Read out the last event.
			synchronized (messageQuick) {
				// If no event arrived, lastValue is still null, and the resulting
				// NullPointerException is caught at the end and logged as a failure.
				if (messageQuick.lastValue.intValue() != 240) {
					throw
							new java.lang.IllegalStateException("Wrong event was triggered for OK: " + messageQuick.lastValue);
				}
				// The OK event data must be a Vector holding exactly 40 entries, one for each
				// sample index used below.
				Vector items = (Vector) messageQuick.lastHandler;
				if (items.size() != 40) {
					throw
							new java.lang.IllegalStateException("Invalid number of items in eventdata: " + items.size());
				}
				for (int i = 0;i < 40; i++) {
					String value;
					// Entries that are not PreparedReply fail this cast and fall into the catch,
					// which converts them directly to a string.
					try {
						PreparedReply answer = (PreparedReply) items.elementAt(i);
						if (answer == null) {
							value = "";
						} else {
							value = StringUtils2.toStringOrEmpty((Object) StringUtils2.toStringOrEmpty((Object) answer.replyText));
						}

					} catch (ClassCastException e) {
						// In case of string values.
						value = StringUtils2.toStringOrEmpty(items.elementAt(i));
					}

					String expected = StringUtils2.toStringOrEmpty((Object) messageQuick.getSampleValue(i));
					// A mismatch is accepted if the value is " ", or if it is empty and the
					// requirement is neither 0 nor 7. For example, an empty value with requirement
					// 3 passes, but with requirement 0 it fails.
					if (!(value.equals(expected)) && !(value.equals(" "))) {
						if (!value.equals("")) {
							throw
									new java.lang.IllegalStateException("Invalid eventdata for " + i + ": " + value + " != " + expected +
											", with constraint: " + (int) messageQuick.getRequirement(i));
						}
						if ((messageQuick.getRequirement(i) == 0) || (messageQuick.getRequirement(i) == 7)) {
							throw
									new java.lang.IllegalStateException("Invalid eventdata for " + i + ": " + value + " != " + expected +
											", with constraint: " + (int) messageQuick.getRequirement(i));
						}
					}
				}
			}

			// Handler for message and event for BACK.
			synchronized (messageQuick) {
				messageQuick.lastValue = null;
				messageQuick.lastHandler = null;
			}
			controller.addRequest(-1, 9, messageQuick, messageQuick);
			Thread.sleep(200);
			// Back must yield event 241 and carry no event data.
			controller.cancel();
			Thread.sleep(200);

			// Read out the last event.
			synchronized (messageQuick) {
				if (messageQuick.lastValue.intValue() != 241) {
					throw
							new java.lang.IllegalStateException("Wrong event was triggered for Back: " + messageQuick.lastValue);
				}
				if (messageQuick.lastHandler != null) {
					throw
							new java.lang.IllegalStateException("Back should have null eventdata: " + messageQuick.lastHandler);
				}
			}

			log.addElement("ScreenManager OK " +(System.currentTimeMillis() - start));
		} catch (Exception e) {
			// Any exception, including the failed checks above, is logged and printed instead of
			// propagating to the caller.
			log.addElement("ScreenManager: " + e);

			e.printStackTrace();
		}
	}
}
