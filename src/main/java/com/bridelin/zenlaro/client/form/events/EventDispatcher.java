/*
 * Holds an array of ScreenState objects and replays them onto listeners. dispatch sorts the array
 * and fires the global confirm and cancel callbacks. It then drives, for each state with content,
 * the listener found at that state's screen number, and finally fires lifecycle callbacks on a
 * StateListener. Which callbacks a listener gets depends on the interfaces it implements and, for
 * a SessionState paired with a PageController, on many session fields. The constructor keeps the
 * caller's array without copying it, so later changes to it show up in both dispatch and
 * getScreen. getScreen reports the resultInfo with the highest level across all states.
 */
package com.bridelin.zenlaro.client.form.events;

import com.bridelin.zenlaro.client.event.Level;
import com.bridelin.zenlaro.client.callbacks.ActionListener;
import com.bridelin.zenlaro.client.callbacks.ActivityListener;
import com.bridelin.zenlaro.client.callbacks.BaseListener;
import com.bridelin.zenlaro.client.callbacks.DataListener;
import com.bridelin.zenlaro.client.callbacks.IndexListener;
import com.bridelin.zenlaro.client.callbacks.PositionListener;
import com.bridelin.zenlaro.client.callbacks.RefreshListener;
import com.bridelin.zenlaro.client.callbacks.Resettable;
import com.bridelin.zenlaro.client.callbacks.SelectionListener;
import com.bridelin.zenlaro.client.callbacks.StateListener;
import com.bridelin.zenlaro.client.data.binding.PageController;
import com.bridelin.zenlaro.client.search2.QuickSorter;
import com.bridelin.zenlaro.client.screen.index.CellIndex;
import com.bridelin.zenlaro.client.screen.index.ScreenState;
import com.bridelin.zenlaro.client.cache.state.SessionState;
import com.bridelin.util.DataUtils;

public final class EventDispatcher implements ScreenProvider {

    /**
     * The caller's array, stored by reference; dispatch sorts it through the states alias and both
     * methods read its length, so it must be non-null.
     */
    private final ScreenState[] items;

    public EventDispatcher(final ScreenState[] items) {

        this.items = items;
    }

    /**
     * listeners is indexed by the screen number of each state with content, so it needs a non-null
     * entry at every such number; a null actionListener or stateListener just skips the global or
     * lifecycle phase.
     */
    public final void dispatch(final BaseListener[] listeners,
                               final ActionListener actionListener,
                               final StateListener stateListener) {
        final int length = this.items.length;
        // Resets below happen only when more than one state is present; with a single state a
        // Resettable listener is never reset, even if that state changed.
        final boolean changed = length > 1;
        final ScreenState[] states = items;

        // states aliases items, so whatever order QuickSorter.sort leaves in the array is the
        // order used by the global checks, the per-state loop and the lifecycle loop.
        QuickSorter.sort(states);
        // global actions: the first state decides on confirm, any dirty state triggers cancel once
        if((length > 0) && (states != null) && (actionListener != null)) {
            if(states[ 0 ].changed) {
                actionListener.onConfirm();
            }
            for(int i = 0; i < states.length; ++i) {
                if(states[ i ].dirty) {
                    actionListener.onCancel3();
                    break;
                }
            }
        }
        // Per-state phase: each listener is bracketed by onShow and onHide, with the type-specific
        // callbacks between them and the target data delivered after onHide.
        for(int i = 0; i < length; ++i) {
            final ScreenState state = items[ i ];
            // States without content are skipped entirely, so their listener gets neither onShow
            // nor onHide.
            if(state.hasContent()) {
                final BaseListener listener = listeners[state.getScreenNumber()];
                listener.onShow();
                if((listener instanceof Resettable) && changed && state.changed) {
                    ((Resettable)listener).reset();
                }
                if(listener instanceof RefreshListener) {
                    // A state that is both valid and hidden gets onRefresh followed by onComplete.
                    final boolean event = state.valid || state.hidden;
                    if(event) {
                        final RefreshListener refresh = (RefreshListener)listener;
                        if(state.valid) {
                            refresh.onRefresh();
                        }
                        if(state.hidden) {
                            refresh.onComplete();
                        }
                    }
                }
                // Taken only when the state is a SessionState and the listener a PageController;
                // any other pairing falls through to the ActivityListener branch or the generic
                // branch.
                if((state instanceof SessionState) && (listener instanceof PageController)) {
                    final SessionState session = (SessionState)state;
                    final PageController page = (PageController)listener;
                    final CellIndex[] rows = session.getRowItems();
                    for(final CellIndex row: rows) {
                        page.setValue(row.index);
                    }
                    final CellIndex[] cols = session.getColItems();
                    for(final CellIndex col: cols) {
                        page.select(col.index);
                    }
                    final CellIndex[] indexItems = session.getIndexItems();
                    for(int j = 0; j < indexItems.length; ++j) {
                        final CellIndex cell = indexItems[ j ];
                        page.setIndexRange(cell.rowIndex, cell.colIndex);
                    }
                    // Each queued element is unboxed as an Integer, so the queue must hold only
                    // Integers; the indices are copied first and then passed to setIndex in queue
                    // order.
                    final int size = session.queue.size();
                    final int[] indices = new int[size];
                    for(int j = 0; j < size; ++j) {
                        indices[ j ] = (Integer) session.queue.get(j);
                    }
                    for(int j = 0; j < indices.length; ++j) {
                        page.setIndex(indices[ j ]);
                    }
                    if(session.enabled) {
                        page.close();
                    }
                    if(session.hasLastItem()) {
                        page.setEnabled(session.lastItem.rowIndex);
                    }
                    if(session.hasFirstItem()) {
                        page.setIndexValue(session.firstItem.rowIndex, session.firstItem.colIndex);
                    }
                    if(session.hasSelectedIndex()) {
                        page.setVisible(session.selectedIndex);
                    }
                    if(session.needsRefresh) {
                        page.hide();
                    }
                    final int currentIndex = session.currentIndex;
                    // With items, only setSelected runs; without items, show and setFlag depend
                    // separately on pendingIndex and currentIndex being non-negative, e.g.
                    // pendingIndex -1 with currentIndex 2 calls only setFlag(2).
                    if(session.hasItems()) {
                        page.setSelected(currentIndex);
                    } else {
                        if(session.pendingIndex >= 0) {
                            page.show();
                        }
                        if(currentIndex >= 0) {
                            page.setFlag(currentIndex);
                        }
                    }
                    if(session.dirty) {
                        page.reload();
                    }
                    // reload runs at most once per session: a dirty session was already reloaded
                    // above, so an invalidated one reloads here only when not dirty; reset then
                    // follows for every modified or invalidated session.
                    if(session.modified || session.invalidated) {
                        if(session.invalidated && !session.dirty) {
                            page.reload();
                        }
                        page.reset();
                    }
                } else if(listener instanceof ActivityListener) {
                    // Reached only when the listener is an ActivityListener and the session branch
                    // did not apply; such listeners get no selection, index or position callbacks.
                    final ActivityListener activity = (ActivityListener)listener;
                    if(state.needsBackHandling()) {
                        activity.onLayoutChanged();
                    }
                } else {
                    if(listener instanceof SelectionListener) {
                        final SelectionListener selection = (SelectionListener)listener;
                        final CellIndex[] rows2 = state.getRowItems();
                        final int length2 = rows2.length;
                        for(int k = 0; k < length2; ++k) {
                            // The second argument is true when the state is unmodified, for both
                            // the row and the column selections.
                            selection.onSelectionSet(rows2[ k ].index, !state.modified);
                        }
                        final CellIndex[] cols2 = state.getColItems();
                        final int length3 = cols2.length;
                        for(int k = 0; k < length3; ++k) {
                            selection.onSelectionChanged(cols2[ k ].index, !state.modified);
                        }
                        final CellIndex[] indexItems2 = state.getIndexItems();
                        for(final CellIndex cell2: indexItems2) {
                            selection.onSelectionRemoved(cell2.index);
                        }
                        // onSelectionCleared fires once, after the loops, when any row or column
                        // item exists; index items alone do not trigger it.
                        if((length2 > 0) || (length3 > 0)) {
                            selection.onSelectionCleared();
                        }
                        // Data indices are sent only for modified states, after all selection
                        // callbacks.
                        if(selection instanceof DataListener) {
                            final DataListener data = (DataListener)selection;
                            if(state.modified) {
                                data.onDataIndices(DataUtils.toIntArray(state.itemIndices));
                            }
                        }
                    }
                    if(listener instanceof IndexListener) {
                        final IndexListener index = (IndexListener)listener;
                        if(state.hasLastItem()) {
                            index.onIndex(state.lastItem.index);
                        }
                    }
                    if(listener instanceof PositionListener) {
                        final PositionListener position = (PositionListener)listener;
                        // firstItem takes precedence: when it is present, onPosition gets its
                        // index and onStart is skipped even if a selected index exists.
                        if(state.hasFirstItem() || state.hasSelectedIndex()) {
                            if(state.hasFirstItem()) {
                                position.onPosition(state.firstItem.index);
                            } else if(state.hasSelectedIndex()) {
                                position.onStart();
                            }
                        }
                    }
                }
                listener.onHide();
                // Target data goes out after onHide: a DataListener receives the target string,
                // and a PageController paired with a SessionState receives pageUrls.
                if(state.hasTarget() && (listener instanceof DataListener)) {
                    ((DataListener)listener).onDataString(state.target);
                }
                if((state instanceof SessionState) && (listener instanceof PageController)) {
                    final SessionState session2 = (SessionState)state;
                    if(session2.hasTarget()) {
                        ((PageController)listener).setItems(session2.pageUrls);
                    }
                }
            }
        }
        // state notifications, each fired at most once except onCreate
        if((length > 0) && (states != null) && (stateListener != null)) {
            // stop, play and create only guard repeats, so onDestroy, onResume and onPause each
            // fire at most once, at the first matching state in sorted order.
            boolean stop = false;
            boolean play = false;
            boolean create = false;
            for(int l = 0; l < states.length; ++l) {
                if(!stop && states[ l ].required) {
                    stateListener.onDestroy();
                    stop = true;
                }
                // onCreate fires for every readOnly state and also sets stop, so a required state
                // that comes after a readOnly one yields no onDestroy; e.g. states [readOnly,
                // required] give only onCreate.
                if(states[ l ].readOnly) {
                    stateListener.onCreate();
                    stop = true;
                }
                if(!play && states[ l ].visited) {
                    stateListener.onResume();
                    play = true;
                }
                if(!create && states[ l ].locked) {
                    stateListener.onPause();
                    create = true;
                }
            }
        }
    }

    @Override
	public final Level getScreen() {
        // Returns the non-null resultInfo with the highest level, or null when the array is empty
        // or no state has one.
        final int length = items.length;
        Level result = null;
        for(int i = 0; i < length; ++i) {
            final Level info = items[ i ].resultInfo;
            // The strict comparison keeps the earlier state on a tie; e.g. levels 2, 5, 5 return
            // the first level-5 Level.
            if((info != null) && ((result == null) || ((result != null) && (info.level > result.level)))) {
                result = info;
            }
        }
        return result;
    }
}
