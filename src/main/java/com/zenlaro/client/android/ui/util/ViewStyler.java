/*
 * Static helpers that turn the small byte codes of the screen model into Android view settings:
 * alignment codes become gravity, size codes become padding, margins and text sizes, and
 * ColorRange or Color2 styles become typefaces, text colours and background drawables. Text
 * styling runs in a chain: applyTextViewStyle calls applyTextStyleFull, which calls applyTextStyle
 * for typeface and size, then setTextGravity, then sets the colour. Backgrounds either become a
 * PaintDrawable whose GradientShaderFactory builds the shader at draw size, or a flat resolved
 * colour when the ColorRange is not valid. setupHeaderBar and setupFooterBar combine these
 * helpers. For an image-type footer background, the footer also registers a FooterColorListener to
 * restyle its separator after layout.
 */
package com.zenlaro.client.android.ui.util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.platform.ImageResources;
import com.zenlaro.client.android.screen.ScreenManager;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.TextMetrics;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.CustomTypefaceSpan;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.calendar3.StrokedShapeDrawable;
import com.zenlaro.client.android.ui.header.HeaderBar;
import com.zenlaro.client.android.ui.sidebar.SideBarListener;
import com.zenlaro.client.android.ui.sidebar.SidebarView;
import com.zenlaro.client.android.util.bitmap.BitmapCodec;
import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorRange;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.zenlaro.client.android.ui.textitem.MultiTextItem;

import java.util.List;

public class ViewStyler {

    private static final String TAG = ViewStyler.class.getSimpleName();

    public static BitmapDrawable createBitmapDrawable(Bitmap bitmap) {
        BitmapDrawable draw = null;
        if (bitmap != null) {
            // The host's Resources are passed so that the BitmapDrawable takes the display
            // density. The bitmap is first run through BitmapCodec.scaleBitmap with factor 0.9. A
            // null bitmap gives a null drawable.
            Resources resources = ClientProxy.getInstance().host.getResources();
            if (bitmap != null)
                draw = new BitmapDrawable(resources, BitmapCodec.scaleBitmap(bitmap, 0.9f));
        }

        return draw;
    }

    /**
     * Set padding. Gap can be Dimens.thumbGap (1) or Dimens.thumbGapLarge (2) or Dimens.thumbGapXLarge (3).
     *
     * @param gap  See description. Anything else means "use 0".
     */
    public static void setVerticalPadding(final View view, final byte gap) {
        final int padding;
        switch (gap) {
            case 1:
                padding = Dimens.thumbGap;
                break;
            case 2:
                padding = Dimens.thumbGapLarge;
                break;
            case 3:
                padding = Dimens.thumbGapXLarge;
                break;
            default:
                padding = 0;
        }

        // Only top and bottom are set, both to the same value. Left and right keep whatever
        // padding the view already had.
        view.setPadding(view.getPaddingLeft(), padding, view.getPaddingRight(), padding);
    }

    public static void setLayoutGravity(final LinearLayout.LayoutParams layout, final byte alignment) {
        // 1 is right and 2 is horizontal centre. 0 and any other code fall back to left. Every
        // case is vertically centred.
        switch (alignment) {
            case 1:
                layout.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            case 2:
                layout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                break;
            default:
                layout.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
    }

    public static void setLayoutGravityPair(final LinearLayout.LayoutParams layout,
                                            final byte alignment,
                                            final byte verticalAlignment) {
        final int horizontalGravity;
        final int verticalGravity;

        // The horizontal codes match setLayoutGravity. The vertical codes differ: 0 is centre, 1
        // is top, and anything else is bottom. For example, (2, 1) gives CENTER_HORIZONTAL | TOP.
        switch (alignment) {
            case 1:
                horizontalGravity = Gravity.RIGHT;
                break;
            case 2:
                horizontalGravity = Gravity.CENTER_HORIZONTAL;
                break;
            default:
                horizontalGravity = Gravity.LEFT;
        }

        switch (verticalAlignment) {
            case 0:
                verticalGravity = Gravity.CENTER_VERTICAL;
                break;
            case 1:
                verticalGravity = Gravity.TOP;
                break;
            default:
                verticalGravity = Gravity.BOTTOM;
        }

        layout.gravity = horizontalGravity | verticalGravity;
    }

    public static void setTextItemGravity(final MultiTextItem item, final int verticalAlignment, final byte horizontalAlignment) {
        // verticalAlignment is a Gravity flag value, not a code, and is ORed in unchanged. Only
        // the horizontal part is mapped from the byte code.
        switch (horizontalAlignment) {
            case 1:
                item.setGravity(Gravity.RIGHT | verticalAlignment);
                break;
            case 2:
                item.setGravity(Gravity.CENTER | verticalAlignment);
                break;
            default:
                item.setGravity(Gravity.LEFT | verticalAlignment);
        }
    }

    public static void setContainerGravity(final LinearLayout view, final byte alignment) {
        // This sets the gravity the LinearLayout applies to its children. Code 2 uses CENTER,
        // which centres on both axes. Codes 1 and the default set only the horizontal side.
        switch (alignment) {
            case 1:
                view.setGravity(Gravity.RIGHT);
                break;
            case 2:
                view.setGravity(Gravity.CENTER);
                break;
            default:
                view.setGravity(Gravity.LEFT);
        }
    }

    public static void applyMargins(final LinearLayout.LayoutParams margin) {
        // A null params object is ignored. The values are large left, medium right, small top and
        // extra small bottom, and any existing margins are overwritten.
        if (margin != null) {
            margin.leftMargin = Dimens.spacingLarge;
            margin.rightMargin = Dimens.spacingMedium;
            margin.topMargin = Dimens.spacingSmall;
            margin.bottomMargin = Dimens.spacingXSmall;
        }
    }

    public static void setDefaultMargins(final View view) {
        // Replaces the view's layout params with new WRAP_CONTENT ones, so any width, height or
        // weight set before is lost. Only left and right margins are set.
        final LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        margin.leftMargin = Dimens.spacingLarge;
        margin.rightMargin = Dimens.spacingMedium;
        view.setLayoutParams(margin);
    }

    public static void applyMarginsAsPadding(final View view) {
        // Uses the same four values as applyMargins, but as padding, so the view's layout params
        // are left alone.
        view.setPadding(Dimens.spacingLarge, Dimens.spacingSmall, Dimens.spacingMedium, Dimens.spacingXSmall);
    }

    public static void applyDefaultPadding(final View view) {
        // The same padding that styleButtonWithState gives buttons.
        view.setPadding(Dimens.chipPaddingX, Dimens.chipPaddingY, Dimens.badgePaddingX, Dimens.badgePaddingY);
    }

    public static void setMaxLength(final TextView view, final int length) {
        // LengthFilter cuts input beyond length characters. The view gets the array that
        // EditTextUtils.appendFilter builds from its current state and the new filter.
        final InputFilter.LengthFilter filter = new InputFilter.LengthFilter(length);
        InputFilter[] filters = EditTextUtils.appendFilter(view, filter);
        view.setFilters(filters);
    }

    public static void setTextGravity(final TextView text, final byte textAlignment) {
        // Code 0 and unknown codes both give left. Every case is vertically centred.
        switch (textAlignment) {
            case 0:
                text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case 1:
                text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            case 2:
                text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                break;
            default:
                text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
        }
    }

    public static void applyTextStyle(final TextView text, final Color2 color) {
        // Color2.alpha is read here as a style code: 1 is bold, 2 is italic, 3 is bold italic, and
        // anything else is normal. TextMetrics.typeface is used when it is set; otherwise the
        // platform default typeface in that style is used. This method sets no text colour.
        switch (color.alpha) {
            case 1:
                if (TextMetrics.typeface != null) {
                    text.setTypeface(TextMetrics.typeface, Typeface.BOLD);
                } else {
                    text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
                }
                break;
            case 2:
                if (TextMetrics.typeface != null) {
                    text.setTypeface(TextMetrics.typeface, Typeface.ITALIC);
                } else {
                    text.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
                }
                break;
            case 3:
                if (TextMetrics.typeface != null) {
                    text.setTypeface(TextMetrics.typeface, Typeface.BOLD_ITALIC);
                } else {
                    text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC), Typeface.BOLD_ITALIC);
                }
                break;
            default:
                if (TextMetrics.typeface != null) {
                    text.setTypeface(TextMetrics.typeface, Typeface.NORMAL);
                } else {
                    text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.NORMAL);
                }
        }

        // Color2.shade selects the size through ImageResources.getTextSize. The size is given in
        // sp, so the user's font scale applies.
        final float textSize = ImageResources.getTextSize(color.shade);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /** Sets the text size of a size code (0 small to 3 extra large) in sp, as applyTextStyle does. */
    public static void setFontSize(final TextView text, final byte size) {
        // Unlike applyTextStyle, this leaves the typeface unchanged.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, ImageResources.getTextSize(size));
    }

    public static void applyEditTextStyle(final EditText text, final Color2 color,
            final byte alignment) {
        // The style is applied first with code 0, so that the switch below can replace its
        // gravity. The replacement flags are horizontal only, so the vertical centring set by
        // setTextGravity is dropped.
        applyTextViewStyle(text, color, (byte) 0);
        switch (alignment) {
            case 0:
                text.setGravity(Gravity.LEFT);
                break;
            case 1:
                text.setGravity(Gravity.RIGHT);
                break;
            case 2:
                text.setGravity(Gravity.CENTER_HORIZONTAL);
                break;

            default:
                text.setGravity(Gravity.LEFT);
        }
    }

    public static void applyEditTextDefaults(final EditText text, final Color2 color) {
        // Left alignment plus the fixed height that applyEditTextStyleAndHeight sets.
        applyEditTextStyleAndHeight(text, color, (byte) 0);
    }

    public static void setImeAction(final EditText v, final int action) {
        ValueCodec valueCodec = ClientProxy.getInstance().textProvider;

        // Only NEXT and DONE are handled. Any other action, a null view, or a missing textProvider
        // leaves the field untouched. The label is whatever textProvider returns for the given
        // key.
        if (v != null && valueCodec != null) {
            switch (action) {
                case EditorInfo.IME_ACTION_NEXT:
                    v.setImeActionLabel(valueCodec.decrypt("input-next"), EditorInfo.IME_ACTION_NEXT);
                    v.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    break;
                case EditorInfo.IME_ACTION_DONE:
                    v.setImeActionLabel(valueCodec.decrypt("input-done"), EditorInfo.IME_ACTION_DONE);
                    v.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    break;
                default:
                    break;
            }

        }
    }


    public static void applyEditTextStyleAndHeight(final EditText text, final Color2 color,
                                                   final byte alignment) {
        // color.argb is also passed as the fallback, so both colour branches in applyTextStyleFull
        // set color.argb, including -1.
        applyTextStyleFull(text, color, alignment, color.argb);
        // Setting plain edit text height
        text.setHeight(Dimens.sideMenuWidth);
    }

    public static void applyTextViewStyle(final TextView text, final Color2 color,
            final byte alignment) {
        // As above, the fallback equals color.argb, so no other colour can take the place of -1.
        applyTextStyleFull(text, color, alignment, color.argb);
    }

    /**
     * Applies style color to the View.
     */
    public static void setBackgroundOrClear(final View view, final boolean setBackground,
            final int color) {
        // false removes the background drawable altogether through ViewUtils.setBackground,
        // instead of painting a colour.
        if (setBackground) {
            view.setBackgroundColor(color);
        } else {
            ViewUtils.setBackground(view, null);
        }
    }


    /**
     * Apply the given style to the text view.
     */
    public static void applyTextStyleWithColor(final TextView text, final Color2 style,
            final byte alignment) {
        // The colour is set without the -1 check that applyTextStyleFull makes, so an argb of -1
        // (0xFFFFFFFF) shows as opaque white.
        applyTextStyle(text, style);
        setTextGravity(text, alignment);

        // Setting fore ground color/stroke
        text.setTextColor(style.argb);
    }

    public static void applyTextStyleWithFallbackColor(final TextView text, final Color2 style, final int fallbackColor) {
        applyTextStyle(text, style);
        // -1 means unset here and is replaced by fallbackColor, so opaque white cannot be
        // requested through style.argb in this method.
        if (style.argb != -1) {
            text.setTextColor(style.argb);
        } else {
            text.setTextColor(fallbackColor);
        }
    }

    public static void applyTextStyleFull(final TextView text, final Color2 style, final byte alignment, final int fallbackColor) {
        // Order: typeface and size, then gravity, then colour. Each step sets a separate property,
        // so none of them undoes another.
        applyTextStyle(text, style);
        setTextGravity(text, alignment);
        if (style.argb != -1) {
            text.setTextColor(style.argb);
        } else {
            text.setTextColor(fallbackColor);
        }
    }

    /**
     * Apply the default style to the text view.
     */
    public static void applyTextDefaults(final TextView text, final Color2 color) {
        // Code 0 gives left, vertically centred text.
        applyTextViewStyle(text, color, (byte) 0);
    }

    public static void styleButton(final Button button, final byte buttonType, final int[] colors,
            final Color2 textStyle,
            final byte textAlignment) {
        // Always styles the button as enabled, so it gets the pressed-state text colours.
        styleButtonWithState(button, buttonType, colors, textStyle, textAlignment, true);
    }

    public static void styleButtonWithState(final Button button, final byte buttonType,
            final int[] colors,
            final Color2 textStyle,
            final byte textAlignment,
            final boolean enabled) {
        // Minimum height, padding and a state drawable from ViewStyleFactory come first. The text
        // colour that applyTextViewStyle sets is then replaced below when the button is enabled.
        button.setMinimumHeight(TextMetrics.textHeightMedium);
        button.setPadding(Dimens.chipPaddingX, Dimens.chipPaddingY, Dimens.badgePaddingX, Dimens.badgePaddingY);
        ViewUtils.setBackground(
                button,
                ViewStyleFactory.createBorderStateDrawable(buttonType, colors,
                        enabled));

        applyTextViewStyle(button, textStyle, textAlignment);

        final ColorStateList colorStateList;
        // ColorStateList picks the first row whose states all match, so a pressed button takes the
        // first colour. That colour is -1 (white) for button type 1, and colors[0] for any other
        // type, which then needs at least one element. Enabled, disabled and default states use
        // textStyle.argb.
        switch (buttonType) {
            case 1:
                colorStateList = new ColorStateList(
                        new int[][] {
                                new int[] { android.R.attr.state_pressed },
                                new int[] { android.R.attr.state_enabled },
                                new int[] { android.R.attr.state_focused, android.R.attr.state_pressed },
                                new int[] { -android.R.attr.state_enabled },
                                new int[] { } },
                        new int[] {
                                -1,
                                textStyle.argb,
                                -1,
                                textStyle.argb,
                                textStyle.argb });
                break;
            default:
                colorStateList = new ColorStateList(
                        new int[][] {
                                new int[] { android.R.attr.state_pressed },
                                new int[] { android.R.attr.state_enabled },
                                new int[] { android.R.attr.state_focused, android.R.attr.state_pressed },
                                new int[] { -android.R.attr.state_enabled },
                                new int[] { } },
                        new int[] {
                                colors[0],
                                textStyle.argb,
                                colors[0],
                                textStyle.argb,
                                textStyle.argb });
        }
        // A disabled button gets one fixed colour, and the state list built above is not used.
        if (enabled) {
            button.setTextColor(colorStateList);
        } else {
            button.setTextColor(textStyle.argb);
        }
    }

    public static void applyImageStyle(final ImageView imageView, final ColorScheme imageStyle) {
        // The outline is 1 dp with square corners, drawn in the border color.
        final int outlineColor = imageStyle.getBorderColor();
        ViewUtils.setBackground(imageView, createRoundedOutline(outlineColor, 1.0f));
    }

    /**
     * Applies style color to the View.
     */
    public static void applyBackground(final ColorRange source, final View view) {
        // Mode 0: the gradient spans the view's own size, from the range's start colour to its end
        // colour.
        applyBackgroundGradient(source, view, 0);
    }

    /**
     * Applies border to the View.
     */
    public static void setBorder(final View view, final boolean showBorder, final int color, final byte borderType, final int width) {
        // Same as applyBorderDrawable, including the null-view check.
        applyBorderDrawable(view, showBorder, color, borderType, width);
    }

    /**
     * Set an uniform padding of Dimens.shadowRadius for the view if padding is 1.
     */
    public static void setUniformPadding(final View view, final byte padding) {
        // Any value other than 1 leaves the existing padding unchanged rather than setting it to
        // zero.
        if (padding == 1) {
            int defaultPadding = Dimens.shadowRadius;
            view.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        }
    }

    public static void applyBorderDrawable(final View view, final boolean showBorder, final int color, final byte borderType, final int width) {
        // A null view is ignored. With showBorder false, the background becomes transparent colour
        // 0, which replaces any drawable.
        if (view != null) {
            if (!showBorder) {
                view.setBackgroundColor(0);
            } else {
                final ShapeDrawable shape = new ShapeDrawable(new RectShape());
                final Paint paint = shape.getPaint();
                paint.setColor(color);
                paint.setStrokeWidth(width);

                // Type 1 draws only the rectangle's outline. Any other type fills the rectangle
                // and strokes it in the same colour.
                switch (borderType) {
                    case 1:
                        paint.setStyle(Paint.Style.STROKE);
                        break;
                    default:
                        paint.setStyle(Paint.Style.FILL_AND_STROKE);
                        break;
                }
                ViewUtils.setBackground(view, shape);
            }
        }
    }

    public static int getSpacingForSize(byte size) {
        // 1, 2 and 3 map to the thumb inset, thumb size and large thumb size. Any other code gives
        // 0.
        switch(size) {
            case 1:
                return Dimens.thumbInset;
            case 2:
                return Dimens.thumbSize;
            case 3:
                return Dimens.thumbSizeLarge;
        }
        return 0;
    }

    public static void setLayoutMargins(ViewGroup.LayoutParams layoutParams, byte spacing) {
        if (layoutParams != null) {
            // The same margin goes on all four sides. Null params, and params of a type not listed
            // below, are left unchanged.
            int margin = getSpacingForSize(spacing);
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).setMargins(margin, margin, margin, margin);
            } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).setMargins(margin, margin, margin, margin);
            } else if (layoutParams instanceof TableLayout.LayoutParams) {
                ((TableLayout.LayoutParams) layoutParams).setMargins(margin, margin, margin, margin);
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).setMargins(margin, margin, margin, margin);
            }
        }
    }

    /**
     * Applies style color with gradient to the View.
     */
    public static void applyBackgroundGradient(final ColorRange colorStyle, final View view,
                                               final int mode) {
        // A null style does nothing. A valid range gets a rectangular PaintDrawable whose shader
        // is rebuilt at each resize, with depth as the direction: 1 is horizontal, anything else
        // vertical. An invalid range becomes the flat colour from resolve().
        if (colorStyle != null) {
            if (colorStyle.isValid()) {
                final PaintDrawable paint = new PaintDrawable();
                paint.setShape(new RectShape());
                final GradientShaderFactory shaderFactory = new GradientShaderFactory(mode, view, colorStyle.depth, colorStyle, colorStyle.getEnd());
                paint.setShaderFactory(shaderFactory);

                ViewUtils.setBackground(view, paint);
            } else {
                final int color = colorStyle.resolve();
                view.setBackgroundColor(color);
            }
        }
    }

    /**
     * Applies style color with gradient to the View, the gradient running from the style's start
     * color to endColor across the view.
     */
    public static void applyBackgroundGradient(final ColorRange colorStyle, final int endColor,
                                               final View view) {
        // Fixed to mode 0, so the gradient always spans the view's own size and starts from the
        // range's start colour.
        if (colorStyle != null) {
            if (colorStyle.isValid()) {
                final PaintDrawable paint = new PaintDrawable();
                paint.setShape(new RectShape());
                paint.setShaderFactory(new GradientShaderFactory(0, view, colorStyle.depth, colorStyle, endColor));
                ViewUtils.setBackground(view, paint);
            } else {
                view.setBackgroundColor(colorStyle.resolve());
            }
        }
    }

    public static HeaderBar setupHeaderBar(
            final View view,
            final Element screenElement,
            final int id,
            final SideBarListener sideBarListener, final ControlCallback clearFocusListener) {

        // The view found under id is cast to HeaderBar, so the id must point to one.
        final HeaderBar headerBar = (HeaderBar) view.findViewById(id);
        final Color2 textStyle = screenElement.getTitleStyle();
        final byte alignment = screenElement.getTitleAlignment();

        ViewStyler.applyTextViewStyle(headerBar.titleView, textStyle, alignment);
        headerBar.titleView.setAlignment(alignment);
        headerBar.updateTitlePadding();
        headerBar.setSideBarEventListener(sideBarListener);
        headerBar.setClearFocusListener(clearFocusListener);
        // Sidebar icons are replaced only when a listener is given and both the collapsed and the
        // expanded icon exist.
        if (sideBarListener != null) {
            Bitmap iconCollapsed = (Bitmap) screenElement.getValueProvider().getIcon(false);
            Bitmap iconExpanded = (Bitmap) screenElement.getValueProvider().getIcon(true);
            if (iconCollapsed != null && iconExpanded != null) {
                headerBar.sideBarButton.setIcons(iconCollapsed, iconExpanded);
            }
        }
        // the side bar button is only offered in display mode 2
        headerBar.setSideBarButtonVisibility((ClientProxy.getInstance().displayMode == 2) && !ScreenManager.sideBarCollapsed && (sideBarListener != null));

        Bitmap screenTypeIcon = (Bitmap) screenElement.getScreenTypeIcon();
        if (screenTypeIcon != null) {
            headerBar.setScreenTypeIconBitmap(screenTypeIcon);
        }

        // Blank titles are skipped, so the header keeps any title it already shows.
        String screenTitle = screenElement.getScreenTitle();
        if (!com.bridelin.util.StringUtils2.isBlank(screenTitle)) {
            headerBar.setScreenTitle(screenTitle);
        }

        // Mode 2 makes the header gradient start from the recorded sidebar colour, when there is
        // one.
        ViewStyler.applyBackgroundGradient(screenElement.getColorScheme().getHeaderBackground(), headerBar, 2);
        int separatorColor = screenElement.getColorScheme().getSeparatorColor();
        byte separatorStyle = screenElement.getHeaderSeparatorStyle();
        byte separatorWeight = screenElement.getHeaderSeparatorWeight();
        ColorRange separatorBackgroundStyle = screenElement.getColorScheme().getBackground();
        boolean separatorVisible = screenElement.isHeaderSeparatorVisible();

        // Failures while styling the separator are logged and ignored, so the header is still
        // returned with its title and background already applied.
        try {
            headerBar.buttonModel = separatorBackgroundStyle;
            // For a valid non-image background, a known root pixel colour replaces the start
            // colour while the end colour and depth are kept. For example, a depth-1 background
            // then runs from the sampled pixel to the background's end.
            if (separatorBackgroundStyle.isValid() && SidebarView.rootPixelColor != -1 && separatorBackgroundStyle.depth != 2) {
                headerBar.buttonModel = new ColorRange(SidebarView.rootPixelColor, separatorBackgroundStyle.getEnd(), separatorBackgroundStyle.depth, true);
            }
            Object backgroundObject = ViewStyler.createBackgroundFill(headerBar.buttonModel,
                    separatorBackgroundStyle.getStart());

            // createBackgroundFill returns either a colour or a drawable, and each needs its own
            // separator setter.
            if (backgroundObject instanceof Integer) {
                headerBar.separatorLine.setSeparatorBackgroundColor((Integer) backgroundObject);
            } else if (backgroundObject instanceof PaintDrawable) {
                headerBar.separatorLine.setSeparatorBackgroundDrawable((PaintDrawable) backgroundObject);
            }

            headerBar.separatorLine.setSeparatorColor(separatorColor);
            headerBar.separatorLine.setSeparatorWeight(separatorWeight);
            headerBar.separatorLine.setSeparatorStyle(separatorStyle);
            headerBar.separatorLine.setSeparatorVisibility(separatorVisible);
        } catch (Exception e) {
        	Log.e("HEADER", "Exception in HeaderBar: "+e.toString());
        }

        return headerBar;
    }

    public static void setupFooterBar(final FooterBar footerBar, final Element screenElement) {
        // The background goes on the inner main layout, not on the FooterBar itself.
        LinearLayout mainLayout = (LinearLayout) footerBar.findViewById(R.id.FooterBarMainLayout);
        ViewStyler.applyBackground(screenElement.getColorScheme().getFooterBackground(),
                mainLayout);

        final Color2 backStyle = screenElement.getFooterBackStyle();
        final Color2 okStyle = screenElement.getFooterOkStyle();

        // The back text is left aligned (0) and the OK text right aligned (1).
        ViewStyler.applyTextViewStyle(footerBar.backButtonText, backStyle, (byte) 0);
        ViewStyler.applyTextViewStyle(footerBar.okButtonText, okStyle, (byte) 1);

        ColorRange screenBackgroundGradient = screenElement.getColorScheme().getBackground();

        // The separator is first styled with the plain screen background, so it already has a
        // style before any layout.
        footerBar.applySeparatorStyle(
                screenElement.getColorScheme().getFooterSeparatorColor(),
                screenElement.getFooterSeparatorStyle(),
                screenElement.getFooterSeparatorWeight(),
                screenBackgroundGradient, screenElement.isFooterSeparatorVisible());

        // Depth 2 stands for an image background. Its real colour is only known after layout, so
        // FooterColorListener samples it and restyles the separator.
        if (screenBackgroundGradient.depth == 2) {
            // hack for image background, need to detect the parent rootpixel color and apply it.
            ViewTreeObserver imageColorObserver = footerBar.getViewTreeObserver();
            imageColorObserver
                    .addOnGlobalLayoutListener(new FooterColorListener(footerBar,
                            screenBackgroundGradient, screenElement));
        }
    }

    public static Object createBackgroundFill(ColorRange backgroundStyle, int backGroundColor) {
        // The result is an Integer or a PaintDrawable, and callers must check which. A valid range
        // with depth other than 1 returns backGroundColor unchanged.
        Object backGroundObject = backGroundColor;
        if (backgroundStyle.isValid()) {
            int startColor = backgroundStyle.getStart();
            int endColor = backgroundStyle.getEnd();
            if (backgroundStyle.depth == 1) {
                PaintDrawable gradient = new PaintDrawable();
                gradient.setShape(new RectShape());
                final GradientShaderFactory2 shaderFactory = new GradientShaderFactory2(startColor, endColor);
                gradient.setShaderFactory(shaderFactory);

                backGroundObject = gradient;
            }
        } else {

            // For an invalid range, the colour comes from resolve() and the backGroundColor
            // argument is ignored.
            final int color = backgroundStyle.resolve();
            backGroundObject = color;
        }
        return backGroundObject;
    }
    
    public static ShapeDrawable createRoundedFilledShape(int primaryColor) {
        ShapeDrawable roundedRect = new ShapeDrawable();
        // All eight radii, an x and y pair for each corner, are 2 dp. The shape is filled and
        // stroked 2 dp wide in one colour.
        float rad = DisplayUtils.dpToPx(2.0f);
        float[] radius = new float[] { rad, rad, rad, rad, rad, rad, rad, rad };
        float strokeWidth = DisplayUtils.dpToPx(2.0f);
        roundedRect.setShape(new RoundRectShape(radius, null, null));
        Paint paint = roundedRect.getPaint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(primaryColor);

        return roundedRect;
    }

    public static ShapeDrawable createRoundedShapeWithStroke(int fillColor, int strokeColor, float strokeWidth) {

        // A radius of 0 dp gives square corners even though RoundRectShape is used. strokeWidth is
        // given in dp and converted to pixels.
        float rad = DisplayUtils.dpToPx(0.0f);
        float[] radius = new float[] { rad, rad, rad, rad, rad, rad, rad, rad };
        float width = DisplayUtils.dpToPx(strokeWidth);

        StrokedShapeDrawable roundedRect = new StrokedShapeDrawable(new RoundRectShape(radius, null, null), strokeColor, width);
        // The fill colour is set on the drawable's paint, while the stroke colour and width go to
        // StrokedShapeDrawable.
        roundedRect.paint.setColor(fillColor);

        return roundedRect;
    }

    public static ShapeDrawable createRoundedOutline(int strokeColor, float strokeWidth) {
        ShapeDrawable roundedOutline = new ShapeDrawable();
        // Square corners (radius 0). STROKE style draws the outline only, leaving the inside
        // transparent.
        float rad = DisplayUtils.dpToPx(0.0f);
        float[] radius = new float[] { rad, rad, rad, rad, rad, rad, rad, rad };
        float width = DisplayUtils.dpToPx(strokeWidth);
        roundedOutline.setShape(new RoundRectShape(radius, null, null));
        Paint paint = roundedOutline.getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(strokeColor);

        return roundedOutline;
    }

    /** Gives a question text the padding that BaseScreenView.getQuestionTextView sets. */
    public static void styleQuestionText(final TextView questionText) {
        // TextMetrics.iconSpacing is used on all four sides.
        questionText.setPadding(TextMetrics.iconSpacing, TextMetrics.iconSpacing, TextMetrics.iconSpacing, TextMetrics.iconSpacing);
    }

    public static void setEditable(EditText editText, boolean editable) {
        // Making the field not focusable and hiding the cursor blocks editing. The view stays
        // enabled, so its look does not change.
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
        editText.setCursorVisible(editable);
    }


	public static byte getMaxValue(List<Byte> stretchValue) {
		byte maxValue;
        // Null gives 1 and an empty list gives 0. Otherwise the largest element is returned, and
        // negative values never win because the search starts at 0. For example, [2, 5, 3] gives
        // 5. Elements must be non-null, because they are unboxed when compared.
        if (stretchValue == null) {
            maxValue = 1;
        } else {
        	maxValue = (byte) 0;
        	for (int i = 0; i < stretchValue.size(); i++) {
        		if (stretchValue.get(i) > maxValue) maxValue = stretchValue.get(i);
        	}
		}
        
        return maxValue;
	}

	public static int getColorForStyle(byte style) {
		// Returns a TextMetrics text height for a size code: 0 is small, 2 large, 3 extra large,
		// and 1 or any other value medium. Every branch overwrites this starting value.
		int toReturn = TextMetrics.textHeightMedium;
        switch (style) {
            case 0:
            	toReturn = TextMetrics.textHeightSmall;
            	break;
            case 2:
            	toReturn = TextMetrics.textHeightLarge;
            	break;
            case 3:
            	toReturn = TextMetrics.textHeightXLarge;
            	break;
            default:
            	toReturn = TextMetrics.textHeightMedium;
            	break;
        }
        
        return toReturn;
	}


    public static void setStyledHint(final String hintString, final int hintColor, final EditText editText) {
        CharSequence hint = hintString;
        // With a custom typeface and a non-null hint, the field's typeface is set and the hint is
        // wrapped in a span so that it draws in that typeface. Otherwise the plain hint is set,
        // and null clears it.
        if (TextMetrics.typeface != null && hintString != null) {
            editText.setTypeface(TextMetrics.typeface);
            CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(TextMetrics.typeface);
            SpannableString spannableString = new SpannableString(hintString);
            spannableString.setSpan(typefaceSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            hint = spannableString;
        }
        editText.setHint(hint);
        // The hint colour is applied on every path.
        editText.setHintTextColor(hintColor);
    }

}
