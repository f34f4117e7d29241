/*
 * Lays out a footer strip of back, OK, action and quick-launch buttons, plus a row of action-menu
 * icons with an overflow dialog. Every IconButton here reports to onIconButtonClick. That method
 * sends menu icons to the menu item callback, opens the overflow dialog for the three-dot button
 * and hands all other buttons to onClick. onClick dispatches by view identity to the navigation,
 * action or quick-launch listener, but only while the tapped button is enabled. populateActionMenu
 * stores the menu and colour scheme that the overflow dialog later reads, so it must run before
 * that button is tapped.
 */
package com.zenlaro.client.android.ui.footer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.g.form.AnswerItem;
import com.bridelin.zenlaro.client.g.form.ItemPartition;
import com.bridelin.zenlaro.client.model2.ColorRange;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenManager;
import com.zenlaro.client.android.ui.SeparatorView;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ValueCallback2;
import com.zenlaro.client.android.ui.commons.dialog.ActionMenuDialog;
import com.zenlaro.client.android.ui.commons.iconbutton.IconButton;
import com.zenlaro.client.android.ui.commons.iconbutton.IconType;
import com.zenlaro.client.android.ui.commons.iconbutton.OnIconButtonClickListener;
import com.zenlaro.client.android.ui.sidebar.SidebarView;
import com.zenlaro.client.android.ui.util.ViewStyler;

public class FooterBar extends LinearLayout implements View.OnClickListener, OnIconButtonClickListener, FooterView {

	private static final String TAG = FooterBar.class.getSimpleName();

	private NavigationListener navigationListener;
	private ActionButtonListener actionListener;
	private View.OnClickListener quickLaunchClickListener;
	private ValueCallback2 actionMenuItemListener;
	private IconButton actionButton;
	public IconButton quickLaunchButton;
	private IconButton backButton;
	public TextView backButtonText;
	public TextView okButtonText;
	private LinearLayout actionMenuIconBar;
	private IconButton okButton;
	private SeparatorView separator;
	private LinearLayout separatorLayout;
	/**
	 * Package-private so DismissMenuTask can reach it; a new dialog replaces it each time the
	 * three-dot button is tapped.
	 */
	ActionMenuDialog threeDotDialog;
	/**
	 * Last menu passed to populateActionMenu; its tail feeds the overflow dialog.
	 */
	private ItemPartition menu;
	private ColorScheme menuData;
	/**
	 * Colour range last applied to the separator, possibly rebuilt with the sidebar's root colour.
	 */
	private ColorRange item;

	/**
	 * Passes null attributes but skips the inflation and wiring done by the two-argument
	 * constructor, so every child view field stays null.
	 */
	public FooterBar(Context context) {
		super(context, null);
	}

	public FooterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The separator is created in code and swapped into the inflated placeholder layout,
		// replacing whatever that layout held.
		this.separator = new SeparatorView(context);
		LayoutInflater.from(context).inflate(R.layout.footer_bar, this);
		this.separatorLayout = (LinearLayout) this.findViewById(R.id.FooterBarSeparatorLineLayout);
		this.separatorLayout.removeAllViews();
		this.separatorLayout.addView(this.separator);
		this.backButton = (IconButton) this.findViewById(R.id.FooterBarBackButton);
		// Each button gets a fixed content description and routes its icon clicks to
		// onIconButtonClick.
		this.backButton.setContentDescription("FB_LB");
		this.backButton.setOnIconButtonClickListener(this);
		this.backButtonText = (TextView) this.findViewById(R.id.FooterBarBackButtonText);
		// Labels wrap to at most two lines.
		this.backButtonText.setMaxLines(2);
		this.actionButton = (IconButton) this.findViewById(R.id.FooterBarActionButton);
		this.actionButton.setContentDescription("FB_MB_ACTION");
		this.actionButton.setOnIconButtonClickListener(this);
		this.actionMenuIconBar = (LinearLayout) this.findViewById(R.id.FooterBarActionMenuIconBar);
		this.okButton = (IconButton) this.findViewById(R.id.FooterBarOkButton);
		this.okButton.setContentDescription("FB_RB");
		this.okButton.setOnIconButtonClickListener(this);
		this.okButtonText = (TextView) this.findViewById(R.id.FooterBarOkButtonText);
		this.okButtonText.setMaxLines(2);
		this.quickLaunchButton = (IconButton) this.findViewById(R.id.FooterBarQuickLaunchActionButton);
		this.quickLaunchButton.setContentDescription("FB_MB_QUICK_LAUNCH");
		this.quickLaunchButton.setOnIconButtonClickListener(this);
		this.setQuickLaunchButtonEnabled(false);
		this.setContentDescription("FooterBar");
	}

	public final void applySeparatorStyle(int separatorColor, byte separatorStyle, byte weight, ColorRange colorRange, boolean visibility) {
		try {
			this.item = colorRange;
			// When the range is valid and the sidebar has recorded a root colour (anything but
			// -1), a new range starts from that colour and keeps the given end and depth.
			if(colorRange.isValid() && SidebarView.rootPixelColor != -1) {
				this.item = new ColorRange(SidebarView.rootPixelColor, colorRange.getEnd(), colorRange.depth, true);
			}

			// The fill helper returns either a packed colour as an Integer or a PaintDrawable; any
			// other result leaves the separator background as it was.
			Object fillStyler = ViewStyler.createBackgroundFill(this.item, colorRange.getEnd());
			if(fillStyler instanceof Integer) {
				this.separator.setSeparatorBackgroundColor(((Integer)fillStyler).intValue());
			}
			else if(fillStyler instanceof PaintDrawable) {
				this.separator.setSeparatorBackgroundDrawable(((PaintDrawable)fillStyler));
			}

			this.separator.setSeparatorColor(separatorColor);
			this.separator.setSeparatorWeight(weight);
			this.separator.setSeparatorStyle(separatorStyle);
			this.separator.setSeparatorVisibility(visibility);
		}
		catch(Exception e) {
			Log.e(TAG, "Exception in FooterBar: " + e.toString());
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public final void dismissMenuDialog() {
		// Posting defers the dismissal to the view's message queue, so it runs on the UI thread
		// after work already queued.
		this.post(new DismissMenuTask(this));
	}

	@Override
	public void setNavigationListener(NavigationListener navigationListener) {
		this.navigationListener = navigationListener;
	}

	@Override
	public final void setBackButton(String leftText, Bitmap leftImage, Bitmap leftSelectImage) {
		this.backButtonText.setText(leftText);
		this.backButtonText.setVisibility(View.VISIBLE);
		// The label shares the button's click handling, so tapping the text counts as tapping the
		// back button.
		this.backButtonText.setOnClickListener(this);
		this.backButton.setIcons(leftImage, leftSelectImage);
		this.backButton.setFocusable(false);
	}

	@Override
	public final void setActionButtonIcon(Bitmap bitmap, Bitmap highlighted) {
		ViewUtils.setBackground(this.actionButton, ViewStyleFactory.createBitmapStateDrawable(bitmap, highlighted));
	}

	public final boolean isActionButtonVisible() {
		boolean visible;
		// 0 is View.VISIBLE; a null button counts as hidden.
		if(this.actionButton != null && this.actionButton.getVisibility() == 0) {
			visible = true;
		}
		else {
			visible = false;
		}

		return visible;
	}

	@Override
	public final void setOkButton(String rightText, Bitmap rightImage, Bitmap rightSelectImage) {
		this.okButtonText.setText(rightText);
		this.okButtonText.setVisibility(View.VISIBLE);
		this.okButtonText.setOnClickListener(this);
		this.okButton.setIcons(rightImage, rightSelectImage);
		this.okButton.setFocusable(false);
	}

	public void setQuickLaunchButtonEnabled(boolean enabled) {
		this.quickLaunchButton.setVisibility(enabled);
	}

	@Override
	public void setOkButtonEnabled(boolean visible) {
		// INVISIBLE rather than GONE keeps the label's space, so the layout does not shift when
		// the button is toggled.
		this.okButtonText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		this.okButton.setVisibility(visible);
	}

	public void setOkButtonPressed(boolean on) {
		this.okButton.setPressed(on);
	}

	public void setBackButtonEnabled(boolean visible) {
		this.backButtonText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		this.backButton.setVisibility(visible);
	}

	public void setBackButtonPressed(boolean on) {
		this.backButton.setPressed(on);
	}

	public void setActionButtonPressed(boolean on) {
		this.actionButton.setPressed(on);
	}

	@Override
	public void onClick(View v) {
		// Each branch compares against the stored views, so a view that matches none of them is
		// ignored.
		if((v.equals(this.backButtonText)) || (v.equals(this.backButton))) {
			// A disabled button does nothing, not even its pressed state; with no navigation
			// listener the button is still marked pressed but no callback runs.
			if(this.backButton.isEnabled()) {
				this.setBackButtonPressed(true);
				if(this.navigationListener != null) {
					this.navigationListener.onBackButtonClick();
				}
			}
		}
		else if((v.equals(this.okButtonText)) || (v.equals(this.okButton))) {
			if(this.okButton.isEnabled()) {
				this.setOkButtonPressed(true);
				if(this.navigationListener != null) {
					this.navigationListener.onOkButtonClick();
				}
			}
		}
		else if(v.equals(this.actionButton) && this.actionButton.isEnabled()) {
			// Action and quick-launch clicks also request touch focus for the tapped view.
			v.requestFocusFromTouch();
			this.setActionButtonPressed(true);
			if(this.actionListener != null) {
				this.actionListener.onActionButtonClick();
			}
		}
		else if(v.equals(this.quickLaunchButton) && this.quickLaunchButton.isEnabled()) {
			v.requestFocusFromTouch();
			if(this.quickLaunchClickListener != null) {
				// The view is tagged "FOOTER" only when a listener exists, just before it is
				// handed over.
				v.setTag("FOOTER");
				this.quickLaunchClickListener.onClick(v);
			}
		}
	}

	@Override
	public void setFooterbarVisible(boolean visible) {
		// GONE, unlike the per-button INVISIBLE, releases the whole footer's space.
		this.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setActionButtonEnabled(boolean visible) {
		this.actionButton.setVisibility(visible);
	}

	@Override
	public void setActionButtonListener(ActionButtonListener actionListener) {
		this.actionListener = actionListener;
	}

	public void setQuickLaunchButtonListener(View.OnClickListener clickListener) {
		this.quickLaunchClickListener = clickListener;
	}

	@Override
	public final void onIconButtonClick(IconButton button) {
		// Menu icons carry their AnswerItem as tag, set in populateActionMenu; the item callback
		// is called without a null check, so setActionMenuItemListener must run first.
		if(button.getType() == IconType.ACTIONMENUITEM) {
			this.actionMenuItemListener.accept(((AnswerItem)button.getTag()));
			return;
		}

		if(button.getType() == IconType.THREEDOT) {
			// The dialog lists the menu's tail, reports picks to the same item callback as the
			// inline icons and uses the scheme's highlight colour.
			this.threeDotDialog = new ActionMenuDialog(ClientProxy.getInstance().host, this.menu.tail, this.actionMenuItemListener, this.menuData.getHighlightColor());
			WindowManager.LayoutParams params = this.threeDotDialog.getWindow().getAttributes();
			// The attribute object is changed in place: x shifts by half the sidebar width,
			// dimming is turned off, and gravity 81 is Gravity.BOTTOM (80) combined with
			// CENTER_HORIZONTAL (1).
			params.x = ScreenManager.sideBarWidth / 2;
			params.dimAmount = 0f;
			params.gravity = 81;
			this.threeDotDialog.show();
			return;
		}

		// Back, OK, action and quick-launch buttons fall through to onClick, which applies the
		// enabled checks.
		this.onClick(button);
	}

	public final void populateActionMenu(ItemPartition menu, ValueProvider dataSelectionInterface, ColorScheme value) {
		this.menuData = value;
		// Clearing first means each call replaces the previous icons; a null menu leaves the bar
		// empty but still stores the colour scheme.
		this.actionMenuIconBar.removeAllViews();
		this.menu = menu;
		if(this.menu != null) {
			AnswerItem[] items = menu.head;
			int count = items.length;
			for(int index = 0; index < count; ++index) {
				AnswerItem answerItem = items[index];
				// Each head item becomes an icon that uses its payload bitmap for both normal and
				// highlighted states and carries the item as its tag for onIconButtonClick.
				IconButton itemButton = new IconButton(this.getContext(), IconType.ACTIONMENUITEM, this);
				itemButton.setGravity(Gravity.CENTER_VERTICAL);
				itemButton.setIcons(((Bitmap)answerItem.payload), ((Bitmap)answerItem.payload));
				itemButton.setVisibility(true);
				itemButton.setTag(answerItem);
				ViewStyler.setDefaultMargins(itemButton);
				this.actionMenuIconBar.addView(itemButton);
			}

			// The three-dot button is appended only when the partition reports remaining items;
			// for example, three head items plus remaining items give four buttons, the last
			// opening the overflow dialog.
			if(menu.hasRemaining()) {
				IconButton moreButton = new IconButton(this.getContext(), IconType.THREEDOT, this);
				// getMoreIcon(false) supplies the normal icon and getMoreIcon(true) the
				// highlighted one.
				moreButton.setIcons(((Bitmap)dataSelectionInterface.getMoreIcon(false)), ((Bitmap)dataSelectionInterface.getMoreIcon(true)));
				moreButton.setVisibility(true);
				ViewStyler.setDefaultMargins(moreButton);
				this.actionMenuIconBar.addView(moreButton);
			}
		}
	}

	public void setActionMenuItemListener(ValueCallback2 actionMenuItemListener) {
		this.actionMenuItemListener = actionMenuItemListener;
	}
}
