/*
 * Declares the icon and image lookups that an Element hands out through getValueProvider;
 * ErrorInfo supplies a new ResourceStrings built with null and false. Every return type is Object,
 * so callers cast to the image type they draw with.
 */
package com.bridelin.zenlaro.client.model2;

/**
 * The screens' icons, each an image object or null. The getters taking a flag return the pressed
 * or active variant when it is true; the others have a single variant.
 */
public interface ValueProvider {

    public Object getActionButtonIcon(final boolean active);

    public Object getActionIcon(final boolean active);

    public Object getAltBitmap(final boolean active);

    public Object getAltSwitchViewIcon(final boolean active);

    public Object getBackIcon(final boolean active);

    public Object getBackground(final boolean active);

    /**
     * Overloaded with the no-argument getBitmap further down, which is a separate lookup with one
     * variant; getAltBitmap and getIconBitmap are separate lookups too.
     */
    public Object getBitmap(final boolean active);

    public Object getCameraIcon(final boolean active);

    public Object getCheckboxIcon(final boolean active);

    /**
     * getCheckboxIcon, getCheckboxImage, getDisabledCheckboxImage and getSelectedCheckboxImage are
     * four separate lookups, and only the first three take the flag.
     */
    public Object getCheckboxImage(final boolean active);

    /**
     * getCollapseIcon and getCollapsedIcon are distinct methods, as are getExpandIcon and
     * getExpandedIcon, so a caller must pick the one it means.
     */
    public Object getCollapseIcon(final boolean active);

    public Object getCollapsedIcon(final boolean active);

    public Object getDayIcon(final boolean active);

    public Object getDisabledCheckboxImage(final boolean active);

    /**
     * The editable step bitmaps take the flag; their read-only counterparts,
     * getReadOnlyDecrementBitmap and getReadOnlyIncrementBitmap, do not.
     */
    public Object getEditableDecrementBitmap(final boolean active);

    public Object getEditableIncrementBitmap(final boolean active);

    public Object getExpandIcon(final boolean active);

    public Object getExpandedIcon(final boolean active);

    public Object getFooterIcon(final boolean active);

    public Object getGalleryIcon(final boolean active);

    public Object getHeaderIcon(final boolean active);

    public Object getIcon(final boolean active);

    public Object getIconBitmap(final boolean active);

    public Object getImage(final boolean active);

    public Object getItemBackground(final boolean active);

    public Object getMonthIcon(final boolean active);

    public Object getMoreIcon(final boolean active);

    /**
     * The next and previous lookups come in three pairs, icon, image and row icon, each taking the
     * flag.
     */
    public Object getNextIcon(final boolean active);

    public Object getNextImage(final boolean active);

    public Object getNextRowIcon(final boolean active);

    public Object getOkIcon(final boolean active);

    public Object getPlaceholderImage(final boolean active);

    public Object getPreviousIcon(final boolean active);

    public Object getPreviousImage(final boolean active);

    public Object getPreviousRowIcon(final boolean active);

    public Object getScanIcon(final boolean active);

    public Object getSwitchViewIcon(final boolean active);

    public Object getWeekIcon(final boolean active);

    // the icons with a single variant

    public Object getBitmap();

    public Object getCheckedIcon();

    public Object getClearIcon();

    public Object getDateIcon();

    public Object getDateTimeIcon();

    public Object getDropDownIcon();

    public Object getFocusedBackground();

    public Object getInactiveBackground();

    public Object getPlaceholderThumbnail();

    public Object getReadOnlyDecrementBitmap();

    public Object getReadOnlyIncrementBitmap();

    public Object getSearchFieldIcon();

    public Object getSearchIcon();

    public Object getSelectedCheckboxImage();

    public Object getSelectedIcon();

    public Object getSelectedItemBackground();

    public Object getSortAscendingIcon();

    public Object getSortDescendingIcon();

    public Object getSortableIcon();

    public Object getTimeIcon();

    public Object getUnselectedIcon();

}
