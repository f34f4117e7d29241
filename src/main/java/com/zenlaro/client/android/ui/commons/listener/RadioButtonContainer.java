/*
 * Vertical container that keeps at most one SelectionItem child selected. Each added SelectionItem
 * gets this container as its change listener, and onSelectionChanged deselects the other items and
 * reports the chosen view to the ValueCallback3. selectedIndex holds the chosen view's id, not its
 * child position. updateFirstSelection rereads the selection and flags the first SelectionItem
 * child.
 */
package com.zenlaro.client.android.ui.commons.listener;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.zenlaro.client.android.ui.commons.ValueCallback3;

public final class RadioButtonContainer extends LinearLayout implements SelectionListener {

  private final ValueCallback3 selectionListener;
  /**
   * Stays -1 until a selected item is added or reported.
   */
  private int selectedIndex;
  private SelectionItem firstSelectionItem;

  public RadioButtonContainer(Context context, ValueCallback3 listener) {
    super(context);
    selectedIndex = -1;
    setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    setOrientation(VERTICAL);
    setContentDescription("RadioButtonContainer");
    selectionListener = listener;
  }

  public final int getSelectedItemIdx() {
    return selectedIndex;
  }

  @Override
  public final void addView(View view) {
    // Appends at the end through the indexed overload, so selection tracking runs here too.
    addView(view, getChildCount());
  }

  @Override
  public final void addView(View view, int index) {
    if (view instanceof SelectionItem) {
      SelectionItem selectionItem = (SelectionItem)view;
      selectionItem.setSelectionItemChangedListener(this);
      // An item added already selected takes over selectedIndex, so the last such item added wins.
      if (selectionItem.isSelected()) {
        selectedIndex = selectionItem.getId();
      }
    }
    super.addView(view, index);
  }

  @Override
  public final void removeView(View view) {
    if (view != null && view.equals(firstSelectionItem)) {
      firstSelectionItem = null;
    }
    super.removeView(view);
  }

  @Override
  public final void onSelectionChanged(View targetView, int id, boolean selected) {
    // A repeat notification for the current id is ignored, so the callback fires once per change.
    // The selected argument is not checked.
    if (id != selectedIndex) {
      selectedIndex = id;
      int childCount = getChildCount();
      for (int i = 0; i < childCount; i++) {
        View currentView = getChildAt(i);
        // Children are compared by id, so children that share the chosen id stay selected.
        if (currentView instanceof SelectionItem && ((SelectionItem)currentView).getId() != id) {
          ((SelectionItem)currentView).setSelected(false);
        }
      }
      selectionListener.onValueBound(targetView, Boolean.TRUE);
    }
  }

  /**
   * Rescans the children: it takes the first selected SelectionItem's id, clears the flag on the
   * previously flagged first item, then flags the first SelectionItem child. At most one child
   * stays flagged.
   */
  public final void updateFirstSelection() {
    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View currentView = getChildAt(i);
      if (currentView instanceof SelectionItem && currentView.isSelected()) {
        // Here selectedIndex takes the view id, as elsewhere. If no child is selected,
        // it keeps its old value.
        selectedIndex = currentView.getId();
        break;
      }
    }

    for (int i = 0; i < childCount; i++) {
      View currentView = getChildAt(i);
      if (!(currentView instanceof SelectionItem))
        continue;
      if (firstSelectionItem != null) {
        firstSelectionItem.setIsFirstSelectionItem(false);
      }
      SelectionItem selectionItem = (SelectionItem)currentView;
      selectionItem.setIsFirstSelectionItem(true);
      firstSelectionItem = selectionItem;
      break;
    }

  }
}
