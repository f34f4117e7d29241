/*
 * Builds keyboard focus navigation across groups of text views and routes key events for them.
 * Each registered view tree is scanned for visible, focusable TextViews. Each one gets its group
 * id, page index and original key listener stored in a tag, and its key and focus listeners
 * replaced by FocusKeyListener and FocusChangeListener. Those listeners call back into handleKey
 * and nextGroupIndex and update the shared focus fields here. Every focus move is posted through
 * FocusRequester. Keys not consumed here go to the view's original listener and then to the
 * AbstractMoveletScreen handler.
 */
package com.zenlaro.client.android;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.zenlaro.client.android.media.BaseScreenView;
import com.zenlaro.client.android.screen.AbstractMoveletScreen;
import com.zenlaro.client.android.ui.util.EditTextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public final class FocusNavigator {
    private final int DIR_LEFT;
    private final int DIR_UP;
    private final int DIR_RIGHT;
    private final int DIR_DOWN;
    private final int DIR_NEXT;
    private final int TAG_KEY_LISTENER;
    private final int FOCUS_DELAY_MS;
    final private int TAG_FOCUS_LISTENER;

    /**
     * Holds the negation of the constructor argument. When true, left/right cycle among groups on
     * the current page and up/down step between pages; when false, the roles swap.
     */
    private boolean reversed;

    View focusedView;

    /**
     * The latest focus gain time in milliseconds, together with whether a focus loss has been
     * recorded, decides in FocusKeyListener whether a Tab release is consumed without moving.
     */
    long lastFocusTime;

    boolean focusLost;

    AbstractMoveletScreen keyHandler;

    /**
     * When false, Tab releases get no special handling, and left/right keys whose caret cannot
     * move are consumed without changing group.
     */
    boolean wrapAround;

    /**
     * Groups are keyed by group id. The TreeMap keeps the ids in ascending order, and
     * nextGroupIndex relies on that order to detect page changes between consecutive groups.
     */
    SortedMap<Integer, FocusGroup> groups;

    /**
     * Rescans the view tree and replaces any existing group with the same id, so calling it again
     * rebuilds that group's list.
     */
    private void addGroup(int i, int groupId, BaseScreenView view) {
        ArrayList<View> views = new ArrayList<View>();
        collectFocusable(view, views, groupId, i);
        groups.put(groupId, new FocusGroup(views, i, groupId));
    }

    public FocusNavigator(AbstractMoveletScreen handler) {
        this(handler, false, false);
    }

    public FocusNavigator(AbstractMoveletScreen handler, boolean reversed, boolean wrapAround) {
        FOCUS_DELAY_MS = 300;
        DIR_LEFT = 0;
        DIR_UP = 1;
        DIR_RIGHT = 2;
        DIR_DOWN = 3;
        DIR_NEXT = 4;
        TAG_KEY_LISTENER = 0x03000000;
        TAG_FOCUS_LISTENER = 0x05000000;
        focusLost = false;
        lastFocusTime = 0;
        this.keyHandler = handler;
        this.focusedView = null;
        groups = new TreeMap<>();
        this.wrapAround = wrapAround;
        this.reversed = !reversed;
    }

    /**
     * Uses the value from getPadding() on the answer group as the group id, and i as the page
     * index.
     */
    public final void register(int i, ExtendedAnswerGroup group, BaseScreenView view) {
        addGroup(i, group.getPadding(), view);
    }

    /**
     * Walks children from last to first and prepends each match, so the list ends up in tree
     * order: children A, G(B, C), D yield A, B, C, D. Nested ViewGroups are recursed into, not
     * added.
     */
    private void collectFocusable(ViewGroup group, List<View> views, int groupId, int i) {
        for (int i2 = group.getChildCount() - 1; i2 >= 0; i2--) {
            View child = group.getChildAt(i2);
            // Only VISIBLE (0) children and their subtrees take part.
            if (child.getVisibility() != 0) {
                continue;
            }
            if (child instanceof ViewGroup) {
                collectFocusable((ViewGroup) child, views, groupId, i);
                continue;
            }
            // Leaves must be focusable TextViews and not a plain View.
            if (child == null || !child.isFocusable() || child.getClass() == View.class || child.getVisibility() != 0 || !(child instanceof TextView)) {
                continue;
            }
            // On a rescan the view already carries this navigator's wrappers, so the listeners
            // saved earlier are kept rather than capturing the wrappers and chaining them to
            // themselves.
            boolean alreadyRegistered = child.getTag(0x03000000) != null;
            KeyListener keyListener = alreadyRegistered ? ((Object[]) child.getTag(0x03000000))[2] != null ? (KeyListener)((Object[])child.getTag(0x03000000))[2] : null : ((TextView) child).getKeyListener();
            // tag holds {groupId, pageIndex, original key listener}
            child.setTag(0x03000000, new Object[]{ groupId, i, keyListener });
            // The earlier focus listener is saved under its own tag so FocusChangeListener can
            // forward to it.
            child.setTag(0x05000000, alreadyRegistered ? (View.OnFocusChangeListener) child.getTag(0x05000000) : child.getOnFocusChangeListener());
            child.setOnFocusChangeListener(new FocusChangeListener(this));
            views.add(0, child);
            ((TextView) child).setKeyListener(new FocusKeyListener(this, child));
        }
    }

    /**
     * Posts the focus request to the view's queue so it runs after the current key callback
     * returns, not inside it.
     */
    final void focusLater(View view) {
        view.post(new FocusRequester(this, view));
    }

    /**
     * Returns the id of the group to move to from the view's group in a direction (0 left, 1 up, 2
     * right, 3 down, 4 next). It collects candidate ids from non-empty groups, sorts them and
     * steps one place forward or back with wrap-around. With one or no candidates, currentGroupId
     * is returned unchanged.
     */
    final int nextGroupIndex(View view, int direction) {
        int currentGroupId, currentPageId;
        currentGroupId = (Integer) ((Object[])view.getTag(0x03000000))[0];
        currentPageId = (Integer) ((Object[])view.getTag(0x03000000))[1];
        List<Integer> list = new ArrayList<>();
        int previousPageId = -1;
        for (Iterator<Map.Entry<Integer, FocusGroup>> iterator = groups.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<Integer, FocusGroup> entry = iterator.next();
            FocusGroup focusGroup = entry.getValue();
            if (focusGroup.views.size() > 0) {
                switch (direction) {
                    case 0:
                    case 2:
                        if (!reversed) {
                            // In page mode, only the first group of each run of groups sharing a
                            // page is a candidate, and the current position becomes the first
                            // group on the view's page.
                            if (focusGroup.pageIndex != previousPageId) {
                                list.add(focusGroup.groupId);
                                previousPageId = focusGroup.pageIndex;
                                if (currentPageId == focusGroup.pageIndex)
                                    currentGroupId = focusGroup.groupId;
                            }
                            continue;
                        }
                        break;
                    case 1:
                    case 3:
                        if (reversed) {
                            if (focusGroup.pageIndex != previousPageId) {
                                list.add(focusGroup.groupId);
                                previousPageId = focusGroup.pageIndex;
                                if (currentPageId == focusGroup.pageIndex)
                                    currentGroupId = focusGroup.groupId;
                            }
                            continue;
                        }
                        break;
                    // Next takes every non-empty group, whatever its page.
                    case 4:
                        list.add(focusGroup.groupId);
                        continue;
                    default:
                        continue;
                }
                // Reached through break: only groups on the view's own page are candidates.
                if (focusGroup.pageIndex == currentPageId)
                    list.add(focusGroup.groupId);
            }
        }
        boolean backwards = direction == DIR_UP || direction == DIR_LEFT;
        int newGroupId;
        if (list.size() > 1) {
            Collections.sort(list);
            // Adding list.size() keeps the index non-negative when stepping back. With ids [2, 5,
            // 9], going up from 2 gives (0 + 3 - 1) % 3 = 2, which is 9; going next from 9 gives
            // (2 + 3 + 1) % 3 = 0, which is 2.
            newGroupId = list.get((list.indexOf(currentGroupId) + list.size() + (backwards ? -1 : 1)) % list.size());
        } else {
            newGroupId = currentGroupId;
        }
        return newGroupId;
    }

    /**
     * Rebuilds group i from views[i] and keeps its stored page index; group i must already be
     * registered.
     */
    public final void refreshGroup(int i, BaseScreenView[] views) {
        FocusGroup group = groups.get(i);
        addGroup(group.pageIndex, i, views[i]);
    }

    /**
     * Handles a key for a collected view and returns true when the key was consumed. Only
     * ACTION_DOWN events can move focus or the caret; other actions fall through to forwarding.
     */
    final boolean handleKey(final View view, final int i, KeyEvent event, KeyListener listener) {
        KeyListener keyListener = (KeyListener) ((Object[])view.getTag(0x03000000))[2];
        if (event.getAction() == event.ACTION_DOWN) {
            int currentGroup = (int) ((Object[])view.getTag(0x03000000))[0];
            // Down goes to the next view in the group, or to the first view of the next group in
            // the down direction. Up goes to the previous view, or to the last view of the
            // previous group.
            if (i == event.KEYCODE_DPAD_DOWN) {
                List<View> views = groups.get(currentGroup).views;
                int index = views.indexOf(view);
                if (index + 1 < views.size()) {
                    focusLater(views.get(index + 1));
                } else {
                    int nextGroup = nextGroupIndex(view, DIR_DOWN);
                    focusLater(groups.get(nextGroup).views.get(0));
                }
                return true;
            }
            if (i == event.KEYCODE_DPAD_UP) {
                List<View> views = groups.get(currentGroup).views;
                int index = views.indexOf(view);
                if (index - 1 >= 0) {
                    focusLater(views.get(index - 1));
                } else {
                    int previousGroup = nextGroupIndex(view, DIR_UP);
                    FocusGroup group = groups.get(previousGroup);
                    focusLater(group.views.get(group.views.size() - 1));
                }
                return true;
            }
            if (i == event.KEYCODE_DPAD_RIGHT) {
                // In an EditText, right first collapses a selection that reaches the end to a
                // caret at the end. Otherwise it advances the caret by one until the caret reaches
                // the end; only then can focus leave.
                if (view instanceof EditText) {
                    EditText editText = (EditText) view;
                    int start = editText.getSelectionStart();
                    int end = editText.getSelectionEnd();
                    if (end == editText.getText().length() && editText.getText().length() != 0 && editText.hasSelection()) {
                        editText.setSelection(end);
                        return true;
                    }
                    if (start != editText.getText().length()) {
                        editText.setSelection(start + 1);
                        return true;
                    }
                }
                // Without wrapAround the key is still consumed, so focus stays where it is.
                if (!wrapAround) {
                    return true;
                }
                int rightGroup = nextGroupIndex(view, DIR_RIGHT);
                focusLater(groups.get(rightGroup).views.get(0));
                return true;

            }
            if (i == event.KEYCODE_DPAD_LEFT) {
                if (view instanceof EditText) {
                    EditText editText = (EditText) view;
                    int start = editText.getSelectionStart();
                    int end = editText.getSelectionEnd();
                    // A selection reaching the end collapses to position 0; otherwise the caret
                    // moves one step left until it reaches 0.
                    if (end == editText.getText().length() && editText.getText().length() != 0 && editText.hasSelection()) {
                        editText.setSelection(0);
                        return true;
                    } else if (start != 0) {
                        editText.setSelection(start - 1);
                        return true;
                    }
                }
                if (!wrapAround) {
                    return true;
                }
                int leftGroup = nextGroupIndex(view, DIR_LEFT);
                focusLater(groups.get(leftGroup).views.get(0));
                return true;
            }
            // Space in an EditText is inserted through EditTextUtils and consumed.
            if (i == event.KEYCODE_SPACE && view instanceof EditText) {
                EditText editText = (EditText) view;
                String str = " ";
                EditTextUtils.insertText(str, editText);
                return true;
            }
        }

        // Unconsumed keys go first to the view's original key listener, unless that listener is
        // the caller (which would loop back here), and then to the screen handler. Returning false
        // marks the key as not handled.
        if (keyListener != null && listener != keyListener) {
            keyListener.onKeyDown(view, ((TextView) view).getText() instanceof Editable ? ((Editable) ((TextView) view).getText()) : new SpannableStringBuilder(((TextView) view).getText()), i, event);
        }
        keyHandler.onKeyDown(i, event);
        return false;
    }

}
