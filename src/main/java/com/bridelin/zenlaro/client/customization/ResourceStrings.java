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
      // For example, getResource11(true) reads key 12 and getResource33(true) reads key 34.
      return m7 ? this.lookup((short)(key + 1)) : this.lookup(key);
   }

   @Override
   public final Object getResource11(boolean m7) {
      return this.lookup((short)11, m7);
   }

   @Override
   public final Object getResource13(boolean m7) {
      return this.lookup((short)13, m7);
   }

   @Override
   public final Object getResource33(boolean m7) {
      return this.lookup((short)33, m7);
   }

   @Override
   public final Object getResource15(boolean m7) {
      return this.lookup((short)15, m7);
   }

   @Override
   public final Object getResource17(boolean m7) {
      return this.lookup((short)17, m7);
   }

   @Override
   public final Object getResource31(boolean m7) {
      return this.lookup((short)31, m7);
   }

   @Override
   public final Object getResource19(boolean m7) {
      return this.lookup((short)19, m7);
   }

   @Override
   public final Object getResource21(boolean m7) {
      return this.lookup((short)21, m7);
   }

   @Override
   public final Object getResource25(boolean m7) {
      return this.lookup((short)25, m7);
   }

   @Override
   public final Object getResource27(boolean m7) {
      return this.lookup((short)27, m7);
   }

   @Override
   public final Object getResource29(boolean m7) {
      return this.lookup((short)29, m7);
   }

   @Override
   public final Object getResource48(boolean m7) {
      return this.lookup((short)48, m7);
   }

   /**
    * Getters without an m7 parameter always read only their own key.
    */
   @Override
   public final Object getResource50() {
      return this.lookup((short)50);
   }

   @Override
   public final Object getResource78(boolean m7) {
      return this.lookup((short)78, m7);
   }

   @Override
   public final Object getResource61(boolean m7) {
      return this.lookup((short)61, m7);
   }

   @Override
   public final Object getResource63(boolean m7) {
      return this.lookup((short)63, m7);
   }

   /**
    * Keys 55 to 58 lie past the preloaded range 50 to 54, so they are looked up only when called.
    * The same applies to 78, the 470s, the 800s and the 900s.
    */
   @Override
   public final Object getResource55(boolean m7) {
      return this.lookup((short)55, m7);
   }

   @Override
   public final Object getResource57(boolean m7) {
      return this.lookup((short)57, m7);
   }

   @Override
   public final Object getResource65(boolean m7) {
      return this.lookup((short)65, m7);
   }

   @Override
   public final Object getResource67(boolean m7) {
      return this.lookup((short)67, m7);
   }

   @Override
   public final Object getResource69(boolean m7) {
      return this.lookup((short)69, m7);
   }

   @Override
   public final Object getResource71() {
      return this.lookup((short)71);
   }

   @Override
   public final Object getResource72(boolean m7) {
      return this.lookup((short)72, m7);
   }

   @Override
   public final Object getResource74(boolean m7) {
      return this.lookup((short)74, m7);
   }

   @Override
   public final Object getResource76() {
      return this.lookup((short)76);
   }

   @Override
   public final Object getResource80(boolean m7) {
      return this.lookup((short)80, m7);
   }

   @Override
   public final Object getResource800(boolean m7) {
      return this.lookup((short)800, m7);
   }

   @Override
   public final Object getResource82(boolean m7) {
      return this.lookup((short)82, m7);
   }

   @Override
   public final Object getResource84(boolean m7) {
      return this.lookup((short)84, m7);
   }

   @Override
   public final Object getResource86(boolean m7) {
      return this.lookup((short)86, m7);
   }

   @Override
   public final Object getResource88(boolean m7) {
      return this.lookup((short)88, m7);
   }

   @Override
   public final Object getResource90(boolean m7) {
      return this.lookup((short)90, m7);
   }

   @Override
   public final Object getResource92(boolean m7) {
      return this.lookup((short)92, m7);
   }

   @Override
   public final Object getResource94(boolean m7) {
      return this.lookup((short)94, m7);
   }

   @Override
   public final Object getResource96(boolean m7) {
      return this.lookup((short)96, m7);
   }

   @Override
   public final Object getResource425() {
      return this.lookup((short)425);
   }

   @Override
   public final Object getResource426() {
      return this.lookup((short)426);
   }

   @Override
   public final Object getResource427() {
      return this.lookup((short)427);
   }

   @Override
   public final Object getResource428() {
      return this.lookup((short)428);
   }

   @Override
   public final Object getResource429() {
      return this.lookup((short)429);
   }

   @Override
   public final Object getResource430() {
      return this.lookup((short)430);
   }

   @Override
   public final Object getResource431() {
      return this.lookup((short)431);
   }

   @Override
   public final Object getResource432() {
      return this.lookup((short)432);
   }

   @Override
   public final Object getResource433() {
      return this.lookup((short)433);
   }

   @Override
   public final Object getResource434() {
      return this.lookup((short)434);
   }

   @Override
   public final Object getResource436() {
      return this.lookup((short)436);
   }

   @Override
   public final Object getResource437() {
      return this.lookup((short)437);
   }

   @Override
   public final Object getResource470(boolean m7) {
      return this.lookup((short)470, m7);
   }

   @Override
   public final Object getResource472() {
      return this.lookup((short)472);
   }

   @Override
   public final Object getResource473(boolean m7) {
      return this.lookup((short)473, m7);
   }

   @Override
   public final Object getResource475() {
      return this.lookup((short)475);
   }

   @Override
   public final Object getResource900(boolean m7) {
      return this.lookup((short)900, m7);
   }

   @Override
   public final Object getResource902() {
      return this.lookup((short)902);
   }

   @Override
   public final Object getResource903() {
      return this.lookup((short)903);
   }

   @Override
   public final Object getResource802(boolean m7) {
      return this.lookup((short)802, m7);
   }

   /**
    * With m7 set, this reads key 36, which lies past the preloaded range 1 to 34.
    */
   @Override
   public final Object getResource35(boolean m7) {
      return this.lookup((short)35, m7);
   }
}
