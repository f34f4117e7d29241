/*
 * Builds and drives a main-menu category screen from a Grid element. onBind reads the element's
 * color scheme, values and rows. It then sets up the header, an optional search bar with a
 * divider, and one content view chosen by mode (table, grid or icon list). Last it adds either a
 * top-level toolbar or a footer bar. The items list is shared by onBind, onQueryChanged and
 * onSizeChanged, which refill the grid or list from it. User actions come back through the
 * listener callbacks and become postEvent calls with numeric codes or open the QuickNavDialog held
 * in jumpDialog, so onBind must run before any callback that reads category or the views it
 * assigns.
 */
package com.zenlaro.client.android.screen;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.bridelin.app.icons.Density;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Completable;
import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.event.Value;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.event2.HotkeyEventData;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.form.events.IndexFlag;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;
import com.bridelin.zenlaro.client.view.Grid;
import com.bridelin.zenlaro.client.search2.ScreenSorter;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.SeparatorView;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.listener.GridViewContainer;
import com.zenlaro.client.android.ui.commons.listener.IconTextListView;
import com.zenlaro.client.android.ui.commons.listener.ListItem;
import com.zenlaro.client.android.ui.commons.listener.ListItemListener;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.footer.NavigationListener;
import com.zenlaro.client.android.ui.header.HeaderBar;
import com.zenlaro.client.android.ui.header.SwitchViewListener;
import com.zenlaro.client.android.ui.search.SearchBarListener;
import com.zenlaro.client.android.ui.search.SearchBarView;
import com.zenlaro.client.android.ui.sidebar.SideBarListener;
import com.zenlaro.client.android.ui.tableview.MainMenuItem;
import com.zenlaro.client.android.ui.tableview.MainMenuToolBar;
import com.zenlaro.client.android.ui.tableview.MainMenuToolBarListener;
import com.zenlaro.client.android.ui.tableview.QuickNavCallback;
import com.zenlaro.client.android.ui.tableview.QuickNavDialog;
import com.zenlaro.client.android.ui.tableview.TableRowAdapter;
import com.zenlaro.client.android.ui.tableview.TableView;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.bitmap.BitmapUtils;
import com.zenlaro.client.android.util.keycodes.KeyCodeNames;

import java.util.ArrayList;

/**
 * One instance serves as every listener it registers, so the header, footer, toolbar, search bar,
 * items and dialogs all call back into this same object and share its fields.
 */
public class MainMenuCategoryScreen extends BaseScreen implements DialogInterface.OnCancelListener,
        View.OnClickListener, ListItemListener, NavigationListener, MainMenuToolBarListener, QuickNavCallback,
        SwitchViewListener, SearchBarListener {

    /**
     * The element is cast to Grid, so any other Element type fails here with ClassCastException.
     * Order matters: itemSize and columnCount are set before the grid is filled, the search bar
     * and divider go into contentLayout before the content view, and filterItems fills items
     * before the grid or list is built from it.
     */
    @Override
    protected final void onBind(final Element element) {
        BaseScreen.navigateBack();

        category = (Grid) element;

        final ColorScheme colorScheme = element.getColorScheme();
        final ValueProvider valueProvider = element.getValueProvider();

        // Expected size of square icon
        Context context = ClientProxy.getInstance().host.getBaseContext();
        // itemSize is the width of the bundled reference drawable; updateColumnCount divides the
        // view width by a multiple of it, so it must be read first.
        itemSize = BitmapUtils.readImageBounds(context, R.drawable.i48).width;

        updateColumnCount();

        // The flag from the constructor survives only if the category also supports the category
        // layout; both must hold.
        showCategoryLayout = showCategoryLayout && category.supportsCategoryLayout();

        // Setup header
        headerBar = ViewStyler.setupHeaderBar(rootView, category, R.id.MainMenuCategoryTitleBar, dialogHost, null);
        if (category.hasSwitchView()) {
            Bitmap switchViewNormal;
            Bitmap switchViewSelected;

            // In grid mode the header takes the alternative switch icons, in list mode the default
            // ones.
            if (category.isGridMode()) {
                switchViewNormal = (Bitmap) valueProvider.getAltSwitchViewIcon(false);
                switchViewSelected = (Bitmap) valueProvider.getAltSwitchViewIcon(true);
            } else {
                switchViewNormal = (Bitmap) valueProvider.getSwitchViewIcon(false);
                switchViewSelected = (Bitmap) valueProvider.getSwitchViewIcon(true);
            }

            headerBar.setSwitchViewIcons(switchViewNormal, switchViewSelected);
            headerBar.setSwitchViewButtonEnabled(true);
        }
        // This is set even when the category has no switch view; table mode later disables the
        // button and removes it.
        headerBar.setSwitchViewButtonListener(this);

        int headerCount = category.getHeaderItemCount();
        // The header quick-launch button appears only when the header has items. Its listener is
        // this screen, whose onClick picks the header or footer items by the view's tag.
        if (headerCount > 0) {
            new StringBuilder("QuicklaunchHeader has ").append(headerCount).append(" items.");

            headerBar.setQuickLaunchButtonEnabled(true);
            Bitmap quickLaunchNormal = (Bitmap) category.getHeaderIcon();
            Bitmap quickLaunchSelected = (Bitmap) category.getHeaderIcon();
            headerBar.quickLaunchButton.setIcons(quickLaunchNormal, quickLaunchSelected);
            headerBar.rightIconBar.addButton(headerBar.quickLaunchButton);
            // The padding is recomputed only after the button has been added to the right icon
            // bar.
            headerBar.updateTitlePadding();
            headerBar.setQuickLaunchButtonListener(this);
        } else {
            headerBar.setQuickLaunchButtonEnabled(false);
        }

        // Setup content area layout
        mainLayout = findView(R.id.MainMenuCategoryScreen, LinearLayout.class);

        mainLayout.setContentDescription("MainLayout");
        mainLayout.setTag(R.id.tag_question_view, true);

        findView(R.id.MainMenuCategoryScreenBackgroundImage, ImageView.class)
                .setImageBitmap((Bitmap) category.getSplashImage());
        contentLayout = findView(R.id.MainMenuCategoryScreenMainContent, LinearLayout.class);

        contentLayout.setContentDescription("MainContentLayout");

        // The search bar and divider are added only for a non-empty category that has the category
        // layout on and is not in table mode. Table mode gets its own search row from TableView.
        if (category.getRowCount() > 0 && showCategoryLayout && !category.isTableMode()) {

            boolean hasSearch = isResultOk(category);

            categoryGrid = new SearchBarView(ClientProxy.getInstance().host.getBaseContext()
                                            ,hasSearch
                                            ,category.getSearchIcon()
                                            ,colorScheme
                                            ,valueProvider
                                            ,this
                                            ,null);

            // Index 0 puts the search bar above the divider and the content view, which are
            // appended after it.
            contentLayout.addView(categoryGrid, 0);

            // On this path focusLayout is reassigned to the layout's dummy view. On every other
            // path it keeps the view made in the constructor.
            focusLayout = findView(R.id.DummyLinearLayout, LinearLayout.class);
            focusLayout.requestFocus();

            // Divider below the search bar
            dividerLayout = new LinearLayout(context);
            // One dp converted to pixels, so the line has the same physical height at every
            // density.
            int height = (int) DisplayUtils.dpToPx(1.0f);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    height);
            dividerLayout.setLayoutParams(param);
            dividerLayout.setBackgroundColor(colorScheme.getAccentColor());
            contentLayout.addView(dividerLayout);
        }

        // Unfiltered pass: every row of the category goes into items before any content view reads
        // it.
        filterItems(false, null);

        // Table mode has no view switch, so that button is removed. The table supplies its own
        // search row and header row, added above it in that order.
        if (category.isTableMode()) {
            headerBar.setSwitchViewButtonEnabled(false);
            headerBar.rightIconBar.removeView(headerBar.switchViewButton);

            ScreenSorter sorter = new ScreenSorter(category);
            tableView = new TableView(context, category, sorter, viewDimension.horizontal, listener, focusLayout, this);

            TableRow searchRow = tableView.getSearchTableRow();
            contentLayout.addView(searchRow);

            TableRow headerRow = tableView.getHeaderTableRow();
            contentLayout.addView(headerRow);

            contentLayout.addView(tableView);
        } else if (category.isGridMode()) {
            // setItems lays out the cells with columnCount, computed from the view width. The
            // category's getGridColumns value is passed only to the constructor.
            gridView = new GridViewContainer(context, colorScheme, valueProvider, category.getGridColumns(),
                    category.getGridItemSize(), this);
            gridView.setItems(columnCount, items);
            contentLayout.addView(gridView);
        } else {
            listAdapter = new IconTextListView(context, colorScheme, category.getListStyle(),
                    category.getPrimaryStyle(), category.getSecondaryStyle(), this);
            listAdapter.addItems(items);
            contentLayout.addView(listAdapter);
        }

        // Top-level categories replace the layout's footer bar with a toolbar. All other
        // categories keep the footer bar with back, optional OK and quick-launch buttons.
        if (category.isTopLevel()) {
            int itemCount = category.getToolBarItemCount();
            // This local list shadows the items field, so the screen's filtered rows are untouched
            // by the toolbar setup.
            ArrayList<MainMenuItem> items = new ArrayList<MainMenuItem>();

            // remove footer layout
            View footerLayout = findView(R.id.MainMenuCategoryScreenToolBar, View.class);
            mainLayout.removeView(footerLayout);

            // add  footer menu items (quick-launch elements)
            int footerItemCount = category.getFooterItemCount();
            if (footerItemCount > 0) {
                new StringBuilder("QuicklaunchFooter has ").append(footerItemCount).append(" items.");
                // -99 marks the quick-launch entry, which is always first in the toolbar.
                // onMainMenuItemClick checks for this id and opens the footer dialog instead of
                // passing the id to sendEvent.
                int footerItemId = -99;
                String quicklaunchTitle = category.getFooterTitle();
                items.add(new MainMenuItem(footerItemId, quicklaunchTitle, (Bitmap) category.getFooterIcon(),
                        (Bitmap) category.getFooterIcon()));
            }

            // add "normal" button elements
            for (int i = 0; i < itemCount; i++) {
                // Each toolbar item carries its id, which onMainMenuItemClick hands to sendEvent,
                // and its normal and selected bitmaps (false, then true).
                items.add(new MainMenuItem(category.getItemId(i), category.getItemText(i),
                        (Bitmap) category.getItemBitmap(i, false), (Bitmap) category.getItemBitmap(i, true)));
            }

            toolBar = new MainMenuToolBar(context, items);

            // With no items at all, the toolbar gets only a square spacer sized by density scaling
            // and no click listener.
            if (itemCount == 0 && footerItemCount == 0) {
                // add an empty placeholder view
                View emptyView = new View(toolBar.context);
                short space = Density.density0.scale(toolBar.context.getResources().getDisplayMetrics().density);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(space, space);
                emptyView.setLayoutParams(layoutParams);
                toolBar.addView(emptyView);
            } else {
                toolBar.setMainMenuToolBarListener(this);
            }
            ViewStyler.applyBackground(colorScheme.getGradient1(), toolBar);

            LinearLayout widgetParent = mainLayout;
            SeparatorView separatorView = new SeparatorView(ClientProxy.getInstance().host.getBaseContext());
            // The separator is styled after layout. MenuLayoutListener unregisters itself on the
            // first layout pass and calls addLayoutListener, which is also called directly on the
            // next line.
            separatorView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new MenuLayoutListener(this, separatorView));
            addLayoutListener(separatorView);

            if (separatorView.getParent() == null) { // no parent
                widgetParent.addView(separatorView);
            }
            mainLayout.addView(toolBar);
        } else {
            footerBar = findView(R.id.MainMenuCategoryScreenToolBar, FooterBar.class);
            ViewStyler.setupFooterBar(footerBar, category);
            footerBar.setNavigationListener(this);

            // Three or more jump entries turn on side-bar mode and an OK button, which opens the
            // jump dialog in onOkButtonClick. With fewer there is no OK button and onOkButtonClick
            // does nothing.
            if (category.getFooterCount() >= 3) {
                sideBarMode = true;
                footerBar.setOkButton(category.getOkButtonText(), (Bitmap) valueProvider.getOkIcon(false),
                        (Bitmap) valueProvider.getOkIcon(true));
            } else {
                sideBarMode = false;
            }

            footerBar.setBackButton(category.getBackButtonText(), (Bitmap) valueProvider.getBackIcon(false),
                    (Bitmap) valueProvider.getBackIcon(true));

            int footerItemCount = category.getFooterItemCount();
            if (footerItemCount > 0) {
                new StringBuilder("QuicklaunchFooter has ").append(footerItemCount).append(" items.");
                Bitmap quickLaunchNormal = (Bitmap) category.getFooterIcon();
                Bitmap quickLaunchSelected = (Bitmap) category.getFooterIcon();
                footerBar.quickLaunchButton.setIcons(quickLaunchNormal, quickLaunchSelected);
                // The button is visible only when both footer icons are non-null.
                footerBar.quickLaunchButton.setVisibility(quickLaunchNormal != null && quickLaunchSelected != null);
                footerBar.setQuickLaunchButtonListener(this);
            } else {
                footerBar.setQuickLaunchButtonEnabled(false);
            }
        }

        // isTablet means a hardware keyboard is present. In that case the dummy focus holder stops
        // taking focus and the first grid cell takes it, so key navigation starts on an item.
        if (isTablet) {
            if (focusLayout != null) {
                focusLayout.setFocusable(false);
            } else if (dividerLayout != null) {
                dividerLayout.setFocusable(false);
            }
            // Move the focus to the first grid item, if there is one
            if (category.isGridMode() && gridView != null) {
                GridViewContainer grid = gridView;
                if (grid.container.getChildCount() > 0) {
                    // The grid container holds one layout per row; child 0 of the first row is the
                    // first cell.
                    View gridItemView = ((LinearLayout) grid.container.getChildAt(0)).getChildAt(0);
                    gridItemView.setFocusable(true);
                    gridItemView.setFocusableInTouchMode(KeyboardUtils.hasHardwareKeyboard(grid.getContext()));
                    gridItemView.requestFocus();
                }
            }
        } else {
            if (focusLayout != null) {
                focusLayout.setFocusable(true);
            } else if (dividerLayout != null) {
                dividerLayout.setFocusable(true);
            }
        }
    }

    /**
     * Registers a new SeparatorStyleUpdater for the separator on each call; onBind calls it once
     * and MenuLayoutListener calls it again after the first layout pass.
     */
    void addLayoutListener(SeparatorView separatorView) {
        separatorView.getViewTreeObserver().addOnGlobalLayoutListener(new SeparatorStyleUpdater(this, separatorView));
    }

    /**
     * Columns = width / (factor × itemSize + chipPaddingX), with factor 2.5 in display mode 2 and 2
     * otherwise. The cell width is truncated to int first, then integer division drops any partial
     * column. For example, width 1080, itemSize 96 and chipPaddingX 24 give 1080 / 216 = 5 columns,
     * or 1080 / 264 = 4 in mode 2. A width below one cell gives 0.
     */
    private void updateColumnCount() {
        if (ClientProxy.getInstance().displayMode == 2) {
            columnCount = viewDimension.horizontal / (int) ((2.5f * (float) itemSize) + Dimens.chipPaddingX);
        } else {
            columnCount = viewDimension.horizontal / (int) ((2f * (float) itemSize) + Dimens.chipPaddingX);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackButtonClick();
                break;
            default:
                if (!category.isKeyInputEnabled()) {
                    result = false;
                    break;
                }
                // The name is built from both the key code and the event's Unicode character.
                String title = KeyCodeNames.keyCodeToString(keyCode, event.getUnicodeChar());
                if (StringUtils2.isBlank(title)) {
                    result = false;
                    break;
                }
                Value value = new Value(new HotkeyEventData(title, null));
                postEvent(243, value);
                break;
        }
        return result;
    }

    /**
     * Rebuilds items from all category rows, keeping each row's index as the ListItem id so a
     * selection still points at the original row after filtering. When filtering, a row is kept if
     * its lowercased name or non-null subtitle contains filterString, which the caller must
     * already have lowercased. For example, "ab" keeps a row named "Tab", and an empty string
     * keeps every row.
     */
    private void filterItems(boolean filter, String filterString) {
        int count;
        String name;
        String subtitle;

        this.items.clear();
        count = category.getRowCount();

        for (int i = 0; i < count; i++) {
            name = category.getItemName(i);
            subtitle = category.getItemSubtitle(i);

            // Filtering: keep items whose name or subtitle contains the filter string
            if (filter && (name.toLowerCase().contains(filterString)
                    || (subtitle != null && subtitle.toLowerCase().contains(filterString)))) {
                this.items.add(new ListItem(
                        i
                        , category.getItemName(i)
                        , category.getItemSubtitle(i)
                        , category.getItemLabel(i)
                        , category.getItemBadge(i)
                        , category.getItemTag(i)
                        , (Bitmap) category.getItemIcon(i)
                        , category.getListStyle()
                        , (byte) 0));

            } else if (!filter) {
                // Only in the unfiltered list is row 0 flagged, and only when isTablet; filtered
                // matches pass (byte) 0 instead.
                this.items.add(new ListItem(
                        i
                        , category.getItemName(i)
                        , category.getItemSubtitle(i)
                        , category.getItemLabel(i)
                        , category.getItemBadge(i)
                        , category.getItemTag(i)
                        , (Bitmap) category.getItemIcon(i)
                        , category.getListStyle()
                        , i == 0 && isTablet));
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * Progress dismissal is posted to mainLayout's message queue rather than run here.
     * finishRequest is called only when showCategoryLayout is true.
     */
    @Override
    public final void onStop() {
        mainLayout.post(new DismissProgressTask(this));

        if (showCategoryLayout) {
            ClientProxy.getInstance().finishRequest(4);
        }
    }

    @Override
    public final void onSwitchViewClicked() {
        KeyboardUtils.hideKeyboard();

        IndexFlag indexFlag = new IndexFlag();
        Value value = new Value(indexFlag);
        postEvent(244, value);
    }

    @Override
    public final void onBackButtonClick() {
        if (!category.isTopLevel()) {
            KeyboardUtils.hideKeyboard();
            postEvent(241, (Data) null);
        }
    }

    @Override
    public final void onOkButtonClick() {
        if (sideBarMode) {
            ArrayList<ListItem> itemList = new ArrayList<ListItem>();

            int lastJumpDialogIndex = -1;
            for (int i = category.getFooterCount() - 1; i >= 0; i--) {
                if (i == category.getFooterCount() - 1) {
                    lastJumpDialogIndex = i;
                }
                itemList.add(new ListItem(i, category.getJumpLabel(i), category.getJumpLabel(i), null, null,
                        category.getJumpTag(i), (Bitmap) category.getJumpIcon(i),
                        new Color2((byte) 0, (byte) 1, -16777216), i == lastJumpDialogIndex && isTablet));
            }

            // Unlike the quick-launch dialogs, this one gets no icon, false as its last argument
            // and no WRAP_CONTENT layout.
            jumpDialog = new QuickNavDialog(ClientProxy.getInstance().host, prefs.decrypt("category-jump"),
                    category.getColorScheme(), itemList, this, null, category.getDialogWidth(),
                    category.getDialogHeight(), false);

            // Present dialog at bottom right, without dimming
            WindowManager.LayoutParams layoutParams = jumpDialog.getWindow().getAttributes();
            layoutParams.dimAmount = 0f;
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            jumpDialog.show();
        }
    }

    @Override
    public final void onItemSelected(Object id) {
        if (jumpDialog != null && jumpDialog.isShowing()) {
            jumpDialog.dismiss();
        }

        Value value = new Value(id);
        postEvent(100, value);
    }

    @Override
    public final void onMainMenuItemClick(int id) {
        KeyboardUtils.hideKeyboard();

        // Quick-launch button in the toolbar: opens the dialog with the footer quick-launch items
        if (id == -99) {
            ArrayList<ListItem> itemList = new ArrayList<>();
            String dialogTitle = collectFooterItems(itemList);
            showItemsDialog(itemList, dialogTitle, (Bitmap) category.getFooterIcon(), true);
        } else {
            sendEvent(id);
        }
    }

    @Override
    public final void onAction(int unused, Object action) {
        KeyboardUtils.hideKeyboard();
        Value value = new Value(action);
        postEvent(100, value);
    }

    @Override
    public final void onQueryChanged(String query) {
        filterItems(true, query.toLowerCase().trim());

        if (category.isGridMode()) {
            gridView.container.removeAllViewsInLayout();
            gridView.setItems(columnCount, items);
            gridView.invalidate();
        } else if (!category.isTableMode()) {
            listAdapter.clear();
            listAdapter.addItems(items);
            listAdapter.invalidate();
        }
    }

    @Override
    public final void onSizeChanged(IntPair viewDimension) {
        new StringBuilder("onViewDimensionChanged(): ").append(viewDimension.horizontal).append(", ")
                .append(viewDimension.vertical);
        this.viewDimension = viewDimension;

        if (category.isTableMode() && tableView != null) {
            TableView table = this.tableView;
            int width = viewDimension.horizontal;
            table.setAdapter(null);
            table.availableWidth = width;
            table.columnWeights = table.grid.computeColumnWeights(table.availableWidth, table.cellGap, table);
            table.buildRows(true);
            table.invalidate();
            table.adapter = new TableRowAdapter(table.getContext(), table.grid, table.sorter, table,
                    table.columnWeights, table.errorHandler);
            table.adapter.rowClickListener = table;
            table.setAdapter(table.adapter);
        } else if (category.isGridMode() && !category.isTableMode() && gridView != null) {
            updateColumnCount();

            // remove all views and set new number of columns
            gridView.container.removeAllViewsInLayout();
            gridView.setItems(columnCount, items);
            gridView.invalidate();
        }
    }

    @Override
    public final void onFragmentEvent(ScreenProvider provider, Completable completable) {
    }

    @Override
    public final void onBackEnabledChanged(boolean enabled) {
        headerBar.setSideBarButtonVisibility(enabled);
    }

    @Override
    public void onClick(View view) {
        ArrayList<ListItem> itemList = new ArrayList<>();
        String dialogTitle = "";
        Bitmap dialogIcon = null;

        if (view.getTag().equals(TAG_HEADER_BAR)) {
            dialogTitle = collectHeaderItems(itemList);
            dialogIcon = (Bitmap) category.getHeaderIcon();
        } else if (view.getTag().equals(TAG_FOOTER_BAR)) {
            dialogTitle = collectFooterItems(itemList);
            dialogIcon = (Bitmap) category.getFooterIcon();
        }

        showItemsDialog(itemList, dialogTitle, dialogIcon, view.getTag().equals(TAG_FOOTER_BAR));
    }

    /**
     * Appends one entry per footer item, using the name as both title and subtitle and flagging
     * only the first entry when isTablet. Returns the footer title for the dialog.
     */
    private String collectFooterItems(ArrayList<ListItem> itemList) {
        String dialogTitle = category.getFooterTitle();
        for (int i = 0; i < category.getFooterItemCount(); i++) {
            itemList.add(new ListItem(i,
                    category.getFooterItemName(i),
                    category.getFooterItemName(i),
                    null,
                    null,
                    category.getFooterItemTag(i),
                    (Bitmap) category.getFooterItemIcon(i),
                    new Color2((byte) 0, (byte) 1, -16777216), i == 0 && isTablet));
        }
        return dialogTitle;
    }

    /**
     * Same as collectFooterItems, but reads the header items and the header title.
     */
    private String collectHeaderItems(ArrayList<ListItem> itemList) {
        String dialogTitle = category.getHeaderTitle();
        for (int i = 0; i < category.getHeaderItemCount(); i++) {
            itemList.add(new ListItem(i,
                    category.getHeaderItemName(i),
                    category.getHeaderItemName(i),
                    null,
                    null,
                    category.getHeaderItemTag(i),
                    (Bitmap) category.getHeaderItemIcon(i),
                    new Color2((byte) 0, (byte) 1, -16777216), i == 0 && isTablet));
        }
        return dialogTitle;
    }

    /**
     * A single item skips the dialog and posts its tag with code 100. Otherwise the dialog is
     * sized to its content and shown without dimming.
     */
    private void showItemsDialog(ArrayList<ListItem> itemList, String dialogTitle, Bitmap dialogIcon,
                                 boolean footer) {
        // If only one item in this dialog id is available, just select this item
        if (itemList.size() == 1) {
            postEvent(100, new Value(itemList.get(0).tag));
        } else {
            jumpDialog = new QuickNavDialog(ClientProxy.getInstance().host, dialogTitle,
                    category.getColorScheme(), itemList, this, dialogIcon, category.getDialogWidth(),
                    category.getDialogHeight(), true);
            jumpDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            // Present dialog without dimming, at the bottom for the footer, else at the top right
            WindowManager.LayoutParams layoutParams = jumpDialog.getWindow().getAttributes();
            layoutParams.dimAmount = 0f;

            if (footer) {
                // With CENTER_HORIZONTAL gravity, x is an offset from the center, so the dialog
                // moves right by half the view width, e.g. 540 px for a width of 1080.
                layoutParams.x = viewDimension.horizontal / 2;
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            } else {
                layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            }
            jumpDialog.show();
        }
    }

    /*
     *
     *  FIELDS
     *
     */
    private static final String TAG_HEADER_BAR = "HEADER";
    private static final String TAG_FOOTER_BAR = "FOOTER";

    static final String TAG = MainMenuCategoryScreen.class.getSimpleName();
    /**
     * The current, possibly filtered, rows. filterItems rebuilds the list in place, and the grid
     * and list are refilled from it.
     */
    private final ArrayList<ListItem> items = new ArrayList<ListItem>();
    /**
     * Assigned in onBind; most callbacks dereference it, so they need onBind to have run.
     */
    Grid category;

    @SuppressWarnings("unused")
    private SearchBarView categoryGrid;
    private HeaderBar headerBar;
    private FooterBar footerBar;
    private IconTextListView listAdapter;
    private GridViewContainer gridView;
    private TableView tableView;
    private LinearLayout dividerLayout;
    /**
     * True when the category has three or more jump entries; onOkButtonClick acts only when it is
     * set.
     */
    private boolean sideBarMode;

    /**
     * Simple jump (quick-launch) dialog.
     */
    QuickNavDialog jumpDialog;

    /*
     *
     *  LAYOUTS
     *
     */

    /**
     * Main layout.
     */
    LinearLayout mainLayout = null;

    /**
     * Layout containing icon and text views.
     */
    private LinearLayout contentLayout = null;

    /*
     *
     *  TABLE LAYOUT DIMENSIONS
     *
     */
    private int columnCount = 3;
    /**
     * Width of the reference icon; it stays 0 until onBind reads it.
     */
    private int itemSize = 0;
    /**
     * Latest size of the view area. Its horizontal value drives the column count, the table width
     * and the footer dialog offset; onSizeChanged replaces it.
     */
    private IntPair viewDimension;

    /*
     *
     *  TOOLBAR
     *
     */

    /**
     * Main menu toolbar, null if not in use.
     */
    MainMenuToolBar toolBar = null;
    /**
     * Starts as the clock's persistent flag and is narrowed in onBind; onStop reads it to decide
     * whether to call finishRequest.
     */
    private boolean showCategoryLayout;

    /**
     * Dummy layout grabbing focus, prevents focus on those views that should not yet have it.
     */
    private LinearLayout focusLayout;

    /**
     * Set from hardware keyboard presence, not screen size. It controls focus handling and which
     * list or dialog entry is flagged.
     */
    private boolean isTablet;

    /**
     * Only stores state; all views are built later in onBind. The focus holder made here is
     * replaced in onBind when the search bar is added.
     */
    public MainMenuCategoryScreen(IntPair viewDimension, Clock clock, ErrorHandler errorHandler, SideBarListener listener) {
        super(R.layout.main_menu_category_screen, clock, errorHandler, listener);

        showCategoryLayout = clock.persistent;

        this.viewDimension = viewDimension;

        // dummy layout that takes the focus when entering this view
        focusLayout = ViewStyleFactory.createDummyLayout();

        isTablet = KeyboardUtils.hasHardwareKeyboard(ClientProxy.getInstance().host.getBaseContext());
    }
}
