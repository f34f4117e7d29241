package com.zenlaro.client.android.ui.sync;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.util.StringUtils2;
import com.bridelin.zenlaro.client.model2.Color2;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.util.ViewStyler;

/**
 * Indicates the synchronisation progress during communication.
 */
public final class SyncIndicator extends LinearLayout {

    private TextView counterText;
    /**
     * Shows the counter value.
     */
    public TextView counterValue;

    /**
     * Creates the indicator and inflates its layout.
     *
     * @param context the context the indicator is displayed in.
     */
    public SyncIndicator(Context context) {
        super(context, null);
        // Inflated with this as root, so the ids looked up below must exist in sync_indicator.
        LayoutInflater.from(context).inflate(R.layout.sync_indicator, this);

        counterValue = (TextView) findViewById(R.id.syncIndicatorCounterValue);
        counterText = (TextView) findViewById(R.id.syncIndicatorCounterText);
        setContentDescription("SyncIndicator");
    }

    /**
     * weights needs at least two entries: [0] for the label, [1] for the value. Width 0 lets the
     * weights split the row, e.g. {2, 1} gives the label two thirds.
     */
    public final void setColumnWeights(int[] weights) {
        LayoutParams paramsText = new LayoutParams(0, LayoutParams.WRAP_CONTENT, weights[0]);
        paramsText.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        this.counterText.setLayoutParams(paramsText);
        this.counterText.setGravity(Gravity.RIGHT);

        LayoutParams paramsValue = new LayoutParams(0, LayoutParams.WRAP_CONTENT, weights[1]);
        paramsValue.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        this.counterValue.setLayoutParams(paramsValue);
        this.counterValue.setGravity(Gravity.LEFT);
    }

    /**
     * Updates displayed information.
     *
     * @param value value shown in the counter field.
     * @param label text shown beside the value; hidden when blank.
     */
    public final void setCounter(String value, String label, Color2 styleValue, Color2 styleLabel) {
        ViewStyler.applyTextViewStyle(counterValue, styleValue, (byte) 2);
        this.counterValue.setText(value);
        ViewStyler.applyTextViewStyle(counterText, styleLabel, (byte) 2);
        this.counterText.setText(label);
        // This method only ever sets GONE; it never makes the label visible again.
        if (StringUtils2.isBlank(label)) {
            this.counterText.setVisibility(View.GONE);
        }

    }
}
