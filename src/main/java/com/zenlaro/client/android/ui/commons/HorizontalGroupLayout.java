/*
 * Builds a vertical stack of horizontal rows from a two-dimensional array of HorizontalGroupItem
 * and places views given by the caller into per-cell LinearLayout containers. The constructor
 * creates only the empty rows and an index from itemIdx to grid position. repopulate detaches the
 * old views, rebuilds the rows and the index from new cells, then picks for each indexed cell the
 * view at that item's index in the children list, sizes the container and the view from the item's
 * widths and the view's tags, and appends the container to its row.
 */
package com.zenlaro.client.android.ui.commons;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridelin.zenlaro.client.g.form.HorizontalGroupItem;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.commons.valuetext.ValueTextView;
import com.zenlaro.client.android.ui.textitem.MultiTextItem;
import com.zenlaro.client.android.ui.util.ViewStyler;

import java.util.Hashtable;
import java.util.List;

/**
 * Lays out items in rows of horizontal cells.
 */
public final class HorizontalGroupLayout extends LinearLayout {
    /**
     * The alignment pair is applied to every row's layout params, and the vertical value is also
     * applied to each cell container.
     */
    private final byte horizontalAlignment;
    private final byte verticalAlignment;
    private HorizontalGroupItem[][] cells;
    /**
     * Maps each item's itemIdx to its cell; indexPositions rebuilds it whenever the rows are
     * built.
     */
    private Hashtable<Integer, GridPosition> positionsById = new Hashtable<Integer, GridPosition>();
    private boolean padded;

    public HorizontalGroupLayout(Context context,
	    HorizontalGroupItem[][] cells, boolean padded,
	    byte horizontalAlignment, byte verticalAlignment) {
	super(context);
	this.setContentDescription("HorizontalGroupLayout");
	this.cells = cells;
	this.padded = padded;
	this.horizontalAlignment = horizontalAlignment;
	this.verticalAlignment = verticalAlignment;

	// With padded false, ViewStyler is used to turn the margins into padding; with padded true,
	// fixed top and bottom paddings are set.
	if (!padded)
	    ViewStyler.applyMarginsAsPadding(this);
	else
	    this.setPadding(0, Dimens.chipPaddingY, 0, Dimens.badgePaddingY);

	LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT,
		LinearLayout.LayoutParams.WRAP_CONTENT);
	this.setLayoutParams(rowLp);
	this.setOrientation(LinearLayout.VERTICAL);

	// The rows are created empty here, and cells are added only by repopulate.
	buildRows();
	indexPositions();
    }

    private void buildRows() {
	final int rowCount = cells.length;

	for (int row = 0; row < rowCount; row++) {
	    // HORIZONTAL row definition
	    LinearLayout llRow = new LinearLayout(this.getContext());
	    LinearLayout.LayoutParams llRowParams = new LinearLayout.LayoutParams(
		    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    llRow.setOrientation(LinearLayout.HORIZONTAL);
	    // Rows get top padding except the first and bottom padding except the last. Example: three
	    // rows give (0, badge), (chip, badge) and (chip, 0), and a single row gets none.
	    llRow.setPadding(0, (row == 0) ? 0 : Dimens.chipPaddingY, 0,
		    ((row + 1) == rowCount) ? 0 : Dimens.badgePaddingY);
	    ViewStyler.setLayoutGravityPair(llRowParams, this.horizontalAlignment, this.verticalAlignment);

	    llRow.setLayoutParams(llRowParams);
	    this.addView(llRow);
	}
    }

    private void indexPositions() {
	positionsById.clear();
	for (int row = 0; row < cells.length; row++) {
	    HorizontalGroupItem[] rowItems = cells[row];

	    for (int col = 0; col < rowItems.length; col++) {
		HorizontalGroupItem item = cells[row][col];
		// A null cell throws here. A repeated itemIdx keeps only its last position in row-major
		// order, because put overwrites the earlier entry.
		positionsById.put(item.itemIdx, new GridPosition(row, col));
	    }
	}
    }

    public final void repopulate(HorizontalGroupItem[][] cells,
	    List<View> children) {
	this.cells = cells;

	final int rowCount = getChildCount();

	for (int i = 0; i < rowCount; i++) {
	    LinearLayout rowLayout = (LinearLayout) getChildAt(i);
	    final int cellCount = rowLayout.getChildCount();

	    // Item views are detached from their old containers first, because a view that still has a
	    // parent cannot be added to a new container.
	    for (int j = 0; j < cellCount; j++) {
		((ViewGroup) rowLayout.getChildAt(j)).removeAllViews();
	    }

	    rowLayout.removeAllViewsInLayout();
	}

	// The old rows are dropped and rebuilt from the new cells, so the row count follows cells and
	// not the previous layout.
	this.removeAllViews();

	buildRows();
	indexPositions();

	for (int row = 0; row < cells.length; row++) {
	    HorizontalGroupItem[] rowItems = cells[row];

	    for (int col = 0; col < rowItems.length; col++) {
		
		int elementIndex = cells[row][col].itemIdx;
		
		// children is indexed by itemIdx, so it must hold an entry at every index that the cells
		// use.
		View singleElement = children.get(elementIndex);
				
		GridPosition pos = positionsById.get(elementIndex);

		// Earlier occurrences of a repeated itemIdx are skipped; the view is placed once.
		if (pos.row != row || pos.column != col)
		    continue;

		int realRow = pos.row;
		int realCol = pos.column;

		HorizontalGroupItem[] realRowItems = this.cells[realRow];
		HorizontalGroupItem item = realRowItems[realCol];

		// Every cell except the last one in its row is compressible, and a compressible
		// fixed-width cell gets a large right margin.
		boolean compressible = (realCol + 1) != realRowItems.length;

		//check if the view is a MultiTextItem
		boolean isTextItem = (singleElement instanceof MultiTextItem);		

		if (item == null)
		    continue;

		// CELL container definition		
		LinearLayout cellContainer = new LinearLayout(this.getContext());
		LinearLayout.LayoutParams cellContainerLp;
		

		// WEIGHTED cells
		LinearLayout.LayoutParams valLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams labelLp = null;
		
		// A valueItemWidth of -1 gives a weighted cell with width 0 and weight 1, so the weighted
		// cells in a row split its free width evenly.
		if (item.valueItemWidth == -1) {
		    // CELL DEFINITION
			cellContainerLp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		    
		    Byte colConstraint = (Byte)singleElement.getTag(R.id.tag_constraint);
		    
		    // A constraint tag of 14 gives the value part weight 0, so it takes no share of the
		    // cell's free width.
		    if(colConstraint != null && colConstraint == 14)
		    	valLp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0);
		    else
		    	valLp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		    
		    labelLp = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1);
		} else {

		    // Fixed cells use layoutWidth. The value part stays wrap-content unless layoutWidth
		    // equals valueItemWidth; in that case a MultiTextItem tagged with column size 2 gets
		    // exactly valueItemWidth and any other view gets width 0.
		    cellContainerLp = new LinearLayout.LayoutParams(
			    item.layoutWidth,
			    LayoutParams.WRAP_CONTENT);
		    if (compressible)
			cellContainerLp.rightMargin = Dimens.spacingLarge;

		    if (item.layoutWidth == item.valueItemWidth) {
			
			Byte columnSizeCode = (Byte)singleElement.getTag(R.id.tag_col_size_type);
			
			valLp = isTextItem && columnSizeCode != null && columnSizeCode == 2
				? new LinearLayout.LayoutParams(item.valueItemWidth,
					LayoutParams.WRAP_CONTENT)
				: new LinearLayout.LayoutParams(0,
					LayoutParams.WRAP_CONTENT);
		    }
		
		    // In fixed cells the label part always gets a width of valueItemWidth.
		    labelLp = new LayoutParams(item.valueItemWidth,
			    LayoutParams.WRAP_CONTENT);
		}

		ViewStyler.setLayoutGravityPair(cellContainerLp, item.alignment, HorizontalGroupLayout.this.verticalAlignment);
		
		cellContainer.setLayoutParams(cellContainerLp);		
		
		// For a MultiTextItem, valLp goes to its first child and labelLp to its second. Its own
		// layout params must be LinearLayout.LayoutParams for the gravity calls below.
		if(isTextItem) {
			
			((MultiTextItem)singleElement).setPadding(0, 0, 0, 0);
			
			LinearLayout textItemLl = (LinearLayout)((MultiTextItem)singleElement).getChildAt(0);
			
			View firstChild = textItemLl.getChildAt(0);
			
			View secondChild = textItemLl.getChildAt(1);
			
			// collapse the value part when both texts are blank
			if((firstChild instanceof ValueTextView) && (secondChild instanceof ValueTextView)) {
				
				String text1 = ((ValueTextView)firstChild).getText().toString();				
				
				String text2 = ((ValueTextView)secondChild).getText().toString();	
				
				if(StringUtils2.isBlank(text1) && StringUtils2.isBlank(text2))
					valLp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			}
			
			((MultiTextItem)singleElement).getChildAt(0).setLayoutParams(valLp);
			
			((MultiTextItem)singleElement).getChildAt(1).setLayoutParams(labelLp);
			
			((MultiTextItem)singleElement).updateLayout(true);
					
			ViewStyler.setTextItemGravity(((MultiTextItem)singleElement), ((LinearLayout.LayoutParams)((MultiTextItem)singleElement).getLayoutParams()).gravity, item.alignment);
			
			ViewStyler.setLayoutGravity(((LinearLayout.LayoutParams)((MultiTextItem)singleElement).getLayoutParams()), item.alignment);
		}
		else {
			// Other views take labelLp directly, and the alignment is applied to the container.
			singleElement.setLayoutParams(labelLp);
			ViewStyler.setContainerGravity(cellContainer, item.alignment);
		}
		
		// nest layout
		cellContainer.addView(singleElement);
		// The container gets itemIdx as its id, so a cell can be found with findViewById.
		cellContainer.setId(elementIndex);

		// Containers are appended, so a row's cells appear in the order in which their columns are
		// visited.
		LinearLayout containingRow = (LinearLayout) getChildAt(realRow);
		containingRow.addView(cellContainer);
	    }
	}
    }
}
