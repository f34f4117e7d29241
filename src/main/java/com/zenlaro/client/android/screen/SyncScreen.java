/*
 * Displays a sync result bound from a Frame: a two-line status text, an icon, one SyncIndicator
 * per type code, optional message lines framed by separators, and an OK footer. Column weights for
 * the indicators come from the frame's scoreRange, which measures text through this screen's score
 * method. onSizeChanged recomputes the weights for the current viewport width and pushes them to
 * every stored indicator. The OK button and the centre, space and enter keys send event 240, while
 * the back button does nothing.
 */
package com.zenlaro.client.android.screen;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Completable;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.util.text.TextScorer;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;
import com.bridelin.zenlaro.client.view.Frame;
import com.bridelin.zenlaro.client.g.c.answer.OptionKind;
import com.bridelin.zenlaro.client.g.c.answer.TypeCode;
import com.bridelin.zenlaro.client.model2.Color2;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.footer.NavigationListener;
import com.zenlaro.client.android.ui.sync.SyncIndicator;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.text.TextWidthMeasurer;

import java.util.ArrayList;
import java.util.List;

public final class SyncScreen extends BaseScreen implements TextScorer, NavigationListener {

  private FooterBar footer;
  private Frame syncModel;
  private LinearLayout syncIndicatorLayout;
  /**
   * Kept so onSizeChanged can update each indicator's weights; onBind appends to it.
   */
  private List<SyncIndicator> indicatorViews = new ArrayList<>();
  /**
   * Holds the latest weights from scoreRange, which all indicators share.
   */
  private int[] columnWeights;


  public SyncScreen(final Clock clock, final ErrorHandler errorHandler) {
    super(R.layout.sync_screen, clock, errorHandler, null);
  }


  @Override
  protected void onBind(final Element element) {
    syncModel = (Frame) element;

    // Horizontal padding is 4 dp per side, truncated before doubling: if 4 dp is 10.5 px, it
    // becomes 10 and then 20.
    final int paddingPx = (int) DisplayUtils.dpToPx(4.0F) * 2;
    // scoreRange gets the viewport width, this padding and this screen as its scorer.
    columnWeights = syncModel.scoreRange(ClientProxy.getInstance().getViewportSize().horizontal, paddingPx, this);

    ViewStyler.setupHeaderBar(rootView, element, R.id.SyncScreenHeaderBar, null, null);

    final LinearLayout backgroundLayout = findView(R.id.SyncScreen, LinearLayout.class);
    ViewStyler.applyBackground(syncModel.getColorScheme().getBackground(), backgroundLayout);

    findView(R.id.SyncScreenMainContent, LinearLayout.class);
    syncIndicatorLayout = findView(R.id.SyncIndicatorLayout, LinearLayout.class);

    final TextView syncWaitTextView = findView(R.id.SyncScreenSyncWaitTextView, TextView.class);
    syncWaitTextView.setVisibility(View.GONE);

    final TextView syncStatusTextView = findView(R.id.SyncScreenSyncStatusTextView, TextView.class);
    // The status text keeps two lines, top-aligned and centred horizontally.
    syncStatusTextView.setLines(2);
    syncStatusTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    ViewStyler.applyTextViewStyle(syncStatusTextView, syncModel.getStatusStyle(), (byte) 2);
    syncStatusTextView.setText(syncModel.getStatusText());
    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    syncStatusTextView.setLayoutParams(layoutParams);

    final ImageView syncIcon = findView(R.id.SyncScreenSyncIcon, ImageView.class);
    syncIcon.setImageBitmap((Bitmap) syncModel.getSyncIcon());

    // Builds one indicator per type code, each showing its caption and client key in the frame's
    // caption and value styles.
    final TypeCode[] counters = syncModel.getTypeCodes();
    for (int i = 0; i < counters.length; i++) {
      final SyncIndicator indicatorView = new SyncIndicator(ClientProxy.getInstance().host.getBaseContext());
      final TypeCode counter = counters[i];
      indicatorView.setCounter(counter.caption, counter.clientKey, syncModel.getCaptionStyle(), syncModel.getValueStyle());
      indicatorView.setColumnWeights(columnWeights);
      syncIndicatorLayout.addView(indicatorView);
      indicatorViews.add(indicatorView);
    }

    final LinearLayout messagesLayout = findView(R.id.SyncMessagesLayout, LinearLayout.class);
    final OptionKind[] kinds = syncModel.getMessages();
    final int messageCount = kinds.length;

    // Separators go above and below the messages only when there is at least one; with none, the
    // whole layout is hidden.
    if (messageCount > 0) {
      messagesLayout.addView(createSeparator());
      for (int i = 0; i < messageCount; i++) {
        final TextView messageView =  new TextView(ClientProxy.getInstance().host.getBaseContext());
        messageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        messageView.setText(kinds[i].label);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        ViewStyler.applyDefaultPadding(messageView);
        ViewStyler.applyTextViewStyle(messageView, syncModel.getMessageStyle(), (byte) 2);
        messagesLayout.addView(messageView);
      }
      messagesLayout.addView(createSeparator());
    } else {
      messagesLayout.setVisibility(View.GONE);
    }

    footer = findView(R.id.SyncScreenFooterBar, FooterBar.class);
    footer.setNavigationListener(this);
    // The OK label and both icon variants come from the frame and its value provider.
    footer.setOkButton(syncModel.getOkButtonText(), (Bitmap) element.getValueProvider().getOkIcon(false), (Bitmap) element.getValueProvider().getOkIcon(true));
    ViewStyler.setupFooterBar(footer, syncModel);
  }


  /**
   * Builds a divider in the scheme's divider colour, as tall as the focus-ring width and inset on
   * both sides by the button minimum height.
   */
  private View createSeparator() {
    final View separator = new View(ClientProxy.getInstance().host.getBaseContext());
    separator.setBackgroundColor(syncModel.getColorScheme().getDividerColor());
    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Dimens.focusRingWidth);
    layoutParams.leftMargin = Dimens.buttonMinHeight;
    layoutParams.rightMargin = Dimens.buttonMinHeight;
    layoutParams.topMargin = Dimens.gapTiny;
    layoutParams.bottomMargin = Dimens.gapTiny2;
    separator.setLayoutParams(layoutParams);
    return separator;
  }


  /**
   * Centre, space and enter act like the OK button; other keys are not consumed.
   */
  @Override
  public boolean onKeyCode(final int keyCode) {
    boolean consumed = true;
    switch(keyCode) {
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_SPACE:
      case KeyEvent.KEYCODE_ENTER: {
        sendEvent(240);
        break;
      }
      default: { consumed = false; break; }
    }
    return consumed;
  }


  @Override
  public void onStop() {
  }


  @Override
  public void onBackButtonClick() {
  }


  @Override
  public void onOkButtonClick() {
    sendEvent(240);
  }


  @Override
  public void onBackEnabledChanged(final boolean enabled) {
  }


  /**
   * Recomputes the weights with the same padding as onBind and applies them to every indicator
   * before invalidating the layout. Requires syncModel, which onBind sets.
   */
  @Override
  public void onSizeChanged(final IntPair triple) {
    columnWeights = syncModel.scoreRange(ClientProxy.getInstance().getViewportSize().horizontal, (int) DisplayUtils.dpToPx(4.0F) * 2, this);

    for (final SyncIndicator indicator : indicatorViews) {
      indicator.setColumnWeights(columnWeights);
    }
    syncIndicatorLayout.invalidate();
  }


  @Override
  public void onFragmentEvent(final ScreenProvider source, final Completable event) {
  }


  /**
   * Scores a string by its measured width with the given text attributes; scoreRange uses this to
   * size the columns.
   */
  @Override
  public int score(final String input, final Color2 textAttributes) {
    return TextWidthMeasurer.measureTextWidth(input, textAttributes, ClientProxy.getInstance().host.getBaseContext());
  }
}
