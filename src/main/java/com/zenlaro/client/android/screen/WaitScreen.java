/*
 * Screen whose only content is a ValidationDialog built from a TextualItem. onBind posts a
 * runnable that creates and shows the dialog, with a subtitle unless the item's weight is 1, and
 * makes this screen its listener. Confirming sends event 240 and going back sends 241, each after
 * dismissing the dialog. onStop cancels a still-visible dialog on the main looper.
 */
package com.zenlaro.client.android.screen;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Completable;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;
import com.bridelin.zenlaro.client.g.form.TextualItem;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.zenlaro.client.android.ui.commons.ValidationDialog;
import com.zenlaro.client.android.ui.commons.ValidationListener;
import com.zenlaro.client.android.ui.util.IntPair;

/**
 * Screen without a layout of its own which only shows a {@link ValidationDialog}.
 */
public final class WaitScreen extends BaseScreen implements ValidationListener {
    /**
     * Set by the posted show runnables, so it stays null until one of them has run.
     */
    ValidationDialog dialog;

    public WaitScreen(Clock clock, ErrorHandler errorHandler) {
        // Layout id -1 together with the null root view means no layout of its own is inflated.
        super(-1, clock, errorHandler, null);
    }

    @Override
    protected final View getRootView() {
        return null;
    }

    @Override
    protected final void onBind(Element data) {
        if (data instanceof TextualItem) {
            TextualItem textualItem = (TextualItem) data;
            ColorScheme styler = data.getColorScheme();
            String title = textualItem.getTitle();
            String subtitle = textualItem.getSubtitle();
            // Posting defers creating the dialog until after onBind returns, on the looper of the
            // calling thread.
            switch (textualItem.weight()) {
                case 1:
                    new Handler().post(new ShowWaitDialogRunnable(this, textualItem, title, styler));
                    return;
                default:
                    new Handler().post(new ShowWaitDialogTextRunnable(this, textualItem, title, subtitle, styler));
                    return;
            }
        }
        // Any data other than a TextualItem, including null, throws, with the class name or "null"
        // as the cause message.
        throw new RuntimeException("Invalid Screen Data", new Exception(data == null ? "null" : data.getClass().getName()));
    }

    @Override
    public final void onStop() {
        // The cancel is posted to the main looper rather than run inline.
        if (dialog != null && dialog.isShowing()) {
            new Handler(Looper.getMainLooper()).post(new CancelDialogRunnable(this));
        }
    }

    @Override
    public final void onConfirm() {
        // onConfirm and onBack use dialog without a null check; they are reached as its listener,
        // after it has been set.
        this.dialog.dismiss();
        this.sendEvent(240);
    }

    @Override
    public final void onBack() {
        this.dialog.dismiss();
        this.sendEvent(241);
    }

    @Override
    public final void onFragmentEvent(ScreenProvider item, Completable event) {
    }

    @Override
    public final void onSizeChanged(IntPair sizeValues) {
    }

    @Override
    public final void onBackEnabledChanged(boolean alwaysEnabled) {
    }
}
