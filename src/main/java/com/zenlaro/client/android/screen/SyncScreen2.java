/*
 * Shows synchronization progress from a Label model. onBind styles the header, background, icon,
 * texts and footer. It also creates one SyncIndicator per TypeCode, keeps it in a Hashtable under
 * its byte code and adds it to the indicator layout. The MessageListener callbacks then change
 * that state: onMessage adds counters, onCode sets a counter's value, onText and onWarning change
 * texts, and onError and onFlag change the back button. onBind must run first, since these
 * callbacks use the views it assigns.
 */
package com.zenlaro.client.android.screen;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.util.text.TextScorer;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Completable;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.form.events.ActionListener;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;
import com.bridelin.zenlaro.client.callbacks.MessageListener;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Label;
import com.bridelin.zenlaro.client.g.c.answer.TypeCode;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.footer.NavigationListener;
import com.zenlaro.client.android.ui.sync.SyncIndicator;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.text.TextWidthMeasurer;

import java.util.Enumeration;
import java.util.Hashtable;

final public class SyncScreen2 extends BaseScreen implements MessageListener, TextScorer, NavigationListener {
    private FooterBar footerBar;
    private TextView statusText;
    private TextView waitText;
    private LinearLayout indicatorLayout;

    private Label model;
    private int[] columnWeights;
    
    /**
     * Keyed by TypeCode.code. onCode looks counters up here, and onSizeChanged and onMessage push
     * new column weights to each entry.
     */
    private Hashtable<Byte,SyncIndicator> indicators = new Hashtable<Byte,SyncIndicator>();

    public SyncScreen2(Clock clock, ErrorHandler l) {
        super(R.layout.sync_screen, clock, l, null);
    }
    
    @Override
    protected final void onBind(Element model) {
        this.model = (Label)model;
        
        ViewStyler.setupHeaderBar(rootView, model, R.id.SyncScreenHeaderBar, null, null);
        
        // The weights come from the viewport width less twice a 4dp margin; at density 2.0,
        // dpToPx(4f) is 8 px, so 16 px is passed. The same expression recurs in onSizeChanged and
        // onMessage.
        columnWeights = this.model.scoreRange(ClientProxy.getInstance().getViewportSize().horizontal, (int)DisplayUtils.dpToPx(4f) * 2, this);

        LinearLayout v = findView(R.id.SyncScreen, LinearLayout.class);
        ViewStyler.applyBackground(this.model.getColorScheme().getBackground(), v);

        // The result is unused, but the call still throws if the main content view is missing or
        // is not a LinearLayout.
        findView(R.id.SyncScreenMainContent, LinearLayout.class);

        findView(R.id.SyncScreenSyncIcon, ImageView.class).setImageBitmap((Bitmap)this.model.getIcon());
        
        indicatorLayout = findView(R.id.SyncIndicatorLayout, LinearLayout.class);

        TypeCode[] sates = this.model.getTypeCodes();
        for ( int i = 0; i < sates.length; i++ ) {
        	SyncIndicator indicator = new SyncIndicator(ClientProxy.getInstance().host.getBaseContext());
        	TypeCode code = sates[i];
        	indicator.setCounter(code.caption, code.clientKey, this.model.getCaptionStyle(), this.model.getValueStyle());
        	
        	indicator.setColumnWeights(this.columnWeights);
        	
        	indicators.put(code.code, indicator);
        	
        	indicatorLayout.addView(indicator);
        }

        statusText = findView(R.id.SyncScreenSyncStatusTextView, TextView.class);
        statusText.setLines(2);
        statusText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        ViewStyler.applyTextDefaults(statusText, this.model.getTextStyle());
        // Runs only after statusText is assigned, because onText writes to it. onWarning below
        // also toggles indicatorLayout, which is why the indicators are built first.
        this.onText(this.model.getStatusText());

        waitText = findView(R.id.SyncScreenSyncWaitTextView, TextView.class);
        ViewStyler.applyTextViewStyle(waitText, this.model.getWaitTextStyle(), (byte) 2);
        this.onWarning(this.model.getWaitText());

        
        footerBar = findView(R.id.SyncScreenFooterBar, FooterBar.class);
        footerBar.setNavigationListener(this);
        
        View okButtonLayout = footerBar.findViewById(R.id.FooterBarActionButtonLinearLayout);
        // The action button is hidden when the footer has one, which leaves only the back button;
        // onOkButtonClick does nothing to match.
        if ( okButtonLayout != null ) {
        	okButtonLayout.setVisibility(View.GONE);
        }

        footerBar.setBackButton(this.model.getBackButtonText(), (Bitmap) model.getValueProvider().getBitmap(false), (Bitmap) model.getValueProvider().getBitmap(true));
        ViewStyler.setupFooterBar(footerBar, this.model);
    }
    
    @Override
    public final boolean onKeyCode(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back through onKeyCode sends 242, the same id as the footer back button, while
                // the inherited onKeyDown still posts 241.
                sendEvent(242);
                return true;
        }
        return false;
    }

    @Override
    public final void onStop() {}

    @Override
    public final void onBackButtonClick() {
    	sendEvent(242);
    }
    
    @Override
    public final void onOkButtonClick() {
    }
	
	@Override
	public final void onBackEnabledChanged(boolean backEnabled) {}

	@Override
	public final void onSizeChanged(IntPair size) {
		// Uses the viewport width held by ClientProxy, hands the new weights to every stored
		// indicator, then invalidates the layout so it redraws.
		columnWeights = model.scoreRange(ClientProxy.getInstance().getViewportSize().horizontal, (int)DisplayUtils.dpToPx(4f) * 2, this);
		
		Enumeration <SyncIndicator> it = indicators.elements();
		while (it.hasMoreElements()) {
			SyncIndicator indicator = it.nextElement();
			indicator.setColumnWeights(columnWeights);
		};
		indicatorLayout.invalidate();
	}
	
	@Override public final void onFragmentEvent(ScreenProvider alert, Completable completable) {
		// Only ActionListener alerts are handled and receive this screen; other alerts and the
		// completable are ignored.
		if ( alert instanceof ActionListener ) {
			ActionListener listener = (ActionListener)alert;
			listener.onAction(this);
		};
	}
	
	@Override public final void onText(String text) {
        // The width comes from measuring the model's current text in the text style, and the view
        // is centred at that fixed width.
        int textWidth = score(model.getText(), model.getTextStyle());
        
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(textWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
    	
        param.gravity = Gravity.CENTER_HORIZONTAL;
    	
        statusText.setLayoutParams(param);
        statusText.setText(text);
	}
	
	@Override public final void onWarning(String warning) {
        // The wait text and the indicators are mutually exclusive. A blank warning hides the wait
        // text and shows the counters, and any other warning does the reverse.
        waitText.setVisibility(StringUtils2.isBlank(warning) ? View.GONE : View.VISIBLE);
        waitText.setText(warning);
        indicatorLayout.setVisibility(!StringUtils2.isBlank(warning) ? View.GONE : View.VISIBLE);
	}
	
	@Override public final void onMessage(TypeCode code) {
		// A new counter may change the widths, so weights are recomputed and reapplied to all
		// indicators, including the new one, before it is appended to the layout.
		columnWeights = model.scoreRange(ClientProxy.getInstance().getViewportSize().horizontal, (int)DisplayUtils.dpToPx(4f) * 2, this);
		
    	SyncIndicator indicator = new SyncIndicator(ClientProxy.getInstance().host.getBaseContext());
    	indicator.setCounter(code.caption, code.clientKey, model.getCaptionStyle(), model.getValueStyle());

    	indicators.put(code.code, indicator);
    	
		Enumeration <SyncIndicator> it = indicators.elements();
		while (it.hasMoreElements()) {
			SyncIndicator i = it.nextElement();
			i.setColumnWeights(columnWeights);
		};

    	indicatorLayout.addView(indicator);
	}

	@Override public final void onCode(Byte code, String value) {
		// The code must have been registered by onBind or onMessage; otherwise get returns null.
		SyncIndicator indicator = indicators.get(code);
		indicator.counterValue.setText(value);
	}
	
	@Override public final void onError(String errorText) {
		FooterBar bar = this.footerBar;
		// The back button's label shows the error text; this is skipped when the footer has no
		// back button text view.
		if ( bar.backButtonText != null ) {
			bar.backButtonText.setText(errorText);
		}
	}
	
	@Override public final void onFlag(boolean flag) {
		footerBar.setBackButtonEnabled(flag);
	}
	
	@Override
	public final int score(String text, Color2 style) {
		// Pixel width of text in the given style, measured with the host activity's context. This
		// screen is passed as the TextScorer to scoreRange.
		return TextWidthMeasurer.measureTextWidth(text, style, ClientProxy.getInstance().host.getBaseContext());
	}
}
