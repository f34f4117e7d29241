/*
 * Embeds a Cordova web view in a WebScreenView screen and adapts the screen to the soft keyboard.
 * openMedia reads config.xml, creates the engine, and wires a chrome client that closes the
 * loading dialog and a web view client that schedules scroll fixes through scrollHandler. It then
 * initializes the view, adds it to the container and loads url. onMeasure infers the soft keyboard
 * from the visible window frame, collapses the footer bar once per opening through
 * KeyboardResizeTask, and restores the saved footer size when the keyboard closes. release,
 * onCancel and onLayoutChanged stop or detach the web view.
 */
package com.zenlaro.client.android.maps;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bridelin.util.StringUtils2;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.data.ScreenRecord;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.screen.AbstractMoveletScreen;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.media.WebScreenView;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.CustomProgressDialog;
import com.zenlaro.client.android.ui.util.KeyboardUtils;

import java.util.ArrayList;

import org.apache.cordova.Config;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

import com.zenlaro.client.android.ui.webview.ZenlaroWebView;

/**
 * This class embeds a Cordova web view.
 */
public class CordovaWebDialog extends WebScreenView {
    /**
     * Log tag for the keyboard state messages and the errors caught in onCancel.
     */
    private final String tag = CordovaWebDialog.class.getSimpleName();
    /**
     * Key in a private SharedPreferences file named after this class; it is true while the current
     * keyboard opening has already been handled.
     */
    private final String softKeyboardKey = "spKey";
    /**
     * Same message code and delay that ScaleAwareWebViewClient and ScrollHandler use as literals,
     * so changing these fields alone does not change that behavior.
     */
    private final int scrollMessageWhat = 12345;
    private final int scrollDelayMillis = 750;
    /**
     * Updated on each measure pass on devices without a hardware keyboard, and read through
     * getSoftKeyboardState.
     */
    private boolean softKeyboardOpen = false;
    private SystemWebViewClient webViewClient;
    private SystemWebChromeClient chromeClient;
    private CordovaWebViewEngine webViewEngine;
    protected CordovaPreferences preferences;
    protected String launchUrl;
    protected ArrayList<PluginEntry> pluginEntries;
    protected CordovaInterfaceImpl cordovaInterface;
    /*package*/ CordovaWebView webView;
    /**
     * Footer bar size saved before it is collapsed; a zero width or height means there is nothing
     * to restore.
     */
    private int savedWidth2 = 0;
    private int savedHeight2 = 0;
    /**
     * Set only when the footer had layout params; when measured sizes are used it keeps its
     * previous value.
     */
    private float savedWeight2 = 0.0f;


    /**
     * Instantiates a new CordovaWebDialog.
     *
     * @param mediaInfoView    display view
     * @param mediaInfo        WebScreen broker info
     * @param moveletScreen    the movilet screen
     * @param mediaCallback    the media callback
     * @param progressCallback progress callback
     * @param errorHandler     error handler
     * @param screen           screen
     */
    public CordovaWebDialog(View mediaInfoView, ExtendedAnswerGroup mediaInfo, boolean moveletScreen,
                            ScreenCallbacks mediaCallback,
                            ControlCallback progressCallback,
                            ErrorHandler errorHandler,
                            AbstractMoveletScreen screen) {
        super(mediaInfoView, mediaInfo, moveletScreen, mediaCallback, progressCallback, errorHandler, screen);
    }

    /**
     * Exceptions are swallowed so release still returns when openMedia never created the web view
     * or engine.
     */
    @Override
    public final void release() {
        super.release();
        try {
            this.webView.getPluginManager().onDestroy();
            this.webViewEngine.destroy();
        } catch (Exception e) {
            // catch and nothing to do
        }
    }

    /**
     * Builds the web view only when the superclass did not open the media itself; returns true
     * after starting the load and false otherwise.
     */
    @Override
    public final boolean openMedia() {
        if (!super.openMedia()) {

            // The dialog shown here is dismissed by ProgressWebChromeClient when progress reaches
            // 100, or by the cancel button.
            if (mediaInfo.hasLoadingIndicator()) {
                this.progressDialog = CustomProgressDialog.show(screenTheme.decrypt("cordova-loading-app"),
                        screenTheme.decrypt("command-cancel"), this, mediaInfo.getDialogStyle(), mediaInfo.getButtonStyle());
            }

            // remove all views
            container.removeAllViews();

            // look for config.xml
            Activity act = ClientProxy.getInstance().host;
            // Plugin entries, preferences and the launch URL all come from config.xml through the
            // host activity.
            ConfigXmlParser parser = new ConfigXmlParser();
            parser.parse(act);
            preferences = parser.getPreferences();
            // Intent extras are layered over the config.xml preferences.
            preferences.setPreferencesBundle(act.getIntent().getExtras());
            launchUrl = parser.getLaunchUrl();
            pluginEntries = parser.getPluginEntries();
            // Config.parser is static, so this replaces the parser for all Cordova code in the
            // process.
            Config.parser = parser;

            // The casts on the next two lines require createEngine to return a
            // SystemWebViewEngine.
            webViewEngine = CordovaWebViewImpl.createEngine(ClientProxy.getInstance().host, preferences);
            webViewClient = new ScaleAwareWebViewClient(this, (SystemWebViewEngine) webViewEngine, this, getContext());
            chromeClient = new ProgressWebChromeClient(this, (SystemWebViewEngine) webViewEngine);
            // initial webview engine
            webView = new ZenlaroWebView(((ScreenRecord) mediaInfo).getRunner(), mediaCallback, ((ScreenRecord) mediaInfo).getSyncManager(), ((ScreenRecord) mediaInfo).getRunner().dataaccess,
                    webViewEngine);
            cordovaInterface = new CordovaInterfaceImpl(ClientProxy.getInstance().host);

            // init runs only once for a view, because the Cordova view rejects a second
            // initialization.
            if (!webView.isInitialized()) {
                webView.init(cordovaInterface, pluginEntries, preferences);
            }

            final WebSettings webSettings = ((SystemWebView) webView.getView()).getSettings();
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);

            webSettings.setJavaScriptEnabled(true);

            // make the zoom controls invisible but still available on devices with pinch zoom
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webSettings.setDisplayZoomControls(false);
            }
            // set the webChromeClient
            ((SystemWebView) webView.getView()).setWebChromeClient(chromeClient);
            // set the webviewClient
            ((SystemWebView) webView.getView()).setWebViewClient(webViewClient);

            // start the cordovaInterface
            cordovaInterface.onCordovaInit(webView.getPluginManager());

            // Added before the web view so the question text sits above it in the container.
            if (isLastScreen) {
                addQuestionText(container);
            }

            container.setPadding(0, 0, 0, 0);
            container.addView(webView.getView());
            // A weight of 1 makes the container and this view take the remaining space in their
            // LinearLayout parents.
            container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            // Loads url as set by initUrl, not the launchUrl read from config.xml.
            webView.loadUrl(url);

            return true;
        }
        return false;
    }

    /**
     * urlValid is true only for a non-blank URL that passes isValidUrl; any exception marks it
     * invalid.
     */
    @Override
    public final void initUrl() {
        super.initUrl();
        try {
            if (!StringUtils2.isBlank(url) && isValidUrl(url)) {
                this.urlValid = true;
            } else {
                this.urlValid = false;
            }
        } catch (Exception e) {
            this.urlValid = false;
        }
    }

    /**
     * Stops loading and detaches the web view before the superclass handles the cancel; failures
     * are logged and do not block it.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        try {
            if (webView != null) {
                ((SystemWebView) webView.getView()).stopLoading();
                container.removeView(webView.getView());
            }
        } catch (Exception e) {
            Log.e(tag, Log.getStackTraceString(e));
        }
        super.onCancel(dialog);
    }

    /**
     * Detaches the web view before the superclass rebuilds the layout, so openMedia can add it
     * again.
     */
    @Override
    public final void onLayoutChanged() {
        if (webView != null) {
            ((SystemWebView) webView.getView()).stopLoading();
            container.removeView(webView.getView());
        }
        super.onLayoutChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // While an EditText has focus, the keyboard logic is skipped entirely, so the flag and the
        // footer stay unchanged.
        if (ClientProxy.getInstance().host.getCurrentFocus() instanceof EditText) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }


        // check if device has hardware keyboard
        if (!KeyboardUtils.hasHardwareKeyboard(getContext())) {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences(CordovaWebDialog.class.getSimpleName(), Context.MODE_PRIVATE);
            // 150 dp in pixels; with density 2.0 the threshold is 300 px, so a root height of 1920
            // and a visible frame of 1400 (difference 520) counts as an open keyboard.
            float heightDiffBoundaryForKeyboard = 150 * getContext().getResources().getDisplayMetrics().density;
            View mainView = getRootView();
            Rect r = new Rect();
            mainView.getWindowVisibleDisplayFrame(r);
            boolean isKeyboardShown = mainView.getRootView().getHeight() - (r.bottom - r.top) > heightDiffBoundaryForKeyboard;
            if (isKeyboardShown) {
                // The keyboard has been opened
                softKeyboardOpen = true;
                Log.i(tag, " keyboard is OPENED");
                // The flag keeps the footer save and resize to one run per opening, even across
                // repeated measure passes; it is cleared at 255.
                if (!sharedPreferences.getBoolean(softKeyboardKey, false)) {
                    // ensure we call our magick only once
                    sharedPreferences.edit().putBoolean(softKeyboardKey, true).apply();
                    boolean hasContentView = hasContentView();
                    // save height and width only once
                    if (hasContentView) {
                        // Requires the footer's params to be LinearLayout.LayoutParams; otherwise
                        // the cast throws.
                        if (getFooterBar().getLayoutParams() != null) {
                            savedWidth2 = ((LinearLayout.LayoutParams) getFooterBar().getLayoutParams()).width;
                            savedHeight2 = ((LinearLayout.LayoutParams) getFooterBar().getLayoutParams()).height;
                            savedWeight2 = ((LinearLayout.LayoutParams) getFooterBar().getLayoutParams()).weight;
                        } else {
                            savedWidth2 = getFooterBar().getMeasuredWidth();
                            savedHeight2 = getFooterBar().getMeasuredHeight();
                        }
                    }
                    // After 100 ms the task switches the window to adjust-resize and, when a
                    // footer exists, sets it to 0x0.
                    postDelayed(new KeyboardResizeTask(this, hasContentView), 100);
                }

            } else {
                // The keyboard has been closed
                softKeyboardOpen = false;
                Log.i(tag, "keyboard is CLOSED");
                // recover the gone contentView
                if ((savedWidth2 != 0 && savedHeight2 != 0) && (sharedPreferences.getBoolean(softKeyboardKey, false))) {
                    if (hasContentView()) {
                        getFooterBar().setLayoutParams(new LinearLayout.LayoutParams(savedWidth2, savedHeight2, savedWeight2));
                    }
                    ClientProxy.getInstance().host.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
                // Cleared on every closed pass so the next opening is handled again.
                sharedPreferences.edit().putBoolean(softKeyboardKey, false).apply();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean getSoftKeyboardState() {
        return softKeyboardOpen;
    }

    /**
     * True when getFooterBar returns a non-null view; an exception from it also counts as no
     * footer.
     */
    private boolean hasContentView() {
        try {
            return (this.getFooterBar() != null);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Created with the default Handler constructor, so it posts to the looper of the thread that
     * builds this view; ScaleAwareWebViewClient sends scroll messages to it.
     */
    final Handler scrollHandler = new ScrollHandler(this);
}
