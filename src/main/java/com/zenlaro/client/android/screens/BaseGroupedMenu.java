/*
 * Keeps a list of item views in step with the children of a parent ViewGroup, and sorts each entry
 * into one of three kinds: a horizontal group container, a group member, or a plain item. A group
 * member is kept in the list but is shown in the parent only as a hidden placeholder. Subclasses
 * supply the views through createItemView and call addItem and removeItem with the same index for
 * both the list and the parent. Group ids touched by member changes collect in pendingGroupIds
 * until updateGroups rebuilds those groups from the layout and the full itemViews list.
 */
package com.zenlaro.client.android.screens;

import android.view.View;
import android.view.ViewGroup;

import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.g.form.GroupLayout;
import com.bridelin.zenlaro.client.data.view.ArrayValueAccessor;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.util.text.TextScorer;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.media.ScrollingScreenView;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.HorizontalGroupLayout;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.text.TextWidthMeasurer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public abstract class BaseGroupedMenu extends ScrollingScreenView implements TextScorer {

    /**
     * Index n here matches child n of the parent, because addItem and removeItem insert and remove
     * at the same index in both.
     */
    protected final List<View> itemViews = new ArrayList<>();
    /**
     * Holds group containers keyed by their byte group id; a second group with the same id
     * replaces the first.
     */
    protected final Hashtable<Byte, HorizontalGroupLayout> horizontalGroups = new Hashtable<>();
    protected int clickedId = -1;
    protected IntPair screenInfo2;
    /**
     * Group ids waiting for a rebuild; addItem and removeItem add an id only if it is not already
     * listed.
     */
    protected List<Byte> pendingGroupIds = new ArrayList<>();

    protected BaseGroupedMenu(View content, ExtendedAnswerGroup model, boolean isLastScreen, ScreenCallbacks screenContext, ControlCallback callback, ErrorHandler errorHandler, boolean isTablet, IntPair screenInfo2) {
        super(content, model, isLastScreen, screenContext, callback, errorHandler, isTablet);
        this.screenInfo2 = screenInfo2;
    }

    protected short getAvailableHorizontalGroupWidth() {
        // Subtracts the fixed paddings and twice the sort-mode spacing, one for each side, from
        // the horizontal size; for example 720 minus deductions totalling 100 gives 620, and the
        // short cast truncates values outside the short range.
        return (short) (screenInfo2.horizontal - Dimens.chipPaddingX - Dimens.badgePaddingX - Dimens.spacingLarge - Dimens.spacingMedium - 2 * ViewStyler.getSpacingForSize(screenModel.getSortMode()));
    }

    abstract protected View createItemView(int index);


    final protected void addItem(ViewGroup parent, ArrayValueAccessor valueAccessor, GroupLayout groupLayout, int index) {

        // The byte at this index is used as the group id whether the entry is a container or a
        // member.
        byte i = valueAccessor.getByteAt(index);
        boolean isFlagged = valueAccessor.isFlagged(index);
        boolean isMarked = valueAccessor.isMarked(index);

        // A flagged entry becomes a group container even if it is also marked.
        if(isFlagged){
            HorizontalGroupLayout chipGroup = new HorizontalGroupLayout(getContext(), groupLayout.buildLayout(i, (byte) Dimens.spacingLarge, (byte) Dimens.chipPaddingX, getAvailableHorizontalGroupWidth(), this), false, groupLayout.columnSpan(i), groupLayout.rowSpan(i));
            // The plain string tag is what removeItem uses to classify the view; the keyed tag
            // carries the group id.
            chipGroup.setTag("HORGROUP");
            chipGroup.setTag(R.id.tag_group_id, i);
            horizontalGroups.put(i, chipGroup);
            itemViews.add(index, chipGroup);
            parent.addView(chipGroup, index);
        }else if(isMarked){
            // The item is shown inside its horizontal group; a hidden placeholder keeps the index in the parent
            View newItem = createItemView(index);
            newItem.setTag("HORGROUPITEM");
            newItem.setTag(R.id.tag_group_id, i);
            // The real member view goes into itemViews so the group's repopulate can find it
            // there.
            itemViews.add(index, newItem);
            // A new member changes its group's contents, so the group is queued for a rebuild.
            if (!pendingGroupIds.contains(i)) {
                pendingGroupIds.add(i);
            }
            View newEmpty = new View(getContext());
            newEmpty.setVisibility(View.GONE);
            parent.addView(newEmpty, index);
        }else{
            View newItem = createItemView(index);
            newItem.setTag("NORMALITEM");
            itemViews.add(index, newItem);
            parent.addView(newItem, index);
        }
    }

    final protected void removeItem(ViewGroup parent, int index) {
        View obj = itemViews.get(index);
        // The cast holds for views added by addItem, since all three tags it sets are strings.
        String tag = (String) obj.getTag();

        if(StringUtils2.equalsNullSafe(tag, "HORGROUP")){
            Byte id = (Byte) obj.getTag(R.id.tag_group_id);
            // Removing a container only drops it from the map; its id is not queued, so
            // updateGroup will skip it.
            horizontalGroups.remove(id);
        }else if(StringUtils2.equalsNullSafe(tag, "HORGROUPITEM")){
            Byte id = (Byte) obj.getTag(R.id.tag_group_id);
            if (!pendingGroupIds.contains(id)) {
                pendingGroupIds.add(id);
            }
        }
        // Both removals use the same index to keep the list and the parent children aligned.
        parent.removeViewAt(index);
        itemViews.remove(index);
    }

    // Rebuilds all horizontal groups, or only the pending ones
    final protected void updateGroups(GroupLayout groupLayout, boolean updateAll) {
        if(updateAll || pendingGroupIds.size() != 0){
            // A full update leaves pendingGroupIds as it is, so queued ids are rebuilt again on
            // the next partial update.
            if (updateAll) {
                Enumeration<Byte> counter = horizontalGroups.keys();
                while (counter.hasMoreElements()) {
                    byte id = counter.nextElement();
                    updateGroup(groupLayout, id);
                }
            } else {
                for(int i = 0; i < pendingGroupIds.size(); i++){
                    updateGroup(groupLayout, pendingGroupIds.get(i));
                }
                // Ids with no matching container are dropped here without effect.
                pendingGroupIds.clear();
            }
        }
    }

    private void updateGroup(GroupLayout groupLayout, byte pendingGroupId) {
        HorizontalGroupLayout horizontalGroupLayout = horizontalGroups.get(pendingGroupId);
        // The lookup returns null for an id that has no container, and that id is skipped.
        if (horizontalGroupLayout != null) {
            horizontalGroupLayout.repopulate(
                    groupLayout.buildLayout(pendingGroupId, (byte) Dimens.spacingLarge, (byte) Dimens.chipPaddingX, getAvailableHorizontalGroupWidth(), this),
                    itemViews);
        }
    }

    @Override
    public int score(String text, Color2 color) {
        return TextWidthMeasurer.measureTextWidth(text, color, getContext());
    }
}
