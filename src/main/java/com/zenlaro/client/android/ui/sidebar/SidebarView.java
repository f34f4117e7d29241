/*
 * Lays out the sidebar as a vertical column: an inflated title bar holding a title, a toggle
 * button and a header separator area, above a SidebarListView built from the Group's hierarchy,
 * paths, compact flag and colors. Clicks on the toggle report an edit-mode and visibility change
 * to the SideBarListener. A new SidebarLayoutListener is registered at construction, after each
 * toggle click and after each configuration change, so the separator is restyled after the next
 * layout.
 */
package com.zenlaro.client.android.ui.sidebar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.b.c.listing.CategoryPath;
import com.bridelin.zenlaro.client.b.c.listing.PreparedMenuHierarchy;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.view.Group;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.SeparatorView;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

public final class SidebarView extends LinearLayout implements View.OnClickListener {
    /**
     * The initial value of the shared sampled pixel color is -1; SidebarLayoutListener overwrites
     * rootPixelColor for all instances.
     */
    public static int defaultColor = -1;
    public static int rootPixelColor = -1;

    private SideBarListener sidebarCallback;

    private final int padding;
    public final TextView titleView;
    public final ZenlaroCompoundButton toggleButton;
    SeparatorView separatorView;

    private final LinearLayout titleBar;
    public final LinearLayout headerBarLayout;
    final LinearLayout headerSeparatorLayout;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public SidebarListView treeView;
    public final Group model;

    public SidebarView(Context paramContext, Group paramGroup, SideBarListener paramSideBarGroupCallback) {
        super(paramContext);
        this.setContentDescription("SidebarView");
        this.model = paramGroup;
        this.sidebarCallback = paramSideBarGroupCallback;

        // Zero width with weight 1 lets a horizontal LinearLayout parent hand the sidebar its
        // share of the remaining width.
        this.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));

        setOrientation(LinearLayout.VERTICAL);

        setFocusable(false);
        setFocusableInTouchMode(false);

        // The 6dp padding is applied later to all four sides of the tree view.
        padding = (int) DisplayUtils.dpToPx(6.0F);
        // The title bar is inflated with the host activity from ClientProxy, not with the
        // constructor's context.
        titleBar = (LinearLayout) LayoutInflater.from(ClientProxy.getInstance().host).inflate(R.layout.sidebar_titlebar, null);
        headerBarLayout = ((LinearLayout) this.titleBar.findViewById(R.id.SideBarHeaderBarLayout));
        headerSeparatorLayout = ((LinearLayout) this.titleBar.findViewById(R.id.SideBarHeaderBarSeparatorLayout));

        ViewStyler.applyBackgroundGradient(paramGroup.getColorScheme().getHeaderBackground(), headerBarLayout, 1);

        this.titleBar.setOnClickListener(this);

        titleView = (TextView) this.titleBar.findViewById(R.id.SideBarTitle);
        ViewStyler.applyTextDefaults(titleView, paramGroup.getTitleStyle());

        titleView.setText(ClientProxy.getInstance().textProvider.decrypt("options-showSideNav"));
        toggleButton = (ZenlaroCompoundButton) this.titleBar.findViewById(R.id.SideBarTitleBarButton);
        toggleButton.setContentDescription("SIDEBAR_OPEN_CLOSE");
        // The toggle's background switches between the group's unpressed and pressed images by
        // pressed state.
        ViewUtils.setBackground(toggleButton, ViewStyleFactory.createPressedStateDrawable((Bitmap) paramGroup.getValueProvider().getImage(/* isPressed*/false), (Bitmap) paramGroup.getValueProvider().getImage(/* isPressed */true)));
        this.toggleButton.setOnClickListener(this);
        this.addView(titleBar);
        PreparedMenuHierarchy localPMH = paramGroup.getHierarchy();
        CategoryPath[] keys = paramGroup.getPaths();
        boolean expand = paramGroup.isCompact();
        Color2 sidebarStyle = paramGroup.getAccentColor();
        ColorScheme appearance = paramGroup.getColorScheme();
        paramGroup.getValueProvider();
        // The group's compact flag is passed through as the list adapter's expand argument.
        treeView = new SidebarListView(paramContext, localPMH, keys, expand, sidebarCallback, sidebarStyle, appearance);
        treeView.setPadding(padding, padding, padding, padding);
        // Registration happens before the tree view is added, so the listener fires on the first
        // layout that includes the finished view.
        registerLayoutListener();
        this.addView(treeView);
    }

    @Override
    public final void onClick(View paramView)
    {
        // The title bar also routes clicks here, but only the toggle button triggers callbacks.
        if (paramView.equals(this.toggleButton)) {
            // Edit mode is turned off before visibility is reported.
            this.sidebarCallback.onEditModeChanged(false);
            this.sidebarCallback.onVisibilityChanged(true);
            invalidate();
            // A new listener is registered because the previous one removed itself after firing,
            // so the separator is restyled after this click.
            registerLayoutListener();
        }
    }

    public final void registerLayoutListener() {

        try {

            // Each call makes a new instance; an earlier instance that has not fired yet stays
            // registered, so both can run on the next layout.
            this.layoutListener = new SidebarLayoutListener(SidebarView.this);

            headerSeparatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
        catch (Exception localException) {
            Log.e("SideBarLog", "Exception in SideBarView: " + localException.toString());
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        // Re-registering restyles the separator after the layout that follows a rotation or other
        // configuration change.
        registerLayoutListener();
    }
}
