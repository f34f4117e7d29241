/*
 * Drives a synchronization run through the shared SyncManager as one state of a screen state
 * machine, and supplies the progress screen for it. prepare starts the run on its first call. On
 * each later call it either stays in place while collecting counters or, once the manager is idle,
 * picks one of three follow-up states and may wrap it in a ControllerStateSyncDone result screen.
 * Manager counters become TypeCode entries in items, and recordStat files each key under
 * changedKeys or updatedKeys. onAction pushes those lists to a listener and then clears them.
 * handleEvent returns copies that share items and orderedKeys but start with empty change lists.
 */
package com.bridelin.zenlaro.client.state;

import com.bridelin.zenlaro.client.g.c.answer.TypeCode;
import com.bridelin.zenlaro.client.manager.EngineConfig;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.callbacks.MessageListener;
import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.customization.CustomizationApplier;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.h.factory.RouteFactory;
import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.Level;
import com.bridelin.zenlaro.client.event.Session;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.form.events.ActionListener;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.sync.SyncManager;
import com.bridelin.zenlaro.client.util.text.TextLayout;
import com.bridelin.zenlaro.client.util.text.TextScorer;
import com.bridelin.zenlaro.client.view.Label;
import com.bridelin.zenlaro.client.view.Paint2;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Serves as state, progress label and action source at once; getAction and getTransition hand back
 * this same object.
 */
public final class ControllerStateSync implements State, Label, ActionListener {
    private final ManagerFactory managerFactory;
    private final EngineConfig settings;
    private final CustomizationApplier context;
    private final ValueCodec resources;
    private final Session prefs;
    private final SyncManager syncState;
    /**
     * The three successors prepare chooses from once the manager is idle: cancel for status 276
     * and above, new movelets when savedCount is positive, no change otherwise.
     */
    private final State targetStateNewMovelets;
    private final State targetStateNoChange;
    private final State targetStateCancel;
    /**
     * Set until prepare has called start2; copies inherit the current value, so a copy made after
     * the start does not start the run again.
     */
    private boolean first;
    private final boolean sticky;
    private final byte mode;
    private final int[] ids;
    private final DataaccessManager callbacks;
    /**
     * Decides, together with isExtended and quickMode, whether prepare shows a result screen.
     */
    private final boolean hasRetry;
    private final int lowerBound;
    private final int upperBound;
    private final boolean quickMode;
    private final Color2 mainDisplay;
    private final Color2 extraDisplay;
    private final Color2 lowDisplay;
    private final Color2 noneDisplay;
    private final boolean showSummary;
    private final boolean showRecent;
    private final boolean showTotal;
    private final boolean showCount;
    /**
     * TypeCode entries keyed by the TypeCode Byte constants; the same table is shared with every
     * copy made by handleEvent.
     */
    private final Hashtable items;
    /**
     * Keys first added to items since the last onAction; each copy starts with its own empty list.
     */
    private final Vector changedKeys;
    /**
     * Keys in the order they first entered items, shared with copies; prepare uses this order for
     * the result screen.
     */
    private final Vector orderedKeys;
    /**
     * Keys of existing entries whose caption was rewritten since the last onAction.
     */
    private final Vector updatedKeys;
    /**
     * Three states: FALSE until a cancel is requested, TRUE once handleEvent has asked the manager
     * to cancel, and null after onAction has reported it once.
     */
    private volatile Boolean pendingReport;
    /**
     * Label per TypeCode key; labelsArray flattens its values for text layout, so the one label
     * stored under IMAGE and SIGNATURE appears twice.
     */
    private final Hashtable labels;
    /**
     * Status text and dot count from the last getStatusText call, carried into copies so the
     * animation continues across them.
     */
    private String lastText;
    private int dotCount;
    private final String indent = "   ";
    /**
     * Manager status captured at the start of each prepare call with a non-zero mode.
     */
    private int stateCode = 0;
    /**
     * Split computed by scoreRange and passed on to the result screen.
     */
    private int[] lastResult;
    /**
     * Last showProgress value sent to the listener; it starts true, so onFlag first fires when the
     * manager reports false, and copies start again at true.
     */
    private boolean lastEnabled = true;

    /**
     * Main constructor; the public ones fill in either callbacks or ids and leave the other null.
     */
    private ControllerStateSync(ManagerFactory managerFactory, State targetStateNewMovelets, State targetStateNoChange, State targetStateCancel, byte mode, boolean sticky, int[] ids, DataaccessManager callbacks, int lowerBound, int upperBound, boolean quickMode) {
        this.managerFactory = managerFactory;
        this.settings = managerFactory.config;
        this.context = managerFactory.customization;
        this.resources = managerFactory.codec;
        this.prefs = managerFactory.session;
        this.syncState = managerFactory.syncManager;
        this.targetStateNewMovelets = targetStateNewMovelets;
        this.targetStateNoChange = targetStateNoChange;
        this.targetStateCancel = targetStateCancel;
        this.first = true;
        this.sticky = sticky;
        this.mode = mode;
        this.ids = ids;
        this.callbacks = callbacks;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.quickMode = quickMode;
        // For modes 17 to 20 and 49 the result screen depends on two settings, and for every other
        // mode hasRetry is true. Example: mode 18 with silentSync on and showSyncResults off gives
        // false.
        switch (mode) {
            case 17: 
            case 18: 
            case 19: 
            case 20: 
            case 49: {
                this.hasRetry = this.settings.silentSync && this.settings.showSyncResults;
                break;
            }
            default: {
                this.hasRetry = true;
            }
        }
        // The three fixed styles all use color 3 of the options and differ only in their two
        // leading byte flags.
        int colorCode = this.managerFactory.customization.options.getColor(3);
        this.mainDisplay = new Color2((byte) 1, (byte) 1, colorCode);
        this.extraDisplay = RouteFactory.newRouteType4(this.managerFactory);
        int colorCodeB = this.managerFactory.customization.options.getColor(3);
        this.lowDisplay = new Color2((byte) 1, (byte) 0, colorCodeB);
        int codeForNone = this.managerFactory.customization.options.getColor(3);
        this.noneDisplay = new Color2((byte) 0, (byte) 0, codeForNone);
        this.showSummary = this.settings.syncCounter;
        this.showRecent = this.settings.syncCounterCycles;
        this.showTotal = this.settings.uploadsAccumulated;
        this.showCount = this.settings.downloadsAccumulated;
        this.items = new Hashtable();
        this.changedKeys = new Vector();
        this.orderedKeys = new Vector();
        this.updatedKeys = new Vector();
        this.pendingReport = Boolean.FALSE;
        // The two upload container keys share one label, and the TIME, DATE, NUMBER and CHECKBOX
        // keys use the same labels that collectStats passes for them.
        Hashtable localeLabels = new Hashtable();
        localeLabels.put(TypeCode.NONE, this.settings.syncCycleLabel);
        localeLabels.put(TypeCode.IMAGE, this.settings.dataContainerUploadsLabel);
        localeLabels.put(TypeCode.SIGNATURE, this.settings.dataContainerUploadsLabel);
        localeLabels.put(TypeCode.RADIO, this.settings.masterdataUploadsLabel);
        localeLabels.put(TypeCode.TIME, this.settings.replyUploadsLabel);
        localeLabels.put(TypeCode.DATE, this.settings.moveletDeletesLabel);
        localeLabels.put(TypeCode.NUMBER, this.settings.moveletUpdatesLabel);
        localeLabels.put(TypeCode.GROUP, this.settings.masterdataDownloadsLabel);
        localeLabels.put(TypeCode.CHECKBOX, this.settings.messageUploadsLabel);
        localeLabels.put(TypeCode.SUMMARY, this.settings.documentDownloadsLabel);
        localeLabels.put(TypeCode.LIST, this.settings.uploadsLabel);
        localeLabels.put(TypeCode.TEXT, this.settings.moveletDownloadsLabel);
        this.labels = localeLabels;
        // The attempts entry is seeded with "0" in items and orderedKeys but not in changedKeys.
        // It therefore stays first in order, and every recordStat for NONE counts as an update.
        if (this.showSummary && this.showRecent) {
            Byte key = TypeCode.NONE;
            String text = (String)this.labels.get(key);
            this.items.put(key, new TypeCode(key, Long.toString(0L), text));
            this.orderedKeys.addElement(key);
        }
        this.lastText = null;
        this.dotCount = 0;
    }

    /**
     * Copy used by handleEvent: shares items, orderedKeys and labels with the source, takes its
     * sticky flag from the argument and starts with empty changedKeys and updatedKeys; stateCode
     * and lastEnabled are not copied.
     */
    private ControllerStateSync(ControllerStateSync source, boolean sticky) {
        this.managerFactory = source.managerFactory;
        this.settings = source.settings;
        this.context = source.context;
        this.resources = source.resources;
        this.prefs = source.prefs;
        this.syncState = source.syncState;
        this.targetStateNewMovelets = source.targetStateNewMovelets;
        this.targetStateNoChange = source.targetStateNoChange;
        this.targetStateCancel = source.targetStateCancel;
        this.first = source.first;
        this.quickMode = source.quickMode;
        this.hasRetry = source.hasRetry;
        this.sticky = sticky;
        this.mode = source.mode;
        this.ids = source.ids;
        this.callbacks = source.callbacks;
        this.lowerBound = source.lowerBound;
        this.upperBound = source.upperBound;
        this.showSummary = source.showSummary;
        this.labels = source.labels;
        this.showRecent = source.showRecent;
        this.showTotal = source.showTotal;
        this.showCount = source.showCount;
        this.items = source.items;
        this.changedKeys = new Vector();
        this.updatedKeys = new Vector();
        this.orderedKeys = source.orderedKeys;
        this.pendingReport = source.pendingReport;
        this.lastResult = source.lastResult;
        this.mainDisplay = source.mainDisplay;
        this.noneDisplay = source.noneDisplay;
        this.extraDisplay = source.extraDisplay;
        this.lowDisplay = source.lowDisplay;
        this.lastText = source.lastText;
        this.dotCount = source.dotCount;
    }

    /**
     * Callback form: no id list and quickMode off.
     */
    public ControllerStateSync(ManagerFactory managerFactory, State targetStateNewMovelets, State targetStateNoChange, State targetStateCancel, byte mode, boolean sticky, DataaccessManager callbacks, int lowerBound, int upperBound) {
        this(managerFactory, targetStateNewMovelets, targetStateNoChange, targetStateCancel, mode, sticky, null, callbacks, lowerBound, upperBound, false);
    }

    /**
     * Id form: never sticky and without callbacks.
     */
    public ControllerStateSync(ManagerFactory managerFactory, State targetStateNewMovelets, State targetStateNoChange, State targetStateCancel, byte mode, int[] ids, int lowerBound, int upperBound, boolean quickMode) {
        this(managerFactory, targetStateNewMovelets, targetStateNoChange, targetStateCancel, mode, false, ids, null, lowerBound, upperBound, quickMode);
    }

    /**
     * Called repeatedly by the state machine; returns this while the run is active and a successor
     * once the manager is idle.
     */
    @Override
    public final State prepare() {
        State result;
        // Mode 0 never touches the manager and leads straight to the no-change state.
        if (this.mode == 0) {
            result = this.targetStateNoChange;
        } else {
            this.stateCode = this.syncState.status;
            // Holds the manager's monitor so the start and the idle check of one call happen under
            // a single lock.
            synchronized (this.syncState) {
                if (this.first) {
                    // The starting call does not check for idle; it falls through to collect
                    // counters and stays in this state.
                    this.syncState.start2(this.mode, this.ids, this.callbacks, this.lowerBound, this.upperBound);
                    this.first = false;
                } else if (this.syncState.isIdle()) {
                    // A status of 276 or above wins over movelets received, so a cancelled sync never
                    // leads to targetStateNewMovelets.
                    if (this.stateCode >= 276) {
                        result = this.targetStateCancel;
                    } else if (this.syncState.savedCount > 0) {
                        result = this.targetStateNewMovelets;
                    } else {
                        result = this.targetStateNoChange;
                    }
                    // Without a result screen the next state follows directly
                    if (!(this.hasRetry || this.isExtended() && this.syncState.status != 266 || this.quickMode && this.syncState.status != 266)) {
                        return result;
                    }
                    TypeCode[] items;
                    // At status 798 or below the counters are read once more and arranged in
                    // orderedKeys order; above it the result screen gets no entries.
                    if (this.stateCode <= 798) {
                        this.collectStats();
                        int count = this.orderedKeys.size();
                        items = new TypeCode[count];
                        for (int i = 0; i < count; ++i) {
                            items[i] = (TypeCode)this.items.get((Byte)this.orderedKeys.elementAt(i));
                        }
                    } else {
                        items = new TypeCode[]{};
                    }
                    // The result screen receives the chosen successor, the layout split from
                    // scoreRange, the three fixed styles and the full label list.
                    return new ControllerStateSyncDone(this.managerFactory, result, this.sticky, items, this.lastResult, this.mainDisplay, this.lowDisplay, this.noneDisplay, this.labelsArray());
                }
                // Runs on the starting call and on every call while the manager is busy.
                if (this.showSummary) {
                    this.collectStats();
                }
                result = this;
            }
        }
        return result;
    }

    /**
     * Entries that are zero are left out until they first become non-zero. The attempts entry is
     * the exception and is recorded even at 0. With showCount, for example, skipped 2, deleted 1,
     * updated 5, warnings 0 and saved 1 give one TEXT entry of "9" instead of five lines. showTotal
     * folds the four request counters into LIST the same way.
     */
    private void collectStats() {
        if (this.showSummary) {
            long value;
            if (this.showRecent) {
                this.recordStat(TypeCode.NONE, this.syncState.attempts, this.settings.syncCycleLabel, false);
            }
            if (this.showCount) {
                value = this.syncState.skippedCount + this.syncState.deletedCount + this.syncState.updatedCount + this.syncState.warningCount + this.syncState.savedCount;
                this.recordStat(TypeCode.TEXT, value, this.settings.downloadsLabel, true);
            } else {
                this.recordStat(TypeCode.TIME, this.syncState.skippedCount, this.settings.replyUploadsLabel, true);
                this.recordStat(TypeCode.DATE, this.syncState.deletedCount, this.settings.moveletDeletesLabel, true);
                this.recordStat(TypeCode.NUMBER, this.syncState.updatedCount, this.settings.moveletUpdatesLabel, true);
                this.recordStat(TypeCode.CHECKBOX, this.syncState.warningCount, this.settings.messageUploadsLabel, true);
            }
            if (this.showTotal) {
                value = this.syncState.requestCount + this.syncState.retryCount + this.syncState.conflictCount + this.syncState.errorCount;
                this.recordStat(TypeCode.LIST, value, this.settings.uploadsLabel, true);
            } else {
                this.recordStat(TypeCode.IMAGE, this.syncState.requestCount, this.settings.dataContainerUploadsLabel, true);
                this.recordStat(TypeCode.SIGNATURE, this.syncState.retryCount, this.settings.dataContainerUploadsLabel, true);
                this.recordStat(TypeCode.RADIO, this.syncState.conflictCount, this.settings.masterdataUploadsLabel, true);
                this.recordStat(TypeCode.GROUP, this.syncState.errorCount, this.settings.masterdataDownloadsLabel, true);
            }
            this.recordStat(TypeCode.SUMMARY, this.syncState.bytesTransferred, this.settings.documentDownloadsLabel, true);
            if (!this.showCount) {
                this.recordStat(TypeCode.TEXT, this.syncState.savedCount, this.settings.moveletDownloadsLabel, true);
            }
        }
    }

    /**
     * Formats value for key and either creates its entry, queuing the key in changedKeys and
     * orderedKeys, or rewrites the caption of the existing entry and queues it in updatedKeys.
     * Example: SUMMARY gives "3 MB" for 3145728, "2048 kB" for exactly 2097152 and "1464 kB" for
     * 1500000. With skipZero set, a value of 0 or below changes nothing.
     */
    private void recordStat(Byte key, long value, String label, boolean skipZero) {
        if (!skipZero || value > 0L) {
            String text;
            if (key.equals(TypeCode.SUMMARY)) {
                // Byte counts above 2 MB are shown in MB, otherwise in kB
                text = value > 2097152L ? (value >>> 20) + " MB" : (value >>> 10) + " kB";
            } else {
                text = Long.toString(value);
            }
            if (!this.items.containsKey(key)) {
                TypeCode data = new TypeCode(key, text, label);
                this.items.put(key, data);
                if (!this.changedKeys.contains(key)) {
                    this.changedKeys.addElement(key);
                }
                if (!this.orderedKeys.contains(key)) {
                    this.orderedKeys.addElement(key);
                }
            } else {
                TypeCode data = (TypeCode)this.items.get(key);
                if (data != null) {
                    data.caption = text;
                    if (!this.updatedKeys.contains(key)) {
                        this.updatedKeys.addElement(key);
                    }
                }
            }
        }
    }

    /**
     * Computes the split over all labels, not only the entries shown, and keeps it for the result
     * screen.
     */
    @Override
    public final int[] scoreRange(int sticky, int mode, TextScorer renderer) {
        this.lastResult = TextLayout.computeSplit(renderer, this.labelsArray(), sticky, mode);
        return this.lastResult;
    }

    /**
     * Order follows Hashtable enumeration, which the table does not fix, and duplicate labels are
     * kept.
     */
    private String[] labelsArray() {
        Vector texts = new Vector();
        Enumeration enumeration = this.labels.elements();
        while (enumeration.hasMoreElements()) {
            texts.add((String)enumeration.nextElement());
        }
        return DataUtils.toStringArray(texts);
    }

    @Override
    public final int getEventId() {
        // Sticky runs use event 20; otherwise it is 0 when extended and 4 when not.
        int result = this.sticky ? 20 : (this.isExtended() ? 0 : 4);
        return result;
    }

    /**
     * True for modes above 16 with silent sync on; such runs provide no screen transition and
     * accept any track.
     */
    private boolean isExtended() {
        return this.mode > 16 && this.settings.silentSync;
    }

    @Override
    public final Integer[] getTimeouts() {
        Integer[] result;
        // A simulated clock shortens the single timeout from 900 to 10.
        if (this.managerFactory.clock.simulated) {
            result = new Integer[]{new Integer(10)};
        } else {
            result = new Integer[]{new Integer(900)};
        }
        return result;
    }

    @Override
    public final boolean acceptsAnyTrack() {
        return this.isExtended();
    }

    @Override
    public final Element getAction() {
        return this;
    }

    @Override
    public final ScreenProvider getTransition() {
        // Extended runs provide no screen.
        ScreenProvider result = this.isExtended() ? null : this;
        return result;
    }

    @Override
    public final boolean isStable() {
        return true;
    }

    /**
     * Event 255 drops stickiness, 242 requests a cancel, and any other event only refreshes
     * counters. Once the manager is idle a new copy is returned, so the caller gets a different
     * state object whose change lists are empty while items carry over.
     */
    @Override
    public final State handleEvent(int eventId, Data eventData) {
        ControllerStateSync result = this;
        switch (eventId) {
            case 255: {
                return new ControllerStateSync(this, false);
            }
            // A cancel is only requested while the manager shows progress; otherwise the event is
            // ignored and counters are not refreshed.
            case 242: {
                if (this.syncState.showProgress) {
                    // Marked before cancelling so that onAction reports it and the back button
                    // stops showing the cancel label.
                    this.pendingReport = Boolean.TRUE;
                    this.syncState.cancel(false);
                    break;
                }
                return result;
            }
        }
        int stateCode = this.syncState.status;
        // Counters are refreshed here only below status 798.
        if (this.showSummary && stateCode < 798) {
            this.collectStats();
        }
        if (this.syncState.isIdle()) {
            result = new ControllerStateSync(this, this.sticky);
        }
        return result;
    }

    @Override
    public final boolean isVibrate() {
        return false;
    }

    @Override
    public final Level getSoundLevel() {
        return null;
    }

    /**
     * Delegates to getSoundLevel, so it is null as well.
     */
    @Override
    public final Level getScreen() {
        return getSoundLevel();
    }

    /**
     * Text comes from the codec under the sync-title key and is uppercased only when the setting
     * asks for it.
     */
    @Override
    public final String getScreenTitle() {
        String title = this.resources.decrypt("sync-title");
        if (this.settings.screenTitleTextCapitalized) {
            title = title.toUpperCase();
        }
        return title;
    }

    @Override
    public final byte getTitleAlignment() {
        Byte priority = this.settings.headerTextAlignment;
        // An unset alignment defaults to 0.
        byte result = priority != null ? priority : 0;
        return result;
    }

    @Override
    public final Color2 getTitleStyle() {
        return RouteFactory.newRouteWithFlag(false, null, null, this.settings, this.context);
    }

    @Override
    public final Object getScreenTypeIcon() {
        Object result = null;
        // Icon 54 is looked up only when screen type icons are on; otherwise null is returned.
        if (this.settings.screentypeIconsVisible) {
            result = this.context.getCustomIcon((short)54);
        }
        return result;
    }

    @Override
    public final ColorScheme getColorScheme() {
        return this.context.options;
    }

    @Override
    public final ValueProvider getValueProvider() {
        return this.context.optionsHandler;
    }

    @Override
    public final Object getProperty(int index) {
        return this.settings.getCachedValue(index);
    }

    /**
     * Shows the cancel label only while pendingReport is FALSE; once a cancel is requested (TRUE)
     * or reported (null) it shows the back label.
     */
    @Override
    public final String getBackButtonText() {
        String result = this.pendingReport != null && !this.pendingReport.booleanValue() ? this.settings.cancelLabel : this.settings.backLabel;
        if (this.settings.screenMainButtonsTextCapitalized) {
            result = result.toUpperCase();
        }
        return result;
    }

    @Override
    public final Color2 getFooterBackStyle() {
        return RouteFactory.newRouteWithIntegerA(null, null, null, this.settings, this.context);
    }

    @Override
    public final String getOkButtonText() {
        String text = this.managerFactory.codec.decrypt("command-ok");
        if (this.settings.screenMainButtonsTextCapitalized) {
            text = text.toUpperCase();
        }
        return text;
    }

    @Override
    public final Color2 getFooterOkStyle() {
        return RouteFactory.newRouteWithIntegerB(null, null, null, this.settings, this.context);
    }

    /**
     * Separators count as visible whenever their line weight is non-zero.
     */
    @Override
    public final boolean isHeaderSeparatorVisible() {
        return this.settings.headerSeparatorLineweight != 0;
    }

    @Override
    public final byte getHeaderSeparatorStyle() {
        return this.settings.headerSeparatorLinestyle;
    }

    @Override
    public final byte getHeaderSeparatorWeight() {
        return this.settings.headerSeparatorLineweight;
    }

    @Override
    public final boolean isFooterSeparatorVisible() {
        return this.settings.footerSeparatorLineweight != 0;
    }

    @Override
    public final byte getFooterSeparatorStyle() {
        return this.settings.footerSeparatorLinestyle;
    }

    @Override
    public final byte getFooterSeparatorWeight() {
        return this.settings.footerSeparatorLineweight;
    }

    @Override
    public final Color2 getShadowColor() {
        return this.settings.shadowColor;
    }

    @Override
    public final Color2 getBorderColor() {
        return this.settings.clearColor;
    }

    @Override
    public final Color2 getLineColor() {
        return this.settings.dialogPopupColor;
    }

    @Override
    public final Paint2 getFillPaint() {
        return this.settings.borderPaint;
    }

    @Override
    public final Paint2 getStrokePaint() {
        return this.settings.whitePaint;
    }

    @Override
    public final Object getIcon() {
        return this.context.getCustomIcon((short)450);
    }

    /**
     * All periods are removed and a fixed ellipsis is appended, so "Sending..." becomes "
     * Sending... ".
     */
    @Override
    public final String getText() {
        String text = this.syncState.getStatusText(false);
        text = text.replace(".", "");
        text = text.concat("... ");
        return this.indent + text;
    }

    /**
     * Each call advances a dot count that cycles 0, 1, 2, 3 and back to 0, and appends that many
     * dots after the text with any "..." removed. A new text restarts at 0. Example: four calls
     * with "Loading..." give "   Loading", "   Loading.", "   Loading.." and "   Loading...", and
     * the fifth starts over.
     */
    @Override
    public final String getStatusText() {
        String text2;
        int index;
        String localizedText = this.syncState.getStatusText(false);
        // Restart the dot animation when the text changes or after three dots
        if (!StringUtils2.equalsNullSafe(this.lastText, localizedText) || this.dotCount % 4 == 0) {
            this.dotCount = 0;
        }
        this.lastText = localizedText;
        StringBuffer buffer = new StringBuffer("   ");
        buffer.append(this.lastText.replace("...", ""));
        String dots = "";
        for (index = 0; index < this.dotCount; ++index) {
            text2 = dots + ".";
            dots = text2;
        }
        buffer.append(dots);
        ++this.dotCount;
        return buffer.toString();
    }

    @Override
    public final String getWaitText() {
        return this.syncState.countdownText;
    }

    /**
     * Converts the percentage to a factor, so 125 gives 1.25.
     */
    @Override
    public final double getScale() {
        return (double)this.settings.fontSizeMultiplier / 100.0;
    }

    /**
     * The four text styles return the fields built in the constructor.
     */
    @Override
    public final Color2 getTextStyle() {
        return this.mainDisplay;
    }

    @Override
    public final Color2 getWaitTextStyle() {
        return this.extraDisplay;
    }

    @Override
    public final Color2 getCaptionStyle() {
        return this.lowDisplay;
    }

    @Override
    public final Color2 getValueStyle() {
        return this.noneDisplay;
    }

    /**
     * Returns every entry in Hashtable order, not in the orderedKeys order used for the result
     * screen.
     */
    @Override
    public final TypeCode[] getTypeCodes() {
        int index = 0;
        TypeCode[] data = new TypeCode[this.items.size()];
        Enumeration enumeration = this.items.elements();
        while (enumeration.hasMoreElements()) {
            data[index++] = (TypeCode)enumeration.nextElement();
        }
        return data;
    }

    /**
     * Pushes the current progress to the listener: status text, countdown, entries new since the
     * last call, rewritten captions, a one-time cancel report and any change of the progress flag.
     * Clearing both lists at the end delivers each change once. With a null listener nothing is
     * sent and nothing is cleared. Each call also advances the dot animation through
     * getStatusText.
     */
    @Override
    public final void onAction(MessageListener listener) {
        if (listener != null) {
            listener.onText(this.getStatusText());
            listener.onWarning(this.syncState.countdownText);
            if (this.changedKeys.size() > 0) {
                int index = 0;
                while (index < this.changedKeys.size()) {
                    Byte key = (Byte)this.changedKeys.get(index++);
                    listener.onMessage((TypeCode)this.items.get(key));
                }
            }
            if (this.updatedKeys.size() > 0) {
                int index = 0;
                while (index < this.updatedKeys.size()) {
                    Byte key = (Byte)this.updatedKeys.get(index++);
                    TypeCode data = (TypeCode)this.items.get(key);
                    listener.onCode(key, data.caption);
                }
            }
            // Reported once; setting null afterwards also keeps the back label, since
            // getBackButtonText shows cancel only for FALSE.
            if (this.pendingReport != null && this.pendingReport.booleanValue()) {
                String text = this.getBackButtonText();
                listener.onError(text);
                this.pendingReport = null;
            }
            if (this.lastEnabled != this.syncState.showProgress) {
                this.lastEnabled = this.syncState.showProgress;
                listener.onFlag(this.lastEnabled);
            }
            this.changedKeys.clear();
            this.updatedKeys.clear();
        }
    }

    /**
     * This state never reports busy or blocking and never resets queues.
     */
    @Override
    public final Boolean getBusy() {
        return Boolean.FALSE;
    }

    @Override
    public final boolean resetsQueues() {
        return false;
    }

    @Override
    public final Boolean getBlocking() {
        return Boolean.FALSE;
    }

    /**
     * Lists only the factory and the three successor states.
     */
    @Override
    public final String toString() {
        return "ControllerStateSync=[_managerFactory=" + this.managerFactory + ";_targetStateNewMovelets=" + this.targetStateNewMovelets + "; _targetStateNoChange=" + this.targetStateNoChange + "; _targetStateCancel=" + this.targetStateCancel + "]";
    }
}
