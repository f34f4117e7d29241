/*
 * Shows a labelled single-line text field for entering a barcode value. On the last screen the
 * field sits under a title bar; otherwise it sits in a scroll view under a header bar. The
 * constructor builds the views, initializes the model, then calls onLayoutChanged, which copies
 * visibility, texts, styles and the enabled state from the model into the label and the field.
 * Pressing Done is handled by BarcodeEditorActionListener, which clears the field's focus.
 * getEventData reports the typed text only while the model is enabled and the field still has
 * focus.
 */
package com.zenlaro.client.android.screens;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model.form.data.BarcodeData;
import com.bridelin.zenlaro.client.data.binding.PageSink;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.media.BaseScreenView;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

public final class BarcodeCaptureView2 extends BaseScreenView implements PageSink {

    /**
     * Package-private so BarcodeEditorActionListener can clear its focus directly.
     */
    EditText barcodeInput;

    private final BarcodeData model;
    private TextView label;
    private ViewGroup contentLayout;

    public BarcodeCaptureView2(View root, ExtendedAnswerGroup content, boolean isFirst, ScreenCallbacks screenInfo,
                               ControlCallback screenContext, ErrorHandler errorHandler) {
        super(root, content, isFirst, screenInfo, screenContext, errorHandler);
        // The cast requires the content to be a BarcodeData; any other type throws
        // ClassCastException here, before any view is built.
        this.model = (BarcodeData) content;

        // === Layout ===
        if (isLastScreen) {
            // On the last screen the content goes into a plain main linear layout that carries the
            // title bar; otherwise the container is looked up inside the scroll view placed below
            // the header bar.
            contentLayout = ViewStyleFactory.createMainLinearLayout(getContext());
            addView(contentLayout);
            addTitleBar(this.model, contentLayout);
        } else {
            createHeaderBar(this.model);
            ScrollView scrollView = ViewStyleFactory.createSimpleScrollView();
            this.addView(scrollView);
            contentLayout = (ViewGroup) scrollView.findViewById(R.id.MoveletScreenContent);
        }
        // The model is initialized once the container is attached, before the question text and
        // before onLayoutChanged reads its visibility, texts and styles.
        this.model.initialize();
        addQuestionText(contentLayout);

        label = ViewStyleFactory.createStandardTextView();
		ViewStyler.applyMarginsAsPadding(label);
        contentLayout.addView(label);

        // Built from the inherited screenLayout, so the field picks up the screen's layout
        // settings.
        barcodeInput = ViewStyleFactory.createStandardEditText(screenLayout);
        barcodeInput.setSingleLine();
		ViewStyler.setImeAction(barcodeInput, EditorInfo.IME_ACTION_DONE);
        // The listener keeps a reference to this view to reach barcodeInput when Done is pressed.
        barcodeInput.setOnEditorActionListener(new BarcodeEditorActionListener(this));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ViewStyler.applyMargins(lp);
        barcodeInput.setLayoutParams(lp);
        contentLayout.addView(barcodeInput);

        // === Rest ===
        onLayoutChanged();

        // Fixed description string that identifies this screen type in the view hierarchy.
        setContentDescription("CaptureBarcodeScreenView");
    }

    // OVERRIDDEN METHODS

    @Override
    public final void onActionButtonClick() {
    }

    @Override
    public final boolean isValid() {
        // nothing to validate
        return true;
    }

    @Override
    public final Object getEventData() {
        // Both the enabled flag and a built field are needed before any value is read.
        if (this.model.isEnabled() && this.barcodeInput != null) {
            // Focus decides whether a result exists: once Done has cleared focus, this returns
            // null even if text was typed.
            if (this.barcodeInput.hasFocus()) {
                String value = this.barcodeInput.getText().toString();
                AnswerResult result = new AnswerResult(model.getId(), model.getKey(), value);
                return result;
            }
        }
        return null;
    }

    @Override
    public final void onSizeChanged(IntPair dialogResult) {
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onLayoutChanged() {
        // GONE rather than INVISIBLE, so a hidden question takes no space in the layout.
        label.setVisibility(model.isVisible() ? View.VISIBLE : View.GONE);
        barcodeInput.setVisibility(model.isVisible() ? View.VISIBLE : View.GONE);
        // Texts and styles are refreshed only while visible; a hidden field keeps whatever it
        // showed last.
        if (model.isVisible()) {
            ViewStyler.applyTextDefaults(label, model.getLabelStyle());
            label.setText(model.getLabelText());
            ViewStyler.applyEditTextDefaults(barcodeInput, model.getValueStyle());
            // Overwrites any text the user typed with the model's value on every layout change.
            barcodeInput.setText(model.getValueText());
        }
		final boolean enabled = model.isEnabled();
		// Editability and the background both follow the enabled flag, so a disabled field looks
		// and acts read-only.
		ViewStyler.setEditable(barcodeInput, enabled);
		// 0xFFFFFFFF is opaque white in ARGB, passed to the drawable factory as a colour.
		final Drawable drawable = ViewStyleFactory.createTextFieldDrawable(model.getBackgroundStyle(), false, 0xFFFFFFFF, enabled);
		ViewUtils.setBackground(barcodeInput, drawable);
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onDestroy2() {
        // With a hardware keyboard attached, focus is put back on the field so key presses reach
        // it without a tap.
        if (barcodeInput != null) {
            if (KeyboardUtils.hasHardwareKeyboard(this.getContext())) {
                if (!this.barcodeInput.isFocused()) {
                    this.barcodeInput.requestFocus();
                }
            }
        }
    }

    @Override
    public final void release() {
    }

}
