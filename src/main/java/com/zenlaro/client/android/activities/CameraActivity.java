/*
 * Runs a full-screen camera screen that places a row of option buttons, a transparent center
 * spacer sized to the preview ratio and a capture bar over the live preview, then reacts to taps,
 * key presses and device orientation. onCreate measures the screen and picks the orientation,
 * builds the button bars and registers for sensor updates. onClick either starts a capture, with
 * auto focus first when it is enabled, or opens a CameraOptionSeekBar that a Timer hides after two
 * seconds. Camera state is kept on the shared CameraManager2 instance: onPause stops and releases
 * it, and onResume reconfigures it after a pause. Setup failures finish with RESULT_CANCELED and
 * an "error" extra of true.
 */
package com.zenlaro.client.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.camera.CameraManager2;
import com.zenlaro.client.android.model.OrientationCallback;
import com.zenlaro.client.android.model.OrientationMonitor;
import com.zenlaro.client.android.model.ScreenOrientation;
import com.zenlaro.client.android.ui.multimedia.camera.CameraOptionSeekBar;
import com.zenlaro.client.android.ui.multimedia.camera.CameraPreview;
import com.zenlaro.client.android.ui.multimedia.camera.CameraSurfaceBorder;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.util.bitmap.BitmapUtils;
import com.zenlaro.client.android.util.timer.MessageTimerTask;

import java.util.Timer;

/**
 * Acts as the click and touch listener for every button, so a tap changes camera state in onClick
 * while onTouch only swaps the pressed and normal bitmaps; OrientationMonitor calls back through
 * the orientation methods.
 */
public final class CameraActivity extends Activity implements View.OnClickListener, View.OnTouchListener, OrientationCallback
{
	// UI elements
	private DisplayMetrics displayMetrics;

	// camera manager
	CameraManager2 cameraManager;

	/**
	 * Receives the left bar, the spacer and the right bar, added in that order, so the three
	 * widths must sum to the screen width.
	 */
	private LinearLayout buttonsView;
	private LinearLayout leftButtonBar;

	private LinearLayout captureButton;
	/**
	 * The flash, auto focus, zoom, brightness and switch-ratio buttons are set to null when the
	 * camera lacks the feature, so view.equals() against them never matches in onClick or onTouch.
	 */
	private LinearLayout flashButton;
	private LinearLayout autoFocusButton;
	private LinearLayout zoomButton;
	private LinearLayout brightnessButton;
	private LinearLayout resolutionButton;

	private ImageView captureButtonImage;
	private ImageView flashButtonImage;
	private ImageView autoFocusButtonImage;
	private ImageView zoomButtonImage;
	private ImageView brightnessButtonImage;

	private ImageView resolutionButtonImage;


	private LinearLayout switchRatioButton;
	private LinearLayout rightButtonBar;
	private ImageView switchRatioButtonImage;

	/**
	 * Capture mode is turned off while an options view is scheduled to show and turned back on
	 * when it is hidden or a capture starts.
	 */
	CameraSurfaceBorder viewfinder;

	// preview
	private FrameLayout previewContainer;

	/**
	 * Screen size from the camera manager; horizontal and vertical are used as width and height in
	 * the layout math.
	 */
	private IntPair screenSize;
	private Camera.Size previewSize;

	/**
	 * Left and right bars share one width and the full screen height; centerSize takes the
	 * remainder.
	 */
	private IntPair leftBarSize;
	private IntPair rightBarSize;
	private IntPair centerSize;

	/**
	 * Light gray at alpha 64 of 255, roughly a quarter opaque; used for the bar backgrounds in
	 * wide format, while standard format uses black.
	 */
	private int overlayColor;


	// camera view
	private CameraPreview cameraPreview;

	private LinearLayout spacer;


	// options view
	private OrientationMonitor orientationSensor;
	private LinearLayout optionsContent;
	/**
	 * The seek bar currently shown, or null; orientation callbacks forward to it only when it is
	 * non-null.
	 */
	private CameraOptionSeekBar optionsView;

	// auto-hide the options
	private MessageTimerTask timeoutTask;
	/**
	 * A fresh Timer is made on each scheduleOptionsTimeout because cancelTimers cancels the old
	 * one, and a cancelled java.util.Timer cannot schedule new tasks.
	 */
	private Timer timer;

	/**
	 * Width of the flash button bitmap, used as the minimum width of each side bar.
	 */
	private int buttonWidth;

	/**
	 * Target for the auto focus and picture callbacks and for the options timeout message.
	 */
	final Handler handler = new CameraMessageHandler(this);

	/**
	 * Side of the square options area, four fifths of the screen height.
	 */
	private int optionsSize;


	/**
	 * Set on the first capture tap so further taps or space presses do not start a second capture;
	 * nothing here sets it back.
	 */
	boolean capturing = false;

	/**
	 * Lets onResume tell a resume after onPause, when the camera was released, from the first
	 * resume after onCreate.
	 */
	private boolean paused = false;

	String unusedText = null;
	boolean unusedFlag = false;
	String unusedName = null;

	/**
	 * Five flash labels in the order off, auto, on, torch, red-eye, read from intent extras; an
	 * absent extra yields null.
	 */
	private String[] flashOptionTexts;
	private String[] autoFocusOptionTexts;

	/**
	 * Titles shown above each option seek bar, also from intent extras.
	 */
	private String flashText;
	private String autoFocusText;
	private String zoomText;
	private String brightnessText;
	private String resolutionText;

	/**
	 * Also decides in onDestroy whether the sensor listener has to be unregistered.
	 */
	private boolean hasOrientationSensor = false;

	/**
	 * Compared in the orientation callbacks so the buttons are animated only on a real change.
	 */
	ScreenOrientation orientation = ScreenOrientation.LANDSCAPE;
	/**
	 * True when rotation and display size disagree, that is, the device's natural orientation is
	 * not the one the rotation implies; handed to the monitor as reversed.
	 */
	private boolean swapDimensions = false;


	/**
	 * Order matters: window features before content, then measuring, then the camera preview,
	 * whose failure ends the activity before any layout is built.
	 */
	@Override
	public final void onCreate( Bundle savedInstanceState )
	{

		super.onCreate( savedInstanceState );

		Window window = getWindow();
		// requestWindowFeature must come before setContentView, otherwise Android rejects it once
		// content has been added.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		window.addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		window.addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );

		setContentView( R.layout.camera_activity );

		displayMetrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics( displayMetrics );
		int rotation  = display.getRotation();

		buttonWidth = BitmapUtils.readImageBounds( getBaseContext(), R.drawable.co_flash ).width;

		// LTGRAY has red, green and blue of 204, so the result is 204,204,204 at alpha 64.
		overlayColor = Color.argb( 64, Color.red( Color.LTGRAY ), Color.green( Color.LTGRAY ), Color.blue( Color.LTGRAY ) );

		/* Evaluate rotation AND displayMetrics to determine the orientation:
		 */
		switch ( rotation )
		{
			// Example: rotation 0 with metrics of 1280x800 means the device is naturally
			// landscape, so LANDSCAPE with swapDimensions set.
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				if ( displayMetrics.widthPixels > displayMetrics.heightPixels )
				{
					orientation = ScreenOrientation.LANDSCAPE;
					swapDimensions = true;
				} else
				{
					orientation = ScreenOrientation.PORTRAIT;
				}
				break;

			// Example: rotation 90 with metrics of 800x1280 gives PORTRAIT with swapDimensions
			// set; 1280x800 gives plain LANDSCAPE.
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				if ( displayMetrics.heightPixels > displayMetrics.widthPixels )
				{
					orientation = ScreenOrientation.PORTRAIT;
					swapDimensions = true;
				} else
				{
					orientation = ScreenOrientation.LANDSCAPE;
				}
				break;
		}


		previewContainer = ( FrameLayout ) findViewById( R.id.CameraActivityMainFrameLayout );

		viewfinder = ( CameraSurfaceBorder ) findViewById( R.id.CameraActivityViewfinderView );


		// Index order must match the flash mode order the camera code uses for flashIndex.
		flashOptionTexts = new String[5];
		flashOptionTexts[0] = getIntent().getStringExtra( "cameraOptionsFlashOffText" );
		flashOptionTexts[1] = getIntent().getStringExtra( "cameraOptionsFlashAutoText" );
		flashOptionTexts[2] = getIntent().getStringExtra( "cameraOptionsFlashOnText" );
		flashOptionTexts[3] = getIntent().getStringExtra( "cameraOptionsFlashTorchText" );
		flashOptionTexts[4] = getIntent().getStringExtra( "cameraOptionsFlashRedEyeText" );

		// Index 0 is the "on" text and index 1 the "off" text, matching the index chosen in the
		// auto focus click branch.
		autoFocusOptionTexts = new String[2];
		autoFocusOptionTexts[0] = getIntent().getStringExtra( "cameraOptionsAutoFocusOnText" );
		autoFocusOptionTexts[1] = getIntent().getStringExtra( "cameraOptionsAutoFocusOffText" );

		cameraPreview = new CameraPreview( this, flashOptionTexts, autoFocusOptionTexts );

		// On failure the result carries error=true and all remaining setup, including the camera
		// manager reference, is skipped.
		if ( ! cameraPreview.initialized )
		{
			Intent resultIntent = new Intent();
			resultIntent.putExtra( "error", true );
			setResult( RESULT_CANCELED, resultIntent );
			finish();

		} else
		{
			// Shared instance; the preview, this activity and the handler all read and change its
			// fields.
			cameraManager = CameraManager2.getInstance();

			// Index 0 puts the preview first in the frame so it is drawn behind the button row and
			// viewfinder.
			previewContainer.addView( cameraPreview, 0 );


			// 1. calc layout dimensions -------------------------------------------------------------

			screenSize = cameraManager.getScreenSize();
			previewSize = cameraManager.previewSize;

			new StringBuilder( "CAMERA PREVIEW SIZE " ).append( previewSize.width ).append( "x" ).append( previewSize.height );

			buttonsView = ( LinearLayout ) findViewById( R.id.CameraActivityButtonsView );

			// calculate largest possible center surface dimensions respecting ratio

			IntPair optimalScreenSize = screenSize;
			Camera.Size optimalPictureSize = cameraManager.defaultPreviewSize;

			// The default preview is scaled to fill the screen height. Example: on a 1280x720
			// screen with a 640x480 preview, ratio is 1.5; if scaleSize multiplies both sides, the
			// center is 960x720 and leftWidth is (1280-960)/2 = 160.
			float ratio = ( float )optimalScreenSize.vertical / optimalPictureSize.height;
			IntPair optimalCenterSize = DisplayUtils.scaleSize( optimalPictureSize.width, optimalPictureSize.height, ratio );

			int leftWidth = ( optimalScreenSize.horizontal - optimalCenterSize.horizontal )/ 2;

			// When the scaled preview is too wide to leave room for buttons, the bars are widened
			// to buttonWidth and the center shrinks instead.
			if ( leftWidth < buttonWidth )
			{
				leftWidth = buttonWidth;
			}

			leftBarSize = new IntPair( leftWidth, optimalScreenSize.vertical );
			rightBarSize = new IntPair( leftWidth, optimalScreenSize.vertical );
			// Center width is derived from leftWidth, so rounding in the halving never makes the
			// three parts overrun the screen: 1281 wide with a 960 center gives 160 + 961 + 160.
			centerSize = new IntPair( optimalScreenSize.horizontal - 2 * leftWidth, optimalScreenSize.vertical );


			// 2. add button bars -------------------------------------------------------------------

			leftButtonBar = ( LinearLayout ) LayoutInflater.from( this ).inflate( R.layout.camera_view_left_button_bar, null );
			// Fixed pixel size from the layout math rather than a weight.
			leftButtonBar.setLayoutParams( new LinearLayout.LayoutParams( leftBarSize.horizontal, leftBarSize.vertical ) );
			leftButtonBar.setGravity( Gravity.LEFT );
			leftButtonBar.setHorizontalGravity( Gravity.FILL_HORIZONTAL );

			// Wide format uses the translucent overlay so the preview shows through the bars;
			// standard format uses solid black.
			if ( cameraManager.isWideFormat() )
			{
				leftButtonBar.setBackgroundColor( overlayColor );
			} else
			{
				leftButtonBar.setBackgroundColor( Color.BLACK );
			}

			// Each optional feature follows one pattern: attach both listeners when supported,
			// otherwise remove the view from the bar and null the field.
			flashButton = ( LinearLayout ) leftButtonBar.findViewById( R.id.flashButton );
			flashButtonImage = ( ImageView ) leftButtonBar.findViewById( R.id.flashButtonImage );
			if ( cameraManager.flashSupported )
			{
				flashButton.setOnClickListener( this );
				flashButton.setOnTouchListener( this );

			} else
			{
				leftButtonBar.removeView( flashButton );
				flashButton = null;
			}

			autoFocusButton = ( LinearLayout ) leftButtonBar.findViewById( R.id.autoFocusButton );
			autoFocusButtonImage = ( ImageView ) leftButtonBar.findViewById( R.id.autoFocusButtonImage );
			if ( cameraManager.autoFocusSupported )
			{
				autoFocusButton.setOnClickListener( this );
				autoFocusButton.setOnTouchListener( this );
			} else
			{
				leftButtonBar.removeView( autoFocusButton );
				autoFocusButton = null;
			}


			zoomButton = ( LinearLayout ) leftButtonBar.findViewById( R.id.zoomButton );
			zoomButtonImage = ( ImageView ) leftButtonBar.findViewById( R.id.zoomButtonImage );
			if ( cameraManager.zoomSupported )
			{
				zoomButton.setOnClickListener( this );
				zoomButton.setOnTouchListener( this );
			} else
			{
				leftButtonBar.removeView( zoomButton );
				zoomButton = null;
			}

			brightnessButton = ( LinearLayout ) leftButtonBar.findViewById( R.id.brightnessButton );
			brightnessButtonImage = ( ImageView ) leftButtonBar.findViewById( R.id.brightnessButtonImage );
			if ( cameraManager.brightnessSupported )
			{
				brightnessButton.setOnClickListener( this );
				brightnessButton.setOnTouchListener( this );
			} else
			{
				leftButtonBar.removeView( brightnessButton );
				brightnessButton = null;
			}

			// Resolution is always offered, so this button is never removed.
			resolutionButton = ( LinearLayout ) leftButtonBar.findViewById( R.id.resolutionButton );
			resolutionButtonImage = ( ImageView ) leftButtonBar.findViewById( R.id.resolutionButtonImage );
			resolutionButton.setOnClickListener( this );
			resolutionButton.setOnTouchListener( this );


			switchRatioButton = ( LinearLayout ) leftButtonBar.findViewById( R.id.switchRatioButton );
			switchRatioButtonImage = ( ImageView ) leftButtonBar.findViewById( R.id.switchRatioButtonImage );
			if ( cameraManager.isWideFormatAvailable() )
			{
				switchRatioButton.setOnClickListener( this );
				switchRatioButton.setOnTouchListener( this );

			} else
			{
				leftButtonBar.removeView( switchRatioButton );
				switchRatioButton = null;
			}

			buttonsView.addView( leftButtonBar );

			// Transparent placeholder that keeps the bars at the screen edges and leaves the
			// preview visible in between.
			spacer = new LinearLayout( this );
			spacer.setLayoutParams( new LinearLayout.LayoutParams( centerSize.horizontal, centerSize.vertical ) );
			spacer.setBackgroundResource( R.color.transparent );
			buttonsView.addView( spacer );

			rightButtonBar = ( LinearLayout ) LayoutInflater.from( this ).inflate( R.layout.camera_view_right_button_bar, null );
			rightButtonBar.setLayoutParams( new LinearLayout.LayoutParams( rightBarSize.horizontal, rightBarSize.vertical ) );
			rightButtonBar.setGravity( Gravity.RIGHT );
			rightButtonBar.setHorizontalGravity( Gravity.FILL_HORIZONTAL );
			if ( cameraManager.isWideFormat() )
			{
				rightButtonBar.setBackgroundColor( overlayColor );
			} else
			{
				rightButtonBar.setBackgroundColor( Color.BLACK );
			}

			captureButton = ( LinearLayout ) rightButtonBar.findViewById( R.id.captureButton );
			captureButtonImage = ( ImageView ) rightButtonBar.findViewById( R.id.captureButtonImage );
			captureButton.setOnClickListener( this );
			captureButton.setOnTouchListener( this );

			buttonsView.addView( rightButtonBar );

			// Created so cancelTimers has something to cancel before any options view is opened.
			timer = new Timer();   // auto-hide options


			// 3. options view -------------------------------------------------------------------

			optionsContent = ( LinearLayout ) findViewById( R.id.CameraActivityOptionsViewContent );
			// Example: a screen height of 720 gives a 576x576 options area.
			optionsSize = screenSize.vertical * 4 / 5;
			optionsContent.setLayoutParams( new LinearLayout.LayoutParams( optionsSize, optionsSize ) );

			// 4. detect screen orientation changes
			orientationSensor = new OrientationMonitor( this );

			// check whether an accelerometer or magnetic field sensor is present
			boolean sensorFound;
			// A null sensorEnabled means no decision was stored yet; then an accelerometer or
			// magnetic field sensor counts as present, and with no activity the answer false is
			// stored.
			if ( orientationSensor.sensorEnabled == null )
			{
				if ( orientationSensor.activity != null )
				{
					orientationSensor.sensorManager = ( SensorManager ) orientationSensor.activity.getSystemService( Context.SENSOR_SERVICE );
					sensorFound = orientationSensor.sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER ) != null
							|| orientationSensor.sensorManager.getDefaultSensor( Sensor.TYPE_MAGNETIC_FIELD ) != null;
				} else
				{
					orientationSensor.sensorEnabled = Boolean.FALSE;
					sensorFound = orientationSensor.sensorEnabled;
				}
			} else
			{
				sensorFound = orientationSensor.sensorEnabled;
			}
			hasOrientationSensor = sensorFound;

			if ( hasOrientationSensor )
			{
				// Passes on whether rotation and display size disagreed, so the monitor can
				// interpret sensor readings accordingly.
				orientationSensor.reversed = swapDimensions;
				orientationSensor.sensorManager = ( SensorManager ) orientationSensor.activity.getSystemService( Context.SENSOR_SERVICE );
				if ( orientationSensor.sensorManager != null )
				{
					orientationSensor.accelerometer = orientationSensor.sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER );
					orientationSensor.magnetometer = orientationSensor.sensorManager.getDefaultSensor( Sensor.TYPE_MAGNETIC_FIELD );

					// Both sensors feed the same monitor object; the callback is set when at least
					// one registration succeeds, so no callbacks arrive if both fail.
					if ( orientationSensor.accelerometer != null
							&& orientationSensor.sensorManager.registerListener( orientationSensor, orientationSensor.accelerometer, SensorManager.SENSOR_DELAY_NORMAL ) )
					{
						orientationSensor.callback = this;
					}

					if ( orientationSensor.magnetometer != null
							&& orientationSensor.sensorManager.registerListener( orientationSensor, orientationSensor.magnetometer, SensorManager.SENSOR_DELAY_NORMAL ) )
					{
						orientationSensor.callback = this;
					}
				}
			}


			flashText = getIntent().getStringExtra( "cameraOptionsFlashText" );
			autoFocusText = getIntent().getStringExtra( "cameraOptionsAutoFocusText" );
			zoomText = getIntent().getStringExtra( "cameraOptionsZoomText" );
			brightnessText = getIntent().getStringExtra( "cameraOptionsBrightnessText" );
			resolutionText = getIntent().getStringExtra( "cameraOptionsResolutionText" );

			// In wide format the button shows co_ratio_standard, otherwise co_ratio_wide.
			if ( cameraManager.isWideFormat() )
			{
				setButtonImage( switchRatioButtonImage, R.drawable.co_ratio_standard );

			} else
			{
				setButtonImage( switchRatioButtonImage, R.drawable.co_ratio_wide );
			}
		}

	}


	/**
	 * Plays rotate_buttons for portrait or rotate_buttons_back for landscape, linear and 250 ms
	 * long, using one Animation instance for every image that is not null.
	 */
	private void animateButtons( ScreenOrientation newOrientation )
	{
		Animation animation = null;

		// Any orientation other than these two leaves the buttons as they are.
		if ( newOrientation.equals( ScreenOrientation.PORTRAIT ) )
		{
			animation = AnimationUtils.loadAnimation( this, R.anim.rotate_buttons );
			animation.setInterpolator( new LinearInterpolator() );
			animation.setDuration( 250 );

			if ( captureButtonImage != null )
			{
				captureButtonImage.startAnimation( animation );
			}

			if ( flashButtonImage != null )
			{
				flashButtonImage.startAnimation( animation );
			}

			if ( autoFocusButtonImage != null )
			{
				autoFocusButtonImage.startAnimation( animation );
			}

			if ( zoomButtonImage != null )
			{
				zoomButtonImage.startAnimation( animation );
			}

			if ( brightnessButtonImage != null )
			{
				brightnessButtonImage.startAnimation( animation );
			}

			if ( resolutionButtonImage != null )
			{
				resolutionButtonImage.startAnimation( animation );
			}

			if ( switchRatioButtonImage != null )
			{
				switchRatioButtonImage.startAnimation( animation );
			}

		} else if ( newOrientation.equals( ScreenOrientation.LANDSCAPE ) )
		{
			animation = AnimationUtils.loadAnimation( this, R.anim.rotate_buttons_back );
			animation.setInterpolator( new LinearInterpolator() );
			animation.setDuration( 250 );

			if ( captureButtonImage != null )
			{
				captureButtonImage.startAnimation( animation );
			}

			if ( flashButtonImage != null )
			{
				flashButtonImage.startAnimation( animation );
			}

			if ( autoFocusButtonImage != null )
			{
				autoFocusButtonImage.startAnimation( animation );
			}

			if ( zoomButtonImage != null )
			{
				zoomButtonImage.startAnimation( animation );
			}

			if ( brightnessButtonImage != null )
			{
				brightnessButtonImage.startAnimation( animation );
			}

			if ( resolutionButtonImage != null )
			{
				resolutionButtonImage.startAnimation( animation );
			}

			if ( switchRatioButtonImage != null )
			{
				switchRatioButtonImage.startAnimation( animation );
			}

		}

	}

	@Override
	protected final void onResume()
	{
		super.onResume();
		// The camera is reconfigured only after onPause released it; any exception ends the
		// activity with error=true, and paused stays true in that case.
		if ( paused )
		{
			try
			{
				Context baseContext = getBaseContext();
				cameraPreview.getHolder();
				cameraManager.configure( baseContext, null, null );

			} catch ( Exception e )
			{
				Intent resultIntent = new Intent();
				resultIntent.putExtra( "error", true );
				setResult( RESULT_CANCELED, resultIntent );
				finish();
				return;
			}
			paused = false;
		}
	}

	@Override
	protected final void onPause()
	{
		// Preview is stopped before release so the camera is not freed while frames are still
		// being delivered.
		super.onPause();
		cameraManager.stopPreview();
		cameraManager.release();
		paused = true;
	}

	@Override
	public final boolean onKeyDown( int keyCode, KeyEvent event )
	{
		boolean result = true;

		// Back ends the activity with error=false, letting the caller tell a user cancel from a
		// failure even though both use RESULT_CANCELED.
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			Log.i( "Screeen", "onKeyDown KEYCODE_BACK called" );

			Intent resultIntent = new Intent();
			resultIntent.putExtra( "error", false );
			setResult( RESULT_CANCELED, resultIntent );
			finish();

		} else if ( keyCode == KeyEvent.KEYCODE_SPACE )
		{
			// Space acts like tapping the capture button.
			onClick( captureButton );

		} else
		{
			// Other keys return false so the system handles them.
			result = false;
		}

		return result;
	}

	@Override
	public final void onClick( View view )
	{
		// Any click first cancels a pending options timeout so it cannot hide the view opened by
		// this click.
		cancelTimers();

		if ( view.equals( captureButton ) )
		{
			if ( ! capturing )
			{
				hideOptionsView();

				capturing = true;
				viewfinder.setCapturing( capturing );
				viewfinder.setCaptureMode( true );
				viewfinder.invalidate();

				// Emptying both bars removes every button, so nothing else can be tapped during
				// the capture.
				leftButtonBar.removeAllViews();
				rightButtonBar.removeAllViews();
				leftButtonBar.invalidate();
				rightButtonBar.invalidate();

				// With auto focus on, the picture is not taken here; it requires a camera that is
				// previewing, otherwise nothing is started.
				if ( cameraManager.autoFocus )
				{
					// focus first; the picture is taken once the handler receives the auto focus message
					if ( cameraManager.camera != null && cameraManager.previewing )
					{
						// Target and message id are set before autoFocus is called so the callback
						// knows where to post its result.
						cameraManager.autoFocusHandler = handler;
						cameraManager.autoFocusMessage = R.id.auto_focus;
						cameraManager.camera.autoFocus( cameraManager.autoFocusCallback );
					}
				} else
				{
					cameraManager.takePicture( handler );
				}
			}

		} else if ( view.equals( switchRatioButton ) )
		{
			hideOptionsView();
			// Android does not allow the preview size to change while the preview runs, so it is
			// stopped before the new parameters are applied.
			cameraManager.stopPreview();

			// toggle between wide and standard format and apply the matching sizes
			cameraManager.wideFormat = ! cameraManager.wideFormat;
			new StringBuilder( "switchRatio() isWideFormat=" ).append( cameraManager.wideFormat );

			if ( cameraManager.wideFormat )
			{
				cameraManager.previewSize = cameraManager.widePreviewSize;
				cameraManager.pictureSize = cameraManager.closestWidePictureSize;
				// The index is recomputed against the size list of the new format so the
				// resolution seek bar points into the right list.
				cameraManager.pictureSizeIndex = cameraManager.indexOfPictureSize( cameraManager.widePictureSizes );
			} else
			{
				cameraManager.previewSize = cameraManager.defaultPreviewSize;
				cameraManager.pictureSize = cameraManager.closestPictureSize;
				cameraManager.pictureSizeIndex = cameraManager.indexOfPictureSize( cameraManager.pictureSizes );
			}

			new StringBuilder( "switchRatio() newPreviewSize=" ).append( cameraManager.previewSize.width ).append( "x" ).append( cameraManager.previewSize.height );
			new StringBuilder( "switchRatio() newPictureSize=" ).append( cameraManager.pictureSize.width ).append( "x" ).append( cameraManager.pictureSize.height );

			Camera.Parameters parameters = cameraManager.camera.getParameters();
			parameters.setPreviewSize( cameraManager.previewSize.width, cameraManager.previewSize.height );
			parameters.setPictureSize( cameraManager.pictureSize.width, cameraManager.pictureSize.height );
			cameraManager.camera.setParameters( parameters );

			if ( cameraManager.isWideFormat() )
			{
				leftButtonBar.setBackgroundColor( overlayColor );
				rightButtonBar.setBackgroundColor( overlayColor );

			} else
			{
				leftButtonBar.setBackgroundColor( Color.BLACK );
				rightButtonBar.setBackgroundColor( Color.BLACK );
			}

			viewfinder.invalidate();

			// Restarts the preview on the same surface holder with the new sizes.
			cameraManager.startPreview( cameraPreview.getHolder() );
			cameraPreview.forceLayout();

		} else if ( view.equals( optionsContent ) )
		{
			hideOptionsView();

		} else if ( view.equals( flashButton ) )
		{
			hideOptionsView();

			// The seek bar maximum is count minus one because indices start at 0; five modes give
			// 0 to 4.
			int optionIndex = cameraManager.flashIndex;
			int optionCount = cameraManager.flashModes.size();

			optionsView = new CameraOptionSeekBar( this, flashText, optionCount - 1, optionIndex, 0, orientation );

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );

			optionsView.setLayoutParams( params );
			optionsView.setOrientation( LinearLayout.VERTICAL );
			optionsView.setGravity( Gravity.CENTER );
			optionsContent.removeAllViews();
			optionsContent.addView( optionsView );
			optionsContent.invalidate();

			scheduleOptionsTimeout();

		} else if ( view.equals( autoFocusButton ) )
		{
			hideOptionsView();

			// The tap toggles auto focus at once; the seek bar then shows index 0 for on and 1 for
			// off, matching autoFocusOptionTexts.
			cameraManager.setAutoFocus( ! cameraManager.autoFocus );
			int stringResId = ( cameraManager.autoFocus ? 0 : 1 );

			optionsView = new CameraOptionSeekBar( this, autoFocusText, 0, stringResId, 1, orientation );

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );

			optionsView.setLayoutParams( params );
			optionsView.setOrientation( LinearLayout.VERTICAL );
			optionsView.setGravity( Gravity.CENTER );
			optionsContent.removeAllViews();
			optionsContent.addView( optionsView );
			optionsContent.invalidate();

			scheduleOptionsTimeout();

		} else if ( view.equals( zoomButton ) )
		{
			hideOptionsView();

			// Zoom is passed unchanged because Android zoom indices run from 0 up to and including
			// maxZoom.
			int optionIndex = cameraManager.zoom;
			int optionCount = cameraManager.maxZoom;

			optionsView = new CameraOptionSeekBar( this, zoomText, optionCount, optionIndex, 2, orientation );

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );

			optionsView.setLayoutParams( params );
			optionsView.setOrientation( LinearLayout.VERTICAL );
			optionsView.setGravity( Gravity.CENTER );
			optionsContent.removeAllViews();
			optionsContent.addView( optionsView );
			optionsContent.invalidate();

			scheduleOptionsTimeout();

		} else if ( view.equals( brightnessButton ) )
		{
			hideOptionsView();

			// Brightness also uses its maximum directly as the seek bar maximum.
			int optionIndex = cameraManager.brightness;
			int optionCount = cameraManager.maxBrightness;

			optionsView = new CameraOptionSeekBar( this, brightnessText, optionCount, optionIndex, 3, orientation );

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );

			optionsView.setLayoutParams( params );
			optionsView.setOrientation( LinearLayout.VERTICAL );
			optionsView.setGravity( Gravity.CENTER );
			optionsContent.removeAllViews();
			optionsContent.addView( optionsView );
			optionsContent.invalidate();

			scheduleOptionsTimeout();

		} else if ( view.equals( resolutionButton ) )
		{
			hideOptionsView();

			// The size count comes from whichever list matches the current format, the same list
			// pictureSizeIndex was computed against.
			int optionIndex = cameraManager.pictureSizeIndex;
			int optionCount = ( cameraManager.wideFormat ? cameraManager.widePictureSizes : cameraManager.pictureSizes ).size();

			optionsView = new CameraOptionSeekBar( this, resolutionText, optionCount - 1, optionIndex, 4, orientation );

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );

			optionsView.setLayoutParams( params );
			optionsView.setOrientation( LinearLayout.VERTICAL );
			optionsView.setGravity( Gravity.CENTER );
			optionsContent.removeAllViews();
			optionsContent.addView( optionsView );
			optionsContent.invalidate();

			scheduleOptionsTimeout();

		}

	}

	/**
	 * Neither field is nulled; cancelling an already cancelled Timer or task has no effect, so
	 * calling this repeatedly is harmless.
	 */
	public final void cancelTimers()
	{
		if ( timer != null )
		{
			timer.cancel();
		}

		if ( timeoutTask != null )
		{
			timeoutTask.cancel();
		}
	}


	public final void scheduleOptionsTimeout()
	{
		// Options stay visible for 2000 ms unless another click cancels the timeout first.
		int delay = 2 * 1000;

		viewfinder.setCaptureMode( false );

		// The task is given the handler and the camera_options_timeout id and is run once by the
		// new Timer.
		timeoutTask = new MessageTimerTask( handler, R.id.camera_options_timeout );
		timer = new Timer();
		timer.schedule( timeoutTask, delay );
	}

	public final void hideOptionsView()
	{
		if ( optionsView != null )
		{
			// Hidden before dropping the reference so the view disappears even if it still has a
			// parent at that point.
			optionsView.setVisibility( View.GONE );
			optionsView = null;
		}

		optionsContent.removeAllViews();

		// Options are gone, so the viewfinder returns to capture mode.
		viewfinder.setCaptureMode( true );
	}

	private void setButtonImage( ImageView button, int drawableResId )
	{
		// Decodes a new bitmap on every call, so each touch down and up allocates one.
		Bitmap bmImg = BitmapFactory.decodeResource( getResources(), drawableResId );
		button.setImageBitmap( bmImg );
	}


	/**
	 * Only ACTION_DOWN and ACTION_UP change images; moves and cancels keep the current one.
	 */
	@Override
	public final boolean onTouch( View view, MotionEvent motionEvent )
	{
		if ( view.equals( captureButton ) )
		{
			switch ( motionEvent.getAction() )
			{
				case MotionEvent.ACTION_DOWN:
					setButtonImage( captureButtonImage, R.drawable.co_capture_neg );
					break;

				case MotionEvent.ACTION_UP:
					setButtonImage( captureButtonImage, R.drawable.co_capture );
					break;

				default:
			}

			captureButtonImage.invalidate();

		} else if ( view.equals( flashButton ) )
		{
			switch ( motionEvent.getAction() )
			{
				case MotionEvent.ACTION_DOWN:
					setButtonImage( flashButtonImage, R.drawable.co_flash_neg );
					break;

				case MotionEvent.ACTION_UP:
					setButtonImage( flashButtonImage, R.drawable.co_flash );
					break;

				default:
			}

			flashButtonImage.invalidate();

		} else if ( view.equals( autoFocusButton ) )
		{
			switch ( motionEvent.getAction() )
			{
				case MotionEvent.ACTION_DOWN:
					setButtonImage( autoFocusButtonImage, R.drawable.co_focus_neg );
					break;

				case MotionEvent.ACTION_UP:
					setButtonImage( autoFocusButtonImage, R.drawable.co_focus );
					break;

				default:
			}

			flashButtonImage.invalidate();

		} else if ( view.equals( resolutionButton ) )
		{
			switch ( motionEvent.getAction() )
			{
				case MotionEvent.ACTION_DOWN:
					setButtonImage( resolutionButtonImage, R.drawable.co_resolution_neg );
					break;

				case MotionEvent.ACTION_UP:
					setButtonImage( resolutionButtonImage, R.drawable.co_resolution );
					break;

				default:
			}

			resolutionButtonImage.invalidate();

		} else if ( view.equals( zoomButton ) )
		{
			switch ( motionEvent.getAction() )
			{
				case MotionEvent.ACTION_DOWN:
					setButtonImage( zoomButtonImage, R.drawable.co_zoom_neg );
					break;

				case MotionEvent.ACTION_UP:
					setButtonImage( zoomButtonImage, R.drawable.co_zoom );
					break;

				default:
			}

			zoomButtonImage.invalidate();

		} else if ( view.equals( brightnessButton ) )
		{
			switch ( motionEvent.getAction() )
			{
				case MotionEvent.ACTION_DOWN:
					setButtonImage( brightnessButtonImage, R.drawable.co_brightness_neg );
					break;

				case MotionEvent.ACTION_UP:
					setButtonImage( brightnessButtonImage, R.drawable.co_brightness );
					break;

				default:
			}

			brightnessButtonImage.invalidate();

		} else if ( view.equals( switchRatioButton ) )
		{
			switch ( motionEvent.getAction() )
			{
				case MotionEvent.ACTION_DOWN:
					Log.i( "mytag", "onTouch called" );

					// The pressed image depends on the current format: standard_neg in wide
					// format, wide_neg otherwise.
					if ( cameraManager.isWideFormat() )
					{
						setButtonImage( switchRatioButtonImage, R.drawable.co_ratio_standard_neg );
					} else
					{
						setButtonImage( switchRatioButtonImage, R.drawable.co_ratio_wide_neg );
					}

					break;

				case MotionEvent.ACTION_UP:

					if ( cameraManager.isWideFormat() )
					{
						setButtonImage( switchRatioButtonImage, R.drawable.co_ratio_wide );
					} else
					{
						setButtonImage( switchRatioButtonImage, R.drawable.co_ratio_standard );
					}

					break;

				default:
			}

			switchRatioButtonImage.invalidate();
		}

		// Returning false leaves the event unconsumed, so the click listener still receives the
		// tap.
		return false;
	}

	@Override
	protected final void onDestroy()
	{
		super.onDestroy();

		// Stops any pending options timeout so it does not post to the handler after destruction.
		cancelTimers();

		if ( hasOrientationSensor )
		{
			// The monitor is disabled and its callback cleared before unregistering, and
			// exceptions from unregistering are ignored.
			orientationSensor.enabled = false;
			orientationSensor.callback = null;

			try
			{
				if ( orientationSensor.sensorManager != null )
				{
					orientationSensor.sensorManager.unregisterListener( orientationSensor );
				}

			} catch ( Exception e )
			{
				// ignored
			}
		}
	}


	@Override
	public final void onLandscapeOrientation()
	{
		// Sensors report repeatedly, so the check keeps the animation from restarting when the
		// orientation has not changed.
		if ( ! orientation.equals( ScreenOrientation.LANDSCAPE ) )
		{
			// Animation runs before orientation is updated, then an open options view is told to
			// turn as well.
			animateButtons( ScreenOrientation.LANDSCAPE );

			orientation = ScreenOrientation.LANDSCAPE;

			if ( optionsView != null )
			{
				optionsView.onLandscapeOrientation();
			}
		}
	}

	@Override
	public final void onPortraitOrientation()
	{
		// Mirror of the landscape case: act only on a change, animate, store, then forward to the
		// options view.
		if ( ! orientation.equals( ScreenOrientation.PORTRAIT ) )
		{
			animateButtons( ScreenOrientation.PORTRAIT );

			orientation = ScreenOrientation.PORTRAIT;

			if ( optionsView != null )
			{
				optionsView.onPortraitOrientation();
			}
		}
	}

}
