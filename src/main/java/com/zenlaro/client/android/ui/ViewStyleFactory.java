/*
 * Builds the widgets, layouts and state-dependent drawables that the client's screens use, all
 * through static calls on a class that keeps no fields of its own. Widgets and layouts are either
 * inflated from layout resources or built in code, and many methods take their Context from the
 * activity held by the ClientProxy singleton. The drawables are StateListDrawables filled by
 * addState. Android shows the first entry whose state spec fits the view's current states, so the
 * order of the addState calls decides what appears. Several methods mutate drawables loaded from
 * resources and recolour them with ColorScheme values. createStandardEditText combines an inflated
 * EditText with createTextFieldDrawable, and both checkbox builders use createOutlinedBitmap.
 */
package com.zenlaro.client.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.zenlaro.client.android.app.AbstractMainActivity;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.util.bitmap.BitmapUtils;

/**
 * The ViewStyleFactory is used to create various standard widgets and state drawables in the client's
 * layout.<br>
 * <p/>
 * Keep in mind that the ViewStyleFactory uses the resources defined in the R file of the android
 * package.
 */
public final class ViewStyleFactory {

    /**
     * Create an arrow icon.
     *
     * @param isUp  {@code true} to create arrow facing up, {@code false} to create arrow facing right
     * @param size  size
     * @param color arrow color
     * @return arrow bitmap drawable
     */
    public static BitmapDrawable createArrowIcon(boolean isUp, int size, int color) {
        // Bitmap.createBitmap rejects a width or height of zero or less with
        // IllegalArgumentException, so size must be positive. The new ARGB_8888 bitmap starts
        // transparent, so only the triangle drawn below is visible.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas drawCanvas = new Canvas(bitmap);

        Paint drawPaint = new Paint();
        // FILL paints the inside of the closed triangle, and anti-aliasing smooths its slanted
        // edges.
        drawPaint.setStyle(Paint.Style.FILL);
        drawPaint.setStrokeWidth(2);
        drawPaint.setAntiAlias(true);
        drawPaint.setColor(color);

        PointF pointA;
        PointF pointB;
        PointF pointC;

        // Up arrow: the base lies horizontally at 5/8 of the height, and the tip sits a quarter of
        // the size above it. For size 24 this gives A(8,15), B(16,15) and C(12,9). B and C are
        // derived from pointA, so pointA must be set first.
        if (isUp) {
            pointA = new PointF(size / 3f, size * 5f / 8f);
            pointB = new PointF(pointA.x + size / 3f, pointA.y);
            pointC = new PointF(pointA.x + size / 6f, pointA.y - size / 4f);
        } else {
            // Right arrow: the base lies vertically at 3/8 of the width, and the tip sits a
            // quarter of the size to its right. For size 24 this gives A(9,8), B(9,16) and
            // C(15,12). Float division keeps fractions, so size 10 puts A at (3.75, 3.33).
            pointA = new PointF(size / 8f * 3, size / 3f);
            pointB = new PointF(pointA.x, pointA.y + size / 3f);
            pointC = new PointF(pointA.x + size / 4f, pointA.y + size / 6f);
        }

        // The path ends back at pointA to close the outline before filling. In both directions the
        // triangle spans 1/3 to 2/3 on one axis and 3/8 to 5/8 on the other, so it sits centred in
        // the bitmap.
        Path path = new Path();
        path.moveTo(pointA.x, pointA.y);
        path.lineTo(pointB.x, pointB.y);
        path.lineTo(pointC.x, pointC.y);
        path.lineTo(pointA.x, pointA.y);
        drawCanvas.drawPath(path, drawPaint);

        // A new bitmap and drawable are created on every call, so repeated calls return separate
        // instances.
        return new BitmapDrawable(bitmap);
    }

    /**
     * Create a Button with the basic look and feel defined and preconfigured.
     *
     * @return The created Button
     */
    public static Button createStandardButton() {
        // Takes the activity held by the ClientProxy singleton as its Context, so that host must
        // be present when this is called.
        Context context = ClientProxy.getInstance().host;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null root returns the layout's root view with no parent, so the caller
        // must add it to a container. No LayoutParams are built from the root's layout_ attributes
        // here, so the container supplies its own when the view is added.
        return (Button) inflater.inflate(R.layout.movelet_screens_standard_button, null);
    }

    /**
     * Create a TextView with the basic look and feel defined and preconfigured.
     *
     * @return The created TextView
     */
    public static TextView createStandardTextView() {
        // Same inflation pattern as createStandardButton; each call returns a new TextView with no
        // parent.
        Context context = ClientProxy.getInstance().host;
        LayoutInflater inflater = LayoutInflater.from(context);
        return (TextView) inflater.inflate(R.layout.movelet_screens_standard_textview, null);
    }

    /**
     * Creates Drawable used as StateDrawable. The input is 2 colors, one for the state (released) and
     * another one for the pressed state. Use this method if you need to "tint" a drawable based on user
     * interaction but want to support both pressed / released state.
     *
     * @param releasedColor      color for released state
     * @param pressedColor       color for pressed state
     * @param clearDrawableColor if true, the released state is transparent instead of releasedColor
     * @return Drawable to be used as StateDrawable
     */
    public static StateListDrawable createTintedStateDrawable(
            int releasedColor, int pressedColor, boolean clearDrawableColor) {

        // With no shape set, a GradientDrawable draws a rectangle filled with the solid colour
        // given below. The two looks use separate instances.
        GradientDrawable releasedDrawable = new GradientDrawable();
        // A transparent fill lets whatever is behind the view show through in the released look,
        // while the pressed look still tints. In that case releasedColor is not applied.
        if (clearDrawableColor) {
            releasedDrawable.setColor(Color.TRANSPARENT);
        } else {
            releasedDrawable.setColor(releasedColor);
        }

        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(pressedColor);

        // Entries are checked top-down and the first one that fits wins. A focused view takes
        // pressedDrawable from the first entry whatever else holds. An unfocused view that is
        // neither pressed nor selected gets releasedDrawable. A pressed view gets pressedDrawable,
        // and so does one that is selected but not pressed. Moving the focused entry lower would
        // let the second entry give a focused, idle view the released look.
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
        stateDrawable.addState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_selected},
                releasedDrawable);
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateDrawable.addState(new int[]{android.R.attr.state_selected, -android.R.attr.state_pressed},
                pressedDrawable);
        // An empty spec matches any state set, so it acts as the catch-all.
        stateDrawable.addState(new int[]{}, releasedDrawable);

        return stateDrawable;
    }

    /**
     * creates a Drawable used as StateListDrawable. The input are 2 bitmaps one of which is displayed as
     * the pressed and focused state and another one for the rest states.
     *
     * @param releasedImage the background of the released state
     * @param pressedImage  the background of the pressed state
     * @return an ImageDrawable used as StateListDrawable
     */
    public static StateListDrawable createBitmapStateDrawable(Bitmap releasedImage, Bitmap pressedImage) {
        // Passing the host's Resources lets each BitmapDrawable scale its bitmap for the display
        // density.
        StateListDrawable stateDrawable = new StateListDrawable();
        Context context = ClientProxy.getInstance().host;
        Resources res = context.getResources();

        BitmapDrawable releasedDrawable = new BitmapDrawable(res, releasedImage);
        BitmapDrawable pressedDrawable = new BitmapDrawable(res, pressedImage);

        // Every state set either has or lacks state_pressed, so these two entries decide every
        // case. A focused view that is not pressed therefore shows releasedImage.
        stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, releasedDrawable);
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
        stateDrawable.addState(new int[]{}, releasedDrawable);

        return stateDrawable;
    }

    /**
     * creates StateListDrawable with rectangular frames.
     *
     * @param style       frame style (1 draws the outline only, any other value fills the frame)
     * @param colors      the normal (0) and focused / pressed (1) colors
     * @param supportArea create the focused / pressed states
     * @return StateListDrawable of border frame
     */
    public static StateListDrawable createBorderStateDrawable(
            byte style, int[] colors, boolean supportArea) {

        final StateListDrawable stateDrawable = new StateListDrawable();

        // The result of dpToPx(2) is cut to whole pixels before it is stored as a float; for
        // example, a result of 5.25 gives a 5 px line.
        final float lineWidth = (int) DisplayUtils.dpToPx(2);

        // Four separate ShapeDrawables are used: outer and default take colors[0], inner and area
        // take colors[1]. colors therefore needs at least two entries, or the indexing below
        // throws ArrayIndexOutOfBoundsException.
        final Drawable outerStateDrawable = new ShapeDrawable(new RectShape());
        final Drawable innerStateDrawable = new ShapeDrawable(new RectShape());
        final Drawable areaStateDrawable = new ShapeDrawable(new RectShape());
        final Drawable defaultStateDrawable = new ShapeDrawable(new RectShape());

        // Paint color
        ((ShapeDrawable) outerStateDrawable).getPaint().setColor(colors[0]);
        ((ShapeDrawable) innerStateDrawable).getPaint().setColor(colors[1]);
        ((ShapeDrawable) areaStateDrawable).getPaint().setColor(colors[1]);
        ((ShapeDrawable) defaultStateDrawable).getPaint().setColor(colors[0]);

        // Paint style
        switch (style) {
            // Style 1: the two normal-state drawables paint only a lineWidth outline and leave the
            // middle clear.
            case 1:
                ((ShapeDrawable) outerStateDrawable).getPaint().setStyle(Paint.Style.STROKE);
                ((ShapeDrawable) outerStateDrawable).getPaint().setStrokeWidth(lineWidth);
                ((ShapeDrawable) defaultStateDrawable).getPaint().setStyle(Paint.Style.STROKE);
                ((ShapeDrawable) defaultStateDrawable).getPaint().setStrokeWidth(lineWidth);
                break;
            // Any other style value, including 0 and negative bytes, fills the rectangle and also
            // strokes its edge with lineWidth. The inner and area drawables below are filled this
            // way whatever the style.
            default:
                ((ShapeDrawable) outerStateDrawable).getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
                ((ShapeDrawable) outerStateDrawable).getPaint().setStrokeWidth(lineWidth);
                ((ShapeDrawable) defaultStateDrawable).getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
                ((ShapeDrawable) defaultStateDrawable).getPaint().setStrokeWidth(lineWidth);
                break;
        }

        ((ShapeDrawable) innerStateDrawable).getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        ((ShapeDrawable) innerStateDrawable).getPaint().setStrokeWidth(lineWidth);
        ((ShapeDrawable) areaStateDrawable).getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        ((ShapeDrawable) areaStateDrawable).getPaint().setStrokeWidth(lineWidth);

        // Add state to Drawable
        if (supportArea) {
            // With supportArea, the four specs together cover every combination of focused and
            // pressed. Neither state gives outer (colors[0]). Both give inner, focused alone gives
            // area, and pressed alone gives inner, all three in colors[1]. There is no catch-all
            // entry, but no combination of these two states is left out.
            stateDrawable
                    .addState(
                            new int[]{-android.R.attr.state_focused, -android.R.attr.state_pressed},
                            outerStateDrawable);
            stateDrawable
                    .addState(new int[]{android.R.attr.state_focused, android.R.attr.state_pressed},
                            innerStateDrawable);
            stateDrawable
                    .addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_pressed},
                            areaStateDrawable);
            stateDrawable
                    .addState(new int[]{android.R.attr.state_pressed}, innerStateDrawable);
        } else {
            // Without supportArea, a single empty spec shows defaultStateDrawable in every state,
            // using colors[0] and the chosen style.
            stateDrawable.addState(new int[]{}, defaultStateDrawable);
        }

        return stateDrawable;
    }

    /**
     * Create an outlined bitmap from a bitmap source.
     *
     * @param original    original bitmap
     * @param strokeColor stoke color
     * @param lineWidth   width of the outline
     * @return outlined bitmap
     */
    private static Bitmap createOutlinedBitmap(Bitmap original, int strokeColor, float lineWidth) {
        // Copies into a mutable bitmap because a Canvas can only draw into a mutable one. Drawing
        // on the copy leaves original unchanged, which the checkbox builders need because they
        // still wrap the originals in plain drawables.
        Bitmap bitmap =
                original.copy(BitmapUtils.getConfigOrDefault(original), true);
        Canvas bitmapCanvas = new Canvas(bitmap);

        Paint strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(lineWidth);
        // The stroke is centred on the rectangle's edge, which is the bitmap's border, so only
        // about half of lineWidth falls inside. A 9 px width shows roughly 4.5 px of outline along
        // each side.
        bitmapCanvas.drawRect(new RectF(0, 0, original.getWidth(), original.getHeight()), strokePaint);

        return bitmap;
    }

    /**
     * Builds the checkbox background from five bundled images. The focus colour of colorScheme
     * outlines copies of three of them, and isSelectAllCheckbox decides whether the outlined
     * copies or the plain images appear in focused states. The entries below are checked top-down,
     * so their order is part of the behaviour.
     */
    public static StateListDrawable createCheckboxStateDrawable(Context context,
                                                                boolean isSelectAllCheckbox, final ColorScheme colorScheme) {
        StateListDrawable stateDrawables = new StateListDrawable();
        // Focus colour of the 3 dp outlines that createOutlinedBitmap draws on the copies.
        int color = colorScheme.getFocusColor();

        Resources res = context.getResources();

        // The five images are decoded anew on each call. The variable names give each resource's
        // role in the state table below.
        Bitmap checkedBitmap = BitmapFactory.decodeResource(res, R.drawable.dialog_checkbox_1);
        Bitmap checkedFocusedBitmap = BitmapFactory.decodeResource(res, R.drawable.dialog_checkbox_2);
        Bitmap checkedSelectedBitmap = BitmapFactory.decodeResource(res, R.drawable.dialog_checkbox_3);
        Bitmap uncheckedBitmap = BitmapFactory.decodeResource(res, R.drawable.dialog_checkbox_4);
        Bitmap uncheckedFocusedBitmap = BitmapFactory.decodeResource(res, R.drawable.dialog_checkbox_5);

        float defaultStrokeWidth = DisplayUtils.dpToPx(3);

        // outlined variants, used when isSelectAllCheckbox is set
        Bitmap outlinedCheckedBitmap = createOutlinedBitmap(checkedBitmap, color, defaultStrokeWidth);
        Bitmap outlinedCheckedSelectedBitmap =
                createOutlinedBitmap(checkedSelectedBitmap, color, defaultStrokeWidth);
        Bitmap outlinedCheckedFocusedBitmap =
                createOutlinedBitmap(checkedFocusedBitmap, color, defaultStrokeWidth);

        // Numbering used by the table: drawable1 to drawable3 are the outlined copies of checked,
        // checked-selected and checked-focused. drawable4 to drawable6 are the plain checked,
        // checked-focused and checked-selected images. drawable7 and drawable8 are unchecked and
        // unchecked-focused.
        BitmapDrawable drawable1 = new BitmapDrawable(res, outlinedCheckedBitmap);
        BitmapDrawable drawable2 = new BitmapDrawable(res, outlinedCheckedSelectedBitmap);
        BitmapDrawable drawable3 = new BitmapDrawable(res, outlinedCheckedFocusedBitmap);
        BitmapDrawable drawable4 = new BitmapDrawable(res, checkedBitmap);
        BitmapDrawable drawable5 = new BitmapDrawable(res, checkedFocusedBitmap);
        BitmapDrawable drawable6 = new BitmapDrawable(res, checkedSelectedBitmap);
        BitmapDrawable drawable7 = new BitmapDrawable(res, uncheckedBitmap);
        BitmapDrawable drawable8 = new BitmapDrawable(res, uncheckedFocusedBitmap);

        // When the window is not focused and the view is enabled, this pair gives drawable6 if
        // selected or drawable4 if not. It comes ahead of any focus or press entry.
        stateDrawables.addState(new int[]{android.R.attr.state_selected, -android.R.attr.state_window_focused,
                android.R.attr.state_enabled}, drawable6);
        stateDrawables.addState(new int[]{-android.R.attr.state_selected, -android.R.attr.state_window_focused,
                android.R.attr.state_enabled}, drawable4);

        // Focused and pressed together: the select-all checkbox shows the outlined focused copy
        // drawable3, and other checkboxes show the plain drawable5. Selection does not change the
        // image here.
        if (isSelectAllCheckbox) {
            stateDrawables.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_focused,
                    android.R.attr.state_pressed, android.R.attr.state_enabled}, drawable3);
            stateDrawables.addState(new int[]{-android.R.attr.state_selected, android.R.attr.state_focused,
                    android.R.attr.state_pressed, android.R.attr.state_enabled}, drawable3);
        } else {
            stateDrawables.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_focused,
                    android.R.attr.state_pressed, android.R.attr.state_enabled}, drawable5);
            stateDrawables.addState(new int[]{-android.R.attr.state_selected, android.R.attr.state_focused,
                    android.R.attr.state_pressed, android.R.attr.state_enabled}, drawable5);
        }

        // Pressed without focus shows drawable5 for both selection states.
        stateDrawables.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed,
                android.R.attr.state_enabled}, drawable5);
        stateDrawables.addState(new int[]{-android.R.attr.state_selected, android.R.attr.state_pressed,
                android.R.attr.state_enabled}, drawable5);

        // Focus without press: the select-all checkbox uses outlined copies, drawable2 when
        // selected and drawable1 otherwise; other checkboxes keep drawable6 or drawable4. Example:
        // an enabled, selected, focused view that is not pressed, in a focused window, with
        // isSelectAllCheckbox true, matches none of the first six entries and lands here on
        // drawable2.
        if (isSelectAllCheckbox) {
            stateDrawables.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_focused,
                    android.R.attr.state_enabled}, drawable2);
            stateDrawables.addState(new int[]{-android.R.attr.state_selected, android.R.attr.state_focused,
                    android.R.attr.state_enabled}, drawable1);
        } else {
            stateDrawables.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_focused,
                    android.R.attr.state_enabled}, drawable6);
            stateDrawables.addState(new int[]{-android.R.attr.state_selected, android.R.attr.state_focused,
                    android.R.attr.state_enabled}, drawable4);
        }

        // Every remaining enabled state ends here, since each state set is either selected or not.
        // The entries after this pair therefore match only views that are not enabled.
        stateDrawables.addState(new int[]{android.R.attr.state_selected,
                android.R.attr.state_enabled}, drawable6);
        stateDrawables.addState(new int[]{-android.R.attr.state_selected,
                android.R.attr.state_enabled}, drawable4);

        // Disabled views show drawable8 when selected and drawable7 otherwise. The window-focus
        // pair and the final pair map to the same drawables.
        stateDrawables.addState(new int[]{android.R.attr.state_selected,
                -android.R.attr.state_window_focused}, drawable8);
        stateDrawables.addState(new int[]{-android.R.attr.state_selected,
                -android.R.attr.state_window_focused}, drawable7);

        stateDrawables.addState(new int[]{android.R.attr.state_selected},
                drawable8);
        stateDrawables.addState(new int[]{-android.R.attr.state_selected},
                drawable7);

        return stateDrawables;
    }


    /**
     * Builds the same state table as createCheckboxStateDrawable, but takes the images from the
     * ValueProvider, and the enabled argument chooses between the enabled and disabled parts of
     * the table.
     */
    public static StateListDrawable createCheckboxStateDrawableFromSource(boolean isSelectAllCheckbox, ValueProvider style, ColorScheme colorScheme, boolean enabled) {
        Context context = ClientProxy.getInstance().host;
        StateListDrawable stateDrawables = new StateListDrawable();
        int color = colorScheme.getFocusColor();

        Resources res = context.getResources();

        // The casts throw ClassCastException if the provider returns something other than a
        // Bitmap. getCheckboxImage(true) and getDisabledCheckboxImage(true) fill the slots that
        // the table uses as focused images.
        Bitmap checkedBitmap = (Bitmap) style.getCheckboxImage(false);
        Bitmap checkedFocusedBitmap = (Bitmap) style.getCheckboxImage(true);
        Bitmap checkedSelectedBitmap = (Bitmap) style.getSelectedCheckboxImage();
        Bitmap uncheckedBitmap = (Bitmap) style.getDisabledCheckboxImage(false);
        Bitmap uncheckedFocusedBitmap = (Bitmap) style.getDisabledCheckboxImage(true);

        float defaultStrokeWidth = DisplayUtils.dpToPx(3);

        // outlined variants, used when isSelectAllCheckbox is set
        Bitmap outlinedCheckedBitmap = createOutlinedBitmap(checkedBitmap, color, defaultStrokeWidth);
        Bitmap outlinedCheckedSelectedBitmap =
                createOutlinedBitmap(checkedSelectedBitmap, color, defaultStrokeWidth);
        Bitmap outlinedCheckedFocusedBitmap =
                createOutlinedBitmap(checkedFocusedBitmap, color, defaultStrokeWidth);

        BitmapDrawable drawable1 = new BitmapDrawable(res, outlinedCheckedBitmap);
        BitmapDrawable drawable2 = new BitmapDrawable(res, outlinedCheckedSelectedBitmap);
        BitmapDrawable drawable3 = new BitmapDrawable(res, outlinedCheckedFocusedBitmap);
        BitmapDrawable drawable4 = new BitmapDrawable(res, checkedBitmap);
        BitmapDrawable drawable5 = new BitmapDrawable(res, checkedFocusedBitmap);
        BitmapDrawable drawable6 = new BitmapDrawable(res, checkedSelectedBitmap);
        BitmapDrawable drawable7 = new BitmapDrawable(res, uncheckedBitmap);
        BitmapDrawable drawable8 = new BitmapDrawable(res, uncheckedFocusedBitmap);

        // With enabled true, every entry requires state_enabled and there is no catch-all, so the
        // drawable only finds a match while the view is in the enabled state. The order and
        // choices match the enabled part of createCheckboxStateDrawable.
        if (enabled) {
            stateDrawables.addState(new int[]{android.R.attr.state_selected, -android.R.attr.state_window_focused,
                    android.R.attr.state_enabled}, drawable6);
            stateDrawables.addState(new int[]{-android.R.attr.state_selected, -android.R.attr.state_window_focused,
                    android.R.attr.state_enabled}, drawable4);

            if (isSelectAllCheckbox) {
                stateDrawables.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_focused,
                        android.R.attr.state_pressed, android.R.attr.state_enabled}, drawable3);
                stateDrawables.addState(new int[]{-android.R.attr.state_selected, android.R.attr.state_focused,
                        android.R.attr.state_pressed, android.R.attr.state_enabled}, drawable3);
            } else {
                stateDrawables.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_focused,
                        android.R.attr.state_pressed, android.R.attr.state_enabled}, drawable5);
                stateDrawables.addState(new int[]{-android.R.attr.state_selected, android.R.attr.state_focused,
                        android.R.attr.state_pressed, android.R.attr.state_enabled}, drawable5);
            }

            stateDrawables.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed,
                    android.R.attr.state_enabled}, drawable5);
            stateDrawables.addState(new int[]{-android.R.attr.state_selected, android.R.attr.state_pressed,
                    android.R.attr.state_enabled}, drawable5);

            if (isSelectAllCheckbox) {
                stateDrawables.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_focused,
                        android.R.attr.state_enabled}, drawable2);
                stateDrawables.addState(new int[]{-android.R.attr.state_selected, android.R.attr.state_focused,
                        android.R.attr.state_enabled}, drawable1);
            } else {
                stateDrawables.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_focused,
                        android.R.attr.state_enabled}, drawable6);
                stateDrawables.addState(new int[]{-android.R.attr.state_selected, android.R.attr.state_focused,
                        android.R.attr.state_enabled}, drawable4);
            }

            stateDrawables.addState(new int[]{android.R.attr.state_selected,
                    android.R.attr.state_enabled}, drawable6);
            stateDrawables.addState(new int[]{-android.R.attr.state_selected,
                    android.R.attr.state_enabled}, drawable4);
        } else {
            // With enabled false, only the disabled images apply, whatever the view state:
            // drawable8 when selected, drawable7 otherwise. The last pair matches any state set.
            stateDrawables.addState(new int[]{android.R.attr.state_selected,
                    -android.R.attr.state_window_focused}, drawable8);
            stateDrawables.addState(new int[]{-android.R.attr.state_selected,
                    -android.R.attr.state_window_focused}, drawable7);

            stateDrawables.addState(new int[]{android.R.attr.state_selected},
                    drawable8);
            stateDrawables.addState(new int[]{-android.R.attr.state_selected},
                    drawable7);
        }

        return stateDrawables;
    }


    /**
     * Creates a state drawable with two bitmaps for the normal and pressed state.
     *
     * @param releasedImage The released state image.
     * @param pressedImage  the pressed state image.
     * @return The stateDrawable that can be set as background.
     */
    public static StateListDrawable createPressedStateDrawable(Bitmap releasedImage, Bitmap pressedImage) {

        Context context = ClientProxy.getInstance().host;

        StateListDrawable stateDrawables = new StateListDrawable();

        BitmapDrawable drawableReleased = new BitmapDrawable(context.getResources(), releasedImage);
        BitmapDrawable drawablePressed = new BitmapDrawable(context.getResources(), pressedImage);

        // Pressed shows pressedImage. The empty spec catches every other state, including focused
        // and selected.
        stateDrawables.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
        stateDrawables.addState(new int[]{}, drawableReleased);

        return stateDrawables;
    }

    /**
     * Create a StateListDrawable for an input component
     *
     * @param colorSchelme       The colorScheme of the theme
     * @param clearDrawableColor If true the given background color is used as fill
     * @param backgroundColor    The backgroundColor that will be set for this style.
     * @param hasAllStates       If false and clearDrawableColor is false, only the disabled look is used
     * @return A State drawable that represents the default built in input element.
     */
    public static StateListDrawable createTextFieldDrawable(ColorScheme colorSchelme,
                                                            boolean clearDrawableColor,
                                                            int backgroundColor,
                                                            boolean hasAllStates) {
        // host is typed as AbstractMainActivity and is passed to ViewUtils.getDrawable as its
        // Context.
        final AbstractMainActivity context = ClientProxy.getInstance().host;
        final StateListDrawable stateDrawable = new StateListDrawable();

        // mutate() gives this drawable its own state, so the setStroke and setColor calls below do
        // not alter other drawables loaded from the same resource. The cast requires the resource
        // to inflate to a GradientDrawable.
        final GradientDrawable defaultStateDrawable = (GradientDrawable) ViewUtils.getDrawable(context,
                R.drawable.textfield_zenlaro_default).mutate();
        // The default and disabled looks get a border-coloured stroke whose width is
        // TextMetrics.minInsetTop. The focused, pressed and disabled-selected looks use
        // minStrokeWidth and the focus colour.
        defaultStateDrawable.setStroke(TextMetrics.minInsetTop, colorSchelme.getBorderColor());
        // backgroundColor replaces the fill defined in the resource only when clearDrawableColor
        // is true; the same rule holds for each look below.
        if (clearDrawableColor) {
            defaultStateDrawable.setColor(backgroundColor);
        }

        final GradientDrawable focusStateDrawable = (GradientDrawable) ViewUtils.getDrawable(context,
                R.drawable.textfield_zenlaro_selected).mutate();
        focusStateDrawable.setStroke(TextMetrics.minStrokeWidth, colorSchelme.getFocusColor());
        if (clearDrawableColor) {
            focusStateDrawable.setColor(backgroundColor);
        }

        final GradientDrawable disabledStateDrawable = (GradientDrawable) ViewUtils.getDrawable(context,
                R.drawable.textfield_zenlaro_disabled).mutate();
        disabledStateDrawable.setStroke(TextMetrics.minInsetTop, colorSchelme.getBorderColor());
        if (clearDrawableColor) {
            disabledStateDrawable.setColor(backgroundColor);
        }

        final GradientDrawable pressedStateDrawable = (GradientDrawable) ViewUtils.getDrawable(context,
                R.drawable.textfield_zenlaro_pressed).mutate();
        pressedStateDrawable.setStroke(TextMetrics.minStrokeWidth, colorSchelme.getFocusColor());
        if (clearDrawableColor) {
            pressedStateDrawable.setColor(backgroundColor);
        }

        final GradientDrawable disabledSelectedDrawable = (GradientDrawable) ViewUtils.getDrawable(context,
                R.drawable.textfield_zenlaro_disabled_selected).mutate();
        disabledSelectedDrawable.setStroke(TextMetrics.minStrokeWidth, colorSchelme.getFocusColor());
        if (clearDrawableColor) {
            disabledSelectedDrawable.setColor(backgroundColor);
        }

        // First match wins in this table. If the window is not focused, the look is default or
        // disabled depending on the enabled state. Otherwise pressed gives pressed, enabled and
        // focused gives focus, enabled alone gives default, focused while not enabled gives
        // disabled-selected, and anything else gives disabled. Example: an enabled, focused field
        // whose window loses focus matches the first entry and shows the default look, not the
        // focus border.
        if (hasAllStates || clearDrawableColor) {
            stateDrawable.addState(new int[]{-android.R.attr.state_window_focused,
                            android.R.attr.state_enabled},
                    defaultStateDrawable);

            stateDrawable.addState(new int[]{-android.R.attr.state_window_focused,
                    -android.R.attr.state_enabled}, disabledStateDrawable);

            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedStateDrawable);

            stateDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},
                    focusStateDrawable);
            stateDrawable.addState(new int[]{android.R.attr.state_enabled}, defaultStateDrawable);

            stateDrawable.addState(new int[]{android.R.attr.state_focused}, disabledSelectedDrawable);

            stateDrawable.addState(new int[]{}, disabledStateDrawable);
        } else {
            // Reduced table, used when hasAllStates and clearDrawableColor are both false. It
            // shows disabled-selected when focused and enabled, or focused and window-focused.
            // Every other state shows the disabled look, whatever the enabled or pressed state.
            stateDrawable.addState(new int[]{-android.R.attr.state_window_focused,
                            android.R.attr.state_enabled},
                    disabledStateDrawable);
            stateDrawable.addState(new int[]{-android.R.attr.state_window_focused,
                    -android.R.attr.state_enabled}, disabledStateDrawable);
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, disabledStateDrawable);
            stateDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},
                    disabledSelectedDrawable);
            stateDrawable.addState(new int[]{android.R.attr.state_enabled}, disabledStateDrawable);
            stateDrawable.addState(new int[]{android.R.attr.state_focused}, disabledSelectedDrawable);
            stateDrawable.addState(new int[]{}, disabledStateDrawable);
        }

        return stateDrawable;
    }

    /**
     * Create a StateListDrawable for an input component with an invalid value
     *
     * @param colorSchelme       The colorScheme of the theme
     * @param clearDrawableColor If true the given background color is used as fill
     * @param backgroundColor    The backgroundColor that will be set for this style.
     * @param hasAllStates       If false and clearDrawableColor is false, only the disabled look is used
     * @return A State drawable that represents the built in input element with an invalid value.
     */
    public static StateListDrawable createInvalidTextFieldDrawable(ColorScheme colorSchelme,
                                                                   boolean clearDrawableColor,
                                                                   int backgroundColor,
                                                                   boolean hasAllStates) {
        final AbstractMainActivity context = ClientProxy.getInstance().host;
        final StateListDrawable stateDrawable = new StateListDrawable();

        // The invalid resources are LayerDrawables whose first two layers must be
        // GradientDrawables. Mutating a LayerDrawable also mutates its layers, so the recolouring
        // stays with this instance.
        final LayerDrawable defaultStateDrawable = (LayerDrawable) ViewUtils.getDrawable(context,
                R.drawable.textfield_zenlaro_default_invalid).mutate();
        GradientDrawable defaultDialogRect = (GradientDrawable) defaultStateDrawable.getDrawable(0);
        GradientDrawable defaultDialogErrorRect = (GradientDrawable) defaultStateDrawable.getDrawable(1);
        // Layer 0 is always filled with the error colour. Layer 1 is drawn above it and keeps its
        // resource fill unless clearDrawableColor is set.
        defaultDialogRect.setColor(colorSchelme.getErrorColor());
        // Default look: both layers are stroked in the border colour, with width minInsetTop.
        defaultDialogRect.setStroke(TextMetrics.minInsetTop, colorSchelme.getBorderColor());
        defaultDialogErrorRect.setStroke(TextMetrics.minInsetTop, colorSchelme.getBorderColor());
        if (clearDrawableColor) {
            defaultDialogErrorRect.setColor(backgroundColor);
        }

        final LayerDrawable focusStateDrawable = (LayerDrawable) ViewUtils.getDrawable(context,
                R.drawable.textfield_zenlaro_selected_invalid).mutate();
        // Focused look: both layers are stroked in the error colour, with width minStrokeWidth.
        GradientDrawable focusedDialogRect = (GradientDrawable) focusStateDrawable.getDrawable(0);
        GradientDrawable focusedDialogErrorRect = (GradientDrawable) focusStateDrawable.getDrawable(1);
        focusedDialogRect.setColor(colorSchelme.getErrorColor());
        focusedDialogRect.setStroke(TextMetrics.minStrokeWidth, colorSchelme.getErrorColor());
        focusedDialogErrorRect.setStroke(TextMetrics.minStrokeWidth, colorSchelme.getErrorColor());
        if (clearDrawableColor) {
            focusedDialogErrorRect.setColor(backgroundColor);
        }

        final LayerDrawable disabledStateDrawable = (LayerDrawable) ViewUtils.getDrawable(context,
                R.drawable.textfield_zenlaro_disabled_invalid).mutate();
        GradientDrawable disabledDialogRect = (GradientDrawable) disabledStateDrawable.getDrawable(0);
        GradientDrawable disabledDialogErrorRect =
                (GradientDrawable) disabledStateDrawable.getDrawable(1);
        // Disabled look: layer 0 is stroked in the error colour and layer 1 in the border colour,
        // both with width minInsetTop.
        disabledDialogRect.setColor(colorSchelme.getErrorColor());
        disabledDialogRect.setStroke(TextMetrics.minInsetTop, colorSchelme.getErrorColor());
        disabledDialogErrorRect.setStroke(TextMetrics.minInsetTop, colorSchelme.getBorderColor());
        if (clearDrawableColor) {
            disabledDialogErrorRect.setColor(backgroundColor);
        }

        final LayerDrawable pressedStateDrawable = (LayerDrawable) ViewUtils.getDrawable(context,
                R.drawable.textfield_zenlaro_pressed_invalid).mutate();
        GradientDrawable pressedDialogRect = (GradientDrawable) pressedStateDrawable.getDrawable(0);
        GradientDrawable pressedDialogErrorRect = (GradientDrawable) pressedStateDrawable.getDrawable(1);
        // The pressed look matches the focused one, with error-colour strokes of minStrokeWidth on
        // both layers.
        pressedDialogRect.setColor(colorSchelme.getErrorColor());
        pressedDialogRect.setStroke(TextMetrics.minStrokeWidth, colorSchelme.getErrorColor());
        pressedDialogErrorRect.setStroke(TextMetrics.minStrokeWidth, colorSchelme.getErrorColor());
        if (clearDrawableColor) {
            pressedDialogErrorRect.setColor(backgroundColor);
        }

        final LayerDrawable disabledSelectedDrawable = (LayerDrawable) ViewUtils.getDrawable(context,
                R.drawable.textfield_zenlaro_disabled_selected_invalid).mutate();
        GradientDrawable disabledSelectedDialogRect =
                (GradientDrawable) disabledSelectedDrawable.getDrawable(0);
        GradientDrawable disabledSelectedDialogErrorRect =
                (GradientDrawable) disabledSelectedDrawable.getDrawable(1);
        // Disabled-selected look: minStrokeWidth strokes, in the error colour on layer 0 and the
        // border colour on layer 1.
        disabledSelectedDialogRect.setColor(colorSchelme.getErrorColor());
        disabledSelectedDialogRect.setStroke(TextMetrics.minStrokeWidth, colorSchelme.getErrorColor());
        disabledSelectedDialogErrorRect.setStroke(TextMetrics.minStrokeWidth, colorSchelme.getBorderColor());
        if (clearDrawableColor) {
            disabledSelectedDialogErrorRect.setColor(backgroundColor);
        }

        // Uses the same state order and the same reduced table as createTextFieldDrawable, with
        // the invalid looks in place of the valid ones.
        if (hasAllStates || clearDrawableColor) {
            stateDrawable.addState(new int[]{-android.R.attr.state_window_focused,
                            android.R.attr.state_enabled},
                    defaultStateDrawable);
            stateDrawable.addState(new int[]{-android.R.attr.state_window_focused,
                    -android.R.attr.state_enabled}, disabledStateDrawable);
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedStateDrawable);
            stateDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},
                    focusStateDrawable);
            stateDrawable.addState(new int[]{android.R.attr.state_enabled}, defaultStateDrawable);
            stateDrawable.addState(new int[]{android.R.attr.state_focused}, disabledSelectedDrawable);
            stateDrawable.addState(new int[]{}, disabledStateDrawable);
        } else {
            stateDrawable.addState(new int[]{-android.R.attr.state_window_focused,
                            android.R.attr.state_enabled},
                    disabledStateDrawable);
            stateDrawable.addState(new int[]{-android.R.attr.state_window_focused,
                    -android.R.attr.state_enabled}, disabledStateDrawable);
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, disabledStateDrawable);
            stateDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},
                    disabledSelectedDrawable);
            stateDrawable.addState(new int[]{android.R.attr.state_enabled}, disabledStateDrawable);
            stateDrawable.addState(new int[]{android.R.attr.state_focused}, disabledSelectedDrawable);
            stateDrawable.addState(new int[]{}, disabledStateDrawable);
        }

        return stateDrawable;
    }

    /**
     * Create a basic EditText with the basic look and feel defined.
     *
     * @param colorScheme the ColorScheme of the theme. Some attributes of the theme are applied to the
     *                    edittext automatically
     * @return The created EditText
     */
    public static EditText createStandardEditText(ColorScheme colorScheme) {
        Context context = ClientProxy.getInstance().host;
        LayoutInflater inflater = LayoutInflater.from(context);

        // Each call builds a new state drawable, so the background is not shared with other
        // fields.
        EditText edit = (EditText) inflater.inflate(R.layout.movelet_screens_standard_edittext, null);
        // With clearDrawableColor false, the resource fills stay and Color.WHITE is not applied.
        // hasAllStates true selects the full state table.
        ViewUtils.setBackground(edit, createTextFieldDrawable(colorScheme, false, Color.WHITE, true));
        edit.setHighlightColor(colorScheme.getHighlightColor());
        // Gaining focus selects the whole text, drawn in the highlight colour set above.
        edit.setSelectAllOnFocus(true);
        return edit;
    }

    /**
     * Create a linear layout with orientation VERTICAL.
     *
     * @param context context
     * @return created LinearLayout
     */
    public static ViewGroup createVerticalLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        // The MATCH_PARENT width and WRAP_CONTENT height are attached to the layout itself, so it
        // fills its parent's width and grows with its children.
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        // FOCUS_BEFORE_DESCENDANTS offers focus to the layout itself before any of its children.
        layout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        return layout;
    }

    /**
     * Creates the linear layout used as main layout for the complex screen.
     *
     * @param context The surrounding activities context
     * @return The created LinearLayout with orientation VERTICAL
     */
    public static ViewGroup createMainLinearLayout(Context context) {

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // A fixed content description, which accessibility services read and which lookups by that
        // text can match.
        mainLayout.setContentDescription("ComplexMainLinearLayout");

        return mainLayout;
    }

    /**
     * Creates the Padded Cell Layout used on the complex screen for each cell.
     *
     * @return The created LinearLayout
     */
    public static LinearLayout createPaddedCellLayout() {

        // Each call inflates a new LinearLayout with no parent. The padded and unpadded variants
        // differ only in the layout resource they inflate.
        Context context = ClientProxy.getInstance().host;
        LayoutInflater inflater = LayoutInflater.from(context);
        return (LinearLayout)
                inflater.inflate(R.layout.movelet_complex_screen_cell_linear_layout_padding, null);
    }

    /**
     * Creates the Cell Layout without padding used on the complex screen for each cell.
     *
     * @return The created LinearLayout
     */
    public static LinearLayout createUnpaddedCellLayout() {
        Context context = ClientProxy.getInstance().host;
        LayoutInflater inflater = LayoutInflater.from(context);
        return (LinearLayout)
                inflater.inflate(R.layout.movelet_complex_screen_cell_linear_layout_no_padding, null);
    }

    /**
     * Creates the layout used to align the controls on the navigation bar.
     *
     * @return created LinearLayout
     */
    public static LinearLayout createNavigationLayout() {

        // New parentless layout per call; the caller attaches it to the navigation bar's
        // container.
        Context context = ClientProxy.getInstance().host;
        LayoutInflater inflater = LayoutInflater.from(context);
        return (LinearLayout) inflater.inflate(R.layout.table_form_navigation_linear_layout, null);
    }

    /**
     * Create the ScrollView used as content view for the complex screens.
     *
     * @return The created ScrollView
     */
    public static ScrollView createComplexScrollView() {

        // Inflated with a null root like the other factories, so the complex screen must add the
        // ScrollView itself and give it layout parameters.
        Context context = ClientProxy.getInstance().host;
        LayoutInflater inflater = LayoutInflater.from(context);
        return (ScrollView)
                inflater.inflate(R.layout.movelet_complex_screen_content_scrollview, null);
    }

    /**
     * Creates the Linear Layout used to align the content (the controls) on the simple screen.
     *
     * @return The created LinearLayout
     */
    public static LinearLayout createSimpleContentLayout() {

        // Returns a fresh layout each time, so content layouts are never shared between simple
        // screens.
        Context context = ClientProxy.getInstance().host;
        LayoutInflater inflater = LayoutInflater.from(context);
        return (LinearLayout)
                inflater.inflate(R.layout.movelet_simple_screen_content_linear_layout, null);
    }

    /**
     * Creates the ScrollView used as content view for the simple screen
     *
     * @return The used ScrollView
     */
    public static ScrollView createSimpleScrollView() {

        // Same pattern as createComplexScrollView but with the simple-screen resource.
        Context context = ClientProxy.getInstance().host;
        LayoutInflater inflater = LayoutInflater.from(context);
        return (ScrollView)
                inflater.inflate(R.layout.movelet_simple_screen_content_scrollview, null);
    }

    /**
     * Creates the dummy LinearLayout.<br>
     *
     * @return The created LinearLayout
     */
    public static LinearLayout createDummyLayout() {

        Context context = ClientProxy.getInstance().host;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates the same resource as createFocusTrackingLayout, but without a focus listener.
        return (LinearLayout) inflater.inflate(R.layout.dummy_layout, null);
    }

    public static LinearLayout createFocusTrackingLayout() {

        Context context = ClientProxy.getInstance().host;
        final LayoutInflater inflater = LayoutInflater.from(context);
        final LinearLayout dummyLayout = (LinearLayout) inflater.inflate(R.layout.dummy_layout, null);
        // The listener is given the layout it is attached to, so focus changes on this instance
        // reach it together with a reference to this layout.
        dummyLayout.setOnFocusChangeListener(new LayoutFocusListener(dummyLayout));

        return dummyLayout;
    }
}
