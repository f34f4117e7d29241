/*
 * Builds a screen that passes the model's triggers to an AR activity through ClientProxy. The
 * constructor lays out the header and question text and converts the triggers. It then tries to
 * start the activity and, if that fails, appends a download explanation and link. A package
 * receiver registered at the end lets a later install retry the start and add a run button, and
 * release unregisters it. The AR side reports back through the ActionListener callbacks, which
 * finish the screen, report a cancel, or raise an error.
 */
package com.zenlaro.client.android.screens;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.metaio.trigger.MetaioTrigger;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model.form.data.MetaioModel;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorRange;
import com.zenlaro.client.android.activities.listeners.ActionListener;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.media.BaseScreenView;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.bitmap.BitmapUtils;
import com.zenlaro.client.android.util.metaio.FooterBarCustomizationData;
import com.zenlaro.client.android.util.metaio.MetaioObject;

public final class MetaioScreenView extends BaseScreenView implements ActionListener {

    final MetaioModel screenModel3;
    /**
     * Null when the model has no triggers. The package receiver and the download click listener
     * also read this when they retry the start.
     */
    MetaioObject[] metaioObjects;
    /**
     * Set by the package receiver so that the run button is added at most once.
     */
    boolean extensionInstalled = false;
    LinearLayout contentLayout;
    /**
     * Eight density-independent pixels converted to pixels, used as vertical spacing around the
     * download text and the run button.
     */
    final int margin;
    BroadcastReceiver packageReceiver;

    public MetaioScreenView(View view, ExtendedAnswerGroup info, boolean isLastScreen, ScreenCallbacks callbacks, ControlCallback action, ErrorHandler errorHandler) {
        super(view, info, isLastScreen, callbacks, action, errorHandler);

        screenModel3 = (MetaioModel) info;
        margin = (int) DisplayUtils.dpToPx(8.0F);

        this.screenParams.getBitmap(true);


        ViewGroup scrollLayout;
        if (this.isLastScreen) {
            addTitleBar(info, this);
            scrollLayout = this;
        } else {
            createHeaderBar(info);
            View simpleScrollView = ViewStyleFactory.createSimpleScrollView();
            this.addView(simpleScrollView);
            scrollLayout = (ViewGroup) simpleScrollView.findViewById(R.id.MoveletScreenContent);
        }

        screenModel3.prepare();
        addQuestionText(scrollLayout);

        this.contentLayout = new LinearLayout(getContext());
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollLayout.addView(this.contentLayout);
        this.metaioObjects = toMetaioObjects(this.screenModel3.getTriggers());


        ClientProxy proxy = ClientProxy.getInstance();

        // With no triggers, no start is attempted and no download link is shown.
        if (this.metaioObjects != null) {
            if (!proxy.startArActivity(this, this.metaioObjects, this.screenModel3.getArFlag(), this.screenModel3.isArEnabled(), this.buildFooterData())) {
                showDownloadLink();
            }
        }

        this.setContentDescription("MetaioScreenView");

        // Catches package-added and package-install broadcasts with package-scheme data, and the
        // receiver itself checks for the AR package name. This registration must be paired with
        // the unregister in release.
        this.packageReceiver = new MetaioPackageReceiver(this);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        packageFilter.addDataScheme("package");
        proxy.host.registerReceiver(packageReceiver, packageFilter);
    }

    /**
     * Each call appends two views to contentLayout: an explanation text with a bottom margin, then
     * a text view holding the link. Both the constructor and the download click listener call
     * this, so repeated failures add repeated pairs.
     */
    final void showDownloadLink() {
        TextView explanationTextView = ViewStyleFactory.createStandardTextView();
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(0, 0, 0, margin);
        explanationTextView.setLayoutParams(textParams);
        ViewStyler.applyTextViewStyle(explanationTextView, Color2.BLACK, (byte) 0);
        explanationTextView.setText("Download the required APK");
        this.contentLayout.addView(explanationTextView);

        // The link goes into its own text view, added to contentLayout after the explanation.
        TextView downloadLinkTextView = ViewStyleFactory.createStandardTextView();
        this.contentLayout.addView(downloadLinkTextView);
        String linkUrl = "https://demo.examplesoft.example/ExamplesoftDistributionService/jar/0/0/856160929/en/Examplesoft_AR_Extension_2-3-0.apk";
        SpannableString s = new SpannableString(linkUrl);
        // Both spans cover the whole string, and the URL span responds to taps only because
        // LinkMovementMethod is set below.
        s.setSpan(new StyleSpan(Typeface.BOLD), 0, linkUrl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new URLSpan(linkUrl), 0, linkUrl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        downloadLinkTextView.setText(s);
        downloadLinkTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public final Object getEventData() {
        return null;
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onDestroy2() {
    }

    /**
     * Android rejects unregistering a receiver that is not registered, so this must run once per
     * constructed view.
     */
    @Override
    public final void release() {
        ClientProxy proxy = ClientProxy.getInstance();
        proxy.finishRequest(7);
        proxy.host.unregisterReceiver(this.packageReceiver);
    }

    @Override
    public final void onActionButtonClick() {
    }

    @Override
    public final boolean isValid() {
        return true;
    }

    @Override
    public final void onSizeChanged(IntPair size) {
    }

    @Override
    public final void onAction() {
        this.screenContext.finishScreen();
    }

    /**
     * A cancel sends a null result under this screen's key.
     */
    @Override
    public final void onCancel() {
        this.screenContext.notifyResult(null, this.screenModel3.getScreenKey());
    }

    /**
     * An action carrying a data string is treated as an error, with the string appended to the
     * message and reported through screenInfo.
     */
    @Override
    public final void onAction(String data) {
        ZenlaroException errorInfo = new ZenlaroException((short) 278, "Error in MetaioScreen: " + data, (byte) 2);
        this.screenInfo.onError(errorInfo);
    }

    /**
     * Packs the footer styling for the AR activity. It includes PNG bytes of the false and true
     * variants of the screen bitmap and the alternate bitmap, the line colour as ARGB, both
     * titles, and the background colour range. Each start attempt calls this again, so it reads
     * the current model values.
     */
    final FooterBarCustomizationData buildFooterData() {
        byte[] regularArrowBytes = BitmapUtils.toPngBytes((Bitmap) this.screenParams.getBitmap(false));
        byte[] hoverArrowBytes = BitmapUtils.toPngBytes((Bitmap) this.screenParams.getBitmap(true));
        byte[] regularCrossBytes = BitmapUtils.toPngBytes((Bitmap) this.screenParams.getAltBitmap(false));
        byte[] hoverCrossBytes = BitmapUtils.toPngBytes((Bitmap) this.screenParams.getAltBitmap(true));

        int lineColor = this.screenModel3.getLineColor().argb;
        String titleBarText = this.screenModel3.getTitle();
        String titleBarSubText = this.screenModel3.getScreenTitle();

        ColorRange colorRange = this.screenModel3.getColorScheme().getBackground();
        // rangeSize is 0 for a valid range and resolve() otherwise, and the validity flag is
        // passed along beside it.
        int rangeSize = colorRange.isValid() ? 0 : colorRange.resolve();

        return new FooterBarCustomizationData(regularArrowBytes, hoverArrowBytes, regularCrossBytes, hoverCrossBytes, lineColor, titleBarText, titleBarSubText, colorRange.getStart(), colorRange.getEnd(), rangeSize, colorRange.isValid(), colorRange.depth);
    }

    /**
     * Maps each trigger to an object at the same index, copying trigger, media, scale and id. A
     * null or empty array yields null, not an empty array.
     */
    private static MetaioObject[] toMetaioObjects(MetaioTrigger[] triggers) {

        if (triggers == null || triggers.length == 0) {
            return null;
        }

        MetaioObject[] metaioObjects = new MetaioObject[triggers.length];

        for (int i = 0, n = triggers.length; i < n; ++i) {
            MetaioTrigger t = triggers[i];

            String type;
            // The checks run image, then video, with text as the fallback, so a trigger reporting
            // both image and video becomes an image.
            if (t.isImage()) {
                type = "REPLACEMENTTYPE_IMAGE";
            } else if (t.isVideo()) {
                type = "REPLACEMENTTYPE_VIDEO";
            } else {
                type = "REPLACEMENTTYPE_TEXT";
            }

            metaioObjects[i] = new MetaioObject(t.trigger, type, t.media, t.scale, t.id);
        }
        return metaioObjects;
    }
}
