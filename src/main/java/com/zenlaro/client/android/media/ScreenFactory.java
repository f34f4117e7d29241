/*
 * Creates the screen view for a model by switching on the model's getWeight() value, and remembers
 * the last screen it made. As an Observer of an ObservableFlag, it collapses that screen's footer
 * bar while the flag is enabled. It saves the footer's layout in fields of the screen so that it
 * can restore the footer when the flag is cleared. Nothing happens to the footer when a hardware
 * keyboard is reported. Only the screen from the latest createScreen call is affected by
 * notifications.
 */
package com.zenlaro.client.android.media;

import android.view.View;
import android.widget.LinearLayout;

import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.zenlaro.client.android.ItemCallback;
import com.zenlaro.client.android.ObservableFlag;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.screen.AbstractMoveletScreen;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.maps.GoogleMapScreen;
import com.zenlaro.client.android.screens.BarcodeCaptureView;
import com.zenlaro.client.android.screens.BarcodeCaptureView2;
import com.zenlaro.client.android.screens.CalendarScreenView;
import com.zenlaro.client.android.screens.DocumentPageController;
import com.zenlaro.client.android.screens.ImageCaptureView;
import com.zenlaro.client.android.screens.ImageSelectView;
import com.zenlaro.client.android.screens.ListTileMenuScreenView;
import com.zenlaro.client.android.screens.LocationCaptureView;
import com.zenlaro.client.android.screens.PdfScreenView;
import com.zenlaro.client.android.screens.TableScreenView;
import com.zenlaro.client.android.screens.FullTextScreen;
import com.zenlaro.client.android.screens.SignatureScreenView;
import com.zenlaro.client.android.maps.VideoScreenView;
import com.zenlaro.client.android.screens.WebScreenView;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.KeyboardUtils;

import java.util.Observable;
import java.util.Observer;

public class ScreenFactory implements Observer {

	/**
	 * Replaced on every createScreen call; earlier screens no longer receive footer updates.
	 */
	BaseScreenView currentScreen;

	/**
	 * Several values share one class (2 and 14, 7 and 13, 9 and 16, 10 and 33, 22 to 25, 36 and
	 * 37), and any value not listed, such as 19, gets an UnsupportedScreenView.
	 */
	public BaseScreenView createScreen(
			View rootView,
			final ExtendedAnswerGroup screenModel,
			boolean isLastScreen,
			ErrorHandler screenInfo,
			Clock clock,
			ScreenCallbacks screenState,
			ControlCallback listener,
			IntPair canvasDimens,
			AbstractMoveletScreen aHost,
			ItemCallback itemHiddenListener) {
		switch (screenModel.getWeight()) {
			case 0:
				// The Callback... and ButtonScreenView variants receive this factory and
				// itemHiddenListener, and the same model is passed twice, once as the screen model
				// and once as the value handed to the hidden listener.
				currentScreen = new ButtonScreenView(
						this,
						rootView,
						screenModel, isLastScreen, screenState, listener, screenInfo,
						itemHiddenListener, screenModel
				);
				break;
			case 1:
				currentScreen = new CallbackTextView(this, rootView, screenModel, isLastScreen, screenState,
						listener, screenInfo, canvasDimens, itemHiddenListener, screenModel);
				break;
			case 2:
			case 14:
				// clock.persistent is read from the Clock here, so clock must be non-null for this
				// case and for the other cases that read it.
				currentScreen = new CallbackVideoView(
						this,
						rootView, screenModel, isLastScreen, screenState, listener, screenInfo,
						clock.persistent,
						itemHiddenListener, screenModel
				);
				break;
			case 3:
				currentScreen = new FullTextScreen(rootView, screenModel, isLastScreen, screenState, listener,
						screenInfo);
				break;
			case 4:
				currentScreen = new CallbackDocumentView(
						this,
						rootView, screenModel, isLastScreen, screenState, listener, screenInfo,
						clock.persistent,
						itemHiddenListener, screenModel
				);
				break;
			case 5:
				currentScreen = new CallbackImageView(
						this,
						rootView, screenModel, isLastScreen, screenState, listener, screenInfo,
						clock.persistent,
						canvasDimens,
						itemHiddenListener, screenModel
				);
				break;
			case 6:
				currentScreen = new CallbackAudioView(
						this,
						rootView, screenModel, isLastScreen, screenState, listener, screenInfo,
						clock.persistent,
						canvasDimens,
						itemHiddenListener, screenModel
				);
				break;
			case 7:
			case 13:
				currentScreen = new ImageSelectView(rootView, screenModel, isLastScreen, screenState, listener,
						screenInfo, canvasDimens);
				break;
			case 8:
				currentScreen = new CalendarScreenView(rootView, screenModel, isLastScreen, screenState, listener,
						screenInfo, canvasDimens);
				break;
			case 9:
			case 16:
				currentScreen = new TableScreenView(rootView, screenModel, isLastScreen, screenState, listener,
						screenInfo, canvasDimens);
				break;
			case 10:
			case 33:
				currentScreen = new ImageCaptureView(rootView, screenModel, isLastScreen, screenState, listener,
						screenInfo);
				break;
			case 11:
				currentScreen = new SignatureScreenView(rootView, screenModel, isLastScreen, screenState, listener,
						screenInfo, canvasDimens);
				break;
			case 12:
				currentScreen = new WebScreenView(rootView, screenModel, isLastScreen, screenState, listener,
						screenInfo);
				break;
			case 15:
				currentScreen = new GoogleMapScreen(rootView, screenModel, isLastScreen, screenState, listener,
						screenInfo, canvasDimens);
				break;
			case 17:
				currentScreen = new ListTileMenuScreenView(rootView, screenModel, isLastScreen, screenState, listener,
						screenInfo, clock.persistent,
						canvasDimens
				);
				break;
			case 18:
				currentScreen = new CallbackPdfView(
						this,
						rootView, screenModel, isLastScreen, screenState, listener, screenInfo,
						clock.persistent,
						canvasDimens,
						itemHiddenListener, screenModel
				);
				break;
			case 20:
				currentScreen = new LocationCaptureView(rootView, screenModel, isLastScreen, screenState, listener,
						screenInfo);
				break;
			case 21:
				currentScreen = new BarcodeCaptureView2(rootView, screenModel, isLastScreen, screenState, listener,
						screenInfo);
				break;
			case 22:
			case 23:
			case 24:
			case 25:
				currentScreen = new BarcodeCaptureView(rootView, screenModel, isLastScreen, screenState, listener,
						screenInfo);
				break;
			case 30:
				currentScreen = new PdfScreenView(rootView, screenModel, isLastScreen, screenState, listener,
						ClientProxy.getInstance().pdfKeysValid,
						screenInfo);
				break;
			case 31:
				currentScreen = new VideoScreenView(rootView, screenModel, isLastScreen, screenState, listener,
						screenInfo, canvasDimens);
				break;
			case 36:
			case 37:
				currentScreen = new DocumentPageController(rootView, screenModel, isLastScreen, screenState, listener,
						screenInfo, canvasDimens);
				break;
			default:
				// Used as the fallback, so an unknown type still yields a screen with a title or
				// header and the question text.
				currentScreen = new UnsupportedScreenView(rootView, screenModel, isLastScreen, screenState, listener,
						screenInfo);
				break;
		}
		return currentScreen;
	}

	@Override
	public void update(Observable observable, Object data) {
		// while the flag is set the footer bar is collapsed; its saved layout is restored afterwards
		ObservableFlag of = (ObservableFlag) observable;
		boolean b = of.enabled;
		if (currentScreen != null) {
			BaseScreenView screen = currentScreen;
			if (b) {
				// When a hardware keyboard is reported, the footer is neither collapsed nor
				// restored.
				if (!KeyboardUtils.hasHardwareKeyboard(screen.getContext())) {
					FooterBar fb = screen.getFooterBar();
					if (fb != null) {
						// The cast to LinearLayout.LayoutParams requires the footer's parent to be
						// a LinearLayout; when there are no params, the measured size is saved and
						// savedWeight keeps its earlier value.
						if (screen.getFooterBar().getLayoutParams() != null) {
							screen.savedWidth =
									((LinearLayout.LayoutParams) screen.getFooterBar()
											.getLayoutParams()).width;
							screen.savedHeight =
									((LinearLayout.LayoutParams) screen.getFooterBar()
											.getLayoutParams()).height;
							screen.savedWeight =
									((LinearLayout.LayoutParams) screen.getFooterBar()
											.getLayoutParams()).weight;
						} else {
							screen.savedWidth = screen.getFooterBar().getMeasuredWidth();
							screen.savedHeight = screen.getFooterBar().getMeasuredHeight();
						}
					}
					// Collapsing to 0 by 0 after saving means that a second enabled notification
					// in a row saves 0 and 0, and the later restore is then skipped.
					if (fb != null) {
						screen.getFooterBar()
								.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
					}
				}
			} else {
				if (!KeyboardUtils.hasHardwareKeyboard(screen.getContext())) {
					// A zero in either size is treated as nothing saved. MATCH_PARENT (-1) counts
					// as saved, but a footer saved as width MATCH_PARENT, height 0 and weight 1
					// stays collapsed.
					if (screen.savedWidth != 0 && screen.savedHeight != 0) {
						// check if there is anything to restore
						if (screen.getFooterBar() != null) {
							// The saved values are not cleared, so a repeated disabled
							// notification applies them again.
							screen.getFooterBar().setLayoutParams(
									new LinearLayout.LayoutParams(screen.savedWidth, screen.savedHeight,
											screen.savedWeight));
						}
					}
				}
			}
		}
	}
}
