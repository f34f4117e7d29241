/*
 * All four collaborators are final and set only in the constructor; the getters return them typed
 * as Object, so callers must cast them back. fireOKEvent forwards to sendSubmit and fireBackEvent
 * to sendCancel on the stored screen.
 */
package com.zenlaro.client.android.ui.webview;

import com.bridelin.movelet.MoveletInterpreter;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.sync.SyncManager;
import com.zenlaro.client.android.screen.AbstractMoveletScreen;

import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.zenlaro.ZenlaroCordovaWebViewInterface;

/**
 * Cordova web view that hands the client's interpreter, sync and data-access managers, and the
 * screen's submit and cancel events, to code holding a ZenlaroCordovaWebViewInterface.
 */
final public class ZenlaroWebView extends CordovaWebViewImpl implements ZenlaroCordovaWebViewInterface {
    private final MoveletInterpreter melRunner;
    private final AbstractMoveletScreen eventHandler;
    private final SyncManager syncManager;
    private final DataaccessManager dataAccessManager;


    /**
     * The engine goes to the CordovaWebViewImpl constructor; the screen is kept as eventHandler,
     * and movisys is kept as the data-access manager.
     */
    public ZenlaroWebView(MoveletInterpreter melRunner, AbstractMoveletScreen screen, SyncManager syncManager, DataaccessManager movisys, CordovaWebViewEngine engine) {
        super(engine);
        this.melRunner = melRunner;
        this.eventHandler = screen;
        this.syncManager = syncManager;
        this.dataAccessManager = movisys;
    }

    @Override
    public final Object getMELRunner() {
        return this.melRunner;
    }

    @Override
    public final Object getSyncManager() {
        return this.syncManager;
    }

    @Override
    public final Object getDataAccessManager() {
        return this.dataAccessManager;
    }

    @Override
    public final void fireOKEvent() {
        this.eventHandler.sendSubmit();
    }

    @Override
    public final void fireBackEvent() {
        this.eventHandler.sendCancel();
    }
}
