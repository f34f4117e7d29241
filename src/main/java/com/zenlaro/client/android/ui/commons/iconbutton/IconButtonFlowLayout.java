/*
 * Places children left to right and wraps to a new line when the next child would pass the inner
 * width. Each child is padded with the grid gaps. onMeasure sums line widths and heights to size
 * the layout. onLayout rebuilds the inherited lines, lineHeights and lineStarts lists, shifts each
 * line by the horizontal gravity and the whole block by the vertical gravity, and then positions
 * the children. removeView searches those lists, so it sees only views from the last layout pass.
 */
package com.zenlaro.client.android.ui.commons.iconbutton;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.commons.FlowLayout;
import com.zenlaro.client.android.ui.commons.FlowLayoutParams;

import java.util.ArrayList;
import java.util.List;

public final class IconButtonFlowLayout extends FlowLayout {
	public IconButtonFlowLayout(Context context) {
		// The char argument only selects the private overload; '\0' is also passed on to the super
		// constructor.
		this(context, '\0');
		this.context = context;
	}

	private IconButtonFlowLayout(Context context, char dummy) {
		super(context, '\0');
		this.context = context;
		// These spacings become padding inside each child in onMeasure, not gaps between children.
		verticalSpacing = Dimens.gridGapLarge;
		horizontalSpacing = Dimens.gridGap;
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int effectiveMaxWidth, effectiveHeight, w, lineWidth, maxLineWidth, height;
		int childLeft, lineHeight;
		// effectiveMaxWidth starts as the width inside the padding and is reused at the end to
		// hold the measured height.
		effectiveMaxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		effectiveHeight = MeasureSpec.getSize(heightMeasureSpec);
		w = MeasureSpec.getMode(widthMeasureSpec);
		// Despite its name, lineWidth holds the height spec mode. It picks each child's height
		// mode and the final height rule.
		lineWidth = MeasureSpec.getMode(heightMeasureSpec);
		maxLineWidth = 0;
		height = getPaddingTop() + getPaddingBottom();
		childLeft = 0;
		lineHeight = 0;
		boolean lastChild = false;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			// Padding is reset on every measure pass, overwriting any padding the child set
			// itself.
			child.setPadding(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacing);
			lastChild = (i == (childCount - 1));
			// A gone child takes no space. If it is the last child, the open line is still closed
			// so its width and height are counted.
			if (child.getVisibility() == GONE) {
				if (lastChild) {
					maxLineWidth = Math.max(maxLineWidth, childLeft);
					height += lineHeight;
				}
			} else {
				measureChildWithMargins(child, widthMeasureSpec, childLeft, heightMeasureSpec, height);
				FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
				int childWidthMode;
				int childWidth;
				// A FILL_PARENT width gets the inner width minus margins, a fixed width is exact,
				// and wrap content is allowed at most the inner width. This explicit measure
				// replaces the result of measureChildWithMargins above.
				if (lp.width == LayoutParams.FILL_PARENT) {
					childWidthMode = MeasureSpec.EXACTLY;
					childWidth = effectiveMaxWidth - (lp.leftMargin + lp.rightMargin);
				} else if (lp.width >= 0) {
					childWidthMode = MeasureSpec.EXACTLY;
					childWidth = lp.width;
				} else {
					childWidthMode = MeasureSpec.AT_MOST;
					childWidth = effectiveMaxWidth;
				}
				int childHeightMode;
				int childHeight;
				if (lp.height >= 0) {
					childHeightMode = MeasureSpec.EXACTLY;
					childHeight = lp.height;
				} else if (lineWidth == MeasureSpec.UNSPECIFIED) {
					childHeightMode = MeasureSpec.UNSPECIFIED;
					childHeight = 0;
				} else {
					childHeightMode = MeasureSpec.AT_MOST;
					childHeight = effectiveHeight;
				}
				child.measure(MeasureSpec.makeMeasureSpec(childWidth, childWidthMode), MeasureSpec.makeMeasureSpec(
						childHeight, childHeightMode));
				int childWidthWithMargin = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
				// Wrap example: with an inner width of 300, childLeft 250 and a child 80 wide, 330
				// > 300. So the line closes at width 250, its height is added, and the new line
				// starts at 80. A first child wider than the inner width closes an empty line of
				// height 0 and stands alone.
				if (childLeft + childWidthWithMargin > effectiveMaxWidth) {
					maxLineWidth = Math.max(maxLineWidth, childLeft);
					height += lineHeight;
					childLeft = childWidthWithMargin;
					lineHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
				} else {
					childLeft += childWidthWithMargin;
					lineHeight = Math
							.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
				}
				// The last visible child closes the final line so its height is included.
				if (lastChild) {
					maxLineWidth = Math.max(maxLineWidth, childLeft);
					height += lineHeight;
				}
			}
		}
		maxLineWidth += getPaddingLeft() + getPaddingRight();
		// With an EXACTLY width spec, the measured width is the spec size. Otherwise it is the
		// widest line plus padding.
		w = w == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : maxLineWidth;
		// With an EXACTLY height spec, the height is the spec size. Otherwise it is the summed
		// line heights plus the vertical padding.
		effectiveMaxWidth = lineWidth == MeasureSpec.EXACTLY ? effectiveHeight : height;
		setMeasuredDimension(w, effectiveMaxWidth);
	}

	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b) {
		float horizontalGravityFactor;
		// The lists are cleared so they describe only this pass; removeView reads them later.
		lines.clear();
		lineHeights.clear();
		lineStarts.clear();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight();
		int lineTop = getPaddingTop();
		List<View> lineViews = new ArrayList<View>();
		int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		boolean gravityRight = (horizontalGravity == Gravity.RIGHT);
		boolean gravityCenterHorizontal = (horizontalGravity == Gravity.CENTER_HORIZONTAL);
		// The factor is 0, 0.5 or 1 for left, center or right. A line starts at leftover width ×
		// factor + left padding. Example: inner width 300 with a 200-wide centered line starts at
		// 50 + padding.
		horizontalGravityFactor = (gravityRight ? 1 : (gravityCenterHorizontal ? 0.5f : 0));
		int lineWidth = 0;
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
				int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
				int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
				// Wrapping here compares against getWidth() minus horizontal padding.
				if (lineWidth + childWidth > width) {
					lineHeights.add(lineHeight);
					lines.add(lineViews);
					lineStarts.add((int) ((width - lineWidth) * horizontalGravityFactor) + getPaddingLeft());
					lineTop += lineHeight;
					lineHeight = 0;
					lineWidth = 0;
					lineViews = new ArrayList<View>();
				}
				lineWidth += childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
				lineViews.add(child);
			}
		}
		// The last line is recorded even when no child is visible, so there is at least one entry.
		lineHeights.add(lineHeight);
		lines.add(lineViews);
		lineStarts.add((int) (horizontalGravityFactor * (width - lineWidth)) + getPaddingLeft());
		int contentHeight = lineTop + lineHeight;
		int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
		boolean gravityBottom = (verticalGravity == Gravity.BOTTOM);
		boolean gravityCenterVertical = (verticalGravity == Gravity.CENTER_VERTICAL);
		// The shift is height − contentHeight for bottom, half of that for center, and 0
		// otherwise. Example: height 500 and content 300 give 200 for bottom and 100 for center.
		// contentHeight includes top padding but not bottom padding.
		int verticalGravityMargin = gravityBottom ? (height - contentHeight) : (gravityCenterVertical ? (height - contentHeight) / 2 : 0);
		int lineCount = lines.size();
		// childTop starts at the top padding and advances by each recorded line height.
		int childTop = getPaddingTop();
		for (int i = 0; i < lineCount; i++) {
			int currentLineHeight = lineHeights.get(i);
			List<View> currentLine = lines.get(i);
			int childLeft = lineStarts.get(i);
			int j = 0;
			for (int size = currentLine.size(); j < size; j++) {
				View child = currentLine.get(j);
				if (child.getVisibility() != GONE) {
					FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
					// A FILL_PARENT height child is re-measured to its line height minus vertical
					// margins. lineWidth here still holds the width of the last line built above.
					if (lp.height == LayoutParams.FILL_PARENT) {
						int measureWidthMode, measureWidth;
						if (lp.width == LayoutParams.FILL_PARENT) {
							measureWidthMode = MeasureSpec.EXACTLY;
							measureWidth = lineWidth;
						} else if (lp.width >= 0) {
							measureWidthMode = MeasureSpec.EXACTLY;
							measureWidth = lp.width;
						} else {
							measureWidthMode = MeasureSpec.AT_MOST;
							measureWidth = lineWidth;
						}
						int measureHeightMode = MeasureSpec.EXACTLY;
						int measureHeight = currentLineHeight - lp.topMargin - lp.bottomMargin;
						child.measure(MeasureSpec.makeMeasureSpec(measureWidth, measureWidthMode),
								MeasureSpec.makeMeasureSpec(measureHeight, measureHeightMode));
					}
					int measuredWidth = child.getMeasuredWidth();
					int measuredHeight = child.getMeasuredHeight();
					// vertical gravity of a child inside its line is read but not applied
					if (Gravity.isVertical(lp.gravity)) {
						switch (lp.gravity) {
							case Gravity.CENTER_VERTICAL:
							case Gravity.CENTER: {
								int topMargin = lp.topMargin;
								int bottomMargin = lp.bottomMargin;
								break;
							}
							case Gravity.BOTTOM: {
								int topMargin = lp.topMargin;
								int bottomMargin = lp.bottomMargin;
								break;
							}
							default:
								break;
						}
					}
					// Each child sits at its line start plus left margin. Its top is the line top
					// plus top margin plus the vertical gravity shift.
					child.layout(lp.leftMargin + childLeft, lp.topMargin + childTop + verticalGravityMargin, childLeft
							+ measuredWidth + lp.leftMargin, measuredHeight + childTop + lp.topMargin + verticalGravityMargin);
					// Advances past this child's width and both margins.
					childLeft += lp.leftMargin + measuredWidth + lp.rightMargin;
				}
			}
			childTop += currentLineHeight;
		}
	}

	@Override
	public final void removeView(View view) {
		// Removes the wrapping ViewGroup whose first child equals the given view, searching the
		// lines from the last onLayout. If no group matches, nothing is removed.
		for (List<View> lineViews : lines) {
			for (View child : lineViews) {
				if (child instanceof ViewGroup) {
					if (((ViewGroup) child).getChildCount() > 0 && view.equals(((ViewGroup) child).getChildAt(0))) {
						super.removeView(child);
						return;
					}
				}
			}
		}
	}
}
