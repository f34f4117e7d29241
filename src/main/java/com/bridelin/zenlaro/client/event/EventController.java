package com.bridelin.zenlaro.client.event;

import com.bridelin.zenlaro.client.core.marker.Marker2;
import com.bridelin.zenlaro.client.context.store.AbstractStore;
import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.event.value.LookupTables;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;
import com.bridelin.zenlaro.client.form.events.ScreenValueChangeData;
import com.bridelin.zenlaro.client.view.ErrorInfo;

/**
 * Implements the common event handling mechanism: dispatches events to the
 * current {@link State} and performs the resulting state transitions.
 */
public final class EventController implements EventHandler, Completable, Task2 {


	/**
	 * True while the busy indicator is open.
	 */
	private boolean indicatorOn;
	
	
	/** Queue of pending external events. */
	private volatile EventQueue eventQueue;

	/** Registry for event source IDs. */
	private volatile LookupTables sourceRegistry;

	/**
	 * Set to true while a queued external event is dispatched.
	 */
	private volatile boolean dispatchingExternal;

	/** Set to true if an event is currently being handled by "state". */
	private volatile boolean performing;

	/** The current track ID, incremented on each state change. */
	private int trackId;

	/** The current state, managed by the FSM as internal reference. */
	private State state;
	
	/** The controller's optional delayed event. */
	private EventTimer pendingTimer;
	
	/** The controller's optional external event timer. */
	private volatile ExternalEventTimer externalTimer;

	/** The minimal time between two throttled events (in ms). */
	private final long throttleMs;
	
	/** Time until which throttled events are skipped. */
	private volatile long lastEventTime;

	/** The error state after an exception. */
	private boolean failed;
	
	
	/**
	 * The {@link Controller} that shows views, requests and errors.
	 */
	private final Controller dispatcher;

	/** The optional {@link ErrorHandler} instance. */
	private final ErrorHandler errorHandler;

	/** The scheduler for timer tasks. */
	private final Callback scheduler;
	
	/** The reference to the requested {@link Clock} instance. */
	private final Clock clock;
	
	/** The {@link Marker2} instance, not set. */
	private final Marker2 storage;
	
	/**
	 * The {@link Task2} executed on errors and on shutdown.
	 */
	private final Task2 terminator;

	/** The busy indicator. */
	private final AbstractStore busyIndicator;

	/**
	 * If blocking is checked when receiving events.
	 */
	private final boolean checkBlocking;
	
	/**
	 * If not null, the handler's {@link AbstractHandler} object.
	 */
	private final AbstractHandler debugConfig;

	
	/**
	 * Constructs a new controller. The first state is set by {@link #enterState}.
	 * 
	 * @param _terminator 	the {@link Task2} executed on errors and on shutdown
	 * @param _dispatcher 	the {@link Controller}
	 * @param _errorHandler	the {@link ErrorHandler} instance, may be null
	 * @param _clock		the controller's {@link Clock} instance
	 * @param _checkBlocking			whether to check for blocking event IDs
	 * @param _throttleMs 				minimal time between two throttled events (in ms)
	 * @param _busyIndicator			busy indicator
	 */
	public EventController(Task2 _terminator, Controller _dispatcher, ErrorHandler _errorHandler, Clock _clock, boolean _checkBlocking, long _throttleMs, AbstractStore _busyIndicator) {

		checkBlocking = _checkBlocking;
		throttleMs = _throttleMs;
		indicatorOn = false;

		// Read once from the clock, so later changes to clock.config do not reach this controller.
		debugConfig = _clock.config;
		scheduler = _clock.owner;
		clock = _clock;
		busyIndicator = _busyIndicator;

		trackId = 0;
		lastEventTime = 0;
		failed = false;
		storage = null;
		terminator = _terminator;
		dispatcher = _dispatcher;

		errorHandler = _errorHandler;
		// Null dispatcher or terminator is rejected only when debugging. Otherwise it fails later,
		// on first use.
		if (debugConfig != null) {
			if (_dispatcher == null) {
				throw new ZenlaroException((short) 1, "ScreenManager", (byte) 4);
			}
			if (_terminator == null) {

				throw new ZenlaroException((short) 1, "TerminateProxy", (byte) 4);

			}
		}
		
		sourceRegistry = new LookupTables();
		eventQueue = new EventQueue();

		dispatchingExternal = false;
		performing = false;
		
	}
	
	
	/**
	 * Enter the given state.
	 *  
	 * @param nextState the {@link State} to transition into
	 */
	public final synchronized void enterState(State nextState) {

		try {
			// Clears the error state so a new state can be entered after an error. Failures while
			// entering are reported as event 251.
			failed = false;
			transition(nextState, false);
			clearBusy();
		} catch (Exception ex) {
			handleError(251, nextState, ex);
		}
		
	}
	
	
	/**
	 * Implements {@link EventHandler#perform}.
	 * 
	 * @param trkId 		the track ID
	 * @param evtId 		the event ID
	 * @param data 			the context data
	 * @return 				1 if accepted, 0 if dropped, -1 if the source is busy,
	 * 						-2 if the source is not registered, -3 if data is missing
	 * @see EventController#dispatch
	 */
	@Override
	public final int perform(int trkId, int evtId, Data data) {

		int ret = 1;

		if (debugConfig != null) {
			StringBuilder b = new StringBuilder("perform() trackID= ");
			b.append(trkId);
			b.append(" eventID=");
			b.append(evtId);
		}

		// Integer.MAX_VALUE marks a shut-down controller (execute or event 252); every event is
		// then dropped with 0.
		if (this.trackId == Integer.MAX_VALUE) {
			ret = 0;
		} else {
			
			// The window is extended even when the event is skipped, so a burst stays blocked
			// until a quiet gap of throttleMs. Example: throttleMs 500, an event at t=1000 sets
			// 1500; an event at t=1200 is skipped and sets 1700.
			if (isThrottled(evtId)) {
				
				long curTime = System.currentTimeMillis();
				
				boolean skip = lastEventTime >= curTime;
				
				lastEventTime = curTime + throttleMs;
				
				if (skip) {
					
					return 0;
					
				}
				
			}

			// Event 247 must carry ExternalEventData. The source must be registered unless the
			// clock is simulated.
			if (evtId == 247) {
				if (data != null && data.getValue() != null && data.getValue() instanceof ExternalEventData) {

					ExternalEventData externalData = (ExternalEventData)data.getValue();

					long sourceId = externalData.sourceId;
					int eventId = externalData.eventId;
					LookupTables lookupTables = sourceRegistry;
					if (lookupTables.byName.containsKey(new Long(sourceId)) || clock.simulated) {
						if (externalData.eventType == 0) {
							// byId marks a source whose synchronous event is being dispatched; a
							// second type-0 event from it meanwhile returns -1.
							if (!sourceRegistry.byId.containsKey(new Long(sourceId)) || clock.simulated) {
								sourceRegistry.byId.put(new Long(sourceId), new Long(sourceId));
								// External events use the controller's current track ID, not the
								// caller's.
								dispatch(trackId, evtId, data);
								sourceRegistry.byId.remove(new Long(sourceId));
							} else {
								if (debugConfig != null) {
									StringBuilder b = new StringBuilder("Dropping synchronous ExternalEvent: evtSrcID= ");
									b.append(sourceId);
									b.append(" evtID=");
									b.append(eventId);
								}
								ret = -1;
							}
						} else if (externalData.eventType == 1) {
							dispatch(trackId, evtId, data);
						} else {
							// The drain timer is only started when no queued event is being
							// dispatched, because the drain step reschedules itself.
							eventQueue.events.add(externalData);
							if (dispatchingExternal == false) {
								scheduleExternalTimer(0);
							}
						}
					} else {
						if (debugConfig != null) {
							StringBuilder b = new StringBuilder("Dropping synchronous ExternalEvent (EventSource not registered): evtSrcID= ");
							b.append(sourceId);
							b.append(" evtID=");
							b.append(eventId);
						}
						ret = -2;
					}
				} else {
					ret = -3;
				}
			} else if (evtId == 234) {
				// Each 234 event dispatches at most one queued event; the rest follow at 100 ms
				// intervals.
				cancelExternalTimer();
				if (dispatchingExternal == false && eventQueue.hasEvents()) {
					EventQueue queue = eventQueue;
					ExternalEventData externalEvent;
					if (queue.hasEvents()) {
						externalEvent = (ExternalEventData) queue.events.get(0);
						queue.events.remove(0);
					} else {
						externalEvent = null;
					}
					// Set around the dispatch so queued events arriving meanwhile do not start a
					// second drain timer.
					dispatchingExternal = true;
					dispatch(trackId, 247, new Value(externalEvent));
					dispatchingExternal = false;
				}
				if (eventQueue.hasEvents()) {
					scheduleExternalTimer(100);
				}
			} else {
				// With checkBlocking, only 235, 236 and 244 (except trigger 2) take the
				// synchronous track check. Every other event is handed to a 0 ms EventTimer and
				// returns 1; this replaces any pending timer, including a state timeout.
				if (checkBlocking) { 
					boolean blocking = false;
					
					// non-blocking events are scheduled without track ID check
					switch (evtId) {
							case 235:
							case 236:
								blocking = true;
								break;
							case 244:
								if (data == null || data.getValue() == null || !(data.getValue() instanceof ScreenValueChangeData)) {
									blocking = true;
								} else {
									ScreenValueChangeData fieldChange = (ScreenValueChangeData) data.getValue();
									if (fieldChange.getTrigger() != 2) {
										blocking = true;
									}
								}
								break;
						}
					if (!blocking) {
						scheduleEvent(trkId, evtId, data, 0);
						return ret;
					}
				}

				// A blocking event for an old track is dropped with 0; with debug settings an
				// Error is thrown instead.
				if (trkId != this.trackId) {
					if (debugConfig != null) {
						StringBuilder b = new StringBuilder("Dropping blocking event: ");
						b.append(evtId);
						b.append(", expected: _trackID=");
						b.append(this.trackId);
						b.append("  trkID=");
						b.append(trkId);
						throw new Error("Dropping blocking event: " + evtId +
								", expected: _trackID=" + this.trackId +
								"  trkID=" + trkId);
					}
					ret = 0;
				} else {
					dispatch(trkId, evtId, data);
				}
			}
		}
		return ret;

	}

	
	/**
	 * Implements {@link EventHandler#scheduleEvent}.
	 *
	 * @param trkId 		the track ID
	 * @param evtId 		the event ID
	 * @param data 			the context data
	 * @param timeout 		the timeout in ms
	 * @see #dispatch
	 */
	@Override
	public final void scheduleEvent(int trkId, int evtId, Data data, int timeout) {

		if (evtId != 0) {
			scheduleTimer(new EventTimer(trkId, this, timeout, evtId, data, debugConfig));
		}

	}


	/**
	 * Implements {@link EventHandler#performTimeout}.
	 *
	 * @param trkId 		the track ID
	 * @param evtId 		the event ID
	 * @see #dispatch
	 */
	@Override
	public final synchronized void performTimeout(int trkId, int evtId) {

		if (evtId != 0) {
			try {
				dispatch(trkId, evtId, dispatcher.getState());
			} catch (Exception ex) {
				handleError(evtId, null, ex);
			}
		}

	}

	
	/**
	 * Implements {@link EventHandler#dispatch}.
	 *
	 * @param trkId the track ID
	 * @param evtId the event ID
	 * @param data the context data
	 * @see #perform
	 */
	@Override
	public final synchronized void dispatch(int trkId, int evtId, Data data) {

		// Event 0 never reaches the state; it only restarts the throttle window.
		if (evtId == 0) {
			
			if (isThrottled(evtId)) {
				lastEventTime = System.currentTimeMillis() + throttleMs;
			}
			
			return;
		}

		// True while this call has set "performing" and the state has not yet settled.
		boolean claimed = false;
		try {
			if (trackId == Integer.MAX_VALUE) {
				if (debugConfig != null) {
					StringBuilder b = new StringBuilder();
					b.append(state);
					b.append(".handleEvent(");
					b.append(evtId);
					b.append(") ignored, shut down already!");
				}
				return;
			} else {
				switch (evtId) {
					case 234: 
					case 247:
						// This wait holds the controller's monitor, so only complete() or another
						// unsynchronized path can clear the flag meanwhile.
						while (performing) {
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
								// Continue waiting
							}
						}
						performing = true;
						claimed = true;
						break;
					case 235:
					case 236:
					case 244:
						// Cleared when the state settles without a transition screen, on a state
						// change, or by complete().
						claimed = !performing;
						performing = true;
						break;
				}
			}

			if (debugConfig != null) {
				StringBuilder b = new StringBuilder("performInternal(trkID=");
				b.append(trkId);
				b.append(", evtID=");
				b.append(evtId);
				b.append(", data=");
				b.append(data);
				b.append(")");
			}

			// Event 250 is only honored with debug settings. It reports a manual crash and is
			// never passed to the state.
			if (evtId == 250 && debugConfig != null) {
				if (errorHandler != null) {
					errorHandler.onError(new ZenlaroException((short) 4, "Manual application crash", (byte) 1));
				}
				return;
			}

			// After an error, every further event advances the track ID, which invalidates
			// outstanding timers and requests, and runs the terminator.
			if (failed) {
				trackId++;
				terminator.execute();

				if (debugConfig!=null) {
					StringBuilder b = new StringBuilder("Dropping event because controller previously encountered an error: ");
					b.append(evtId);
					b.append(", expected: _trackID=");
					b.append(trackId);
					b.append("  trkID=");
					b.append(trkId);
					
					throw new Error("Dropping event because controller previously encountered an error: " + evtId + 
							", expected: _trackID=" + trackId +
							"  trkID=" + trkId);
				}
				return;
			}

			if (state == null) {
				return;
			}

			// Event IDs of 250 and above bypass the track check.
			if (evtId < 250 && trackId != trkId && !state.acceptsAnyTrack()) {
				if (debugConfig!=null) {

					StringBuilder b = new StringBuilder("Dropping event : ");
					b.append(evtId);
					b.append(", expected: _trackID=");
					b.append(trackId);
					b.append("  trkID=");
					b.append(trkId);

					throw new Error("Dropping event : " + evtId + ", expected: _trackID=" + trackId +
							"  trkID=" + trkId);

				}
				return;
			}

			// Event 247 keeps the pending timer, so state timeouts survive external events; every
			// other event cancels it.
			if (evtId != 247) {
				cancelTimer();
			}

			Boolean blocking = state.getBlocking();
			setBusy(blocking);

			State nextState = state.handleEvent(evtId, data);

			if (debugConfig != null && nextState == null) {
				StringBuilder b = new StringBuilder();
				b.append(state);
				b.append(".handleEvent(");
				b.append(evtId);
				b.append(") returned null state!");
			}

			// Event 252 settles the state without views, requests or timeouts, then shuts the
			// controller down.
			boolean close = evtId == 252;
			
			transition(nextState, close);
			claimed = false;
			
			clearBusy();
			if (close) {
				this.trackId = Integer.MAX_VALUE;
				terminator.execute();
			}
		} catch (Exception ex) {
			handleError(evtId, data, ex);
		} finally {
			// An event that was dropped or failed before the state settled releases the flag.
			if (claimed) {
				performing = false;
			}
			// The throttle window restarts after every throttled event, even after an error or
			// early return. Example: throttleMs 300 and handling ending at t=2000 make throttled
			// perform calls before 2300 return 0.
			if (isThrottled(evtId)) {
				lastEventTime = System.currentTimeMillis() + throttleMs;
			}
		}

	}
	
	
	/**
	 * 
	 * Check the given event for throttling.
	 * 
	 * @param evtId
	 * @return true	if the event is throttled
	 */
	private static boolean isThrottled(int evtId) {
		
		// Every ID other than these five is throttled, including 0.
		switch (evtId) {

		case 234: 
		case 235:
		case 236:
		case 244:
		case 247:
			return false;
			
		default:
			return true;
			
		}
		
	}



	/**
	 * Handle an exception that appeared during event handling. On the first
	 * error an error view is requested, on further errors the terminator is run.
	 *
	 * @param evtId the event ID
	 * @param data the context data
	 * @param ex the exception
	 */
	private final void handleError(int evtId, Object data, Exception ex) {

		try {
			// The indicator is flushed rather than closed, and failures here are ignored so the
			// error is still reported.
			if (indicatorOn) {
				busyIndicator.flush();
				indicatorOn = false;
			}
		} catch (Exception e) {
			// Ignore
		}
		
		if (errorHandler != null) {
			errorHandler.onError(new ZenlaroException((short) 2, "State: " + state, ex, (byte) 4));
		}
		
		cancelTimer();
		// The first error sets failed and requests an error view. A second error before the next
		// enterState runs the terminator.
		if (failed) {
			terminator.execute();
		} else {
			failed = true;
			ErrorInfo ei;
			if (ex instanceof ZenlaroException) {
				ei = new ErrorInfo((ZenlaroException)ex);
			} else {
				ei = new ErrorInfo("ERR000", ex.getClass().toString(), ex.getMessage());
			}
			ei.title = "Error";
			ei.details = "Event: " + evtId;
			ei.trace = "State: " + state;
			StringBuilder b = new StringBuilder("state=").append(state).append(" ");
			State current = state;
			ei.addMessage(b.append(current == null ? null : current.getClass().toString()).toString());
			ei.addMessage("evtID=" + evtId);
			if (data != null) {
				ei.addMessage("data=" + data.getClass().getName());
			}
			dispatcher.addTransfer(ei, this);

		}

	}


	/**
	 * Transit the FSM to the specified state, following the states returned
	 * by {@link State#prepare()} until a state returns itself.
	 *
	 * @param nextState the next state
	 * @param close true if channel shall be closed
	 */
	private final void transition(State nextState, boolean close) {

		try {
			while (nextState != null) {
				State targetState = nextState;
				// The state returned itself. isStable decides whether its timers are rescheduled
				// and its transition screen is shown.
				if (targetState == state) {
					ScreenProvider transScreen = state.getTransition();
					if (state.isStable()) {
						cancelTimer();
						if (!close) {
							if (transScreen != null) {
								dispatcher.addView(transScreen, this);
							} else {
								performing = false;
							}
							scheduleTimeouts();
						}
					} else {
						performing = false;
					}
					return;
				} else if (targetState == state) {
					return;
				}
				
				// On a real state change, external events queued for the old state are dropped.
				// The track ID is advanced so events and timers carrying the old one are rejected.
				performing  = false;
				cancelExternalTimer();
				eventQueue.events.clear();
				
				state = targetState;
				cancelTimer();
				trackId++;
				setBusy(targetState.getBusy());
				
				// Clearing byName also unregisters every event source, so later 247 events return
				// -2 until sources are added again.
				if (targetState.resetsQueues()) {
				    sourceRegistry.byId.clear();
				    sourceRegistry.byName.clear();
				}
				
				// Entered states are followed until one returns itself or null. On null the loop
				// ends and the last entered state's timeouts are scheduled.
				nextState = targetState.prepare();

				if (debugConfig!=null && nextState == null) {
					StringBuilder b = new StringBuilder();
					b.append(targetState);
					b.append(".prepare() returned null state!");
				}

				// The state's action request is only sent when the channel is not being closed.
				if (nextState == targetState) {
					if (!close) {
						int action = targetState.getEventId();
						Element element = targetState.getAction();
						if (action != 0) {
							try {
								dispatcher.addRequest(trackId, action, element, this);
							} catch (Exception ex) {
								throw new ZenlaroException((short) 3, action + "/" + element, ex, (byte) 4);
							}
						}
						// schedule timeouts only when state transition was executed 
						scheduleTimeouts();
					}
					return;
				}
			}
			scheduleTimeouts();
		} catch (Exception ex) {
			throw new ZenlaroException((short) 2, nextState + "/" + state, ex, (byte) 4);
		}

	}


	/**
	 * Opens the busy indicator for true, closes it for false and
	 * leaves it unchanged for null.
	 *
	 * @param b the busy flag
	 */
	private void setBusy(Boolean b) throws Exception {
		
		if (b != null) {
			if (b.booleanValue()) {
				if (indicatorOn == false) {
					busyIndicator.open();
					indicatorOn = true;
				}
			} else {
				clearBusy();
			}
		}
		
	}


	/**
	 * Closes the busy indicator if it is open.
	 *
	 * @throws Exception the exception
	 */
	private void clearBusy() throws Exception {
		
		if (indicatorOn) {
			busyIndicator.close();
			indicatorOn = false;
		}
		
	}


	/**
	 * Schedules the external event timer.
	 *
	 * @param delay the delay in ms
	 */
	private final void scheduleExternalTimer(int delay) {
		
		// The timer captures the current track ID. Only the latest timer is referenced by
		// cancelExternalTimer.
		externalTimer = new ExternalEventTimer(trackId, this, delay, debugConfig);
		scheduler.onEvent(externalTimer);
		
	}


	/**
	 * Cancels the external event timer.
	 */
	private final void cancelExternalTimer() {

		if (externalTimer != null) {
			externalTimer.running = false;
			externalTimer = null;
		}

	}
	

	/**
	 * Finds out the earliest expiration of a {@link State#getTimeouts} value
	 * and schedules it.
	 */
	private final void scheduleTimeouts() {

		// Example: {null, 500, 200} picks index 2 and sends event 232 after 200 ms. On equal
		// values the lower index wins. A value of 0 or less is dispatched at once, in this call.
		Integer[] timeouts = state.getTimeouts();
		if (timeouts != null) {
			
			int index = -1;
			int timeout = Integer.MAX_VALUE;
			
			for (int i = 0; i < timeouts.length; ++i) {
				Integer t = timeouts[i];
				if (t != null && t.intValue() < timeout) {
					index = i;
					timeout = t.intValue();
				}
			}
			
			if (index >= 0) {
				int evtId = index + 230;
				if (timeout > 0) {
					scheduleTimer(new EventTimer(trackId, this, timeout, evtId, null, debugConfig));
				} else {
					performTimeout(trackId, evtId);
				}
			}
		}

	}


	/**
	 * Replaces the pending {@link EventTimer} and passes it to
	 * {@link Callback#onEvent}.
	 *
	 * @param timer the {@link EventTimer} object
	 */
	private final void scheduleTimer(EventTimer timer) {

		// At most one EventTimer is pending; a new one cancels the previous.
		cancelTimer();
		pendingTimer = timer;
		scheduler.onEvent(timer);

	}


	/**
	 * Cancels the pending {@link EventTimer}.
	 */
	private final void cancelTimer() {

		if (pendingTimer != null) {
			pendingTimer.running = false;
			pendingTimer = null;
		}

	}


	/**
	 * Implements {@link EventHandler#getTrackId}.
	 *
	 * @return trackId the current trackId
	 */
	@Override
	public final synchronized int getTrackId() {

		return trackId;

	}

	/**
	 * Implements {@link EventHandler#addEventSource}
	 *
	 * @param evtSrcId
	 */
	@Override
	public final void addEventSource(long evtSrcId) {

		// Registrations are cleared whenever a state whose resetsQueues is true is entered.
		sourceRegistry.byName.put(new Long(evtSrcId), new Long(evtSrcId));

	}

	/**
	 * Implements {@link EventHandler#removeEventSource}
	 *
	 * @param evtSrcId
	 */
	@Override
	public final void removeEventSource(long evtSrcId) {

		sourceRegistry.byName.remove(new Long(evtSrcId));

	}	
	
	/**
	 * Implements {@link Completable#complete()}.
	 */
	@Override
	public final void complete() {
		
		// Clears the flag that makes 234 and 247 dispatches wait.
		performing = false;
		
	}
	

	/**
	 * Implements {@link Task2#execute()}, shuts the controller down.
	 */
	@Override
	public final void execute() {
		
		// perform and dispatch then drop every event.
		trackId = Integer.MAX_VALUE;
		
	}

	/* (non-Javadoc)
	 * @see com.bridelin.zenlaro.client.event.EventHandler#isPerforming()
	 */
	@Override
	public final boolean isPerforming() {

		return performing;
		
	}


}
