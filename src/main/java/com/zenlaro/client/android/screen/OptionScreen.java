/*
 * Shows the options of a bound Legend as a vertical list and edits them, reporting each change as
 * event 244. onBind caches the legend's colours, paints and scheme and adds one child per legend
 * item in order, so a child's index, its view id and its legend position all match. A row click
 * reaches onAction with that index and null user data: boolean options are posted as toggled at
 * once, and other types open a choice, password, text, action or proxy dialog. A call with Integer
 * user data is read as a value chosen for the ChoiceItem at that position, and onResult hands a
 * changed item to an OptionItemTask on a new thread. onBind must run before the other callbacks,
 * since they read the fields it sets.
 */
package com.zenlaro.client.android.screen;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Completable;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.event.Data;
import com.zenlaro.client.android.app.ViewUtils;
import com.bridelin.zenlaro.client.event.Value;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.form.events.ChangeListener;
import com.bridelin.zenlaro.client.form.events.IndexedValue;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;
import com.bridelin.zenlaro.client.callbacks.ItemListener;
import com.bridelin.zenlaro.client.form.items.BooleanItem;
import com.bridelin.zenlaro.client.form.items.ChoiceItem;
import com.bridelin.zenlaro.client.form.items.ConditionalItem;
import com.bridelin.zenlaro.client.form.items.FormItem;
import com.bridelin.zenlaro.client.form.items.InputItem;
import com.bridelin.zenlaro.client.form.items.OptionItem;
import com.bridelin.zenlaro.client.form.items.StringItem;
import com.bridelin.zenlaro.client.view.Legend;
import com.bridelin.zenlaro.client.view.Paint2;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.AbstractMainActivity;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.platform.ImageResources;
import com.zenlaro.client.android.push.PushSettings;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.binder.ComponentBinder;
import com.zenlaro.client.android.ui.commons.dialog.SelectionDialog;
import com.zenlaro.client.android.ui.commons.listener.SelectionType;
import com.zenlaro.client.android.ui.commons.listener.ListItem;
import com.zenlaro.client.android.ui.commons.listener.ListItemListener;
import com.zenlaro.client.android.ui.commons.listener.SelectionItem;
import com.zenlaro.client.android.ui.commons.spacer.SpacerView;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.footer.NavigationListener;
import com.zenlaro.client.android.ui.header.HeaderBar;
import com.zenlaro.client.android.ui.dialog.ActionDialog;
import com.zenlaro.client.android.ui.dialog.BaseDialog;
import com.zenlaro.client.android.ui.dialog.OptionContainer;
import com.zenlaro.client.android.ui.dialog.OptionItemView;
import com.zenlaro.client.android.ui.dialog.PasswordDialog;
import com.zenlaro.client.android.ui.dialog.ProxySettingsDialog;
import com.zenlaro.client.android.ui.dialog.ResultListener;
import com.zenlaro.client.android.ui.dialog.TextInputDialog;
import com.zenlaro.client.android.ui.sidebar.SideBarListener;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

import java.util.ArrayList;

/**
 * Screen listing the client options; selecting an option opens a matching editor.
 */
public final class OptionScreen extends BaseScreen implements ItemListener, ListItemListener, NavigationListener, ResultListener {

  /**
   * Rebuilt by ViewStyler on every bind; onBackEnabledChanged toggles its side-bar button.
   */
  private HeaderBar header;
  /**
   * The footer and content container are looked up once and reused on later binds.
   */
  private FooterBar footer;
  private LinearLayout mainContent;

  /**
   * Holds only the latest choice list. Dialogs opened through showDialog are not stored, so the
   * back-button check sees only this one.
   */
  private SelectionDialog dialog;
  private Legend legend;
  /**
   * Recreated on every bind with children in legend order, which onItemSelected relies on when it
   * fetches a child by legend position.
   */
  private OptionContainer optionList;
  private ValueProvider valueProvider;
  private ColorScheme colorScheme;
  /**
   * These colours and paints are copied from the legend in onBind and passed into the editor
   * dialogs that onAction opens.
   */
  private Color2 formatterPrimary;
  private Color2 formatterSecondary;
  private Color2 formatterTertiary;
  private Paint2 stylePrimary;
  private Paint2 styleSecondary;


  public OptionScreen(
          final Clock clock,
          final ErrorHandler errorHandler,
          final SideBarListener sideBarListener) {
    super(R.layout.option_screen, clock, errorHandler, sideBarListener);
  }


  /**
   * Caches the legend's formatters, styles and colour scheme so the dialogs opened later in
   * onAction use them. The content container is created only while null and is reused on every
   * later bind; the option list is rebuilt on every bind.
   */
  @Override
  protected void onBind(final Element element) {
    BaseScreen.navigateBack();
    legend = (Legend) element;
    formatterPrimary = legend.getShadowColor();
    formatterSecondary = legend.getBorderColor();
    formatterTertiary = legend.getLineColor();
    stylePrimary = legend.getFillPaint();
    styleSecondary = legend.getStrokePaint();
    valueProvider = legend.getValueProvider();
    colorScheme = legend.getColorScheme();

    header = ViewStyler.setupHeaderBar(rootView, legend, R.id.OptionScreenHeaderBar, dialogHost, null);

    if (mainContent == null) {
      mainContent = findView(R.id.OptionScreenMainContent, LinearLayout.class);
    }
    // Removing the previous list keeps rows of an earlier legend from staying on screen once the
    // new list is added.
    if (optionList != null) {
      mainContent.removeView(optionList);
      optionList = null;
    }
    if (optionList == null) {
      // The option list takes the colour scheme of the legend being bound.
      optionList = new OptionContainer(ClientProxy.getInstance().host.getBaseContext(), legend.getColorScheme());
      mainContent.addView(optionList);
    }

    // Each pass adds exactly one child, so the list ends with count children.
    final int count = legend.getItemCount();
    for (int i = 0; i < count; i++) {
      // Items whose value byte is 9 become image views built by ComponentBinder; all others become
      // clickable OptionItemView rows.
      switch (legend.getValueByte(i)) {
        case 9: {
          optionList.addChild(ComponentBinder.createImageView(ClientProxy.getInstance().host.getBaseContext(), legend, i));
          break;
        }
        default: {
          final FormItem optionItem = legend.getItem(i);
          final OptionItemView itemView = new OptionItemView(ClientProxy.getInstance().host.getBaseContext());
          // Row background is a state drawable tinted with the scheme's highlight colour, so a
          // pressed row is highlighted.
          ViewUtils.setBackground(itemView, ViewStyleFactory.createTintedStateDrawable(0, colorScheme.getHighlightColor(), true));
          // The view id is the legend index, which ItemClickListener passes to onAction as
          // optionPosition.
          itemView.setId(i);
          itemView.label = new TextView(itemView.getContext());
          itemView.label.setText(legend.getRecordText(i));
          itemView.label.setGravity(Gravity.CENTER_VERTICAL);
          itemView.label.setPadding(Dimens.rowPaddingStart, 0, Dimens.rowPaddingEnd, 0);
          itemView.label.setMaxLines(1);
          itemView.label.setEllipsize(TextUtils.TruncateAt.END);
          if (optionItem instanceof BooleanItem) {
            // Label and switch side by side in one row
            final LinearLayout row = new LinearLayout(itemView.getContext());
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            row.setMinimumHeight(Dimens.listRowHeight);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Weights 4 and 1 split the free width. For example, 500 px free gives the label 400
            // px and the checkbox holder 100 px.
            final LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4.0F);
            itemView.label.setLayoutParams(labelParams);
            row.addView(itemView.label);
            final LinearLayout switchHolder = new LinearLayout(itemView.getContext());
            final LinearLayout.LayoutParams holderParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
            holderParams.rightMargin = Dimens.rowPaddingEnd;
            holderParams.gravity = Gravity.CENTER;
            switchHolder.setLayoutParams(holderParams);
            final BooleanItem booleanItem = (BooleanItem) optionItem;
            // The checkbox's initial state is read from booleanItem.checked.
            final SelectionItem switchView = new SelectionItem(itemView.getContext(), SelectionType.CHECK_BOX, -1, "", booleanItem.checked, null,
                    ViewStyleFactory.createCheckboxStateDrawableFromSource(false, valueProvider, colorScheme, true), 0, true, null, null);
            switchHolder.addView(switchView);
            row.addView(switchHolder);
            itemView.valueView = switchView;
            itemView.addView(row);
          } else {
            // Label with the current value below it
            final LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemView.label.setLayoutParams(labelParams);
            final LinearLayout row = new LinearLayout(itemView.getContext());
            row.setMinimumHeight(Dimens.listRowHeight);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            final LinearLayout column = new LinearLayout(itemView.getContext());
            column.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER_VERTICAL);
            column.addView(itemView.label);
            final TextView valueText = new TextView(itemView.getContext());
            valueText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            itemView.valueView = valueText;
            itemView.valueView.setPadding(Dimens.rowPaddingStart, 0, Dimens.rowPaddingEnd, 0);
            valueText.setEllipsize(TextUtils.TruncateAt.END);
            valueText.setLines(1);
            column.addView(valueText);
            row.addView(column);
            itemView.addView(row);
          }
          // bind fills the label and value views from the item and the legend's item formatter;
          // onItemSelected calls it again to refresh a row.
          itemView.bind(optionItem, legend, legend.getItemFormatter(), i);
          final View divider = new View(itemView.getContext());
          // A 1 dp divider in the scheme's divider colour closes each row.
          divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dpToPx(1.0F)));
          divider.setBackgroundColor(colorScheme.getDividerColor());
          itemView.addView(divider);

          // Each row gets its own listener, which forwards the row id to onAction.
          itemView.setOnClickListener(new ItemClickListener(this));
          itemView.setId(i);
          optionList.addChild(itemView);
          break;
        }
      }
      KeyboardUtils.hasHardwareKeyboard(ClientProxy.getInstance().host.getBaseContext());
    }

    if (footer == null) {
      footer = findView(R.id.OptionScreenFooterBar, FooterBar.class);
    }
    footer.setNavigationListener(this);
    footer.setBackButton(legend.getBackButtonText(), (Bitmap) valueProvider.getBackIcon(false), (Bitmap) valueProvider.getBackIcon(true));
    footer.setBackButtonEnabled(true);
    // Styling runs after the back button is configured, for every bind.
    ViewStyler.setupFooterBar(footer, legend);

    // A single option of type 18 is opened right away
    if (count == 1 && legend.getItem(0).code == 18) {
      // With only one item, and that item of code 18, its editor opens at once as if row 0 were
      // clicked. onAction later schedules a delayed event 240 for the same case.
      onAction(0, null);
    }
  }


  @Override
  public boolean onKeyCode(final int keyCode) {
    // Only the back key is consumed; other keys return false and stay with the caller.
    boolean consumed = true;
    switch(keyCode) {
      case KeyEvent.KEYCODE_BACK: onBackButtonClick(); break;
      default: consumed = false; break;
    }
    return consumed;
  }


  @Override
  public void onStop() {
  }


  @Override
  public void onBackButtonClick() {
    // Event 241 is posted only when no choice list is showing. While dialog is still null, before
    // any choice list was opened, it is posted right away.
    if (dialog == null || !dialog.isShowing()) {
      postEvent(241, (Data) null);
    }
  }


  @Override
  public void onOkButtonClick() {
  }


  /**
   * Each call starts its own thread; the OptionItemTask builds the IndexedValue and posts event
   * 244, so this method returns at once.
   */
  @Override
  public void onResult(final FormItem optionItem) {
    new StringBuilder("onOptionItemChanged: optionItem:").append(optionItem.toString());
    new Thread(new OptionItemTask(this, optionItem)).start();
  }


  /**
   * With null userData, optionPosition is a legend position from a row click. With Integer
   * userData, that Integer is the legend position of a ChoiceItem and optionPosition is the index
   * of the chosen value. Any other userData only cancels the dialog.
   */
  @Override
  public void onAction(final int optionPosition, final Object userData) {
    // Any open choice list is cancelled first, so at most one is shown, though the field still
    // refers to it afterwards.
    if (dialog != null) {
      dialog.cancel();
    }
    if (userData == null) {
      final FormItem optionItem = legend.getItem(optionPosition);
      if (optionItem instanceof BooleanItem) {
        final BooleanItem boolItem = (BooleanItem) optionItem;
        // Code 13 reports the toggled state to the dialog host: an item that is checked now sends
        // false.
        if (optionItem.code == 13) {
          final boolean checked = !((BooleanItem) optionItem).checked;
          dialogHost.onCheckedChanged(checked);
        }
        // For code 1, the current state decides. If checked, the option is being turned off: the
        // listener is deactivated, its alarm cancelled and a bound service stopped. If unchecked,
        // the option is being turned on and the alarm is rescheduled.
        if (optionItem.code == 1) {
          if (((BooleanItem) optionItem).checked) {
            PushSettings.setListenerActive(ClientProxy.getInstance().host.getBaseContext(), false);
            PushSettings.cancelListenerAlarm(ClientProxy.getInstance().host.getBaseContext());
            final AbstractMainActivity baseActivity = ClientProxy.getInstance().host;
            // The service is stopped only when it is bound and its reference is non-null.
            if (baseActivity.serviceBound && baseActivity.pushListenerService != null) {
              baseActivity.pushListenerService.stopListening();
              baseActivity.pushListenerService.stopSelf();
            }
          } else {
            PushSettings.setListenerActive(ClientProxy.getInstance().host.getBaseContext(), true);
            PushSettings.cancelListenerAlarm(ClientProxy.getInstance().host.getBaseContext());
            PushSettings.scheduleListenerAlarm(ClientProxy.getInstance().host.getBaseContext(), 0, false);
          }
        }
        // The item's checked flag is not changed here; the posted value is its inverse, so a
        // checked item posts false.
        final IndexedValue value = new IndexedValue(optionItem.code, !boolItem.checked);
        postEvent(244, new Value(value));
      } else if (optionItem instanceof ChoiceItem) {
        final ArrayList<ListItem> dialogItems = new ArrayList<>();
        final String title = optionItem.getLabel();
        final ChoiceItem choiceItem = (ChoiceItem) optionItem;
        final String[] values = choiceItem.getDisplayValues();

        // Adds one ListItem per display value, with j as its index and its selected mark from
        // isSelected(j).
        for (int j = 0, vl = values.length; j < vl; j++) {
          dialogItems.add(new ListItem(j, values[j], null, null, null, optionPosition, null, formatterTertiary, choiceItem.isSelected(j)));
        }

        dialog = new SelectionDialog(title, formatterPrimary, formatterTertiary, dialogItems, this, valueProvider);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The list spans the full width and sits at the bottom centre of the screen.
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        dialog.setCancelable(true);
        dialog.show();
      } else if (optionItem instanceof OptionItem) {
        // The password, text, action and proxy editors share showDialog for sizing and listener
        // set-up, and none of them is kept in the dialog field.
        final PasswordDialog pwPin = new PasswordDialog(ClientProxy.getInstance().host, (OptionItem) optionItem, formatterPrimary, formatterSecondary,
                stylePrimary, styleSecondary);
        showDialog(pwPin);
      } else if (optionItem instanceof InputItem) {
        final TextInputDialog inPin = new TextInputDialog(ClientProxy.getInstance().host, (InputItem) optionItem, formatterPrimary, formatterSecondary,
                stylePrimary, styleSecondary);
        showDialog(inPin);
      } else if (optionItem instanceof StringItem) {
        final ActionDialog swMode = new ActionDialog(ClientProxy.getInstance().host, (StringItem) optionItem, formatterPrimary, formatterSecondary,
                stylePrimary, styleSecondary);
        showDialog(swMode);
      } else if (optionItem instanceof ConditionalItem) {
        final ProxySettingsDialog proxyP = new ProxySettingsDialog((ConditionalItem) optionItem, colorScheme, formatterPrimary,
                formatterTertiary, styleSecondary);
        showDialog(proxyP);
      }

    } else if (userData != null && userData instanceof Integer) {
      // The Integer is used as a legend position, so it must lie within the legend's item range.
      final int position = ((Integer) userData).intValue();
      final FormItem optionItem = legend.getItem(position);
      if (optionItem instanceof ChoiceItem) {
        final ChoiceItem choiceItem = (ChoiceItem) optionItem;
        if (choiceItem.code == 29) {
          // Code 29 also sets the image scale from the chosen value: 150 becomes 1.5. The value
          // must be an Integer, or the cast throws.
          final int factor = ((Integer) choiceItem.getValue(optionPosition)).intValue();
          ImageResources.setScaleFactor(((double) factor) / 100);
        }
        // getValue(optionPosition) maps the chosen index to the stored value that is posted.
        final IndexedValue value = new IndexedValue(optionItem.code, choiceItem.getValue(optionPosition));
        postEvent(244, new Value(value));
        // For a single-item legend of code 18, event 240 follows 400 ms later through
        // DelayedRefreshTask, on the Looper of the thread that made this call.
        if (legend.getItemCount() == 1 && optionItem.code == 18) {
          new Handler().postDelayed(new DelayedRefreshTask(this), 400);
        }
      }
    }
  }


  /**
   * Sizes the dialog to the width from getSmallestDimension with content height, registers this
   * screen as its result listener, then shows it.
   */
  private void showDialog(final BaseDialog dialog) {
    final int dialogWidth = ClientProxy.getInstance().getSmallestDimension();
    dialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
    dialog.setListener(this);
    dialog.show();

    // For text and password dialogs, once shown, the focus flags are cleared so the window can
    // take focus and keyboard input. The soft keyboard is then toggled.
    if (dialog instanceof TextInputDialog || dialog instanceof PasswordDialog) {
      dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
      KeyboardUtils.toggleKeyboard();
    }
  }


  /**
   * header is set in onBind, which must run before this.
   */
  @Override
  public void onBackEnabledChanged(final boolean enabled) {
    header.setSideBarButtonVisibility(enabled);
  }


  @Override
  public void onSizeChanged(final IntPair triple) {
  }


  /**
   * Only sources that are ChangeListeners are notified; all others are ignored.
   */
  @Override
  public void onFragmentEvent(final ScreenProvider source, final Completable event) {
    if (source instanceof ChangeListener) {
      ((ChangeListener) source).onChange(this);
    }
  }


  /**
   * Rebinds one child from the legend; the child index equals the legend position because onBind
   * added children in order. Does nothing before the list exists.
   */
  @Override
  public void onItemSelected(final int position) {
    if (optionList != null) {
      switch(legend.getValueByte(position)) {
        case 9: {
          final SpacerView spacerView = (SpacerView) optionList.getChild(position);
          spacerView.bind(legend, position);
          break;
        }
        default: {
          ((OptionItemView) optionList.getChild(position)).bind(legend.getItem(position), legend, legend.getItemFormatter(), position);
          break;
        }
      }
    }
  }


  /**
   * Refreshes every row by rebinding each legend position in turn.
   */
  @Override
  public void onClick() {
    final int count = legend.getItemCount();
    for (int i = 0; i < count; i++) {
      onItemSelected(i);
    }
  }


  /**
   * Rebuilds the header and footer. The back label here is the "command-back" text, whereas onBind uses the
   * legend's back label.
   */
  @Override
  public void onItemRemoved() {
    ViewStyler.setupHeaderBar(rootView, legend, R.id.OptionScreenHeaderBar, dialogHost, null);
    footer.setBackButton(ClientProxy.getInstance().textProvider.decrypt("command-back"), (Bitmap) valueProvider.getBackIcon(false), (Bitmap) valueProvider.getBackIcon(true));
    ViewStyler.setupFooterBar(footer, legend);
  }


  @Override
  public void onShow() {
  }


  /**
   * mainContent is set in onBind; a redraw is requested when the screen is hidden.
   */
  @Override
  public void onHide() {
    mainContent.invalidate();
  }
}
