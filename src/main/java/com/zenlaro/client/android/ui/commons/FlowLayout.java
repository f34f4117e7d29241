/*
 * Arranges children left to right in lines and starts a new line when the next cell would pass the
 * inner width. Each added view is first wrapped in its own LinearLayout cell. onMeasure walks the
 * cells once, sets their spacing padding, measures each one and sums line widths and heights into
 * this view's size. onLayout then rebuilds the lines, lineHeights and lineStarts lists from the
 * measured sizes, offsets each line by the horizontal gravity and the whole block by the vertical
 * gravity, and places each cell. The wrapPending flag links the two passes: onLayout sets it, and
 * the next onMeasure reads and clears it.
 */
package com.zenlaro.client.android.ui.commons;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenlaro.client.android.ui.commons.spacer.SpacerView;
import com.zenlaro.client.android.ui.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/** 
 * Lays out its children in rows and wraps to the next row when a row is full.
 * Children can specify their vertical gravity, and each added child is placed in its own cell.
 */
public class FlowLayout extends ViewGroup {

	// The content of each line.
    public final List<List<View>> lines = new ArrayList<List<View>>();
    // The heights of each line.
    public final List<Integer> lineHeights = new ArrayList<Integer>();
    // The start offsets of each line.
    public final List<Integer> lineStarts = new ArrayList<Integer>();
    // Spacing around the cells.
    public int verticalSpacing = 0;
    /**
     * Both spacings are applied as padding on each cell in onMeasure rather than as gaps in the
     * line arithmetic; the char constructor sets them to 3dp in pixels.
     */
    public int horizontalSpacing = 0;
    /**
     * Set to true at the start of each onLayout. While it is true, onMeasure gives cells top
     * padding, and the first overflow of a line clears it and re-measures that cell without the
     * top padding.
     */
    protected boolean wrapPending = false;

	/**
	 * Children added without params get MATCH_PARENT in both directions, so onLayout re-measures
	 * them to their line's height, and their gravity stays -1.
	 */
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		
		return new FlowLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Params from XML or from another ViewGroup are turned into FlowLayoutParams, because
	 * onMeasure and onLayout cast every child's params to that type.
	 */
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
	
		return new FlowLayoutParams(getContext(), attrs);
	}

	@Override
	public LayoutParams generateLayoutParams(LayoutParams lp) {
		
		return new FlowLayoutParams(lp);
	}

	/**
	 * The horizontal part sets where each line starts and the vertical part shifts the whole
	 * block. START masks to LEFT in onLayout. Writing this field directly skips the defaults and
	 * the requestLayout that setGravity applies.
	 */
	public int gravity = (supportsRelativeGravity() ? Gravity.START : Gravity.LEFT) | Gravity.TOP;

	/**
	 * Kept so that addView can create the LinearLayout wrapper cells.
	 */
	public Context context;

    /**
     * Sets both spacings to 3dp converted to pixels; the public constructor reaches this one
     * through the private byte overload, which passes '\0'.
     */
    public FlowLayout(Context context, char zeroproof) {
    	
        super(context, null, 0);
        this.context = context;
        
        verticalSpacing = (int) DisplayUtils.dpToPx(3.0F);
        horizontalSpacing = (int) DisplayUtils.dpToPx(3.0F);
    }

    public FlowLayout(Context context) {
    	
        this(context, (byte) 0);
    	this.context = context;
    }

    private FlowLayout(Context context, byte zeroproof) {
    	
        this(context, '\0');
    	this.context = context;
    }
    
	/**
	 * Wraps the child in a new LinearLayout cell with wrap-content size and CENTER_VERTICAL
	 * gravity and adds that cell, so the flow arranges the wrappers rather than the given views.
	 */
	@Override
	public void addView(View child) {
		
		LinearLayout llCol = new LinearLayout(context);
		FlowLayoutParams llColLp = new FlowLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llColLp.gravity = Gravity.CENTER_VERTICAL;
		llCol.setLayoutParams(llColLp);
		llCol.addView(child);
		super.addView(llCol);
	}

	@Override
	public void addView(View child, int index) {
		
		LinearLayout llCol = new LinearLayout(context);
		FlowLayoutParams llColLp = null;
		
		// Spacers and horizontal groups get a MATCH_PARENT cell, which onMeasure measures at the
		// full inner width, so each of them takes a whole line.
		if(child instanceof SpacerView || child instanceof HorizontalGroupLayout)
			llColLp = new FlowLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		else
			llColLp = new FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		llColLp.gravity = Gravity.CENTER_VERTICAL;
		llCol.setLayoutParams(llColLp);
		llCol.addView(child);
		super.addView(llCol, index);
	}
	
	/**
	 * Wraps the child as the other overloads do and passes the width and height on to ViewGroup.
	 */
	@Override
	public void addView(View child, int width, int height) {
		
		LinearLayout llCol = new LinearLayout(context);
		FlowLayoutParams llColLp = new FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llColLp.gravity = Gravity.CENTER_VERTICAL;
		llCol.setLayoutParams(llColLp);
		llCol.addView(child);
		super.addView(llCol, width, height);
	}
	
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	
        // The superclass call only sets a default size; setMeasuredDimension at the end sets the
        // final one.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // selfWidth is the room inside the horizontal padding that each line may fill; selfHeight
        // keeps the full spec size with padding included.
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int width = 0;
        // height starts with the vertical padding and grows by the height of each finished line.
        int height = getPaddingTop() + getPaddingBottom();
        int lineHeight = 0;
        int lineWidth = 0;
        int count = getChildCount();
        
        for (int i = 0; i < count; i++) {
        	
            View child = getChildAt(i);

            // Each cell gets left padding horizontalSpacing and bottom padding verticalSpacing.
            // While wrapPending is set it also gets top padding, and the last cell also gets right
            // padding.
            if (wrapPending) {

            	if (i != count-1) 
            		child.setPadding(horizontalSpacing, verticalSpacing, 0, verticalSpacing);
            	else
            		child.setPadding(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacing);
            		
                	
            } else {
            	
            	if (i != count-1) 
            		child.setPadding(horizontalSpacing,0, 0, verticalSpacing);
            	else
            		child.setPadding(horizontalSpacing,0, horizontalSpacing, verticalSpacing);
            }
            
            boolean lastChild = i == count - 1;
        
            // GONE cells take no space, but a GONE last cell still has to close the open line,
            // because the lastChild check further down is not reached for it.
            if (child.getVisibility() == View.GONE) {
           
                if(lastChild){
                    width = Math.max(width, lineWidth);
                    height += lineHeight;
                }

                continue;

            } else {
            	
           	
                // The explicit child.measure call below replaces this measurement, and the wrap
                // test reads that later result.
                measureChildWithMargins(child, widthMeasureSpec, lineWidth, heightMeasureSpec, height);
                
            }
            
			FlowLayoutParams layoutParams = (FlowLayoutParams) child.getLayoutParams();
			
			// Wrap-content cells may use up to the inner width, MATCH_PARENT cells get exactly the
			// inner width minus their margins, and fixed widths are used exactly.
			int childWidthSpec = MeasureSpec.AT_MOST;
			
			int childWidth = selfWidth;

			if (layoutParams.width == LayoutParams.MATCH_PARENT) {
				
				childWidthSpec = MeasureSpec.EXACTLY;
				childWidth = selfWidth - (layoutParams.leftMargin + layoutParams.rightMargin);
				
			} else if (layoutParams.width >= 0) {
				
				childWidthSpec = MeasureSpec.EXACTLY;
				childWidth = layoutParams.width;
			}
            
            int childHeightSpec = MeasureSpec.AT_MOST;
            int childHeight = selfHeight;

            // Fixed heights are exact, an UNSPECIFIED parent passes UNSPECIFIED, and in all other
            // cases the cell may use up to the full spec height.
            if (layoutParams.height >= 0) {
            	
                childHeightSpec = MeasureSpec.EXACTLY;
                childHeight = layoutParams.height;
                
            } else if (modeHeight == MeasureSpec.UNSPECIFIED) {
            	
                childHeightSpec = MeasureSpec.UNSPECIFIED;
                childHeight = 0;
            }
            
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, childWidthSpec),
                    MeasureSpec.makeMeasureSpec(childHeight, childHeightSpec));
            
            int childWidthWithMargins = child.getMeasuredWidth()
                    + layoutParams.leftMargin + layoutParams.rightMargin;
            
            if (lineWidth + childWidthWithMargins > selfWidth) {
            	
            	if (wrapPending) {
            		
            		// measure the same child again without the top padding
                	wrapPending = false;
                	// Decrementing i makes the loop revisit this cell, which is now padded without
                	// top spacing; the line is not broken on this pass.
                	i--;
                	continue;
                	
            	} else {
            		
                    // Closes the line by recording its width and adding its height, then starts
                    // the new line with this cell's width and height.
                    width = Math.max(width, lineWidth);
                    lineWidth = childWidthWithMargins;
                    height += lineHeight;
                    lineHeight = child.getMeasuredHeight() + layoutParams.topMargin
                            + layoutParams.bottomMargin;
                    
            	}
                
            } else {
            	
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight()
                        + layoutParams.topMargin + layoutParams.bottomMargin);
                lineWidth += childWidthWithMargins;
                
            }
            
            // The last visible cell closes the open line, since no later overflow will do it.
            if (lastChild) {
            	
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
        }
        
        // In EXACTLY modes the spec size is reported; otherwise the content size with padding is
        // reported.
        width += getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : width,
                modeHeight == MeasureSpec.EXACTLY ? selfHeight : height);
    }
    
 
	@Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
		
		// Re-arms the top-padding phase for the next onMeasure pass; nothing in this method reads
		// the flag.
		wrapPending = true;
        
        lines.clear();
        lineHeights.clear();
        lineStarts.clear();
        // The wrap test below uses the view width inside the horizontal padding, as in onMeasure.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight();
        int alignment = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        float nextX = 0f;

        switch (alignment) {
        
        	case Gravity.LEFT:
                nextX = 0;
                break;

            case Gravity.CENTER_HORIZONTAL:
                nextX = 0.5f;
                break;
                
            case Gravity.RIGHT:
                nextX = 1;
        }

        int lineHeight = 0;
        int lineWidth = 0;
        // positionY adds the line heights to the top padding, giving the bottom edge of the block
        // that the vertical gravity uses.
        int positionY = getPaddingTop();
        List<View> lineViews = new ArrayList<View>();

        for (int i = 0; i < getChildCount(); i++) {
        	
            View child = getChildAt(i);

            if (child.getVisibility() == View.GONE) {
                continue;
            }
            
            FlowLayoutParams layoutParams = (FlowLayoutParams) child.getLayoutParams();

            final int childWidth = child.getMeasuredWidth()
                    + layoutParams.leftMargin + layoutParams.rightMargin;
            
            final int childHeight = child.getMeasuredHeight()
                    + layoutParams.topMargin + layoutParams.bottomMargin;

            // Uses the same wrap rule as onMeasure on the measured sizes. If the first cell
            // already overflows, an empty zero-height line is recorded first.
            if (lineWidth + childWidth > width) {

                lineHeights.add(lineHeight);
                lines.add(lineViews);
                lineStarts.add((int)((width - lineWidth) * nextX) + getPaddingLeft());

                // need to start a new line
                positionY += lineHeight;
                lineHeight = 0;
                lineWidth = 0;
                lineViews = new ArrayList<View>();
            }
            
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            lineViews.add(child);
        }
        
        // The open line is always recorded after the loop, so lines holds at least one entry,
        // which may be empty, even when there are no children.
        lineHeights.add(lineHeight);
        lines.add(lineViews);
        lineStarts.add((int)(nextX * (width - lineWidth)) + getPaddingLeft());
        
        positionY += lineHeight;

        int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int startTop = 0;
        
        // Example: a height of 500 and positionY 300 give startTop 200 for BOTTOM and 100 for
        // CENTER_VERTICAL, and any other vertical gravity leaves 0. The bottom padding is not
        // counted in positionY.
        switch (verticalGravity) {
        
            case Gravity.BOTTOM:
                startTop = height - positionY;
                break;
                
            case Gravity.CENTER_VERTICAL:
                startTop = (height - positionY) / 2;
                break;
        }
        
        final int linesGoal = lines.size();
        // xPosition holds the top y of the current line; it starts at the top padding and grows by
        // each line's height.
        int xPosition = getPaddingTop();
        
        for (int i2 = 0; i2 < linesGoal; i2++) {
            lineHeight = lineHeights.get(i2);
            lineViews = lines.get(i2);
            int lineViewsSize = lineViews.size();
            int x = lineStarts.get(i2);

            for (int i3 = 0; i3 < lineViewsSize; i3++) {
                View child = lineViews.get(i3);
               
                if (child.getVisibility() == View.GONE)
                    continue;
                
                FlowLayoutParams layoutParams = (FlowLayoutParams) child.getLayoutParams();

                // Cells with MATCH_PARENT height are re-measured to exactly the line height minus
                // their margins, and their width follows their own width params.
                if ((layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT)) {

                	int childMeasuredWidthSpec = MeasureSpec.AT_MOST;

                    int childMeasuredWidth = lineWidth;
                	
                    if (layoutParams.width == LayoutParams.MATCH_PARENT) {

                    	childMeasuredWidthSpec = MeasureSpec.EXACTLY;
                        childMeasuredWidth = lineWidth;
                        
                    } else if (layoutParams.width >= 0) {
                    	
                        childMeasuredWidthSpec = MeasureSpec.EXACTLY;
                        childMeasuredWidth = layoutParams.width;
                    }
                    
                    child.measure(MeasureSpec.makeMeasureSpec(childMeasuredWidth, childMeasuredWidthSpec),
                            MeasureSpec.makeMeasureSpec(lineHeight - layoutParams.topMargin - layoutParams.bottomMargin, MeasureSpec.EXACTLY));
                }

                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();

                int childTop = xPosition;

                // A cell moves only when its gravity equals one of these pure vertical values. The
                // default -1 and combined values such as CENTER_VERTICAL with LEFT keep it at the
                // top of the line. Example: a line of 60, a cell of 40 and no margins with
                // CENTER_VERTICAL add 10.
                if (Gravity.isVertical(layoutParams.gravity)) {

                    switch (layoutParams.gravity) {
                        case Gravity.TOP:
                            break;
                        
                        case Gravity.CENTER_VERTICAL:
                        case Gravity.CENTER:
                            childTop += (lineHeight - childHeight - layoutParams.topMargin - layoutParams.bottomMargin) / 2;
                            break;

                        case Gravity.BOTTOM:
                            childTop += lineHeight - childHeight - layoutParams.topMargin - layoutParams.bottomMargin;
                    }
                }
                
                // startTop shifts every cell by the offset from the vertical gravity, and x then
                // advances by the cell's width plus its margins.
                child.layout(x + layoutParams.leftMargin,
                        childTop + layoutParams.topMargin + startTop,
                        x + childWidth + layoutParams.leftMargin,
                        childTop + childHeight + layoutParams.topMargin + startTop);

                x += childWidth + layoutParams.leftMargin + layoutParams.rightMargin;
            }
            
            xPosition += lineHeight;
        }
    }

    /**
     * Fills in the missing parts: a value with no horizontal bits gets START (LEFT before API 14)
     * and one with no vertical bits gets TOP. Example: CENTER_VERTICAL becomes
     * CENTER_VERTICAL|START. The equality check compares the raw argument with the stored value
     * before that filling.
     */
    public void setGravity(int gravity) {
    
        if (this.gravity != gravity) {

            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
            	
                gravity |= supportsRelativeGravity()
                        ? Gravity.START
                        : Gravity.LEFT;
            }
            
            this.gravity = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0
                    ? gravity | Gravity.TOP
                    : gravity;
            requestLayout();
        }
    }

    public int getGravity() {
        
    	return gravity;
    }
    
    /**
     * The relative START and END gravity constants are available from API 14 (ICE_CREAM_SANDWICH).
     */
    private static boolean supportsRelativeGravity() {
        
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
