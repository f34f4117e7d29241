/*
 * Column header that shows a label and a sort icon and, when sortable, tells its registered sort
 * listeners which column to sort when tapped. The label, the icon and the header itself all send
 * clicks to the same handler. onFinishInflate must run before bind, since it finds the label and
 * icon. bind must run before setSorted, setSortOrder or a click, because the icon choice reads the
 * icon provider that bind stores.
 */
package com.zenlaro.client.android.ui.table;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridelin.app.icons.Density;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.util.ViewStyler;

import java.util.ArrayList;
import java.util.List;

public class TableColumnHeader extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * Starts true, so an unbound header counts as sortable.
     */
    private boolean sortable = true;
    private boolean ascending = true;
    private int sortColumn;
    private final List<SortListener> sortListeners = new ArrayList();
    private boolean sorted;
    /**
     * Read by HeaderLayoutListener; when false, the label is held to one line and trimmed to fit.
     */
    boolean wrapText;
    /**
     * Also read and changed by HeaderLayoutListener, which may replace its text with an ellipsized
     * version.
     */
    TextView label;
    private ValueProvider sortIcons;
    private ImageView sortIcon;

    public TableColumnHeader(final Context context) {
        super(context);
    }

    public TableColumnHeader(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.sortIcon = (ImageView) findViewById(R.id.TableSortIcon);
        this.label = (TextView) findViewById(R.id.TableColumnHeaderLabel);
        int paddingTop = this.label.getPaddingTop();
        // Keeps the inflated top padding and replaces the other three sides with the shared
        // Dimens values.
        this.label.setPadding(Dimens.rowPaddingStart, paddingTop, Dimens.rowPaddingEnd, Dimens.spacingSmall);
        // Registers the listener that ellipsizes the label after layout when wrapping is off.
        this.label.getViewTreeObserver().addOnGlobalLayoutListener(new HeaderLayoutListener(this));
        this.sortIcon.setOnClickListener(this);
        this.label.setOnClickListener(this);
        setOnClickListener(this);
    }

    public final void bind(ColorScheme scheme, ValueProvider icons, Color2 textColor, byte textStyle, boolean isSortable, boolean isSorted, boolean isAscending, String text, int sortCol, int height, boolean wrapText) {
        setBackgroundColor(scheme.getHeaderColor());
        setMinimumHeight(height);
        sortIcons = icons;
        ViewStyler.applyTextViewStyle(label, textColor, textStyle);
        label.setGravity(label.getGravity() | Gravity.CENTER_VERTICAL);
        label.setText(text);
        label.setMinimumHeight(height);
        sortColumn = sortCol;
        sortable = isSortable;
        final int dimensNear2;
        // A sortable header adds the amount density2 scales to for this screen on top of
        // rowPaddingStart.
        if (sortable) {
            dimensNear2 = Dimens.rowPaddingStart + Density.density2.scale(this.getContext().getResources().getDisplayMetrics().density);
        } else {
            dimensNear2 = Dimens.rowPaddingStart;
        }
        final int paddingRight;
        // With a sortable header and text style 2, the end padding matches the start padding;
        // otherwise it is rowPaddingEnd.
        if (sortable && textStyle == 2) {
            paddingRight = dimensNear2;
        } else {
            paddingRight = Dimens.rowPaddingEnd;
        }
        label.setPadding(dimensNear2, label.getPaddingTop(), paddingRight, label.getPaddingBottom());
        ascending = isAscending;
        // setSorted refreshes the icon, so sortable and ascending must be set before this call.
        setSorted(isSorted);
        this.wrapText = wrapText;
        // A non-wrapping label is kept to one line ending in an ellipsis; HeaderLayoutListener
        // later adjusts the text to the real width.
        if (!this.wrapText) {
            label.setLines(1);
            label.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    public final void addSortListener(final SortListener listener) {
        sortListeners.add(listener);
    }

    public void setSorted(boolean isSorted) {
        sorted = isSorted;
        updateSortIcon();
        invalidate();
    }

    private void updateSortIcon() {
        // Not sortable shows no icon. Sorted shows the ascending or descending icon according to
        // direction. Sortable but unsorted shows the generic sortable icon.
        if (!sortable) {
            sortIcon.setImageBitmap(null);
        } else if (sorted) {
            if (ascending) {
                sortIcon.setImageBitmap((Bitmap) sortIcons.getSortAscendingIcon());
            } else {
                sortIcon.setImageBitmap((Bitmap) sortIcons.getSortDescendingIcon());
            }
        } else {
            sortIcon.setImageBitmap((Bitmap) sortIcons.getSortableIcon());
        }
    }

    /**
     * Changes only the direction and redraws the icon; no listener is told.
     */
    public void setSortOrder(boolean order) {
        ascending = order;
        updateSortIcon();
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Never consumes a touch event.
        return false;
    }

    public void onClick(View v) {
        // An unsortable header ignores the click. Otherwise it marks itself sorted without
        // redrawing the icon, and each listener gets the same column index in the order it was
        // added.
        if (sortable) {
            requestFocus();
            sorted = true;
            for (final SortListener listener : sortListeners) {
                listener.onSort(sortColumn);
            }
        }
    }
}
