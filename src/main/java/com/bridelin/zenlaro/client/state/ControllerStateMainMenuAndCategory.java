/*
 * Drives one level of a category menu, named by a path of category names where an empty path is
 * the top level, and serves as both a controller state and the data source for the grid and group
 * views. The constructor only captures session settings and resolves one icon code per path name.
 * prepare then loads the items, header and footer lists and columns for the path from the list
 * manager, and derives table mode and the hotkey map; the view getters read arrays that only
 * prepare fills. Events arrive through dispatchOther, which maps each id to the next state.
 * createTimeoutState is shared by both and decides whether a logout, sync or queued launch must
 * happen first.
 */
package com.bridelin.zenlaro.client.state;

import java.util.Hashtable;
import java.util.Vector;

import com.bridelin.zenlaro.client.manager.EngineConfig;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.b.c.listing.CategoryPath;
import com.bridelin.zenlaro.client.b.c.listing.ContentStore;
import com.bridelin.zenlaro.client.b.c.listing.HierarchicalCategoryState;
import com.bridelin.zenlaro.client.b.c.listing.ListManager;
import com.bridelin.zenlaro.client.b.c.listing.PreparedMenuHierarchy;
import com.bridelin.zenlaro.client.b.c.listing.MoveletState;
import com.bridelin.zenlaro.client.b.c.listing.PreparedItem;
import com.bridelin.zenlaro.client.b.c.listing.PreparedMovelet;
import com.bridelin.zenlaro.client.b.c.listing.PreparedMoveletWithState;
import com.bridelin.zenlaro.client.b.c.listing.PreparedNode;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.Level;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.event.Value;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.event2.HotkeyEventData;
import com.bridelin.zenlaro.client.form.events.EmptyScreenProvider;
import com.bridelin.zenlaro.client.form.events.IndexFlag;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.customization.CustomizationApplier;
import com.bridelin.zenlaro.client.h.factory.RouteFactory;
import com.bridelin.zenlaro.client.util.text.TextLayout;
import com.bridelin.zenlaro.client.util.text.TextScorer;
import com.bridelin.zenlaro.client.view.Grid;
import com.bridelin.zenlaro.client.view.Group;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;

/**
 * Every view getter indexes arrays filled by prepare. When prepare returns another state, those
 * arrays stay unset.
 */
public final class ControllerStateMainMenuAndCategory extends ControllerState implements Grid, Group {
    /**
     * Milliseconds until the next auto-sync, until the session ends, and until the next queued
     * expiry, in that order; each may be null. Only createTimeoutState fills it, and only when
     * none of them is due; getTimeouts hands it out.
     */
    private Integer[] pendingTimes;
    /**
     * Rows of the current category as returned by the list manager; getRow, the item getters and
     * the column width code index it by row number.
     */
    private PreparedItem[] entries;
    /**
     * Toolbar entries built in prepare; each holds as data the event id that dispatchOther
     * handles, and getItemId unboxes it.
     */
    private PreparedNode[] menuItems;
    /**
     * Items shown above the main rows; the header getters read them, and a null array counts as
     * zero items.
     */
    private PreparedItem[] primaryItems;
    /**
     * Items shown below the main rows; the footer getters read them, and a null array counts as
     * zero items.
     */
    private PreparedItem[] secondaryItems;
    /**
     * Header and footer titles: the first item's extra text, or the literal default when the list
     * is empty.
     */
    private String primaryLaunchName;
    private String secondaryLaunchName;
    /**
     * Column definitions for table display; a null array means no columns.
     */
    private PreparedMoveletWithState[] columns;
    private final ValueCodec valueCodec;
    private final ListManager listManager;
    private final EngineConfig engineConfig;
    private final CustomizationApplier customization;
    private final boolean hasConfig;
    private final boolean debug;
    private final boolean tracing;
    private final boolean ready;
    /**
     * Refreshed from the engine config in prepare. When true, labels use their search form outside
     * grid mode and rows show a key badge.
     */
    private boolean searchActive;
    /**
     * Category names from the root down; an empty array means the top level.
     */
    private final String[] path;
    /**
     * One icon code per path entry, with the same index as path. Entries after the first name that
     * cannot be resolved stay zero.
     */
    private final short[] pathCodes;
    /**
     * True only when computeScrollable found that every row can be shown as a table; isTableMode
     * reads it.
     */
    private boolean allResolved;
    /**
     * Maps a hotkey string to an item, keeping the item with the highest priority for each key.
     */
    private final Hashtable itemsByName;

    public ControllerStateMainMenuAndCategory(ManagerFactory factory, CategoryPath categoryPath) {
        super(factory);
        this.valueCodec = this.session.codec;
        this.listManager = this.session.listManager;
        this.engineConfig = this.session.config;
        this.customization = this.session.customization;
        Clock clock = this.session.clock;
        this.hasConfig = clock.config != null;
        this.debug = clock.debug;
        this.tracing = clock.tracing;
        this.ready = clock.ready;
        // Initial value only; prepare reads the same setting again.
        this.searchActive = this.engineConfig.moveletCount;
        this.path = categoryPath.path;

        ListManager manager = this.listManager;
        String[] paths = this.path;
        short[] codes;
        if (paths != null) {
            // Walks the category tree from the root one name at a time, so each code belongs to
            // the node reached by the names up to that index. Example: path {"A","B"} resolves A
            // under the root, then B under A. When a name is missing the walk stops, and the later
            // codes stay zero.
            HierarchicalCategoryState node = manager.rootNode;
            codes = new short[paths.length];
            for (int i = 0; i < paths.length; ++i) {
                node = node.getChild(paths[i]);
                if (node == null) {
                    break;
                }
                // The stored code is the node's flags plus 228. getScreenTypeIcon and getJumpIcon
                // later use it as a custom icon code.
                codes[i] = (short) (node.flags + 228);
            }
        } else {
            // A null path yields no codes.
            codes = new short[0];
        }
        this.pathCodes = codes;
        this.allResolved = false;
        this.itemsByName = new Hashtable();
    }

    /**
     * Returns the next state for an event id. The style toggle (244) and id 246 build a fresh
     * state for the same path rather than reusing this one, so prepare loads everything again.
     */
    @Override
    public final State dispatchOther(int eventId, Data data) throws Exception {
        // Flag byte passed to the sync state. It stays 17 unless event 200 arrives while
        // silentSync is off, which turns it into 1.
        int fallbackFlag = 17;
        State state;
        switch (eventId) {
            // Ids not listed keep this state.
            default:
                state = this;
                break;
            // Ids 200 to 205 are the data values of the toolbar entries built in prepare, so
            // choosing one of those entries leads here.
            case 200:
                if (!this.engineConfig.silentSync) {
                    fallbackFlag = 1;
                }
                state = new ControllerStateSync(this.session, this, this, this, (byte) fallbackFlag, false, null, -1, -1);
                break;
            case 201:
                state = new ControllerStateMenuInfo(this.session, this, false);
                break;
            case 202:
                state = new ControllerStateMenuOptions(this.session, this);
                break;
            case 203:
                state = new SystemExitState(0, this.session);
                break;
            case 204:
                state = new ControllerStateMinimized(this.session, this);
                break;
            case 205:
                state = new ControllerStateMenuTest(this.session);
                break;
            case 244:
                // Event 244 flips the current level's view style between 1 and 2, but only when
                // that level's style is marked variable. A fresh state is built in either case.
                Object changeEvent = data.getValue();
                if (changeEvent == null || !(changeEvent instanceof IndexFlag)) {
                    throw new IllegalStateException("EVT_CHANGE in MainMenuCategory only processes ToggleViewEvent objects: " + eventId + " " + data);
                }
                if (this.isTopLevel() && this.engineConfig.mainStyleVariable) {
                    int toggled = invertToggle(this.engineConfig.mainStyle);
                    this.engineConfig.setMainStyle(toggled);
                } else if (!this.isTopLevel() && this.engineConfig.categoryStyleVariable) {
                    int toggled = invertToggle(this.engineConfig.categoryStyle);
                    this.engineConfig.setCategoryStyle(toggled);
                }
                state = new ControllerStateMainMenuAndCategory(this.session, new CategoryPath(this.path));
                break;
            case 230:
                state = new ControllerStateSync(this.session, this, this, this, (byte) 17, false, null, -1, -1);
                break;
            case 231:
                state = new LogoutState(this.session, this);
                break;
            case 246:
                state = new ControllerStateMainMenuAndCategory(this.session, new CategoryPath(this.path));
                break;
            case 241:
                // Goes to the parent category or to the exit state, by the rules of
                // createFallbackState.
                state = this.createFallbackState();
                break;
            case 245:
            case 255:
                // Both ids rerun the timeout check. When nothing is due, createTimeoutState
                // returns null and that null is the result.
                state = this.createTimeoutState();
                break;
            case 243:
                // Only HotkeyEventData is accepted; the lookup then uses the map built by
                // registerItems.
                Object hotkeyData = data.getValue();
                if (hotkeyData == null || !(hotkeyData instanceof HotkeyEventData)) {
                    throw new IllegalStateException("EVT_HOTKEY only process HotkeyEventDataCallback objects: " + eventId + " " + data);
                }
                state = this.handleHotkey((HotkeyEventData) hotkeyData);
                break;
            case 232:
                // Event 232 starts the next queued movelet if the list manager still has one, and
                // otherwise stays here.
                Integer expiry = this.session.listManager.takeNextExpiry();
                state = expiry != null ? new ControllerStateMenuStartMovelet(this.session, this, expiry) : this;
                break;
        }
        return state;
    }

    /**
     * Maps 1 to 2 and every other value, including 2, to 1.
     */
    private static int invertToggle(int value) {
        return value == 1 ? 2 : 1;
    }

    @Override
    protected final String[] getArguments() {
        return this.path;
    }

    @Override
    public final Integer[] getTimeouts() {
        return this.pendingTimes;
    }

    /**
     * Returns the state that must run before this menu, or null. The session check comes first, so
     * an expired session logs out before any sync or launch is tried. Next, a positive list
     * manager state starts a menu sync. After that, an auto-sync due within a second runs a sync,
     * and a queued expiry due within a second starts a movelet. Only when none of these applies
     * does it record the three waits in pendingTimes and return null.
     */
    private State createTimeoutState() throws Exception {
        Integer sessionMillis;
        // An inactive session contributes a null wait. An active one with no time left goes to
        // logout at once.
        if (this.session.isActive()) {
            long millis = this.session.remainingMillis();
            if (millis <= 0L) {
                return new LogoutState(this.session, this);
            }
            sessionMillis = new Integer((int) millis);
        } else {
            sessionMillis = null;
        }
        State state;
        // A positive list manager state takes precedence over both timers.
        if (this.session.listManager.getState() > 0) {
            state = new ControllerStateMenuStartSync(this.session, this);
        } else {
            EngineConfig cfg = this.session.config;
            Integer engineMillis;
            // An interval of zero or less turns auto-sync off and leaves the engine wait null.
            if (cfg.autosyncInterval <= 0L) {
                engineMillis = null;
            } else {
                // Engine time left is the auto-sync interval minus the time elapsed since the last sync run.
                // It is clamped to the int range so the cast cannot wrap. Example: a 60000 ms
                // timeout started 59500 ms ago leaves 500, which triggers a sync below.
                long left = cfg.autosyncInterval - (System.currentTimeMillis() - cfg.lastRunTime);
                long clamped = left > 2147483647L ? 2147483647L : left;
                clamped = clamped < -2147483648L ? -2147483648L : clamped;
                engineMillis = new Integer((int) clamped);
            }
            // A wait of 1000 ms or less counts as due; this includes negative values when the sync
            // is overdue.
            if (engineMillis != null && engineMillis.intValue() <= 1000) {
                state = new ControllerStateSync(this.session, this, this, this, (byte) 17, false, null, -1, -1);
            } else {
                Integer nextMillis = this.session.listManager.timeUntilNextExpiry(false);
                if (nextMillis != null && nextMillis.intValue() <= 1000) {
                    // takeNextExpiry removes the expiry it returns. When it returns null, the
                    // method falls through and records the waits.
                    Integer expiry = this.session.listManager.takeNextExpiry();
                    if (expiry != null) {
                        return new ControllerStateMenuStartMovelet(this.session, this, expiry);
                    }
                }
                // Order is engine, session, queued expiry; any of them may be null.
                this.pendingTimes = new Integer[] {engineMillis, sessionMillis, nextMillis};
                state = null;
            }
        }
        return state;
    }

    /**
     * Runs the timeout check first and, if that yields a state, returns it without loading
     * anything. Otherwise it builds the toolbar, loads rows, header, footer and columns for the
     * path, then derives table mode, column sort modes and the hotkey map. A category below the
     * top level with no items at all falls back to its parent.
     */
    @Override
    public final State prepare() throws Exception {
        State state = this;
        State timeoutState = this.createTimeoutState();
        if (timeoutState != null) {
            state = timeoutState;
        } else {
            Vector nodes = new Vector();
            // Toolbar entries exist only at the top level. Each is added when its menu item index
            // is enabled or a session flag is set. The short is its icon code; the selected
            // variant uses that code plus one.
            if (this.isTopLevel()) {
                if (this.engineConfig.isMenuItemEnabled(0)) {
                    nodes.addElement(new PreparedNode(this.valueCodec.decrypt("main-sync"), (short) 1, 200));
                }
                if (this.ready && this.engineConfig.isMenuItemEnabled(1)) {
                    nodes.addElement(new PreparedNode(this.valueCodec.decrypt("main-options"), (short) 3, 202));
                }
                if (this.engineConfig.isMenuItemEnabled(3)) {
                    nodes.addElement(new PreparedNode(this.valueCodec.decrypt("main-info"), (short) 5, 201));
                }
                if (this.engineConfig.isMenuItemEnabled(2)) {
                    nodes.addElement(new PreparedNode(this.valueCodec.decrypt("main-exit"), (short) 9, 203));
                }
                if (this.tracing) {
                    nodes.addElement(new PreparedNode(this.valueCodec.decrypt("main-minimize"), (short) 7, 204));
                }
                if (this.debug) {
                    nodes.addElement(new PreparedNode("SPI Tests", (short) 5, 205));
                }
                if (this.hasConfig) {
                    // Selecting this label entry dispatches 203, the same id as the exit entry.
                    nodes.addElement(new PreparedNode("DEBUG BUILD 20190104-0202", (short) 5, 203));
                }
            }
            this.menuItems = new PreparedNode[nodes.size()];
            nodes.copyInto(this.menuItems);
            // The refresh runs before any of the reads below take items for the path.
            this.listManager.resetPerformance();
            this.listManager.refreshIfNeeded();
            this.entries = this.listManager.getItems(this.path);
            this.searchActive = this.engineConfig.moveletCount;
            this.primaryItems = this.listManager.getPrimaryItems(this.path);
            // The header title starts as the literal and becomes the first primary item's extra
            // text when there is at least one item.
            this.primaryLaunchName = "QuickLaunch";
            if (DataUtils.hasElements(this.primaryItems)) {
                this.primaryLaunchName = this.primaryItems[0].getExtra();
            }

            this.secondaryItems = this.listManager.getSecondaryItems(this.path);
            this.secondaryLaunchName = "QuickLaunch";
            if (DataUtils.hasElements(this.secondaryItems)) {
                this.secondaryLaunchName = this.secondaryItems[0].getExtra();
            }

            this.columns = this.listManager.getGroupedItems(this.path);
            // computeScrollable reads entries, columns and both quick lists, so it must stay after
            // these assignments.
            this.computeScrollable();
            this.refreshColumns();
            // Registration order settles ties. registerItems replaces an item only on strictly
            // higher priority, so at equal priority a primary item beats a row, and a row beats a
            // secondary item.
            this.registerItems(this.primaryItems);
            this.registerItems(this.entries);
            this.registerItems(this.secondaryItems);
            // Only below the top level does an empty category fall back.
            if (!this.hasAnyItems() && !this.isTopLevel()) {
                state = this.createFallbackState();
            }
        }
        return state;
    }

    /**
     * Adds each item with a non-blank hotkey to itemsByName. A key seen again replaces the stored
     * item only when the new priority is strictly greater. Example: with priority 3 stored, a new
     * priority 3 keeps the stored item, while 5 replaces it. Null or empty arrays add nothing.
     */
    private void registerItems(PreparedItem[] items) {
        if (items != null && items.length > 0) {
            for (PreparedItem item : items) {
                String key = item.getHotkey();
                if (!StringUtils2.isBlank(key)) {
                    if (!this.itemsByName.containsKey(key)) {
                        this.itemsByName.put(key, item);
                    } else {
                        PreparedItem existing = (PreparedItem) this.itemsByName.get(key);
                        if (item.getPriority() > existing.getPriority()) {
                            this.itemsByName.put(key, item);
                        }
                    }
                }
            }
        }
    }

    // Only the first sortable column with a mode set keeps it; all others are reset.
    private void refreshColumns() {
        // Columns with no state are skipped. A sortable column whose mode is 0 does not count as
        // found, so a later sortable column can still keep its mode. Example: sortable columns
        // with modes 0, 2, 1 keep 0 and 2, and the third is reset. Non-sortable columns are always
        // reset.
        int index = 0;
        if (this.columns != null) {
            int found = 0;
            for (; index < this.columns.length; index++) {
                if (this.columns[index] != null && this.columns[index].state != null) {
                    if (this.columns[index].state.isSortable() && found == 0) {
                        if (this.columns[index].state.getMode() != 0) {
                            found = 1;
                        }
                    } else {
                        this.columns[index].state.resetMode();
                    }
                }
            }
        }
    }

    /**
     * Sets allResolved, which isTableMode reports; with no columns it is false. Otherwise every
     * row must pass. Null rows pass. A movelet row passes when its context has non-empty raw bytes
     * under at least one column name. Any other row passes only if an item with equal data is in
     * the secondary or primary list. The first failing row sets false and stops the check.
     */
    private void computeScrollable() {
        if (this.getColumnCount() <= 0) {
            this.allResolved = false;
        } else {
            this.allResolved = true;
            for (int i = 0; i < this.entries.length; ++i) {
                PreparedItem item = this.entries[i];
                if (item == null || item instanceof PreparedMovelet) {
                    if (item != null && item instanceof PreparedMovelet) {
                        ContentStore context = ((PreparedMovelet) item).context;
                        int found;
                        // A movelet with no context, or an empty one, has no value in any column
                        // and fails at once.
                        if (context != null && context.entries.size() > 0) {
                            int j = 0;
                            while (true) {
                                if (j >= this.columns.length) {
                                    found = 0;
                                    break;
                                }
                                if (!DataUtils.isEmpty(context.getRawBytes(this.columns[j].state.getName()))) {
                                    found = 1;
                                    break;
                                }
                                ++j;
                            }
                        } else {
                            found = 0;
                        }
                        if (found == 0) {
                            this.allResolved = false;
                            return;
                        }
                    }
                } else if (!containsItem(this.secondaryItems, item) && !containsItem(this.primaryItems, item)) {
                    this.allResolved = false;
                    return;
                }
            }
        }
    }

    /**
     * Matches by equals on getData, not by identity, so a quick list entry that is a different
     * object with equal data still counts.
     */
    private static boolean containsItem(PreparedItem[] items, PreparedItem item) {
        boolean found = false;
        for (int i = 0; i < items.length; ++i) {
            if (items[i].getData().equals(item.getData())) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Moves up one level by dropping the last path name. If the shorter path would be shallower
     * than the list manager depth, it goes to the exit state instead. Example: with depth 1, path
     * {"A","B"} becomes {"A"}, while path {"A"} exits because 0 is below 1. At the top level the
     * count is -1, so it exits whenever depth is zero or more.
     */
    private State createFallbackState() {
        int count = this.path.length - 1;
        State state;
        if (count < this.listManager.depth) {
            state = new SystemExitState(0, this.session);
        } else {
            String[] shorter = new String[count];
            System.arraycopy(this.path, 0, shorter, 0, count);
            state = new ControllerStateMainMenuAndCategory(this.session, new CategoryPath(shorter));
        }
        return state;
    }

    /**
     * Upper-cases the pressed key before the lookup. On a match it dispatches event 100 with the
     * item's data through the base class handler. Any exception from that dispatch is swallowed,
     * and the current state is kept.
     */
    private State handleHotkey(HotkeyEventData hotkey) {
        State state = this;
        String key = hotkey.hotKey.toUpperCase();
        if (this.itemsByName.containsKey(key)) {
            try {
                Object value = ((PreparedItem) this.itemsByName.get(key)).getData();
                state = super.handleEvent(100, new Value(value));
            } catch (Exception ex) {
            }
        }
        return state;
    }

    @Override
    public final boolean isSideNavEnabled() {
        return this.engineConfig.showSideNav;
    }

    @Override
    public final boolean isMenuChanged() {
        return this.session.listManager.hasChanged();
    }

    @Override
    public final PreparedMenuHierarchy getHierarchy() {
        return this.session.listManager.buildTree(this.path, null, false);
    }

    @Override
    public final boolean isCompact() {
        return this.engineConfig.moveletCount;
    }

    @Override
    public final CategoryPath[] getPaths() {
        return this.session.listManager.buildPrefixes(this.path, null);
    }

    @Override
    public final Element getAction() {
        return this;
    }

    @Override
    public final ScreenProvider getTransition() {
        return new EmptyScreenProvider();
    }

    @Override
    public final boolean isStable() {
        return true;
    }

    @Override
    public final int getEventId() {
        return 1;
    }

    @Override
    public final boolean acceptsAnyTrack() {
        return false;
    }

    @Override
    public final Boolean getBlocking() {
        return Boolean.TRUE;
    }

    @Override
    public final Boolean getBusy() {
        return Boolean.TRUE;
    }

    @Override
    public final boolean resetsQueues() {
        return true;
    }

    @Override
    public final ColorScheme getColorScheme() {
        return this.customization.options;
    }

    @Override
    public final ValueProvider getValueProvider() {
        return this.customization.optionsHandler;
    }

    @Override
    public final Object getProperty(int index) {
        return this.engineConfig.getCachedValue(index);
    }

    @Override
    public final Object getScreenTypeIcon() {
        Object icon;
        if (this.engineConfig.screentypeIconsVisible) {
            // The top level uses icon code 51; deeper levels use the code of the last path name,
            // computed in the constructor. Returns null when the config hides screen type icons.
            short code = this.isTopLevel() ? (short) 51 : this.pathCodes[this.pathCodes.length - 1];
            icon = this.customization.getCustomIcon(code);
        } else {
            icon = null;
        }
        return icon;
    }

    @Override
    public final String getScreenTitle() {
        String title;
        // The top level shows the configured main menu title. A category shows its own name, the
        // last path entry, upper-cased when the config asks for it.
        if (this.isTopLevel()) {
            title = this.engineConfig.getMainMenuTitle();
        } else {
            title = this.path[this.path.length - 1];
        }
        return this.engineConfig.screenTitleTextCapitalized ? title.toUpperCase() : title;
    }

    @Override
    public final byte getTitleAlignment() {
        Byte defaultSetting = this.engineConfig.headerTextAlignment;
        // A missing alignment setting maps to 0.
        return defaultSetting != null ? defaultSetting.byteValue() : 0;
    }

    @Override
    public final Color2 getTitleStyle() {
        return RouteFactory.newRouteWithFlag(false, null, null, this.engineConfig, this.customization);
    }

    @Override
    public final boolean isVibrate() {
        return false;
    }

    @Override
    public final Level getSoundLevel() {
        return null;
    }

    public final boolean hasAnyItems() {
        return DataUtils.hasElements(this.entries) || DataUtils.hasElements(this.secondaryItems) || DataUtils
                .hasElements(this.primaryItems);
    }

    @Override
    public final boolean supportsCategoryLayout() {
        // Requires the persistent clock flag and at least as many rows as the search items limit.
        // With a limit of 20, 19 rows give false and 20 give true.
        return this.session.clock.persistent && this.getRowCount() >= this.engineConfig.getSearchItemsLimit();
    }

    @Override
    public final boolean isGridMode() {
        // A style value of 2 for the current level means grid mode: the top level reads mainStyle,
        // and categories read categoryStyle.
        boolean allSet = true;
        if (this.isTopLevel()) {
            if (this.engineConfig.mainStyle != 2) {
                allSet = false;
            }
        } else if (this.engineConfig.categoryStyle != 2) {
            allSet = false;
        }
        return allSet;
    }

    @Override
    public final boolean isTopLevel() {
        return this.path.length <= 0;
    }

    @Override
    public final int getRowCount() {
        PreparedItem[] items = this.entries;
        // Returns the number of rows, or 0 when entries is null or empty.
        return (items != null && items.length > 0 ? 0 : 1) == 0 ? this.entries.length : 0;
    }

    @Override
    public final Object getItemTag(int i) {
        return this.entries[i].getData();
    }

    @Override
    public final String getItemLabel(int i) {
        // The label form follows the search setting, except in grid mode, which uses the same
        // false form as getItemName.
        return this.entries[i].getDisplayName(this.searchActive && !this.isGridMode());
    }

    @Override
    public final String getItemName(int i) {
        return this.entries[i].getDisplayName(false);
    }

    @Override
    public final String getItemBadge(int i) {
        // Shows the item's key string only while searchActive is set; otherwise there is no badge.
        return this.searchActive ? this.entries[i].getKeyString() : null;
    }

    @Override
    public final String getItemSubtitle(int i) {
        return this.entries[i].getSubtext();
    }

    @Override
    public final Object getItemIcon(int i) {
        short icon = this.entries[i].getIcon();
        return this.customization.getCustomIcon(icon);
    }

    @Override
    public final int getToolBarItemCount() {
        return this.menuItems.length;
    }

    @Override
    public final String getItemText(int i) {
        return this.menuItems[i].getDisplayName(false);
    }

    @Override
    public final Object getItemBitmap(int i, boolean selected) {
        // A selected toolbar icon uses the code one above its normal code, cast back to short.
        // Example: normal 3, selected 4.
        int icon = this.menuItems[i].getIcon();
        if (selected) {
            ++icon;
            icon = (short) icon;
        }
        return this.customization.getCustomIcon((short) icon);
    }

    @Override
    public final int getItemId(int i) {
        // The data is the event id set in prepare, the same id that dispatchOther receives.
        return (Integer) this.menuItems[i].getData();
    }

    @Override
    public final int getFooterCount() {
        // Number of breadcrumb entries: path length plus one, minus the list manager depth.
        // Example: path {"A","B","C"} with depth 1 gives 3 entries, for i from 0 to 2.
        return this.path.length + 1 - this.listManager.depth;
    }

    @Override
    public final CategoryPath getJumpTag(int i) {
        // Entry i is the path with its last i names removed, so i = 0 is the current category.
        // Example: {"A","B","C"} with i = 2 gives {"A"}.
        int count = this.path.length - i;
        String[] sub = new String[count];
        System.arraycopy(this.path, 0, sub, 0, count);
        return new CategoryPath(sub);
    }

    @Override
    public final String getJumpLabel(int i) {
        // Entries count back from the end of the path. Once i reaches the path length, the
        // configured category jump label is used instead. Example: {"A","B","C"} gives C, B, A for
        // i = 0, 1, 2 and the jump label for i = 3.
        int length = this.path.length;
        String result;
        if (i >= length) {
            result = this.engineConfig.categoryJumpLabel;
        } else {
            String[] values = this.path;
            length -= 1;
            result = values[length - i];
        }
        return result;
    }

    @Override
    public final Object getJumpIcon(int i) {
        // Same indexing as getJumpLabel, but over pathCodes, with code 60 for entries at or beyond
        // the path length.
        int length = this.path.length;
        short code;
        if (i >= length) {
            code = 60;
        } else {
            short[] codes = this.pathCodes;
            length -= 1;
            code = codes[length - i];
        }
        return this.customization.getCustomIcon(code);
    }

    @Override
    public final boolean hasSwitchView() {
        return this.isTopLevel() ? this.engineConfig.mainStyleVariable : this.engineConfig.categoryStyleVariable;
    }

    @Override
    public final Object getSplashImage() {
        // The top level and categories use custom icons 460 and 461.
        return this.isTopLevel() ? this.customization.getCustomIcon((short) 460) : this.customization
                .getCustomIcon((short) 461);
    }

    @Override
    public final Object getHeaderIcon() {
        return this.getFirstIcon(this.primaryItems);
    }

    @Override
    public final Object getFooterIcon() {
        return this.getFirstIcon(this.secondaryItems);
    }

    // Quick launch icon of the first item, with icon 77 as fallback.
    private Object getFirstIcon(PreparedItem[] items) {
        Object icon;
        if (items != null && items.length > 0) {
            icon = this.customization.getCustomIcon(items[0].getIconCode());
            if (icon == null) {
                icon = this.customization.getCustomIcon((short) 77);
            }
        } else {
            icon = null;
        }
        return icon;
    }

    @Override
    public final String getHeaderTitle() {
        return this.primaryLaunchName;
    }

    @Override
    public final String getFooterTitle() {
        return this.secondaryLaunchName;
    }

    @Override
    public final int getHeaderItemCount() {
        return this.primaryItems == null ? 0 : this.primaryItems.length;
    }

    @Override
    public final int getFooterItemCount() {
        return this.secondaryItems == null ? 0 : this.secondaryItems.length;
    }

    @Override
    public final String getHeaderItemName(int i) {
        // Uses the same label rule as getItemLabel.
        return this.primaryItems[i].getDisplayName(this.searchActive && !this.isGridMode());
    }

    @Override
    public final String getFooterItemName(int i) {
        // Uses the same label rule as getItemLabel.
        return this.secondaryItems[i].getDisplayName(this.searchActive && !this.isGridMode());
    }

    @Override
    public final Object getHeaderItemTag(int i) {
        return this.primaryItems[i].getData();
    }

    @Override
    public final Object getFooterItemTag(int i) {
        return this.secondaryItems[i].getData();
    }

    @Override
    public final Object getHeaderItemIcon(int i) {
        return this.customization.getCustomIcon(this.primaryItems[i].getIcon());
    }

    @Override
    public final Object getFooterItemIcon(int i) {
        return this.customization.getCustomIcon(this.secondaryItems[i].getIcon());
    }

    @Override
    public final ContentStore getRow(int i) {
        PreparedItem item = this.entries[i];
        // Only movelet rows carry a content store; other rows and null rows give null.
        return item != null && item instanceof PreparedMovelet ? ((PreparedMovelet) item).context : null;
    }

    @Override
    public final int getColumnCount() {
        return this.columns != null ? this.columns.length : 0;
    }

    @Override
    public final PreparedMoveletWithState getColumn(int i) {
        // Indexes at or past the column count give null.
        return i < this.getColumnCount() ? this.columns[i] : null;
    }

    // Longest text any item shows in the given column, formatted by the column type.
    private String computeLongestText(int index) {
        String longest = "";
        MoveletState moveletState = this.getColumn(index).state;
        int count = this.getRowCount();
        // Each branch reads the row value under the column name in the form that fits the type.
        // Type 19 uses the typed text, 25 and 26 use date and time text through the codec with the
        // column format, 27 uses duration text, and other types use the plain string. A null
        // result or a codec exception keeps the current longest. Only strictly longer text
        // replaces it, so the first of several equal-length values wins. With no rows the result
        // is empty.
        switch (moveletState.getType()) {
            case 19:
                for (int i = 0; i < count; ++i) {
                    String candidate = this.getRow(i).getTypedValue(moveletState.getName()).text;
                    if (candidate == null || candidate.length() <= longest.length()) {
                        candidate = longest;
                    }
                    longest = candidate;
                }
                break;
            case 25:
                for (int i = 0; i < count; ++i) {
                    String candidate;
                    try {
                        candidate = this.valueCodec.encrypt(this.getRow(i).getDateText(moveletState.getName()), moveletState.getFormat());
                        if (candidate == null || candidate.length() <= longest.length()) {
                            candidate = longest;
                        }
                    } catch (Exception ex) {
                        candidate = longest;
                    }
                    longest = candidate;
                }
                break;
            case 26:
                for (int i = 0; i < count; ++i) {
                    String candidate;
                    try {
                        candidate = this.valueCodec.decryptWithKey(this.getRow(i).getTimeText(moveletState.getName()), moveletState.getFormat());
                        if (candidate == null || candidate.length() <= longest.length()) {
                            candidate = longest;
                        }
                    } catch (Exception ex) {
                        candidate = longest;
                    }
                    longest = candidate;
                }
                break;
            case 27:
                for (int i = 0; i < count; ++i) {
                    String candidate;
                    try {
                        candidate = this.valueCodec.resolve(this.getRow(i).getDurationText(moveletState.getName()));
                        if (candidate == null || candidate.length() <= longest.length()) {
                            candidate = longest;
                        }
                    } catch (Exception ex) {
                        candidate = longest;
                    }
                    longest = candidate;
                }
                break;
            default:
                for (int i = 0; i < count; ++i) {
                    String candidate = this.getRow(i).getString(moveletState.getName());
                    if (candidate == null || candidate.length() <= longest.length()) {
                        candidate = longest;
                    }
                    longest = candidate;
                }
                break;
        }
        return longest;
    }

    /**
     * Lays out column widths left to right within limit. Flexible columns (span -1 or -2) start at
     * their longest content width, columns with span above 0 start at the width of the filler text
     * for that span, and other spans get 0. The walk stops at the first column that does not fit
     * strictly below the limit. Leftover space then goes either to the one overflowing span -2
     * column, or in equal shares to the flexible columns already placed.
     */
    @Override
    public final int[] computeColumnWeights(int limit, int padding, TextScorer scorer) {
        int columnCount = this.getColumnCount();
        int[] widths = new int[columnCount];
        for (int i = 0; i < columnCount; ++i) {
            widths[i] = 0;
        }
        int fixedIndex = -1;
        int flexCount = 0;
        // Text is measured in black; only its width is used.
        Color2 black = Color2.BLACK;
        int index = 0;
        int used = 0;
        while (index < columnCount) {
            PreparedMoveletWithState column = this.getColumn(index);
            MoveletState state = column.state;
            byte span = state.getSpan();
            byte type = state.getType();
            int showUnit = type != 12 ? 1 : 0;
            // Content width is the longest value, or the column name when every value is blank,
            // plus padding on both sides.
            if (span == -1 || span == -2) {
                String text = column.getDisplayName(false);
                String candidate = this.computeLongestText(index);
                if (!StringUtils2.isBlank(candidate)) {
                    text = candidate;
                }
                int width = scorer.score(text, black) + 0 + padding * 2;
                // A blank column that is not type 12 gets extra room: the width of dimension 425
                // plus its own padding.
                if (showUnit != 0 && StringUtils2.isBlank(candidate)) {
                    width = width + this.session.customization.getDimensionLimit((short) 425).width + padding * 2;
                }
                // Type 12 ignores text and takes the width of dimension 228 plus padding.
                if (type == 12) {
                    width = this.session.customization.getDimensionLimit((short) 228).width + padding * 2;
                }
                // A span -2 column that would overflow gets exactly the space left and becomes the
                // fixed column.
                if (span == -2 && limit < used + width) {
                    widths[index] = limit - used;
                    fixedIndex = index;
                } else {
                    widths[index] = width;
                }
            } else if (span > 0) {
                widths[index] = scorer.score(TextLayout.filler(span), black) + padding * 2;
            }
            // Example: limit 200, with widths 120 then 90. The first fits and used becomes 120;
            // 210 is not below 200, so the second is set to 0 and the walk ends, leaving later
            // columns at 0. The first column is never zeroed, so it keeps its width even when it
            // is too wide.
            if (limit > widths[index] + used) {
                flexCount = span == -1 || span == -2 ? flexCount + 1 : flexCount;
                used = widths[index] + used;
                ++index;
            } else {
                if (index != 0) {
                    widths[index] = 0;
                }
                break;
            }
        }
        // remaining is the limit minus all positive widths; only the flexible share uses it.
        int remaining = limit;
        for (int k = 0; k < columnCount; ++k) {
            if (widths[k] > 0) {
                remaining -= widths[k];
            }
        }
        if (fixedIndex >= 0) {
            int sum = 0;
            // The loop condition stops at fixedIndex, so sum covers only the columns before it.
            // The fixed column's width is rebuilt from those here, replacing any zero the walk
            // wrote.
            for (int m = 0; m < columnCount && m != fixedIndex; ++m) {
                sum += widths[m];
            }
            widths[fixedIndex] = limit - sum - padding * 2;
        } else if (flexCount > 0) {
            // Example: limit 300, two placed flexible columns of 100 and 80, and padding 5.
            // remaining is 120, and the share is 120 / 2 - 10 = 50, giving widths of 150 and 130.
            int share = remaining / flexCount - padding * 2;
            for (int k = 0; k < columnCount; ++k) {
                byte span = this.getColumn(k).state.getSpan();
                if ((span == -1 || span == -2) && widths[k] > 0) {
                    widths[k] = widths[k] + share;
                }
            }
        }
        return widths;
    }

    @Override
    public final boolean isTableMode() {
        return this.allResolved;
    }

    @Override
    public final boolean isKeyInputEnabled() {
        // True once at least one item has registered a hotkey.
        return this.itemsByName.size() > 0;
    }

    @Override
    public final String getBackButtonText() {
        return this.engineConfig.screenMainButtonsTextCapitalized ? this.engineConfig.backLabel.toUpperCase() : this.engineConfig.backLabel;
    }

    @Override
    public final Color2 getFooterBackStyle() {
        return RouteFactory.newRouteWithIntegerA(null, null, null, this.engineConfig, this.customization);
    }

    @Override
    public final String getOkButtonText() {
        return this.engineConfig.screenMainButtonsTextCapitalized ? this.engineConfig.okLabel.toUpperCase() : this.engineConfig.okLabel;
    }

    @Override
    public final Color2 getFooterOkStyle() {
        return RouteFactory.newRouteWithIntegerB(null, null, null, this.engineConfig, this.customization);
    }

    @Override
    public final Color2 getSearchIcon() {
        return RouteFactory.newRouteType8(this.session);
    }

    @Override
    public final boolean isHeaderSeparatorVisible() {
        return this.engineConfig.headerSeparatorLineweight != 0;
    }

    @Override
    public final byte getHeaderSeparatorStyle() {
        return this.engineConfig.headerSeparatorLinestyle;
    }

    @Override
    public final byte getHeaderSeparatorWeight() {
        return this.engineConfig.headerSeparatorLineweight;
    }

    @Override
    public final boolean isFooterSeparatorVisible() {
        return this.engineConfig.footerSeparatorLineweight != 0;
    }

    @Override
    public final byte getFooterSeparatorStyle() {
        return this.engineConfig.footerSeparatorLinestyle;
    }

    @Override
    public final byte getFooterSeparatorWeight() {
        return this.engineConfig.footerSeparatorLineweight;
    }

    @Override
    public final double getScale() {
        // The font size multiplier is a percentage: 125 gives 1.25.
        return this.engineConfig.fontSizeMultiplier / 100.0;
    }

    @Override
    public final Color2 getListStyle() {
        return RouteFactory.newRouteFromProfile(this.session);
    }

    @Override
    public final Color2 getGridColumns() {
        return new Color2((byte) 0, (byte) 0, this.session.customization.options.getColor(39));
    }

    @Override
    public final Color2 getGridItemSize() {
        return new Color2((byte) 1, (byte) 0, this.session.customization.options.getColor(1));
    }

    @Override
    public final Color2 getPrimaryStyle() {
        // Same profile route as getListStyle, with alpha set to 1 on the newly built route.
        Color2 dimmed = RouteFactory.newRouteFromProfile(this.session);
        dimmed.setAlpha((byte) 1);
        return dimmed;
    }

    @Override
    public final Color2 getSecondaryStyle() {
        Byte marginLeft = this.session.config.moveletCategorySubTextFontStyle;
        Byte marginTop = this.session.config.moveletCategorySubTextFontSize;
        return new Color2(marginLeft, marginTop, this.session.customization.options.getColor(40), (byte) 0, (byte) 0);
    }

    @Override
    public final Color2 getDialogWidth() {
        return new Color2((byte) 0, (byte) 1, this.session.customization.options.getColor(1));
    }

    @Override
    public final Color2 getDialogHeight() {
        return new Color2((byte) 0, (byte) 1, this.session.customization.options.getColor(3));
    }

    @Override
    public final String toString() {
        return "ControllerStateMainMenuAndCategory [" + StringUtils2.arrayToString(this.path) + ']';
    }
}
