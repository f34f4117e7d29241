/*
 * Shows a PreparedMenuHierarchy as a collapsible tree list and keeps one node marked as selected.
 * The constructor numbers every hierarchy node depth-first into the nodes map, starting with the
 * root as 0, and feeds each id and level to a g builder over the tree. It then creates the
 * adapter, applies the initial CategoryPath keys and scrolls to the selection. setKeys,
 * updateSelection and items() share the nodes map, the tree and selectedNodeId. setKeys only
 * changes flags and expansion, so callers follow it with updateSelection to move the list.
 */
package com.zenlaro.client.android.ui.sidebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import c.a.a.g;
import c.a.a.i;
import c.a.a.j;
import c.a.a.k;

import com.bridelin.app.icons.Density;
import com.bridelin.zenlaro.client.b.c.listing.CategoryPath;
import com.bridelin.zenlaro.client.b.c.listing.PreparedMenuHierarchy;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.ui.ViewStyleFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SidebarListView extends k {

    private static final String TAG = SidebarListView.class.getSimpleName();
    public j<Long> tree = null;
    private int nodeCount = 0;
    /**
     * Starts at 30 but is replaced in the constructor by a display-density-scaled value, which
     * also sizes the arrow icons.
     */
    private int indentWidth = 30;

    /**
     * Maps each sequential node id to its item; SideBarItem.selected is set on at most one entry
     * by this class.
     */
    public final Hashtable<Long, SideBarItem> nodes = new Hashtable<>();
    public List<CategoryPath> items = new ArrayList<>();
    /**
     * Starts empty and is never filled here; updateSelection only takes its root branch when this
     * list holds the selected id.
     */
    public List<Long> rootNodeIds = new ArrayList<>();
    /**
     * Used by updateSelection as a limit on a child's position among its siblings; at the default
     * 0 that branch never scrolls to the parent.
     */
    public int maxDepth = 0;
    public SideBarAdapter adapter;
    public Color2 sidebarStyle;
    public ColorScheme appearance;
    /** The scroll state that ScreenManager saves before it rebuilds the menu tree. */
    public int scrollPosition, scrollOffset, savedChildCount;

    /**
     * The root id 0 until setKeys matches a key, so a list with no match shows the root as
     * selected.
     */
    private Long selectedNodeId = 0L;
    private int selectedViewPosition = 0;

    public final Activity activity;

    public final SideBarListener itemOptions;


    public SidebarListView(Context paramContext, PreparedMenuHierarchy menuHierarchy, CategoryPath[] keys, boolean expand, SideBarListener sideBarListener, Color2 sidebarStyle, ColorScheme appearance)
    {
        super(paramContext, (byte) 0);
        this.setContentDescription("SidebarListView");
        this.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        this.activity = ClientProxy.getInstance().host;
        this.itemOptions = sideBarListener;
        this.appearance = appearance;
        this.sidebarStyle = sidebarStyle;

        // The tree must be built before the adapter, because SideBarAdapter receives the same
        // nodes map and tree.
        this.tree = new c.a.a.d<Long>();
        addRootNode(menuHierarchy, new g<Long>(tree));

        tree.e(0L);

        tree.d(0L);

        this.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.adapter = new SideBarAdapter(activity, nodes, tree,
                sideBarListener,
                appearance.getAccentColor(),
                sidebarStyle,
                expand);

        // setKeys runs before setAdapter, so its selection and expansion are in place when the
        // adapter first populates rows.
        setKeys(keys, false);

        this.setAdapter(adapter);

        // A transparent cache color hint keeps ListView from filling row backgrounds with a solid
        // color while scrolling, so the sidebar's own background shows through.
        this.setCacheColorHint(Color.TRANSPARENT);
        this.setBackgroundColor(Color.TRANSPARENT);

        this.setCollapsible(true);


        DisplayMetrics localDisplayMetrics = paramContext.getResources().getDisplayMetrics();
        this.indentWidth = Density.density5.scale(localDisplayMetrics.density);
        this.setIndentWidth(this.indentWidth);
        int color = appearance.getAccentColor();
        this.setExpandedDrawable(ViewStyleFactory.createArrowIcon(true, indentWidth, color));
        this.setCollapsedDrawable(ViewStyleFactory.createArrowIcon(false, indentWidth, color));

        this.setBackgroundColor(Color.TRANSPARENT);

        // false means the list scrolls only if the selected node's row is not among the attached
        // children.
        updateSelection(false);

        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
    }

    public ListView getListView() {
        return this;
    }


    /**
     * Walks the tree from the root and collects the paths of nodes whose info has its d flag set,
     * in depth-first order; the root is checked separately because the walk starts from
     * tree.b(0L).
     */
    public final List<CategoryPath> items(){
        List<CategoryPath> resultList = new ArrayList<>();

        if(tree.a(0L).d) {
            resultList.add(this.nodes.get(0L).item.getPath());
        }

        getAllTreeViews(tree.b(0L), resultList);

        return resultList;
    }

    /**
     * Recurses into tree.b(nodeId) only for nodes whose info has its c flag set, so those children
     * are skipped otherwise.
     */
    private void getAllTreeViews(List<Long> paramList, List<CategoryPath> resultList){
        for(Long nodeId : paramList){
            i<Long> nodeInfo = tree.a(nodeId);

            if(nodeInfo.d) {
                resultList.add(this.nodes.get(nodeId).item.getPath());
            }

            if(nodeInfo.c){
                getAllTreeViews(tree.b(nodeId), resultList);
            }
        }
    }


    /**
     * Relies on every attached row view carrying its node id as a Long tag; only rows currently
     * attached to the ListView are reported, not the whole tree.
     */
    public final List<Long> getVisibleNodeIds() {
        List<Long> localList = new ArrayList<>();
        int i = getChildCount();
        for (int j = 0; j < i; j++) {
            View v = getChildAt(j);
            if(v != null) {
                Long nodeId = (Long)(v.getTag());
                SideBarItem item = nodes.get(nodeId);
                new StringBuilder("old visible Node: ").append(nodeId).append(" , ").append(item.getLabel(true));
                localList.add(nodeId);
            }
        }

        return localList;
    }

    /**
     * Returns the id's index in the order tree.b() yields, or 0 for the root and for an absent id.
     * For example, an id found third in that list gives 2.
     */
    private int findViewPosition(Long nodeId) {
        int pos = 0;
        int idx = 0;

        new StringBuilder("findViewPosInTree for node: ").append(nodeId);

        if (nodeId == 0){
            return pos; // returns always 0
        }
        for (Long testNodeId : tree.b()) {
            if (nodeId.longValue() == testNodeId.longValue()) {
                pos = idx;
                return pos;
            }
            idx += 1;
        }
        return pos;
    }

    /**
     * With expandParents true, a child that sits within maxDepth among its siblings scrolls the
     * list to its parent's row instead of its own. For example, with maxDepth 3 a third child
     * (index 2, so 3 <= 3) shows the parent, while a fourth child (4 > 3) shows itself.
     */
    public final void updateSelection(boolean expandParents) {
        selectedViewPosition = findViewPosition(selectedNodeId);

        new StringBuilder("SelectedViewPosition: ").append(selectedViewPosition);

        if (expandParents) {
            if (containsId(rootNodeIds, selectedNodeId)) {
                setSelection(findViewPosition(rootNodeIds.get(0)));
            }
            else {
                Long parentId = null;
                try {
                    // Exceptions from tree.c are swallowed so that a node without a parent falls
                    // back to scrolling to its own position.
                    parentId = tree.c(selectedNodeId);
                } catch (Exception e) {
                }
                if (parentId == null) {
                    setSelection(selectedViewPosition);
                } else {
                    int siblingPos = indexOf(tree.b(parentId), selectedNodeId);
                    if (siblingPos + 1 <= maxDepth) {
                        setSelection(findViewPosition(parentId));
                    } else {
                        new StringBuilder("treeViewSetSelection to currentSelectedViewPos: ").append(selectedViewPosition);
                        setSelection(selectedViewPosition);
                    }
                }
            }
        } else {
            if (!containsId(getVisibleNodeIds(), selectedNodeId)) {
                setSelection(selectedViewPosition);
            }
        }
    }

    // returns the list size when the id is not contained
    private static int indexOf(List<Long> paramList, Long paramLong) {

        int i = 0;

        for (Long elementId : paramList)
            if (elementId.longValue() == paramLong.longValue()) {
                return i;
            } else {
                i += 1;
            }

        return i;
    }

    private static boolean containsId(List<Long> parentIds, Long nodeId) {

        for (Long parentId : parentIds) {
            if (parentId.longValue() == nodeId.longValue()) {
                return true;
            }
        }

        return false;
    }

    /**
     * When expandMarked is set, the parents of every entry in the items field are expanded first;
     * null keys then return, leaving the selection unchanged.
     */
    public final void setKeys(CategoryPath[] keys, boolean expandMarked) {

        int i;
        {
            if(expandMarked) {
                for(CategoryPath item : items) {
                    Map.Entry<Long, SideBarItem> itemEntry = findEntry(item);
                    if (itemEntry != null) {
                        expandParents(itemEntry.getKey());
                    }
                }
            }

            if (keys == null) {
                return;
            }

            // An empty key array selects the root, id 0, which always exists after the
            // constructor. The loop below then runs zero times.
            if (keys.length == 0) {
                clearSelection();
                Long firstEntryId = 0L;
                nodes.get(firstEntryId).selected = true;
                selectedNodeId = firstEntryId;
                selectedViewPosition = 0;
            }

            new StringBuilder("keys.length: ").append(keys.length);

            for (int j = 0; j < keys.length; j++) {
                new StringBuilder("Key[").append(j).append("]: ").append(keys[j]);
                new StringBuilder("Key[").append(j).append("]: ").append(findEntry(keys[j]));
            }

            i = 0;
            // Every key opens its parents, but only the last key moves the selection. If the last
            // key has no matching entry, the earlier selection stays.
            while (i < keys.length) {
                if(i == keys.length-1) {
                    Map.Entry<Long, SideBarItem> entry = findEntry(keys[i]);
                    if (entry != null) {
                        new StringBuilder("Found Entry: (expandParents, selected): ").append(entry.getValue().getLabel(true));
                        new StringBuilder("CurrentSelectedNode: ").append(entry.getKey()).append(" , ").append(entry.getValue().getLabel(true));
                        clearSelection();
                        selectedNodeId = entry.getKey();
                        entry.getValue().selected = true;
                        expandParents(entry.getKey());
                    }
                }
                else {
                    Map.Entry<Long, SideBarItem> entry1 = findEntry(keys[i]);
                    if (entry1 != null) {
                        new StringBuilder("Found Entry (expandParents): ").append(entry1.getValue().getLabel(true));
                        expandParents(entry1.getKey());
                    }
                }
                i += 1;
            }
        }
    }

    private void clearSelection() {
        Iterator<Map.Entry<Long, SideBarItem>> localIterator = this.nodes.entrySet().iterator();
        while (localIterator.hasNext())
            localIterator.next().getValue().selected = false;
    }

    /**
     * Paths match when both are null, when both have an index and the indices are equal, or when
     * neither has an index and the path arrays are equal element by element. A path with an index
     * never matches one without. Hashtable iteration order is unspecified, so with several
     * matching nodes it is not fixed which one is returned.
     */
    private Map.Entry<Long, SideBarItem> findEntry(CategoryPath paramCategoryPath) {
        Iterator<Map.Entry<Long, SideBarItem>> itemIterator = this.nodes.entrySet().iterator();

        while (itemIterator.hasNext()) {
            Map.Entry<Long, SideBarItem> localEntry = itemIterator.next();
            CategoryPath pathFromIterator = localEntry.getValue().item.getPath();

            if(pathFromIterator == null || paramCategoryPath == null) {
                if(pathFromIterator == paramCategoryPath) {
                    return localEntry;
                }
            }
            else {
                if(pathFromIterator.hasIndex() && paramCategoryPath.hasIndex()) {
                    if(pathFromIterator.index.equals(paramCategoryPath.index)) {
                        return localEntry;
                    }
                }
                else {
                    if (!pathFromIterator.hasIndex() && !paramCategoryPath.hasIndex()) {
                        if (Arrays.equals(pathFromIterator.path, paramCategoryPath.path)) {
                            return localEntry;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Resets the counter so the root gets id 0 at level 0. For a root R with children A (child A1)
     * and B, the ids are R=0, A=1, A1=2, B=3 at levels 0, 1, 2, 1.
     */
    public final void addRootNode(PreparedMenuHierarchy pmh, g<Long> localg)
    {
        this.nodeCount = 0;
        Long localLong = Long.valueOf(this.nodeCount++);
        SideBarItem localSideBarItem = new SideBarItem(pmh, pmh.expanded);
        this.nodes.put(localLong, localSideBarItem);
        new StringBuilder("sequentiallyAddNextNode(id, 0): ").append(localLong).append(", 0 for: ").append(pmh.getDisplayName(true));
        localg.a(localLong, 0);
        addChildNodes(pmh.getSubItems(), localg, 1);
        new StringBuilder("NUM ADDED SIDEBARITEMS: ").append(this.nodeCount);
    }

    /**
     * Ids are handed out before recursing, so a node's descendants take the ids right after it
     * (pre-order). The level grows by one per recursion.
     */
    private void addChildNodes(PreparedMenuHierarchy[] paramArrayOfPreparedMenuHierarchy, g<Long> localg, int paramInt) {
        for(int i=0;i<paramArrayOfPreparedMenuHierarchy.length; ++i) {
            Long localLong = Long.valueOf(this.nodeCount++);
            SideBarItem localSideBarItem = new SideBarItem(paramArrayOfPreparedMenuHierarchy[i], paramArrayOfPreparedMenuHierarchy[i].expanded);
            this.nodes.put(localLong, localSideBarItem);
            localg.a(localLong, paramInt);
            if (paramArrayOfPreparedMenuHierarchy[i].getSubItems().length > 0) {
                addChildNodes(paramArrayOfPreparedMenuHierarchy[i].getSubItems(), localg, paramInt + 1);
            }
        }
    }

    // walks up from the node to the root level, applying the tree's d() to each node on the way
    private void expandParents(Long paramLong) {

        while (true) {
            i<Long> iLevelInterface = tree.a(paramLong);
            int level = iLevelInterface.b;

            this.tree.d(iLevelInterface.a);

            if (level == 0) {
                return;
            }
            // tree.c must return the parent of any node above level 0; the loop ends only at a
            // node whose level is 0.
            paramLong =  tree.c(paramLong);
        }
    }

    /** The adapter position of the first visible row. */
    public final int getScrollPosition() {
        return getFirstVisiblePosition();
    }

    /** How far the first visible row starts from the list's top, in pixels. */
    public final int getScrollOffset() {
        // The first child's top is zero or negative; for example, -12 means twelve pixels of the
        // first visible row are scrolled above the list.
        final View first = getChildAt(0);
        return first == null ? 0 : first.getTop();
    }
}
