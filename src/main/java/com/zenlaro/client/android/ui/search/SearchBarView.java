/*
 * Builds a horizontal search bar from a hidden focus holder, an icon and a SearchEditText, and
 * passes each query the text field reports on to the listener given at construction. With scanning
 * enabled, a click on the icon swaps in the active bitmap, makes this view the ClientProxy mode
 * callback and starts the ZXing scan activity with request code 4. Text that later comes to
 * onMessage restores the normal icon and goes into the field when it is not blank. Without
 * scanning, the icon only takes focus when clicked.
 */
package com.zenlaro.client.android.ui.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.activities.listeners.MessageListener;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

public final class SearchBarView extends LinearLayout implements View.OnClickListener,
		MessageListener, SearchBarListener {

	/**
	 * Fixed at construction, so a bar built without scanning never starts a scan from onClick.
	 */
	private final boolean	scanEnabled;
	private final SearchEditText searchEditText;
	private final SearchBarListener listener;
	private final ImageView icon;

	/**
	 * Loaded only when scanning is enabled; otherwise both stay null.
	 */
	private Bitmap normalBitmap;
	private Bitmap activeBitmap;

	public SearchBarView(Context context, boolean scanEnabled, Color2 textStyle, ColorScheme colorScheme, ValueProvider valueProvider, SearchBarListener searchBarListener, ScreenListener searchConfig) {
		super(context);
		this.scanEnabled = scanEnabled;
		this.listener = searchBarListener;
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		final int margin = Dimens.outlineWidth;
		setPadding(margin, margin, margin, margin);
		ViewStyler.applyBackground(colorScheme.getBackground(), this);

		/* Icon */
		icon = new ImageView(context);
		final LayoutParams imagePars = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imagePars.setMargins(0, 0, margin, 0);
		icon.setLayoutParams(imagePars);

		if (scanEnabled) {
			normalBitmap = (Bitmap) valueProvider.getScanIcon(false);
			activeBitmap = (Bitmap) valueProvider.getScanIcon(true);
			icon.setImageBitmap(normalBitmap);
			icon.setOnClickListener(this);
		} else {
			icon.setImageBitmap((Bitmap) valueProvider.getSearchIcon());
		}
		icon.setOnClickListener(this);
		setContentDescription("SearchBar");

		// zero-sized focusable view that takes the initial focus
		final View focusView = new View(getContext());
		focusView.setFocusable(true);
		focusView.setFocusableInTouchMode(true);
		focusView.setLayoutParams(new LayoutParams(0, 0));
		addView(focusView);
		addView(icon);

		/* Text field */
		final StateListDrawable backBackground = ViewStyleFactory.createTextFieldDrawable(colorScheme, false, -1, true);
		searchEditText = new SearchEditText(getContext());
		ViewUtils.setBackground(searchEditText, backBackground);

		// Empty initial text leaves the right-hand drawable off and the field marked empty, so no
		// query is sent during setup.
		searchEditText.setup("", valueProvider, searchConfig);
		searchEditText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		searchEditText.setHighlightColor(colorScheme.getHighlightColor());
		ViewStyler.applyEditTextDefaults(searchEditText, textStyle);
		// Routes the field's debounced queries through onQueryChanged, which relays them to the
		// outer listener.
		searchEditText.setSearchBarListener(this);
		addView(searchEditText);
	}

	@Override
	public final void onMessage(String aMessage) {
		icon.setImageBitmap(normalBitmap);
		if (!StringUtils2.isBlank(aMessage)) {
			searchEditText.setText(aMessage);
		}
	}

	@Override
	public final void onMessage(String aMessage, byte[] aRawData) {
		onMessage(aMessage);
	}

	@Override
	public final void onClick(View v) {
		// The scan path needs both the icon as the clicked view and scanning enabled; other views
		// are ignored.
		if (v.equals(icon) && scanEnabled) {
			icon.setImageBitmap(activeBitmap);
			ClientProxy proxy = ClientProxy.getInstance();
			// Set before the activity starts, so the callback is already in place for the scan.
			proxy.modeCallback = this;

			Intent intent = new Intent("com.google.zxing.client.android.CaptureActivity.SCAN");
			intent.putExtra("statusViewText", proxy.textProvider.decrypt("barcode-scantext"));
			intent.putExtra("cameraErrorDilaogMessage", proxy.textProvider.decrypt("camera-error-initialisation"));
			intent.putExtra("cameraErrorDialogTitle", proxy.textProvider.decrypt("validation-error"));
			intent.putExtra("cameraErrorDialogButtonText", proxy.textProvider.decrypt("command-ok"));

			// Request code 4 marks this launch for the host's result handling; modeStarted is set
			// only once the launch call has returned.
			proxy.host.startActivityForResult(intent, 4);
			proxy.modeStarted = true;

			icon.requestFocus();
		} else if (v.equals(icon)) {
			icon.requestFocus();
		}
	}

	@Override
	public final void onQueryChanged(String query) {
		if (listener != null) {
			listener.onQueryChanged(query);
		}
	}

	/**
	 * Skipped when the field already has focus, so a repeat call doesn't toggle the keyboard a
	 * second time.
	 */
	public final void requestSearchFocus() {
		if (!searchEditText.isFocused()) {
			searchEditText.requestFocus();
			KeyboardUtils.toggleKeyboard();
		}
	}

	/**
	 * Runs the field's text watcher like typed input: non-empty text reaches the listener after
	 * the debounce delay, empty text at once.
	 */
	public final void setSearchText(String query) {
		searchEditText.setText(query);
	}
}
