/*
 * Builds a list whose rows are each inflated from one of two layouts and filled from a ListItem
 * with an icon, a label, an optional subtitle and an optional count, then added through
 * ListViewBase.addItemView. The themed constructor uses the category row layout and a count color.
 * The second uses the dialog row layout, has no secondary style and leaves countStyle null. A row
 * reports its item id and tag to the ListItemListener when clicked and, from API 16, when it gains
 * focus in touch mode.
 */
package com.zenlaro.client.android.ui.commons.listener;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.util.ViewStyler;

public final class IconTextListView extends ListViewBase {

  private final int layoutResId;
  private final Color2 countStyle;


  public IconTextListView(Context context,
                          ColorScheme style,
                          Color2 pStyle,
                          Color2 sStyle,
                          Color2 countStyle,
                          ListItemListener listener) {
    super(context, style, pStyle, sStyle, listener);
    this.countStyle = countStyle;
    layoutResId = R.layout.listview_icon_text_item_movcat;
    setContentDescription("IconTextListViewContainer");
  }

  /**
   * Passes -1 as ListViewBase's column argument; addItemView later uses that stored value as the
   * first color of the row state drawable.
   */
  public IconTextListView(Context context,
                          Color2 pStyle,
                          int rowHeight,
                          int backgroundColor,
                          ListItemListener listener) {
    super(context, -1, pStyle, rowHeight, backgroundColor, listener);
    countStyle = null;
    layoutResId = R.layout.checkbox_search_dialog_icon_text_item;
    setContentDescription("IconTextListViewContainer");
  }

  /**
   * Every view lookup is null-checked, so a row layout may leave out any of the icon, text,
   * subtext or count views.
   */
  @Override
  public final void bindItem(ListItem item) {
    LinearLayout itemLayout = (LinearLayout)inflater.inflate(layoutResId, null);
    itemLayout.setContentDescription("ListItem");

    ImageView icon = (ImageView)itemLayout.findViewById(R.id.ListViewItemIcon);
    if ((icon != null) && (item.icon != null)) {
      icon.setImageBitmap(item.icon);
    }

    TextView text = (TextView)itemLayout.findViewById(R.id.ListViewItemText);
    if (text != null) {
      ViewStyler.applyTextDefaults(text, primaryStyle);
      text.setText(item.label);
    }

    TextView subText = (TextView)itemLayout.findViewById(R.id.ListViewItemSubText);
    if (subText != null) {
      // The subtitle view is removed when the subtitle is blank or there is no secondary style,
      // which is always the case with the second constructor.
      if (!StringUtils2.isBlank(item.subtitle) && (secondaryStyle != null)) {
        ViewStyler.applyTextDefaults(subText, secondaryStyle);
        subText.setText(item.subtitle);
      } else {
        ((ViewGroup)subText.getParent()).removeView(subText);
      }
    }

    TextView textCount = (TextView)itemLayout.findViewById(R.id.ListViewItemTextCount);
    if (textCount != null) {
      // A blank count leaves the count view as inflated. A count of 3 shows as "3 > ".
      if (!StringUtils2.isBlank(item.count)) {
        String count = item.count;
        ViewStyler.applyTextDefaults(textCount, countStyle);
        textCount.setText(count + " > ");
      }
    }

    // This id and tag are what onItemClick and ListFocusListener report.
    itemLayout.setId(item.id);
    itemLayout.setTag(item.tag);
    itemLayout.setOnClickListener(this);

    // Below API 16, rows get no focus setup and the item's selected flag is ignored.
    if (Build.VERSION.SDK_INT >= 16) {
      itemLayout.setFocusable(true);
      itemLayout.setFocusableInTouchMode(true);
      if (item.selected) {
        // The focus listener is attached only afterwards, so this request does not go through
        // ListFocusListener.
        itemLayout.requestFocus();
        itemLayout.setSelected(true);
      }
      itemLayout.setOnFocusChangeListener(new ListFocusListener(this, itemLayout));
    }

    addItemView(itemLayout);
  }

  /**
   * Plays the click sound before reporting the id and tag.
   */
  @Override
  public final void onItemClick(View notifierView) {
    playSoundEffect(android.view.SoundEffectConstants.CLICK);
    itemListener.onAction(notifierView.getId(), notifierView.getTag());
  }
}
