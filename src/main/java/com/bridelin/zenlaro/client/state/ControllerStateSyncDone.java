package com.bridelin.zenlaro.client.state;

import com.bridelin.zenlaro.client.manager.EngineConfig;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.customization.CustomizationApplier;
import com.bridelin.zenlaro.client.sync.SyncManager;
import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.view.Frame;
import com.bridelin.zenlaro.client.view.Paint2;
import com.bridelin.zenlaro.client.h.factory.RouteFactory;
import com.bridelin.zenlaro.client.util.text.TextLayout;
import com.bridelin.zenlaro.client.util.text.TextScorer;

import java.util.Vector;

/**
 * State of the controller shown after a synchronization has finished.
 * 
 */
public final class ControllerStateSyncDone implements State, Frame {

	/**
	 * Result of the syncing. See SyncManager for details.
	 */
	private int _status = 0;

	/**
	 * The number of movelets synced.
	 */
	private int _numMoveletsSynced = -1;

	/**
	 * Messages to display.
	 */
	private com.bridelin.zenlaro.client.g.c.answer.OptionKind[] _messages;

	/**
	 * Manager of synchronization.
	 */
	private final SyncManager _syncManager;

	/**
	 * The next state to return.
	 */
	private final com.bridelin.zenlaro.client.event.State _next;

	/**
	 * Context for global information accross the application.
	 */
	private final ManagerFactory _context;

	/**
	 * Container for the settings of the application.
	 */
	private final EngineConfig _settings;

	/**
	 * The timeouts of this state.
	 */
	private Integer[] _timeouts;

	/**
	 * The type codes of this state.
	 */
	private final com.bridelin.zenlaro.client.g.c.answer.TypeCode[] _codes;

	/**
	 * Cached splitting indexes for labels.
	 */
	private int[] _splits;

	/**
	 * Signals whether actual sync should not be done yet.
	 */
	private final boolean _isDelay;

	/**
	 * Values/color for items: color A.
	 */
	private com.bridelin.zenlaro.client.model2.Color2 _topColor;

	/**
	 * Values/color for items: color B.
	 */
	private com.bridelin.zenlaro.client.model2.Color2 _centerColor;

	/**
	 * Values/color for items: color C.
	 */
	private com.bridelin.zenlaro.client.model2.Color2 _bottomColor;

	/**
	 * Values/color for items: color D.
	 */
	private com.bridelin.zenlaro.client.model2.Color2 _leftColor;

	/**
	 * Content of labels.
	 */
	private final String[] _labels;

	/**
	 * Access to externalized resources.
	 */
	private final CustomizationApplier _resources;

	/**
	 * Safe access to the externalized/encrypted messages.
	 */
	private final com.bridelin.zenlaro.client.codec2.ValueCodec _texts;

	/**
	 * Initializes the data.
	 */
	public ControllerStateSyncDone(ManagerFactory context, com.bridelin.zenlaro.client.event.State next, boolean isDelay, com.bridelin.zenlaro.client.g.c.answer.TypeCode[] codes, int[] splits,
			com.bridelin.zenlaro.client.model2.Color2 topColor, com.bridelin.zenlaro.client.model2.Color2 centerColor,
			com.bridelin.zenlaro.client.model2.Color2 bottomColor, String[] labels) {
		// Requires a non-null context. Settings, resources, texts and sync manager are read from
		// it once here, so later reassignment of those context fields is not seen by this state.
		_context = context;
		_settings = context.config;
		_resources = context.customization;
		_texts = context.codec;
		_syncManager = context.syncManager;
		_next = next;
		_isDelay = isDelay;
		_codes = codes;
		_splits = splits;
		_topColor = topColor;
		_centerColor = centerColor;
		_bottomColor = bottomColor;
		// Unlike the other colours, this one is built from the context rather than passed in.
		// getSecondaryColor returns it.
		_leftColor = RouteFactory.newRouteType4(_context);
		_labels = labels;
	}


	/**
	 * @see com.bridelin.zenlaro.client.event.State#prepare()
	 */
	public com.bridelin.zenlaro.client.event.State prepare() {
		// Status and count are copied before any reset below, because reset clears what the sync
		// manager holds and the screen must still show this result.
		_status = _syncManager.status;
		_numMoveletsSynced = _syncManager.savedCount;
		// In delay mode the result is recorded, the manager is reset and the screen is skipped.
		// _timeouts and _messages then stay null.
		if (_isDelay) {
			// Reset status of syncmanager.
			_syncManager.reset();

			return _next;
		}

		// Retry timeout if necessary.
		if ((_status == 266) && (_next != null)) {
			Integer timeToRetry = _context.listManager.timeUntilNextExpiry(true);
			// timeToRetry may be null, so the second timeout entry can be null.
			_timeouts = new Integer[] {_context.config.getAutoSyncMillis(), timeToRetry};
			// Only interrupt directly if we have very little time left.
			if ((timeToRetry != null) && (timeToRetry.intValue() <= 1000)) {
				// This removes the entry from the list manager. If it yields null, the screen is
				// shown as usual.
				Integer expiredId = _context.listManager.takeNextExpiry();
				// Jump to the expiring message.
				if (expiredId != null) {
					return new ControllerStateMenuStartMovelet(_context, _next, expiredId);
				}
			}
		} else {
			_timeouts = new Integer[] {_context.config.getAutoSyncMillis()};
		}

		// The Vector is copied into an array so the view gets a fixed snapshot. A null Vector
		// becomes an empty array, so getOptionKinds is non-null whenever this state is returned.
		Vector messages = _syncManager.messages;
		if (messages == null) {
			_messages = new com.bridelin.zenlaro.client.g.c.answer.OptionKind[0];
		} else {
			int size = messages.size();
			_messages = new com.bridelin.zenlaro.client.g.c.answer.OptionKind[size];
			for (int i = 0; i < size; i++) {
				// Every element must be an OptionKind, or the cast throws ClassCastException.
				_messages[i] = (com.bridelin.zenlaro.client.g.c.answer.OptionKind) messages.elementAt(i);
			}
		}
		return this;
	}


	/**
	 * @see com.bridelin.zenlaro.client.event.State#getTimeouts()
	 */
	public Integer[] getTimeouts() {
		// Null until prepare has returned this state.
		return _timeouts;
	}


	/**
	 * @see com.bridelin.zenlaro.client.event.State#getEventId()
	 */
	public int getEventId() {
		return 5;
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
	public com.bridelin.zenlaro.client.event2.Element getAction() {
		// The state serves as its own action element.
		return this;
	}


	/**
	 * @see com.bridelin.zenlaro.client.event.State#getTransition()
	 */
	public com.bridelin.zenlaro.client.form.events.ScreenProvider getTransition() {
		return null;
	}


	/**
	 * @see com.bridelin.zenlaro.client.event.State#isStable() 
	 */
	public boolean isStable() {
		return false;
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getTypeCodes()
	 */
	public com.bridelin.zenlaro.client.g.c.answer.TypeCode[] getTypeCodes() {
		return _codes;
	}


	/**
	 * Processes the event by returning a new state.
	 * @param event the type-specific handle of the event
	 * @param data arbitrary values received from transmitting the event.
	 * @return the new state (or the this for staying at the current state).
	 */
	public com.bridelin.zenlaro.client.event.State handleEvent(int event, Data data) {
		// Unknown events keep this screen.
		com.bridelin.zenlaro.client.event.State state = this;
		switch (event) {
			case 230:
				// retry the sync
				_syncManager.reset();
				// A retry runs a fresh sync of type 17. The same successor is used for all three
				// follow-up states, and the offsets are -1.
				state = new ControllerStateSync(_context, _next, _next, _next , (byte) 17, false, null, -1, -1);
				break;
			case 231:
				_syncManager.reset();

				// The sync manager has already been reset here. If no expiry is pending, the state
				// stays on this screen anyway.
				Integer nextIdToRetry = _context.listManager.takeNextExpiry();
				if (nextIdToRetry != null) {
					state = new ControllerStateMenuStartMovelet(_context, _next, nextIdToRetry);
				}
				break;
			// Both events leave the screen the same way.
			case 240:
			case 241:
				_syncManager.reset();
				state = _next;
				break;
			default:
				break;
		}
		return state;
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#isVibrate()
	 */
	public boolean isVibrate() {
		final com.bridelin.zenlaro.client.license.LicenseAcceptance license = _context.licenseManager.getLicense();
		// False before prepare, because _numMoveletsSynced starts at -1. It needs sync enabled, at
		// least one movelet synced, and a license not yet accepted.
		return _settings.ringtoneEnabled &&
				(_numMoveletsSynced > 0) && !license.isAccepted();
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getSoundLevel()
	 */
	public com.bridelin.zenlaro.client.event.Level getSoundLevel() {
		final com.bridelin.zenlaro.client.license.LicenseAcceptance license = _context.licenseManager.getLicense();
		// && binds tighter than ?:, so the whole conjunction selects between level 1 and null.
		return _settings.ringtoneEnabled &&
				(_numMoveletsSynced > 0) && license.isRequired() ? new com.bridelin.zenlaro.client.event.Level((byte) 1) : null;
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#scoreRange(int, int, com.bridelin.zenlaro.client.util.text.TextScorer)
	 */
	public int[] scoreRange(int width, int height, TextScorer scorer) {
		// The first result is cached. Later calls return it even when width, height or scorer
		// differ. Splits passed to the constructor skip the computation entirely.
		if (_splits != null) {
			return _splits;
		} else {
			_splits = TextLayout.computeSplit(scorer, _labels, width, height);
			return _splits;
		}
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getScreenTitle()
	 */
	public String getScreenTitle() {
		return (_settings.screenTitleTextCapitalized)
				? _texts.decrypt("sync-title").toUpperCase()
				: _texts.decrypt("sync-title");
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getTitleAlignment()
	 */
	public byte getTitleAlignment() {
		// A null alignment maps to 0.
		return (_settings.headerTextAlignment != null ? _settings.headerTextAlignment.byteValue() : (byte) 0);
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getTitleStyle()
	 */
	public com.bridelin.zenlaro.client.model2.Color2 getTitleStyle() {
		return RouteFactory.newRouteWithFlag(false, null, null, _settings, _resources);
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getScreenTypeIcon()
	 */
	public Object getScreenTypeIcon() {
		return (_settings.screentypeIconsVisible ? _resources.getCustomIcon((short) 54) : null);
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getBackButtonText()
	 */
	public String getBackButtonText() {
		return (_settings.screenMainButtonsTextCapitalized)
				? _context.codec.decrypt("command-back").toUpperCase()
				: _context.codec.decrypt("command-back");
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getFooterBackStyle()
	 */
	public com.bridelin.zenlaro.client.model2.Color2 getFooterBackStyle() {
		return RouteFactory.newRouteWithIntegerA(null, null, null, _settings, _resources);
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getOkButtonText()
	 */
	public String getOkButtonText() {
		return (_settings.screenMainButtonsTextCapitalized)
				? _settings.okLabel.toUpperCase()
				: _settings.okLabel;
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getFooterOkStyle()
	 */
	public com.bridelin.zenlaro.client.model2.Color2 getFooterOkStyle() {
		return RouteFactory.newRouteWithIntegerB(null, null, null, _settings, _resources);
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#isHeaderSeparatorVisible()
	 */
	public boolean isHeaderSeparatorVisible() {
		return (_settings.headerSeparatorLineweight != 0);
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getHeaderSeparatorStyle()
	 */
	public byte getHeaderSeparatorStyle() {
		return _settings.headerSeparatorLinestyle;
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getHeaderSeparatorWeight()
	 */
	public byte getHeaderSeparatorWeight() {
		return _settings.headerSeparatorLineweight;
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#isFooterSeparatorVisible()
	 */
	public boolean isFooterSeparatorVisible() {
		return (_settings.footerSeparatorLineweight != 0);
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getFooterSeparatorStyle()
	 */
	public byte getFooterSeparatorStyle() {
		return _settings.footerSeparatorLinestyle;
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getFooterSeparatorWeight()
	 */
	public byte getFooterSeparatorWeight() {
		return _settings.footerSeparatorLineweight;
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getMessageStyle()
	 */
	public com.bridelin.zenlaro.client.model2.Color2 getMessageStyle() {
		return _leftColor;
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getValueStyle()
	 */
	public com.bridelin.zenlaro.client.model2.Color2 getValueStyle() {
		return _bottomColor;
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getCaptionStyle()
	 */
	public com.bridelin.zenlaro.client.model2.Color2 getCaptionStyle() {
		return _centerColor;
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getSyncIcon()
	 */
	public Object getSyncIcon() {
		int id;
		// Before prepare _status is 0, which falls to the default id 452.
		switch (_status) {
			case 266:
				id = 451;
				break;
			case 276:
				id = 454;
				break;
			case 277:
			case 799:
			case 800:
				id = 453;
				break;
			default:
				id = 452;
		}

		return _resources.getCustomIcon((short) id);
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getStatusText()
	 */
	public String getStatusText() {
		return _syncManager.getStatusText(true);
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getStatusStyle()
	 */
	public com.bridelin.zenlaro.client.model2.Color2 getStatusStyle() {
		return _topColor;
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getMessages()
	 */
	public com.bridelin.zenlaro.client.g.c.answer.OptionKind[] getMessages() {
		return _messages;
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getScale()
	 */
	public double getScale() {
		// Scale is stored as a percentage, e.g. 150 gives 1.5.
		return _settings.fontSizeMultiplier / 100.0;
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getShadowColor()
	 */
	public com.bridelin.zenlaro.client.model2.Color2 getShadowColor() {
		return _settings.shadowColor;
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getBorderColor()
	 */
	public com.bridelin.zenlaro.client.model2.Color2 getBorderColor() {
		return _settings.clearColor;
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getLineColor()
	 */
	public com.bridelin.zenlaro.client.model2.Color2 getLineColor() {
		return _settings.dialogPopupColor;
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getFillPaint()
	 */
	public Paint2 getFillPaint() {
		return _settings.borderPaint;
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getStrokePaint()
	 */
	public Paint2 getStrokePaint() {
		return _settings.whitePaint;
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getColorScheme()
	 */
	public com.bridelin.zenlaro.client.model2.ColorScheme getColorScheme() {
		return (_resources.options);
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getValueProvider()
	 */
	public com.bridelin.zenlaro.client.model2.ValueProvider getValueProvider() {
		return _resources.optionsHandler;
	}


	/**
	 * @see com.bridelin.zenlaro.client.view.Frame#getProperty(int)
	 */
	public Object getProperty(int index) {
		return _settings.getCachedValue(index);
	}


	/**
	 * @see com.bridelin.zenlaro.client.event.State#getBusy()
	 */
	public Boolean getBusy() {
		return Boolean.FALSE;
	}


	/**
	 * @see com.bridelin.zenlaro.client.event.State#resetsQueues()
	 */
	public boolean resetsQueues() {
		return false;
	}


	/**
	 * @see com.bridelin.zenlaro.client.event.State#getBlocking()
	 */
	public Boolean getBlocking() {
		return Boolean.FALSE;
	}


	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "ControllerStateSyncDone=[" +
		"_syncManager=" + _syncManager +
		" _status=" + _status +
		"; _numMoveletsSynced=" + _numMoveletsSynced + "]";
	}
}
