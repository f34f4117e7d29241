/*
 * Gets an image from the camera or the gallery, turns it into JPEG bytes and hands it on as an
 * AnswerResult. The constructor picks gallery or camera mode from the capture data type and sets
 * up the header and footer with matching icons. It then either starts a capture at once or draws
 * the stored preview. onActionButtonClick launches the picker or a camera through ClientProxy,
 * which reports back through onConnect, onData or onStateChanged. onConnect passes the file path
 * and rotation in a Message to ImageHandler, which calls processImage. processImage re-encodes the
 * image, closes the progress dialog and sends the result either directly or through a value-change
 * dialog. release posts ImageClearTask, finishes pending requests and deletes temporary files.
 */
package com.zenlaro.client.android.screens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model.form.data.CaptureData;
import com.bridelin.zenlaro.client.data.binding.PageSink;
import com.bridelin.util.ImageHeaders;
import com.zenlaro.client.android.activities.FullSizeImageActivity;
import com.zenlaro.client.android.activities.listeners.ConnectionListener;
import com.zenlaro.client.android.activities.listeners.Marker2;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.camera.CameraManager2;
import com.zenlaro.client.android.model.ScreenOrientation;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.media.BaseScreenView;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.CustomProgressDialog;
import com.zenlaro.client.android.ui.complex.ComplexToolbar;
import com.zenlaro.client.android.ui.footer.ActionButtonListener;
import com.zenlaro.client.android.ui.footer.FooterActions;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.bitmap.BitmapCodec;
import com.zenlaro.client.android.util.image.JpegPostProcessor;
import com.zenlaro.client.android.util.io.ExternalStorage;
import com.zenlaro.client.android.util.io.InternalFileStore;

public final class ImageCaptureView extends BaseScreenView implements View.OnClickListener, PageSink,
        ConnectionListener, Marker2, ActionButtonListener {
    /**
     * Log tag taken from the simple class name.
     */
    final private String tag = getClass().getSimpleName();

    /**
     * Name sent with the result; set from onConnect's name argument or from the capture data's
     * stored image path.
     */
    String imagePath = null;
    Bitmap previewBitmap;
    CustomProgressDialog progressDialog;
    /**
     * Screen orientation saved before the built-in camera starts; ImagePreviewTask hands it to
     * DisplayUtils.lockOrientation.
     */
    ScreenOrientation tempFile;

    private boolean useCustomCamera = false;

    // used to process the photo when we return from gallery. If not, switch to camera
    boolean fromGallery = true;
    final CaptureData captureData;
    private Handler handler;
    ViewGroup contentContainer;
    private FooterActions footer;
    private LinearLayout imageContainer;
    private ImageView imageView;

    public ImageCaptureView(View root, ExtendedAnswerGroup content, boolean isFirst, ScreenCallbacks screenInfo,
                            ControlCallback screenContext, ErrorHandler errorHandler) {
        super(root, content, isFirst, screenInfo, screenContext, errorHandler);

        this.captureData = (CaptureData) content;
        // Type 33 selects gallery mode; every other type uses a camera.
        fromGallery = captureData.getType() == 33;

        // Option 1 is unboxed as a Boolean; a missing, null or non-Boolean value throws and falls
        // back to the built-in camera.
        try {
            useCustomCamera = (Boolean) this.captureData.getOption(1);
        } catch (Exception ex) {
            useCustomCamera = false;
        }
        // A Handler built without a Looper binds to the constructing thread's looper, so
        // processImage runs on that thread.
        this.handler = new ImageHandler(this);

        final Bitmap icon;
        final Bitmap activeIcon;
        if (fromGallery) {
            icon = (Bitmap) screenParams.getGalleryIcon(false);
            activeIcon = (Bitmap) screenParams.getGalleryIcon(true);
        } else {
            icon = (Bitmap) screenParams.getCameraIcon(false);
            activeIcon = (Bitmap) screenParams.getCameraIcon(true);
        }

        // On the last screen this view itself is the container and the footer is a toolbar that
        // onLayoutChanged places under the image; otherwise the shared footer bar gets the icons
        // and this listener.
        if (isLastScreen) {
            contentContainer = this;
            addTitleBar(this.captureData, contentContainer);
            footer = createToolbar(icon, activeIcon, this);
            footer.setActionButtonEnabled(true);
        } else {
            createHeaderBar(this.captureData);
            View scrollView = ViewStyleFactory.createSimpleScrollView();
            this.addView(scrollView);
            contentContainer = (ViewGroup) scrollView.findViewById(R.id.MoveletScreenContent);
            footer = this.getFooterBar();
            footer.setActionButtonIcon(icon, activeIcon);
            footer.setActionButtonListener(this);
        }

        this.captureData.initialize();
        addQuestionText(contentContainer);

        imageContainer = (LinearLayout) layoutInflater.inflate(R.layout.movelet_capture_image_screen_image, null);

        imageView = (ImageView) imageContainer.findViewById(R.id.ImageCaptureScreenImageView);
		ViewStyler.applyImageStyle(imageView, screenLayout);
        // Tapping the preview opens it at full size.
        imageView.setOnClickListener(this);

		// When the data is enabled and hasPreview is true, capture starts at once and the layout
		// is not drawn here.
		if (this.captureData.isEnabled() && this.captureData.hasPreview()) {
            this.onActionButtonClick();
        } else {
            onLayoutChanged();
        }

        setContentDescription("CaptureImageScreenView");
    }

    /**
     * Only the built-in camera path sets tempFile, so only that path re-locks the orientation; the
     * task is posted so it runs on the view's thread.
     */
    private void refreshTempFile() {
        if (tempFile != null) {
            post(new ImagePreviewTask(this));
        }
    }

    /** The client's display mode, which the PDF screen hands to its viewer. */
    static int getDisplayMode() {
        return ClientProxy.getInstance().displayMode;
    }

    // OVERRIDDEN METHODS

    @Override
    public final boolean isValid() {
        // nothing to validate
        return true;
    }

    @Override
    public final Object getEventData() {
        // Always null: results leave through screenContext in processImage and onData instead.
        return null;
    }

    @Override
    public final void onSizeChanged(IntPair dialogResult) {
    }

    @Override
    public final void onActionButtonClick() {
        Log.i("movii", "onActionSelected");

        if (fromGallery) {
            // Registering this view as cameraCallback routes the picked image back to this screen.
            final ClientProxy clientProxy = ClientProxy.getInstance();
            String pickerTitle = screenTheme.decrypt("command-load-image");
            clientProxy.cameraCallback = this;
            Intent galleryIntent = new Intent(Intent.ACTION_PICK);

            final String[] mimeTypes = {"image/jpeg", "image/png"};
            galleryIntent.setType("image/*");
            galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

            // The chooser is started with request code 5 on the host activity, and the pending
            // flag is set after launch.
            clientProxy.host.startActivityForResult(Intent.createChooser(galleryIntent, pickerTitle), 5);
            clientProxy.cameraRestartPending = true;
        } else {
            if (useCustomCamera) {
                ClientProxy.getInstance().startCamera(this, true);
            } else {
                // The current orientation is saved first so refreshTempFile can restore a lock
                // after the camera returns.
                tempFile = DisplayUtils.getScreenOrientation();
                // Below Lollipop the orientation is set to 4 before the camera starts.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    ClientProxy.getInstance().setOrientation(4);
                }
                ClientProxy.getInstance().startCamera(this, false);
            }
        }
    }

    @Override
    public final void onStateChanged(boolean referToNative) {
        refreshTempFile();

        // A request for the native camera app needs mounted external storage; otherwise error 292
        // goes to screenInfo and the method falls through to the invalidate below.
        if (referToNative) {
            if (ExternalStorage.isMounted()) {
                ClientProxy.getInstance().startCamera(this, true);
                return;
            }
            ZenlaroException zenlaroError = new ZenlaroException((short) 292, "Error on initializing camera / Error on initializing native camera app due to missing access to external storage.", (byte) 3);
            screenInfo.onError(zenlaroError);
        }

        if (!captureData.isDirect()) {
			contentContainer.invalidate();
        }
    }

    @Override
    public final void onConnect(String path, String name, int imageOrientation) {
        refreshTempFile();
        // A null path does nothing beyond refreshTempFile, and no dialog or result follows.
        if (path != null) {
            imagePath = name;
            // The progress dialog opened here is closed in processImage once the image is handled.
            progressDialog = CustomProgressDialog.show(screenTheme.decrypt("camera-processing-image"), null, null,
                    captureData.getDialogStyle(), captureData.getDialogTheme());

            if (handler != null) {
                Message message = new Message();
                Bundle dataBundle = new Bundle();
                // The keys must match those read by ImageHandler; this overload sets no "rotate",
                // which then reads as false.
                dataBundle.putString("imageDataFilePath", path);
                dataBundle.putInt("rotation degree", imageOrientation);
                message.setData(dataBundle);
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public final void onData(byte[] imageData, String imageRef) {
        refreshTempFile();

        // The bytes arrive ready-made, so no re-encoding or progress dialog is involved.
        AnswerResult result = new AnswerResult(captureData.getId(), captureData.getKey(), imageRef, imageData);
        if (captureData.isDirect()) {
            screenContext.notifyResult(result, captureData.getResultCode());
        } else {
            screenContext.showDialog(createValueChangeData(captureData.getAnswerType(), result));
        }
    }

    @Override
    public final void onConnect(String path, String name, boolean rotate) {
        refreshTempFile();
        if (path != null) {
            imagePath = name;
            progressDialog = CustomProgressDialog.show(screenTheme.decrypt("camera-processing-image"), null, null,
                    captureData.getDialogStyle(), captureData.getDialogTheme());

            if (handler != null) {
                Message message = new Message();
                Bundle dataBundle = new Bundle();
                // This overload sets no "rotation degree", which then reads as 0, so only the
                // rotate flag decides rotation.
                dataBundle.putString("imageDataFilePath", path);
                dataBundle.putBoolean("rotate", rotate);
                message.setData(dataBundle);
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public final void onClick(View source) {
        if (source.equals(imageView)) {
            ClientProxy.getInstance().startFullSizeImage(captureData.getImageData(), this);
        }
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onLayoutChanged() {
        // Views are detached and added again so that repeated calls never add the image or toolbar
        // twice.
        imageContainer.removeAllViewsInLayout();
        contentContainer.removeView(imageContainer);

        // Recycling before the next getPreview call frees the old pixels before a new bitmap is
        // held.
        if (previewBitmap != null) {
            // Make sure that the old bitmap is disposed and the memory available for the new one
            previewBitmap.recycle();
            previewBitmap = null;
        }

        previewBitmap = (Bitmap) captureData.getPreview();
        if (previewBitmap != null) {
            imageView.setImageBitmap(previewBitmap);
            this.imagePath = this.captureData.getImagePath();
            imageContainer.addView(imageView);
        }
        // The toolbar goes under the image only while capture is still possible.
        if (isLastScreen && captureData.isEnabled()) {
            imageContainer.addView((ComplexToolbar) footer);
        }
        contentContainer.addView(imageContainer);
        footer.setActionButtonEnabled(captureData.isEnabled());
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onDestroy2() {
    }

    @Override
    public final void release() {
        // Clearing is posted so it runs on the view's thread after pending work.
        post(new ImageClearTask(this));

        ClientProxy.getInstance().finishRequest(0);
        ClientProxy.getInstance().finishRequest(6);
        ClientProxy.getInstance().finishRequest(5);
        ClientProxy.getInstance().finishRequest(1);
        // Both temporary image files are deleted from app-private storage.
        getContext().deleteFile(FullSizeImageActivity.tempImageName);
        getContext().deleteFile("CaptureTempImage.jpg");

        // A failure while flushing the screen manager is logged, not thrown.
        try {
            ClientProxy.getInstance().getScreenManager().flush();
        } catch (Exception ioe) {
            Log.e(tag, Log.getStackTraceString(ioe));
        }
    }

    void processImage(String path, boolean portrait, int orientation) {
        byte[] imgData;
        // A null path only closes the dialog, and no result is sent.
        if (path == null) {
            progressDialog.cancel();
        } else {
            // Gallery images are post-processed from their path; on any failure the previous image
            // data and path are sent instead.
            if (fromGallery) {
                try {
                    imgData = JpegPostProcessor.postProcessJpeg(path);
                } catch (Exception ex) {
                    imgData = captureData.getImageData();
                    imagePath = captureData.getImagePath();
                }
            } else {
				byte[] rawImgData = InternalFileStore.readFile(getContext(), path);
				// Only data whose header type is 2 is decoded; an unreadable file or any other
				// type falls back to the stored image data and path.
				if ((rawImgData != null) && (ImageHeaders.typeFromHeader(rawImgData) == 2)) {
					try {
						Bitmap imageBitmap = BitmapCodec.decodeRgb565(rawImgData, 1);
						// EXIF rotation is applied first; the switch below can add a further
						// rotation.
						imageBitmap = BitmapCodec.applyExifRotation(getContext().getFileStreamPath(path).toString(), imageBitmap);
						final int w = imageBitmap.getWidth();
						final int h = imageBitmap.getHeight();

						int rotationDegree = 0;
						// Orientation 1, 2 and 3 give 90, 180 and 270 degrees; any other non-zero
						// value forces portrait with 0 degrees, so the bitmap is copied unrotated
						// and re-encoded. With orientation 0, portrait alone gives 90 degrees.
						if (orientation != 0) {
							switch (orientation) {
								case 1: {
									portrait = true;
									rotationDegree = 90;
									break;
								}
								case 2: {
									portrait = true;
									rotationDegree = 180;
									break;
								}
								case 3: {
									portrait = true;
									rotationDegree = 270;
									break;
								}
								default:
									// other orientation values are re-encoded without rotation
									portrait = true;
									break;
							}
						} else if (portrait) {
							rotationDegree = 90;
						}
						if (portrait) {
							Matrix rotationMatrix = new Matrix();
							rotationMatrix.postRotate(rotationDegree);
							// With a 90 or 270 degree matrix the copy has swapped sides, so a
							// 4000x3000 bitmap becomes 3000x4000.
							Bitmap rotatedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, w, h, rotationMatrix, true);

							// JPEG quality comes from CameraManager2; the rotated copy is recycled
							// after encoding, and the source bitmap is recycled below.
							imgData = BitmapCodec.toJpegBytesWithQuality(rotatedBitmap, CameraManager2.getInstance().jpegQuality);
							rotatedBitmap.recycle();
						} else {
							imgData = BitmapCodec.toJpegBytesWithQuality(imageBitmap, CameraManager2.getInstance().jpegQuality);
						}
						imageBitmap.recycle();
					} catch (OutOfMemoryError error) {
						ClientProxy.showMemoryAlert("Image data too large", ClientProxy.getInstance().host);
						imgData = null;
					}
				} else {
					imgData = captureData.getImageData();
					imagePath = captureData.getImagePath();
				}
            }

            // The dialog is closed before the result is sent, whichever branch produced the bytes.
            progressDialog.cancel();

            // send the result
            AnswerResult result = new AnswerResult(captureData.getId(), captureData.getKey(), imagePath, imgData);
            if (captureData.isDirect()) {
                screenContext.notifyResult(result, captureData.getResultCode());
            } else {
                screenContext.showDialog(createValueChangeData(captureData.getAnswerType(), result));
            }
        }
    }
}
