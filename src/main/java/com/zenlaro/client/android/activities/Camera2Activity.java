package com.zenlaro.client.android.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenlaro.client.android.app.BaseActivity;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.camera2.AspectRatioTextureView;
import com.zenlaro.client.android.camera2.CameraOptionsView;
import com.zenlaro.client.android.camera2.OrientationCallback;
import com.zenlaro.client.android.camera2.OrientationSensor;
import com.zenlaro.client.android.permission.PermissionRequester;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Camera2 capture screen (API 21 and later). The picture is written to the internal file
 * "CaptureTempImage.jpg" and the activity finishes with RESULT_OK, the file name as "imageData",
 * a generated "imageFileName" and the rotation code (0 to 3, quarter turns) as "rotate degree".
 * Back finishes with RESULT_CANCELED and "error" false; a camera that cannot be opened or is lost
 * finishes with "error" true.
 */
public final class Camera2Activity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, OrientationCallback {
    static final String TAG = Camera2Activity.class.getSimpleName();

    final Semaphore cameraOpenCloseLock = new Semaphore(1);
    CameraDevice cameraDevice;
    CameraCaptureSession captureSession;
    CaptureRequest.Builder captureRequestBuilder;
    final CameraCaptureSession.CaptureCallback captureCallback = new AutoFocusCaptureCallback(this);
    HandlerThread backgroundThread;
    Handler backgroundHandler;
    private ImageReader imageReader;
    private Size previewSize;
    File tempImageFile;
    AspectRatioTextureView textureView;

    // AutoFocusCaptureCallback's states: 0 preview, 1 focus lock, 2 and 3 precapture, 4 capturing
    int focusState = 0;
    Integer lastAfState;
    boolean captureOnFocus = false;

    int sensorOrientation = 90;
    int currentRotation;
    /** Quarter turns the picture needs to stand upright, as ImageCaptureView reads it. */
    int rotationDegrees;
    boolean rotationPending = false;
    int pendingRotation;
    int zoomLevel = 0;

    final List<String> flashModes = new ArrayList<>();
    int flashMode = 0;
    String flashOff, flashAuto, flashTorch, flashAutoRedEye;
    private String flashText;

    private RelativeLayout rootView;
    private LinearLayout buttonBar;
    private ImageView captureButton;
    private ImageView flashButton;
    private CameraOptionsView optionsView;
    private OrientationSensor orientationSensor;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        flashText = intent.getStringExtra("cameraOptionsFlashText");
        flashOff = intent.getStringExtra("cameraOptionsFlashOffText");
        flashAuto = intent.getStringExtra("cameraOptionsFlashAutoText");
        flashTorch = intent.getStringExtra("cameraOptionsFlashTorchText");
        flashAutoRedEye = intent.getStringExtra("cameraOptionsFlashRedEyeText");

        tempImageFile = new File(getFilesDir(), "CaptureTempImage.jpg");
        currentRotation = getWindowManager().getDefaultDisplay().getRotation();

        rootView = new RelativeLayout(this);
        rootView.setBackgroundColor(0xFF000000);
        textureView = new AspectRatioTextureView(this);
        RelativeLayout.LayoutParams textureParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textureParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(textureView, textureParams);

        buttonBar = new LinearLayout(this);
        buttonBar.setOrientation(LinearLayout.VERTICAL);
        buttonBar.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        barParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootView.addView(buttonBar, barParams);
        captureButton = new ImageView(this);
        captureButton.setImageResource(R.drawable.co_capture);
        captureButton.setOnClickListener(this);
        buttonBar.addView(captureButton);
        setContentView(rootView);

        orientationSensor = new OrientationSensor(this, this);
        orientationSensor.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        orientationSensor.rotationSensor = orientationSensor.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (orientationSensor.rotationSensor != null) {
            orientationSensor.sensorManager.registerListener(orientationSensor, orientationSensor.rotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        PermissionRequester.requestPermissions(new String[]{Manifest.permission.CAMERA}, this, new CameraPermissionCallback(this));
    }

    /** Opens the camera once the preview texture exists. */
    final void init() {
        startBackgroundThread();
        if (textureView.isAvailable()) {
            openCamera(textureView.getWidth(), textureView.getHeight());
        } else {
            textureView.setSurfaceTextureListener(new Camera2TextureListener(this));
        }
    }

    final void startBackgroundThread() {
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("CameraBackground");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
    }

    private void stopBackgroundThread() {
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            backgroundThread = null;
            backgroundHandler = null;
        }
    }

    /** Opens the first back-facing camera (else the first camera) with its largest JPEG size. */
    final void openCamera(int width, int height) {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            if (ids.length == 0) {
                handleCameraClosed();
                return;
            }
            String cameraId = ids[0];
            for (String id : ids) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                    break;
                }
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            if (orientation != null) {
                sensorOrientation = orientation;
            }
            Size pictureSize = new Size(width, height);
            previewSize = new Size(width, height);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map != null) {
                Size[] jpegSizes = map.getOutputSizes(ImageFormat.JPEG);
                if (jpegSizes != null && jpegSizes.length > 0) {
                    pictureSize = Collections.max(Arrays.asList(jpegSizes), new SizeComparator(this));
                }
                Size[] previewSizes = map.getOutputSizes(SurfaceTexture.class);
                if (previewSizes != null && previewSizes.length > 0) {
                    previewSize = Collections.max(Arrays.asList(previewSizes), new SizeComparator(this));
                }
            }
            textureView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight(), false, getResources().getDisplayMetrics().heightPixels);

            flashModes.clear();
            flashModes.add(flashOff);
            Boolean hasFlash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            if (hasFlash != null && hasFlash) {
                flashModes.add(flashAuto);
                flashModes.add(flashTorch);
                flashModes.add(flashAutoRedEye);
            }

            imageReader = ImageReader.newInstance(pictureSize.getWidth(), pictureSize.getHeight(), ImageFormat.JPEG, 2);
            imageReader.setOnImageAvailableListener(new ImageAvailableListener(this), backgroundHandler);
            configureTransform(width, height);

            if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            manager.openCamera(cameraId, new CameraDeviceCallback(this), backgroundHandler);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            handleCameraClosed();
        }
    }

    /** Turns the preview to match the display rotation. */
    final void configureTransform(int viewWidth, int viewHeight) {
        if (previewSize == null) {
            return;
        }
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max((float) viewHeight / previewSize.getHeight(), (float) viewWidth / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (rotation == Surface.ROTATION_180) {
            matrix.postRotate(180, centerX, centerY);
        }
        textureView.setTransform(matrix);
    }

    final void createCameraPreviewSession() {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            captureRequestBuilder.addTarget(surface);
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()), new PreviewSessionCallback(this), backgroundHandler);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /** A new session starts in the preview state. */
    final void prepareForPreview() {
        focusState = 0;
        lastAfState = null;
    }

    final void updatePreview() {
        if (cameraDevice == null) {
            return;
        }
        setAutoFocus(captureRequestBuilder);
        try {
            captureSession.setRepeatingRequest(captureRequestBuilder.build(), captureCallback, backgroundHandler);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    static void setAutoFocus(CaptureRequest.Builder requestBuilder) {
        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
    }

    /** Sets the flash mode at index in flashModes on the builder, as FlashModeRunnable does. */
    final void updateFlash(CaptureRequest.Builder requestBuilder, int index) {
        if (index >= flashModes.size()) {
            return;
        }
        String mode = flashModes.get(index);
        if (mode == null) {
            return;
        }
        if (mode.equals(flashAuto)) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
        } else if (mode.equals(flashAutoRedEye)) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE);
        } else if (mode.equals(flashTorch)) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        } else {
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        }
    }

    /** Starts a focus lock; AutoFocusCaptureCallback takes the picture once it holds. */
    final void lockFocusAndCapture() {
        captureOnFocus = false;
        focusState = 1;
        captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        try {
            captureSession.capture(captureRequestBuilder.build(), captureCallback, backgroundHandler);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    final void runPrecaptureSequence() {
        captureRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
        focusState = 2;
        try {
            captureSession.capture(captureRequestBuilder.build(), captureCallback, backgroundHandler);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /** Takes the still picture into the image reader; CaptureResultCallback returns the result. */
    final void captureStillPicture() {
        if (cameraDevice == null) {
            return;
        }
        // Later focus results do nothing once the still capture has started.
        focusState = 4;
        try {
            // Quarter turns from the camera sensor to the device as held.
            rotationDegrees = (sensorOrientation / 90 - currentRotation + 4) % 4;
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            setAutoFocus(builder);
            updateFlash(builder, flashMode);
            captureSession.stopRepeating();
            captureSession.capture(builder.build(), new CaptureResultCallback(this), backgroundHandler);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    final void closeReader() {
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    /** The camera was lost or could not be opened: finish with an error. */
    final void handleCameraClosed() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("error", true);
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    /** Shows the flash button when the camera has more than one flash mode. */
    final void initFlashview() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (flashButton == null && flashModes.size() > 1) {
                    flashButton = new ImageView(Camera2Activity.this);
                    flashButton.setImageResource(R.drawable.co_flash);
                    flashButton.setOnClickListener(Camera2Activity.this);
                    buttonBar.addView(flashButton, 0);
                    rotateViews(currentRotation);
                }
            }
        });
    }

    /** Removes an open options view. */
    final void destroyButtons() {
        if (optionsView != null) {
            optionsView.removeFromParent();
            optionsView = null;
        }
    }

    /** Turns the buttons to the device rotation (a Surface.ROTATION_* value). */
    final void rotateViews(int rotation) {
        rotationPending = false;
        currentRotation = rotation;
        float[] angles = {0f, -90f, 180f, 90f};
        captureButton.setRotation(angles[rotation]);
        if (flashButton != null) {
            flashButton.setRotation(angles[rotation]);
        }
    }

    /** A step in the options view: option 0 is the flash mode. */
    final void switchCamera(int option, int index) {
        if (option == 0 && captureRequestBuilder != null && backgroundHandler != null) {
            flashMode = index;
            backgroundHandler.post(new FlashModeRunnable(this, index, captureRequestBuilder));
        }
    }

    @Override
    public final void onClick(View view) {
        if (view == captureButton) {
            if (captureSession != null && focusState == 0) {
                lockFocusAndCapture();
            }
        } else if (view == flashButton) {
            destroyButtons();
            optionsView = new CountingAdapter(this, this, 0, flashModes, flashMode, currentRotation, flashText, 0);
            rootView.addView(optionsView);
        }
    }

    /** A tap on the preview focuses there and takes the picture once the focus holds. */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && captureSession != null && focusState == 0) {
            captureOnFocus = true;
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            try {
                captureSession.capture(captureRequestBuilder.build(), captureCallback, backgroundHandler);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        }
        return true;
    }

    @Override
    public final void onRotationChanged(final int rotation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Until the preview session is configured the rotation waits for
                // PreviewSessionCallback.
                if (captureSession == null) {
                    rotationPending = true;
                    pendingRotation = rotation;
                } else {
                    destroyButtons();
                    rotateViews(rotation);
                }
            }
        });
    }

    @Override
    public final void onMotionDetected() {
    }

    @Override
    public final void onBackPressed() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("error", false);
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        if (orientationSensor.rotationSensor != null) {
            orientationSensor.sensorManager.unregisterListener(orientationSensor);
        }
        boolean locked = false;
        try {
            locked = cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS);
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            closeReader();
        } catch (InterruptedException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } finally {
            if (locked) {
                cameraOpenCloseLock.release();
            }
        }
        stopBackgroundThread();
    }
}
