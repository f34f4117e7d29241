/*
 * Builds a scrollable grid of tappable icon cells from ListItems. setItems inflates rows of
 * equal-width cells into a vertical container and makes this class the click and touch listener of
 * each filled cell, alongside a GridKeyListener and a GridFocusListener. renderIcon composes each
 * cell image by drawing a background bitmap, centering the item icon on it and optionally adding a
 * count badge. Touch and focus changes call updateIconState, which finds the item by the cell's
 * view id and redraws the cell with the other background. Clicks report that id and the item's tag
 * to the ListItemListener.
 */
package com.zenlaro.client.android.ui.commons.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

import java.util.ArrayList;

public class GridViewContainer extends ScrollView implements View.OnClickListener, View.OnTouchListener {

  private final String TAG = GridViewContainer.class.getSimpleName();

  /**
   * Holds one inflated row layout per grid row. setItems appends rows to it and never removes
   * earlier ones.
   */
  public final LinearLayout container;

  /**
   * List from the latest setItems call. Cell view ids are indexes into this list.
   */
  private ArrayList<ListItem> items;
  private boolean showIcons;
  /**
   * selectedIcon (getIconBitmap(false)) is the resting cell background. unselectedIcon
   * (getIconBitmap(true)) is drawn while a cell is pressed or focused.
   */
  private final Bitmap unselectedIcon;
  private final Bitmap selectedIcon;
  private final Color2 primaryColor;
  private final Color2 secondaryColor;
  private final LayoutInflater inflater;
  private final ListItemListener listener;
  private final ColorScheme style;
  /**
   * Badge text size in dp; renderIcon converts it to pixels when drawing.
   */
  private final int textSize;

  public GridViewContainer(Context context,
                           ColorScheme style,
                           ValueProvider iconProvider,
                           Color2 primaryColor,
                           Color2 secondaryColor,
                           ListItemListener listener) {
    super(context);
    this.textSize = 12;
    this.items = new ArrayList<>();
    // 6 dp of padding. The container uses half of it, 3 dp, on its left, right and bottom, and
    // none on top.
    int padding = (int)DisplayUtils.dpToPx(6);
    container = new LinearLayout(context);
    container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    container.setOrientation(LinearLayout.VERTICAL);
    container.setPadding(padding/2, 0, padding/2, padding/2);
    container.setFocusableInTouchMode(false);
    container.setFocusable(false);
    addView(container);
    this.primaryColor = primaryColor;
    this.secondaryColor = secondaryColor;
    this.showIcons = true;
    this.selectedIcon = (Bitmap)iconProvider.getIconBitmap(false);
    this.unselectedIcon = (Bitmap)iconProvider.getIconBitmap(true);
    this.listener = listener;
    this.style = style;
    inflater = (LayoutInflater)getContext().getSystemService("layout_inflater");
    setContentDescription("GridViewContainer");
  }

  /**
   * Requires columns greater than zero, because the row count divides by it. Each call appends a
   * new set of rows without clearing the old ones.
   */
  public final void setItems(int columns, ArrayList<ListItem> items) {
    this.items = items;
    int nrOfItems = this.items.size();
    // Rounds up. For example, 7 items in 3 columns give 7 / 3 = 2 rows plus 1 for the remainder,
    // so 3 rows, and the last two cells of row 3 stay empty.
    int nrOfItemRows = nrOfItems / columns;
    if (nrOfItems % columns > 0) {
      nrOfItemRows++;
    }
    for (int iRow = 0; iRow < nrOfItemRows; iRow++) {
      LinearLayout itemRow = (LinearLayout)inflater.inflate(R.layout.main_menu_category_gridview_row, null);
      itemRow.setFocusable(false);
      for (int iCol = 0; iCol < columns; iCol++) {
        LinearLayout cellView = (LinearLayout)inflater.inflate(R.layout.main_menu_category_gridview_icon, null);
        // A width of 0 with weight 1 splits each row equally among its columns.
        cellView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        cellView.setFocusable(true);
        LinearLayout icon = (LinearLayout)cellView.findViewById(R.id.MainMenuCategoryScreenGridViewIcon);
        ImageView image = (ImageView)cellView.findViewById(R.id.MainMenuCategoryScreenGridViewIconImage);
        TextView caption = (TextView)cellView.findViewById(R.id.MainMenuCategoryScreenGridViewIconText);
        ViewStyler.applyTextViewStyle(caption, this.primaryColor, (byte)2);
        caption.setGravity(caption.getGravity() | Gravity.TOP);
        caption.setLines(2);
        caption.setEllipsize(TextUtils.TruncateAt.END);
        ListItem item = null;
        Bitmap img = null;
        String text = null;
        // Row-major index. With 3 columns, row 1 column 2 holds item 5.
        int currentItemIndex = iCol + iRow * columns;

        if (currentItemIndex < this.items.size()) {
          item = this.items.get(iCol + iRow * columns);
          // Without icons the cell's image is set to null.
          if (this.showIcons) {
            img = renderIcon(item.icon, selectedIcon, item.count, this.style);
          }
          text = item.label;
        }
        if (item != null) {
          image.setImageBitmap(img);
          caption.setText(text);
          icon.setOnClickListener(this);
          icon.setOnTouchListener(this);
          icon.setOnKeyListener(new GridKeyListener(this));
          icon.setOnFocusChangeListener(new GridFocusListener(this));
          // The list index doubles as the view id, so onClick can report it and updateIconState
          // can look the item up again.
          icon.setId(currentItemIndex);
          icon.setTag(item.tag);
        } else {
          image.setImageBitmap(null);
          caption.setText("");
          // Padding cells after the last item stay blank, are not focusable and get no listeners.
          cellView.setFocusable(false);
        }
        itemRow.addView(cellView);
      }
      container.addView(itemRow);
    }
  }

  /**
   * Pressing redraws the cell with unselectedIcon, and up, cancel or outside redraws it with
   * selectedIcon.
   */
  @Override
  public boolean onTouch(View touchedView, MotionEvent event) {
    if (touchedView != null) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          updateIconState(touchedView, false);
          break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_OUTSIDE:
          updateIconState(touchedView, true);
      }
    }
    // Returns false so the touch is not consumed and the click listener still fires.
    return false;
  }

  /**
   * Returns a new ARGB_8888 bitmap. For example, a 60x60 bgIcon gives padding 10 and an 80x70
   * result with the background drawn at (10,10). A 40x40 item icon is then drawn at 10 + (60 - 40)
   * / 2 = 20 on both axes.
   */
  private Bitmap renderIcon(Bitmap itemIcon, Bitmap bgIcon, String iconLabel, ColorScheme style) {
    Bitmap.Config bmpConfig = Bitmap.Config.ARGB_8888;
    Paint globalAntiAliasPaint = new Paint();
    globalAntiAliasPaint.setAntiAlias(true);
    int bmpWidth = bgIcon.getWidth();
    int bmpHeight = bgIcon.getHeight();
    int padding = bmpWidth / 6;
    int imgWidth = bmpWidth + 2 * padding;
    // Padding is added on the left, right and top only.
    int imgHeight = bmpHeight + 1 * padding;
    Bitmap result = Bitmap.createBitmap(imgWidth, imgHeight, bmpConfig);
    Canvas canvas = new Canvas(result);
    canvas.drawBitmap(bgIcon, padding, padding, globalAntiAliasPaint);
    if (itemIcon != null) {
      float imageXPos = padding + (bmpWidth - itemIcon.getWidth()) / 2.0f;
      float imageYPos = padding + (bmpHeight - itemIcon.getHeight()) / 2.0f;
      canvas.drawBitmap(itemIcon, imageXPos, imageYPos, globalAntiAliasPaint);
    }
    // The badge is drawn only for a non-blank count.
    if (!StringUtils2.isBlank(iconLabel)) {
      Paint labelBgPaint = new Paint();
      labelBgPaint.setColor(style.getBadgeColor());
      labelBgPaint.setAntiAlias(true);
      Paint labelPaint = new Paint();
      labelPaint.setAntiAlias(true);
      labelPaint.setColor(this.secondaryColor.argb);
      labelPaint.setTextSize(DisplayUtils.dpToPx(textSize));
      labelPaint.setTextAlign(Paint.Align.RIGHT);
      Typeface bold = Typeface.create(labelPaint.getTypeface(), Typeface.BOLD);
      labelPaint.setTypeface(bold);
      // The badge anchor is the top-right corner of the background bitmap, at (70,10) in the 60x60
      // example.
      PointF origin = new PointF(bmpWidth + padding, padding);
      float labelWidth = labelPaint.measureText(iconLabel);
      float width01 = labelPaint.measureText("0");
      float ascent = Math.abs(labelPaint.getFontMetrics().ascent);
      // The rounded rectangle reaches from the text's measured width left of the anchor to one "0"
      // width right of it, and spans 0.6 of the font ascent above and below the anchor line.
      RectF rc = new RectF(origin.x - labelWidth, origin.y - ascent * 0.6f, width01 + origin.x, origin.y + ascent * 0.6f);
      canvas.drawRoundRect(rc, 2, 2, labelBgPaint);
      globalAntiAliasPaint.setStyle(Paint.Style.STROKE);
      canvas.drawRoundRect(rc, 2, 2, labelBgPaint);
      // Text is right aligned, so it ends half a padding right of the anchor, with its baseline
      // half a padding below it.
      canvas.drawText(iconLabel, origin.x + padding * 0.5f, origin.y + padding * 0.5f, labelPaint);
    }
    return result;
  }

  /**
   * Reports the cell's item index (its view id) and the item's tag.
   */
  @Override
  public void onClick(View notifierView) {
    if (notifierView != null) {
      this.listener.onAction(notifierView.getId(), notifierView.getTag());
    }
  }

  /**
   * With isDown true, selectedIcon is used only when showIcons is set, and otherwise nothing is
   * redrawn; with isDown false, unselectedIcon is used. touchedView must be a LinearLayout whose
   * first child is the ImageView and whose id is a valid index into items.
   */
  void updateIconState(View touchedView, boolean isDown) {
    ImageView image = (ImageView)((LinearLayout)touchedView).getChildAt(0);
    Bitmap itemIcon = items.get(touchedView.getId()).icon;
    Bitmap bgIcon = null;
    if (isDown) {
      if (showIcons) {
        bgIcon = selectedIcon;
      }
    } else {
      bgIcon = unselectedIcon;
    }
    // Items without an icon of their own keep the image that setItems drew.
    if (itemIcon != null && bgIcon != null) {
      Bitmap newImage = renderIcon(itemIcon, bgIcon, items.get(touchedView.getId()).count, this.style);
      image.setImageBitmap(newImage);
      image.invalidate();
    }
  }
}
