package com.zenlaro.client.android.ui;

import com.bridelin.zenlaro.client.ui.layout.BaseDimens;
import com.zenlaro.client.android.ui.util.DisplayUtils;

/**
 * A set of globally available dimensions of the UI in pixels.
 */
public final class Dimens extends BaseDimens {

	/** Width of hairlines, i.e. single pixel borders that indicate a control's boundary. */
	public static int hairlineWidth;

	/** Maximum pixel width of the content. */
	public static int contentMaxWidth;

	/** Height of list rows in pixels */
	public static int listRowHeight;

	/** Pixel width of inset of the divider from the leading edge. */
	public static int dividerInset;

	/** Gap between two list item form elements, such as a label and an input field. */
	public static int itemGapSmall, itemGapMedium;

	/** Icon size dimensions */
	public static int iconSizeSmall, iconSizeLarge;

	/** Minimal height of a button */
	public static int buttonMinHeight;

	/** Padding around the icon if is inside button */
	public static int iconPadding;

	/** Card Padding */
	public static int cardPaddingTop, cardPaddingSide, cardPaddingBottom;

	/** The width of a stroke. */
	public static int strokeWidth;

	/** The width of an outline */
	public static int outlineWidth;

	/** The width of the outline when the element has focus */
	public static int focusRingWidth;

	/** The width of the SideMenu */
	public static int sideMenuWidth;

	/** The height of the TabBar */
	public static int tabBarHeight;

	/* Layout Sizes */

	/** The large row height in pixels. */
	public static int largeRowHeight;

	/** Width of an item in the icon button grid, as wide as a large row is high. */
	public static int gridItemWidth;

	/** The left row padding in pixels. */
	public static int rowPaddingStart;

	/** The right row padding in pixels. */
	public static int rowPaddingEnd;

	/** Gaps between objects in the grid control in pixels */
	public static int gridGap, gridGapSmall, gridGapLarge;

	/**
	 * Assigned only in the constructor, like the documented fields.
	 */
	public static int gapTiny, gapTiny2;
	public static int chipPaddingX, chipPaddingY;
	public static int badgePaddingX, badgePaddingY;

	/** Standard spacing between UI elements */
	public static int spacingLarge, spacingSmall, spacingMedium, spacingXSmall;

	/** Border widths */
	public static int borderWidthThin, borderWidthThick;

	/** Header (Toolbar) height */
	public static int toolbarHeight;

	/** Button marker sizes */
	public static int markerSize, markerSizeLarge;
	public static int markerInset, markerInsetLarge;

	/** Shadow radius values */
	public static int shadowRadius, shadowRadiusLarge;

	/** Thumb inset.  */
	public static int thumbInset;
	/** Thumb size. */
	public static int thumbSize, thumbSizeLarge;
	/** Thumb gap. */
	public static int thumbGap, thumbGapLarge, thumbGapXLarge;


	/**
	 * Creating an instance fills the static fields from the current density; until then they are
	 * 0. dpToPx results are truncated by the int cast, e.g. 3 dp at density 1.5 gives 4.5, stored
	 * as 4 px. Math.max keeps hairlines and strokes at 1 px where 1 dp would truncate to 0, e.g.
	 * at density 0.75.
	 */
	public Dimens() {
		/* Hairlines are at least one pixel wide. */
		hairlineWidth = Math.max((int)DisplayUtils.dpToPx(1), 1);

		/* Maximum width of the content. */
		contentMaxWidth = (int)DisplayUtils.dpToPx(500);

		/* Height of list rows in pixels */
		listRowHeight = (int)DisplayUtils.dpToPx(52);

		/* Pixel width of inset of the divider from the leading edge. */
		dividerInset = (int)DisplayUtils.dpToPx(3);

		/* Gap between two list item form elements, such as a label and an input field. */
		itemGapSmall = (int)DisplayUtils.dpToPx(3);
		itemGapMedium = (int)DisplayUtils.dpToPx(6);

		/* Icon size dimensions */
		iconSizeSmall = (int)DisplayUtils.dpToPx(9);
		iconSizeLarge = (int)DisplayUtils.dpToPx(9);

		/* Minimal height of a button */
		buttonMinHeight = (int)DisplayUtils.dpToPx(48);

		/* Padding around the icon if is inside button */
		iconPadding = (int)DisplayUtils.dpToPx(6);

		/* Card Padding */
		cardPaddingTop = (int)DisplayUtils.dpToPx(8);
		cardPaddingSide = (int)DisplayUtils.dpToPx(6);
		cardPaddingBottom = (int)DisplayUtils.dpToPx(8);

		/* The width of a stroke, at least one pixel. */
		strokeWidth = Math.max((int)DisplayUtils.dpToPx(1), 1);

		/* The width of an outline */
		outlineWidth = (int)DisplayUtils.dpToPx(6);

		/* The width of the outline when the element has focus */
		focusRingWidth = (int)DisplayUtils.dpToPx(2);

		/* The width of the SideMenu */
		sideMenuWidth = (int)DisplayUtils.dpToPx(40);

		/* The height of the TabBar */
		tabBarHeight = (int)DisplayUtils.dpToPx(48);

		/* -- Layout Sizes -- */
		/* The large row height in pixels. */
		largeRowHeight = (int)DisplayUtils.dpToPx(96);
		gridItemWidth = largeRowHeight;

		/* The left row padding in pixels. */
		rowPaddingStart = (int)DisplayUtils.dpToPx(6);

		/* The right row padding in pixels. */
		rowPaddingEnd = (int)DisplayUtils.dpToPx(6);

		/* Header (Toolbar) height */
		toolbarHeight = (int)DisplayUtils.dpToPx(48);

		/* Button marker sizes */
		markerSize = (int)DisplayUtils.dpToPx(3);
		// Marker sizes and insets share the values 3 and 9 dp, e.g. 9 and 27 px at density 3.
		markerSizeLarge = (int)DisplayUtils.dpToPx(9);
		markerInset = (int)DisplayUtils.dpToPx(3);
		markerInsetLarge = (int)DisplayUtils.dpToPx(9);

		/* Shadow radius values */
		shadowRadius = (int)DisplayUtils.dpToPx(2);
		// At density 3 the shadow radii become 6 and 12 px.
		shadowRadiusLarge = (int)DisplayUtils.dpToPx(4);

		/* Thumb sizes */
		thumbInset = (int)DisplayUtils.dpToPx(3);
		thumbSize = (int)DisplayUtils.dpToPx(6);
		thumbSizeLarge = (int)DisplayUtils.dpToPx(9);
		thumbGap = (int)DisplayUtils.dpToPx(3);
		thumbGapLarge = (int)DisplayUtils.dpToPx(6);
		thumbGapXLarge = (int)DisplayUtils.dpToPx(9);

		/* Gaps between the grid objects in pixels */
		gridGapSmall = (int)DisplayUtils.dpToPx(2);
		// Small, normal and large grid gaps are 2, 3 and 6 dp, e.g. 4, 6 and 12 px at density 2.
		gridGap = (int)DisplayUtils.dpToPx(3);
		gridGapLarge = (int)DisplayUtils.dpToPx(6);

		// These undocumented spacings are also set here, so they stay 0 until an instance is
		// created.
		gapTiny = (int) DisplayUtils.dpToPx(3);
		gapTiny2 = (int) DisplayUtils.dpToPx(3);
		chipPaddingX = (int) DisplayUtils.dpToPx(3);
		chipPaddingY = (int) DisplayUtils.dpToPx(3);
		badgePaddingX = (int) DisplayUtils.dpToPx(3);
		badgePaddingY = (int) DisplayUtils.dpToPx(3);
		spacingLarge  = (int) DisplayUtils.dpToPx(6);
		spacingSmall  = (int) DisplayUtils.dpToPx(3);
		spacingMedium  = (int)DisplayUtils.dpToPx(6);
		spacingXSmall = (int) DisplayUtils.dpToPx(3);
		borderWidthThin  = (int) DisplayUtils.dpToPx(2);
		borderWidthThick  = (int) DisplayUtils.dpToPx(2);
	}

}
