/*
 * Builds and runs the options screen. The constructor picks which option keys to show from
 * configuration and capability flags, groups them by category, and flattens them into one list of
 * category header strings and Integer option keys. The list view asks getItem, getRecordText and
 * the style getters for rows by index, and getItem turns each key into a fresh form item filled
 * with the current setting. An edited value arrives as event 244: dispatchOther writes it to the
 * settings, may run resets or database tasks, and records the follow-up in pendingIndex and three
 * flags, which getTransition and onChange then pass to the screen listener.
 */
package com.bridelin.zenlaro.client.state;

import com.bridelin.movelet.Converter;
import com.bridelin.zenlaro.client.manager.EngineConfig;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.manager.OptionsReset;
import com.bridelin.zenlaro.client.customization.CustomizationApplier;
import com.bridelin.zenlaro.client.b.c.listing.CategoryPath;
import com.bridelin.zenlaro.client.b.c.listing.PreparedMenuHierarchy;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.h.factory.RouteFactory;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.Level;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.form.events.ChangeListener;
import com.bridelin.zenlaro.client.form.events.IndexedValue;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;
import com.bridelin.zenlaro.client.callbacks.ItemListener;
import com.bridelin.zenlaro.client.form.items.BooleanItem;
import com.bridelin.zenlaro.client.form.items.ChoiceItem;
import com.bridelin.zenlaro.client.form.items.ConditionalItem;
import com.bridelin.zenlaro.client.form.items.FormItem;
import com.bridelin.zenlaro.client.form.items.IndexedLabel;
import com.bridelin.zenlaro.client.form.items.InputItem;
import com.bridelin.zenlaro.client.form.items.LongItem;
import com.bridelin.zenlaro.client.form.items.OptionItem;
import com.bridelin.zenlaro.client.form.items.StringItem;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.view.Group;
import com.bridelin.zenlaro.client.view.Legend;
import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.context.config.TypedListener;
import com.bridelin.zenlaro.client.queue.StringQueue;
import com.bridelin.zenlaro.client.stream.ServerEndpoint;
import com.bridelin.util.DataUtils;
import com.bridelin.util.NumberUtils;
import com.bridelin.util.StringUtils2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Serves as the controller state, the row source and the change listener for the same screen, so
 * every interface method reads from the shared items list and settings.
 */
public final class ControllerStateMenuOptions extends ControllerState implements Legend, Group, ChangeListener {
	/**
	 * Auto-sync choices in minutes; getItem converts stored milliseconds to minutes and
	 * dispatchOther multiplies back by 60,000, so the largest choice, 1440, is stored as
	 * 86,400,000 ms, which still fits in an int.
	 */
	public static final int[] autoSyncValues = { 0, 1, 3, 10, 30, 60, 240, 480, 1440 };
	/**
	 * Minimize delay choices in minutes, converted with the same 60,000 factor as auto-sync.
	 */
	public static final int[] minimizeValues = { 1, 3, 10, 30 };
	public static final int[] minSearchItemsValues = { 0, 5, 10, 15, 20 };
	/**
	 * Shared by the main and category style options: 0 selects the variable style flag, 1 and 2
	 * are stored as the fixed style.
	 */
	public static final int[] mainScreenStyleValues = { 0, 1, 2 };
	public static final int[] signatureStrokeWidths = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
	public static final int[] uploadRateValues = { 0, 5, 10, 15, 20, 25, 50, 75, 100 };
	public static final int[] downloadRateValues = { 0, 10, 20, 30, 40, 50, 75, 100, 125 };
	public static final int[] regressionValues = { 0, 25, 50, 75, 100 };
	public static final int[] signalLevelValues = { 0, 1, 2, 3, 4 };
	/**
	 * Font size choices in percent; getScale divides the stored multiplier by 100, so 125 gives a
	 * scale of 1.25.
	 */
	public static final int[] fontSizeValues = { 75, 80, 85, 90, 95, 100, 105, 110, 115, 120, 125, 150, 175, 200 };

	/**
	 * The order of this array is the order of sections on screen, because buildItemList walks it;
	 * platform options come after the four built-in categories, and only the dummy category can
	 * follow them.
	 */
	private static final String[] categoryKeys = { "options-category-sync", "options-category-general", "options-category-data", "options-category-interface", "options-category-platform", "options-category-dummy"};

	/**
	 * Number of header rows put into items; added to nonPlatformItemCount it gives the row index
	 * where platform options begin.
	 */
	private int categorySectionCount;
	/**
	 * Maps each category key to a Vector of Integer option keys; all six vectors exist from
	 * construction, so getCategory returns a vector for every key in categoryKeys.
	 */
	private final Hashtable categories = new Hashtable();
	/**
	 * Row to reselect after a change, or -1 when none is pending.
	 */
	private int pendingIndex = -1;
	/**
	 * Set by dispatchOther and read by getTransition and onChange; in onChange a reload takes
	 * precedence over reselecting pendingIndex.
	 */
	private boolean reloadRequested = false;
	private boolean refreshRequested = false;
	private boolean changed = false;
	/**
	 * Flattened rows: String entries are category header keys and Integer entries are option keys,
	 * either built-in keys below 80 or platform property ids.
	 */
	private Vector items = new Vector();

	private final EngineConfig settings;
	private final CustomizationApplier resources;
	private final ValueCodec texts;
	private final State state;
	private final Clock capabilities;
	private final TypedListener platformOptions;
	private final StringQueue fontTypes;
	private Color2 itemDrawable;
	private Color2 headerDrawable;
	private Color2 categoryDrawable;
	/**
	 * Counts the option keys of every category except platform, the dummy category included; taken
	 * once at construction.
	 */
	private int nonPlatformItemCount;
	private int platformItemCount;

	public ControllerStateMenuOptions(final ManagerFactory session, final State state) {
		this(session, state, null);
	}

	/**
	 * With dummyItems given, its bytes become the only option keys, placed in the dummy category
	 * without any availability check and shown without a header; otherwise each built-in option is
	 * added only when its availability flag, and for some a capability or data check, holds.
	 */
	public ControllerStateMenuOptions(final ManagerFactory session, final State state, final byte[] dummyItems) {
		super(session);

		settings = session.config;
		resources = session.customization;
		texts = session.codec;
		this.state = state;
		capabilities = session.clock;
		// Can be null; in that case getItem and dispatchOther treat no row or key as a platform
		// option.
		platformOptions = this.session.storage.getListener();
		fontTypes = session.storage.getAssetStore();

		// The three row styles are fixed at construction from colors of the options color scheme.
		itemDrawable = new Color2((byte) 1, (byte) 1, resources.options.getColor(49));
		headerDrawable = new Color2((byte) 0, (byte) 1, resources.options.getColor(50));
		categoryDrawable = new Color2((byte) 1, (byte) 1, resources.options.getColor(48));

		// Every category vector is created up front, even ones that stay empty, because
		// getCategory and buildItemList expect each key to be present.
		categories.put(categoryKeys[0], new Vector());
		categories.put(categoryKeys[2], new Vector());
		categories.put(categoryKeys[1], new Vector());
		categories.put(categoryKeys[3], new Vector());
		categories.put(categoryKeys[4], new Vector());
		categories.put(categoryKeys[5], new Vector());

		if (dummyItems != null) {
			for (int i = 0; i < dummyItems.length; i++) {
				// Each byte is boxed as an Integer key, so dummy keys go through the same switch
				// in getItem as built-in ones.
				getCategory("options-category-dummy").addElement(new Integer(dummyItems[i]));
			}
		} else {
			// Auto-sync and push each need a clock capability on top of their feature flag.
			if (capabilities.enabled && settings.autoSyncAvailable) getCategory("options-category-sync").addElement(new Integer(0));
			if (capabilities.step > 0 && settings.pushAvailable) getCategory("options-category-sync").addElement(new Integer(1));
			if (settings.ringtoneAvailable) getCategory("options-category-sync").addElement(new Integer(2));
			if (settings.uploadRateAvailable) getCategory("options-category-sync").addElement(new Integer(22));
			if (settings.downloadRateAvailable) getCategory("options-category-sync").addElement(new Integer(23));
			if (settings.regressionAvailable) getCategory("options-category-sync").addElement(new Integer(24));
			// The signal level option also needs version info from storage.
			if (settings.signalLevelAvailable && this.session.storage.getVersionInfo() != null) getCategory("options-category-sync").addElement(new Integer(25));

			// The language choice is offered only when more than one language key exists, since
			// one language leaves nothing to pick.
			if (settings.languageAvailable && texts.getKeys() != null && texts.getKeys().length > 1) getCategory("options-category-general").addElement(new Integer(18));
			if (capabilities.secure && this.settings.isPasswordConfigured()) getCategory("options-category-general").addElement(new Integer(11));
			if (settings.passwordSlot1Available) getCategory("options-category-general").addElement(new Integer(5));
			if (settings.passwordSlot2Available) getCategory("options-category-general").addElement(new Integer(6));
			if (settings.passwordSlot3Available) getCategory("options-category-general").addElement(new Integer(7));
			if (settings.moduleConnectionAvailable) getCategory("options-category-general").addElement(new Integer(8));

			// Soft, master data and document resets share one availability flag and are added
			// together.
			if (settings.dataResetAvailable) {
				getCategory("options-category-data").addElement(new Integer(9));
				getCategory("options-category-data").addElement(new Integer(26));
				getCategory("options-category-data").addElement(new Integer(27));
			}
			if (settings.hardResetAvailable) getCategory("options-category-data").addElement(new Integer(10));
			if (settings.optimizeMainAvailable) getCategory("options-category-data").addElement(new Integer(16));
			if (settings.optimizeMasterdataAvailable) getCategory("options-category-data").addElement(new Integer(17));

			// The font type option needs an asset store, since getItem reads the available fonts
			// from it.
			if (fontTypes != null && settings.fontTypeAvailable) getCategory("options-category-interface").addElement(new Integer(33));
			if (capabilities.tracing && settings.minimizeAvailable) getCategory("options-category-interface").addElement(new Integer(3));
			if (capabilities.persistent && settings.minSearchAvailable) getCategory("options-category-interface").addElement(new Integer(4));
			if (settings.moveletCountAvailable) getCategory("options-category-interface").addElement(new Integer(12));
			// The side navigation toggle appears only when the list manager reports more than one
			// entry for the empty path.
			if (this.session.listManager.getItems(new String[0]).length > 1 && settings.sideNavAvailable) getCategory("options-category-interface").addElement(new Integer(13));
			if (settings.mainStyleAvailable) getCategory("options-category-interface").addElement(new Integer(14));
			if (settings.categoryStyleAvailable) getCategory("options-category-interface").addElement(new Integer(15));
			if (settings.silentSyncAvailable) getCategory("options-category-interface").addElement(new Integer(19));
			if (settings.showSyncResultsAvailable) getCategory("options-category-interface").addElement(new Integer(20));
			if (settings.signatureStrokeAvailable) getCategory("options-category-interface").addElement(new Integer(21));
			if (settings.fontSizeAvailable) getCategory("options-category-interface").addElement(new Integer(29));
			if (settings.syncCounterAvailable) getCategory("options-category-interface").addElement(new Integer(28));
			if (settings.syncCounterCyclesAvailable) getCategory("options-category-interface").addElement(new Integer(30));
			if (settings.downloadsAccumulatedAvailable) getCategory("options-category-interface").addElement(new Integer(31));
			if (settings.uploadsAccumulatedAvailable) getCategory("options-category-interface").addElement(new Integer(32));

			// This local array shadows the platformOptions field; only item ids whose default flag
			// is set become platform rows, and getItem checks the same flag again.
			int[] platformOptions = settings.itemIds;
			for (int i = 0; i < platformOptions.length; i++) {
				int propertyKey = platformOptions[i];
				if (settings.isDefaultFlag(propertyKey)) {
					getCategory("options-category-platform").addElement(new Integer(propertyKey));
				}
			}
		}

		// Both counts are taken before buildItemList so getItem can find the platform section by
		// index arithmetic.
		nonPlatformItemCount = countNonPlatformItems();
		platformItemCount = getCategory("options-category-platform").size();

		buildItemList();
	}

	/**
	 * Appends, per category in categoryKeys order, a header string and then that category's keys;
	 * empty categories add nothing and the dummy category adds keys without a header. Example:
	 * sync with keys 0 and 1, general with 18, and two platform ids gives [sync header, 0, 1,
	 * general header, 18, platform header, p1, p2] with categorySectionCount 3.
	 */
	private void buildItemList() {
		for (int i = 0; i < categoryKeys.length; i++) {
			String categoryKey = categoryKeys[i];
			Vector optionKeys = getCategory(categoryKey);
			if (optionKeys.size() > 0) {
				if (!StringUtils2.equalsNullSafe(categoryKey, "options-category-dummy")) {
					items.add(categoryKey);
					categorySectionCount++;
				}

				for (int optionIndex = 0; optionIndex < optionKeys.size(); optionIndex++) {
					items.add(optionKeys.get(optionIndex));
				}
			}
		}
	}

	/**
	 * Sums the sizes of all vectors except the platform one; Hashtable iteration order does not
	 * affect the sum.
	 */
	private int countNonPlatformItems() {
		int result = 0;
		for (Enumeration keys = categories.keys(); keys.hasMoreElements();) {
			String categoryKey = (String) keys.nextElement();
			if (!StringUtils2.equalsNullSafe(categoryKey, "options-category-platform")) {
				Vector optionKeys = (Vector) categories.get(categoryKey);
				result += optionKeys.size();
			}
		}

		return result;
	}

	private Vector getCategory(String categoryKey) {
		return (Vector) categories.get(categoryKey);
	}

	@Override
	public final int getItemCount() {
		return items.size();
	}

	/**
	 * Builds a new form item on each call, filled with the current setting value; header rows give
	 * null. Any failure, such as a cast on a cached platform value of the wrong type, is rethrown
	 * as a ZenlaroException carrying the row index.
	 */
	@Override
	public final FormItem getItem(final int index) {
		FormItem currentItem = null;
		try {
			if (getValueByte(index) != 9) {
				// Platform options follow all section headers and built-in options; their item keys are offset by 80
				if (this.platformOptions != null && index >= categorySectionCount + nonPlatformItemCount) {
					// With 3 headers and 3 built-in options, as in the buildItemList example, the
					// platform header sits at index 5 and rows from index 6 on are platform rows.
					int propertyKey = ((Integer) items.get(index)).intValue();
					if (this.settings.isDefaultFlag(propertyKey)) {
						// The item code is the property id plus 80, so dispatchOther can tell
						// platform changes from built-in keys below 80; id 4 becomes code 84.
						int itemKey = propertyKey + 80;

						Object propertyValue = this.settings.getCachedValue(propertyKey);
						String propertyLabel = this.platformOptions.labelAt(propertyKey);
						int propertyType = this.platformOptions.typeAt(propertyKey);

						// The platform type code picks the editor; codes without a case, such as
						// 1, get a text input showing the value as a string.
						switch (propertyType) {
							default:
								currentItem = new InputItem(itemKey, StringUtils2.toStringOrEmpty(propertyValue), propertyLabel, propertyLabel, texts.decrypt("command-ok"), texts.decrypt("command-back"), "");
								break;
							case 5:
								// Extra data with at least two entries supplies the lower and
								// upper bounds; otherwise the item is built without bounds.
								Object[] limits = (Object[]) this.platformOptions.extraAt(propertyKey);
								if (limits.length >= 2) {
									currentItem = new LongItem(itemKey, propertyLabel, Converter.toLong(propertyValue), Converter.toLong(limits[0]), Converter.toLong(limits[1]));
								} else {
									currentItem = new LongItem(itemKey, propertyLabel, Converter.toLong(propertyValue));
								}

								break;
							case 0:
								// Expects the cached value to be a Boolean; null or another type
								// throws and is wrapped below.
								currentItem = new BooleanItem(itemKey, propertyLabel, ((Boolean) propertyValue).booleanValue(), texts.decrypt("options-yes"), texts.decrypt("options-no"));
								break;
							case 2:
							case 3:
								currentItem = new ChoiceItem(itemKey, propertyLabel, (Object[]) this.platformOptions.extraAt(propertyKey), null, propertyValue, null);
								break;
							case 4:
								// Indexed choices offer the index numbers as values and the texts
								// as labels, so the value that comes back is an Integer index.
								IndexedLabel[] possibleValues = (IndexedLabel[]) this.platformOptions.extraAt(propertyKey);
								int choiceSize = possibleValues.length;
								Object[] indexedValues = new Object[choiceSize];
								String[] indexedLabels = new String[choiceSize];
								for (int choiceIndex = 0; choiceIndex < choiceSize; choiceIndex++) {
									indexedValues[choiceIndex] = new Integer(possibleValues[choiceIndex].index);
									indexedLabels[choiceIndex] = possibleValues[choiceIndex].text;
								}

								currentItem = new ChoiceItem(itemKey, propertyLabel, indexedValues, indexedLabels, propertyValue, null);
								break;
						}

						return currentItem;
					}
				}

				if (!(items.elementAt(index) instanceof String)) {
					// The item code is the key itself, so indexOfItem can match it against the key
					// sent back with a change.
					int menuIndex = ((Integer) items.elementAt(index)).intValue();
					switch (menuIndex) {
						case 0:
							int autoSyncMillis = NumberUtils.intOrZero(this.settings.getAutoSyncMillis());
							// Stored milliseconds become whole minutes: anything above 0 up to
							// 60,000 shows as 1 and larger values are rounded, so 90,000 ms shows
							// as 2 and 0 stays 0.
							int autoSyncMinutes = autoSyncMillis > 0 && autoSyncMillis <= 60000 ? 1 : (int) Math.round((double) autoSyncMillis / 60000.0D);
							currentItem = new ChoiceItem(menuIndex, texts.decrypt("options-autosync"), DataUtils.toObjectArray(autoSyncValues), null, new Integer(autoSyncMinutes), texts.decrypt("options-minutes-abbreviation"));
							break;
						case 1:
							currentItem = new BooleanItem(menuIndex, texts.decrypt("options-push"), this.settings.pushEnabled, texts.decrypt("options-yes"), texts.decrypt("options-no"));
							break;
						case 2:
							currentItem = new BooleanItem(menuIndex, texts.decrypt("options-ringtone"), this.settings.ringtoneEnabled, texts.decrypt("options-yes"), texts.decrypt("options-no"));
							break;
						case 3:
							int minimizeMillis = (int) this.settings.getMinimizeMillis();
							// Integer division drops the remainder, so 600,000 ms shows as 10 and
							// 90,000 ms as 1.
							currentItem = new ChoiceItem(menuIndex, texts.decrypt("options-minimize"), DataUtils.toObjectArray(minimizeValues), null, new Integer(minimizeMillis / 60000), texts.decrypt("options-minutes-abbreviation"));
							break;
						case 4:
							long searchItemsLimit = this.settings.getSearchItemsLimit();
							currentItem = new ChoiceItem(menuIndex, texts.decrypt("options-minsearchitems"), DataUtils.toObjectArray(minSearchItemsValues), null, new Integer((int) searchItemsLimit), null);
							break;
						case 5:
						case 6:
						case 7:
							// Keys 5 to 7 map to password slots 0 to 2, labelled 1 to 3; the item
							// shows whether that slot already holds a key.
							int passwordIndex = menuIndex - 5;
							boolean passwordExists = DataUtils.isNotEmpty(session.keys[passwordIndex]);
							currentItem = new OptionItem(menuIndex, texts.decrypt("options-encryption-password") + " " + (passwordIndex + 1), texts.decrypt("options-encryption-set-password"), texts.decrypt("command-ok"), texts.decrypt("command-cancel"), texts.decrypt("options-active"), texts.decrypt("options-no"), passwordExists);
							break;
						case 8:
							String moduleConnectionText = this.settings.moduleCodePage;
							currentItem = new InputItem(menuIndex, moduleConnectionText, texts.decrypt("options-moduleconnection-codepage"), texts.decrypt("options-moduleconnection-dialog-text"), texts.decrypt("command-ok"), texts.decrypt("command-cancel"), texts.decrypt("options-moduleconnection-default"));
							break;
						case 9:
							long softResetKey;
							try {
								// Reset flags are read from the store as a bit field; soft reset
								// shows as active when the lowest bit is set, and a failed read
								// falls back to 7, the three low bits set.
								softResetKey = this.session.storage.store().readLongOr(15, 7L);
							} catch (Exception ignore) {
								softResetKey = 7L;
							}

							currentItem = new StringItem(menuIndex, texts.decrypt("options-reset-soft"), texts.decrypt("options-reset-soft"), texts.decrypt("options-resetdialog-soft"), texts.decrypt("command-ok"), texts.decrypt("command-cancel"), texts.decrypt("options-active"), texts.decrypt("options-no"), (softResetKey & 1L) == 1L);
							break;
						case 10:
							long hardResetKey;
							try {
								hardResetKey = this.session.storage.store().readLongOr(15, 7L);
							} catch (Exception ignore) {
								hardResetKey = 7L;
							}

							// Hard reset shows as active only when all three low bits are set, so
							// 7 counts but 3 does not.
							currentItem = new StringItem(menuIndex, texts.decrypt("options-reset-hard"), texts.decrypt("options-reset-hard"), texts.decrypt("options-resetdialog-hard"), texts.decrypt("command-ok"), texts.decrypt("command-cancel"), texts.decrypt("options-active"), texts.decrypt("options-no"), (hardResetKey & 7L) == 7L);
							break;
						case 11:
							ServerEndpoint endpoint = this.settings.serverEndpoint;
							currentItem = new ConditionalItem(menuIndex, endpoint, texts.decrypt("options-proxy-settings"), texts.decrypt("options-proxy-settings"), texts.decrypt("command-ok"), texts.decrypt("command-cancel"), texts.decrypt("options-active"), texts.decrypt("options-proxy-proxy"), texts.decrypt("options-proxy-port"), texts.decrypt("options-proxy-username"), texts.decrypt("password-text"), texts.decrypt("options-proxy-enabled"));
							break;
						case 12:
							boolean moveletCountShown = this.settings.moveletCount;
							currentItem = new BooleanItem(menuIndex, texts.decrypt("options-moveletCount"), moveletCountShown, texts.decrypt("options-yes"), texts.decrypt("options-no"));
							break;
						case 13:
							boolean showSideNav = this.settings.showSideNav;
							currentItem = new BooleanItem(menuIndex, texts.decrypt("options-showSideNav"), showSideNav, texts.decrypt("options-yes"), texts.decrypt("options-no"));
							break;
						case 14:
							String[] mainStyleLabels = new String[] { texts.decrypt("options-main-category-style-variable"), texts.decrypt("command-list"), texts.decrypt("command-grid") };
							// A variable style is shown as choice 0, matching how dispatchOther
							// maps 0 back to the variable flag.
							if (this.settings.mainStyleVariable) {
								currentItem = new ChoiceItem(menuIndex, texts.decrypt("options-main-screen-style"), DataUtils.toObjectArray(mainScreenStyleValues), mainStyleLabels, new Integer(0), null);
							} else {
								int mainStyle = this.settings.mainStyle;
								currentItem = new ChoiceItem(menuIndex, texts.decrypt("options-main-screen-style"), DataUtils.toObjectArray(mainScreenStyleValues), mainStyleLabels, new Integer(mainStyle), null);
							}
							break;
						case 15:
							String[] categoryStyleLabels = new String[] { texts.decrypt("options-main-category-style-variable"), texts.decrypt("command-list"), texts.decrypt("command-grid") };
							if (this.settings.categoryStyleVariable) {
								currentItem = new ChoiceItem(menuIndex, texts.decrypt("options-category-screen-style"), DataUtils.toObjectArray(mainScreenStyleValues), categoryStyleLabels, new Integer(0), null);
							} else {
								int categoryStyle = this.settings.categoryStyle;
								currentItem = new ChoiceItem(menuIndex, texts.decrypt("options-category-screen-style"), DataUtils.toObjectArray(mainScreenStyleValues), categoryStyleLabels, new Integer(categoryStyle), null);
							}
							break;
						case 16:
							currentItem = new StringItem(menuIndex, texts.decrypt("options-optimize-maindb"), texts.decrypt("options-optimize-maindb"), texts.decrypt("options-optimize-maindb"), texts.decrypt("command-ok"), texts.decrypt("command-cancel"), texts.decrypt("options-active"), texts.decrypt("options-no"), false);
							break;
						case 17:
							currentItem = new StringItem(menuIndex, texts.decrypt("options-optimize-masterdatadb"), texts.decrypt("options-optimize-masterdatadb"), texts.decrypt("options-optimize-masterdatadb"), texts.decrypt("command-ok"), texts.decrypt("command-cancel"), texts.decrypt("options-active"), texts.decrypt("options-no"), false);
							break;
						case 18:
							// Language keys are the choice values and the names read per key from
							// the codec are the labels.
							String[] languages = this.session.codec.getKeys();
							String[] languageLabels = new String[languages.length];
							for (int languageIndex = 0; languageIndex < languageLabels.length; languageIndex++) {
								languageLabels[languageIndex] = this.session.codec.readValue(languages[languageIndex]);
							}

							currentItem = new ChoiceItem(menuIndex, texts.decrypt("options-language"), languages, languageLabels, this.settings.language, null);
							break;
						case 19:
							boolean silentSync = this.settings.silentSync;
							currentItem = new BooleanItem(menuIndex, texts.decrypt("sync-silent"), silentSync, texts.decrypt("options-yes"), texts.decrypt("options-no"));
							break;
						case 20:
							boolean showSyncResults = this.settings.showSyncResults;
							currentItem = new BooleanItem(menuIndex, texts.decrypt("sync-silent-show-results"), showSyncResults, texts.decrypt("options-yes"), texts.decrypt("options-no"));
							break;
						case 21:
							int strokeWidth = this.settings.signatureStrokeWidth;
							currentItem = new ChoiceItem(menuIndex, texts.decrypt("options-signature-stroke-width"), DataUtils.toObjectArray(signatureStrokeWidths), null, new Integer(strokeWidth), "x");
							break;
						case 22:
							int uploadRate = this.settings.uploadLimit;
							currentItem = new ChoiceItem(menuIndex, texts.decrypt("options-syncqos-min-uploadrate"), DataUtils.toObjectArray(uploadRateValues), null, new Integer(uploadRate), "kB/s");
							break;
						case 23:
							int downloadRate = this.settings.downloadLimit;
							currentItem = new ChoiceItem(menuIndex, texts.decrypt("options-syncqos-min-downloadrate"), DataUtils.toObjectArray(downloadRateValues), null, new Integer(downloadRate), "kB/s");
							break;
						case 24:
							byte regression = this.settings.uploadMode;
							currentItem = new ChoiceItem(menuIndex, texts.decrypt("options-syncqos-uploadrate-regression"), DataUtils.toObjectArray(regressionValues), null, new Integer((int) regression), "%");
							break;
						case 25:
							byte signalLevelMin = this.settings.minSignalLevel;
							currentItem = new ChoiceItem(menuIndex, texts.decrypt("options-syncqos-min-signallevel"), DataUtils.toObjectArray(signalLevelValues), null, new Integer(signalLevelMin), null);
							break;
						case 26:
							long resetKey;
							try {
								// The default for a missing entry is this option's own bit, while
								// a failed read falls back to 7, whose low bits all count as set.
								resetKey = this.session.storage.store().readLongOr(15, 2L);
							} catch (Exception ignore) {
								resetKey = 7L;
							}

							currentItem = new StringItem(menuIndex, texts.decrypt("options-reset-masterdata"), texts.decrypt("options-reset-masterdata"), texts.decrypt("options-resetdialog-masterdata"), texts.decrypt("command-ok"), texts.decrypt("command-cancel"), texts.decrypt("options-active"), texts.decrypt("options-no"), (resetKey & 2L) == 2L);
							break;
						case 27:
							long resetDocumentsKey;
							try {
								resetDocumentsKey = this.session.storage.store().readLongOr(15, 4L);
							} catch (Exception ignore) {
								resetDocumentsKey = 7L;
							}

							currentItem = new StringItem(menuIndex, texts.decrypt("options-reset-documents"), texts.decrypt("options-reset-documents"), texts.decrypt("options-resetdialog-documents"), texts.decrypt("command-ok"), texts.decrypt("command-cancel"), texts.decrypt("options-active"), texts.decrypt("options-no"), (resetDocumentsKey & 4L) == 4L);
							break;
						case 28:
							boolean syncCounter = this.settings.syncCounter;
							currentItem = new BooleanItem(menuIndex, texts.decrypt("options-sync-counter"), syncCounter, texts.decrypt("options-yes"), texts.decrypt("options-no"));
							break;
						case 29:
							short fontSizeMultiplier = this.settings.fontSizeMultiplier;
							currentItem = new ChoiceItem(menuIndex, texts.decrypt("options-font-size-multiplicator"), DataUtils.toObjectArray(fontSizeValues), null, new Integer(fontSizeMultiplier), "%");
							break;
						case 30:
							boolean syncCounterCycles = this.settings.syncCounterCycles;
							currentItem = new BooleanItem(menuIndex, texts.decrypt("options-sync-counter-show-synccycles"), syncCounterCycles, texts.decrypt("options-yes"), texts.decrypt("options-no"));
							break;
						case 31:
							boolean downloadsAccumulated = this.settings.downloadsAccumulated;
							currentItem = new BooleanItem(menuIndex, texts.decrypt("options-sync-counter-downloads-accumulated"), downloadsAccumulated, texts.decrypt("options-yes"), texts.decrypt("options-no"));
							break;
						case 32:
							boolean uploadsAccumulated = this.settings.uploadsAccumulated;
							currentItem = new BooleanItem(menuIndex, texts.decrypt("options-sync-counter-uploads-accumulated"), uploadsAccumulated, texts.decrypt("options-yes"), texts.decrypt("options-no"));
							break;
						case 33:
							String fontType = this.settings.fontType;
							String[] fontTypes = this.fontTypes.getAll();
							// The first font entry is labelled with the localized system font
							// text, while the values come from a second getAll call.
							fontTypes[0] = texts.decrypt("options-font-type-systemfont");
							currentItem = new ChoiceItem(menuIndex, texts.decrypt("options-font-type"), this.fontTypes.getAll(), fontTypes, fontType, "");
							break;
					}
				}

				return currentItem;
			}

			currentItem = null;
		} catch (Exception exception) {
			throw new ZenlaroException(index, exception);
		}

		return currentItem;
	}

	@Override
	public final State prepare() {
		return this;
	}

	@Override
	public final int getEventId() {
		return 7;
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
	public final Element getAction() {
		return this;
	}

	@Override
	public final ScreenProvider getTransition() {
		// Returns this screen provider only while a change result is pending, so the caller has
		// work to hand to onChange; with nothing pending it returns null.
		return pendingIndex == -1 && !reloadRequested && !changed && !refreshRequested ? null : this;
	}

	@Override
	public final boolean isStable() {
		return true;
	}

	/**
	 * Replays the last change between onShow and onHide: a reload is signalled with onClick and
	 * then no row is reselected, otherwise a pending row is reselected, and a refresh also calls
	 * onItemRemoved. The flags are not cleared here; they stay until the next 244 event. A null
	 * listener is rejected with IllegalStateException.
	 */
	@Override
	public final void onChange(final ItemListener optionScreenListener) {
		if (optionScreenListener == null) throw new java.lang.IllegalStateException("OptionScreenUpdateListener may not be null");

		optionScreenListener.onShow();

		if (reloadRequested) {
			optionScreenListener.onClick();
		} else if (pendingIndex >= 0) {
			optionScreenListener.onItemSelected(pendingIndex);
		}

		if (refreshRequested) {
			optionScreenListener.onItemRemoved();
		}

		optionScreenListener.onHide();
	}

	@Override
	protected final String[] getArguments() {
		return new String[0];
	}

	/**
	 * Events 240 and 241 return to the state given at construction, 244 applies one option change,
	 * and any other event keeps this state.
	 */
	@Override
	protected final State dispatchOther(final int eventId, final Data data) throws Exception {
		switch (eventId) {
			case 240:
			case 241: {
				try {
					return this.state;
				} catch (Exception exception) {
					throw new ZenlaroException((short) 501, eventId + "/" + data, exception);
				}
			}
			case 244: {
				try {
					// All four flags are cleared first so each change reports only its own
					// effects, even when it then fails.
					pendingIndex = -1;
					reloadRequested = false;
					refreshRequested = false;
					changed = false;

					// Only IndexedValue payloads are accepted. Anything else ends in a
					// ZenlaroException carrying the event id and data.
					if (!(data.getValue() instanceof IndexedValue)) throw new IllegalStateException("ControllerStateMenuOptions only processes objects of type OptionValueChangeData");

					IndexedValue optionValue = (IndexedValue) data.getValue();
					// The index carries the item code, which for platform options still includes
					// the 80 offset.
					int propertyKey = optionValue.index;
					Object newValue = optionValue.value;

					// Item keys from 80 on address platform options
					if (this.platformOptions == null || propertyKey < 80) {
						switch (propertyKey) {
							case 0:
								// Minutes go back to milliseconds; choosing 30 stores 1,800,000. A
								// value that is not an Integer fails the cast and ends as a 501
								// error.
								int autoSyncMinutes = (Integer) newValue;
								settings.setAutoSyncMillis(autoSyncMinutes * 60000);
								break;
							case 1:
								boolean pushEnabled = (Boolean) newValue;
								settings.setPushEnabled(pushEnabled);
								break;
							case 2:
								boolean ringtoneEnabled = (Boolean) newValue;
								settings.setRingtoneEnabled(ringtoneEnabled);
								break;
							case 3:
								int minimizeMinutes = (Integer) newValue;
								settings.setMinimizeMillis(minimizeMinutes * 60000);
								break;
							case 4:
								int minSearchItems = (Integer) newValue;
								settings.setSearchItemsLimit(minSearchItems);
								break;
							case 5:
							case 6:
							case 7:
								String newPassword = (String) newValue;
								// Keys 5 to 7 store the text in session slots 0 to 2.
								session.setPayload(propertyKey - 5, newPassword);
								break;
							case 8:
								String moduleConnectionText = (String) newValue;
								// Blank input clears the code page by storing null instead of the
								// text.
								String newModuleCodePage = StringUtils2.isBlank(moduleConnectionText) ? null : moduleConnectionText;
								settings.setModuleCodePage(newModuleCodePage);
								break;
							case 9:
							case 10:
								// Soft reset stays on this screen. A hard reset that returns true
								// switches to SystemExitState with 0; otherwise the screen is
								// flagged for refresh and reload.
								if (propertyKey == 9) {
									OptionsReset.resetSoft(this.session, null, false);
								} else {
									if (OptionsReset.resetHard(this.session, null, false)) {
										return new SystemExitState(0, this.session);
									}
									refreshRequested = true;
									reloadRequested = true;
									// A negative last sync time after a hard reset starts a sync
									// state that comes back to this one; on that path changed
									// stays false because the return comes before it is set.
									if (this.settings.lastSyncTime < 0L) {
										return new ControllerStateSync(session, this, this, this, (byte) 17, null, -1, -1, false);
									}
								}

								// Soft reset reaches here too, so it marks the menu changed
								// without asking for a reload.
								changed = true;
								break;
							case 11:
								ServerEndpoint proxyEndpoint = (ServerEndpoint) newValue;
								// Each endpoint field goes to its own store slot, 23 to 27, before
								// the cached endpoint is replaced, so after a full run the stored
								// and cached endpoint agree.
								settings.store.writeString(23, proxyEndpoint.host);
								settings.store.writeLong(24, (long) proxyEndpoint.port);
								settings.store.writeString(25, proxyEndpoint.path);
								settings.store.writeString(26, proxyEndpoint.query);
								settings.store.writeBoolean(27, proxyEndpoint.blocked);
								settings.serverEndpoint = proxyEndpoint;
								break;
							case 12:
								boolean moveletCount = (Boolean) newValue;
								settings.setMoveletCountShown(moveletCount);
								changed = true;
								break;
							case 13:
								boolean showSideNav = (Boolean) newValue;
								settings.setSideNavShown(showSideNav);
								changed = true;
								break;
							case 14:
								int mainStyle = (Integer) newValue;
								// Values other than 0, 1 and 2 change nothing.
								switch (mainStyle) {
									case 0:
										settings.setMainStyleVariable(true);
										break;
									case 1:
									case 2:
										settings.setMainStyleVariable(false);
										settings.setMainStyle(mainStyle);
										break;
								}

								break;
							case 15:
								int categoryStyle = (Integer) newValue;
								switch (categoryStyle) {
									case 0:
										settings.setCategoryStyleVariable(true);
										break;
									case 1:
									case 2:
										settings.setCategoryStyleVariable(false);
										settings.setCategoryStyle(categoryStyle);
										break;
								}

								break;
							case 16:
								// Both database tasks show a message before the task is started.
								session.showMessage(session.codec.decrypt("options-optimize-maindb"));
								session.dataStore.compact();
								break;
							case 17:
								session.showMessage(session.codec.decrypt("options-optimize-masterdatadb"));
								session.dataStore.rollback();
								break;
							case 18: {
								String language = (String) newValue;
								settings.setLanguage(language);

								// A language change sets all three flags, so onChange reloads the
								// screen instead of reselecting a row.
								refreshRequested = true;
								reloadRequested = true;
								changed = true;
							}
							break;
							case 19: {
								boolean silentSync = (Boolean) newValue;
								settings.setSilentSync(silentSync);
								break;
							}
							case 20: {
								boolean showSyncResults = (Boolean) newValue;
								settings.setShowSyncResults(showSyncResults);
								break;
							}
							case 21: {
								int signatureStrokeWidth = (Integer) newValue;
								settings.setSignatureStrokeWidth(signatureStrokeWidth);
								break;
							}
							case 22: {
								int uploadRate = (Integer) newValue;
								settings.setUploadRateMin(uploadRate);
								break;
							}
							case 23: {
								int downloadRate = (Integer) newValue;
								settings.setDownloadRateMin(downloadRate);
								break;
							}
							case 24: {
								int regression = (Integer) newValue;
								settings.setUploadRegression((byte) regression);
								break;
							}
							case 25: {
								int signalLevel = (Integer) newValue;
								settings.setSignalLevelMin((byte) signalLevel);
								break;
							}
							case 26:
								OptionsReset.resetMasterdata(this.session);
								break;
							case 27:
								OptionsReset.resetDocuments(this.session);
								break;
							case 28:
								boolean syncCounter = (Boolean) newValue;
								settings.setSyncCounter(syncCounter);
								break;
							case 29:
								// The chosen percent is narrowed to a short; every listed value
								// fits.
								short fontSizeMultiplier = ((Integer) newValue).shortValue();
								settings.setFontSizeMultiplier(fontSizeMultiplier);
								changed = true;
								reloadRequested = true;
								refreshRequested = true;
								break;
							case 30:
								boolean syncCounterCycles = (Boolean) newValue;
								settings.setSyncCounterCycles(syncCounterCycles);
								break;
							case 31:
								boolean downloadsAccumulated = (Boolean) newValue;
								settings.setDownloadsAccumulated(downloadsAccumulated);
								break;
							case 32:
								boolean uploadsAccumulated = (Boolean) newValue;
								settings.setUploadsAccumulated(uploadsAccumulated);
								break;
							case 33:
								String fontType = (String) newValue;
								settings.setFontType(fontType);
								changed = true;
								reloadRequested = true;
								refreshRequested = true;
						}
					} else {
						// Removing the 80 offset gives back the property id; code 84 edits id 4.
						int platformPropertyId = propertyKey - 80;

						// The value is checked against the declared type before it is stored; a
						// mismatch, including null for types 0 to 5, throws and is wrapped as a
						// 501 error, while types with no case pass unchecked.
						switch (platformOptions.typeAt(platformPropertyId)) {
							case 0:
								if (!(newValue instanceof Boolean)) {
									throw new IllegalStateException("new OptionValue must be of type Boolean for platformPropertyId: " + platformPropertyId);
								}
								break;
							case 1:
							case 2:
								if (!(newValue instanceof String)) {
									throw new IllegalStateException("new OptionValue must be of type String for platformPropertyId: " + platformPropertyId);
								}
								break;
							case 3:
							case 4:
								if (!(newValue instanceof Integer)) {
									throw new IllegalStateException("new OptionValue must be of type Integer for platformPropertyId: " + platformPropertyId);
								}
								break;
							case 5:
								if (!(newValue instanceof Integer || newValue instanceof Short || newValue instanceof Long || newValue instanceof Float || newValue instanceof Double)) {
									throw new IllegalStateException("new OptionValue must be of type Integer, Short, Long, Float or Double for platformPropertyId: " + platformPropertyId);
								}
								break;
						}

						// A null value is skipped; for types 0 to 5 it already failed the type
						// check.
						if (newValue != null) {
							try {
								// A failed store is reported to the session error handler with the
								// option name and does not end the event, so the row is still
								// reselected.
								settings.setValue(platformPropertyId, newValue);
							} catch (Exception exception) {
								String platformPropertyName = platformOptions.nameAt(platformPropertyId);
								ZenlaroException error = new ZenlaroException((short) 501, "Platform option change for option " + platformPropertyName + " failed", exception, (byte) 2);
								session.errorHandler.onError(error);
							}
						}
					}

					// Reselection is skipped when a reload is flagged, because onChange signals
					// the reload instead; otherwise the row whose item code equals the key is
					// looked up.
					if (!reloadRequested) {
						pendingIndex = indexOfItem(propertyKey);
					}

					return this;
				} catch (Exception exception) {
					throw new ZenlaroException((short) 501, eventId + "/" + data, exception);
				}
			}
			default:
				return this;
		}
	}

	/**
	 * Linear search that builds each row's item through getItem and compares its code; header rows
	 * give null and are skipped, and -1 means no row matched.
	 */
	private int indexOfItem(final int propertyKey) {
		for (int itemIndex = 0; itemIndex < items.size(); itemIndex++) {
			FormItem item = getItem(itemIndex);
			if (item != null && item.code == propertyKey) return itemIndex;
		}

		return -1;
	}

	@Override
	public final ColorScheme getColorScheme() {
		return resources.options;
	}

	@Override
	public final ValueProvider getValueProvider() {
		return resources.optionsHandler;
	}

	@Override
	public final Object getProperty(final int index) {
		return settings.getCachedValue(index);
	}

	@Override
	public final Object getScreenTypeIcon() {
		// The screen type icon is returned only when the settings enable it.
		return settings.screentypeIconsVisible ? resources.getCustomIcon((short) 52) : null;
	}

	@Override
	public final boolean isVibrate() {
		return false;
	}

	@Override
	public final Level getSoundLevel() {
		return null;
	}

	@Override
	public final Level getScreen() {
		return getSoundLevel();
	}

	@Override
	public final String getScreenTitle() {
		return settings.screenTitleTextCapitalized ? texts.decrypt("main-options").toUpperCase() : texts.decrypt("main-options");
	}

	@Override
	public final byte getTitleAlignment() {
		// A missing alignment falls back to 0.
		Byte orientation = settings.headerTextAlignment;

		return orientation != null ? orientation.byteValue() : (byte) 0;
	}

	@Override
	public final Color2 getTitleStyle() {
		return RouteFactory.newRouteWithFlag(false, null, null, settings, resources);
	}

	@Override
	public final boolean isSideNavEnabled() {
		return settings.showSideNav;
	}

	@Override
	public final boolean isMenuChanged() {
		return changed;
	}

	@Override
	public final PreparedMenuHierarchy getHierarchy() {
		return session.listManager.buildTree(new String[0], null, false);
	}

	@Override
	public final boolean isCompact() {
		return settings.moveletCount;
	}

	@Override
	public final CategoryPath[] getPaths() {
		return null;
	}

	@Override
	public final String getBackButtonText() {
		// Capitalization of the back label follows the main buttons flag, the same flag used for
		// the OK label.
		return settings.screenMainButtonsTextCapitalized ? settings.backLabel.toUpperCase() : settings.backLabel;
	}

	@Override
	public final Color2 getFooterBackStyle() {
		return RouteFactory.newRouteWithIntegerA(null, null, null, settings, resources);
	}

	@Override
	public final String getOkButtonText() {
		return settings.screenMainButtonsTextCapitalized ? session.codec.decrypt("command-ok").toUpperCase() : session.codec.decrypt("command-ok");
	}

	@Override
	public final Color2 getFooterOkStyle() {
		return RouteFactory.newRouteWithIntegerB(null, null, null, settings, resources);
	}

	@Override
	public final boolean isHeaderSeparatorVisible() {
		// A line weight of 0 hides the separator; the style getter still reports the stored style.
		return settings.headerSeparatorLineweight != 0;
	}

	@Override
	public final byte getHeaderSeparatorStyle() {
		return settings.headerSeparatorLinestyle;
	}

	@Override
	public final byte getHeaderSeparatorWeight() {
		return settings.headerSeparatorLineweight;
	}

	@Override
	public final boolean isFooterSeparatorVisible() {
		return settings.footerSeparatorLineweight != 0;
	}

	@Override
	public final byte getFooterSeparatorStyle() {
		return settings.footerSeparatorLinestyle;
	}

	@Override
	public final byte getFooterSeparatorWeight() {
		return settings.footerSeparatorLineweight;
	}

	@Override
	public final double getScale() {
		// Turns the stored percent into a factor in double arithmetic, so 100 gives 1.0 and 125
		// gives 1.25 rather than 1.
		return (double) settings.fontSizeMultiplier / 100;
	}

	@Override
	public final byte getValueByte(final int index) {
		// Headers report 9 and option rows 0; getItem relies on this to return null for headers.
		return items.get(index) instanceof String ? (byte) 9 : (byte) 0;
	}

	@Override
	public final int readIntAt(final int index) {
		// The same color is returned for every row, whatever the index.
		return resources.options.getColor(47);
	}

	@Override
	public final byte readByteAt(final int index) {
		return 1;
	}

	@Override
	public final byte getNamedByte(final int index) {
		Object item = items.get(index);

		if (item instanceof String) {
			return (byte) 3;
		}
		else if (item instanceof BooleanItem) {
			return (byte) 4;
		} else {
			return (byte) 2;
		}
	}

	@Override
	public final Object getObject(final int index) {
		return null;
	}

	@Override
	public final String getRecordText(final int index) {
		String itemTitle;

		// Headers show their category key translated through the codec; option rows build the item
		// to read its label, with an empty string when getItem gives null.
		if (items.get(index) instanceof String) {
			itemTitle = texts.decrypt((String) items.get(index));
		} else {
			FormItem item = getItem(index);
			itemTitle = item != null ? item.getLabel() : "";
		}

		return itemTitle;
	}

	@Override
	public final byte getByteValue(final int index) {
		return 0;
	}

	@Override
	public final Color2 getRecordColor(final int index) {
		// Header rows use the category style and option rows the item style; the header style
		// returned by getItemFormatter is a separate object.
		return items.get(index) instanceof String ? categoryDrawable : itemDrawable;
	}

	@Override
	public final Color2 getItemFormatter() {
		return headerDrawable;
	}

	@Override
	public final Boolean getBusy() {
		return Boolean.TRUE;
	}

	@Override
	public final Boolean getBlocking() {
		return Boolean.TRUE;
	}

	@Override
	public final boolean resetsQueues() {
		return false;
	}

	@Override
	public final String toString() {
		return "ControllerStateMenuOptions=[]";
	}
}
