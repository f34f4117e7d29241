/*
 * Focusable, clickable tile that inflates the listtile_item layout once and adds it as its only
 * child. It exposes that layout's icon, text, subtext and separator views for callers to fill. It
 * takes focus from keys but not in touch mode.
 */
package com.zenlaro.client.android.ui.commons.listtile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlaro.client.android.app.johndeere.R;

public class ListTileView extends LinearLayout {

  private static final String TAG = ListTileView.class.getSimpleName();

  public final ImageView icon;
  public final TextView text;
  public final TextView subText;
  public final View separator;

  public ListTileView(Context context) {
    super(context);
    setFocusable(true);
    setFocusableInTouchMode(false);
    setClickable(true);
    LinearLayout layout = (LinearLayout)((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.listtile_item, null);
    icon = (ImageView)layout.findViewById(R.id.ListTileIcon);
    text = (TextView)layout.findViewById(R.id.ListTileItemText);
    subText = (TextView)layout.findViewById(R.id.ListTileSubText);
    separator = layout.findViewById(R.id.ListTileSeparator);
    addView(layout);
  }
}
