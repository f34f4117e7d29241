/*
 * Answers a WebView's HTTP authentication request with a login dialog for WebScreenView. The
 * request's handler and its host and realm strings are stored on the WebScreenView. A
 * UsernamePasswordDialog is then built from the realm, the WebScreenView itself, and colors and
 * paints from its media info, and shown with the keyboard raised. The dialog is kept in the
 * WebScreenView's loadingDialog field, which DismissDialogTask also reads.
 */
package com.zenlaro.client.android.screens;

import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Paint2;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.UsernamePasswordDialog;

final class AuthWebViewClient extends WebViewClient {
	final WebScreenView host;
	AuthWebViewClient(final WebScreenView host) {
		this.host = host;
	}
	@Override
	public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
		final String err = "ReceivedError: " + errorCode + " desc: " + description + " failedUrl: " + failingUrl;
	}
	@Override
	public final void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
		this.host.authHandler = handler;
		this.host.authUser = host;
		this.host.authPassword = realm;

		this.host.mediaInfo.getColorScheme();
		final WebScreenView webScreen = this.host;
		final Color2 defaultBackgroundColor = this.host.mediaInfo.getTitleStyle();
		final Color2 defaultTextColor = this.host.mediaInfo.getDefaultSize();
		final Paint2 primaryColor = this.host.mediaInfo.getFillPaint();
		final Paint2 secondaryColor = this.host.mediaInfo.getStrokePaint();
		this.host.loadingDialog = new UsernamePasswordDialog(realm, webScreen, defaultBackgroundColor, defaultTextColor, primaryColor, secondaryColor);

		// The dialog is not cancelable, so the back key or an outside touch cannot close it. Its
		// width is ClientProxy's smallest dimension and its height wraps the content.
		this.host.loadingDialog.setCancelable(false);
		this.host.loadingDialog.getWindow().setLayout(ClientProxy.getInstance().getSmallestDimension(), WindowManager.LayoutParams.WRAP_CONTENT);
		this.host.loadingDialog.show();
		// These flags are cleared after show(), so the dialog can take focus and the soft keyboard
		// before toggleKeyboard runs.
		this.host.loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		KeyboardUtils.toggleKeyboard();
	}
}
