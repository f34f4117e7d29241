/*
 * Maps each icon or image getter to a numeric key and fetches the object for that key from
 * CustomizationApplier.getCustomIcon, returning null for every key when no applier is given.
 * Getters with an active flag read a pair of keys, the plain key and the next one for the active
 * state, while the others read a single key. With strict set, the constructor looks up six fixed
 * key ranges once before any getter runs.
 */
package com.bridelin.zenlaro.client.customization;

import com.bridelin.zenlaro.client.model2.ValueProvider;

public final class ResourceStrings implements ValueProvider {
   /**
    * May be null, in which case lookup returns null without calling anything.
    */
   private final CustomizationApplier cust;

   /**
    * The preloaded results are not kept here, and each getter calls getCustomIcon again.
    */
   public ResourceStrings(CustomizationApplier c, boolean strict) {
      this.cust = c;

      // look up every key of these ranges once up front
      if (strict) {
         // This covers 91 keys in all, 34, 5, 16, 18, 13 and 5 per range. Keys outside these
         // ranges, such as 48, 55, 78, 470 or 800, are first looked up only when their getter
         // runs.
         this.preload((short)1, (short)34);
         this.preload((short)50, (short)54);
         this.preload((short)61, (short)76);
         this.preload((short)80, (short)97);
         this.preload((short)425, (short)437);
         this.preload((short)450, (short)454);
      }
   }

   /**
    * Both bounds are inclusive, so 50 to 54 looks up five keys.
    */
   private void preload(short from, short till) {
      for (short i = from; i <= till; i++) {
         this.lookup(i);
      }
   }

   /**
    * Nothing is cached, so each call goes to the applier again.
    */
   private Object lookup(short key) {
      return this.cust == null ? null : this.cust.getCustomIcon(key);
   }

   // the active variant sits at the next key
   private Object lookup(short key, boolean active) {
      // For example, getBackIcon(true) reads key 12 and getMoreIcon(true) reads key 34.
      return active ? this.lookup((short)(key + 1)) : this.lookup(key);
   }

   /**
    * Keys 11 and 12. The paired getters from here to getHeaderIcon start on odd keys whose active
    * key stays within 1 to 34, so both states are preloaded.
    */
   @Override
   public final Object getBackIcon(boolean active) {
      return this.lookup((short)11, active);
   }

   @Override
   public final Object getOkIcon(boolean active) {
      return this.lookup((short)13, active);
   }

   @Override
   public final Object getMoreIcon(boolean active) {
      return this.lookup((short)33, active);
   }

   @Override
   public final Object getScanIcon(boolean active) {
      return this.lookup((short)15, active);
   }

   @Override
   public final Object getSwitchViewIcon(boolean active) {
      return this.lookup((short)17, active);
   }

   @Override
   public final Object getAltSwitchViewIcon(boolean active) {
      return this.lookup((short)31, active);
   }

   @Override
   public final Object getActionButtonIcon(boolean active) {
      return this.lookup((short)19, active);
   }

   @Override
   public final Object getActionIcon(boolean active) {
      return this.lookup((short)21, active);
   }

   @Override
   public final Object getFooterIcon(boolean active) {
      return this.lookup((short)25, active);
   }

   @Override
   public final Object getHeaderIcon(boolean active) {
      return this.lookup((short)27, active);
   }

   @Override
   public final Object getIcon(boolean active) {
      return this.lookup((short)29, active);
   }

   @Override
   public final Object getExpandIcon(boolean active) {
      // Keys 48 and 49 lie between the preloaded ranges 1 to 34 and 50 to 54.
      return this.lookup((short)48, active);
   }

   /**
    * Getters without an active parameter always read only their own key.
    */
   @Override
   public final Object getBitmap() {
      // Key 50 is covered by the preload of 50 to 54, and getBitmap(boolean) below reads different
      // keys.
      return this.lookup((short)50);
   }

   @Override
   public final Object getIconBitmap(boolean active) {
      // Keys 78 and 79 lie between the preloaded ranges 61 to 76 and 80 to 97.
      return this.lookup((short)78, active);
   }

   @Override
   public final Object getCameraIcon(boolean active) {
      return this.lookup((short)61, active);
   }

   @Override
   public final Object getGalleryIcon(boolean active) {
      return this.lookup((short)63, active);
   }

   @Override
   public final Object getPreviousIcon(boolean active) {
      // Keys 55 to 58 for previous and next are not preloaded, unlike 50 to 54.
      return this.lookup((short)55, active);
   }

   @Override
   public final Object getNextIcon(boolean active) {
      return this.lookup((short)57, active);
   }

   @Override
   public final Object getDayIcon(boolean active) {
      return this.lookup((short)65, active);
   }

   @Override
   public final Object getWeekIcon(boolean active) {
      return this.lookup((short)67, active);
   }

   @Override
   public final Object getMonthIcon(boolean active) {
      return this.lookup((short)69, active);
   }

   @Override
   public final Object getSearchIcon() {
      // Key 71, the pairs 72 to 75 and key 76 fill the end of the preloaded range 61 to 76 without
      // overlap.
      return this.lookup((short)71);
   }

   @Override
   public final Object getPreviousRowIcon(boolean active) {
      return this.lookup((short)72, active);
   }

   @Override
   public final Object getNextRowIcon(boolean active) {
      return this.lookup((short)74, active);
   }

   @Override
   public final Object getSelectedCheckboxImage() {
      return this.lookup((short)76);
   }

   @Override
   public final Object getCheckboxImage(boolean active) {
      // The pairs from 80 to 97 cover that preloaded range exactly, two keys per getter.
      return this.lookup((short)80, active);
   }

   @Override
   public final Object getPlaceholderImage(boolean active) {
      // Keys 800 and 801 lie outside every preloaded range.
      return this.lookup((short)800, active);
   }

   @Override
   public final Object getDisabledCheckboxImage(boolean active) {
      return this.lookup((short)82, active);
   }

   @Override
   public final Object getCheckboxIcon(boolean active) {
      return this.lookup((short)84, active);
   }

   @Override
   public final Object getCollapsedIcon(boolean active) {
      return this.lookup((short)86, active);
   }

   @Override
   public final Object getExpandedIcon(boolean active) {
      return this.lookup((short)88, active);
   }

   @Override
   public final Object getPreviousImage(boolean active) {
      return this.lookup((short)90, active);
   }

   @Override
   public final Object getNextImage(boolean active) {
      return this.lookup((short)92, active);
   }

   @Override
   public final Object getItemBackground(boolean active) {
      return this.lookup((short)94, active);
   }

   @Override
   public final Object getBackground(boolean active) {
      return this.lookup((short)96, active);
   }

   @Override
   public final Object getClearIcon() {
      // Single keys 425 to 437. No getter here reads 435, though the preload includes it.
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
   public final Object getEditableDecrementBitmap(boolean active) {
      // Keys 470 to 475 form the pairs 470-471 and 473-474 plus the single read-only keys 472 and
      // 475, and none of them is preloaded.
      return this.lookup((short)470, active);
   }

   @Override
   public final Object getReadOnlyDecrementBitmap() {
      return this.lookup((short)472);
   }

   @Override
   public final Object getEditableIncrementBitmap(boolean active) {
      return this.lookup((short)473, active);
   }

   @Override
   public final Object getReadOnlyIncrementBitmap() {
      return this.lookup((short)475);
   }

   @Override
   public final Object getImage(boolean active) {
      // Keys 900 and 901, followed by the single keys 902 and 903 below.
      return this.lookup((short)900, active);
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
   public final Object getAltBitmap(boolean active) {
      return this.lookup((short)802, active);
   }

   /**
    * With active set, this reads key 36, which lies past the preloaded range 1 to 34.
    */
   @Override
   public final Object getCollapseIcon(boolean active) {
      return this.lookup((short)35, active);
   }

   // the sync screen's back button and the AR view's arrow: the back icon
   @Override
   public final Object getBitmap(boolean active) {
      // Delegating keeps this getter on keys 11 and 12, so a change to getBackIcon's key moves it
      // too.
      return this.getBackIcon(active);
   }

   // the icon button's focused and inactive states: the pressed and plain background
   @Override
   public final Object getFocusedBackground() {
      // Reads key 97, while getInactiveBackground reads key 96.
      return this.getBackground(true);
   }

   @Override
   public final Object getInactiveBackground() {
      return this.getBackground(false);
   }
}
