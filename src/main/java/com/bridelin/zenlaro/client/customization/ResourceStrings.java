package com.bridelin.zenlaro.client.customization;

import com.bridelin.zenlaro.client.model2.ValueProvider;

/**
 * Hands out custom icons by numeric key from the CustomizationApplier. With a null applier, every
 * getter returns null.
 */
public final class ResourceStrings implements ValueProvider {
   private final CustomizationApplier cust;

   /**
    * strict only decides whether the ranges below are looked up at construction. The results are
    * discarded, so any effect lies inside getCustomIcon.
    */
   public ResourceStrings(CustomizationApplier c, boolean strict) {
      this.cust = c;

      // look up every key of these ranges once up front
      if (strict) {
         // Bounds are inclusive: 34 keys in this range and 91 across all six ranges.
         this.preload((short)1, (short)34);
         this.preload((short)50, (short)54);
         this.preload((short)61, (short)76);
         this.preload((short)80, (short)97);
         this.preload((short)425, (short)437);
         this.preload((short)450, (short)454);
      }
   }

   /**
    * till must stay below Short.MAX_VALUE, because i would wrap to a negative value before passing
    * it and the loop would not end.
    */
   private void preload(short from, short till) {
      for (short i = from; i <= till; i++) {
         this.lookup(i);
      }
   }

   private Object lookup(short key) {
      return this.cust == null ? null : this.cust.getCustomIcon(key);
   }

   // the variant for m7 sits at the next key
   private Object lookup(short key, boolean m7) {
      // For example, getBackIcon(true) reads key 12 and getMoreIcon(true) reads key 34.
      return m7 ? this.lookup((short)(key + 1)) : this.lookup(key);
   }

   @Override
   public final Object getBackIcon(boolean m7) {
      return this.lookup((short)11, m7);
   }

   @Override
   public final Object getOkIcon(boolean m7) {
      return this.lookup((short)13, m7);
   }

   @Override
   public final Object getMoreIcon(boolean m7) {
      return this.lookup((short)33, m7);
   }

   @Override
   public final Object getScanIcon(boolean m7) {
      return this.lookup((short)15, m7);
   }

   @Override
   public final Object getSwitchViewIcon(boolean m7) {
      return this.lookup((short)17, m7);
   }

   @Override
   public final Object getAltSwitchViewIcon(boolean m7) {
      return this.lookup((short)31, m7);
   }

   @Override
   public final Object getActionButtonIcon(boolean m7) {
      return this.lookup((short)19, m7);
   }

   @Override
   public final Object getActionIcon(boolean m7) {
      return this.lookup((short)21, m7);
   }

   @Override
   public final Object getFooterIcon(boolean m7) {
      return this.lookup((short)25, m7);
   }

   @Override
   public final Object getHeaderIcon(boolean m7) {
      return this.lookup((short)27, m7);
   }

   @Override
   public final Object getIcon(boolean m7) {
      return this.lookup((short)29, m7);
   }

   @Override
   public final Object getExpandIcon(boolean m7) {
      return this.lookup((short)48, m7);
   }

   /**
    * Getters without an m7 parameter always read only their own key.
    */
   @Override
   public final Object getBitmap() {
      return this.lookup((short)50);
   }

   @Override
   public final Object getIconBitmap(boolean m7) {
      return this.lookup((short)78, m7);
   }

   @Override
   public final Object getCameraIcon(boolean m7) {
      return this.lookup((short)61, m7);
   }

   @Override
   public final Object getGalleryIcon(boolean m7) {
      return this.lookup((short)63, m7);
   }

   /**
    * Keys 55 to 58 lie past the preloaded range 50 to 54, so they are looked up only when called.
    * The same applies to 78, the 470s, the 800s and the 900s.
    */
   @Override
   public final Object getPreviousIcon(boolean m7) {
      return this.lookup((short)55, m7);
   }

   @Override
   public final Object getNextIcon(boolean m7) {
      return this.lookup((short)57, m7);
   }

   @Override
   public final Object getDayIcon(boolean m7) {
      return this.lookup((short)65, m7);
   }

   @Override
   public final Object getWeekIcon(boolean m7) {
      return this.lookup((short)67, m7);
   }

   @Override
   public final Object getMonthIcon(boolean m7) {
      return this.lookup((short)69, m7);
   }

   @Override
   public final Object getSearchIcon() {
      return this.lookup((short)71);
   }

   @Override
   public final Object getPreviousRowIcon(boolean m7) {
      return this.lookup((short)72, m7);
   }

   @Override
   public final Object getNextRowIcon(boolean m7) {
      return this.lookup((short)74, m7);
   }

   @Override
   public final Object getSelectedCheckboxImage() {
      return this.lookup((short)76);
   }

   @Override
   public final Object getCheckboxImage(boolean m7) {
      return this.lookup((short)80, m7);
   }

   @Override
   public final Object getPlaceholderImage(boolean m7) {
      return this.lookup((short)800, m7);
   }

   @Override
   public final Object getDisabledCheckboxImage(boolean m7) {
      return this.lookup((short)82, m7);
   }

   @Override
   public final Object getCheckboxIcon(boolean m7) {
      return this.lookup((short)84, m7);
   }

   @Override
   public final Object getCollapsedIcon(boolean m7) {
      return this.lookup((short)86, m7);
   }

   @Override
   public final Object getExpandedIcon(boolean m7) {
      return this.lookup((short)88, m7);
   }

   @Override
   public final Object getPreviousImage(boolean m7) {
      return this.lookup((short)90, m7);
   }

   @Override
   public final Object getNextImage(boolean m7) {
      return this.lookup((short)92, m7);
   }

   @Override
   public final Object getItemBackground(boolean m7) {
      return this.lookup((short)94, m7);
   }

   @Override
   public final Object getBackground(boolean m7) {
      return this.lookup((short)96, m7);
   }

   @Override
   public final Object getClearIcon() {
      return this.lookup((short)425);
   }

   @Override
   public final Object getDateIcon() {
      return this.lookup((short)426);
   }

   @Override
   public final Object getDateTimeIcon() {
      return this.lookup((short)427);
   }

   @Override
   public final Object getTimeIcon() {
      return this.lookup((short)428);
   }

   @Override
   public final Object getDropDownIcon() {
      return this.lookup((short)429);
   }

   @Override
   public final Object getSearchFieldIcon() {
      return this.lookup((short)430);
   }

   @Override
   public final Object getCheckedIcon() {
      return this.lookup((short)431);
   }

   @Override
   public final Object getSelectedIcon() {
      return this.lookup((short)432);
   }

   @Override
   public final Object getUnselectedIcon() {
      return this.lookup((short)433);
   }

   @Override
   public final Object getSortAscendingIcon() {
      return this.lookup((short)434);
   }

   @Override
   public final Object getSortDescendingIcon() {
      return this.lookup((short)436);
   }

   @Override
   public final Object getSortableIcon() {
      return this.lookup((short)437);
   }

   @Override
   public final Object getEditableDecrementBitmap(boolean m7) {
      return this.lookup((short)470, m7);
   }

   @Override
   public final Object getReadOnlyDecrementBitmap() {
      return this.lookup((short)472);
   }

   @Override
   public final Object getEditableIncrementBitmap(boolean m7) {
      return this.lookup((short)473, m7);
   }

   @Override
   public final Object getReadOnlyIncrementBitmap() {
      return this.lookup((short)475);
   }

   @Override
   public final Object getImage(boolean m7) {
      return this.lookup((short)900, m7);
   }

   @Override
   public final Object getPlaceholderThumbnail() {
      return this.lookup((short)902);
   }

   @Override
   public final Object getSelectedItemBackground() {
      return this.lookup((short)903);
   }

   @Override
   public final Object getAltBitmap(boolean m7) {
      return this.lookup((short)802, m7);
   }

   /**
    * With m7 set, this reads key 36, which lies past the preloaded range 1 to 34.
    */
   @Override
   public final Object getCollapseIcon(boolean m7) {
      return this.lookup((short)35, m7);
   }

   // the sync screen's back button and the AR view's arrow: the back icon
   @Override
   public final Object getBitmap(boolean m7) {
      return this.getBackIcon(m7);
   }

   // the icon button's focused and inactive states: the pressed and plain background
   @Override
   public final Object getFocusedBackground() {
      return this.getBackground(true);
   }

   @Override
   public final Object getInactiveBackground() {
      return this.getBackground(false);
   }
}
