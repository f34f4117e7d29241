/*
 * Shows an image question whose answers are placed on a source picture, and reports the chosen
 * answer. The mode comes from the source bitmap. A missing image, or one failing
 * BitmapUtils.fitsInMemoryLimit, gives a generated placeholder picture (PLAIN_MODE). Otherwise an
 * ImageMenuView sits in a scroll view (IMAGE_SELECT); on screens other than the last, an image
 * wider than 1.25 screen widths instead gets a scaled preview that switches to a draggable overlay
 * view and back. All modes share selectableImages, selectedIndex, scaleFactor and bitmapHolders,
 * which ImageSelectClearTask empties after release(). Size, layout and configuration changes call
 * refreshSource to decide between a full rebuild and refreshing only the options.
 */
package com.zenlaro.client.android.screens;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.movelet.form.data.ImageModel;
import com.bridelin.zenlaro.client.data.binding.PageCursor;
import com.bridelin.util.StringUtils2;
import com.bridelin.query.token.OperatorTokens;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.media.BaseScreenView;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.header.SwitchViewHost;
import com.zenlaro.client.android.ui.header.SwitchViewListener;
import com.zenlaro.client.android.ui.header.TitleBarListener;
import com.zenlaro.client.android.ui.imagemenu.DraggableImageMenuView;
import com.zenlaro.client.android.ui.imagemenu.ImageMenuListener;
import com.zenlaro.client.android.ui.imagemenu.ImageMenuOption;
import com.zenlaro.client.android.ui.imagemenu.ImageMenuView;
import com.zenlaro.client.android.ui.imagemenu.YComparator;
import com.zenlaro.client.android.ui.imagemenu.YThenXComparator;
import com.zenlaro.client.android.ui.frame.FrameRenderer;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.bitmap.BitmapCodec;
import com.zenlaro.client.android.util.bitmap.BitmapHolder;
import com.zenlaro.client.android.util.bitmap.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ImageSelectView extends BaseScreenView implements View.OnTouchListener, PageCursor, ImageMenuListener, TitleBarListener, SwitchViewListener {

    private final ImageModel imageModel;

    private final String tag = ImageSelectView.class.getSimpleName();

    private final static int PLAIN_MODE = 0;

    private final static int IMAGE_SELECT = 1;

    private final static int IMAGE_SELECT_PREVIEW = 2;

    private final static int IMAGE_SELECT_OVERLAY = 3;

    /**
     * One of the four mode constants; -1 only until the constructor's layoutContent call picks
     * one.
     */
    private int displayMode = -1;

    /**
     * Set by release(); once set, onConfigurationChanged no longer rebuilds, since the posted
     * clear task may already have nulled contentContainer.
     */
    private boolean clearPending;

    /**
     * Options for the current image view. Every rebuild clears it first, because
     * buildPreviewBitmap reads entries back by index 0..count-1.
     */
    private final ArrayList<ImageMenuOption> selectableImages = new ArrayList<ImageMenuOption>();

    /**
     * Index of the answer the model reports as selected, -1 for none; read by updateCaption and
     * overwritten by the option callbacks.
     */
    private int selectedIndex = -1;

    /**
     * Package-visible so ImageSelectClearTask can recycle it; created only on the non-selection
     * path (PLAIN_MODE and IMAGE_SELECT).
     */
    ImageMenuView plainImageView;

    /**
     * Created only in the two selection modes; also recycled by ImageSelectClearTask.
     */
    DraggableImageMenuView overlayView;

    private SwitchViewHost header;

    private ImageView previewImage;

    private LinearLayout menuLayout;

    /**
     * Overlay bitmap scaled to screen width for the preview; recycled on the switch to overlay
     * mode and rebuilt in showPreviewMode.
     */
    private Bitmap overlayBitmap;

    /**
     * Bitmaps this view created or adopted, recycled together by ImageSelectClearTask.
     */
    final List<BitmapHolder> bitmapHolders = new ArrayList<BitmapHolder>();

    private TextView captionView;

    private ScrollView scrollView;

    /**
     * Parent of the image content: this view itself in the selection modes, otherwise the scroll
     * view's content group; nulled by the clear task.
     */
    ViewGroup contentContainer;

    /**
     * Background under the options: the model's image, or in PLAIN_MODE the placeholder bitmap
     * from buildPreviewBitmap.
     */
    private Bitmap sourceBitmap;

    /**
     * Last BitmapUtils.byteSize of sourceBitmap, or -1 when none is stored; refreshSource compares
     * against it.
     */
    private int sourceHash = -1;

    /**
     * Ratio of the screen-width copy to the sourceBitmap width, set by createImageView when the
     * source is wider than the screen. Example: a 1600-wide source on an 800-wide screen gives
     * 0.5.
     */
    private double scaleFactor = 1.0;

    private boolean captionsEnabled;

    private final boolean selectionEnabled;

    private IntPair screenSize;

    private final Bitmap placeholderBitmap;

    private final Bitmap placeholderThumb;

    public ImageSelectView(View view,
        ExtendedAnswerGroup aImageModel,
        boolean isLastScreen,
        ScreenCallbacks aScreenCallback,
        ControlCallback aControlCallback,
        ErrorHandler aErrorHandler,
        IntPair screenSize) {

        super(view, aImageModel, isLastScreen, aScreenCallback, aControlCallback, aErrorHandler);

        imageModel = (ImageModel) aImageModel;
        captionsEnabled = imageModel.isOptionEnabled();
        selectionEnabled = OperatorTokens.isRelational(imageModel.getSelectionType());
        this.screenSize = screenSize;
        // The placeholders must be read before layoutContent, which uses them in isOversized and
        // buildPreviewBitmap.
        placeholderBitmap = (Bitmap)screenParams.getPlaceholderImage(false);
        placeholderThumb = (Bitmap)screenParams.getPlaceholderThumbnail();
        // refreshSource must run first so that sourceBitmap is loaded. On this first call it
        // returns true whenever the model has an image, so the mode is picked from the current
        // screen width.
        layoutContent(false, refreshSource());
        setContentDescription("ImageScreenImageSelectScreenView");
    }

    /**
     * Reloads the model image into sourceBitmap and returns whether the layout must be rebuilt. In
     * PLAIN_MODE with no image, or with no image and no stored size, it returns false. If the
     * image disappeared after a size was stored, it clears sourceHash and returns true. With an
     * image it returns true when no size was stored or the size changed, and otherwise only when
     * bitmapChanged.
     */
    private boolean refreshSource() {

        boolean layoutStale = true;
        boolean bitmapChanged;

        if (sourceBitmap == null) {
            // first access

            sourceBitmap = (Bitmap) imageModel.getImage();
            // Registered so the clear task also recycles the adopted model bitmap.
            bitmapHolders.add(new BitmapHolder(sourceBitmap));
            bitmapChanged = sourceBitmap != null;

        } else {

            if (sourceBitmap != null
                && !sourceBitmap.equals((Bitmap) imageModel.getImage())) {

                // The comparison has to happen before recycle(), since a recycled bitmap's pixels
                // can no longer be read.
                bitmapChanged = !BitmapUtils.bitmapsEqual(sourceBitmap, (Bitmap) imageModel.getImage());
                sourceBitmap.recycle();
                sourceBitmap = (Bitmap) imageModel.getImage();
                bitmapHolders.add(new BitmapHolder(sourceBitmap));
            } else {
                bitmapChanged = false;
            }
        }

        if (isPlainMode() && sourceBitmap == null) {
            layoutStale = false;
        } else if (sourceHash == -1) {
            if (sourceBitmap != null) {
                sourceHash = BitmapUtils.byteSize(sourceBitmap);
            } else {
                layoutStale = false;
            }
        } else {
            if (sourceBitmap == null) {
                sourceHash = -1;
            } else {
                int newHash = BitmapUtils.byteSize(sourceBitmap);
                if (newHash != sourceHash) {
                    sourceHash = newHash;
                } else {
                    layoutStale = bitmapChanged;
                }
            }
        }
        return layoutStale;
    }

    // recreateHeader: if set, the title bar buttons only get reset.
    private void layoutContent(boolean recreateHeader, boolean dimensionStale) {

        // Builds the header only when recreateHeader is false, picks displayMode, then builds
        // either the menu layout with preview and overlay view, or the scroll view with the plain
        // image view. On a non-last screen, dimensionStale allows a new choice between
        // IMAGE_SELECT and IMAGE_SELECT_PREVIEW; when it is false the previous mode stays.
        if (!recreateHeader) {

            // header
            if (isLastScreen) {

                if (screenModel.isFullWidth()) {
                    setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }

                setOrientation(LinearLayout.VERTICAL);

                if (!StringUtils2.isBlank(imageModel.getTitle())) {
                    header = createTitleBar(this, (Bitmap)screenParams.getExpandIcon(false),
                        (Bitmap)screenParams.getExpandIcon(true), this);
                    // The switch button starts disabled; only the selection-mode branch below
                    // enables it.
                    header.setSwitchViewButtonEnabled(false);
                }

            } else {

                header = createHeaderBar(imageModel);
                header.setSwitchViewIcons((Bitmap)screenParams.getExpandIcon(false), (Bitmap)screenParams.getExpandIcon(true));

                header.setSwitchViewButtonEnabled(false);
                header.setSwitchViewButtonListener(this);
            }
        }

        if (sourceBitmap != null && BitmapUtils.fitsInMemoryLimit(sourceBitmap)) {
            if (!isLastScreen) {

                if (dimensionStale) {

                    // Example: on an 800-pixel-wide screen the limit is 1000, so a 1200-wide image
                    // gets IMAGE_SELECT_PREVIEW and a 900-wide one gets IMAGE_SELECT.
                    if (sourceBitmap.getWidth() > (int) (1.25f * screenSize.horizontal)) {
                        displayMode = IMAGE_SELECT_PREVIEW;
                    } else {
                        displayMode = IMAGE_SELECT;
                    }
                }
            } else {
                // When the image fits, the last screen never uses the preview and overlay modes.
                displayMode = IMAGE_SELECT;
            }
        } else {
            displayMode = PLAIN_MODE;
            // The placeholder preview also fills selectableImages and selectedIndex, which later
            // steps read, and becomes the source so the plain view has a background.
            sourceBitmap = buildPreviewBitmap();
        }

        if (isSelectionMode()) {

            // In the selection modes the menu layout is added straight to this view instead of to
            // a scroll view.
            contentContainer = this;
            header.setSwitchViewIcons((Bitmap)screenParams.getExpandIcon(false), (Bitmap)screenParams.getExpandIcon(true));
            header.setSwitchViewButtonEnabled(true);

            menuLayout = (LinearLayout) layoutInflater.inflate(
                R.layout.movelet_image_menu_screen_scrollview, null);
            // Height 0 with weight 1 makes the menu take the vertical space left below the header.
            menuLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1.0f));
            imageModel.getTitle();
            bindQuestionText(menuLayout);

            // Without selection the selection row holding the caption is removed, so captionView
            // is looked up, and updateCaption called, only when selectionEnabled.
            if (!selectionEnabled) {

                LinearLayout sele = (LinearLayout) menuLayout
                    .findViewById(R.id.ImageMenuScreenSelection);
                menuLayout.removeView(sele);

            } else {

                captionView = (TextView) menuLayout
                    .findViewById(R.id.ImageMenuScreenTextView);
            }

            // Must come before updateCaption, because buildSelectableImages inside it sets
            // selectedIndex.
            overlayView = createOverlayView();

            if (selectionEnabled) {

                updateCaption();
            }

            // The preview shows the overlay view's bitmap at screen width; a tap on it (onTouch)
            // opens the overlay at the tapped point.
            overlayBitmap = BitmapCodec.scaleBitmapToWidth(overlayView.getOverlayBitmap(),
                screenSize.horizontal);
            bitmapHolders.add(new BitmapHolder(overlayBitmap));
            previewImage = new ImageView(getContext());
            previewImage.setOnTouchListener(this);
            previewImage.setImageBitmap(overlayBitmap);
            menuLayout.addView(previewImage);

            addView(menuLayout);

        } else {

            // Other modes: a scroll view whose content group holds the menu and the centered image
            // view.
            scrollView = (ScrollView) LayoutInflater
                .from(ClientProxy.getInstance().host)
                .inflate(R.layout.movelet_screen_content_scrollview_no_padding, null);
            addView(scrollView);
            contentContainer = (ViewGroup) scrollView
                .findViewById(R.id.MoveletScreenContent);
            LinearLayout menu = (LinearLayout) layoutInflater.inflate(
                R.layout.movelet_image_menu_screen_scrollview, null);
            menu.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1.0f));

            if (isLastScreen) {
                menu.setPadding(0, 0, 0, 0);
            }

            contentContainer.addView(menu);
            imageModel.getTitle();
            bindQuestionText(menu);

            if (!selectionEnabled) {

                LinearLayout sele = (LinearLayout) menu
                    .findViewById(R.id.ImageMenuScreenSelection);
                menu.removeView(sele);

            } else {

                captionView = (TextView) menu
                    .findViewById(R.id.ImageMenuScreenTextView);
            }

            // createImageView may set scaleFactor, and fills selectableImages outside PLAIN_MODE;
            // it returns null when copying the source runs out of memory.
            plainImageView = createImageView();

            if (selectionEnabled) {

                updateCaption();
            }

            // center the image
            LinearLayout center = new LinearLayout(this.getContext());
            center.setContentDescription("ImageViewLayout");
            center.setGravity(Gravity.CENTER);
            if (!isLastScreen) {
                center.setPadding(paddingLeft, 0, paddingRight, paddingBottom);
            }
            center.addView(plainImageView);
            contentContainer.addView(center);
        }

        // On a rebuild the header is kept, and only its switch button is enabled or disabled to
        // match the new mode.
        if (recreateHeader) {
            if (header != null) {
                boolean readonly = isSelectionMode();
                header.setSwitchViewButtonEnabled(readonly);
            }
        }
    }

    /**
     * True for the two modes that use the draggable overlay; the switch button is only active in
     * these.
     */
    private boolean isSelectionMode() {
        return (displayMode == IMAGE_SELECT_PREVIEW
            || displayMode == IMAGE_SELECT_OVERLAY);
    }

    /**
     * Answer images no larger than the placeholder in either dimension, the placeholder itself
     * included, are not added to bitmapHolders.
     */
    private boolean isOversized(Bitmap bitmap) {
        return bitmap.getWidth() > placeholderBitmap.getWidth()
            || bitmap.getHeight() > placeholderBitmap.getHeight();
    }

    private Bitmap buildPreviewBitmap() {

        // Fills selectableImages from the model, with placeholders for missing answer images, and
        // returns a placeholder bitmap 95% of the screen width wide (800 gives 760). On other
        // screens the height is the screen height minus one placeholder height per row taken by
        // the rest of the screen: six rows, minus one each for a blank title and for disabled
        // selection. Example: 1200 high, placeholder 100 high, both rows dropped, gives 1200 -
        // 4*100 = 800.
        selectedIndex = -1;

        int targetWidth = (int) (screenSize.horizontal * 0.95f);
        int placeholderWidth = placeholderBitmap.getWidth();
        int placeholderHeight = placeholderBitmap.getHeight();

        int targetHeight;
        if (!isLastScreen) {

            // rows taken by the rest of the screen
            int menuSize = 6;
            if (StringUtils2.isBlank(imageModel.getTitle())) {
                menuSize--;
            }
            if (!selectionEnabled) {
                menuSize--;
            }
            targetHeight = screenSize.vertical - menuSize * placeholderHeight;

        } else {

            targetHeight = 1;
        }

        int maxHeight = 0;

        int optionCount = imageModel.getCount();
        for (int i = 0; i < optionCount; i++) {

            Bitmap answerImage, thumbImage;

            boolean placeholder = imageModel.getAnswerImage(i) == null;

            if (placeholder) {

                answerImage = placeholderBitmap;
                thumbImage = placeholderThumb;

            } else {

                answerImage = (Bitmap) imageModel.getAnswerImage(i);

                if (isLastScreen && (answerImage.getWidth() > placeholderWidth
                    || answerImage.getHeight() > placeholderHeight)) {
                    // shrink the answer image to fit target size

                    answerImage = BitmapCodec.scaleBitmapToWidth(answerImage, placeholderWidth);
                }

                thumbImage = FrameRenderer.addBorder(answerImage,
                    imageModel.getOptionStyle(),
                    imageModel.getOptionAlignment(),
                    imageModel.getConfiguredValue());
            }

            // Tallest framed thumbnail, used below for the last-screen height.
            maxHeight = Math.max(maxHeight, thumbImage.getHeight());

            if (isOversized(answerImage)) {
                bitmapHolders.add(new BitmapHolder(answerImage));
                bitmapHolders.add(new BitmapHolder(thumbImage));
            }

            int scaledX = imageModel.getFirstValue(i);
            int scaledY = imageModel.getSecondValue(i);

            boolean selected = imageModel.isAnswerSelected(i);
            if (selected) {
                this.selectedIndex = i;
            }

            // Options keep their model selection only when selection is enabled, while
            // selectedIndex is set either way.
            if (selectionEnabled) {
                selectableImages.add(new ImageMenuOption(answerImage, thumbImage, scaledX, scaledY,
                    answerImage.getWidth(), i, selected));
            } else {
                selectableImages.add(new ImageMenuOption(answerImage, thumbImage, scaledX, scaledY,
                    answerImage.getWidth(), i, false));
            }
        }

        // On the last screen the model y positions only group options into rows, which are then
        // spread evenly over 1000 units.
        if (isLastScreen && selectableImages.size() > 0) {

            Collections.sort(selectableImages, new YComparator());

            Collections.sort(selectableImages, new YThenXComparator());

            Hashtable<Integer, ArrayList<ImageMenuOption>> rows = new Hashtable<Integer, ArrayList<ImageMenuOption>>();
            // Indexes 0..optionCount-1 hold only this call's options because callers clear
            // selectableImages first.
            for (int i = 0; i < optionCount; i++) {

                ImageMenuOption mo = selectableImages.get(i);
                int key = mo.yPos;

                ArrayList<ImageMenuOption> row = rows.get(new Integer(key));

                if (row == null) {
                    row = new ArrayList<ImageMenuOption>();
                }

                row.add(mo);

                rows.put(new Integer(key), row);
            }

            // Collect keys
            Enumeration<Integer> enumeration = rows.keys();
            Integer[] keys = new Integer[rows.size()];
            int index = 0;
            while (enumeration.hasMoreElements()) {
                Integer intValue = (enumeration.nextElement());
                keys[index] = intValue.intValue();
                index++;
            }

            // Hashtable keys come in no set order, so they are sorted to number the rows from top
            // to bottom.
            Arrays.sort(keys);

            int yIncrement = keys.length;

            // Example: thumbnails up to 120 high in 3 rows give 120*3*1.1 = 396.
            targetHeight = (int) (maxHeight * yIncrement * 1.1f);

            // Example: 4 rows give an increment of 250 and positions 125, 375, 625 and 875, each
            // row centered in its band.
            int yViewIncrement = (int) (1000f / (float) yIncrement);

            // Create map of new ypos to be set for overlapping coordinates
            int[] yViewPositions = new int[yIncrement];
            for (int i = 0; i < yIncrement; i++) {

                if (i == 0) {
                    yViewPositions[i] = yViewIncrement / 2;
                } else {
                    yViewPositions[i] = yViewPositions[i - 1] + yViewIncrement;
                }
            }

            int counter = 0;
            for (int i = 0; i < keys.length; i++) {

                ArrayList<ImageMenuOption> row = rows.get(keys[i]);

                int size = row.size();
                // Every option in a row gets the row's position, whatever its original y.
                if (size == 1) {
                    row.get(0).yPos = yViewPositions[counter];
                } else {
                    for (int j = 0; j < size; j++) {
                        row.get(j).yPos = yViewPositions[counter];
                    }
                }
                counter++;
            }
        }

        // targetHeight stays 1 on a last screen that has no options.
        Bitmap previewImageView = BitmapCodec.createPlaceholder(getContext(), targetWidth,
            targetHeight);
        bitmapHolders.add(new BitmapHolder(previewImageView));
        return previewImageView;
    }

    /**
     * Stores the found view in the inherited questionTextView field, which showOverlayMode and
     * showPreviewMode later move in and out of the menu layout.
     */
    private void bindQuestionText(ViewGroup menuLayout) {

        TextView questionTextView = (TextView) menuLayout
          .findViewById(R.id.MoveletScreensQuestionTextView);
        this.questionTextView = questionTextView;
        ViewStyler.styleQuestionText(questionTextView);
        onRefresh();
    }

    private void updateCaption() {

        // Shows the selected answer's text with its image as a left drawable. When captions are
        // off it hides the caption; when nothing is selected it leaves the caption untouched.
        // Needs captionView, so it is only called when selectionEnabled.
        if (!captionsEnabled) {

            captionView.setVisibility(View.GONE);

        } else if (selectedIndex == -1) {

            return;

        } else {

            captionView.setText(imageModel.getAnswerText(selectedIndex));

            Bitmap selectedThumb = (Bitmap) imageModel.getAnswerImage(selectedIndex);
            if (selectedThumb == null) {

                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), placeholderThumb);
                captionView.setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null,
                    null, null);

            } else if (selectedThumb.getWidth() > placeholderThumb.getWidth()
                || selectedThumb.getHeight() > placeholderThumb.getHeight()) {

                // scale down to the thumbnail height
                float scale = ((float) placeholderThumb.getHeight() / (float) selectedThumb.getHeight());
                // Example: a 256-high image with a 64-high placeholder thumbnail gives scale 0.25.
                Bitmap scaled = BitmapCodec.scaleBitmap(selectedThumb, scale);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scaled);

                captionView.setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null,
                    null);
            } else {

                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), selectedThumb);
                captionView.setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null,
                    null);
            }

            captionView.setCompoundDrawablePadding(Dimens.itemGapSmall);
            ViewStyler.applyTextViewStyle(captionView, imageModel.getAnswerTextStyle(selectedIndex), imageModel.getAnswerTextColor(selectedIndex));
        }
    }

    private void buildSelectableImages() {

        // Fills selectableImages from the model for the image-view modes, sizing answer images to
        // the background with scaleFactor. Any exception while framing or scaling falls back to
        // the placeholder pair for that option. Example: scaleFactor 0.5 turns a 200x100 answer
        // image into 100x50.
        selectedIndex = -1;

        int optionCount = imageModel.getCount();
        for (int i = 0; i < optionCount; i++) {

            Bitmap answerImage, overlayImage;

            boolean placeholder = (imageModel.getAnswerImage(i) == null) ? true : false;

            if (placeholder) {

                answerImage = placeholderBitmap;
                overlayImage = placeholderThumb;

            } else if (scaleFactor != 1.0) {

                try {

                    Bitmap overlayImageUnscaled = (Bitmap) imageModel.getAnswerImage(i);
                    // The frame is added to the unscaled image and the result scaled afterwards,
                    // so frame and image shrink together.
                    overlayImage = FrameRenderer.addBorder((Bitmap) imageModel.getAnswerImage(i),
                        imageModel.getOptionStyle(),
                        imageModel.getOptionAlignment(),
                        imageModel.getConfiguredValue());
                    answerImage = Bitmap.createScaledBitmap(overlayImageUnscaled,
                        (int) (overlayImageUnscaled.getWidth() * scaleFactor),
                        (int) (overlayImageUnscaled.getHeight() * scaleFactor),
                        true);
                    overlayImage = Bitmap.createScaledBitmap(overlayImage,
                        (int) (overlayImage.getWidth() * scaleFactor),
                        (int) (overlayImage.getHeight() * scaleFactor),
                        true);
                } catch (Exception e2) {

                    answerImage = placeholderBitmap;
                    overlayImage = placeholderThumb;
                }

            } else {

                try {
                    answerImage = (Bitmap) imageModel.getAnswerImage(i);
                    overlayImage = FrameRenderer.addBorder((Bitmap) imageModel.getAnswerImage(i),
                        imageModel.getOptionStyle(),
                        imageModel.getOptionAlignment(),
                        imageModel.getConfiguredValue());
                } catch (Exception e2) {
                    answerImage = placeholderBitmap;
                    overlayImage = placeholderThumb;
                }
            }

            if (isOversized(answerImage)) {
                bitmapHolders.add(new BitmapHolder(answerImage));
                bitmapHolders.add(new BitmapHolder(overlayImage));
            }

            int scaledX = imageModel.getFirstValue(i);
            int scaledY = imageModel.getSecondValue(i);

            // Passes the possibly scaled width on to the option.
            int size = answerImage.getWidth();

            if (imageModel.isAnswerSelected(i)) {
                this.selectedIndex = i;
            }

            boolean selected = selectionEnabled ? imageModel.isAnswerSelected(i) : false;
            selectableImages.add(new ImageMenuOption(answerImage, overlayImage, scaledX, scaledY,
                size, i, selected));
        }
    }

    private ImageMenuView createImageView() {

        // Copies sourceBitmap and, if the copy is wider than the screen, scales it to screen width
        // and records the ratio in scaleFactor, before buildSelectableImages uses it. On
        // OutOfMemoryError it shows a memory alert and returns null. In PLAIN_MODE,
        // buildPreviewBitmap has already filled selectableImages, so they are not rebuilt here.
        ImageMenuView imageView = null;

        Bitmap overlayImage = null;
        Bitmap overlayImageScaled = null;

        // In case of error (low memory), don't activate this feature
        try {
            overlayImage = sourceBitmap.copy(BitmapUtils.getConfigOrDefault(sourceBitmap), false);
            bitmapHolders.add(new BitmapHolder(overlayImage));
            if (overlayImage.getWidth() > screenSize.horizontal) {
                // scale overlay image
                overlayImageScaled = BitmapCodec.scaleBitmapToWidth(overlayImage,
                    screenSize.horizontal);
                bitmapHolders.add(new BitmapHolder(overlayImageScaled));
                // The full-size copy is recycled once the scaled one exists, and only the scaled
                // one is passed on.
                overlayImage.recycle();
                overlayImage = null;
                scaleFactor = (double) overlayImageScaled.getWidth()
                    / (double) sourceBitmap.getWidth();
            }
        } catch (OutOfMemoryError ome) {
            ClientProxy.showMemoryAlert("Image data too large",
                ClientProxy.getInstance().host);
            return imageView;
        }

        if (!isPlainMode()) {
            buildSelectableImages();
        }

        // Whichever copy is still held: the unscaled one, or the scaled one after the first was
        // nulled.
        Bitmap overlayImageOrig = (overlayImage != null) ? overlayImage : overlayImageScaled;

        imageView = new ImageMenuView(getContext(), overlayImageOrig, this.selectableImages,
            this);

        return imageView;
    }

    private boolean isPlainMode() {
        return displayMode == PLAIN_MODE;
    }

    private DraggableImageMenuView createOverlayView() {

        // Unlike createImageView, this keeps a full-size copy of the source and leaves scaleFactor
        // unchanged, so options are built with whatever scaleFactor is stored.
        Bitmap overlayImage = null;

        try {
            overlayImage = sourceBitmap.copy(BitmapUtils.getConfigOrDefault(sourceBitmap), false);
            bitmapHolders.add(new BitmapHolder(overlayImage));
        } catch (OutOfMemoryError ome) {
            ClientProxy.showMemoryAlert("Image data too large",
                ClientProxy.getInstance().host);
            return null;
        }

        buildSelectableImages();

        return new DraggableImageMenuView(getContext(), overlayImage, selectableImages, this);
    }

    @Override
    public Object getEventData() {
        return null;
    }


    @Override
    public final void release() {

        // Defers teardown with post(), so the clear task runs on the UI thread after the current
        // message.
        clearPending = true;
        post(new ImageSelectClearTask(ImageSelectView.this));

    }

    @Override
    public final void onOptionSelected(ImageMenuOption imageMenuOption) {

        // With selection enabled, a tap opens the value-change dialog for the chosen answer;
        // otherwise the answer is reported at once through notifyResult.
        playSoundEffect(SoundEffectConstants.CLICK);
        if (selectionEnabled) {
            this.notifyListener();
            selectedIndex = imageMenuOption.index;
            AnswerResult ar = new AnswerResult(imageModel.getAnswerId(selectedIndex),
                imageModel.getAnswerKey(selectedIndex), imageModel.getAnswerText(selectedIndex));
            screenContext.showDialog(createValueChangeData(imageModel.getAnswerType(selectedIndex), ar));
        } else {
            selectedIndex = imageMenuOption.index;
            AnswerResult ar = new AnswerResult(imageModel.getAnswerId(selectedIndex),
                imageModel.getAnswerKey(selectedIndex), imageModel.getAnswerText(selectedIndex));
            screenContext.notifyResult(ar, imageModel.getScreenId());
        }
    }

    @Override
    public final void onOptionReselected(ImageMenuOption imageMenuOption) {

        // A repeat tap only matters without selection, where it reports the same answer again.
        playSoundEffect(SoundEffectConstants.CLICK);
        if (!selectionEnabled) {
            selectedIndex = imageMenuOption.index;
            AnswerResult answerValue = new AnswerResult(imageModel
              .getAnswerId(selectedIndex), imageModel.getAnswerKey(selectedIndex), imageModel
              .getAnswerText(selectedIndex));
            screenContext.notifyResult(answerValue, imageModel.getScreenId());
        }
    }

    @Override
    public final void onSwitchViewClicked() {
        // Toggles between preview and overlay; the other modes ignore the click.
        switch(displayMode) {
            case IMAGE_SELECT_PREVIEW:
            case IMAGE_SELECT_OVERLAY:
                if (displayMode == IMAGE_SELECT_OVERLAY) {
                    showPreviewMode();
                    displayMode = IMAGE_SELECT_PREVIEW;
                } else {
                    showOverlayMode();
                    displayMode = IMAGE_SELECT_OVERLAY;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows only the draggable overlay. The question text, preview and overlay are removed first
     * so addView never gets a view that still has a parent, which Android rejects. The scaled
     * preview bitmap is freed here and rebuilt by showPreviewMode.
     */
    private void showOverlayMode() {

        // Prepare CUT (overlay)
        menuLayout.removeView(questionTextView);
        menuLayout.removeView(previewImage);
        menuLayout.removeView(overlayView);
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
        menuLayout.addView(overlayView);
        menuLayout.invalidate();
        // Collapse icons mark the way back to the preview.
        header.setSwitchViewIcons((Bitmap)screenParams.getCollapseIcon(false), (Bitmap)screenParams.getCollapseIcon(true));
        header.setSwitchViewButtonEnabled(true);
    }

    /**
     * Rebuilds the preview from the overlay's current bitmap, so changes made in overlay mode show
     * up. The question text goes back on top, at index 0, only when there is a title.
     */
    private void showPreviewMode() {
        // Remove preview leftovers and add current preview

        menuLayout.removeView(questionTextView);
        menuLayout.removeView(previewImage);
        menuLayout.removeView(overlayView);

        if (!StringUtils2.isBlank(imageModel.getTitle())) {
            menuLayout.addView(questionTextView, 0);
        }

        // cool, then re-add the thingy as preview.
        overlayBitmap = BitmapCodec.scaleBitmapToWidth(overlayView.getOverlayBitmap(),
            screenSize.horizontal);
        previewImage.setImageBitmap(overlayBitmap);
        menuLayout.addView(previewImage);
        menuLayout.invalidate();
        header.setSwitchViewIcons((Bitmap)screenParams.getExpandIcon(false), (Bitmap)screenParams.getExpandIcon(true));
        header.setSwitchViewButtonEnabled(true);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Maps a tap on the preview to a point in the overlay bitmap and opens overlay mode
        // centered there. The drawable is fitted inside the view keeping its aspect ratio. The tap
        // x is shifted by the horizontal margin, then both axes are scaled by overlay size over
        // shown size.
        this.notifyListener();
        if (view.equals(previewImage)) {

            Point point = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
            int imageHeight = previewImage.getMeasuredHeight();
            int imageWidth = previewImage.getMeasuredWidth();

            int scaledHeight = previewImage.getDrawable().getIntrinsicHeight();
            int scaledWidth = previewImage.getDrawable().getIntrinsicWidth();

            // Integer division. Example: a view 800x600 showing a 400x200 drawable gives 3 > 2, so
            // it is width-limited and the shown height is 200*800/400 = 400.
            if ((imageHeight / scaledHeight) <= (imageWidth / scaledWidth)) {
                // limited by height
                imageWidth = ((scaledWidth * imageHeight) / scaledHeight);

            } else {
                // limited by width
                imageHeight = ((scaledHeight * imageWidth) / scaledWidth);
            }

            // adjust x
            float scrollX = point.x;
            scrollX = scrollX - ((screenSize.horizontal - imageWidth) / 2);

            float scaleFactorX = (float) overlayView.getOverlayBitmap().getWidth()
                / (float) imageWidth;

            // Example: shown at 800x400 on an 800-wide screen with a 1600x800 overlay, a tap at
            // (100, 50) maps to (200, 100).
            int displayX = (int) (scrollX * scaleFactorX);

            float scaleFactorY = (float) overlayView.getOverlayBitmap().getHeight()
                / (float) imageHeight;
            int displayY = (int) (point.y * scaleFactorY);

            overlayView.scrollX = displayX;
            overlayView.scrollY = displayY;
            overlayView.centering = true;

            showOverlayMode();
            displayMode = IMAGE_SELECT_OVERLAY;
        }
        // Returning false leaves the event unconsumed.
        return false;
    }

    @Override
    public final void onActionButtonClick() {
        // ignore
    }

    @Override
    public final boolean isValid() {
        return true;
    }

    @Override
    public final void onSizeChanged(IntPair screenSize) {

        // IMAGE_SELECT rebuilds the content with dimensionStale false, so the mode is kept. The
        // overlay modes only show their current view again at the new width. PLAIN_MODE goes
        // through onLayoutChanged.
        this.screenSize = screenSize;

        switch (displayMode) {
            case PLAIN_MODE:
                onLayoutChanged();
                break;

            case IMAGE_SELECT:
                removeView(scrollView);
                contentContainer.removeAllViewsInLayout();
                selectableImages.clear();
                layoutContent(true, false);
                break;

            case IMAGE_SELECT_PREVIEW:
                showPreviewMode();
                break;

            case IMAGE_SELECT_OVERLAY:
                showOverlayMode();
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After release() the clear task may already have nulled contentContainer, so no rebuild
        // is attempted.
        if (!clearPending) {
            refreshSource();
            rebuildLayout();
        }
    }

    @Override
    public final void onShow() {
        // ignore
    }

    private void rebuildLayout() {

        // Tears down the current content and lays it out again with dimensionStale true, so the
        // mode is picked anew from the current screen width. In the selection modes
        // contentContainer is this view itself, so all its children are removed.
        selectableImages.clear();

        if (displayMode == IMAGE_SELECT_OVERLAY
            || displayMode == IMAGE_SELECT_PREVIEW) {

            contentContainer.removeAllViews();

        } else {

            scrollView.removeAllViewsInLayout();
            removeView(scrollView);
        }

        if (overlayView != null) {
            overlayView.recycle();
        }

        if (plainImageView != null) {
            plainImageView.recycle();
        }

        layoutContent(true, true);
    }

    @Override
    public final void onLayoutChanged() {

        // A changed image rebuilds everything. Otherwise only the options, plus the placeholder
        // background in PLAIN_MODE, are regenerated for the current screen size.
        if (refreshSource()) {
            rebuildLayout();
        } else {

            this.selectableImages.clear();

            if (isPlainMode()) {
                sourceBitmap = buildPreviewBitmap();
                // Keeps sourceHash in step with the new placeholder, so the next refreshSource
                // compares against it.
                sourceHash = BitmapUtils.byteSize(sourceBitmap);
                // After recycle(), the image view gets a copy as its base bitmap and a new
                // same-size ARGB_8888 overlay with its own canvas.
                Bitmap backingBitmap = sourceBitmap.copy(BitmapUtils.getConfigOrDefault(sourceBitmap), false);
                bitmapHolders.add(new BitmapHolder(backingBitmap));
                plainImageView.setImageBitmap(null);
                plainImageView.recycle();
                plainImageView.baseBitmap = backingBitmap;
                plainImageView.overlayBitmap = Bitmap
                  .createBitmap(plainImageView.baseBitmap.getWidth(),
                    plainImageView.baseBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
                plainImageView.canvas = new Canvas(plainImageView.overlayBitmap);
                plainImageView.setImageBitmap(plainImageView.overlayBitmap);
                plainImageView.setOptions(this.selectableImages);
            } else {
                buildSelectableImages();
                // The rebuilt options go to whichever view the current mode displays.
                switch (displayMode) {
                    case IMAGE_SELECT:
                    case PLAIN_MODE:
                        plainImageView.setOptions(this.selectableImages);
                        break;

                    case IMAGE_SELECT_PREVIEW:
                    case IMAGE_SELECT_OVERLAY:
                        overlayView.setOptions(this.selectableImages);
                        break;
                }
            }

            // selectedIndex was just recomputed, so the caption is refreshed to match.
            if (selectionEnabled) {
                updateCaption();
            }
        }
    }

    @Override
    public final void onHide() {
        // ignore
    }

    @Override
    public final void onDestroy2() {
        // ignore
    }

}
