/*
 * Builds an info screen from a Cell: a header bar, one view per Cell entry, and a footer bar with
 * a back button. Entries whose value byte is 9 become spacers. Every other entry becomes a label
 * and text pair, and that text can be an underlined event link or URL link. Back, from the key or
 * the footer, sends event 241, and event links send 215 through their click listeners.
 */
package com.zenlaro.client.android.screen;

import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Completable;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.view.Cell;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.binder.ComponentBinder;
import com.zenlaro.client.android.ui.commons.spacer.SpacerView;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.footer.NavigationListener;
import com.zenlaro.client.android.ui.header.HeaderBar;
import com.zenlaro.client.android.ui.sidebar.SideBarListener;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.ViewStyler;

/**
 * Shows a simple screen with info texts ({@link Cell}) and spacers.
 */
public final class InfoScreen extends BaseScreen implements NavigationListener {
    private HeaderBar headerBar;
    private FooterBar footerBar;

    public InfoScreen(Clock clock, ErrorHandler errorHandler, SideBarListener sideBarListener) {
        super(R.layout.info_screen, clock, errorHandler, sideBarListener);
    }

    @Override
    protected final void onBind(Element item) {
        // The element must be a Cell; its value provider supplies the back button images further
        // down.
        Cell itemList = (Cell) item;
        ValueProvider itemData = item.getValueProvider();
        // The header is kept so onBackEnabledChanged can later toggle its side bar button.
        headerBar = ViewStyler.setupHeaderBar(this.rootView, item, R.id.InfoScreenHeaderBar, this.dialogHost, null);
        findView(R.id.InfoScreen, LinearLayout.class);
        LinearLayout infoScreenLayout = findView(R.id.InfoScreenContentLayout, LinearLayout.class);
        // getSpan gives the entry count, and index i is passed to every per-entry getter.
        int length = itemList.getSpan();
        for (int i = 0; i < length; i++) {
            switch (itemList.getValueByte(i)) {
                case 9: //SPACER
                    SpacerView spacerView = ComponentBinder.createImageView(ClientProxy.getInstance().host.getBaseContext(), itemList, i);
                    // Every spacer except the first gets a top margin of three small spacings, for
                    // example 12 when spacingSmall is 4.
                    if (i > 0) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) spacerView.getLayoutParams();
                        params.topMargin = Dimens.spacingSmall * 3;
                    }
                    infoScreenLayout.addView(spacerView);
                    break;
                default:
                    int mark = itemList.getNamedByte(i);
                    // Name byte 2 selects the rows layout; any other value uses the single item
                    // layout.
                    View view = LayoutInflater.from(ClientProxy.getInstance().host).inflate(mark == 2 ? R.layout.info_screen_item_rows : R.layout.info_screen_item, null);
                    TextView label = (TextView) view.findViewById(R.id.InfoScreenItemLabel);
                    label.setText(itemList.getRecordText(i));
                    // Label and text are styled separately, with the record color and the value
                    // color.
                    ViewStyler.applyTextDefaults(label, itemList.getRecordColor(i));
                    final TextView itemView = (TextView) view.findViewById(R.id.InfoScreenItemText);
                    itemView.setText(itemList.getText(i));
                    ViewStyler.applyTextDefaults(itemView, itemList.getValueColor(i));
                    // A link entry's whole text is underlined; when both flags are set the event
                    // link wins, so both views send event 215.
                    if (itemList.isEventLink(i) || itemList.isUrlLink(i)) {
                        SpannableString currentText = new SpannableString(itemList.getText(i));
                        currentText.setSpan(new UnderlineSpan(), 0, currentText.length(), 0);
                        itemView.setText(currentText);
                        if (itemList.isEventLink(i)) {
                            label.setOnClickListener(new ItemLabelClickListener(this));
                            itemView.setOnClickListener(new ItemTextClickListener(this));
                        } else {
                            // Both listeners get itemView, so tapping the label also opens the
                            // entry text, not the label text, as the URL.
                            label.setOnClickListener(new LinkLabelClickListener(this, itemView));
                            itemView.setOnClickListener(new LinkTextClickListener(this, itemView));
                        }
                    }
                    infoScreenLayout.addView(view);
                    break;
            }
        }
        this.footerBar = findView(R.id.InfoScreenFooterBar, FooterBar.class);
        this.footerBar.setNavigationListener(this);
        // The back button gets the Cell's back text plus getImage(false) first and getImage(true)
        // second from the value provider.
        this.footerBar.setBackButton(itemList.getBackButtonText(), (Bitmap) itemData.getImage(false), (Bitmap) itemData.getImage(true));
        this.footerBar.setBackButtonEnabled(true);
        ViewStyler.setupFooterBar(this.footerBar, itemList);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is consumed and sends 241, the same event as the footer back
                // button.
                sendEvent(241);
                return true;
        }
        return false;
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onFragmentEvent(ScreenProvider item, Completable event) {
    }

    @Override
    public final void onSizeChanged(IntPair sizeValues) {
    }

    @Override
    public final void onBackButtonClick() {
        sendEvent(241);
    }

    @Override
    public final void onOkButtonClick() {
    }

    @Override
    public final void onBackEnabledChanged(boolean alwaysEnabled) {
        // Relies on onBind having run first, since headerBar is only set there.
        headerBar.setSideBarButtonVisibility(alwaysEnabled);
    }
}
