/*
 * Data for one list or grid entry, with final fields except the package-visible selected flag. The
 * views read the id, label, subtitle, count, icon and tag from it.
 */
package com.zenlaro.client.android.ui.commons.listener;

import android.graphics.Bitmap;

import com.bridelin.zenlaro.client.model2.Color2;

public final class ListItem {

  public final Object tag;
  /**
   * Used as the row view id by IconTextListView; GridViewContainer uses the list index instead.
   */
  final int id;
  public final Bitmap icon;
  public final String name;
  final String subtitle;
  final String label;
  /**
   * Shown as text: as a badge on grid icons and as "count > " in list rows. A blank count shows
   * nothing.
   */
  final String count;
  final Color2 iconStyle;
  final byte type;
  boolean selected = false;

  public ListItem(int id,
                  String name,
                  String subtitle,
                  String label,
                  String count,
                  Object tag,
                  Bitmap icon,
                  Color2 iconStyle,
                  byte type) {
    this.id = id;
    this.name = name;
    this.subtitle = subtitle;
    this.label = label;
    this.count = count;
    this.tag = tag;
    this.icon = icon;
    this.iconStyle = iconStyle;
    this.type = type;
  }

  /**
   * Sets the selected flag and fixes the type to 0.
   */
  public ListItem(int id,
                  String name,
                  String subtitle,
                  String label,
                  String count,
                  Object tag,
                  Bitmap icon,
                  Color2 iconStyle,
                  boolean selected) {
    this(id, name, subtitle, label, count, tag, icon, iconStyle, (byte)0);
    this.selected = selected;
  }
}
