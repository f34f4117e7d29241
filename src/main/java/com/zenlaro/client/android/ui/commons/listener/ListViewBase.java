/*
 * Base class for a scrollable vertical list. Subclasses turn each ListItem into a view in bindItem
 * and pass it to addItemView, which gives the row a state background and a key listener and adds a
 * hairline separator after it. Row clicks reach onClick, which passes non-null views on to the
 * subclass's onItemClick.
 */
package com.zenlaro.client.android.ui.commons.listener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.util.DisplayUtils;

import java.util.ArrayList;

public abstract class ListViewBase extends ScrollView implements View.OnClickListener {
  protected ListItemListener itemListener;
  protected LinearLayout content;
  protected Color2 primaryStyle;
  protected Color2 secondaryStyle;
  /**
   * In the themed constructor, columns and rowHeight hold row colors. The other constructor stores
   * its column count and row height in them, and addItemView passes both to the state drawable in
   * the same way.
   */
  protected int columns;
  protected int rowHeight;
  protected boolean selectable;
  /**
   * Color of the separator drawn after each row.
   */
  protected int backgroundColor;
  protected final LayoutInflater inflater;

  /**
   * Themed variant: it is selectable, and takes its row colors (the released one in columns, the
   * pressed one in rowHeight) and its separator color from the ColorScheme.
   */
  public ListViewBase(Context context, ColorScheme style, Color2 primStyle, Color2 secStyle, ListItemListener listener) {
    this(context, listener);
    selectable = true;
    columns = style.getBackground().getStart();
    rowHeight = style.getHighlightColor();
    backgroundColor = style.getBackgroundColor();
    primaryStyle = primStyle;
    secondaryStyle = secStyle;
    setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
  }

  /**
   * Non-selectable variant. It stores the given values as they are and sets no secondary style.
   */
  public ListViewBase(Context context, int numberOfColumns, Color2 pStyle, int rowHeight, int backgroundColor, ListItemListener listener) {
    this(context, listener);
    selectable = false;
    columns = numberOfColumns;
    this.rowHeight = rowHeight;
    this.backgroundColor = backgroundColor;
    primaryStyle = pStyle;
    secondaryStyle = null;
  }

  /**
   * Shared setup run by both public constructors. It builds the vertical content layout that holds
   * all rows and separators.
   */
  private ListViewBase(Context context, ListItemListener pListener) {
    super(context);
    itemListener = pListener;
    content = new LinearLayout(context);
    content.setContentDescription("ListViewContent");
    content.setFocusable(false);
    content.setFocusableInTouchMode(false);
    content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    content.setOrientation(LinearLayout.VERTICAL);
    setSmoothScrollingEnabled(false);
    addView(content);
    inflater = (LayoutInflater)getContext().getSystemService("layout_inflater");
  }

  /**
   * Binds the items in list order; an empty list adds nothing.
   */
  public final void addItems(ArrayList<ListItem> items) {
    for (ListItem listItem : items) {
      bindItem(listItem);
    }
  }

  @Override
  public void onClick(View view) {
    new StringBuilder("onClick view=").append(view);
    if (view != null) {
      onItemClick(view);
    }
  }

  public abstract void bindItem(ListItem listItem);

  public abstract void onItemClick(View view);

  public final void addItemView(View itemLayout) {
    // Each row gets its own state drawable, built from columns, rowHeight and selectable.
    ViewUtils.setBackground(itemLayout, ViewStyleFactory.createTintedStateDrawable(columns, rowHeight, selectable));
    content.addView(itemLayout);
    itemLayout.setOnKeyListener(new ListKeyListener(this));

    // Every row, the last one included, is followed by a full-width separator Dimens.hairlineWidth
    // high, so content holds two children per item.
    LinearLayout hairline = new LinearLayout(getContext());
    DisplayUtils.dpToPx(1.0F);
    hairline.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Dimens.hairlineWidth));
    hairline.setBackgroundColor(backgroundColor);
    content.addView(hairline);
  }

  /**
   * Removes rows and separators together. Listener and styles are kept, so addItems can refill the
   * list.
   */
  public final void clear() {
    content.removeAllViewsInLayout();
  }
}
