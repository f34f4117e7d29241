package com.bridelin.zenlaro.client.state;

import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.b.c.listing.ListManager;
import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;

import java.util.Enumeration;

/**
 * Implements a state for starting a sync from the menu.
 */
public final class ControllerStateMenuStartSync implements State {

	/**
	 * State of the ListManager at creation.
	 */
	private final int _state;

	/**
	 * Context for global information accross the application.
	 */
	private final ManagerFactory _context;

	/**
	 * Reference to the ListManager.
	 */
	private final ListManager _listManager;

	/**
	 * Type of the sync to start, 0 for none.
	 */
	private final int _transitionType;

	/**
	 * Data access passed on to the sync.
	 */
	private final DataaccessManager _dataAccess;

	/**
	 * see _transitionType
	 */
	private final int _syncOffsetA;

	/**
	 * see _transitionType
	 */
	private final int _syncOffsetB;

	/**
	 * Returned directly or handed to every sync this state starts.
	 */
	private final State _nextState;

	/**
	 * Initialises the state.
	 */
	public ControllerStateMenuStartSync(ManagerFactory context, State nextState) {
		// Defaults to no sync type, no data access and offsets of -1.
		this(context, nextState, 0, null, -1, -1);
	}


	public ControllerStateMenuStartSync(ManagerFactory context, State nextState, int transitionType, DataaccessManager dataAccess, int syncOffsetA, int syncOffsetB) {
		_context = context;
		_nextState = nextState;
		_listManager = _context.listManager;
		// The list manager's state is captured at construction, not when prepare runs.
		_state = _listManager.getState();
		_transitionType = transitionType;
		_dataAccess = dataAccess;
		_syncOffsetA = syncOffsetA;
		_syncOffsetB = syncOffsetB;
	}


	/**
	 * @see com.bridelin.zenlaro.client.event.State#prepare()
	 */
	public State prepare() {
		// Type 49 skips the reset and the state-based choice and goes straight to a type-49 sync
		// below.
		if (_transitionType != 49) {
			_listManager.resetState();
			// Uses the state captured before resetState.
			switch (_state) {
				case 4:
					// In state 4 with no requested type, known local lists are synced with type
					// 20.
					if (_transitionType <= 0) {
						// collect the ids of the local lists
						int[] ids;
						if ((_listManager.settings.step > 0) && (_listManager.loadingIds.size() > 0)) {
							Enumeration keys = _listManager.loadingIds.keys();
							ids = new int[_listManager.loadingIds.size()];
							// The array is sized from size(), so the enumeration must yield
							// exactly that many Integer keys.
							for (int i = 0; i < ids.length; i++) {
								ids[i] = ((Integer) keys.nextElement()).intValue();
							}
						} else {
							ids = null;
						}
						if (ids != null) {
							return
									new ControllerStateSync(_context, _nextState, _nextState, _nextState, (byte) 20, ids, _syncOffsetA, _syncOffsetB, false);
						}
					} // else continue below
				// Reached from state 4 when a type was requested or no local lists exist. In
				// states 4 and 5 any requested type other than 49 is replaced by 17.
				case 5:
					return
							new ControllerStateSync(_context, _nextState, _nextState, _nextState, (byte) 17, false, null, _syncOffsetA, _syncOffsetB);
				default:
					break;
			}
		}
		// The type is narrowed to a byte, so values above 127 wrap, e.g. 200 becomes -56. Zero or
		// negative types go straight to the next state.
		return (_transitionType > 0)
				? new ControllerStateSync(_context, _nextState, _nextState, _nextState, (byte) _transitionType, false, _dataAccess, _syncOffsetA, _syncOffsetB)
				: _nextState;
	}


	/**
	 * @see com.bridelin.zenlaro.client.event.State#getEventId()
	 */
	public int getEventId() {
		return 1;
	}


	/**
	 * @see com.bridelin.zenlaro.client.event.State#getTimeouts()
	 */
	public Integer[] getTimeouts() {
		return null;
	}


	/**
	 * Determines if dynamic track allocation should be done.
	 * @return 'true' when dynamic track allocation should be done by the controller, 'false' otherwise.
	 */
	public boolean acceptsAnyTrack() {
		return false;
	}


	/**
	 * @see com.bridelin.zenlaro.client.event.State#getAction()
	 */
	public Element getAction() {
		return null;
	}


	/**
	 * @see com.bridelin.zenlaro.client.event.State#getTransition()
	 */
	public ScreenProvider getTransition() {
		return null;
	}


	/**
	 * @see com.bridelin.zenlaro.client.event.State#isStable() 
	 */
	public boolean isStable() {
		return false;
	}


	/**
	 * Processes the event by returning a new state.
	 * @param event the type-specific handle of the event
	 * @param data arbitrary values received from transmitting the event.
	 * @return the new state (or the this for staying at the current state).
	 */
	public State handleEvent(int event, Data data) {
		// Events are ignored; all routing happens in prepare.
		return this;
	}


	/**
	 * @see com.bridelin.zenlaro.client.event.State#getBusy()
	 */
	public Boolean getBusy() {
		return Boolean.FALSE;
	}


	/**
	 * @see com.bridelin.zenlaro.client.event.State#getBlocking()
	 */
	public Boolean getBlocking() {
		return Boolean.FALSE;
	}


	/**
	 * @see com.bridelin.zenlaro.client.event.State#resetsQueues()
	 */
	public boolean resetsQueues() {
		return false;
	}


	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "ControllerStateMenuStartSync";
	}
}
