/*
 * Builds an Android grid screen from a bound Paragraph element and relays user actions from it.
 * onBind sets up the header and footer, then picks one of four builders from isOpen and
 * isHorizontal. Each builder creates one BaseScreenView per ExtendedAnswerGroup through
 * presenter.createScreen and stores it in cells at the group's getPadding() index. It also
 * registers that view with a FocusNavigator and a FocusTracker. Later callbacks walk cells to
 * release, validate, resize or collect values, and onSizeChanged also reuses the layout arrays the
 * builders filled. The building flag keeps accept inactive until the builders have finished.
 */
package com.zenlaro.client.android.screen;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Completable;
import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.event.Value;
import com.bridelin.zenlaro.client.event2.HotkeyEventData;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.form.events.EventDispatcher;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;
import com.bridelin.zenlaro.client.callbacks.ActionListener;
import com.bridelin.zenlaro.client.callbacks.BaseListener;
import com.bridelin.zenlaro.client.callbacks.StateListener;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.g.d.phrase.Paragraph;
import com.bridelin.zenlaro.client.g.form.ItemPartition;
import com.bridelin.zenlaro.client.g.d.phrase.Phrase;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.FocusNavigator;
import com.zenlaro.client.android.FocusTracker;
import com.zenlaro.client.android.ItemCallback;
import com.zenlaro.client.android.media.BaseScreenView;
import com.zenlaro.client.android.media.ScreenFactory;
import com.zenlaro.client.android.screens.MultiTextScreenView;
import com.zenlaro.client.android.screens.FullTextScreen;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.ValueCallback2;
import com.zenlaro.client.android.ui.commons.WrappingLayout;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.footer.NavigationListener;
import com.zenlaro.client.android.ui.header.HeaderBar;
import com.zenlaro.client.android.ui.sidebar.SideBarListener;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.keycodes.KeyCodeNames;

import java.lang.reflect.Array;

/**
 * Each cell screen receives this object several times in createScreen, so the cells report back
 * through the callback interfaces implemented here (accept, notifyResult and the rest).
 */
public class ComplexGridScreen extends AbstractMoveletScreen implements Data, StateListener, ActionListener, ItemCallback, ValueCallback2, ControlCallback, NavigationListener {

    private static final String TAG = ComplexGridScreen.class.getSimpleName();

    /**
     * Holds the bound element cast to Paragraph. It is assigned in onBind, and nearly every other
     * method reads layout, footer or header data from it, so they depend on onBind having run
     * first.
     */
    private Paragraph moveletScreen;
    /**
     * Used only for the first width calculations in the builders. onSizeChanged works from the
     * size it is passed and does not update this field.
     */
    private final IntPair screenSize;
    /**
     * One view per group, indexed by group.getPadding(), with length moveletScreen.getSize(). This
     * order is the order of the values in getValue and notifyResult. onStop, onReady, getValue and
     * onOkButtonClick call into every slot, so each index from 0 to size-1 must have been filled
     * by a builder.
     */
    private BaseScreenView[] cells;
    /**
     * Created in onBind with the screen orientation, so the line index each cell is registered
     * under is a column index in horizontal mode and a row index otherwise.
     */
    private FocusNavigator sizeHelper;
    /**
     * Created in the constructor, before any cell exists. The builders attach its focus listeners
     * to each cell, and onFragmentEvent calls restoreFocusListeners after a dispatch.
     */
    private FocusTracker rowHelper;
    /** Cell layouts indexed by row, phrase and group. */
    private View[][][] groupViews;
    /**
     * One vertical layout per line. Only buildColumns and buildScrollColumns fill it, and
     * onSizeChanged reads it only when the screen is horizontal.
     */
    private LinearLayout[] columnLayouts;
    /** Set once the grid has been built; group callbacks are ignored before that. */
    private boolean building;
    /**
     * Kept so that the same Clock given to the superclass can also be handed to every createScreen
     * call.
     */
    private final Clock eventHandler;
    /**
     * Filled only by buildRows and otherwise left null, which is why onSizeChanged checks it for
     * null before use. Its dimensions are [rows][total phrases][total groups]. For example, two
     * rows holding 2 and 1 phrases with 6 groups in all give 2×3×6, so the per-row indices p and g
     * always stay in range.
     */
    private View[][][] cellLayouts;

    /**
     * The FocusNavigator cannot be built here because it needs the orientation of the bound
     * element, so it waits for onBind.
     */
    public ComplexGridScreen(IntPair screenSize, Clock eventHandler, ErrorHandler errorHandler, ScreenFactory presenter, SideBarListener listener) {
        super(eventHandler, errorHandler, presenter, listener);
        this.eventHandler = eventHandler;
        this.screenSize = screenSize;
        rowHelper = new FocusTracker(this);
        Log.i("movii", "MoveletComplexGridScreen");
    }

    @Override
    public final void onBind(final Element element) {
        AbstractMoveletScreen.handleLoginResult(element);
        moveletScreen = (Paragraph) element;
        // backEnabled decides both whether the footer shows a back button and whether KEYCODE_BACK
        // in onKeyDown sends a back action.
        backEnabled = moveletScreen.isMultiline();
        element.getColorScheme();
        final ValueProvider p = element.getValueProvider();
        // header must be assigned before onConfirm and onCancel3 run, because both dereference it.
        header = (HeaderBar) rootView.findViewById(R.id.MoveletScreenHeaderBar);
        onConfirm(); // HeaderBar
        onCancel3();
        // footer must be found before setNavigationListener and before onPause fills its action
        // menu a few lines below.
        footer = findView(R.id.MoveletScreenFooterBar, FooterBar.class);
        ViewStyler.setupFooterBar((FooterBar) footer, moveletScreen);
        footer.setNavigationListener(this);
        if (backEnabled)
            footer.setBackButton(moveletScreen.getBackButtonText(), (Bitmap) p.getBackIcon(false), (Bitmap) p.getBackIcon(true));
        footer.setOkButton(moveletScreen.getOkButtonText(), (Bitmap) p.getOkIcon(false), (Bitmap) p.getOkIcon(true));
        onPause(); // Populates the menu
        final LinearLayout screen = findView(R.id.MoveletScreen, LinearLayout.class);
        screen.setTag(R.id.tag_movelet_screen_view, Boolean.TRUE);
        // Dummy layout for taking the focus from the first textview
        final LinearLayout dummyLayout = ViewStyleFactory.createDummyLayout();
        dummyLayout.requestFocus();
        // Both this dummy layout and the content layout added below are inserted at index 1. The
        // later insert pushes the dummy down to index 2, so the content ends up directly after the
        // child at index 0.
        screen.addView(dummyLayout, 1);
        final boolean doScroll = moveletScreen.isOpen();
        final boolean horizontal = moveletScreen.isHorizontal();
        // This sizes cells, and the builders write to cells[group.getPadding()], so every padding
        // value must lie in 0..length-1.
        final int length = moveletScreen.getSize();
        sizeHelper = new FocusNavigator(this, horizontal, true);
        this.cells = new BaseScreenView[length];
        final LinearLayout content = new LinearLayout(ClientProxy.getInstance().host.getBaseContext());
        content.setContentDescription("ComplexGridContent");
        content.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout.LayoutParams cLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0, 1.0f);
        content.setLayoutParams(cLp);
        screen.addView(content, 1);
        // building stays false while the builders run, so any accept call that arrives from a
        // newly created cell is ignored until the grid is complete.
        building = false;
        // isOpen selects the variant wrapped in a single scroll view, and isHorizontal selects
        // columns over rows. For example, open and horizontal leads to buildScrollColumns, and
        // neither flag leads to buildRows.
        if (doScroll) {
            if (horizontal) buildScrollColumns(content);
            else buildScrollRows(content);
        } else {
            if (horizontal) buildColumns(content);
            else buildRows(content);
        }
        building = true;
        // Dynamic changes
        footer.setOkButtonEnabled(moveletScreen.isExpanded());
        footer.setFooterbarVisible(moveletScreen.isFixedWidth());
        // Now that building is true, this runs the refresh in accept for the screen element
        // itself, using its own getPadding() value. The call type-checks only because Paragraph is
        // assignable to ExtendedAnswerGroup.
        accept(moveletScreen);
    }


    /**
     * Lays out a fixed, non-scrolling set of columns. Each line becomes a vertical column with a
     * pixel width from computeColumnWidths. Each phrase in the column becomes a WrappingLayout
     * whose height share is phrase.width, and that layout holds either a plain layout or a scroll
     * view with the phrase's cells.
     */
    private void buildColumns(final LinearLayout content) {
        content.setOrientation(LinearLayout.HORIZONTAL);
        // widths has one entry per weight, but the loop runs once per line, so getWeights() must
        // have at least as many entries as getLines().
        final int[] widths = computeColumnWidths(moveletScreen.getWeights(), screenSize);
        final int columnCount = moveletScreen.getLines().length;
        columnLayouts = new LinearLayout[columnCount];
        for (int i = 0; i < columnCount; i++) {
            final LinearLayout layout = new LinearLayout(ClientProxy.getInstance().host.getBaseContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setContentDescription("columnLayoutFixWidth");
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(widths[i], ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(lp);

            columnLayouts[i] = layout;

            final Phrase[] phrases = moveletScreen.getPhrases(i);
            for (int p = 0; p < phrases.length; p++) {
                final Phrase phrase = phrases[p];

                final WrappingLayout wl = new WrappingLayout(ClientProxy.getInstance().host.getBaseContext());
                wl.setOrientation(WrappingLayout.VERTICAL);
                // A height of 0 with weight phrase.width splits the column height among phrases in
                // proportion. For example, widths 1 and 3 give the second phrase three quarters of
                // the height.
                final LinearLayout.LayoutParams wlParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, phrase.width);
                wl.setLayoutParams(wlParams);
                layout.addView(wl);
                wl.setWrapping(phrase.endsLine); // Wrap if phrase ends line

                // A standalone phrase gets a plain unpadded layout. Any other phrase gets a scroll
                // view whose scrollbars stay visible, because fading is turned off.
                final boolean noScroll = phrase.isStandalone();
                final View groupView;
                if (noScroll) {
                    groupView = ViewStyleFactory.createUnpaddedCellLayout();
                } else {
                    groupView = ViewStyleFactory.createComplexScrollView();
                    groupView.setScrollbarFadingEnabled(false);
                }
                // The group view is stretched to fill its wrapper only when it is standalone or
                // holds exactly one group. Otherwise it keeps the layout params the factory gave
                // it.
                if (noScroll || phrase.toArray().length == 1) {
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                    groupView.setLayoutParams(params);
                }
                wl.addView(groupView);
                groupView.setContentDescription("complexGroupView");
                // Both factory views must contain a LinearLayout with this id, because the
                // per-group cell layouts are added to it.
                final LinearLayout groupContent = (LinearLayout) groupView.findViewById(R.id.MoveletScreenContent);
                groupContent.setOrientation(LinearLayout.VERTICAL);
                groupContent.setContentDescription("complexGroupContent");
                final ExtendedAnswerGroup[] groups = phrase.toArray();
                for (int g = 0; g < groups.length; g++) {
                    final ExtendedAnswerGroup group = groups[g];
                    // Each cell is told it has the full column width and the full screen height.
                    final BaseScreenView cell = presenter.createScreen(rootView, group,
                            true, listener, eventHandler, ComplexGridScreen.this, ComplexGridScreen.this,
                            new IntPair(widths[i], screenSize.vertical), this, this);
                    // When a phrase holds several groups, each cell wraps its height so that they
                    // stack inside the group content.
                    if (groups.length > 1) {
                        cell.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    // Cells are stored by padding index, not by loop order, so the grid's reading
                    // order and the cells order can differ.
                    cells[group.getPadding()] = cell;
                    sizeHelper.register(i, group, cell);
                    rowHelper.attachFocusListeners(cell, group);
                    final LinearLayout.LayoutParams cgp;
                    final LinearLayout cell_LL = ViewStyleFactory.createUnpaddedCellLayout();
                    cgp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, group.getAlignmentMode());
                    cell_LL.setLayoutParams(cgp);
                    // With several groups, the wrapper takes its content height. With a single
                    // group, it gets a 0 height and weight getAlignmentMode() in the group
                    // content.
                    if (groups.length > 1) {
                        final LinearLayout.LayoutParams groupCellParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        cell_LL.setLayoutParams(groupCellParams);
                    } else {
                        final LinearLayout.LayoutParams groupCellParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, group.getAlignmentMode());
                        cell_LL.setLayoutParams(groupCellParams);
                    }
                    groupContent.addView(cell_LL);
                    cell_LL.setContentDescription("complexGroupCell");

                    final ViewGroup.LayoutParams params = cell.getLayoutParams();
                    final byte sortMode = group.getSortMode();
                    ClientProxy.getInstance().host.getBaseContext();
                    // The gravity is derived from the group's sort mode and set on the cell's
                    // current layout params.
                    ViewStyler.setLayoutGravity((LinearLayout.LayoutParams) params, sortMode);
                    // The border depends on group orientation and its column and row counts. The
                    // padding depends on the row count alone.
                    ViewStyler.setBorder(cell, group.isHorizontal(), group.getColumnCount(), group.getRowCount(), Dimens.shadowRadiusLarge);
                    ViewStyler.setUniformPadding(cell, group.getRowCount());
                    warnUnsupportedQuestion(cell, group);

                    cell_LL.addView(cell);
                    cell.setContentDescription("questionScreenView");

                    // These final params replace the earlier ones, giving the cell full width and
                    // all remaining height (weight 1) inside its wrapper.
                    LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT, 0, 1f);
                    cell.setLayoutParams(l);
                }
            }
            content.addView(layout);
        }
    }


    /**
     * Puts the whole column grid inside one scroll view whose content runs horizontally. Each
     * column wraps its content height, so tall columns scroll instead of being squeezed. Each
     * phrase becomes one padded cell layout that stacks its groups.
     */
    private void buildScrollColumns(final LinearLayout content) {
        final ScrollView scrollView = ViewStyleFactory.createComplexScrollView();
        scrollView.setContentDescription("complexScreenMainScrollView");
        content.addView(scrollView);
        final LinearLayout mainSlv = (LinearLayout) scrollView.findViewById(R.id.MoveletScreenContent);
        mainSlv.setOrientation(LinearLayout.HORIZONTAL);
        mainSlv.setContentDescription("mainScrollViewContent");
        final int[] widths = computeColumnWidths(moveletScreen.getWeights(), screenSize);
        final int columnCount = moveletScreen.getLines().length;
        columnLayouts = new LinearLayout[columnCount];
        for (int i = 0; i < columnCount; i++) {
            final LinearLayout layout = new LinearLayout(ClientProxy.getInstance().host.getBaseContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setContentDescription("columnLayoutFixWidth");
            // Unlike buildColumns, the height is WRAP_CONTENT, so the column grows with its cells
            // inside the scroll view.
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(widths[i], ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(lp);

            columnLayouts[i] = layout;

            final Phrase[] phrases = moveletScreen.getPhrases(i);
            for (int p = 0; p < phrases.length; p++) {
                final Phrase phrase = phrases[p];
                final ExtendedAnswerGroup[] groups = phrase.toArray();
                final LinearLayout cell = ViewStyleFactory.createPaddedCellLayout();
                cell.setContentDescription("complexGroupCell");
                for (int g = 0; g < groups.length; g++) {
                    final ExtendedAnswerGroup group = groups[g];
                    final BaseScreenView cellScreen = presenter.createScreen(rootView, group,
                            true, listener, eventHandler,
                            ComplexGridScreen.this, ComplexGridScreen.this,
                            new IntPair(widths[i], screenSize.vertical), this, this);
                    // Each cell screen takes the full column width and wraps its own height.
                    cellScreen.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    cells[group.getPadding()] = cellScreen;
                    sizeHelper.register(i, group, cellScreen);
                    rowHelper.attachFocusListeners(cellScreen, group);

                    final ViewGroup.LayoutParams params = cellScreen.getLayoutParams();
                    final byte sortMode = group.getSortMode();
                    ClientProxy.getInstance().host.getBaseContext();
                    ViewStyler.setLayoutGravity((LinearLayout.LayoutParams) params, sortMode);
                    ViewStyler.setBorder(cellScreen, group.isHorizontal(), group.getColumnCount(), group.getRowCount(), Dimens.shadowRadiusLarge);
                    ViewStyler.setUniformPadding(cellScreen, group.getRowCount());
                    warnUnsupportedQuestion(cellScreen, group);

                    cell.addView(cellScreen);
                }
                layout.addView(cell);
            }
            mainSlv.addView(layout);
        }
    }

    /**
     * Lays out fixed, non-scrolling rows. Each line becomes a horizontal WrappingLayout whose
     * height share comes from getWeights(). Each phrase becomes a group view sized by
     * phrase.width, and each group gets a wrapper whose width comes from computeCellWidths. The
     * wrappers are recorded in cellLayouts for onSizeChanged.
     */
    private void buildRows(final LinearLayout content) {
        content.setOrientation(LinearLayout.VERTICAL);
        final int[] heights = moveletScreen.getWeights();

        final int rowCount = moveletScreen.getLines().length;
        final int cellCount = countCells();
        final int groupCount = countGroups();
        // groupViews is allocated here, but this builder only writes to cellLayouts, so the null
        // check in onSizeChanged skips groupViews in this mode.
        final int[] grm = new int[]{rowCount, groupCount, cellCount};
        groupViews = (View[][][]) Array.newInstance(View.class, grm);

        final int[] clm = new int[]{rowCount, groupCount, cellCount};
        // The array is created with LinearLayout as its component type, so the cast to
        // LinearLayout[][][] succeeds at runtime.
        cellLayouts = (LinearLayout[][][]) Array.newInstance(LinearLayout.class, clm);

        for (int row = 0; row < rowCount; row++) {
            final WrappingLayout layout = new WrappingLayout(ClientProxy.getInstance().host.getBaseContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setContentDescription("rowLayoutFixHeight");
            // A height of 0 with weight heights[row] shares the screen height by weight. For
            // example, weights 1 and 2 make the second row twice as tall as the first.
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0, heights[row]);
            layout.setLayoutParams(lp);
            final Phrase[] phrases = moveletScreen.getPhrases(row);
            // Widths are computed per row, so each row divides the full screen width among its own
            // groups only.
            final int[][] widths = computeCellWidths(phrases, screenSize);
            for (int p = 0; p < phrases.length; p++) {
                final Phrase phrase = phrases[p];
                final ExtendedAnswerGroup[] groups = phrase.toArray();
                final boolean noScroll = phrase.isStandalone();
                final View groupView;
                if (noScroll) {
                    groupView = ViewStyleFactory.createUnpaddedCellLayout();
                } else {
                    groupView = ViewStyleFactory.createComplexScrollView();
                    groupView.setScrollbarFadingEnabled(false);
                }
                // The phrase's width field is used as the horizontal weight of its group view
                // within the row.
                final int weight = phrase.width;
                groupView.setContentDescription("complexGroupView");
                final LinearLayout scrollContent = (LinearLayout) groupView.findViewById(R.id.MoveletScreenContent);
                scrollContent.setOrientation(LinearLayout.HORIZONTAL);
                scrollContent.setContentDescription("scrollContentView");
                // This is called on the row layout once per phrase, so the value that remains is
                // the endsLine of the row's last phrase.
                layout.setWrapping(phrase.endsLine); // Wrap if phrase ends line
                for (int g = 0; g < groups.length; g++) {
                    final ExtendedAnswerGroup group = groups[g];
                    final BaseScreenView cell = presenter.createScreen(rootView, group, true, listener, eventHandler,
                            ComplexGridScreen.this, ComplexGridScreen.this,
                            new IntPair(widths[p][g], screenSize.vertical), this, this);
                    cells[group.getPadding()] = cell;
                    sizeHelper.register(row, group, cell);
                    rowHelper.attachFocusListeners(cell, group);
                    final LinearLayout cell_LL = ViewStyleFactory.createUnpaddedCellLayout();
                    cell_LL.setContentDescription("complexGroupCell");
                    // A group weight of 32 makes the cell fill the row height. Any other value
                    // wraps the content.
                    int h = 0;
                    if (group.getWeight() == 32)
                        h = ViewGroup.LayoutParams.FILL_PARENT;
                    else
                        h = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // The group view is given 0 width and the phrase weight. This is set again for
                    // each group, so the last group's height rule is the one that stays.
                    final LinearLayout.LayoutParams slvp = new LinearLayout.LayoutParams(0, h, weight);
                    groupView.setLayoutParams(slvp);
                    LinearLayout.LayoutParams cgp = null;
                    // Inside a non-scrolling group view, each wrapper is one pixel narrower than
                    // its computed width.
                    if (noScroll)
                        cgp = new LinearLayout.LayoutParams(widths[p][g] - 1, h);
                    else
                        cgp = new LinearLayout.LayoutParams(widths[p][g], h);
                    cell_LL.setLayoutParams(cgp);
                    cellLayouts[row][p][g] = cell_LL;
                    final ViewGroup.LayoutParams params = cell.getLayoutParams();
                    final byte sortMode = group.getSortMode();
                    ClientProxy.getInstance().host.getBaseContext();
                    ViewStyler.setLayoutGravity((LinearLayout.LayoutParams) params, sortMode);
                    ViewStyler.setBorder(cell, group.isHorizontal(), group.getColumnCount(), group.getRowCount(), Dimens.shadowRadiusLarge);
                    ViewStyler.setUniformPadding(cell, group.getRowCount());
                    warnUnsupportedQuestion(cell, group);
                    cell_LL.addView(cell);
                    scrollContent.addView(cell_LL);
                }
                layout.addView(groupView);
            }
            content.addView(layout);
        }
    }

    /**
     * Stacks the rows vertically inside a single scroll view. Each row is a horizontal layout that
     * wraps its height, and each group sits in a padded wrapper of computed width. The wrappers
     * are stored in groupViews. cellLayouts is not created here, so in this mode onSizeChanged
     * resizes only groupViews.
     */
    private void buildScrollRows(final LinearLayout content) {
        final ScrollView scrollView = ViewStyleFactory.createComplexScrollView();
        scrollView.setContentDescription("complexScreenMainScrollView");
        content.addView(scrollView);
        final LinearLayout mainSvl = (LinearLayout) scrollView.findViewById(R.id.MoveletScreenContent);
        mainSvl.setOrientation(LinearLayout.VERTICAL);
        mainSvl.setContentDescription("mainScrollViewContent");
        final int rowCount = moveletScreen.getLines().length;
        final int cellCount = countCells();
        final int groupCount = countGroups();
        final int[] grm = new int[]{rowCount, groupCount, cellCount};
        groupViews = (View[][][]) Array.newInstance(View.class, grm);

        for (int i = 0; i < rowCount; i++) {
            final LinearLayout layout = new LinearLayout(ClientProxy.getInstance().host.getBaseContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setContentDescription("rowLayoutFixWidth");
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(lp);
            final Phrase[] phrases = moveletScreen.getPhrases(i);
            final int[][] widths = computeCellWidths(phrases, screenSize);
            for (int p = 0; p < phrases.length; p++) {
                final Phrase phrase = phrases[p];
                final ExtendedAnswerGroup[] groups = phrase.toArray();
                for (int g = 0; g < groups.length; g++) {
                    final ExtendedAnswerGroup group = groups[g];
                    final BaseScreenView cell = presenter.createScreen(rootView, group,
                            true, listener, eventHandler, ComplexGridScreen.this, ComplexGridScreen.this,
                            new IntPair(widths[p][g], screenSize.vertical), this, this);
                    cells[group.getPadding()] = cell;
                    sizeHelper.register(i, group, cell);
                    rowHelper.attachFocusListeners(cell, group);

                    final LinearLayout cell_LL = ViewStyleFactory.createPaddedCellLayout();
                    cell_LL.setContentDescription("complexGroupCell");
                    // The wrapper width is fixed to the group's computed share of the screen
                    // width, and its height wraps the cell.
                    final LinearLayout.LayoutParams cgp = new LinearLayout.LayoutParams(widths[p][g], ViewGroup.LayoutParams.WRAP_CONTENT);
                    cell_LL.setLayoutParams(cgp);
                    groupViews[i][p][g] = cell_LL;

                    final ViewGroup.LayoutParams params = cell.getLayoutParams();
                    final byte sortMode = group.getSortMode();
                    ClientProxy.getInstance().host.getBaseContext();
                    ViewStyler.setLayoutGravity((LinearLayout.LayoutParams) params, sortMode);
                    ViewStyler.setBorder(cell, group.isHorizontal(), group.getColumnCount(), group.getRowCount(), Dimens.shadowRadiusLarge);
                    ViewStyler.setUniformPadding(cell, group.getRowCount());
                    warnUnsupportedQuestion(cell, group);
                    cell_LL.addView(cell);
                    layout.addView(cell_LL);
                }
            }
            mainSvl.addView(layout);
        }
    }

    /**
     * Splits the horizontal size among the weights in proportion, then subtracts one pixel from
     * each share. For example, weights [1, 3] on a width of 400 give a sum of 4 and f = 100, so
     * the result is [99, 299]. If every weight is 0, f is infinite, 0 × f is NaN, which casts to
     * 0, and each width becomes -1. An empty array returns an empty result.
     */
    private static int[] computeColumnWidths(final int[] worker, final IntPair screenSize) {
        final int[] result = new int[worker.length];
        int sum = 0;
        for (int i = 0; i < worker.length; i++) {
            sum += worker[i];
        }
        final float f = (float) screenSize.horizontal / (float) sum;
        for (int i = 0; i < worker.length; i++) {
            result[i] = (int) ((float) worker[i] * f) - 1;
        }
        return result;
    }

    /**
     * Counts the groups across all lines. The row builders and computeCellWidths use this as an
     * upper bound for the innermost array dimension.
     */
    private int countCells() {
        int count = 0;
        for (int i = 0; i < moveletScreen.getLines().length; i++) {
            final Phrase[] phrases = moveletScreen.getPhrases(i);
            for (int p = 0; p < phrases.length; p++) {
                count = count + phrases[p].toArray().length;
            }
        }
        return count;
    }

    /**
     * Counts the phrases across all lines. It serves as the upper bound for the middle array
     * dimension.
     */
    private int countGroups() {
        int count = 0;
        for (int i = 0; i < moveletScreen.getLines().length; i++) {
            final Phrase[] phrases = moveletScreen.getPhrases(i);
            count = count + phrases.length;
        }
        return count;
    }

    /**
     * Divides the width among one row's groups by getGroupMode(). A mode of 0 adds 1 to the total,
     * but its own result still uses the raw mode. For example, modes [0, 2, 2] on a width of 500
     * give a total of 5 and f = 100, so the widths are [0, 200, 200]. The returned array is sized
     * for the whole screen, not just this row.
     */
    private int[][] computeCellWidths(final Phrase[] phrases, final IntPair size) {
        int worker = 0;
        for (int p = 0; p < phrases.length; p++) {
            final ExtendedAnswerGroup[] groups = phrases[p].toArray();
            for (int g = 0; g < groups.length; g++) {
                int m = groups[g].getGroupMode();
                if (m == 0) {
                    m++;
                }
                worker += m;
            }
        }
        final int[] lm = new int[]{countGroups(), countCells()};
        final int[][] result = (int[][]) Array.newInstance(int.class, lm);
        final float f = (float) size.horizontal / (float) worker;
        for (int p = 0; p < phrases.length; p++) {
            final ExtendedAnswerGroup[] groups = phrases[p].toArray();
            for (int g = 0; g < groups.length; g++) {
                final ExtendedAnswerGroup group = groups[g];
                result[p][g] = (int) ((float) group.getGroupMode() * f);
            }
        }
        return result;
    }

    /**
     * super.onStop runs first. Then each cell is released, and the soft keyboard is hidden last.
     */
    @Override
    public final void onStop() {
        super.onStop();
        for (int i = 0; i < cells.length; i++) {
            cells[i].release();
        }
        KeyboardUtils.hideKeyboard();
    }

    /**
     * Forwards the notification to every cell so that each can react to the new height.
     */
    @Override
    public final void onReady() {
        for (int i = 0; i < cells.length; i++) {
            cells[i].onHeightChanged();
        }
    }

    /**
     * Returns the screen itself, so the Data it exposes is this object and its getValue reads from
     * the current cells.
     */
    @Override
    public final Data getOptions() {
        return this;
    }

    @Override
    public final Object getValue() {
        // The result holds one getEventData() entry per cell, in padding-index order.
        int index, length = cells.length;
        Object[] temp = new Object[length];
        for (index = 0; index < length; index++)
            temp[index] = cells[index].getEventData();
        return temp;
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean consumed;
        switch (keyCode) {
            // Back is always consumed. A back action is sent with false only when backEnabled is
            // set, so when it is not, the key does nothing.
            case KeyEvent.KEYCODE_BACK: {
                if (backEnabled)
                    super.sendAction(this, false);
                consumed = true;
            }
            break;
            // Tab is swallowed so that it never reaches the default key handling.
            case KeyEvent.KEYCODE_TAB: {
                consumed = true;
            }
            break;
            default: {
                // Other keys are handled only when the screen is vertical. A key is mapped to a
                // name using its key code and unicode character, and a non-blank name is sent
                // through showMessage as a hotkey along with a snapshot of all cell values.
                if (moveletScreen.isVertical()) {
                    final String keyName = KeyCodeNames.keyCodeToString(keyCode, event.getUnicodeChar());
                    if (!StringUtils2.isBlank(keyName)) {
                        final HotkeyEventData move = new HotkeyEventData(keyName, getValue());
                        showMessage(move);
                        consumed = true;
                    } else {
                        consumed = false;
                    }
                } else {
                    consumed = false;
                }
            }
            break;
        }
        return consumed;
    }

    @Override
    public final void onActionButtonClick() {
    }

    /**
     * Recomputes column widths and per-row cell widths from the new size, then resizes the stored
     * layouts and tells each cell its new width. Calls made before onBind has created cells are
     * ignored.
     */
    @Override
    public final void onSizeChanged(final IntPair size) {
        if (cells != null) {
            final int[] columnWorker = computeColumnWidths(moveletScreen.getWeights(), size);
            for (int i = 0; i < moveletScreen.getLines().length; i++) {
                final Phrase[] phrases = moveletScreen.getPhrases(i);
                final int[][] column1stPassWorker = computeCellWidths(phrases, size);
                for (int p = 0; p < phrases.length; p++) {
                    final ExtendedAnswerGroup[] groups = phrases[p].toArray();
                    for (int g = 0; g < groups.length; g++) {
                        final ExtendedAnswerGroup group = groups[g];
                        if (moveletScreen.isHorizontal()) {
                            // An open screen keeps WRAP_CONTENT height, as buildScrollColumns set
                            // up. Otherwise it uses MATCH_PARENT, as buildColumns did. The params
                            // are reapplied on every group iteration with the same values.
                            int height = moveletScreen.isOpen() ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
                            columnLayouts[i].setLayoutParams(new LinearLayout.LayoutParams(columnWorker[i], height));

                            // Looks up the column's child at the group index g. Its height becomes
                            // WRAP_CONTENT in open mode, while its existing width is kept.
                            LinearLayout ll = (LinearLayout) columnLayouts[i].getChildAt(g);
                            if (ll != null && moveletScreen.isOpen())
                                ll.setLayoutParams(new LinearLayout.LayoutParams(ll.getLayoutParams().width, ViewGroup.LayoutParams.WRAP_CONTENT));

                            cells[group.getPadding()].onSizeChanged(new IntPair(columnWorker[i], size.vertical));
                        } else {
                            // Uses the same rule as buildRows: a group weight of 32 fills the
                            // height, and any other value wraps.
                            int h = 0;
                            if (group.getWeight() == 32)
                                h = ViewGroup.LayoutParams.FILL_PARENT;
                            else
                                h = ViewGroup.LayoutParams.WRAP_CONTENT;
                            if (groupViews[i][p][g] != null) {
                                LinearLayout.LayoutParams slvp = new LinearLayout.LayoutParams(column1stPassWorker[p][g], h);
                                groupViews[i][p][g].setLayoutParams(slvp);
                            }
                            // cellLayouts is non-null only after buildRows, so this resize applies
                            // only to fixed rows. The groupViews branch above covers scrolling
                            // rows.
                            if (cellLayouts != null) {
                                LinearLayout.LayoutParams cgp = new LinearLayout.LayoutParams(column1stPassWorker[p][g], h);
                                cellLayouts[i][p][g].setLayoutParams(cgp);
                            }
                            cells[group.getPadding()].onSizeChanged(new IntPair(column1stPassWorker[p][g], size.vertical));
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void notifyResult(final Object value, final int index) {
        // Builds a full snapshot of all cell values, with the reported value substituted at index,
        // and sends it as a Value with true. An index outside the array means nothing is replaced.
        int length = cells.length;
        Object[] temp = new Object[length];
        for (int i = 0; i < length; i++) {
            if (i == index) temp[i] = value;
            else temp[i] = cells[i].getEventData();
        }
        super.sendAction(new Value(temp), true);
    }

    @Override
    public final void onBackButtonClick() {
        // Sends the screen with false unconditionally. The button itself is only shown in onBind
        // when backEnabled is set.
        super.sendAction(this, false);
    }

    @Override
    public final void onOkButtonClick() {
        // Stops at the first cell whose isValid() is false. The OK action is sent only when every
        // cell passes, and otherwise this method does nothing more.
        boolean valid = true;
        final int length = cells.length;
        for (int i = 0; i < length; i++) {
            if (!cells[i].isValid()) {
                valid = false;
                break;
            }
        }
        if (valid)
            super.sendAction(this, true);
    }

    @Override
    public final void onFragmentEvent(final ScreenProvider provider, final Completable handler) {
        // Only EventDispatcher providers are handled. For any other provider, nothing happens and
        // handler.complete() is not called.
        if (provider instanceof EventDispatcher) {
            final int length = cells.length;
            // The cells are copied into a BaseListener array because dispatch takes listeners. The
            // order matches cells.
            final BaseListener[] listeners = new BaseListener[length];
            for (int i = 0; i < length; i++) {
                listeners[i] = cells[i];
            }
            final EventDispatcher value = (EventDispatcher) provider;
            // After dispatch, the OK state is refreshed, the handler is completed, dequeue runs,
            // and only then are the focus listeners restored.
            value.dispatch(listeners, this, this);
            footer.setOkButtonEnabled(moveletScreen.isExpanded());
            handler.complete();
            dequeue();
            rowHelper.restoreFocusListeners();
        }
    }

    @Override
    public final void execute() {
        // Clears focus only on FullTextScreen and MultiTextScreenView cells. Every other cell type
        // is left untouched.
        final int length = cells.length;
        for (int i = 0; i < length; i++) {
            final BaseScreenView item = cells[i];
            if (item instanceof FullTextScreen)
                ((FullTextScreen) item).clearFocus();
            else if (item instanceof MultiTextScreenView)
                ((MultiTextScreenView) item).clearFocus();
        }
    }

    @Override
    public final void onDestroy() {
        // Applies the footer style again, and when backEnabled is set, puts the back button back
        // and invalidates the footer so that it redraws.
        ViewStyler.setupFooterBar((FooterBar) footer, moveletScreen); // Sets up style
        if (backEnabled) {
            footer.setBackButton(moveletScreen.getBackButtonText(), (Bitmap) moveletScreen.getValueProvider().getBackIcon(false), (Bitmap) moveletScreen.getValueProvider().getBackIcon(true));
            ((FooterBar) footer).invalidate();
        }
    }

    @Override
    public final void onCreate() {
        // Applies the footer style again, resets the OK button text and icons, and invalidates the
        // footer so that it redraws.
        ViewStyler.setupFooterBar((FooterBar) footer, moveletScreen); // Sets up style
        footer.setOkButton(moveletScreen.getOkButtonText(), (Bitmap) moveletScreen.getValueProvider().getOkIcon(false), (Bitmap) moveletScreen.getValueProvider().getOkIcon(true));
        ((FooterBar) footer).invalidate();
    }

    @Override
    public final void onResume() {
        // Reapplies the footer visibility rule that onBind applies, using isFixedWidth.
        footer.setFooterbarVisible(moveletScreen.isFixedWidth());
    }

    @Override
    public final void onPause() {
        // Fills the footer action menu from the trailing partition and makes this screen the item
        // listener. onBind calls this after the footer has been found.
        final FooterBar bar = (FooterBar) this.footer;
        final ItemPartition update = moveletScreen.getTrailingPartition();
        final ValueProvider provider = moveletScreen.getValueProvider();
        bar.populateActionMenu(update, provider, moveletScreen.getColorScheme());
        bar.setActionMenuItemListener(this);
    }

    @Override
    public final void onConfirm() {
        // Sets up the header bar and its title. onBind calls this only after the header field has
        // been assigned.
        ViewStyler.setupHeaderBar(rootView, moveletScreen, R.id.MoveletScreenHeaderBar, dialogHost, this);
        header.setScreenTitle(moveletScreen.getScreenTitle());
    }

    @Override
    public final void onCancel3() {
        // Fills the header menu from the leading partition, in the same way onPause fills the
        // footer menu from the trailing one.
        final HeaderBar bar1 = (HeaderBar) this.header;
        final ItemPartition update = moveletScreen.getLeadingPartition();
        final ValueProvider p = moveletScreen.getValueProvider();
        bar1.updateMenu(update, p, moveletScreen.getColorScheme());
        bar1.setActionMenuItemListener(this);
    }

    /**
     * Callback for groups. Once the grid has been built, refreshes the {@link FocusNavigator} and the styles
     * for the given group.
     */
    @Override
    public final void accept(final ExtendedAnswerGroup group) {
        if (building) {
            // The group's padding value is the same index under which its cell was stored in
            // cells.
            sizeHelper.refreshGroup(group.getPadding(), cells);
            rowHelper.applyStyles(group, cells);
        }
    }

    /**
     * Only the side bar button's visibility changes. The backEnabled field and the footer back
     * button stay as they were.
     */
    @Override
    public final void onBackEnabledChanged(final boolean enabled) {
        ((HeaderBar) header).setSideBarButtonVisibility(enabled);
    }
}
