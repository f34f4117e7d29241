/*
 * Debug-only screen that runs a fixed series of internal checks and lists their results. When
 * clock.debug was true at construction, prepare builds a new result Vector and runs, in order, the
 * screen test, error-record filling, the storage and data-access suite, an HTTP block and a mock
 * session. Each block has its own try, so a failure is logged and the blocks after it still run,
 * and each adds one line with its elapsed milliseconds or its exception. The object is also its
 * own Cell: row count and text come from the Vector, while colours, fonts, button labels and
 * separators come from EngineConfig and CustomizationApplier.
 */
package com.bridelin.zenlaro.client.state;

import com.bridelin.zenlaro.client.h.factory.RouteFactory;
import com.bridelin.zenlaro.client.manager.EngineConfig;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.customization.CustomizationApplier;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Controller;
import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.Level;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.context.StorageContext;
import com.bridelin.zenlaro.client.context.store.AbstractStore;
import com.bridelin.zenlaro.client.model.ErrorRecord;
import com.bridelin.zenlaro.client.test.ScreenManagerTest;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.view.Cell;
import com.bridelin.zenlaro.client.view.Paint2;
import com.bridelin.util.StringUtils2;
import java.util.Vector;

/**
 * Internal Test Mode
 */
public final class ControllerStateMenuTest 
    implements State, Cell 
{
    // --------------------------------------------------
    private final ManagerFactory managerFactory;
    private final EngineConfig settings;
    private final CustomizationApplier resources;

    /**
     * Read once from clock.debug at construction. When false, testResults stays null, so every
     * Cell method that reads the list checks this flag first.
     */
    private final boolean testsEnabled;
    /**
     * Replaced by a fresh Vector on each prepare, so running the tests again drops the earlier
     * lines.
     */
    private Vector testResults;
    
    // ---
    public ControllerStateMenuTest(final ManagerFactory managerFactory)
    {
        // ---
        this.managerFactory = managerFactory;
        this.settings = managerFactory.config;
        this.resources = managerFactory.customization;
        this.testsEnabled = managerFactory.clock.debug;
    }
  
    // --------------------------------------------------
    // State

    @Override
    public final State prepare() 
    {
        // ---
        if (testsEnabled) {
            try {
                this.testResults = new Vector();

                // Reset before each block, so each message carries only that block's duration;
                // globalStart keeps the first value for the total line.
                long start = 0;
                
                final StorageContext storageManager = this.managerFactory.storage;
                final Controller controller = this.managerFactory.controller;
                final Clock clock = this.managerFactory.clock;
                final Vector textRes = this.testResults;
                
                // ---
                if (clock.debug) {
                    // clock.debug is read again here, while testsEnabled was copied from it at
                    // construction; if the flag has since been cleared, the Vector stays empty.
                    start = System.currentTimeMillis();
                    final long globalStart = start;
                    
                    // ---
                    ScreenManagerTest.runScreenTest(controller, textRes);
                    
                    // ---
                    start = System.currentTimeMillis();
                    
                    try {
                        // Covers every mix of null and non-null for the first two arguments, each
                        // into a fresh ErrorRecord; the first exception skips the rest and records
                        // the failure instead of the OK line.
                        storageManager.fillErrorRecord(null, null, new ErrorRecord());
                        storageManager.fillErrorRecord(new Exception(), null, new ErrorRecord());
                        storageManager.fillErrorRecord(null, new Exception(), new ErrorRecord());
                        storageManager.fillErrorRecord(new Exception(), new Exception(), new ErrorRecord());
                        
                        // ---
                        textRes.addElement("fillErrorRecord OK " + (System.currentTimeMillis() - start));
                    } 
                    catch (Exception ex) {
                        textRes.addElement("fillErrorRecord: " + ex);
                        ex.printStackTrace();
                    } // try-catch
                    
                    // ---
                    start = System.currentTimeMillis();
                    
                    try {
                        new com.bridelin.zenlaro.client.test.suite.Placeholder();
                        final AbstractStore storeConnection = storageManager.store();
                        
                        // ---
                        storeConnection.begin();
                        // The second begin nests inside the first, and the two commits below close
                        // them in turn before sync.
                        storeConnection.begin();
                        storeConnection.commit();
                        storeConnection.commit();
                        storeConnection.sync();
                        // Reports count, size and capacity under the labels used, max free and min
                        // free.
                        textRes.addElement("used=" + storeConnection.count() + "; "
                                + "max free=" + storeConnection.size() + "; "
                                + "min free=" + storeConnection.capacity() + ";");
                        
                        new com.bridelin.zenlaro.client.test.suite.PropertyTest();
                        // The property, sync-upload and global-state suites share one store
                        // connection, while the reply-set test is given the storage context.
                        com.bridelin.zenlaro.client.test.suite.PropertyTest.runPropertyTest(storeConnection);
                        
                        new com.bridelin.zenlaro.client.test.suite.SyncUploadTest();
                        com.bridelin.zenlaro.client.test.suite.SyncUploadTest.runSyncUpload(storeConnection);
                        
                        new com.bridelin.zenlaro.client.test.suite.NullMarker();
                        new com.bridelin.zenlaro.client.test.suite.ReplySetTest().
                                run(storageManager);
                        new com.bridelin.zenlaro.client.test.suite.GlobalStateTest();
                        com.bridelin.zenlaro.client.test.suite.GlobalStateTest.runGlobalTest(storeConnection, clock);
                        
                        // A final begin/commit pair checks that the connection still accepts
                        // transactions after the suites.
                        storeConnection.begin();
                        storeConnection.commit();

                        // The OK line is added only when every step in this block returned without
                        // throwing.
                        textRes.addElement("DataAccess OK " + (System.currentTimeMillis() - start));
                    } 
                    catch (Exception ex) {
                        textRes.addElement("DataAccess: " + ex);
                        ex.printStackTrace();
                    } // try-catch

                    // ---
                    start = System.currentTimeMillis();
                    try {
                        // This block only constructs SpareMarker, so its time is that construction
                        // alone.
                        new com.bridelin.zenlaro.client.test.suite.SpareMarker();

                        textRes.addElement("HTTP OK " + (System.currentTimeMillis() - start));
                    } 
                    catch (Exception ex) {
                        textRes.addElement("HTTP: " + ex);
                        ex.printStackTrace();
                    } // try-catch

                    // ---
                    start = System.currentTimeMillis();
                    try {
                        // Runs a MockSession built on this state's ManagerFactory.
                        new com.bridelin.zenlaro.client.test.session.MockSession(this.managerFactory).runSession();
                        
                        // ---
                        textRes.addElement("MEL OK: " + (System.currentTimeMillis() - start));
                    } 
                    catch (Exception ex) {
                        textRes.addElement("MEL: " + ex);
                        ex.printStackTrace();
                    } // try-catch

                    // ---
                    textRes.addElement("Time total: " + (System.currentTimeMillis() - globalStart));
                }
            } catch (final Throwable ex) {
                // Catches Throwable, including Errors, so a failure outside the per-block tries
                // still ends up as a result line.
                testResults.addElement(ex.toString());
                ex.printStackTrace();
            }
        } // if
        
        // ---
        return this;
    }
    
    // ---
    @Override public final int getEventId() { return 6; }
    /**
     * The state is its own Element, since Cell is one, so the rendering methods below read this
     * object's results.
     */
    @Override public final Element getAction() { return this; }
    @Override public final Integer[] getTimeouts() { return null; }
    @Override public final Boolean getBlocking() { return Boolean.TRUE; }
    @Override public final Boolean getBusy() { return Boolean.TRUE; }
    @Override public final boolean acceptsAnyTrack() { return false; }
    @Override public final ScreenProvider getTransition() { return null; }
    @Override public final boolean isStable() { return false; }
    /**
     * Every event yields null.
     */
    @Override public final State handleEvent(final int eventId, final Data data) { return null; }
    @Override public final boolean isVibrate() { return true; }
    @Override public final Level getSoundLevel() { return null; }
    @Override public final boolean resetsQueues() { return false; }

    // --------------------------------------------------
    // Cell
    
    @Override public final String getScreenTitle() { return this.settings.screenTitleTextCapitalized ? "SPI TESTS" : "SPI Tests"; }
    @Override
    public final byte getTitleAlignment() 
    {
        // headerTextAlignment is a boxed Byte; when it is unset, alignment 0 is used.
        final Byte value = this.settings.headerTextAlignment;
        return value != null ? value.byteValue() : (byte) 0;
    }
    
    @Override
    public final Color2 getTitleStyle() 
    {
        return RouteFactory.newRouteWithFlag(false, null, null, this.settings, this.resources);
    }
    
    @Override public final ColorScheme getColorScheme() { return this.resources.options; }
    @Override public final ValueProvider getValueProvider() { return this.resources.optionsHandler; }
    @Override public final Object getProperty(final int item) { return this.settings.getCachedValue(item); }
    @Override
    public final Object getScreenTypeIcon() 
    { 
        // The icon is returned only when screentypeIconsVisible is set; otherwise null.
        return this.settings.screentypeIconsVisible 
                ? this.resources.getCustomIcon((short) 53)
                : null; 
    }

    /**
     * fontSizeMultiplier is read as a percentage: 150 gives a scale of 1.5 and 100 gives 1.0.
     */
    @Override public final double getScale() { return ((double) this.settings.fontSizeMultiplier) / 100.0D; }
    /**
     * Row count is the number of result lines, or 0 when tests are disabled.
     */
    @Override public final int getSpan() { return testsEnabled ? this.testResults.size() : 0; }
    
    @Override
    public final String getRecordText(final int index) 
    { 
        // index - size < 0 is the same as index < size: with five results, rows 0 to 4 get the
        // prefix "T: " and row 5 gets an empty string.
        return (testsEnabled 
                && ((index - testResults.size()) < 0)) ? "T: " : ""; 
    }
    
    @Override public final byte getByteValue(final int index) { return 0; }
    @Override
    public final Color2 getValueColor(final int index) 
    {
        final Color2 color = Color2.BLACK;
        color.argb = managerFactory.customization.options.getColor(49);
        return color;
    }
    @Override
    public final String getText(final int index) 
    {
        // Rows past the end give an empty string instead of an index error.
        if (testsEnabled && index < this.testResults.size())
	    return StringUtils2.toStringOrEmpty(this.testResults.elementAt(index));
        else 
	    return "";
    }
    @Override public final byte getNamedValueByte(final int index) { return 0; }
  
    // ---
    @Override public final boolean isEventLink(final int index) { return false; }  
    @Override public final boolean isUrlLink(final int index) { return false; }
    @Override
    public final Color2 getRecordColor(final int index) 
    {
        final Color2 color = Color2.BLACK;
        color.argb = managerFactory.customization.options.getColor(50);
        return color;
    }
    @Override public final int readIntAt(final int index) { return managerFactory.customization.options.getColor(47); }
    @Override public final byte getNamedByte(final int index) { return 1; }
    @Override public final Object getObject(final int index) { return null; }
    @Override public final byte readByteAt(final int index) { return 1; }
    @Override public final byte getValueByte(final int index) { return (byte) 8; }

    // ---
    @Override
    public final String getBackButtonText() 
    {
        // The label is looked up through codec.decrypt with the key command-back and upper-cased
        // when screenMainButtonsTextCapitalized is set; the OK label below works the same way.
        return this.settings.screenMainButtonsTextCapitalized
                ? this.managerFactory.codec.decrypt("command-back").toUpperCase()
                : this.managerFactory.codec.decrypt("command-back");
    }

    @Override public final Color2 getFooterBackStyle() { return RouteFactory.newRouteWithIntegerA(null, null, null, this.settings, this.resources); }
    @Override
    public final String getOkButtonText() {
            return this.settings.screenMainButtonsTextCapitalized
                ? this.managerFactory.codec.decrypt("command-ok").toUpperCase()
                : this.managerFactory.codec.decrypt("command-ok");
    }
    
    // ---
    @Override public final Color2 getFooterOkStyle() { return RouteFactory.newRouteWithIntegerB(null, null, null, this.settings, this.resources); }
    @Override public final Color2 getShadowColor() { return this.settings.shadowColor; }
    @Override public final Color2 getBorderColor() { return this.settings.clearColor; }
    @Override public final Color2 getLineColor() { return this.settings.dialogPopupColor; }
    
    /**
     * A separator counts as visible when its line weight is non-zero; the style and weight getters
     * pass the configured bytes through unchanged.
     */
    @Override public final boolean isFooterSeparatorVisible() { return this.settings.footerSeparatorLineweight != 0; }
    @Override public final byte getFooterSeparatorStyle() { return this.settings.footerSeparatorLinestyle; }
    @Override public final byte getFooterSeparatorWeight() { return this.settings.footerSeparatorLineweight; }
    @Override public final boolean isHeaderSeparatorVisible() { return this.settings.headerSeparatorLineweight != 0; }
    @Override public final byte getHeaderSeparatorStyle() { return this.settings.headerSeparatorLinestyle; }
    @Override public final byte getHeaderSeparatorWeight() { return this.settings.headerSeparatorLineweight; }
    @Override public final Paint2 getFillPaint() { return this.settings.borderPaint; }
    @Override public final Paint2 getStrokePaint() { return this.settings.whitePaint; }

    // ----------------------------------------
    @Override
    public final String toString() 
    {
        // Includes every result line through vectorToString, so the text shows whether prepare has
        // run.
        return "ControllerStateMenuTest=[" + "_managerFactory=" + this.managerFactory
                + "; _testcaseResult=" + StringUtils2.vectorToString(this.testResults) + ']';
    }
    // ----------------------------------------
}
