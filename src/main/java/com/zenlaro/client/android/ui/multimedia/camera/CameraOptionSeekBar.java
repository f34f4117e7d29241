/*
 * Builds one row of camera option controls from the camera_option_seekbar layout, choosing by
 * optionType which of the label, value text, seek bar and minus/plus buttons end up in this
 * layout. Types 0, 1 and 4 show a value read from the CameraManager2 singleton, while types 2 and
 * 3 show the seek bar, whose changes go to a CameraSeekBarListener when a maximum is given. Each
 * minus or plus click moves the progress by one within 0 and the maximum, cancelling the
 * activity's timers first and scheduling the options timeout again afterwards. Touches swap the
 * button images between pressed and normal drawables, and the orientation callbacks rewrite the
 * picture size text of type 4.
 */
package com.zenlaro.client.android.ui.multimedia.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenlaro.client.android.activities.CameraActivity;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.camera.CameraManager2;
import com.zenlaro.client.android.model.OrientationCallback;
import com.zenlaro.client.android.model.ScreenOrientation;

public final class CameraOptionSeekBar extends OrientedLinearLayout implements OnClickListener, OnTouchListener,
    OrientationCallback {

    private final SeekBar seekBar;

    private final LinearLayout minusButton;
    private final LinearLayout plusButton;

    private final ImageView minusImage;
    private final ImageView plusImage;

    private final TextView label;

    final TextView valueView;

    final int optionType;
    final CameraActivity activity;

    public CameraOptionSeekBar(final Context context, String labelText, int maxWert, int startWert, int optionType, ScreenOrientation screenLayout) {
        super(context, screenLayout);

        this.optionType = optionType;
        // The context must be a CameraActivity; any other context makes this cast throw a
        // ClassCastException.
        this.activity = (CameraActivity) context;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // With a non-null root, inflate attaches the layout's views to this view and returns the
        // root, so newLayout is this object itself.
        LinearLayout newLayout = (LinearLayout) layoutInflater.inflate(R.layout.camera_option_seekbar, this);
        LinearLayout mainLayout = (LinearLayout) newLayout.findViewById(R.id.CameraOptionSeekbarMainLayout);

        // Init the label.
        this.label = (TextView) newLayout.findViewById(R.id.CameraOptionSeekbarText);
        this.label.setTextColor(ViewUtils.getColor(context, R.color.camera_options_text));
        this.label.setShadowLayer(0.25f, 0, -1, ViewUtils.getColor(context, R.color.camera_options_text_shadow));
        this.label.setText(labelText);

        // Init the value view.
        this.valueView = (TextView) newLayout.findViewById(R.id.CameraOptionSeekbarValue);
        this.valueView.setTextColor(ViewUtils.getColor(context, R.color.camera_options_valuetext));
        this.valueView.setShadowLayer(0.25f, 0, -1, ViewUtils.getColor(context, R.color.camera_options_valuetext_shadow));
        // Type 0 maps the flash mode to its text, or an empty string for an unknown mode. Type 1
        // shows getAutoFocusMode(). Type 4 shows the picture size, width first in landscape and
        // swapped in portrait.
        switch (optionType) {
            case 0:
                CameraManager2 cameraManager = CameraManager2.getInstance();
                // flashMode must not be null, since equals is called on it; a mode outside the
                // five listed shows an empty string.
                this.valueView.setText(cameraManager.flashMode.equals(Camera.Parameters.FLASH_MODE_OFF) ? cameraManager.flashModeOff
                    : cameraManager.flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO) ? cameraManager.flashModeAuto
                    : cameraManager.flashMode.equals(Camera.Parameters.FLASH_MODE_ON) ? cameraManager.flashModeOn
                    : cameraManager.flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH) ? cameraManager.flashModeTorch
                    : cameraManager.flashMode.equals(Camera.Parameters.FLASH_MODE_RED_EYE) ? cameraManager.flashModeRedEye
                    : "");
                break;
            case 1:
                this.valueView.setText(CameraManager2.getInstance().getAutoFocusMode());
                break;
            case 4:
                CameraManager2 manager = CameraManager2.getInstance();
                Camera.Size pictureSize = manager.pictureSize;
                // Any orientation other than these two leaves the text as inflated; pictureSize
                // must be set before this row is built.
                if (screenLayout.equals(ScreenOrientation.LANDSCAPE)) {
                    this.valueView.setText(pictureSize.width + " x " + pictureSize.height);
                } else if (screenLayout.equals(ScreenOrientation.PORTRAIT)) {
                    this.valueView.setText(pictureSize.height + " x " + pictureSize.width);
                }
                break;
        }

        // Get the seekbarlayout.
        LinearLayout optionSeekBarLayout = (LinearLayout) newLayout.findViewById(R.id.CameraOptionSeekbarSeekbarLayout);

        // Init the seekbar.
        this.seekBar = (SeekBar) newLayout.findViewById(R.id.CameraOptionSeekbarSeekbar);
        // A maximum of -1 skips all seek bar setup: the layout's own max and progress stay, and no
        // change listener is attached, so minus/plus clicks move the bar without notifying anyone.
        if (maxWert != -1) {
            this.seekBar.setMax(maxWert);
            this.seekBar.setProgress(startWert);
            // SeekBar.setProgress also reports changes to this listener, so the button clicks in
            // onClick reach it too, not only drags.
            this.seekBar.setOnSeekBarChangeListener(new CameraSeekBarListener(this));
        }

        // Item(s) for changing the selection.
        LinearLayout buttonView = (LinearLayout) findViewById(R.id.CameraOptionSeekbarButtonView);
        this.minusButton = (LinearLayout) newLayout.findViewById(R.id.CameraOptionSeekbarMinusButton);
        this.plusButton = (LinearLayout) newLayout.findViewById(R.id.CameraOptionSeekbarPlusButton);
        this.minusImage = (ImageView) newLayout.findViewById(R.id.CameraOptionSeekbarMinusButtonImage);
        this.plusImage = (ImageView) newLayout.findViewById(R.id.CameraOptionSeekbarPlusButtonImage);
        // Add event handler.
        this.minusButton.setOnClickListener(this);
        this.minusButton.setOnTouchListener(this);
        this.plusButton.setOnClickListener(this);
        this.plusButton.setOnTouchListener(this);

        // Empties mainLayout before the chosen views are added straight to this layout, since
        // Android's addView throws if a child still has a parent; any optionType other than 0 to 4
        // leaves the row with no views added.
        mainLayout.removeAllViews();
        switch (this.optionType) {
            case 0:
            case 1:
            case 4:
                addView(this.label);
                addView(this.valueView);
                // Do not add buttons, if there is usually no choice...
                if (maxWert > 0) {
                    // For example, maxWert 0 or -1 hides the buttons, while maxWert 3 shows them.
                    addView(buttonView);
                }
                break;

            case 2:
            case 3:
                addView(this.label);
                addView(optionSeekBarLayout);
                addView(buttonView);
                break;
        }
    }

    @Override
    public final void onClick(View view) {
        // Cancel timer before.
        this.activity.cancelTimers();
        int current = this.seekBar.getProgress();
        if (view.equals(this.minusButton)) {
            // Steps are clamped to 0..max: at progress 0 minus does nothing, and with max 5 at
            // progress 5 plus does nothing.
            if (current - 1 >= 0) {
                this.seekBar.setProgress(current - 1);
            }
        } else if (view.equals(this.plusButton)) {
            if (current + 1 <= this.seekBar.getMax()) {
                this.seekBar.setProgress(current + 1);
            }
        }
        // Activate timer.
        this.activity.scheduleOptionsTimeout();
        invalidate();
    }

    private void setButtonImage(ImageView imageView, int imageNumber) {
        // Decodes a fresh bitmap from the resource on every down and up event rather than reusing
        // one.
        Bitmap newImage = BitmapFactory.decodeResource(getResources(), imageNumber);
        imageView.setImageBitmap(newImage);
    }

    @Override
    public final void onLandscapeOrientation() {
        super.onLandscapeOrientation();
        // Only type 4 shows text that depends on orientation; the other types get only the base
        // class handling.
        if (this.optionType == 4) {
            CameraManager2 manager = CameraManager2.getInstance();
            Camera.Size pictureSize = manager.pictureSize;
            this.valueView.setText(pictureSize.width + " x " + pictureSize.height);
            this.valueView.invalidate();
        }
    }

    @Override
    public final void onPortraitOrientation() {
        super.onPortraitOrientation();
        if (this.optionType == 4) {
            CameraManager2 manager = CameraManager2.getInstance();
            Camera.Size pictureSize = manager.pictureSize;
            this.valueView.setText(pictureSize.height + " x " + pictureSize.width);
            this.valueView.invalidate();
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.equals(this.minusButton)) {
            // Only down and up change the image; other actions such as moves leave it as it is,
            // but the button is still invalidated.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setButtonImage(this.minusImage, R.drawable.co_minus_neg);
                    break;
                case MotionEvent.ACTION_UP:
                    setButtonImage(this.minusImage, R.drawable.co_minus);
                    break;
            }
            this.minusButton.invalidate();
        } else if (view.equals(this.plusButton)) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setButtonImage(this.plusImage, R.drawable.co_plus_neg);
                    break;
                case MotionEvent.ACTION_UP:
                    setButtonImage(this.plusImage, R.drawable.co_plus);
                    break;
            }
            this.plusButton.invalidate();
        }
        // Returning false leaves the event unconsumed, so the view's click handling still runs and
        // onClick fires.
        return false;
    }
}
