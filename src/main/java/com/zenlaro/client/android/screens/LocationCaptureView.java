/*
 * Captures a location fix and shows it as a label plus formatted coordinates, with a header button
 * that opens a maps activity. The constructor builds the bars and labels, and with a positive
 * interval on an enabled screen it starts a fix at once, or opens location settings while GPS is
 * off. Capturing shows a progress dialog and runs this Runnable on a new thread. That thread gets
 * a location, posts HideProgressTask, closes the provider and sends the Coordinates to
 * LocationHandler, which turns them into an AnswerResult. isReady stops a second thread from
 * starting while one runs. onLayoutChanged rebuilds the labels from the model's stored value text.
 */
package com.zenlaro.client.android.screens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model.form.data.LocationData;
import com.bridelin.zenlaro.client.data.binding.PageSink;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.activities.GoogleMapsActivity;
import com.zenlaro.client.android.activities.listeners.EnabledListener;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.location.Coordinates;
import com.zenlaro.client.android.location.LocationFetcher;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.media.BaseScreenView;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.CustomProgressDialog;
import com.zenlaro.client.android.ui.complex.ComplexTitleBar;
import com.zenlaro.client.android.ui.complex.ComplexToolbar;
import com.zenlaro.client.android.ui.footer.ActionButtonListener;
import com.zenlaro.client.android.ui.footer.FooterActions;
import com.zenlaro.client.android.ui.header.SwitchViewHost;
import com.zenlaro.client.android.ui.header.SwitchViewListener;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.ViewStyler;

public final class LocationCaptureView extends BaseScreenView implements PageSink, EnabledListener,
		ActionButtonListener, SwitchViewListener, Runnable {

	final LocationData captureData;
	private SwitchViewHost header;
	private FooterActions footer;
	private TextView titleLabel;
	private TextView coordinatesLabel;

	CustomProgressDialog progressDialog;
	Coordinates location = null;
	private LocationFetcher locationProvider;
	private Thread locationThread = null;
	/**
	 * True while no capture thread is running; startCapturing clears it, and run and release set
	 * it again.
	 */
	private boolean isReady = true;
	/**
	 * Set when a fix starts through startLocationFix; LocationHandler reads it to choose a delayed
	 * result over a dialog.
	 */
	boolean awaitingFix = false;
	private boolean showError = false;
	private short intervalSeconds;
	private Handler handler;
	private ViewGroup contentContainer;

	public LocationCaptureView(View root, ExtendedAnswerGroup content, boolean isFirst, ScreenCallbacks screenInfo,
							   ControlCallback screenContext, ErrorHandler errorHandler) {
		super(root, content, isFirst, screenInfo, screenContext, errorHandler);

		// === Prepare ===
		this.captureData = (LocationData) content;
		this.handler = new LocationHandler(this);

		if (isLastScreen) {
			contentContainer = this;
			final ComplexTitleBar headerBar = createTitleBar(contentContainer,
					(Bitmap) screenParams.getHeaderIcon(false), (Bitmap) screenParams.getHeaderIcon(true), this);
			// On the last screen the title bar is dropped when there is neither location text nor
			// a maps activity to open.
			if (StringUtils2.isBlank(captureData.getLocationText()) && !ClientProxy.getInstance().hasMapsActivity()) {
                contentContainer.removeView(headerBar);
            } else {
				headerBar.setVisibility(View.VISIBLE);
			}
			header = headerBar;
			// The map button starts disabled; onLayoutChanged enables it once a location is known.
			header.setSwitchViewButtonEnabled(false);
			footer = createToolbar((Bitmap) screenParams.getFooterIcon(false), (Bitmap) screenParams.getFooterIcon(true), this);
		} else {
			header = createHeaderBar(this.captureData);
			header.setSwitchViewIcons((Bitmap) screenParams.getHeaderIcon(false), (Bitmap) screenParams.getHeaderIcon(true));
			header.setSwitchViewButtonEnabled(false);
			header.setSwitchViewButtonListener(this);
			contentContainer = this;
			footer = this.getFooterBar();
			footer.setActionButtonIcon((Bitmap) screenParams.getFooterIcon(false), (Bitmap) screenParams.getFooterIcon(true));
			footer.setActionButtonListener(this);
		}
		this.captureData.initialize();
		addQuestionText(contentContainer);

		titleLabel = ViewStyleFactory.createStandardTextView();
		int compTxtXPadding = Dimens.chipPaddingX;
		int compTxtYPadding = Dimens.chipPaddingY;
		titleLabel.setPadding(compTxtXPadding, compTxtYPadding, Dimens.badgePaddingX, 0);
		ViewStyler.applyMarginsAsPadding(titleLabel);
		coordinatesLabel = ViewStyleFactory.createStandardTextView();
		ViewStyler.applyMarginsAsPadding(coordinatesLabel);
		if (this.captureData.isEnabled()) {
			ViewStyler.applyTextViewStyle(this.titleLabel, captureData.getLabelStyle(), captureData.getLabelAlign());
			ViewStyler.applyTextViewStyle(this.coordinatesLabel, captureData.getValueStyle(), captureData.getValueAlign());
		}

		// === Location setup ===
		intervalSeconds = captureData.getIntervalSeconds();
		// A positive interval on an enabled screen fetches at once; a disabled non-last screen
		// reports a null result straight away; with no interval only the stored value is drawn.
		if (intervalSeconds > 0) {
			if (this.captureData.isEnabled()) {
				boolean gpsEnabled = isGpsEnabled();

				if (!gpsEnabled) {
					ClientProxy.getInstance().startLocationSettings(this);
				} else {
					createLocationProvider();
					startLocationFix();
				}
			} else if (!isLastScreen && !this.captureData.isEnabled()) {
				this.screenContext.notifyResult(null, captureData.getResultCode());
			}
		} else {
			onLayoutChanged();
		}

		setContentDescription("CaptureLocationScreenView");
	}

	// PRIVATE METHODS

	private void createLocationProvider() {
		LocationManager locationManager = (LocationManager) this.getContext().getSystemService(android.content.Context.LOCATION_SERVICE);
		// The interval goes in milliseconds: 30 seconds becomes 30000; a short times 1000 stays
		// well inside int range.
		locationProvider = new LocationFetcher(locationManager, intervalSeconds * 1000, true);
	}

	/**
	 * Joins latitude and longitude with four decimals and a colon: 48.137154 and 11.576124 give
	 * "48.1372:11.5761". Locales that format "48,1372" have the comma replaced.
	 */
	String formatCoordinates(double latitude, double longitude) {
		// commas are replaced so that the decimal separator is always a dot
		String coordinatesStr;
		try {
			coordinatesStr = String.format("%.4f", latitude) + ":" + String.format("%.4f", longitude);
			coordinatesStr = coordinatesStr.replace(",", ".");
		} catch (Exception ex) {
			// The fallback uses the location field, not the arguments.
			coordinatesStr = location.toString();
		}
		return coordinatesStr;
	}

	private void startLocationFix() {
		if (intervalSeconds > 0) {
			awaitingFix = true;
			startCapturing();
		}
	}

    private static boolean isGpsEnabled() {
		LocationManager manager = (LocationManager) ClientProxy.getInstance().host.getSystemService(android.content.Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	// PUBLIC METHODS

	@Override
	public final void onActionButtonClick() {
		// With GPS off the settings screen opens and the answer comes back through
		// onEnabledChanged.
		if (!isGpsEnabled()) {
			ClientProxy.getInstance().startLocationSettings(this);
		} else {
			createLocationProvider();
			synchronized (this) {
				startCapturing();
			}
		}
	}

	private void startCapturing() {
		// Does nothing while a thread is still running or the data is disabled, so repeated
		// presses start at most one thread.
		if (isReady) {
			if (this.captureData.isEnabled()) {
				progressDialog = CustomProgressDialog.show(screenTheme.decrypt("label-capturing"), null, null, captureData.getDialogStyle(), captureData.getDialogTheme());
				isReady = false;
				locationThread = new Thread(this);
				locationThread.start();
			}
		}
	}

	@Override
	public final void run() {
		// Runs on locationThread, away from the UI thread.
		Coordinates newLocation = this.locationProvider.getLocation();

		// The dialog is a view, so hiding it is posted to the view's thread.
		post(new HideProgressTask(this));
		// Cleared before delivery so a new capture may start even while the result is still being
		// handled.
		isReady = true;

		// try to stop location provider
		try {
			if (locationProvider != null) {
				locationProvider.close();

			}
		} catch (Exception ignored) {
		}

		Message msg = new Message();
		msg.obj = newLocation;

		// release sets handler to null, so a fix that finishes after release is dropped.
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	@Override
	public final boolean isValid() {
		// nothing to validate
		return true;
	}

	@Override
	public final Object getEventData() {
		return null;
	}

	@Override
	public final void onSizeChanged(IntPair dialogResult) {
	}

	@Override
	public final void release() {
		isReady = true;
		// Nulling the handler first discards the result of any capture thread still running.
		handler = null;
        post(new ResetLocationTask(this));
		ClientProxy.getInstance().finishRequest(3);
		if (locationProvider != null) {
			try {
				locationProvider.close();
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	public final void onEnabledChanged(boolean returnedOK) {
		// Called on return from location settings: OK starts a fix, through startLocationFix when
		// an interval is set; otherwise the title is cleared and an error line is shown.
		if (returnedOK) {
			createLocationProvider();
			if (intervalSeconds > 0) {
				startLocationFix();
			} else {
				startCapturing();
			}
		} else {
			titleLabel.setText("");
			coordinatesLabel.setText("\n" + screenTheme.decrypt("error-capture-location"));
		}
	}

	@Override
	public final void onSwitchViewClicked() {
		// The map opens only when a location is present, with latitude and longitude as double
		// extras.
		if (!StringUtils2.isBlank(location.toString())) {
			Intent mapsIntent = new Intent(getContext(), GoogleMapsActivity.class);
			mapsIntent.putExtra("latitude", location.latitude.doubleValue());
			mapsIntent.putExtra("longitude", location.longitude.doubleValue());
			getContext().startActivity(mapsIntent);
		}
	}

	@Override
	public final void onShow() {
	}

	@Override
	public final void onLayoutChanged() {
		// Removing first keeps repeated calls from adding the labels twice; the footer is re-added
		// last so it stays at the bottom.
		contentContainer.removeView(titleLabel);
		contentContainer.removeView(coordinatesLabel);
		if (isLastScreen) {
			contentContainer.removeView((ComplexToolbar) footer);
		}
		// Rebuilt from the model's stored value text each time, replacing any location fetched
		// earlier.
		location = new Coordinates(captureData.getValueText(), screenInfo);
		if (this.captureData.isEnabled()) {
			ViewStyler.applyTextViewStyle(this.titleLabel, captureData.getLabelStyle(), captureData.getLabelAlign());
			ViewStyler.applyTextViewStyle(this.coordinatesLabel, captureData.getValueStyle(), captureData.getValueAlign());
		}
		// A blank location shows only an error line, and only when showError is set; otherwise the
		// title and coordinates are shown.
		if (StringUtils2.isBlank(location.toString())) {
			if (showError) {
				coordinatesLabel.setText(screenTheme.decrypt("error-capture-location"));
				contentContainer.addView(coordinatesLabel);
			}
		} else {
			titleLabel.setText(captureData.getLabelText());
			coordinatesLabel.setText(formatCoordinates(location.latitude.doubleValue(), location.longitude.doubleValue()));
			contentContainer.addView(titleLabel);
			contentContainer.addView(coordinatesLabel);
		}
		// The map button exists only with a maps activity; on the last screen the header hides
		// when both the location text and the location are blank.
		if (ClientProxy.getInstance().hasMapsActivity()) {
			header.setSwitchViewButtonEnabled(!StringUtils2.isBlank(location.toString()));
			if (isLastScreen) {
				((ComplexTitleBar) header).setVisibility(StringUtils2.isBlank(captureData.getLocationText())
						&& StringUtils2.isBlank(location.toString()) ? View.GONE : View.VISIBLE);
			}
		}
		footer.setActionButtonEnabled(captureData.isEnabled());
		if (isLastScreen && captureData.isEnabled()) {
			contentContainer.addView((ComplexToolbar) footer);
		}
	}

	@Override
	public final void onHide() {
		contentContainer.invalidate();
	}

	@Override
	public final void onDestroy2() {
	}

}
