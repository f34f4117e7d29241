/*
 * Form screen for a barcode question: it shows the question's title, a barcode image and the
 * scanned or typed value. At start, or on the action button, it asks for the camera permission. A
 * grant makes onGranted build a full-screen dialog around the decoder and register this view as a
 * result listener. Decoded results arrive through the library callback a(c_2[]), which shows the
 * text and a rotated JPEG image and hands an AnswerResult to the screen context, either at once or
 * 200 ms later. Decoder listeners, bitmaps and the camera are let go through ReleaseTask, posted
 * on the main looper.
 */
package com.zenlaro.client.android.screens;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.common.StringUtils;
import com.honeywell.barcode.DecodeManager;
import com.honeywell.barcode.HSMDecodeComponent;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model.form.answers.BarcodeAnswerGroup;
import com.bridelin.zenlaro.client.data.binding.PageSink;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.activities.listeners.MessageListener;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.barcode.BarcodeResultListener;
import com.zenlaro.client.android.barcode.BarcodeScanView;
import com.zenlaro.client.android.camera.CameraManager2;
import com.zenlaro.client.android.permission.PermissionCallback;
import com.zenlaro.client.android.permission.PermissionRequester;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.media.BaseScreenView;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.complex.ComplexToolbar;
import com.zenlaro.client.android.ui.footer.ActionButtonListener;
import com.zenlaro.client.android.ui.footer.FooterActions;
import com.zenlaro.client.android.ui.idtables.IdTableSet;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.bitmap.BitmapCodec;
import com.zenlaro.client.android.util.bitmap.BitmapResult;
import com.zenlaro.client.android.util.bitmap.BitmapUtils;
import com.zenlaro.client.android.util.io.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is its own permission callback, footer action listener, message listener and scan
 * result listener, so every path into scanning and result delivery starts in a method of this
 * class.
 */
public final class BarcodeCaptureView extends BaseScreenView implements com.honeywell.c.a.a_2,
        PageSink, MessageListener,
        PermissionCallback, BarcodeResultListener,
        ActionButtonListener {

    /**
     * Logging.
     */
    final String tag = getClass().getSimpleName();
    /**
     * CaptureHandler created in the constructor; release() sends it an empty Message.
     */
    private Handler handler;
    /**
     * Question model, read at each use for flags, keys, styles and the stored value and image.
     */
    final BarcodeAnswerGroup session;
    /**
     * Source of the id sets passed to the decoder in onGranted and in ReleaseTask.
     */
    IdTableSet symbologyConfig;
    /**
     * Margins are applied in the constructor. Every editable view made by createResultView reuses
     * this one params instance.
     */
    private LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private ViewGroup contentLayout;
    private FooterActions footer;
    private TextView title;
    /**
     * Replaced on every onLayoutChanged. The listeners read it through the field, so they see the
     * current view.
     */
    TextView resultView;
    BarcodeScanView input;
    /**
     * Null until onGranted creates it; ReleaseTask checks it for null before touching the decoder.
     */
    com.honeywell.barcode.d scanner;
    /**
     * Created in onGranted; shown bitmaps are added so ReleaseTask can recycle them and clear the
     * list.
     */
    List<Bitmap> bitmaps;
    /**
     * Content of scanDialog; both are rebuilt on each onGranted.
     */
    private HSMDecodeComponent decodeComponent;
    private Dialog scanDialog;
    private ImageView barcodeImage;
    private Drawable placeholderImage;
    private Bitmap barcodeBitmap;
    private LinearLayout imageContainer;
    /**
     * Image bytes attached to answers by a(...) and getEventData. They come from the session at
     * construction and in onLayoutChanged, or from the latest scan as JPEG.
     */
    private byte[] imageBytes = null;

    /**
     * Builds the content in a fixed order: title bar or header, question text, title, image row, a
     * zero-size focus holder and the result view. It then either fills it through onLayoutChanged
     * or starts the camera permission request.
     */
    public BarcodeCaptureView(
            final View parentView,
            final ExtendedAnswerGroup item,
            final boolean isParentEnabled,
            final ScreenCallbacks screenContext,
            final ControlCallback formContext,
            final ErrorHandler screenInfo
    ) {
        super(parentView, item, isParentEnabled, screenContext, formContext, screenInfo);
        // Marks the host activity's intent with cameraIsUsed set to true; release() sets it back
        // to false.
        ClientProxy.getInstance().host.getIntent().putExtra("cameraIsUsed", true);
        session = (BarcodeAnswerGroup) item;
        handler = new CaptureHandler(this);
        symbologyConfig = new IdTableSet();

        ViewStyler.applyMargins(editParams);
        ViewStyler.applyMargins(editParams);

        // On the last screen this view is itself the container and builds its own title bar and
        // toolbar, which onLayoutChanged moves to the end. Otherwise content goes into a scroll
        // view under a header bar, and the shared footer gets the action icons and this listener.
        if (isLastScreen) {
            contentLayout = this;
            addTitleBar(session, contentLayout);
            footer = createToolbar((Bitmap) screenParams.getActionIcon(false), (Bitmap) screenParams.getActionIcon(true), this);
        } else {
            createHeaderBar(session);
            final ScrollView scrollView = ViewStyleFactory.createSimpleScrollView();
            addView(scrollView);
            contentLayout = (ViewGroup) scrollView.findViewById(R.id.MoveletScreenContent);
            footer = getFooterBar();
            footer.setActionButtonIcon((Bitmap) screenParams.getActionIcon(false), (Bitmap) screenParams.getActionIcon(true));
            footer.setActionButtonListener(this);
        }

        // Runs before the question text and the stored value and image are read below.
        session.prepare();

        addQuestionText(contentLayout);

        title = ViewStyleFactory.createStandardTextView();
        ViewStyler.applyMarginsAsPadding(title);
        resultView = createResultView();
        barcodeImage = new ImageView(getContext());

        int resId;
        // Placeholder art follows the code type: 23 uses the data-matrix drawable, 24 the QR
        // drawable, and any other value the 1D drawable.
        switch (session.getCodeType()) {
            case 23:
                resId = R.drawable.barcodedatamatrix;
                break;
            case 24:
                resId = R.drawable.barcodeqrcode;
                break;
            default:
                resId = R.drawable.barcode1d;
                break;
        }

        placeholderImage = ViewUtils.getDrawable(getContext(), resId);
        int originalWidth = placeholderImage.getIntrinsicWidth();
        int originalHeight = placeholderImage.getIntrinsicHeight();

        // The placeholder is capped at 125 dp wide. Wider art is scaled keeping its aspect ratio,
        // so 500x200 px at a 250 px cap becomes 250x100. Narrower art keeps the decoded bitmap's
        // own size.
        int desiredWidth = (int) DisplayUtils.dpToPx(125);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);

        if (desiredWidth < originalWidth) {
            // The product is taken in float before dividing: 200 * 250 / 500 gives 100.0, which
            // truncates to 100.
            float scale = (float) originalHeight * desiredWidth / originalWidth;
            int desiredHeight = (int) scale;

            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true);
            placeholderImage = new BitmapDrawable(getResources(), newBitmap);
        } else {
            placeholderImage = new BitmapDrawable(getResources(), bitmap);
        }

        // A stored image takes precedence; if it fails to decode, the image view stays empty. The
        // placeholder appears only when there is no image data and the value is blank.
        imageBytes = session.getImageData();
        if (!DataUtils.isEmpty(imageBytes)) {
            BitmapResult result = BitmapUtils.decodeWithType(imageBytes, 0);
            if (result.resultCode == 0) {
                barcodeBitmap = result.bitmap;
                barcodeImage.setImageBitmap(barcodeBitmap);
            }
        } else if (StringUtils2.isBlank(session.getValue())) {
            showPlaceholder();
        }

        LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageViewLayoutParams.topMargin = (int) DisplayUtils.dpToPx(5);
        imageViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        barcodeImage.setLayoutParams(imageViewLayoutParams);
        imageContainer = new LinearLayout(getContext());
        imageContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        imageContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        imageContainer.addView(barcodeImage);

        contentLayout.addView(title);
        contentLayout.addView(imageContainer);
        // Takes no space but can hold focus, and it sits in the focus order ahead of resultView.
        View v = new View(getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(0 , 0));
        v.setFocusable(true);
        contentLayout.addView(v);
        contentLayout.addView(resultView);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ViewStyler.applyMargins(param);
        resultView.setLayoutParams(param);

        // With scan on start the constructor skips onLayoutChanged and goes straight to the
        // permission request, whose grant opens the scan dialog.
        if (session.isScanEnabled() && session.isScanOnStart()) {
            /* Request the permissions needed */
            requestCameraPermission();
        } else {
            this.onLayoutChanged();
        }

        setContentDescription("CaptureBarcodeScreenView");
    }

    /* Called by the decoder with the barcodes read */
    @Override
    public final void a(final com.honeywell.barcode.c_2[] result) {
        // Hides the dialog and posts a ReleaseTask on the main looper rather than running it here.
        setScanning(false);

        // Only the first entry is used. An empty array changes nothing beyond the closed dialog.
        if (result.length > 0) {
            com.honeywell.barcode.c_2 mainData = result[0];
            String textResult = null;
            // If guessEncoding names a charset, the bytes are decoded with it. A failed decode, or
            // no guess, falls back to field a of the result.
            String enc = StringUtils.guessEncoding(mainData.b, null);
            if (enc != null) {
                try {
                    textResult = new String(mainData.b, enc);
                } catch (Exception ex) {
                    textResult = null;
                }
            }
            if (textResult == null) {
                textResult = mainData.a;
            }

            if (session.isAimPrefixEnabled()) {
                // Add the AIM codes which indicate used modifiers
                String prefix = "]" + mainData.f +mainData.g;
                // The prefix is ']' followed by fields f and g as strings; with them rendering as
                // X and 0, the text ABC becomes ]X0ABC.
                textResult = prefix + textResult;
            }
            resultView.setText(textResult);
            resultView.invalidate();

            Log.i(tag, " AIMCodeLetter = " + mainData.f);
            Log.i(tag, " SymbologyId = " + mainData.d);
            Log.i(tag, " ModifierId  = " + mainData.e);
            Log.i(tag, " AIMModifier  = " + mainData.g);

            // Without text, no image or answer is produced.
            if (textResult != null) {
                try {
                /* create bitmap to show in the view */
                    Bitmap b = scanner.a(mainData.c);

                    if (b != null) {
                        // rotate the captured image according to the display rotation
                        switch (ClientProxy.getInstance().host.getWindowManager().getDefaultDisplay()
                                .getRotation()) {
                            // ROTATION_0 turns the image by 90 degrees, ROTATION_180 by 270 and
                            // ROTATION_270 by 180. ROTATION_90 leaves it as it is.
                            case Surface.ROTATION_0:
                                b = rotateBitmap(b, 90);
                                break;
                            case Surface.ROTATION_180:
                                b = rotateBitmap(b, 270);
                                break;
                            case Surface.ROTATION_270:
                                b = rotateBitmap(b, 180);
                                break;
                            default:
                                break;
                        }
                    }

                    bitmaps.add(b);

                    // imageBytes becomes a JPEG of the rotated image, and those bytes are decoded
                    // again. The view then shows the same bytes that the answer carries.
                    imageBytes = BitmapUtils.toJpegBytes(b);

                    BitmapResult result1 = BitmapUtils.decodeWithType(imageBytes, 0);
                    if (result1.resultCode == 0) {
                        barcodeImage.setImageBitmap(result1.bitmap);
                        barcodeImage.invalidate();
                    } else {
                        barcodeImage.setImageDrawable(null);
                    }

                    final AnswerResult answerResult = new AnswerResult(session.getQuestionKey(),
                            session.getAnswerKey(),
                            textResult, imageBytes);

                    // With auto submit, the answer goes straight to the screen context for the
                    // target id. Otherwise ResultDeliveryTask shows the value-change dialog 200 ms
                    // later on the UI thread.
                    if (session.isAutoSubmit()) {
                        screenContext.notifyResult(answerResult, session.getTargetId());
                    } else {
                        postDelayed(new ResultDeliveryTask(this, answerResult), 200L);
                    }
                } catch (Exception ex) {
                    // A failure in image handling or delivery is only logged; the text already set
                    // in resultView stays.
                    Log.e(tag, "Exception! " + ex.toString());
                }
            }
        }
    }

    /**
     * Returns a copy rotated through a Matrix and recycles the source, so callers must drop b and
     * use only the result. It also stores a JPEG of the copy, at CameraManager2's quality, in
     * imageBytes.
     */
    private Bitmap rotateBitmap(
            final Bitmap b, final int degrees
                               ) {
        final int w = b.getWidth();
        final int h = b.getHeight();
        final Matrix mtx = new Matrix();
        mtx.postRotate(degrees);
        Bitmap b2 = Bitmap.createBitmap(b, 0, 0, w, h, mtx, true);
        imageBytes = BitmapCodec.toJpegBytesWithQuality(b2, CameraManager2.getInstance().jpegQuality);
        b.recycle();
        return b2;
    }

    /**
     * Creates a new view and assigns it to resultView as well as returning it. Editable sessions
     * get a single-line EditText without suggestions, whose Done action and focus loss go to
     * EditorActionListener and FocusChangeListener2. All other sessions get a plain TextView
     * padded with the standard margins.
     */
    private TextView createResultView() {
        if (session.isEditable()) {
            resultView = ViewStyleFactory.createStandardEditText(screenLayout);
            resultView.setLayoutParams(editParams);
            resultView.setClickable(true);
            resultView.setFocusable(true);
            resultView.setInputType(
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            resultView.setSingleLine();

            ViewStyler.setImeAction((EditText) resultView, EditorInfo.IME_ACTION_DONE);

            resultView.setOnEditorActionListener(new EditorActionListener(this));

            resultView.setOnFocusChangeListener(new FocusChangeListener2(this));
        } else {
            resultView = ViewStyleFactory.createStandardTextView();
            ViewStyler.applyMarginsAsPadding(resultView);
        }
        return resultView;
    }

    /**
     * Needs scanDialog and scanner, which only onGranted sets, and is called only from onGranted
     * and from a(...). On true it sets the session's scan hint, shows the dialog and passes true
     * to scanner.a. On false it hides the dialog, posts a release and passes false.
     */
    private void setScanning(
            final boolean enabled
                            ) {
        if (enabled) {
            final com.honeywell.barcode.d decoder = scanner;
            final String hint = session.getScanHint();
            // A failure in the hint step is caught, so the dialog still shows.
            try {
                com.honeywell.b.a_2.a();
                decoder.b.setText(hint);
            } catch (Exception ex) {
                com.honeywell.b.a_2.a(ex);
            }
            scanDialog.show();
        } else {
            scanDialog.hide();
            scheduleRelease();
        }

        scanner.a(enabled);
    }

    /**
     * The answer comes back in onGranted or onDenied, because this view is passed as the
     * PermissionCallback.
     */
    private void requestCameraPermission() {
        String[] permissions;
        permissions = new String[]{Manifest.permission.CAMERA};

        PermissionRequester.requestPermissions(permissions, ClientProxy.getInstance().host, this);
    }

    /**
     * Leaves the screen: closes the scan dialog, clears the camera flag, deletes the temp image,
     * releases the decoder and flushes the screen manager's dialog. A flush failure is only logged,
     * so finishActivity still runs.
     */
    @Override
    public final void release() {
        if (scanDialog != null && scanDialog.isShowing()) {
            scanDialog.dismiss();
        }

        ClientProxy.getInstance().host.getIntent().putExtra("cameraIsUsed", false);

        // An empty Message goes to CaptureHandler before request 4 is finished. Then the temp
        // image is deleted; deleteFile just returns false when the file is absent.
        Message message = new Message();
        handler.sendMessage(message);
        ClientProxy.getInstance().finishRequest(4);
        getContext().deleteFile("BarcodeTempImage.jpg");
        scheduleRelease();

        try {
            ClientProxy.getInstance().getScreenManager().flush();
        } catch (Exception ex) {
            Log.e(tag, Log.getStackTraceString(ex));
        }

        ClientProxy.getInstance().host.finishActivity(55555);
    }

    /**
     * Posts a ReleaseTask on the main looper, so the work runs later on the UI thread, not inline.
     * setScanning(false), release and CancelListener each post one, so a scan followed by release
     * posts two. Each run reads the fields as they are then.
     */
    final void scheduleRelease() {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new ReleaseTask(this));
    }

    @Override
    public final void onActionButtonClick() {
        requestCameraPermission();
    }

    @Override
    public final void onMessage(final String messageStr) {
        // A scan result without an image carries its text alone. A cancel (null) with auto submit
        // submits a null answer; otherwise the screen is just laid out again.
        if (messageStr != null) {
            onMessage(messageStr, null);
        } else if (session.isAutoSubmit()) {
            screenContext.notifyResult(null, session.getTargetId());
        } else {
            onLayoutChanged();
        }
    }

    /**
     * A null message is ignored. Image data, when given, is decoded, shown and kept for
     * ReleaseTask, but the answer carries only the text and imageBytes is left as it was. Without
     * auto submit the value-change dialog is shown at once, not after a delay as in a(...).
     */
    @Override
    public final void onMessage(String messageStr, byte[] data) {
        if (messageStr != null) {
            Bitmap bitmap;
            if (data != null) {

                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                bitmaps.add(bitmap);
                barcodeImage.setImageBitmap(bitmap);
            }
            resultView.setText(messageStr);
            final AnswerResult result = new AnswerResult(session.getQuestionKey(),
                    session.getAnswerKey(),
                    messageStr);

            if (session.isAutoSubmit()) {
                screenContext.notifyResult(result, session.getTargetId());
            } else {
                screenContext.showDialog(this.createValueChangeData((byte) session.getEventId(), result));
            }
        }
    }

    /**
     * An answer is reported only while the editable value has focus; it is built from the typed
     * text and the current imageBytes. In every other state the result is null.
     */
    @Override
    public final Object getEventData() {
        final Object result;

        if (session.isEditable() && resultView.isFocused()) {
            result = new AnswerResult(session.getQuestionKey(),
                    session.getAnswerKey(),
                    resultView.getText().toString(), imageBytes);
        } else {
            result = null;
        }

        return result;
    }

    @Override
    public final boolean isValid() {
        return true;
    }

    @Override
    public final void onSizeChanged(
            final IntPair newSize
                                   ) {
    }

    @Override
    public final void onShow() {
    }

    /**
     * Rebuilds the display from the session. Visibility of the title, image and value follows
     * isContentVisible, resultView is swapped for a new one, and the action button is enabled only
     * when scanning is. On the last screen the toolbar is removed first and added back as the last
     * child only when scanning is enabled.
     */
    @Override
    public final void onLayoutChanged() {
        title.setVisibility((session.isContentVisible() ? VISIBLE : GONE));
        imageContainer.setVisibility((session.isContentVisible() ? VISIBLE : GONE));

        contentLayout.removeView(resultView);
        resultView = createResultView();
        contentLayout.addView(resultView);
        resultView.setVisibility((session.isContentVisible() ? VISIBLE : GONE));

        if (isLastScreen) {
            contentLayout.removeView((ComplexToolbar) footer);
        }

        footer.setActionButtonEnabled(session.isScanEnabled());

        // Texts, styles and the image are refreshed only while content is visible; hidden content
        // keeps its old image.
        if (session.isContentVisible()) {
            title.setText(session.getTitle());
            ViewStyler.applyTextViewStyle(title, session.getTitleStyle(), (byte) 2);

            resultView.setText(session.getValue());
            if (session.isEditable()) {
                ViewStyler.applyEditTextStyleAndHeight((EditText) resultView, session.getValueStyle(),
                        session.getValueHeight());

                final Drawable addButton = ViewStyleFactory.createTextFieldDrawable(
                        session.getColorScheme(), false, Color.WHITE, session.isEditable());
                ViewUtils.setBackground(resultView, addButton);
            } else {
                ViewStyler.applyTextViewStyle(resultView, session.getValueStyle(), (byte) 2);
            }

            // Stored image data replaces imageBytes and is shown. A decode failure leaves the
            // image empty, and no data brings back the placeholder.
            if (!DataUtils.isEmpty(session.getImageData())) {
                imageBytes = session.getImageData();
                BitmapResult result = BitmapUtils.decodeWithType(imageBytes, 0);
                if (result.resultCode == 0) {
                    barcodeImage.setImageBitmap(result.bitmap);
                } else {
                    barcodeImage.setImageDrawable(null);
                }

            } else {
                showPlaceholder();
            }
        }

        if (session.isScanEnabled() && isLastScreen) {
            contentLayout.addView((ComplexToolbar) footer);
        }
    }

    private void showPlaceholder() {
        barcodeImage.setImageDrawable(placeholderImage);
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onDestroy2() {
    }

    @Override
    public final void onConfigurationChanged(
            final Configuration newConfig
                                            ) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the full-screen scan dialog and decoder, then starts scanning. Setup errors are
     * reported as code 289 at level 3, and scanning is then not started.
     */
    @Override
    public final void onGranted() {
        boolean activated;
		/* prepare views */
        scanDialog = new Dialog(ClientProxy.getInstance().host, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        decodeComponent = new HSMDecodeComponent(getContext());
        decodeComponent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        scanDialog.setContentView(decodeComponent);
        // Cancelling the dialog posts a release through CancelListener.
        scanDialog.setOnCancelListener(new CancelListener(this));

        try {
            DecodeManager manager = DecodeManager.getInstance(getContext());
            activated = manager.activationStatus == 1;

            // Activation reads the decoder model from the host and runs only when manager.activationStatus is not
            // 1; its result is only logged.
            if (!activated) {
                Log.i(tag, "activating...");
                final Context context = getContext();
                final byte[] decoderModel = FileUtils.readDecoderModel(ClientProxy.getInstance().host);
                com.honeywell.a.a_2 r = com.honeywell.a.a_2.a(DecodeManager.getInstance(context).activate("<LICENSE_KEY>", decoderModel));
                Log.i(tag, "activationResult = " + r.name());
            } else {
                Log.i(tag, "NO need to activate");
            }
            bitmaps = new ArrayList<Bitmap>();
            /* set up the decoder */
            scanner = com.honeywell.barcode.d.a(getContext());
            // All ids go to scanner.b first. The code type then picks the set passed to scanner.a:
            // 22 takes the core ids, 23 the header ids, 24 the footer ids and 25 all ids. Any
            // other type passes nothing.
            scanner.b(symbologyConfig.getAllIds());
            /* symbologies for the code type of the question */
            switch (session.getCodeType()) {
                case 22:
                    scanner.a(symbologyConfig.getCoreIds());
                    break;
                case 23:
                    scanner.a(symbologyConfig.getHeaderIds());
                    break;
                case 24:
                    scanner.a(symbologyConfig.getFooterIds());
                    break;
                case 25:
                    scanner.a(symbologyConfig.getAllIds());
                    break;
                default:
                    break;
            }
				/* Configure the decoder overlay */
            try {
                // Each overlay step is caught on its own, so one failure does not skip the rest.
                com.honeywell.b.a_2.a();
                scanner.b.a();
            } catch (Exception ex) {
                com.honeywell.b.a_2.a(ex);
            }
            try {
                com.honeywell.b.a_2.a();
                scanner.b.b = false;
            } catch (Exception ex) {
                com.honeywell.b.a_2.a(ex);
            }
            try {
                com.honeywell.b.a_2.a();
                scanner.b.setTextColor(Color.WHITE);
            } catch (Exception ex) {
                com.honeywell.b.a_2.a(ex);
            }
            // BarcodeScanView starts with empty text and no hint, and this view is added as its
            // result listener.
            input = new BarcodeScanView(getContext(), scanner);
            input.setText("");
            input.showHint = false;
            input.addResultListener(this);
            try {
                com.honeywell.b.a_2.a();
                // d.a(scanner.b) runs only while the overlay has no result listeners, before this
                // view is added. ReleaseTask removes this view and calls d.b only once none
                // remain, which keeps the two calls paired.
                if (scanner.b.getResultListeners().size() == 0) {
                    com.honeywell.barcode.d.a(scanner.b);
                }
                scanner.b.a(this);
            } catch (Exception ex) {
                com.honeywell.b.a_2.a(ex);
            }
            com.honeywell.barcode.d.a(input);

            com.honeywell.b.a_2.a();
            try {
                if (scanner.a != null) {
                    com.honeywell.camera.a_2.a();
                }
            } catch (Exception ex) {
                com.honeywell.b.a_2.a(ex);
            }
        } catch (Exception ex) {
            Log.e(tag, ex.toString());
            screenInfo.onError(new ZenlaroException((short) 289,
                    ex.getMessage(), ex, (byte) 3));
            return;
        }

        setScanning(true);
    }

    @Override
    public final void onDenied() {
        screenInfo.onError(new ZenlaroException((short) 289,
                "Camera permission missing", (byte) 2));
    }

}
