package com.zenlaro.client.android.screens;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model.form.screen.SignatureScreenModel;
import com.bridelin.zenlaro.client.data.binding.PageSink;
import com.bridelin.util.DataUtils;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.media.BaseScreenView;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.complex.ComplexToolbar;
import com.zenlaro.client.android.ui.footer.ActionButtonListener;
import com.zenlaro.client.android.ui.footer.FooterActions;
import com.zenlaro.client.android.ui.signature.SignatureListener;
import com.zenlaro.client.android.ui.signature.SignatureView;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.bitmap.BitmapResult;
import com.zenlaro.client.android.util.bitmap.BitmapUtils;

import java.util.Vector;

/**
 * The signature screen view.
 */
public class SignatureScreenView extends BaseScreenView implements
        PageSink, ActionButtonListener, SignatureListener {

    private static final String className = SignatureScreenView.class
            .getSimpleName();
    /**
     * The screen model.
     */
    private final SignatureScreenModel screenModel6;
    /**
     * The signature view for drawing a signature.
     */
    SignatureView signatureView;
    /**
     * A container to hold either the signature view or the
     * signature image.
     */
    private ViewGroup container;
    /**
     * The toolbar holding the action button to commit the
     * form data.
     */
    private ComplexToolbar actionButtonView;
    /**
     * The display metrics.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * The image for displaying a signature.
     */
    private ImageView imageView;
    /**
     * The bitmap containing the signature image.
     */
    Bitmap signatureBitmap = null;
    /**
     * The byte array containing the signature PNG represented by
     * the image view widget.
     */
    private byte[] signatureImage = null;
    /**
     * The footer bar reference.
     */
    private FooterActions footer;
    /**
     * The callback.
     */
    private IntPair callback;
    /**
     * The labels array to be passed to the signature view.
     */
    private String[] labels;
    /**
     * A handler to clear the screen and release its bitmaps.
     */
    private Handler redrawHandler;
    /**
     * The last signature area result.
     */
    private AnswerResult lastSignatureData;

    /**
     * A constructor to create an signature screen view.
     *
     * @param view            the view.
     * @param answerGroup     the screen model.
     * @param lastScreen      whether this screen is the last.
     * @param screenCallbacks a set of callbacks to be performed when this view gains/looses focus.
     * @param controlCallback the action button callback for registering the event for the screen widget.
     * @param errorHandler    an error handler to handle data errors encountered.
     * @param callback        the callback.
     */
    public SignatureScreenView(final View view, final ExtendedAnswerGroup answerGroup, final boolean lastScreen,
                               final ScreenCallbacks screenCallbacks, final ControlCallback controlCallback,
                               final ErrorHandler errorHandler, final IntPair callback) {
        // The answer group must be a SignatureScreenModel or the cast below throws. Display
        // metrics are fetched before onLayoutChanged because rebuildContent decodes the stored image to
        // their width.
        super(view, answerGroup, lastScreen, screenCallbacks, controlCallback, errorHandler);
        this.screenModel6 = (SignatureScreenModel) answerGroup;
        this.callback = callback;
        // Handler() binds to the looper of the constructing thread, so this view must be built on
        // a thread that has one; dispose relies on it.
        this.redrawHandler = new SignatureViewHandler(this);

        // Create the dedicated layouts.
        if (this.isLastScreen) {
            // -1 is MATCH_PARENT; weight 1 lets this screen take the parent's remaining height.
            this.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1));
            this.setOrientation(LinearLayout.VERTICAL);
            // Create the title.
            this.addTitleBar(screenModel6, this);
            // Create the action button.
            final Bitmap customActionDefault = (Bitmap) this.screenParams.getActionIcon(false);
            final Bitmap customActionPressed = (Bitmap) this.screenParams.getActionIcon(true);
            this.actionButtonView = this.createToolbar(customActionDefault, customActionPressed, this);
            // Both layouts expose the action button through footer, so later code only branches on
            // isLastScreen to hide the toolbar.
            this.footer = this.actionButtonView;
            this.footer.setActionButtonEnabled(true);
            // Create the container structure.
            final LinearLayout linearLayout = new LinearLayout(this.getContext());
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            final LinearLayout contentView = new LinearLayout(this.getContext());
            contentView.setOrientation(LinearLayout.VERTICAL);
            // Zero height with weight 1 gives the drawing area all the height left above the
            // toolbar.
            contentView.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1));
            this.container = contentView;
            linearLayout.addView(this.container);
            linearLayout.addView(this.actionButtonView);
            this.addView(linearLayout);
        } else {
            this.createHeaderBar(screenModel6);
            this.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1));
            this.setOrientation(LinearLayout.VERTICAL);
            // Not the last screen: the drawing area goes straight into this view, and the shared
            // footer's action button reports here.
            this.container = this;
            // Create the action button.
            this.footer = this.getFooterBar();
            final Bitmap customActionDefault = (Bitmap) this.screenParams.getActionIcon(false);
            final Bitmap customActionPressed = (Bitmap) this.screenParams.getActionIcon(true);
            this.footer.setActionButtonIcon(customActionDefault, customActionPressed);
            this.footer.setActionButtonListener(this);
        }

        // Get the display metrics.
        this.displayMetrics = ClientProxy.getInstance().getDisplayMetrics();
        // Copy the field data.
        this.screenModel6.copyFieldData();
        // Add the question text.
        this.addQuestionText(this.container);
        // Create the signature view.
        this.onLayoutChanged();
        setContentDescription("CaptureSignatureScreenView");
    }

    @Override
    public Object getEventData() {
        // Every branch adds the image answer last; setCallback depends on that through
        // lastElement.
        Vector<AnswerResult> answerResults = new Vector<>();
        // 3 cases may exist. There where data changes, or there was no change,
        // or the signature was deleted. In the last case an empty signature
        // is returned.
        if (signatureView != null && !signatureView.path.isEmpty()) {
            // Fresh strokes: an optional ratio answer, then the drawn PNG.
            if (this.screenModel6.isAreaRatioRequested()) {
                final int signatureArea;
                // Below the model's minimum pixel count the ratio is sent as 0. Both casts
                // truncate, so a ratio of 37.9 is reported as 37.
                if ((int) signatureView.getSignaturePixelCount() >= this.screenModel6.getMinPixelCount()) {
                    signatureArea = (int) signatureView.getSignatureDrawingAreaRatio();
                } else {
                    signatureArea = 0;
                }
                //Results are extracted from the saved result in SignatureView
                this.lastSignatureData = new AnswerResult(this.screenModel6.getRatioAnswerKey(), this.screenModel6
                        .getRatioClientKey(), String.valueOf(signatureArea));
                answerResults.add(this.lastSignatureData);
            }

            final byte[] signatureImage = signatureView.getSignatureImageAsPNG();
            // Whole seconds as the name, e.g. 1234567 ms gives "1234.png"; two captures in the
            // same second share a name.
            final String fileName = (System.currentTimeMillis() / 1000) + ".png";
            final AnswerResult signatureImageEvent = new AnswerResult(this.screenModel6.getImageAnswerKey(),
                    this.screenModel6.getImageClientKey(), fileName, signatureImage);
            answerResults.add(signatureImageEvent);
        } else if (signatureBitmap != null) {
            // Stored image shown: resend the last ratio only if it survived; it is null after
            // clear() and after any rebuild that fell back to a drawing area.
            if (this.lastSignatureData != null) {
                // Send the last signature area result as well.
                answerResults.add(this.lastSignatureData);
            }
            // Uses the signatureImage field and the model's file name; the local of the same name
            // in the first branch only shadows the field there.
            final AnswerResult signatureImageEvent = new AnswerResult(this.screenModel6.getImageAnswerKey(),
                    this.screenModel6.getImageClientKey(), this.screenModel6.getImageFileName(), signatureImage);
            answerResults.add(signatureImageEvent);
        } else if (this.screenModel6.isAreaRatioRequested()) {
            // Nothing drawn or shown: a ratio of "0" if requested, and an image answer with null
            // name and data, which stands for a deleted signature.
            this.lastSignatureData = new AnswerResult(this.screenModel6.getRatioAnswerKey(), this.screenModel6
                    .getRatioClientKey(), "0");
            answerResults.add(this.lastSignatureData);
            final AnswerResult signatureImageEvent = new AnswerResult(this.screenModel6.getImageAnswerKey(),
                    this.screenModel6.getImageClientKey(), null, null);
            answerResults.add(signatureImageEvent);
        } else {
            final AnswerResult signatureImageEvent = new AnswerResult(this.screenModel6.getImageAnswerKey(),
                    this.screenModel6.getImageClientKey(), null, null);
            answerResults.add(signatureImageEvent);
        }

        return answerResults;
    }

    @Override
    public final void onActionButtonClick() {
        // A drawing area is present: wipe its strokes in place without rebuilding any view.
        if (this.signatureView != null) {
            // Reset the drawing and its bounding box.
            final SignatureView view = this.signatureView;
            view.path.reset();
            view.hasSignature = false;
            view.invalidate();
            // Min bounds start near 2^31 and max bounds at 0, so any later coordinate compares
            // below the min and above the max.
            view.minX = 2.1474836E09F;
            view.minY = 2.1474836E09F;
            view.maxX = 0.0F;
            view.maxY = 0.0F;
        } else {
            // An image is shown instead: drop it and its PNG so the rebuild finds no image and
            // creates an empty drawing area.
            this.container.removeView(this.imageView);
            this.signatureImage = null;
            // Now rebuild the content.
            this.rebuildContent();
        }
        // Delete the old signature view results.
        this.lastSignatureData = null;
    }

    @Override
    public final boolean isValid() {
        return true;
    }

    /**
     * (Re)builds the drawing area.
     */
    private void rebuildContent() {
        // Recycled before decoding; every caller has detached the image view first, so the
        // recycled bitmap is never drawn.
        if (this.signatureBitmap != null) {
            this.signatureBitmap.recycle();
            this.signatureBitmap = null;
        }

        // Not editable: the action button is disabled, and on the last screen the whole toolbar is
        // hidden.
        this.footer.setActionButtonEnabled(screenModel6.isEditable());
        if (isLastScreen) {
            ((ComplexToolbar) this.footer).setVisibility(this.screenModel6.isEditable() ? View.VISIBLE : View.GONE);
        }
        // Attempt to recreate a bitmap from the signature PNG image
        // if present. Then determine whether to display either
        // the signature view or the signature image.
        if (!DataUtils.isEmpty(this.signatureImage)) {
            // Decode the bitmap.
            final BitmapResult bitmap = BitmapUtils.decodeSampled(this.signatureImage, 0,
                    this.displayMetrics.widthPixels);
            // Any result code other than 0 falls back to an empty drawing area below.
            switch (bitmap.resultCode) {
                case 0:
                    this.signatureBitmap = bitmap.bitmap;
                    break;
                default:
                    this.signatureBitmap = null;
                    break;
            }
        } else {
            this.signatureBitmap = null;
        }

        // Create the appropriate view dependent on whether the
        // signature bitmap exists or not.
        if (this.signatureBitmap != null) {

            // Create a new image view if none has been created
            // previously.
            if (this.imageView == null) {
                // Reused if it still exists; removeDrawingArea nulls it, so after onLayoutChanged or
                // onSizeChanged a new one is made.
                this.imageView = new ImageView(this.getContext());
            }

            // Set the image view bitmap and add it to the view hierarchy.
            this.imageView.setImageBitmap(this.signatureBitmap);
            ViewStyler.applyDefaultPadding(this.imageView);
            this.container.addView(this.imageView);

        } else {

            // Delete the old signature view results
            this.lastSignatureData = null;
            // Fetch the display metrics.
            this.displayMetrics = ClientProxy.getInstance().getDisplayMetrics();
            // Create the labels array.
            this.loadLabels();
            // Create a signature drawing area instance.
            this.signatureView = new SignatureView(this.getContext(), this.screenModel6
                    .getSignatureType(), this.labels, this.displayMetrics, this, this.screenModel6.getStrokeWidth(),
                    this.screenModel6.getStrokeColor(), this.screenModel6.getBackgroundColor());
            // The new drawing area starts with no ratio, which is why lastSignatureData was
            // cleared above; non-editable screens get a disabled view.
            this.signatureView.setEnabled(this.screenModel6.isEditable());
            final LayoutParams parameters = new LinearLayout.LayoutParams(-1, -1);
            ViewStyler.applyMargins(parameters);

            // Set the layout parameters and the border.
            this.signatureView.setLayoutParams(parameters);
            this.signatureView.setBackgroundResource(R.drawable.signature_view_drawing_area_border);
            this.container.addView(this.signatureView);
        }
    }

    /**
     * Order matters: getEventData must read the current drawing before removeDrawingArea discards
     * it. The last element is always the image answer, whose PNG becomes signatureImage, so a
     * fresh drawing is redisplayed as an image; with no signature the data is null and an empty
     * drawing area is built. getEventData may also set lastSignatureData, which an image rebuild
     * keeps.
     */
    @Override
    public final void onSizeChanged(final IntPair callback) {
        // Fetch the current data.
        final AnswerResult result = (AnswerResult) ((Vector) this.getEventData()).lastElement();
        // Assign the callback.
        this.callback = callback;
        // Assign the images.
        this.signatureImage = result.getData();
        // Remove the old child view.
        this.removeDrawingArea();
        // Now rebuild the content.
        this.rebuildContent();
    }

    /**
     * Instantiates the labels array.
     */
    private void loadLabels() {
        // Fetch the string array containing the item's labels.
        final int count = this.screenModel6.getLabelCount();
        // Copies labels by index; a count of 0 yields an empty array.
        this.labels = new String[count];
        for (int it = 0; it < count; ++it) {
            this.labels[it] = this.screenModel6.getLabel(it);
        }
    }

    /**
     * Removes the signature view or the image view from the container
     * releasing the bitmaps associated with the views.
     */
    private void removeDrawingArea() {
        if (this.signatureView != null) {
            this.container.removeView(this.signatureView);
            // Recycled after detaching; nulling it sends getEventData to the stored-image branches
            // until rebuildContent creates a new one.
            this.signatureView.recycleBitmaps();
            this.signatureView = null;
        }
        if (this.imageView != null) {
            this.container.removeView(this.imageView);
            // Detached from its bitmap before rebuildContent recycles that bitmap.
            this.imageView.setImageBitmap(null);
            this.imageView = null;
        }
    }

    @Override
    public final void onShow() {

    }

    /**
     * Replaces whatever is displayed with the model's stored image, discarding any current
     * strokes.
     */
    @Override
    public final void onLayoutChanged() {
        // Remove the drawing area.
        this.removeDrawingArea();
        // Copy the image.
        this.signatureImage = this.screenModel6.getSignatureImage();
        // Now rebuild the content.
        this.rebuildContent();
    }

    @Override
    public final void onHide() {

    }

    @Override
    public final void release() {
        // Cleanup runs later on the handler's thread, not before this returns; the message carries
        // no data.
        final Message message = new Message();
        this.redrawHandler.sendMessage(message);
    }

    @Override
    public final void onDrawingStarted() {
        // Hides the keyboard before reporting that input started.
        KeyboardUtils.hideKeyboardFor(SignatureScreenView.this);
        this.notifyListener();
    }

    @Override
    public final void onDestroy2() {

    }

}
