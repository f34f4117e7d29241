/*
 * Text measuring helpers: a fixed sample string, picking the longest line, and dividing a width
 * between value and label columns using a TextScorer.
 */
package com.bridelin.zenlaro.client.util.text;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.util.StringUtils2;

public final class TextLayout {

    /**
     * Returns numberOfSpaces copies of 'X', e.g. filler(6) gives XXXXXX, which computeSplit scores
     * as the label sample.
     */
    public static String filler(
            final int numberOfSpaces) {
        final char[] spaces = new char[numberOfSpaces];
        for (int i = 0; i < spaces.length; i++) {
            spaces[i] = 'X';
        }
        return new String(spaces);
    }


    /**
     * Null gives an empty string; on ties the earliest longest line wins because the comparison is
     * strict.
     */
    public static String longestLine(String string) {
        if (string == null) {
            string = "";
        } else {
            final String[] lines = StringUtils2.split(string, "\n");
            if (lines != null && lines.length != 0) {
                int bestIndex = 0;
                int maxLength = lines[0].length();
                for (int i = 0; i < lines.length; i++) {
                    if (lines[i].length() > maxLength) {
                        bestIndex = i;
                        maxLength = lines[i].length();
                    }
                }
                string = lines[bestIndex];
            }
        }
        return string;
    }


    /**
     * Splits the available width into a pair {value width, label width},
     * based on a six-letter label sample and the average width of the value blocks.
     */
    public static int[] computeSplit(
            final TextScorer scorer,
            final String[] valueBlocks,
            final int outerValueWidth,
            final int gap) {
        final Color2 nonBlank = new Color2((byte) 1, (byte) 0);
        final Color2 ignored = new Color2((byte) 0, (byte) 0);

        final String labelSample = filler(6);
        final int labelWidth = scorer.score(labelSample, nonBlank);

        final int valueCount = valueBlocks.length;
        int totalValue = 0;
        for (int i = 0; i < valueCount; i++) {
            totalValue += scorer.score(valueBlocks[i], ignored);
        }

        // An empty valueBlocks array divides by zero here and throws ArithmeticException.
        final int averageValueWidth = totalValue / valueCount;

        final int[] result = new int[2];
        // result[0] is the value column and result[1] the label column, and they always sum to
        // outerValueWidth. Example: label 60, average 100, gap 5 and width 300 give required 180,
        // stretch 60, label 130 and value 170. When required exceeds the width, the label keeps 60
        // plus two gaps and the value column takes the rest.
        final int requiredWidth = labelWidth + averageValueWidth + 4 * gap;
        if (requiredWidth > outerValueWidth) {
            result[1] = labelWidth + 2 * gap;
            result[0] = outerValueWidth - result[1];
        } else {
            final int stretch = (outerValueWidth - requiredWidth) / 2;
            result[1] = labelWidth + 2 * gap + stretch;
            result[0] = averageValueWidth + 2 * gap + (outerValueWidth - requiredWidth) - stretch;
        }

        return result;
    }
}
