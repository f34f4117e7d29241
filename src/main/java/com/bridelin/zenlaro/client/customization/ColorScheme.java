/*
 * Holds a color scheme of 52 color slots and five color ranges, filled either from stored bytes
 * or, when those are empty, from per-slot defaults that a Session can override by key. The
 * constructor loads the slots first and then the ranges, and session and alpha must already be set
 * because the per-slot initializers read them. Slots keep raw values, and getColor applies
 * withOpaqueAlpha on each read when alpha is on, while each range receives the alpha flag when it
 * is built. Setters change single slots in place, and getColorBytes and getGradientBytes write the
 * layouts that loadColors and loadGradients read back.
 */
package com.bridelin.zenlaro.client.customization;

import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.event.Session;
import com.bridelin.zenlaro.client.model2.ColorRange;
import com.bridelin.util.ColorUtils;
import com.bridelin.util.DataUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;

/**
 * Many interface getters share a slot, for example getColorSlot5, getSecondColorSlot5 and
 * getThirdColorSlot5 all return getColor(5), so changing one slot changes every getter that reads
 * it.
 */
public final class ColorScheme implements com.bridelin.zenlaro.client.model2.ColorScheme {
   /**
    * Raw color values indexed by slot 0 to 51, stored without alpha adjustment; buttonColors
    * refers to this same array, so a write through either name shows in both.
    */
   final int[] colors;
   /**
    * Entries stay null until loadGradients or initGradient sets them, and the getters hand out
    * these shared instances directly.
    */
   public final ColorRange[] gradients = new ColorRange[5];
   /**
    * The five bars, read by the property ids 502-513 and 532-534: the same array as gradients.
    */
   public final ColorRange[] items = this.gradients;
   /**
    * The color slots; the first nine are the button colors set by the property ids 514-522.
    */
   public final int[] buttonColors;
   /**
    * May be null, in which case initColor and initGradient ignore it and use their built-in
    * defaults and orientation 0.
    */
   private final Session session;
   /**
    * Assigned only in the constructor; it decides whether getColor wraps slot values with
    * withOpaqueAlpha, and it is passed to each ColorRange built here.
    */
   private boolean alpha;
   /**
    * These six constants come from neither the session nor the stored data, and unlike the slots
    * their alpha adjustment is applied once in the constructor rather than on each read.
    */
   public final int veryLightGray;
   public final int lightGray;
   public final int mediumGray;
   public final int darkGray;
   public final int black;
   public final int white;

   /**
    * Either byte array may be empty to get defaults, and sett may be null.
    */
   public ColorScheme(byte[] colNos, byte[] colGrads, Session sett, boolean alpha) {
      this.colors = new int[52];
      this.buttonColors = this.colors;
      // session and alpha must be assigned before the two loads below, because initColor reads
      // session and every ColorRange built during loading takes alpha; moving these after the
      // loads would skip session overrides and build every range with alpha false.
      this.session = sett;
      this.alpha = alpha;
      this.loadColors(colNos);
      this.loadGradients(colGrads);
      this.veryLightGray = alpha?ColorUtils.withOpaqueAlpha(15856113):15856113;
      this.lightGray = alpha?ColorUtils.withOpaqueAlpha(14408667):14408667;
      this.mediumGray = alpha?ColorUtils.withOpaqueAlpha(10658466):10658466;
      this.darkGray = alpha?ColorUtils.withOpaqueAlpha(7369073):7369073;
      this.black = alpha?ColorUtils.withOpaqueAlpha(0):0;
      this.white = alpha?ColorUtils.withOpaqueAlpha(16777215):16777215;
   }

   /**
    * Fills all 52 slots in place. Empty input takes the default path; otherwise the bytes are read
    * as consecutive 4-byte ints, one per slot, and slots the data does not reach are handled one
    * by one in the catch. It can run again on a live instance, and every holder of colors or
    * buttonColors then sees the new values.
    */
   public final void loadColors(byte[] data) {
      int index;
      // Each default goes through initColor, so a session key such as color-7 can replace it; the
      // defaults for slots 21 to 51 are repeated in the switch below and must be changed in both
      // places.
      if(DataUtils.isEmpty(data)) {
         this.initColor((byte)0, 16776960);
         this.initColor((byte)1, 16711680);
         this.initColor((byte)2, 0);
         this.initColor((byte)3, 3355443);
         this.initColor((byte)4, 8750469);
         this.initColor((byte)5, 13948116);
         this.initColor((byte)6, 13948116);
         this.initColor((byte)7, 16755200);
         this.initColor((byte)8, 3355443);
         this.initColor((byte)9, 16552448);
         this.initColor((byte)10, 13948116);
         this.initColor((byte)11, 10804818);
         this.initColor((byte)12, 8750469);
         this.initColor((byte)13, 13948116);
         this.initColor((byte)14, 3355443);
         this.initColor((byte)15, 13948116);
         this.initColor((byte)16, 3355443);
         this.initColor((byte)17, 14630148);
         this.initColor((byte)18, 16777215);
         this.initColor((byte)19, 15723503);
         this.initColor((byte)20, 13948116);
         this.initColor((byte)21, 16711680);
         this.initColor((byte)22, 0);
         this.initColor((byte)23, 16755200);
         this.initColor((byte)24, 13948116);
         this.initColor((byte)25, 16755200);
         this.initColor((byte)26, 13948116);
         this.initColor((byte)27, 13948116);
         this.initColor((byte)28, 13948116);
         this.initColor((byte)29, 8750469);
         this.initColor((byte)30, 13948116);
         this.initColor((byte)31, 13948116);
         this.initColor((byte)32, 13092807);
         this.initColor((byte)33, 13948116);
         this.initColor((byte)34, 8750469);
         this.initColor((byte)35, 16777215);
         this.initColor((byte)36, 11382189);
         this.initColor((byte)37, 11382189);
         this.initColor((byte)38, 11382189);
         this.initColor((byte)39, 0);
         this.initColor((byte)40, 8750469);
         this.initColor((byte)41, 12566463);
         this.initColor((byte)42, 15132390);
         this.initColor((byte)43, 13421772);
         this.initColor((byte)44, 13421772);
         this.initColor((byte)45, 13421772);
         this.initColor((byte)46, 13948116);
         this.initColor((byte)47, 16119285);
         this.initColor((byte)48, 7368816);
         this.initColor((byte)49, 0);
         this.initColor((byte)50, 7368816);
         this.initColor((byte)51, 255);
      } else {
         try {
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            DataInput input = new DataInputStream(stream);

            // Data past 208 bytes (52 slots of 4 bytes) is ignored. Example: 84 bytes fill slots 0
            // to 20, then the stream is at its end, so every later readInt throws and slots 21 to
            // 51 take their defaults.
            for(index = 0; index < 52; ++index) {
               try {
                  // readInt takes four bytes in big-endian order, the order getColorBytes writes
                  // with writeInt.
                  this.colors[index] = input.readInt();
               } catch (Exception e) {
                  // slots from 21 on that the stored data lacks get their defaults
                  switch(index) {
                  // A slot below 21 that the data does not reach keeps its current value, which is
                  // 0 on a fresh instance or the earlier value when loadColors runs again.
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                  case 7:
                  case 8:
                  case 9:
                  case 10:
                  case 11:
                  case 12:
                  case 13:
                  case 14:
                  case 15:
                  case 16:
                  case 17:
                  case 18:
                  case 19:
                  case 20:
                  default:
                     break;
                  // initColor consults the session here as well, so a session key can set a slot
                  // the stored data lacked but not one the data contained.
                  case 21:
                     this.initColor((byte)21, 16711680);
                     break;
                  case 22:
                     this.initColor((byte)22, 0);
                     break;
                  case 23:
                     this.initColor((byte)23, 16755200);
                     break;
                  case 24:
                     this.initColor((byte)24, 13948116);
                     break;
                  case 25:
                     this.initColor((byte)25, 16755200);
                     break;
                  case 26:
                     this.initColor((byte)26, 13948116);
                     break;
                  case 27:
                     this.initColor((byte)27, 13948116);
                     break;
                  case 28:
                     this.initColor((byte)28, 13948116);
                     break;
                  case 29:
                     this.initColor((byte)29, 8750469);
                     break;
                  case 30:
                     this.initColor((byte)30, 13948116);
                     break;
                  case 31:
                     this.initColor((byte)31, 13948116);
                     break;
                  case 32:
                     this.initColor((byte)32, 13092807);
                     break;
                  case 33:
                     this.initColor((byte)33, 13948116);
                     break;
                  case 34:
                     this.initColor((byte)34, 8750469);
                     break;
                  case 35:
                     this.initColor((byte)35, 16777215);
                     break;
                  case 36:
                     this.initColor((byte)36, 11382189);
                     break;
                  case 37:
                     this.initColor((byte)37, 11382189);
                     break;
                  case 38:
                     this.initColor((byte)38, 11382189);
                     break;
                  case 39:
                     this.initColor((byte)39, 0);
                     break;
                  case 40:
                     this.initColor((byte)40, 8750469);
                     break;
                  case 41:
                     this.initColor((byte)41, 12566463);
                     break;
                  case 42:
                     this.initColor((byte)42, 15132390);
                     break;
                  case 43:
                     this.initColor((byte)43, 13421772);
                     break;
                  case 44:
                     this.initColor((byte)44, 13421772);
                     break;
                  case 45:
                     this.initColor((byte)45, 13421772);
                     break;
                  case 46:
                     this.initColor((byte)46, 13948116);
                     break;
                  case 47:
                     this.initColor((byte)47, 16119285);
                     break;
                  case 48:
                     this.initColor((byte)48, 7368816);
                     break;
                  case 49:
                     this.initColor((byte)49, 0);
                     break;
                  case 50:
                     this.initColor((byte)50, 7368816);
                     break;
                  case 51:
                     this.initColor((byte)51, 255);
                  }
               }
            }
         } catch (Exception e) {
            // Failures thrown inside the per-slot handler, such as from initColor, also surface
            // here as ZenlaroException 415.
            throw new ZenlaroException((short)415, this, e);
         }
      }
   }

   /**
    * Fills the five ranges in place. Empty input builds each range through initGradient; otherwise
    * each range is read as 9 bytes, an int start, an int end and a byte orientation. Values read
    * from data bypass the session, and their orientation byte is kept as stored, without the 0 to
    * 2 check that initGradient applies.
    */
   public final void loadGradients(byte[] data) {
      DataInput input;
      if(DataUtils.isEmpty(data)) {
         this.initGradient((byte)0, new int[]{16755200, 16755200, 0});
         this.initGradient((byte)1, new int[]{16777215, 16777215, 0});
         this.initGradient((byte)2, new int[]{0, 0, 0});
         this.initGradient((byte)3, new int[]{16777215, 16777215, 0});
         this.initGradient((byte)4, new int[]{16755200, 16755200, 0});
      } else {
         try {
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            input = new DataInputStream(stream);
         } catch (Exception e) {
            throw new ZenlaroException((short)415, this, e);
         }

         // Example: 18 bytes set gradients 0 and 1, and the third read hits the end of the stream,
         // so gradients 2 to 4 keep their previous values, which are null on a fresh instance;
         // getQuestionBar and the other bar getters then return null for them.
         for(int index = 0; index < 5; ++index) {
            try {
               int startColor = input.readInt();
               int endColor = input.readInt();
               byte orientation = input.readByte();
               // The range is built with the alpha flag, unlike the slots, which get alpha only
               // when read through getColor.
               this.gradients[index] = new ColorRange(startColor, endColor, orientation, this.alpha);
            } catch (Exception e) {
               // gradients missing from the stored data stay unset
            }
         }
      }
   }

   /**
    * Looks up the session key color-<slot>, where the byte is printed in decimal (slot 7 gives
    * color-7). It passes that text, or null when there is no session, with the default to
    * parseColorOrDefault, and stores the result raw.
    */
   private void initColor(byte slot, int defaultColor) {
      String value = null;
      if(this.session != null) {
         value = this.session.resolve("color-" + slot, null);
      }

      this.colors[slot] = ColorUtils.parseColorOrDefault(value, defaultColor);
   }

   /**
    * Builds range slot from three session keys, for example gradient-2-start, gradient-2-end and
    * gradient-2-orientation for slot 2, with start and end falling back to defaults[0] and
    * defaults[1].
    */
   private void initGradient(byte slot, int[] defaults) {
      int startColor = ColorUtils.parseColorOrDefault(this.session != null ? this.session.resolve("gradient-" + slot + "-start", null) : null, defaults[0]);
      int endColor = ColorUtils.parseColorOrDefault(this.session != null ? this.session.resolve("gradient-" + slot + "-end", null) : null, defaults[1]);
      // Orientation stays 0 when there is no session or no orientation key.
      byte orientation = 0;
      if(this.session != null) {
         String value = this.session.resolve("gradient-" + slot + "-orientation", null);
         if(value != null) {
            try {
               // Only 0, 1 and 2 are kept. The text 3 parses but the switch throws, while text
               // such as abc or 300, which is outside the byte range, makes parseByte throw; each
               // of these cases resets orientation to 0.
               orientation = Byte.parseByte(value);
               switch(orientation) {
               case 0:
               case 1:
               case 2:
                  break;
               default:
                  throw new Exception();
               }
            } catch (Exception e) {
               orientation = 0;
            }
         }
      }

      ColorRange gradient = new ColorRange(startColor, endColor, orientation, this.alpha);
      // Replaces any earlier range in this slot, and items sees the new one too because it is the
      // same array.
      this.gradients[slot] = gradient;
   }

   /**
    * There is no bounds check, so nr must be 0 to 51 or the array access throws
    * ArrayIndexOutOfBoundsException. The raw value is wrapped with withOpaqueAlpha on every call,
    * and only when alpha is set.
    */
   public final int getColor(int nr) {
      int col = this.colors[nr];
      return this.alpha?ColorUtils.withOpaqueAlpha(col):col;
   }

   /**
    * The color of slot nr as a property value (MEL property ids 514-1029).
    */
   public final int getItem(int nr) {
      return this.getColor(nr);
   }

   /**
    * Gives the same result as getColor and getItem.
    */
   public final int getInt(int nr) {
      return this.getColor(nr);
   }

   // The bars: a range's start is the bar's background, its end the text color and its depth the
   // orientation (property ids 502-513 and 532-534).
   public final ColorRange getTopBar() {
      // Returns the stored instance, or null if range 0 was never set.
      return this.gradients[0];
   }

   public final ColorRange getBottomBar() {
      return this.gradients[1];
   }

   public final ColorRange getQuestionBar() {
      return this.gradients[2];
   }

   public final ColorRange getAdditionalTextBar() {
      return this.gradients[3];
   }

   public final ColorRange getTooltipBar() {
      return this.gradients[4];
   }

   /**
    * Slot getters return the alpha-adjusted value through getColor.
    */
   @Override
   public final int getColorSlot5() {
      return this.getColor(5);
   }

   @Override
   public final int getColorSlot6() {
      return this.getColor(6);
   }

   @Override
   public final int getColorSlot32() {
      return this.getColor(32);
   }

   /**
    * Setters store the value raw and in place, and the alpha adjustment happens on later reads.
    * Slot 32 feeds getColorSlot32, getBackgroundColor, getDefaultColor, getBaseColor and
    * getBackground.
    */
   public final void setBackgroundColor(int color) {
      this.colors[32] = color;
   }

   @Override
   public final int getColorSlot9() {
      return this.getColor(9);
   }

   /**
    * Slot 9 is read by getColorSlot9, getSecondColorSlot9, getThirdColorSlot9, getFocusColor,
    * getAccentColor and getBadgeColor.
    */
   public final void setQuestionButtonUnderColor(int color) {
      this.colors[9] = color;
   }

   /**
    * Slot 21 is read by getColorSlot21, getSeparatorColor and getCurrentTimeColor.
    */
   public final void setSeparatorColor(int color) {
      this.colors[21] = color;
   }

   @Override
   public final int getColorSlot21() {
      return this.getColor(21);
   }

   @Override
   public final int getColorSlot10() {
      return this.getColor(10);
   }

   /**
    * Slot 10 is read by getColorSlot10 and getBorderColor.
    */
   public final void setAnswerButtonUnderColor(int color) {
      this.colors[10] = color;
   }

   public final void setForwardButtonUnderColor(int color) {
      this.colors[11] = color;
   }

   public final void setBackwardButtonUnderColor(int color) {
      this.colors[12] = color;
   }

   public final void setInputTextColor(int color) {
      this.colors[13] = color;
   }

   /**
    * Slot 36 has no named getter in this class and is read through getColor, getItem or getInt
    * with 36.
    */
   public final void setInvalidInputColor(int color) {
      this.colors[36] = color;
   }

   public final void setTableRowDividerColor(int color) {
      this.colors[41] = color;
   }

   public final void setDynamicPageInputColor(int color) {
      this.colors[42] = color;
   }

   public final void setContinuousForwardActiveColor(int color) {
      this.colors[43] = color;
   }

   public final void setSemiInputTextColor(int color) {
      this.colors[14] = color;
   }

   public final void setSmartInputFinishedColor(int color) {
      this.colors[44] = color;
   }

   public final void setInputErrorHintColor(int color) {
      this.colors[15] = color;
   }

   public final void setCheckboxColor(int color) {
      this.colors[16] = color;
   }

   @Override
   public final int getColorSlot17() {
      return this.getColor(17);
   }

   public final void setGroupElementLabelInputColor(int color) {
      this.colors[17] = color;
   }

   @Override
   public final int getColorSlot19() {
      return this.getColor(19);
   }

   @Override
   public final int getColorSlot20() {
      return this.getColor(20);
   }

   /**
    * Slot 19 feeds getColorSlot19 and getHeaderBackgroundColor, while getHeaderBackground returns
    * gradient 0, a separate value.
    */
   public final void setHeaderBackgroundColor(int color) {
      this.colors[19] = color;
   }

   public final void setFooterColor(int color) {
      this.colors[20] = color;
   }

   @Override
   public final int getColorSlot18() {
      return this.getColor(18);
   }

   public final void setHeaderTextColor(int color) {
      this.colors[18] = color;
   }

   @Override
   public final int getColorSlot33() {
      return this.getColor(33);
   }

   public final void setHighlightColor(int color) {
      this.colors[33] = color;
   }

   @Override
   public final int getColorSlot34() {
      return this.getColor(34);
   }

   public final void setListenEndButtonBackgroundColor(int color) {
      this.colors[34] = color;
   }

   public final void setListenEndButtonTextColor(int color) {
      this.colors[35] = color;
   }

   public final void setToggleActiveColor(int color) {
      this.colors[37] = color;
   }

   public final void setToggleInactiveColor(int color) {
      this.colors[38] = color;
   }

   public final void setToggleSwitchColor(int color) {
      this.colors[39] = color;
   }

   public final void setSignatureLineColor(int color) {
      this.colors[40] = color;
   }

   @Override
   public final int getColorSlot22() {
      return this.getColor(22);
   }

   public final void setNavigationLineColor(int color) {
      this.colors[22] = color;
   }

   @Override
   public final int getColorSlot23() {
      return this.getColor(23);
   }

   public final void setHorizontalLineColor(int color) {
      this.colors[23] = color;
   }

   public final void setHorizontalLineLabelColor(int color) {
      this.colors[24] = color;
   }

   public final void setIntermediateLineColor(int color) {
      this.colors[25] = color;
   }

   public final void setCrossOutLineColor(int color) {
      this.colors[26] = color;
   }

   /**
    * Slots 27 to 30 feed getSelectedBackgroundColor, getSelectedTextColor, getTodayColor and
    * getCurrentDayColor.
    */
   public final void setMonthviewRecommendedBackgroundColor(int color) {
      this.colors[27] = color;
   }

   @Override
   public final int getColorSlot28() {
      return this.getColor(28);
   }

   public final void setMonthviewRecommendedTextColor(int color) {
      this.colors[28] = color;
   }

   public final void setMonthviewTodayBackgroundColor(int color) {
      this.colors[29] = color;
   }

   @Override
   public final int getColorSlot30() {
      return this.getColor(30);
   }

   public final void setMonthviewTodayTextColor(int color) {
      this.colors[30] = color;
   }

   @Override
   public final int getColorSlot31() {
      return this.getColor(31);
   }

   public final void setMonthviewNavigationTextColor(int color) {
      this.colors[31] = color;
   }

   /**
    * Slots 45 to 51 are set here and read in this class only through getColor, getItem or getInt.
    */
   public final void setChartNavigationTextColor(int color) {
      this.colors[45] = color;
   }

   public final void setChartBigCircleUnderColor(int color) {
      this.colors[46] = color;
   }

   public final void setChartBigCircleBackgroundColor(int color) {
      this.colors[47] = color;
   }

   public final void setChartDefaultCircleBackgroundColor(int color) {
      this.colors[48] = color;
   }

   public final void setChartNavigationBackgroundColor(int color) {
      this.colors[49] = color;
   }

   public final void setChartInactiveNavigationBackgroundColor(int color) {
      this.colors[50] = color;
   }

   public final void setChartPositiveValueColor(int color) {
      this.colors[51] = color;
   }

   @Override
   public final int getSecondColorSlot5() {
      return this.getColor(5);
   }

   @Override
   public final int getThirdColorSlot5() {
      return this.getColor(5);
   }

   /**
    * Dereferences gradient 1 directly, so it throws NullPointerException when that range was never
    * set; getSecondGradient1End and getThirdGradient1End behave the same way.
    */
   @Override
   public final int getGradient1End() {
      return this.gradients[1].getEnd();
   }

   @Override
   public final int getSecondColorSlot9() {
      return this.getColor(9);
   }

   public final int getSecondGradient1End() {
      return this.gradients[1].getEnd();
   }

   @Override
   public final int getColorSlot4() {
      return this.getColor(4);
   }

   @Override
   public final ColorRange getGradient0() {
      return this.gradients[0];
   }

   @Override
   public final ColorRange getGradient1() {
      return this.gradients[1];
   }

   @Override
   public final ColorRange getGradient2() {
      return this.gradients[2];
   }

   @Override
   public final ColorRange getGradient3() {
      return this.gradients[3];
   }

   public final ColorRange getGradient4() {
      return this.gradients[4];
   }

   /**
    * Always 208 bytes: the 52 raw slot values, 4 bytes each, in slot order, which loadColors reads
    * back one int per slot. Values are written as stored, without alpha, so a round trip through
    * loadColors restores the same slots.
    */
   public final byte[] getColorBytes() {
      try {
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutput output = new DataOutputStream(stream);

         for(int index = 0; index < 52; ++index) {
            output.writeInt(this.colors[index]);
         }

         return stream.toByteArray();
      } catch (Exception e) {
         throw new ZenlaroException((short)415, this, e);
      }
   }

   /**
    * Writes 9 bytes per gradient, 45 in total, in the layout that loadGradients reads back. Every
    * slot must be set, because a null gradient ends in ZenlaroException 415.
    */
   public final byte[] getGradientBytes() {
      try {
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutput output = new DataOutputStream(stream);

         for(int index = 0; index < 5; ++index) {
            ColorRange gradient = this.gradients[index];
            // writeByte keeps only the low 8 bits of depth, which matches the single byte that
            // loadGradients reads as orientation.
            output.writeInt(gradient.start);
            output.writeInt(gradient.end);
            output.writeByte(gradient.depth);
         }

         return stream.toByteArray();
      } catch (Exception e) {
         throw new ZenlaroException((short)415, this, e);
      }
   }

   @Override
   public final int getThirdColorSlot9() {
      return this.getColor(9);
   }

   @Override
   public final int getSecondColorSlot6() {
      return this.getColor(6);
   }

   @Override
   public final int getThirdGradient1End() {
      return this.gradients[1].getEnd();
   }

   @Override
   public final int getThirdColorSlot6() {
      return this.getColor(6);
   }

   @Override
   public final int getSecondColorSlot4() {
      return this.getColor(4);
   }

   @Override
   public final int getColorSlot3() {
      return this.getColor(3);
   }

   @Override
   public final int getColorSlot12() {
      return this.getColor(12);
   }

   @Override
   public final int getSecondColorSlot3() {
      return this.getColor(3);
   }

   /**
    * Returns the constant fixed in the constructor rather than a slot, so no setter or loadColors
    * call changes it.
    */
   @Override
   public final int getLightGray() {
      return this.lightGray;
   }

   // Named colors: each reads the slot whose setter (CustomizationApplier ids 523-1029) names it.

   @Override
   public final int getBackgroundColor() {
      return this.getColor(32); // background
   }

   @Override
   public final int getDefaultColor() {
      return this.getColor(32); // background
   }

   @Override
   public final int getBaseColor() {
      return this.getColor(32); // background
   }

   @Override
   public final int getHighlightColor() {
      return this.getColor(33); // highlight
   }

   @Override
   public final int getSelectionStrokeColor() {
      return this.getColor(33); // highlight
   }

   @Override
   public final int getSeparatorColor() {
      return this.getColor(21); // separator
   }

   @Override
   public final int getCurrentTimeColor() {
      return this.getColor(21); // separator
   }

   @Override
   public final int getHeaderColor() {
      return this.getColor(18); // header text
   }

   @Override
   public final int getHeaderBackgroundColor() {
      return this.getColor(19); // header background
   }

   @Override
   public final int getTextColor() {
      return this.getColor(13); // input text
   }

   @Override
   public final int getHintColor() {
      return this.getColor(14); // semi input text
   }

   @Override
   public final int getErrorColor() {
      return this.getColor(15); // input error hint
   }

   @Override
   public final int getFocusColor() {
      return this.getColor(9); // question button under
   }

   @Override
   public final int getAccentColor() {
      return this.getColor(9); // question button under
   }

   @Override
   public final int getBadgeColor() {
      return this.getColor(9); // question button under
   }

   @Override
   public final int getBorderColor() {
      return this.getColor(10); // answer button under
   }

   @Override
   public final int getLineColor() {
      return this.getColor(22); // navigation line
   }

   @Override
   public final int getGridColor() {
      return this.getColor(23); // horizontal line
   }

   @Override
   public final int getSubGridColor() {
      return this.getColor(25); // intermediate line
   }

   @Override
   public final int getSelectedBackgroundColor() {
      return this.getColor(27); // month view recommended background
   }

   @Override
   public final int getSelectedTextColor() {
      return this.getColor(28); // month view recommended text
   }

   @Override
   public final int getTodayColor() {
      return this.getColor(29); // month view today background
   }

   @Override
   public final int getCurrentDayColor() {
      return this.getColor(30); // month view today text
   }

   @Override
   public final int getActiveColor() {
      return this.getColor(37); // toggle active
   }

   @Override
   public final int getInactiveColor() {
      return this.getColor(38); // toggle inactive
   }

   @Override
   public final int getDividerColor() {
      return this.getColor(41); // table row divider
   }

   @Override
   public final int getFooterSeparatorColor() {
      return this.getColor(20); // footer
   }

   /**
    * Returns gradient 0 itself, the same instance as getTopBar and getGradient0.
    */
   @Override
   public final ColorRange getHeaderBackground() {
      return this.getTopBar();
   }

   @Override
   public final ColorRange getFooterBackground() {
      return this.getBottomBar();
   }

   /**
    * Builds a new range on each call from raw slot 32, with equal start and end and orientation 0,
    * so it follows later setBackgroundColor calls.
    */
   @Override
   public final ColorRange getBackground() {
      return new ColorRange(this.colors[32], this.colors[32], (byte) 0, this.alpha); // background
   }
}
