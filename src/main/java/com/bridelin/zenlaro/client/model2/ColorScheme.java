package com.bridelin.zenlaro.client.model2;

/**
 * The UI colors, read by name. Implemented by customization.ColorScheme over its 52 color slots and
 * its five bar ranges.
 */
public interface ColorScheme {
   int getColorSlot5();
   int getColorSlot6();
   int getColorSlot32();
   int getColorSlot9();
   int getColorSlot21();
   int getColorSlot10();
   int getColorSlot17();
   int getColorSlot19();
   int getColorSlot20();
   int getColorSlot18();
   int getColorSlot33();
   int getColorSlot34();
   int getColorSlot22();
   int getColorSlot23();
   int getColorSlot28();
   int getColorSlot30();
   int getColorSlot31();
   int getSecondColorSlot5();
   int getThirdColorSlot5();
   int getGradient1End();
   int getSecondColorSlot9();
   int getColorSlot4();
   int getThirdColorSlot9();
   int getSecondColorSlot6();
   int getThirdGradient1End();
   int getThirdColorSlot6();
   int getSecondColorSlot4();
   int getColorSlot3();
   int getColorSlot12();
   int getSecondColorSlot3();
   int getLightGray();

   ColorRange getGradient0();
   ColorRange getGradient1();
   ColorRange getGradient2();
   ColorRange getGradient3();

   int getBackgroundColor();
   int getDefaultColor();
   int getBaseColor();
   int getHighlightColor();
   int getSelectionStrokeColor();
   int getSeparatorColor();
   int getCurrentTimeColor();
   int getHeaderColor();
   int getHeaderBackgroundColor();
   int getTextColor();
   int getHintColor();
   int getErrorColor();
   int getFocusColor();
   int getAccentColor();
   int getBadgeColor();
   int getBorderColor();
   int getLineColor();
   int getGridColor();
   int getSubGridColor();
   int getSelectedBackgroundColor();
   int getSelectedTextColor();
   int getTodayColor();
   int getCurrentDayColor();
   int getActiveColor();
   int getInactiveColor();
   int getDividerColor();
   int getFooterSeparatorColor();

   /** The header (top) and footer (bottom) bar ranges. */
   ColorRange getHeaderBackground();
   ColorRange getFooterBackground();

   /** The screen background as a range: its start is the background color. */
   ColorRange getBackground();
}
