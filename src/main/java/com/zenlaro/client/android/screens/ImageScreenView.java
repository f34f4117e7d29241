/*
 * Shows a question's items as rows of text plus a decoded image or a spacer, stacked in a vertical
 * container inside either this view or a scroll view. buildContent checks the combined image size,
 * then builds every row through onSelectionChanged. That method decodes bitmaps via loadBitmap and
 * records each row in four index-aligned lists: row layouts, text views, image or spacer views and
 * bitmap holders. onSelectionSet removes a row from all four lists, onSelectionRemoved rebinds a
 * row and reloads its image, and onSelectionCleared renumbers view ids so an ImageView's id again
 * equals its item index for onClick. release posts ImageScreenClearTask to remove the views and
 * recycle the bitmaps.
 */
package com.zenlaro.client.android.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.common.items.ItemKinds;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.data.ImageScreenData;
import com.bridelin.zenlaro.client.data.binding.PageEntry;
import com.bridelin.zenlaro.client.model2.Color2;
import com.zenlaro.client.android.activities.listeners.Marker2;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.media.ScrollingScreenView;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.binder.ComponentBinder;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.spacer.SpacerView;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.bitmap.BitmapHolder;
import com.zenlaro.client.android.util.bitmap.BitmapResult;
import com.zenlaro.client.android.util.bitmap.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageScreenView extends ScrollingScreenView implements
		View.OnClickListener, PageEntry, Marker2 {

	private static final String TAG = ImageScreenView.class.getSimpleName();

	/**
	 * Maximum size in bytes allowed for all images per question
	 */
	private final int maxDataSize = 15 * 1024 * 1024;

	private ViewGroup contentContainer;

	/**
	 * Package-private so ImageScreenClearTask can empty it; its child at each position is the row
	 * layout for the item at the same index.
	 */
	ViewGroup itemContainer;
	/**
	 * The four lists below stay index-aligned with the data: every row insert adds one entry to
	 * each at the same index and every removal drops one from each, so index i in any list refers
	 * to item i.
	 */
	private List<View> itemLayouts = new ArrayList<View>();
	private List<View> textViews = new ArrayList<View>();
	private List<View> imageViews = new ArrayList<View>();
	/**
	 * Set to false in buildContent when the images together exceed maxDataSize; after that no
	 * image is decoded while rows are built, and every non-spacer row shows only text.
	 */
	private boolean imagesEnabled = true;
	/**
	 * Holds one entry per row, even for spacers and rows without a bitmap, which get a holder
	 * wrapping null, so recycle can be called on the entry at any index.
	 */
	final List<BitmapHolder> bitmapHolders = new ArrayList<BitmapHolder>();

	private final ImageScreenData screenData;

	/**
	 * Supplies the available width as horizontal; loadBitmap and the side-margin check in
	 * onSelectionChanged read it, and onSizeChanged replaces it.
	 */
	private IntPair dataProvider;

	public ImageScreenView(View header, ExtendedAnswerGroup answerGroup, boolean displayShortcuts, ScreenCallbacks screenContext, ControlCallback callback, ErrorHandler screenInfo, IntPair dataProvider) {
		super(header, answerGroup, displayShortcuts, screenContext, callback, screenInfo, false);
		screenData = (ImageScreenData) answerGroup;
		this.dataProvider = dataProvider;

		// screenData and dataProvider must be assigned before this call because loadBitmap reads
		// both while the rows are built.
		buildContent();
		setContentDescription("ImageScreenView");
	}

	private void buildContent() {
		// On the last screen the rows go straight into this view under a title bar; otherwise a
		// header bar is created and the rows go into the content group of a new scroll view.
		if (isLastScreen) {
			contentContainer = this;
			addTitleBar(screenData, contentContainer);
		} else {
			createHeaderBar(screenData);
			final View scrollView = ViewStyleFactory.createSimpleScrollView();
			addView(scrollView);
			contentContainer = (ViewGroup) scrollView.findViewById(R.id.MoveletScreenContent);
		}

		final int count = screenData.getCount();

		// sum up the size of all images of this question
		final ImageScreenData data = screenData;
		// The limit is checked before any row is built so imagesEnabled is settled by the time
		// onSelectionChanged reads it. Example: three images of 6291456 bytes each sum to
		// 18874368, above the 15728640-byte limit, so the error is reported and all three rows
		// show only text.
		int totalSize = 0;
		for (int idx = 0; idx < data.getCount(); idx++) {
			if (data.getBytes(idx) != null) {
				totalSize += data.getBytes(idx).length;
			}
		}

		if (totalSize > maxDataSize) {
			imagesEnabled = false;
			final String message = "Max. data size limit of " + maxDataSize
					+ " bytes for all images per question is exceeded";
			final ZenlaroException ex = new ZenlaroException(
					(short) 291, message, (byte) 2);
			screenInfo.onError(ex);
		}

		screenData.prepare();
		addQuestionText(contentContainer);

		final Context context = getContext();
		// The vertical item container must exist before the loop below because onSelectionChanged
		// inserts each row into it by index.
		itemContainer = new LinearLayout(context);
		((LinearLayout) itemContainer).setOrientation(LinearLayout.VERTICAL);
		contentContainer.addView(itemContainer);

		// At this point the lists are empty and indices ascend, so each insert lands at the end
		// and every list index matches the item index.
		for (int idx = 0; idx < count; idx++) {
			onSelectionChanged(idx, true);
		}

		// Set once the rows exist; getAnswerView and measureAnswerOffset resolve an index to a row
		// layout and its offset.
		scrollTargetIndex = screenData.getScrollIndex();
	}

	@Override
	public Object getEventData() {
		return null;
	}

	@Override
	public final void release() {
		super.release();
		// The view removal and bitmap recycling run later from the view's message queue, not
		// inside release itself.
		post(new ImageScreenClearTask(this));
		ClientProxy.getInstance().finishRequest(1);
	}

	@Override
	public final void onActionButtonClick() {

	}

	@Override
	public final boolean isValid() {
		return true;
	}

	/**
	 * Handles ImageView click events
	 */
	@Override
	public void onClick(View view) {

		if (view == null) {
			return;
		}
		// The id equals the item index: onSelectionChanged sets it and onSelectionCleared
		// renumbers it after rows are removed, so the bytes read below belong to the tapped row.
		final int index = view.getId();

		// Only items with image bytes open the full-size image; a click on an item without bytes
		// does nothing.
		if (screenData.getBytes(index) != null) {
			ClientProxy.getInstance().startFullSizeImage(screenData.getBytes(index), this);
		}
	}

	/**
	 * Decodes the image of the given item scaled to the available width.
	 *
	 * @param index index of the item
	 * @return the bitmap or null if the image cannot be shown
	 */
	private Bitmap loadBitmap(int index) {

		final Bitmap bmp;
		// Side-by-side layouts split the width: with horizontal 1080, layout 3 or 4 asks for 540
		// pixels, any other layout for 1080.
		final int minWidth = dataProvider.horizontal;
		final byte layoutType = screenData.getValueByte(index);
		// images left or right of the text get half of the width
		final int reqWidth = (layoutType == 3 || layoutType == 4) ? minWidth / 2
				: minWidth;

		final BitmapResult result = BitmapUtils.decodeSampled(
				screenData.getBytes(index), 2, reqWidth);

		// Each result code maps to one outcome: 0 returns the decoded bitmap, 6 shows a memory
		// alert, 1 and 2 report the size-limit error, 4 returns null without a report, and any
		// other code reports corrupt data; every path except 0 returns null.
		switch (result.resultCode) {
		case 6:
			final String errMsg = "Image data too large";
			bmp = null;

			// The caller stores the null holder for this index when the bitmap is null.

			ClientProxy.showMemoryAlert(errMsg,
					ClientProxy.getInstance().host);
			break;
		case 1:
		case 2: {
			// We can only return null in this case
			bmp = null;
			final String message = "The image provided exceeds the data size of 5242880 bytes or the dimension limit of 12305920 pixels per image";
			final ZenlaroException ex = new ZenlaroException(
					(short) 291, message, (byte) 2);
			screenInfo.onError(ex);
			break;
		}
		case 0:
			bmp = result.bitmap;
			break;
		case 4:
			bmp = null;
			break;
		default: {
			bmp = null;
			final String message = "The provided image data was corrupt and could not be loaded";
			final ZenlaroException ex = new ZenlaroException(
					(short) 291, message, (byte) 2);
			screenInfo.onError(ex);
			break;
		}
		}
		return bmp;
	}

	@Override
	public final void onSizeChanged(IntPair provider) {
		dataProvider = provider;
	}

	@Override
	public final void onShow() {

	}

	@Override
	public void onHide() {

	}

	@Override
	public final void onSelectionChanged(int idx, boolean addToViewContainer) {

		// Reads the item kind, layout, color, alignment and text, then inflates the row whose
		// image sits on top for layout 2, right for 4, left for 3 and at the bottom for any other
		// value.
		final byte itemKind = screenData.getByteValue(idx);
		final byte layoutType = screenData.getValueByte(idx);
		final Color2 color = screenData.getRecordColor(idx);
		final byte alignment = screenData.getNamedByte(idx);
		final String text = screenData.getRecordText(idx);
		final LinearLayout linLayout;

		switch (layoutType) {
		case 2:
			linLayout = (LinearLayout) layoutInflater.inflate(
					R.layout.movelet_image_screen_image_top, null);
			break;
		case 4:
			linLayout = (LinearLayout) layoutInflater.inflate(
					R.layout.movelet_image_screen_image_right, null);
			break;
		case 3:
			linLayout = (LinearLayout) layoutInflater.inflate(
					R.layout.movelet_image_screen_image_left, null);
			break;
		default:
			linLayout = (LinearLayout) layoutInflater.inflate(
					R.layout.movelet_image_screen_image_bottom, null);
			break;
		}

		final TextView textView = (TextView) linLayout
				.findViewById(R.id.ImageItemTextView);
		// Inserting at idx keeps this list aligned with the others; spacer rows also get their
		// text view added here and then hidden.
		textViews.add(idx, textView);
		ViewStyler.applyDefaultPadding(textView);
		ViewStyler.applyTextViewStyle(textView, color, alignment);
		textView.setText(text);

		// Spacer rows replace the image with a SpacerView and get a holder wrapping null so
		// bitmapHolders stays aligned.
		if (ItemKinds.isSpacer(itemKind)) {
			textView.setVisibility(View.GONE);
			final SpacerView spacerView = ComponentBinder.createImageView(getContext(), screenData, idx);
			imageViews.add(idx, spacerView);
			linLayout.addView(spacerView);

			final BitmapHolder holder = new BitmapHolder(null);
			bitmapHolders.add(idx, holder);
		} else {
			final ImageView imageView = (ImageView) linLayout
					.findViewById(R.id.ImageItemImageView);
			// The id doubles as the item index that onClick uses to look up the image bytes.
			imageView.setId(idx);
			imageView.setOnClickListener(this);
			ViewStyler.applyDefaultPadding(imageView);
			// Stays invisible until a bitmap is set, so a row whose decode fails never shows an
			// empty image area.
			imageView.setVisibility(View.INVISIBLE);
			imageViews.add(idx, imageView);

			if (imagesEnabled) {
				final Bitmap bitmap = loadBitmap(idx);
				if (bitmap != null) {
					final BitmapHolder holder = new BitmapHolder(bitmap);
					bitmapHolders.add(idx, holder);
					imageView.setImageBitmap(bitmap);
					imageView.setVisibility(View.VISIBLE);

					// For side layouts, an image narrower than half the width gets wrap-content
					// sizing and a 6 dp gap toward the text: a right margin for layout 3, a left
					// margin for layout 4. Example: horizontal 1080 and a 400-pixel bitmap give
					// 540 > 400, so the params are applied.
					if (layoutType == 3 || layoutType == 4) {
						final int bitmapWidth = bitmap.getWidth();

						if ((dataProvider.horizontal / 2) > bitmapWidth) {
							final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);

							final int margin = (int) DisplayUtils.dpToPx(6.0F);

							if (layoutType == 3) {
								lp.setMargins(0, 0, margin, 0);
							} else {
								lp.setMargins(margin, 0, 0, 0);
							}

							imageView.setLayoutParams(lp);
						}
					}
				} else {
					// The ImageView is detached from the row but kept in imageViews, so
					// onSelectionRemoved can add it back when a later decode succeeds.
					final BitmapHolder holder = new BitmapHolder(null);
					bitmapHolders.add(idx, holder);

					linLayout.removeView(imageView);
				}
			} else {
				final BitmapHolder holder = new BitmapHolder(null);
				bitmapHolders.add(idx, holder);

				linLayout.removeView(imageView);
			}
		}

		itemLayouts.add(idx, linLayout);

		// Inserting at idx keeps the container's child order equal to the list order, which
		// onSelectionSet and onSelectionRemoved rely on when they address rows by index.
		itemContainer.addView(linLayout, idx);
	}

	/**
	 * Removes the row at index from the container and from all four lists; ids of later rows keep
	 * their old values until onSelectionCleared renumbers them.
	 */
	@Override
	public final void onSelectionSet(int index, boolean updateVisibility) {
		new StringBuilder().append("removeItem(idx=").append(index)
				.append(", addToViewContainer=").append(updateVisibility);

		// imageViews may also be a SpacerView
		if (imageViews.get(index) instanceof ImageView) {
			((ImageView) imageViews.get(index)).setImageBitmap(null);
		}

		// bitmapHolders may contain a null bitmap
		bitmapHolders.get(index).recycle();
		// The entry is dropped only after its bitmap is recycled, and the bitmap was detached from
		// the ImageView first so the view never draws a recycled bitmap.
		bitmapHolders.remove(index);

		((LinearLayout) itemLayouts.get(index)).removeAllViews();
		// The row's own children are removed before the row leaves the container; the container
		// index equals the list index because rows are inserted at their item index.
		itemContainer.removeViewAt(index);
		itemLayouts.remove(index);
		imageViews.remove(index);
		textViews.remove(index);
	}

	/**
	 * Refreshes the row at idx in place: restyles and resets its text, then either rebinds a
	 * spacer or drops the old bitmap and decodes the image again.
	 */
	@Override
	public final void onSelectionRemoved(int idx) {
		new StringBuilder().append("updateItem(idx=").append(idx).append(")");
		new StringBuilder().append("numOfItems: ").append(screenData.getCount());
		final LinearLayout linLayout = (LinearLayout) itemContainer
				.getChildAt(idx);
		final TextView textView = (TextView) textViews.get(idx);
		final Color2 color = screenData.getRecordColor(idx);
		final byte alignment = screenData.getNamedByte(idx);
		final String text = screenData.getRecordText(idx);
		final byte layoutType = screenData.getValueByte(idx);
		screenData.markUpdated(idx);
		ViewStyler.applyTextViewStyle(textView, color, alignment);
		textView.setText(text);

		View view = imageViews.get(idx);

		if (view instanceof SpacerView) {
			textView.setVisibility(View.GONE);
			((SpacerView) view).bind(screenData, idx);

			final BitmapHolder holder = new BitmapHolder(null);
			bitmapHolders.set(idx, holder);

		} else if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			// Read before any change. A view that is not attached to the row is re-added below once
			// a new bitmap exists.
			final boolean imageViewShown = imageView.getParent() != null;
			// The old bitmap is detached from the view and its holder recycled before the new
			// decode, so the view never points at a recycled bitmap.
			imageView.setImageBitmap(null);

			bitmapHolders.get(idx).recycle();
			final Bitmap bitmap = loadBitmap(idx);
			bitmapHolders.set(idx, new BitmapHolder(bitmap));

			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				imageView.setVisibility(View.VISIBLE);
				// A detached ImageView goes back where its layout expects it: index 0, before the
				// text, for layouts 2 and 3, and index 1, after the text, for layout 4 and every
				// other value.
				switch (layoutType) {
				case 2:
					if (!imageViewShown) {
						linLayout.addView(imageView, 0);
					}
					break;
				case 3:
					if (!imageViewShown) {
						linLayout.addView(imageView, 0);
					}
					break;
				case 4:
					if (!imageViewShown) {
						linLayout.addView(imageView, 1);
					}
					break;
				default:
					if (!imageViewShown) {
						linLayout.addView(imageView, 1);
					}
					break;
				}
			} else {
				imageView.setVisibility(View.INVISIBLE);
				linLayout.removeView(imageView);
			}
		}
	}

	@Override
	public final void onSelectionCleared() {
		// Renumbers all three view lists to 0..n-1 after removals, so an ImageView's id matches
		// its item index again for onClick; spacer views in imageViews are renumbered too.
		assignIds(itemLayouts);
		assignIds(textViews);
		assignIds(imageViews);
	}

	private static void assignIds(List<View> views) {
		int id = 0;
		for (View view : views) {
			view.setId(id++);
		}
	}

	@Override
	public final void onDestroy2() {

	}

	@Override
	protected final View getAnswerView(int index) {
		// Returns the whole row layout, so the offset is measured for the row rather than for its
		// image.
		return itemLayouts.get(index);
	}

	@Override
	protected final int measureAnswerOffset(View answerView) throws Exception {
		// The row's parent is itemContainer, so adding its top to the row's top gives the row's
		// offset within the content group that holds the question text and the container.
		final View parent = (View) answerView.getParent();
		return parent.getTop() + answerView.getTop();
	}
}
