/*
 * Shows a read-only information screen as a list of rows. Each row is a MenuItem with a title and
 * a value, and the list is built once in the constructor. A non-nested instance lists general,
 * synchronization, participant, device, memory and legal details. A nested instance lists the used
 * libraries and the licenses they reference. The per-position row getters read the same items
 * vector, so a position must lie between zero and getSpan() minus one. dispatchOther switches
 * between the two modes by building a fresh instance with the same session and parent, or returns
 * to the parent state.
 */
package com.bridelin.zenlaro.client.state;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ControllerStateMenuInfo extends ControllerState implements com.bridelin.zenlaro.client.view.Cell, com.bridelin.zenlaro.client.view.Group {

	/**
	 * Environment names, checked in this order by buildInfoItems to label the sync URL; a later
	 * match overrides an earlier one.
	 */
	public final static String[] ENVIRONMENTS = { "Development", "Quality", "Demo", "Production" };
	/**
	 * True for the library and license list, false for the main info list; it picks the styles,
	 * the back button text and what event 241 does.
	 */
	private boolean nested = false;

	private final com.bridelin.zenlaro.client.manager.EngineConfig state;
	private final com.bridelin.zenlaro.client.customization.CustomizationApplier context;
	private final com.bridelin.zenlaro.client.license.LicenseRegistry licenseRegistry;

	private final com.bridelin.zenlaro.client.event.State parent;
	private final com.bridelin.zenlaro.client.event.Session properties;
	private final com.bridelin.zenlaro.client.codec2.ValueCodec strings;
	private final int year;

	/**
	 * Rows of the screen in display order; filled only during construction and then read by
	 * position.
	 */
	private final Vector items;

	private final com.bridelin.zenlaro.client.model2.Color2 valueStyle;
	private final com.bridelin.zenlaro.client.model2.Color2 labelStyle;
	private final com.bridelin.zenlaro.client.model2.Color2 headerStyle;
	private final com.bridelin.zenlaro.client.model2.Color2 clickableStyle;

	/**
	 * The boolean picks the mode: true builds the library rows and false builds the info rows. The
	 * state and parent are kept so that dispatchOther can build the other mode with the same
	 * context.
	 */
	public ControllerStateMenuInfo(com.bridelin.zenlaro.client.manager.ManagerFactory _state, com.bridelin.zenlaro.client.event.State _parent, boolean _context) {
		super(_state);

		this.state = _state.config;
		this.context = _state.customization;
		this.licenseRegistry = _state.licenseManager.getRegistry();

		this.parent = _parent;
		this.properties = _state.session;
		this.strings = _state.codec;

		final Calendar calendar = Calendar.getInstance();
		if(_state.clock.enabled) {
			calendar.setTimeInMillis(_state.clock.currentTime());
		}

		// Calendar field 1 is Calendar.YEAR.
		this.year = calendar.get(1);

		this.items = new Vector();
		this.nested = _context;
		// The two modes differ only in the second byte of the label and header styles (0 nested, 1
		// otherwise). Colour indexes 49 to 51 of the options are shared.
		if(_context) {
			this.valueStyle = new com.bridelin.zenlaro.client.model2.Color2((byte) 1, (byte) 1, this.context.options.getColor(49));
			this.labelStyle = new com.bridelin.zenlaro.client.model2.Color2((byte) 0, (byte) 0, this.context.options.getColor(50));
			this.headerStyle = new com.bridelin.zenlaro.client.model2.Color2((byte) 0, (byte) 0, this.context.options.getColor(51));
			this.buildLibraryItems();
		} else {
			this.valueStyle = new com.bridelin.zenlaro.client.model2.Color2((byte) 1, (byte) 1, this.context.options.getColor(49));
			this.labelStyle = new com.bridelin.zenlaro.client.model2.Color2((byte) 0, (byte) 1, this.context.options.getColor(50));
			this.headerStyle = new com.bridelin.zenlaro.client.model2.Color2((byte) 0, (byte) 1, this.context.options.getColor(51));
			this.buildInfoItems();
		}
		// Style for section rows, applied by getValueColor; set after either build because the
		// builders do not read it.
		this.clickableStyle = new com.bridelin.zenlaro.client.model2.Color2((byte) 1, (byte) 1, this.context.options.getColor(48));
	}

	@Override
	public final com.bridelin.zenlaro.client.event.State prepare() {
		return this;
	}

	@Override
	public final int getEventId() {
		return 6;
	}

	@Override
	public final Integer[] getTimeouts() {
		return null;
	}

	@Override
	public final boolean acceptsAnyTrack() {
		return false;
	}

	@Override
	public final com.bridelin.zenlaro.client.event2.Element getAction() {
		return this;
	}

	@Override
	public final com.bridelin.zenlaro.client.form.events.ScreenProvider getTransition() {
		return null;
	}

	@Override
	public final boolean isStable() {
		return false;
	}

	@Override
	protected final String[] getArguments() {
		return new String[0];
	}

	/**
	 * Event 215 opens the nested library list. Event 240 always returns to the parent. Event 241
	 * goes from the library list back to a fresh info list, and from the info list to the parent.
	 * Any other event keeps this state.
	 */
	@Override
	protected final com.bridelin.zenlaro.client.event.State dispatchOther(int _event, com.bridelin.zenlaro.client.event.Data _content) throws Exception {
		com.bridelin.zenlaro.client.event.State result = this;

		switch(_event) {
		case 215:
			result = new ControllerStateMenuInfo(this.session, this.parent, true);
			break;

		// Example: on the info screen nested is false, so the break is skipped and control reaches
		// case 240, which returns the parent.
		case 241:
			if(this.nested) {
				result = new ControllerStateMenuInfo(this.session, this.parent, false);
				break;
			}
			// not nested: falls through and returns to the parent

		case 240:
			result = this.parent;
			break;

		default:
			break;
		}
		return result;
	}

	@Override
	public final boolean isVibrate() {
		return false;
	}

	@Override
	public final com.bridelin.zenlaro.client.event.Level getSoundLevel() {
		return null;
	}

	@Override
	public final String getScreenTitle() {
		return this.state.screenTitleTextCapitalized ? this.strings.decrypt("info-title").toUpperCase() : this.strings.decrypt("info-title");
	}

	/**
	 * A missing header alignment setting falls back to 0.
	 */
	@Override
	public final byte getTitleAlignment() {
		final Byte alignment = this.state.headerTextAlignment;
		return alignment != null ? alignment.byteValue() : (byte) 0;
	}

	@Override
	public final com.bridelin.zenlaro.client.model2.Color2 getTitleStyle() {
		return com.bridelin.zenlaro.client.h.factory.RouteFactory.newRouteWithFlag(false, null, null, this.state, this.context);
	}

	@Override
	public final Object getScreenTypeIcon() {
		return this.state.screentypeIconsVisible ? this.context.getCustomIcon((short) 53) : null;
	}

	/**
	 * One row per item, section headers included.
	 */
	@Override
	public final int getSpan() {
		return this.items.size();
	}

	@Override
	public final com.bridelin.zenlaro.client.model2.ColorScheme getColorScheme() {
		return this.context.options;
	}

	@Override
	public final com.bridelin.zenlaro.client.model2.ValueProvider getValueProvider() {
		return this.context.optionsHandler;
	}

	@Override
	public final Object getProperty(int _index) {
		return this.state.getCachedValue(_index);
	}

	@Override
	public final boolean isSideNavEnabled() {
		return this.state.showSideNav;
	}

	@Override
	public final boolean isMenuChanged() {
		return this.session.listManager.hasChanged();
	}

	@Override
	public final boolean isCompact() {
		return this.state.moveletCount;
	}

	@Override
	public final com.bridelin.zenlaro.client.b.c.listing.PreparedMenuHierarchy getHierarchy() {
		return this.session.listManager.buildTree(new String[0], null, false);
	}

	@Override
	public final com.bridelin.zenlaro.client.b.c.listing.CategoryPath[] getPaths() {
		return null;
	}

	/**
	 * The nested screen uses the decoded "command-back" text, and the info screen uses the
	 * configured back label. Either is upper-cased when the main-button capitalization flag is
	 * set.
	 */
	@Override
	public final String getBackButtonText() {
		return this.state.screenMainButtonsTextCapitalized ? (this.nested ? this.strings.decrypt("command-back").toUpperCase() : this.state.backLabel.toUpperCase()) : (this.nested ? this.strings.decrypt("command-back") : this.state.backLabel);
	}

	@Override
	public final com.bridelin.zenlaro.client.model2.Color2 getFooterBackStyle() {
		return com.bridelin.zenlaro.client.h.factory.RouteFactory.newRouteWithIntegerA(null, null, null, this.state, this.context);
	}

	@Override
	public final String getOkButtonText() {
		return this.state.screenMainButtonsTextCapitalized ? this.session.codec.decrypt("command-ok").toUpperCase() : this.session.codec.decrypt("command-ok");
	}

	@Override
	public final com.bridelin.zenlaro.client.model2.Color2 getFooterOkStyle() {
		return com.bridelin.zenlaro.client.h.factory.RouteFactory.newRouteWithIntegerB(null, null, null, this.state, this.context);
	}

	/**
	 * Section rows (value byte 9) give 3, wrapped rows give 2, and all other rows, or a null item,
	 * give 1.
	 */
	@Override
	public final byte getNamedByte(int _position) {
		byte result;
		if(this.getValueByte(_position) == 9) {
			result = 3;
		} else {
			final com.bridelin.zenlaro.client.view.MenuItem item = (com.bridelin.zenlaro.client.view.MenuItem) this.items.get(_position);
			result = item != null && item.wrapped ? (byte) 2 : (byte) 1;
		}
		return result;
	}

	@Override
	public final Object getObject(int _position) {
		return null;
	}

	@Override
	public final String getRecordText(int _position) {
		final com.bridelin.zenlaro.client.view.MenuItem item = (com.bridelin.zenlaro.client.view.MenuItem) this.items.get(_position);
		return item != null ? item.title : null;
	}

	@Override
	public final byte getByteValue(int _position) {
		return 0x00;
	}

	/**
	 * Section rows take the clickable style and every other row takes the value style.
	 */
	@Override
	public final com.bridelin.zenlaro.client.model2.Color2 getValueColor(int _position) {
		final com.bridelin.zenlaro.client.view.MenuItem item = (com.bridelin.zenlaro.client.view.MenuItem) this.items.get(_position);
		return item != null && item.section ? this.clickableStyle : this.valueStyle;
	}

	@Override
	public final String getText(int _position) {
		final com.bridelin.zenlaro.client.view.MenuItem item = (com.bridelin.zenlaro.client.view.MenuItem) this.items.get(_position);
		return item != null ? item.value : null;
	}

	@Override
	public final byte getNamedValueByte(int _position) {
		return 0x00;
	}

	/**
	 * Rows flagged as URL or event links take the header style for their label; the rest take the
	 * label style.
	 */
	@Override
	public final com.bridelin.zenlaro.client.model2.Color2 getRecordColor(int _position) {
		final com.bridelin.zenlaro.client.view.MenuItem item = (com.bridelin.zenlaro.client.view.MenuItem) this.items.get(_position);
		return item != null && (item.link || item.action) ? this.headerStyle : this.labelStyle;
	}

	@Override
	public final int readIntAt(int _position) {
		return this.context.options.getColor(47);
	}

	@Override
	public final byte readByteAt(int _position) {
		return 1;
	}

	/**
	 * 9 marks a section header row and 8 a plain value row; getNamedByte depends on this 9.
	 */
	@Override
	public final byte getValueByte(int _position) {
		final com.bridelin.zenlaro.client.view.MenuItem item = (com.bridelin.zenlaro.client.view.MenuItem) this.items.get(_position);
		return item != null && item.section ? (byte) 9 : (byte) 8;
	}

	@Override
	public final boolean isEventLink(int _position) {
		final com.bridelin.zenlaro.client.view.MenuItem item = (com.bridelin.zenlaro.client.view.MenuItem) this.items.get(_position);
		return item != null && item.action;
	}

	@Override
	public final boolean isUrlLink(int _position) {
		final com.bridelin.zenlaro.client.view.MenuItem item = (com.bridelin.zenlaro.client.view.MenuItem) this.items.get(_position);
		return item != null && item.link;
	}

	@Override
	public final Boolean getBusy() {
		return Boolean.TRUE;
	}

	@Override
	public final Boolean getBlocking() {
		return null;
	}

	@Override
	public final boolean resetsQueues() {
		return false;
	}

	@Override
	public final boolean isHeaderSeparatorVisible() {
		return this.state.headerSeparatorLineweight != 0;
	}

	@Override
	public final byte getHeaderSeparatorStyle() {
		return this.state.headerSeparatorLinestyle;
	}

	@Override
	public final byte getHeaderSeparatorWeight() {
		return this.state.headerSeparatorLineweight;
	}

	@Override
	public final boolean isFooterSeparatorVisible() {
		return this.state.footerSeparatorLineweight != 0;
	}

	@Override
	public final byte getFooterSeparatorStyle() {
		return this.state.footerSeparatorLinestyle;
	}

	@Override
	public final byte getFooterSeparatorWeight() {
		return this.state.footerSeparatorLineweight;
	}

	/**
	 * The multiplier is a percentage, so 125 gives a scale of 1.25.
	 */
	@Override
	public final double getScale() {
		return ((double) this.state.fontSizeMultiplier) / 100;
	}

	@Override
	public final String toString() {
		return "ControllerStateMenuInfo=[_managerFactory=" + this.session + "]";
	}

	/**
	 * Adds the sections in a fixed order, each a header row followed by its value rows. Empty
	 * strings stand in for missing properties. The two sync-time rows are left out if their
	 * computation throws. The privacy policy row is added only when that property is not blank.
	 */
	private void buildInfoItems() {

		final com.bridelin.zenlaro.client.license.LicenseRegistry registry = this.session.licenseManager.getRegistry();

		// No default is given, so an absent SyncURL stays null.
		final String url = this.properties.resolve("SyncURL", null);

		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("General", "General", false, false, false, true));

		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Vendor", this.properties.resolve("Vendor", ""), false, false, false, false));
		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Info-URL", this.properties.resolve("Info-URL", ""), false, false, false, false));
		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Version", this.properties.resolve("Version", ""), false, false, false, false));
		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Build", this.properties.resolve("Build", ""), false, false, false, false));
		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Core", "2.5.33", false, false, false, false));
		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Language", this.state.language, false, false, false, false));

		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Synchronization", "Synchronization", false, false, false, true));

		// label the sync URL with the configured environment it belongs to
		String system = url;
		// Any exception during the environment lookup falls back to showing the raw URL.
		try {
			// Each environment whose configured "System-<name>" value occurs in the URL sets the
			// label to "System-<name>-Label", and the URL itself is the fallback; with several
			// matches the last one in ENVIRONMENTS wins.
			for(int n = 0; n < ControllerStateMenuInfo.ENVIRONMENTS.length; n++)
				if(url.indexOf(this.properties.resolve("System-" + ControllerStateMenuInfo.ENVIRONMENTS[n], "")) != -1)
					system = this.properties.resolve("System-" + ControllerStateMenuInfo.ENVIRONMENTS[n] + "-Label", url);
		} catch(final Exception exc) {
			system = url;
		}
		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("System", system, false, false, false, false));

		final String _uri = url.toLowerCase();
		final boolean secure = _uri.indexOf("https://") != -1;
		final boolean insecure = _uri.indexOf("http://") != -1;
		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Sync Protocol", secure == insecure ? "potentially HTTP" : secure ? "HTTPS" : "HTTP", false, false, false, false));

		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Push host address", com.bridelin.util.StringUtils2.toStringOrEmpty(this.state.getPushId()), false, false, false, false));

		// One timestamp is read so that both sync rows measure from the same moment.
		final long _now = System.currentTimeMillis();

		try {
			// Milliseconds since the last sync are turned into whole seconds. The limit is
			// 31,536,000 seconds, and anything at or above it shows "-".
			final long _duration = (_now - this.state.lastRunTime) / 1000;
			// durations of a year or more are not shown
			final boolean _plausible = _duration < 3600 * 24 * 365;

			final String _value;
			if(_plausible) {
				// With the session clock enabled only the elapsed time is shown. Otherwise the
				// name that strings gives for the timestamp comes first and the elapsed time
				// follows in parentheses.
				_value = this.session.clock.enabled ? ControllerStateMenuInfo.formatDuration(_duration) : (this.strings.getNameById(this.state.lastRunTime) + "  (" + ControllerStateMenuInfo.formatDuration(_duration) + ")");
			} else {
				_value = "-";
			}
			this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Last sync", _value, false, false, false, false));
		} catch(final Exception _exception) {
		}

		try {
			// Same rule as the row above, applied to the last full sync time.
			final long _duration = (_now - this.state.lastSyncTime) / 1000;
			final boolean _plausible = _duration < 3600 * 24 * 365;

			final String _value;
			if(_plausible) {
				_value = this.session.clock.enabled ? ControllerStateMenuInfo.formatDuration(_duration) : this.strings.getNameById(this.state.lastSyncTime) + "  (" + ControllerStateMenuInfo.formatDuration(_duration) + ")";
			} else {
				_value = "-";
			}
			this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Last full sync", _value, false, false, false, false));
		} catch(final Exception _exception) {
		}

		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Participant", "Participant", false, false, false, true));
		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Participant ID", Long.toString(this.state.userId), false, false, false, false));
		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Install ID", Integer.toString(this.state.installId), false, false, false, false));
		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Device ID", Integer.toString(registry.getDeviceHash()), false, false, false, false));
		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Sync ID", Integer.toString(this.state.clientId), false, false, false, false));
		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Device address", com.bridelin.util.StringUtils2.toStringOrEmpty(this.state.configKey), false, false, false, false));

		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Device", "Device", false, false, false, true));

		final String _os = registry.getOsName();
		final String _osVersion = registry.getOsVersion();
		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("OS", com.bridelin.util.StringUtils2.toStringOrEmpty(_os) + " " + com.bridelin.util.StringUtils2.toStringOrEmpty(_osVersion), false, false, false, false));
		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("OS Build", com.bridelin.util.StringUtils2.toStringOrEmpty(registry.getBuild()), false, false, false, false));
		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("OS Architecture", com.bridelin.util.StringUtils2.toStringOrEmpty(registry.getArchitecture()), false, false, false, false));

		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Device model", com.bridelin.util.StringUtils2.toStringOrEmpty(registry.getModel()), false, false, false, false));
		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("System language", com.bridelin.util.StringUtils2.toStringOrEmpty(registry.getLanguage()), false, false, false, false));

		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Memory", "Memory", false, false, false, true));
		// Each memory value is the store figure divided by 1024 with "k" appended; if the call
		// throws, the exception text is shown in its place.
		String memory = null;
		try {
			memory = Integer.toString(this.session.dataStore.capacity() / 1024) + "k";
		} catch(final Exception exception) {
			memory = exception.toString();
		}
		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Min available", memory, false, false, false, false));
		try {
			memory = Integer.toString(this.session.dataStore.size() / 1024) + "k";
		} catch(final Exception exception) {
			memory = exception.toString();
		}
		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Max available", memory, false, false, false, false));

		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Legal", "Legal", false, false, false, true));
		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Open source software", "Licenses", true, true, false, false));

		// The row appears only when PrivacyPolicy resolves to a non-blank value.
		final String privacypolicy = this.properties.resolve("PrivacyPolicy", null);
		if(!com.bridelin.util.StringUtils2.isBlank(privacypolicy))
			this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("PrivacyPolicy", privacypolicy, true, false, true, false));
		// The trailing newline is part of the value text; the end year comes from the year field.
		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Copyright", "Zenlaro Client (c) 2007 - " + this.year + "\n", true, false, false, false));
	}

	/**
	 * Gathers the built-in and registry libraries into one list and sorts it. Each library gets
	 * one row, and its label is built from the name, the full name and the short license name.
	 * After that comes a "Licenses" section with one row per distinct license id that appears in
	 * License.LICENSES.
	 */
	private void buildLibraryItems() {

		this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Used libraries", "Used libraries", false, false, false, true));

		final Vector libraries = new Vector();

		libraries.add(new com.bridelin.zenlaro.client.license.License("The Legion Of The Bouncy Castle", "", "http://www.bouncycastle.org", (byte) 2));

		libraries.add(new com.bridelin.zenlaro.client.license.License("freeSFX", "", "http://www.freesfx.co.uk", (byte) 0));

		libraries.add(new com.bridelin.zenlaro.client.license.License("Commons Validator", "", "https://commons.apache.org/proper/commons-validator/", (byte) 1));

		// libraries contributed by the platform
		final com.bridelin.zenlaro.client.license.License[] registeredLibraries = this.session.licenseManager.getRegistry().getLibraries();
		for(int i = 0; i < registeredLibraries.length; i++)
			libraries.add(registeredLibraries[i]);

		// The whole list is sorted once, so the registry entries mix with the built-in ones.
		com.bridelin.zenlaro.client.search2.QuickSorter.sort(libraries);

		// licenses referenced by the listed libraries
		final Hashtable used = new Hashtable();
		// Example: a library named "X" with a blank full name and an id whose LICENSES entry has
		// three strings gets the label "X (<entry 0>)", and its url becomes the row value.
		for(int n = 0; n < libraries.size(); n++) {

			final com.bridelin.zenlaro.client.license.License library = (com.bridelin.zenlaro.client.license.License) libraries.get(n);
			final StringBuffer label = new StringBuffer();
			label.append(library.name);
			if(!com.bridelin.util.StringUtils2.isBlank(library.fullName)) {
				label.append(" ");
				label.append(library.fullName);
			}
			// A LICENSES entry is read as short name, full name, then URL; an entry of any other
			// length adds no short name.
			final String[] licenseConfig = (String[]) com.bridelin.zenlaro.client.license.License.LICENSES.get(Byte.valueOf(library.id));
			final String shortName = licenseConfig != null && licenseConfig.length == 3 ? licenseConfig[0] : "";
			if(!com.bridelin.util.StringUtils2.isBlank(shortName)) {
				label.append(" (");
				label.append(shortName);
				label.append(")");
			}
			this.items.add(new com.bridelin.zenlaro.client.view.MenuItem(label.toString(), library.url, true, false, false, false));
			// Each license id is recorded once, however many libraries use it; ids missing from
			// LICENSES get no license row.
			final Byte id = Byte.valueOf(library.id);
			if(!used.containsKey(id) && com.bridelin.zenlaro.client.license.License.LICENSES.containsKey(id))
				used.put(id, com.bridelin.zenlaro.client.license.License.LICENSES.get(id));
		}

		// Hashtable key enumeration order is not defined, so the license rows are not sorted.
		if(used.size() > 0) {

			this.items.add(new com.bridelin.zenlaro.client.view.MenuItem("Licenses", "Licenses", false, false, false, true));
			for(final Enumeration e = used.keys(); e.hasMoreElements();) {

				final String[] config = (String[]) used.get(e.nextElement());
				// Label is the full license name followed by the short name in parentheses, and
				// the value is the license URL.
				this.items.add(new com.bridelin.zenlaro.client.view.MenuItem(new StringBuffer().append(config[1]).append(" (").append(config[0]).append(")").toString(), config[2], true, true, false, false));
			}
		}
	}

	// formats seconds as hh:mm:ss
	private static String formatDuration(long _duration) {
		// Whole hours, then minutes within the hour, then seconds within the minute, each padded
		// left to width 2. For example, 3725 seconds gives 1, 62 % 60 = 2 and 5.
		return com.bridelin.util.StringUtils2.padLeft(2, Long.toString(_duration / 3600)) + ":" + com.bridelin.util.StringUtils2.padLeft(2, com.bridelin.util.StringUtils2.padLeft(2, Long.toString(_duration / 60 % 60))) + ":" + com.bridelin.util.StringUtils2.padLeft(2, Long.toString(_duration % 60));
	}
}
