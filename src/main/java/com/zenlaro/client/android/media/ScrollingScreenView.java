/*
 * Extends the base screen with a search bar and a scroll-to-answer mechanism. onIndex records the
 * index of an answer to show. onPreDraw (on the last screen, for collapsible editable models) sums
 * the heights of the views laid out before this screen and scrolls there. The next onDraw then
 * scrolls the enclosing ScrollView to the answer's offset plus that sum, minus a small margin.
 * setSearchText posts its work so the search bar and the screen's list are updated later on the UI
 * thread.
 */
package com.zenlaro.client.android.media;

import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.callbacks.IndexListener;
import com.bridelin.zenlaro.client.callbacks.PositionListener;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.data.view.StatusInfo;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.search.SearchBarListener;
import com.zenlaro.client.android.ui.search.SearchBarView;
import com.zenlaro.client.android.ui.util.DisplayUtils;

import java.util.List;

/**
 * Subclasses supply getAnswerView and measureAnswerOffset, which together locate the answer to
 * scroll to.
 */
public abstract class ScrollingScreenView extends BaseScreenView implements ViewTreeObserver.OnPreDrawListener,
		IndexListener, PositionListener {

	protected final boolean visibleOnScreen;
	/**
	 * -1 means no scroll is pending; onIndex sets it and onDraw clears it, unless the pre-draw
	 * pass has not run yet.
	 */
	public int scrollTargetIndex = -1;
	public int lastScrollIndex = -1;
	protected SearchBarView answerView;
	/**
	 * When true, the next onDraw gives the search bar focus once and then clears the flag.
	 */
	protected boolean pendingFlush = false;
	/**
	 * Sum of the heights of the views before this screen inside the ScrollView content, computed
	 * by onPreDraw and added to the answer offset in onDraw.
	 */
	private int scrollOffset = 0;
	/**
	 * False from onIndex until the next pre-draw pass. While it is false on a last screen that has
	 * the pre-draw listener, onDraw keeps the target for another draw.
	 */
	private boolean focusLocked = false;
	/**
	 * Subtracted from the scroll position so that the answer is not flush with the top edge, but
	 * only when the answer offset is at least this large.
	 */
	private final int scrollMargin;

	public ScrollingScreenView(View rootView, ExtendedAnswerGroup screenModel,
							   boolean isLastScreen,
							   ScreenCallbacks screenState, ControlCallback listener, ErrorHandler screenInfo,
							   boolean visibleOnScreen) {
		super(rootView, screenModel, isLastScreen, screenState, listener, screenInfo);
		this.visibleOnScreen = visibleOnScreen;
		// Without this, a LinearLayout skips onDraw, and the pending scroll and focus would never
		// be applied.
		setWillNotDraw(false);
		scrollMargin = (int) DisplayUtils.dpToPx(3);
		// the scroll offset of this view is computed before it is drawn
		if (screenModel.isCollapsible() && !screenModel.isReadOnly()) {
			// Only these models get the pre-draw listener, so onPreDraw, and with it scrollOffset,
			// is computed only for them.
			getViewTreeObserver().addOnPreDrawListener(this);
		}
	}

	@Override
	public void release() {
		// The listener is removed unconditionally, whether or not the constructor added it.
		getViewTreeObserver().removeOnPreDrawListener(this);
		if (visibleOnScreen) {
			// The request is finished only for screens created with visibleOnScreen set.
			ClientProxy.getInstance().finishRequest(4);
		}
	}

	public final void addAnswerView(ViewGroup answerContainer, SearchBarListener searchBarListener,
			boolean pendingFlush, StatusInfo visible) {
		// The search bar is enabled according to model property 0 and is shown only when the
		// status is active and the screen is visibleOnScreen.
		this.answerView = super.createSearchBar(ClientProxy.getInstance().host,
				searchBarListener, isSearchEnabled());
		this.answerView.setVisibility(
				visible.isActive() && visibleOnScreen
						? View.VISIBLE : View.GONE
		);
		answerContainer.addView(this.answerView);
		this.pendingFlush = pendingFlush;
	}

	/**
	 * Requires addAnswerView to have run first, because answerView is used without a null check.
	 */
	public final void updateVisibility(StatusInfo status) {
		final int appropriateVisibility =
				status.isActive() && visibleOnScreen
						? View.VISIBLE
						: View.GONE;
		// The search text is cleared only when the bar goes from visible to hidden, so hiding an
		// already hidden bar does not clear it.
		if (
				answerView.getVisibility() == View.VISIBLE
						&& appropriateVisibility == View.GONE
		) {
			setSearchText("");
		}
		answerView.setVisibility(appropriateVisibility);
	}

	@Override
	public final void onStart() {
		if (this.answerView != null) {
			answerView.requestSearchFocus();
		}
	}

	@Override
	public void onPosition(int absoluteTimeMs) {
	}

	/**
	 * Any failure, such as a missing property, a non-Boolean value or a null that cannot be
	 * unboxed, leaves the search disabled.
	 */
	private boolean isSearchEnabled() {
		boolean result = false;
		try {
			result =
					(Boolean) screenModel.getProperty(0);
		} catch (Exception e) {
		}
		return result;
	}

	protected abstract int measureAnswerOffset(View textView) throws Exception;

	@Override
	public void onDraw(Canvas canvas) {
		new StringBuilder("onDraw: ancidx: ").append(scrollTargetIndex);
		super.onDraw(canvas);
		if (pendingFlush && answerView != null) {
			answerView.requestSearchFocus();
			pendingFlush = false;
		}
		// Example: with a margin of 6 px, an answer offset of 20 and a scrollOffset of 400, this
		// scrolls to 414; an offset of 4, which is below the margin, scrolls to 404.
		if (scrollTargetIndex >= 0) {
			try {
				View aAnswerView = getAnswerView(scrollTargetIndex);
				ScrollView tScrollView = findScrollView(aAnswerView);
				int lOffset = measureAnswerOffset(aAnswerView);
				if (lOffset >= scrollMargin) {
					tScrollView.scrollTo(0, lOffset + scrollOffset - scrollMargin);
				} else {
					tScrollView.scrollTo(0, lOffset + scrollOffset);
				}
			} catch (Exception e) {
			} finally {
				// on the last screen with the listener the target is kept until the pre-draw pass has run
				if (!focusLocked && isLastScreen
						&& screenModel.isCollapsible() && !screenModel.isReadOnly()) {
					return;
				}
				scrollTargetIndex = -1;
			}
		}
	}

	/**
	 * Walks up the parents to the nearest ScrollView and returns null once it reaches a view whose
	 * own parent is null, even if that view is a ScrollView.
	 */
	private static ScrollView findScrollView(View aAnswerView) {
		View tView = aAnswerView;
		while (!(tView instanceof ScrollView)) {
			tView = (View) tView.getParent();
			if (tView.getParent() == null) {
				tView = null;
				break;
			}
		}
		return (ScrollView) tView;
	}

	protected abstract View getAnswerView(int index);

	@Override
	public final void onIndex(int index) {
		// The target is set with focusLocked false, so for a last screen with the pre-draw
		// listener the target survives until onPreDraw has computed the offset.
		clearFocus();
		focusLocked = false;
		scrollTargetIndex = index;
	}

	@Override
	public boolean onPreDraw() {
		focusLocked = true;
		if (scrollTargetIndex < 0 || !isLastScreen) {
			return true;
		}
		// Example: if the views before this screen are 120 and 80 px high, scrollOffset becomes
		// 200 and the ScrollView is set to scrollY 200. If this screen is never found, the sum
		// covers every child.
		scrollOffset = 0;
		final boolean required = screenModel.isRequired();
		final boolean hidden = screenModel.isHidden();
		// In this layout, the screen is a direct child of the ScrollView's content.
		if (screenOrientation == 1) {
			ScrollView tScrollView = findScrollView(this);
			ViewGroup lScrollViewContent = (LinearLayout)
				tScrollView.getChildAt(0);
			int scrollViewContentChildCount = lScrollViewContent.getChildCount();
			// With one child or fewer, there is nothing before this screen, so it returns early
			// with scrollOffset 0.
			if (scrollViewContentChildCount > 1) {
				for (int cnt = 0; cnt < scrollViewContentChildCount; cnt++) {
					View lPossiblyNextAnswerGroup = lScrollViewContent.getChildAt(cnt);
					if (lPossiblyNextAnswerGroup.equals(this)) {
						// The scroll position is set only on API 14 and above, which is where
						// View.setScrollY exists; scrollOffset is computed on every version.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							tScrollView.setScrollY(scrollOffset);
						}
						break;
					} else {
						scrollOffset += lPossiblyNextAnswerGroup.getHeight();
					}
				}
			} else {
				return true;
			}
		} else if (!required && hidden) {
			ScrollView tScrollView = findScrollView(this);
			ViewGroup lScrollViewContent = (LinearLayout)
				tScrollView.getChildAt(0);
			int scrollViewContentChildCount = lScrollViewContent.getChildCount();
			if (scrollViewContentChildCount > 1) {
				for (int cnt = 0; cnt < scrollViewContentChildCount; cnt++) {
					ViewGroup possibleLaneAnswerGroup = (ViewGroup)
						lScrollViewContent.getChildAt(cnt);
					View lPossiblyNextAnswerGroup = possibleLaneAnswerGroup.getChildAt(0);
					if (lPossiblyNextAnswerGroup.equals(this)) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							tScrollView.setScrollY(scrollOffset);
						}
						break;
					} else {
						scrollOffset += lPossiblyNextAnswerGroup.getHeight();
					}
				}
			} else {
				return true;
			}
		} else if (hidden || required) {
			if (!hidden && required) {
				ScrollView tScrollView = findScrollView(this);
				ViewGroup lScrollViewContent = (LinearLayout)
					tScrollView.getChildAt(0);
				int scrollViewContentChildCount = lScrollViewContent.getChildCount();
				ViewGroup lColumn = null;
				ViewGroup [] lColumnCache = new ViewGroup[scrollViewContentChildCount];
				// The outer loops stop as soon as lColumn is set, so only the lanes up to the
				// match are cached. The second loop reaches the match before any slot that was not
				// filled.
				for (int cnt = 0; cnt < scrollViewContentChildCount && lColumn == null; cnt++) {
					ViewGroup possibleLaneAnswerGroup = (ViewGroup)
						lScrollViewContent.getChildAt(cnt);
					lColumnCache[cnt] = possibleLaneAnswerGroup;
					for (int labelChildCounter = 0;
						 labelChildCounter < possibleLaneAnswerGroup.getChildCount() && lColumn == null;
						 labelChildCounter++) {
						ViewGroup lLabelChild = (ViewGroup)
							possibleLaneAnswerGroup.getChildAt(labelChildCounter);
						for (int labelInnerChildCounter = 0;
							 labelInnerChildCounter < lLabelChild.getChildCount() && lColumn == null;
							 labelInnerChildCounter++) {
							View lAnswerNode = lLabelChild.getChildAt(labelInnerChildCounter);
							if (lAnswerNode.equals(this)) {
								lColumn = possibleLaneAnswerGroup;
								break;
							}
						}
					}
				}
				if (lColumn != null) {
					for (int columnCnt = 0; columnCnt < lColumnCache.length; columnCnt++) {
						ViewGroup lPossiblyNextLane = lColumnCache[columnCnt];
						if (lPossiblyNextLane.equals(lColumn)) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								tScrollView.setScrollY(scrollOffset);
							}
							break;
						} else {
							scrollOffset += lPossiblyNextLane.getHeight();
						}
					}
				} else {
					// something is wrong - do not jump at all
					return true;
				}
			} else if (required && hidden) {
				// For hidden required models, the path goes through the content child at the
				// model's getStyle() index and that child's first child, and the heights of its
				// children before this screen are summed.
				ScrollView tScrollView = findScrollView(this);
				ViewGroup lPortraitTemp = (LinearLayout)
					tScrollView.getChildAt(0);
				lPortraitTemp = (ViewGroup)
					lPortraitTemp.getChildAt(screenModel.getStyle());

				//loop through all elements in single column
				lPortraitTemp = (ViewGroup)
					lPortraitTemp.getChildAt(0);
				if (lPortraitTemp != null) {
					int possibleLaneAnswerGroupChildCount = lPortraitTemp.getChildCount();
					if (possibleLaneAnswerGroupChildCount > 1) {
						for (int cnt = 0; cnt < possibleLaneAnswerGroupChildCount; cnt++) {
							View lPossiblyNextAnswerGroup = lPortraitTemp.getChildAt(cnt);
							if (lPossiblyNextAnswerGroup.equals(this)) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
									tScrollView.setScrollY(scrollOffset);
								}
								break;
							} else {
								scrollOffset += lPossiblyNextAnswerGroup.getHeight();
							}
						}
					} else {
						// something is wrong - do not jump at all
						return true;
					}
				}
			}
		}
		return true;
	}

	public final void setSearchText(String filter) {
		// Posting defers the update to the view's message queue, so the change is applied after
		// the current UI work rather than during it.
		post(new SearchTextRunnable(this, filter));
	}

	/**
	 * Each view whose position appears in indices is shown and every other view is hidden. An
	 * empty array hides all views, and out-of-range or duplicate indices have no extra effect.
	 */
	public static void showOnlyIndices(List<View> views, int[] indices) {
		for (int viewsCnt = 0; viewsCnt < views.size(); viewsCnt++) {
			boolean lShouldDisappear = true;
			for (int indicesCnt = 0; indicesCnt < indices.length; indicesCnt++) {
				if (indices[indicesCnt] == viewsCnt) {
					lShouldDisappear = false;
					break;
				}
			}
			if (lShouldDisappear) {
				views.get(viewsCnt).setVisibility(View.GONE);
			} else {
				views.get(viewsCnt).setVisibility(View.VISIBLE);
			}
		}
	}
}
