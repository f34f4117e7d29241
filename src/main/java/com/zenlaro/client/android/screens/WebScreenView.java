/*
 * Web page screen that adds an embedded WebView to the inherited media screen, with a loading
 * dialog, HTTP authentication and teardown. openMedia defers to the superclass first and builds
 * the WebView only when that returns false, giving this screen to ProgressChromeClient and
 * AuthWebViewClient. The CredentialsListener methods send the entered credentials to the stored
 * authHandler through onSubmit, or stop loading and show an access-denied error through onCancel2.
 * clearViews, onCancel and onLayoutChanged stop and remove the WebView before the superclass runs.
 */
package com.zenlaro.client.android.screens;

import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.CustomProgressDialog;
import com.zenlaro.client.android.ui.util.CredentialsListener;
import com.zenlaro.client.android.ui.util.UsernamePasswordDialog;

public class WebScreenView extends com.zenlaro.client.android.media.WebScreenView implements CredentialsListener {
    private WebView webView;
    UsernamePasswordDialog loadingDialog;
    HttpAuthHandler authHandler;
    String authUser;
    String authPassword;
    private final String TAG = WebScreenView.class.getSimpleName();

    public WebScreenView(View rootView, ExtendedAnswerGroup documentInfo, boolean isLastScreen, ScreenCallbacks screenContext, ControlCallback screenInfo, ErrorHandler screenPage) {
        super(rootView, documentInfo, isLastScreen, screenContext, screenInfo, screenPage, null);
        // When this is not the last screen, the container fills its parent in both directions.
        if (!this.isLastScreen) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
            container.setLayoutParams(layoutParams);
        }
    }

    @Override
    public final void release() {
        super.release();
        // After the superclass release, a DismissDialogTask is posted so the dialog is closed from
        // the view's queue.
        post(new DismissDialogTask(this));
    }

    @Override
    public final void onSubmit(String username, String password) {
        // authHandler is dereferenced directly, so it must be set before any credentials are
        // submitted.
        authHandler.proceed(username, password);
    }

    @Override
    public final void onCancel2() {
        loadingDialog.dismiss();
        showError(screenTheme.decrypt("document-access-denied"));
        webView.stopLoading();
    }

    @Override
    public final boolean openMedia() {
        // When the superclass returns true, this returns false without building a WebView;
        // otherwise it builds one, starts loading url and returns true.
        if (super.openMedia()) {
            return false;
        }
        if (mediaInfo.hasLoadingIndicator()) {
            progressDialog = CustomProgressDialog.show(screenTheme.decrypt("webview-loading-page"), screenTheme.decrypt("command-cancel"), this, mediaInfo.getDialogStyle(), mediaInfo.getButtonStyle());
        }
        webView = new WebView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        webView.setLayoutParams(layoutParams);
        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setWebViewClient(new AuthWebViewClient(this));
        container.addView(webView);
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        WebSettings.PluginState pluginState = WebSettings.PluginState.ON;
        // setPluginState is applied only on API levels below 18.
        if (Build.VERSION.SDK_INT < 18) {
            settings.setPluginState(pluginState);
        }
        settings.setAllowFileAccess(true);
        settings.setGeolocationEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // setDisplayZoomControls needs API 11; with it false, pinch zoom stays enabled while the
        // on-screen zoom buttons are hidden.
        if (Build.VERSION.SDK_INT >= 11) {
            settings.setDisplayZoomControls(false);
        }
        // Loading starts only after every setting above has been applied.
        webView.loadUrl(url);
        webView.setOnClickListener(this);
        return true;
    }

    @Override
    public final void clearViews() {
        // The WebView is removed here before the superclass clears the inherited views.
        if (webView != null) {
            container.removeView(webView);
        }
        super.clearViews();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The load is stopped and the WebView detached before the superclass handles the cancel.
        if (webView != null) {
            webView.stopLoading();
            container.removeView(webView);
        }
        super.onCancel(dialog);
    }

    @Override
    public final void onLayoutChanged() {
        if (webView != null) {
            webView.stopLoading();
            container.removeView(webView);
        }
        super.onLayoutChanged();
    }
}
