/*
 * A slider row built from an inflated layout that holds a CustomSeekBar and a value label
 * positioned over the thumb. Integer values map to seek bar progress through minValue and stepSize
 * in setRange, and SliderChangeListener maps them back when the user drags. After layout passes,
 * the label is repositioned whenever the bar width changes or a progress change has set
 * needsLayout. Enabled and disabled states recolour the thumb layers and label from the colour
 * scheme.
 */
package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.CustomSeekBar;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

public final class SliderItemLayout extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private StateListDrawable thumbDrawable;
    private LayerDrawable normalThumb;
    private LayerDrawable pressedThumb;

    ControlCallback touchListener;
    ValueCallback3 valueListener;
    public CustomSeekBar seekBar;
    public TextView valueLabel;
    private int maxProgress;
    int progress;
    private int progressValue;
    /**
     * Starts true so that the first global layout places the label.
     */
    boolean needsLayout = true;
    /**
     * Last seek bar width seen in onGlobalLayout; any change forces a label reposition.
     */
    private int lastWidth = 0;
    int minValue = 0;
    /**
     * Used as a divisor in setRange, so it must not be zero.
     */
    int stepSize;
    private LayoutParams labelParams;
    private final ColorScheme colors;

    /**
     * valueListener and touchListener are stored as given. touchListener is called on every touch
     * start without a null check, so it must be non-null.
     */
    public SliderItemLayout(Context context, int minValue, int maxValue, String initialValue,
            int stepSize, Color2 backgroundColor, ColorScheme uiColors, ValueCallback3 valueListener,
            ControlCallback touchListener, boolean enabled) {
    	
        super(context);

        this.valueListener = valueListener;
        this.touchListener = touchListener;
        this.colors = uiColors;

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The slider layout must provide ids seekBar and textView of the cast types, or the
        // lookups below fail.
        LinearLayout sliderFrame = (LinearLayout) inflater.inflate(R.layout.slider, null);
        LayoutParams frameParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sliderFrame.setLayoutParams(frameParams);
        sliderFrame.setPadding(0, (int) DisplayUtils.dpToPx(6), 0, 0);

        this.seekBar = (CustomSeekBar) sliderFrame.findViewById(R.id.seekBar);
        this.valueLabel = (TextView) sliderFrame.findViewById(R.id.textView);
        this.valueLabel.setTextColor(this.colors.getTextColor());

        // Thumb drawables for the normal and pressed states.
        this.normalThumb = (LayerDrawable) ViewUtils.getDrawable(this.getContext(), R.drawable.seekbar_thumb);
        this.pressedThumb = (LayerDrawable) ViewUtils.getDrawable(this.getContext(), R.drawable.seekbar_thumb_pressed);

        this.addView(sliderFrame);

        // Thumb.
        int activeColor = this.colors.getActiveColor();
        int inactiveColor = this.colors.getInactiveColor();

        Drawable thumb = this.normalThumb;
        this.thumbDrawable = new StateListDrawable();
        // The state list shows normalThumb when not pressed, pressedThumb when pressed, and
        // normalThumb through the empty state set as a fallback.
        this.thumbDrawable.addState(new int[] { -android.R.attr.state_pressed }, thumb);
        this.thumbDrawable.addState(new int[] { android.R.attr.state_pressed }, this.pressedThumb);
        this.thumbDrawable.addState(new int[0], thumb);
        this.seekBar.setThumb(this.thumbDrawable);
        this.seekBar.setThumbOffset(0);

        // Progress bar.
        GradientDrawable activeBar = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, new int[] { activeColor, activeColor });
        activeBar.setCornerRadius(5);
        // The ClipDrawable shows the active track from the left edge in proportion to its level,
        // which the seek bar sets from its progress.
        ClipDrawable activeDrawable = new ClipDrawable(activeBar, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        int padding = (int) DisplayUtils.dpToPx(10);
        GradientDrawable inactiveBar = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, new int[] { inactiveColor, inactiveColor });
        inactiveBar.setCornerRadius(5);
        // The inactive track is inset 10dp on the left and right and is drawn underneath the
        // active layer.
        InsetDrawable insetDrawable = new InsetDrawable(inactiveBar, padding, 0, padding, 0);

        Drawable[] progressArray = new Drawable[2];
        progressArray[0] = insetDrawable;
        progressArray[1] = activeDrawable;
        LayerDrawable progress = new LayerDrawable(progressArray);

        this.seekBar.setProgressDrawable(progress);
        // setRange needs seekBar, valueLabel and both thumb drawables, so it runs only after they
        // are assigned.
        this.setRange(initialValue, minValue, maxValue, stepSize, enabled, backgroundColor);
        this.seekBar.setOnSeekBarChangeListener(new SliderChangeListener(this));

        // Enable global layout listener, so that we're updated before the
        // next draw cycle.
        this.seekBar.getViewTreeObserver().addOnGlobalLayoutListener(this);
        this.valueLabel.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Centres the label on the thumb, but right-aligns it when it would run past the bar's end.
     * For example, with bar width 300, label width 40 and thumb centre 290, labelX is 270 and 300
     * - 270 = 30 is not more than 40, so the label goes right. With thumb centre 10, labelX is -10
     * and is clamped to 0.
     */
    private void updateLabelPosition() {
        labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int thumbX = this.seekBar.getSeekBarThumb().getBounds().centerX();
        int labelX = thumbX - this.valueLabel.getMeasuredWidth() / 2;
        int labelPos = this.seekBar.getMeasuredWidth() - labelX;
        if (labelPos > this.valueLabel.getMeasuredWidth()) {
            if (labelX < 0) {
                labelX = 0;
            }
            labelParams.gravity = Gravity.LEFT;
            labelParams.setMargins(labelX, 0, 0, 0);
        } else {
            labelParams.leftMargin = 0;
            labelParams.gravity = Gravity.RIGHT;
        }
        this.valueLabel.setLayoutParams(labelParams);
    }

    /**
     * Blank, null or non-numeric input falls back to minValue because Integer.parseInt throws for
     * all of them.
     */
    private int parseValue(String initialValue) {
        int value = this.minValue;

        try {
            value = Integer.parseInt(initialValue);
        } catch (Exception ex) {
            value = this.minValue;
        }

        return value;
    }

    public final void setRange(String initialValue, int minValue, int maxValue, int stepSize, boolean enabled, Color2 backgroundColor) {
        // The bar is disabled while range and progress change, and is re-enabled below only when
        // enabled is true.
        this.seekBar.setEnabled(false);
        this.minValue = minValue;
        this.stepSize = stepSize;
        // Integer division rounds toward zero. With min 0, max 100, step 10 and initial "35",
        // progress is 3, the maximum is 10 and the label reads 30.
        this.progressValue = (parseValue(initialValue) - minValue) / stepSize;
        this.progress = this.progressValue;
        this.maxProgress = (maxValue - minValue) / stepSize;
        new StringBuilder("_seekBarMinValue: ").append(this.minValue);
        new StringBuilder("_seekBarCurrentValue: ").append(this.progressValue);
        new StringBuilder("_seekBarProgress: ").append(this.progress);
        new StringBuilder("_seekBarSetMaxValue: ").append(this.maxProgress);

        this.seekBar.setMax(this.maxProgress);
        this.seekBar.setProgress(this.progress);

        // A blank initial value hides the label without removing it. Its text is still set below,
        // and parseValue makes the progress 0, so the label text is minValue.
        if (StringUtils2.isBlank(initialValue)) {
            this.valueLabel.setVisibility(View.INVISIBLE);
        } else {
            this.valueLabel.setVisibility(View.VISIBLE);
        }

        // The label text is rebuilt from progress, so it shows the rounded step value rather than
        // the raw initial string.
        this.valueLabel.setText(String.valueOf(this.progress * stepSize + minValue));
        ViewStyler.applyTextStyle(this.valueLabel, backgroundColor);

        // Disabled sliders show a transparent border and the inactive colour. When enabled, the
        // border takes the active colour's RGB with the alpha byte masked by 0x2f (0x20 when
        // pressed), so an opaque active colour gets alpha 0x2f (0x20 when pressed).
        if (!enabled) {
            ((GradientDrawable) this.normalThumb.findDrawableByLayerId(
                    R.id.shapeBorder)).setColor(Color.TRANSPARENT);
            ((GradientDrawable) this.normalThumb.findDrawableByLayerId(
                    R.id.shapeContent)).setColor(this.colors.getInactiveColor());
            ((GradientDrawable) this.pressedThumb.findDrawableByLayerId(
                    R.id.shapeBorder)).setColor(Color.TRANSPARENT);
            ((GradientDrawable) this.pressedThumb.findDrawableByLayerId(
                    R.id.shapeContent)).setColor(this.colors.getInactiveColor());
            this.valueLabel.setBackgroundColor(this.colors.getInactiveColor());
            this.seekBar.setEnabled(false);
        } else {
            ((GradientDrawable) this.normalThumb.findDrawableByLayerId(
                    R.id.shapeBorder)).setColor(0x2fffffff & this.colors.getActiveColor());
            ((GradientDrawable) this.normalThumb.findDrawableByLayerId(
                    R.id.shapeContent)).setColor(this.colors.getActiveColor());
            ((GradientDrawable) this.pressedThumb.findDrawableByLayerId(
                    R.id.shapeBorder)).setColor(0x20ffffff & this.colors.getActiveColor());
            ((GradientDrawable) this.pressedThumb.findDrawableByLayerId(
                    R.id.shapeContent)).setColor(this.colors.getActiveColor());
            this.valueLabel.setBackgroundColor(this.colors.getActiveColor());
            this.seekBar.setEnabled(true);
        }
    }

    /**
     * Returns the label text, which normally reads stepSize * progress + minValue. It returns
     * minValue as text only if reading the label throws.
     */
    public final String getValue() {
        String value = "";

        try {
            value = this.valueLabel.getText().toString();
        } catch (Exception ex) {
            value = String.valueOf(this.minValue);
        }

        return value;
    }

    @Override //OnGlobalLayoutListener
    public final void onGlobalLayout() {
        // This listener is registered on both the seek bar and the label, so it can run more than
        // once per layout pass.
        int currentWidth = this.seekBar.getWidth();
        if (currentWidth != this.lastWidth) {
            // Width has changed: force label position update.
            this.lastWidth = currentWidth;
            updateLabelPosition();
        }

        try {
            // Update label position, as other visual elements (such as the
            // thumb) may have changed their position.
            if (this.needsLayout) {
                // The flag is reset before repositioning, so a later progress change can set it
                // again and request another pass.
                this.needsLayout = false;
                updateLabelPosition();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
