/*
 * Builds a top bar in which a full-width title sits in a frame between a left and a right
 * HeaderIconBar, and routes every icon tap to the registered listeners. The left bar holds the
 * side bar and screen type buttons, both hidden at first. The right bar is rebuilt by updateMenu
 * from a menu's direct items plus a three-dot button, and the switch view and quick launch buttons
 * are put in or taken out by their setters. The title is not laid out between the bars but padded,
 * and updateTitlePadding recounts the visible buttons on each side after any change. Tapping the
 * three-dot button opens an ActionMenuDialog that is kept in threeDotMenu so HeaderDismissTask can
 * close it later.
 */
package com.zenlaro.client.android.ui.header;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bridelin.zenlaro.client.g.form.AnswerItem;
import com.bridelin.zenlaro.client.g.form.ItemPartition;
import com.bridelin.zenlaro.client.model2.ColorRange;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.SeparatorView;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.ValueCallback2;
import com.zenlaro.client.android.ui.commons.dialog.ActionMenuDialog;
import com.zenlaro.client.android.ui.commons.iconbutton.IconButton;
import com.zenlaro.client.android.ui.commons.iconbutton.IconType;
import com.zenlaro.client.android.ui.commons.iconbutton.OnIconButtonClickListener;
import com.zenlaro.client.android.ui.sidebar.SideBarListener;
import com.zenlaro.client.android.ui.util.ViewStyler;

/**
 * The HeaderBar class provides the top bar with a title between a left and a
 * right bar of icon buttons, which can be added or removed.
 */
public class HeaderBar extends LinearLayout implements OnIconButtonClickListener, HeaderBarActions {

    // Views
    public HeaderBarTextView titleView;
    /**
     * Frame from the inflated layout; its children overlap, so the title fills it and is kept off
     * the icons only by its padding.
     */
    private FrameLayout headerFrame;

    /**
     * Holds the side bar and screen type buttons; its visible children set the title's left
     * padding.
     */
    private HeaderIconBar leftIconBar;
    /**
     * Holds the action buttons added by updateMenu, plus the switch view and quick launch buttons
     * when they are enabled; its visible children set the title's right padding.
     */
    public HeaderIconBar rightIconBar;

    // This is the left hamburger icon
    public IconButton sideBarButton;
    // View switching button
    public IconButton switchViewButton;
    // Quick launcher button
    public IconButton quickLaunchButton;
    // Menu shown by the three dot button
    ActionMenuDialog threeDotMenu;

    /**
     * Shown only after setScreenTypeIconBitmap has been given a non-null bitmap.
     */
    private IconButton screenTypeButton;

    // Line separator below the header bar
    public SeparatorView separatorLine;
    /**
     * Container from the inflated layout that ends up holding only separatorLine.
     */
    private LinearLayout separatorLayout;

    // Listeners
    private SideBarListener sideBarListener;
    private SwitchViewListener switchViewListener;
    private View.OnClickListener quickLaunchListener;

    // Action menu
    private ValueCallback2 actionMenuListener;
    /**
     * Last menu passed to updateMenu; its tail supplies the items of the three-dot dialog.
     */
    private ItemPartition menu;
    public ColorRange buttonModel;
    /**
     * Page colors saved by updateMenu; the three-dot dialog takes its highlight color from here.
     */
    private ColorScheme currentPage;
    /**
     * Run at the start of every icon tap, before the tap is dispatched to any listener.
     */
    private ControlCallback clearFocusListener;

    public HeaderBar(Context context) {
        this(context, null);
    }

    public HeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflate header bar layout
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates header_bar into this layout, so the findViewById calls below find views inside
        // it.
        inflater.inflate(R.layout.header_bar, this);
        // Init views with default positions

        titleView = new HeaderBarTextView(getContext());

        headerFrame = (FrameLayout) findViewById(R.id.HeaderBarFrameLayout);
        // Each HeaderIconBar gets the title so that adding or removing a button resets the title's
        // right item count to that bar's child count; updateTitlePadding later replaces this with
        // counts of visible buttons only.
        leftIconBar = new HeaderIconBar(getContext(), titleView, Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // Passing this as the listener makes every button's tap arrive in onIconButtonClick.
        sideBarButton = new IconButton(getContext(), IconType.SIDEBAR, this);
        sideBarButton.setContentDescription("SIDEBAR_CLOSE");
        // Hidden until setSideBarButtonVisibility(true); while GONE it is not counted by
        // updateTitlePadding.
        sideBarButton.setVisibility(GONE);
        ViewStyler.setDefaultMargins(sideBarButton);
        leftIconBar.addButton(sideBarButton);
        headerFrame.addView(leftIconBar);
        // Prepare screen type button
        screenTypeButton = new IconButton(getContext(), IconType.NONE, this);
        ViewStyler.setDefaultMargins(screenTypeButton);
        screenTypeButton.setVisibility(GONE);
        leftIconBar.addButton(screenTypeButton);

        // Separator
        separatorLine = new SeparatorView(getContext());

        // Add title
        headerFrame.addView(titleView);

        rightIconBar = new HeaderIconBar(getContext(), titleView, Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        // Prepare switch view button
        switchViewButton = new IconButton(getContext(), IconType.SWITCHVIEW, this);
        // Created here, but only placed in the right bar by setSwitchViewButtonEnabled(true).
        switchViewButton.setContentDescription("HB_SWITCH_VIEW");
        ViewStyler.setDefaultMargins(switchViewButton);

        // Added after the title, so the right bar is drawn above it in the frame.
        headerFrame.addView(rightIconBar);


        // Prepare quick launch button
        quickLaunchButton = new IconButton(getContext(), IconType.QUICKLAUNCH, this);
        // Set distance with the next button
        ViewStyler.setDefaultMargins(quickLaunchButton);
        // Like the switch view button, this is only placed in the bar by
        // setQuickLaunchButtonEnabled(true).
        quickLaunchButton.setContentDescription("HB_QUICK_LAUNCH");

        setContentDescription("HeaderBar");


        // Sets a first padding from the counts the title holds now; the first updateTitlePadding
        // call recomputes it from the visible buttons.
        titleView.updatePadding();

        separatorLayout = (LinearLayout) findViewById(R.id.HeaderBarSeparatorLineLayout);
        // Clears whatever the layout inflated there, so the separator is its only child.
        separatorLayout.removeAllViews();
        separatorLayout.addView(separatorLine);


    }

    public void setClearFocusListener(ControlCallback actionMenuDialogCallback) {
        this.clearFocusListener = actionMenuDialogCallback;
    }

    /**
     * Event listener for ActionMenuDialog
     */
    public void setActionMenuItemListener(ValueCallback2 actionMenuDialogCallback) {
        // The listener receives the AnswerItem of a tapped direct action button and is also handed
        // to the three-dot dialog, so it should be set before updateMenu's buttons can be tapped.
        this.actionMenuListener = actionMenuDialogCallback;
    }


    /**
     * Changes the menu of the action item shown in the MenuDialog being shown after tapping the 3 dot
     * menu icon. It removes all the existing icons from the bar.
     */
    public final void updateMenu(ItemPartition menu, ValueProvider iconProvider, ColorScheme pageUiGroup) {
        // Save current page uiGroup
        this.currentPage = pageUiGroup;

        // Clears every button, including the switch view and quick launch buttons if present, so
        // callers must enable those again after a menu update.
        rightIconBar.removeAllViews();

        this.menu = menu;

        // A null menu leaves the right bar empty.
        if (menu != null) {

            // Add direct action buttons
            AnswerItem[] actionRouteItems = menu.head;

            for (int i = 0; i < actionRouteItems.length; i++) {
                AnswerItem item = actionRouteItems[i];
                IconButton iconButton = new IconButton(getContext(), IconType.ACTIONMENUITEM, this);
                // Each direct item's payload must be a Bitmap; the same bitmap is used for both
                // icon states.
                Bitmap bitmap = (Bitmap) item.payload;
                iconButton.setIcons(bitmap, bitmap);
                // Add a tag reference to the action menu item so that we can
                // refer to this button whenever further visibility customizations are needed
                iconButton.setVisibility(true);
                // onIconButtonClick reads this tag back and passes the item to actionMenuListener.
                iconButton.setTag(item);
                ViewStyler.setDefaultMargins(iconButton);
                rightIconBar.addButton(iconButton);

            }

            // Add 3 dot button
            if (menu.hasRemaining()) {
                // Only added when the menu has items beyond the direct ones; getIcon(false)
                // supplies the first icon and getIcon(true) the second, in the same order that
                // setSwitchViewIcons passes its unchecked and checked icons.
                IconButton iconButton = new IconButton(getContext(), IconType.THREEDOT, this);
                iconButton.setIcons((Bitmap) iconProvider.getIcon(false), (Bitmap) iconProvider.getIcon(true));
                iconButton.setVisibility(true);
                ViewStyler.setDefaultMargins(iconButton);
                rightIconBar.addButton(iconButton);
            }

            // Example: two direct items plus a three-dot button give a right count of three
            // visible buttons.
            updateTitlePadding();
        }
    }

    /**
     * Counts only VISIBLE children, so GONE buttons add no padding; for example, a shown side bar
     * button with a hidden screen type button gives a left count of one.
     */
    public final void updateTitlePadding() {

        // Count the left button
        int leftButtonCount = 0;
        for (int i = 0; i < leftIconBar.getChildCount(); i++) {
            View v = leftIconBar.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE) {
                leftButtonCount++;
            }
        }
        // The left count is written to the field and applied by updatePadding; the right count
        // goes through setRightItemCount, which applies the padding again.
        titleView.leftItemCount = leftButtonCount;
        titleView.updatePadding();

        // Count the right buttons
        int rightButtonCount = 0;
        for (int i = 0; i < rightIconBar.getChildCount(); i++) {
            View v = rightIconBar.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE) {
                rightButtonCount++;
            }
        }
        titleView.setRightItemCount(rightButtonCount);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    public void setHeaderTitle(String text) {
        titleView.setText(text);
    }

    @Override
    public void setSwitchViewButtonEnabled(boolean enabled) {
        // HeaderIconBar ignores a button it already holds, so enabling twice adds it only once.
        if (enabled) {
            // Switch view is allowed
            rightIconBar.addButton(switchViewButton);
        } else {
            // Switch view is not allowed
            rightIconBar.removeButton(switchViewButton);
        }

        // Update title view
        updateTitlePadding();
    }

    @Override
    public void setSwitchViewButtonVisible(boolean visible) {
        // Visibility is handled the same way as enabling: the button is added to or removed from
        // the bar rather than hidden.
        setSwitchViewButtonEnabled(visible);
    }


    @Override
    public final void setSwitchViewIcons(Bitmap unchecked, Bitmap checked) {
        switchViewButton.setIcons(unchecked, checked);
    }

    public void setQuickLaunchButtonEnabled(boolean visible) {
        if (visible) {
            // Inserted at index 0, so the quick launch button sits before every other button in
            // the right bar.
            rightIconBar.addButtonToStart(quickLaunchButton);
        } else {
            rightIconBar.removeButton(quickLaunchButton);
        }
        // Update title view
        updateTitlePadding();
    }

    @Override
    public final void dismissThreeDotMenu() {
        // Dismissal is posted to run after the events already queued on the UI thread
        post(new HeaderDismissTask(this));
    }

    @Override
    public void setScreenTitle(String title) {
        titleView.setText(title);
    }

    public void setScreenTypeIconBitmap(Bitmap screenTypeIconBitmap) {
        // A null bitmap hides the button and leaves its previous icons in place.
        screenTypeButton.setVisibility(screenTypeIconBitmap != null ? View.VISIBLE : View.GONE);
        if (screenTypeIconBitmap != null) {
            screenTypeButton.setIcons(screenTypeIconBitmap, screenTypeIconBitmap);
        }
        // Update title view
        updateTitlePadding();
    }

    @Override
    public void setSwitchViewButtonListener(SwitchViewListener switchViewListener) {
        this.switchViewListener = switchViewListener;
    }

    public void setQuickLaunchButtonListener(View.OnClickListener quickNavListener) {
        this.quickLaunchListener = quickNavListener;
    }

    public void setTitleBarListener(TitleBarListener quickNavListener) {
    }

    public void setSideBarEventListener(SideBarListener sideBarListener) {
        this.sideBarListener = sideBarListener;
    }


    public void setSideBarButtonVisibility(boolean value) {
        sideBarButton.setVisibility(value ? View.VISIBLE : View.GONE);
        // Needed because the title's left padding depends on whether this button is visible.
        updateTitlePadding();
    }

    @Override
    public final void onIconButtonClick(IconButton self) {

        if (clearFocusListener != null) {
            clearFocusListener.execute();
        }

        // The fixed buttons are matched by identity, and buttons built in updateMenu are matched
        // by their icon type. The side bar, switch view and quick launch listeners are called
        // without null checks, so each must be set before its button can be shown. A tap on the
        // screen type button matches no branch and only runs the clear focus callback.
        if (self.equals(sideBarButton)) {

            sideBarListener.onEditModeChanged(true);

            sideBarListener.onVisibilityChanged(false);

        } else if (self.equals(switchViewButton)) {
            switchViewListener.onSwitchViewClicked();
        } else if (self.equals(quickLaunchButton)) {
            // Set tag to mark sender
            self.setTag("HEADER");
            quickLaunchListener.onClick(self);
        } else if (self.getType() == IconType.ACTIONMENUITEM) {
            // The tag set in updateMenu carries the menu item back to the listener.
            AnswerItem actionItem = (AnswerItem) self.getTag();
            actionMenuListener.accept(actionItem);
        } else if (self.getType() == IconType.THREEDOT) {

            // A new dialog is built on each tap and stored in threeDotMenu, replacing any earlier
            // reference, so dismissThreeDotMenu acts on the latest one.
            threeDotMenu = new ActionMenuDialog(ClientProxy.getInstance().host, menu.tail, actionMenuListener, currentPage.getHighlightColor());

            // Make the menu appear floating
            ActionMenuDialog menuDialog = threeDotMenu;

            // These attributes are changed before show() so the window is added with no dimming
            // and placed at the top right.
            WindowManager.LayoutParams wlmp = menuDialog.getWindow().getAttributes();
            wlmp.dimAmount = 0f;         // Don't dim
            wlmp.gravity = Gravity.RIGHT | Gravity.TOP;

            menuDialog.show();
        }

    }

}
