package com.zenlaro.client.android.ui.util;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bridelin.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public final class TextLayoutUtils {

    /**
     * Splits text into lines narrower than textMaxWidth, one paragraph at a time on LF or CRLF.
     * Blank text gives an empty list.
     */
    public static List<String> wrapText(final String text, final int textMaxWidth, final Paint textPaint) {
        final List<String> out = new ArrayList<String>();
        if (!StringUtils2.isBlank(text)) {
            final String paragraphs[] = text.split("\\r?\\n");
            for (int k = 0; k < paragraphs.length; k++) {
                final String tabReplacedText = paragraphs[k].replace("\t", "    ");
                // Returning the delimiters keeps each space as its own token, so spacing inside a
                // line is preserved.
                final StringTokenizer st = new StringTokenizer(tabReplacedText, " ", true);
                final StringBuffer lineBuffer = new StringBuffer();
                while (st.hasMoreTokens()) {
                    final String word = st.nextToken();
                    // The candidate is measured with one extra space, so a line breaks slightly
                    // before it would really overflow.
                    if (textPaint.measureText(lineBuffer.toString() + " " + word) < textMaxWidth) {
                        lineBuffer.append(word);
                    } else {
                        out.add(lineBuffer.toString());
                        lineBuffer.delete(0, lineBuffer.length());
                        // The token that did not fit starts the next line.
                        lineBuffer.append(word);
                    }
                }
                // An empty paragraph adds no line.
                if (lineBuffer.length() > 0) {
                    out.add(lineBuffer.toString());
                }
            }
        }
        return out;
    }

    /**
     * Draws the text as a single row at textY, ending it with "..." when needed.
     */
    public static void drawWrappedText(final Canvas canvas, final String text, final float textX, final float textY, final int textMaxWidth, final Paint textPaint) {
        drawWrappedLines(canvas, text, textX, textY, textMaxWidth, 1, 0, textPaint);
    }

    /**
     * Draws up to maxLines rows, starting at row line_. Each row sits fontInfoSpace below the
     * previous one. Text is consumed from the front, and the last allowed row may end in "...".
     */
    public static void drawWrappedLines(final Canvas canvas, final String text_, final float textX, final float textY, final int textMaxWidth, final int maxLines, final int line_, final Paint textPaint) {
        String text = text_;
        int line = line_;

        // Each pass draws one row, then either stops or moves to the next row with the text that
        // is left.
        while (line + 1 <= maxLines) {

            // read font metrics
            Paint.FontMetrics fm = textPaint.getFontMetrics();

            // strip trailing whitespace from the first line; a single space is appended afterwards
            // to aid our index based hunt for spaces
            String[] lines = text.split("\\r?\\n");
            String firstLine = lines.length > 0 ? lines[0].replaceFirst("\\s+$", "") : "";
            // Stops when nothing visible is left and no further line follows. An empty first line
            // followed by more lines is still processed.
            if (firstLine.length() == 0 && lines.length < 2) {
                break;
            }
            // The appended space makes indexOf always find at least one space, so the last word
            // can close a segment.
            firstLine += " ";
            // the first line may already be shorter than the allotted space - if it is, draw it,
            // and if it is the only line, we are done
            float fontInfoSpace = -fm.ascent + fm.descent;
            if (textPaint.measureText(firstLine) < textMaxWidth) {
                canvas.drawText(firstLine, textX, textY + fontInfoSpace * line, textPaint);
                if (lines.length == 1) {
                    break;
                }
            }

            // just to keep things more legible
            int spoolsPerLine = textMaxWidth;

            // On the last allowed row the text is closed with "..." where needed. No row after it
            // is ever drawn.
            boolean lastLine = line + 1 >= maxLines && lines.length > 0;

            int index;
            int lastSpaceAt = -1;
            int spoolMetric = 0;
            index = firstLine.indexOf(' ');

            // find the last space up to which the text still fits into the line
            while (spoolMetric < spoolsPerLine && index >= 0) {
                spoolMetric = (int) textPaint.measureText(!(index == -1) ? firstLine.substring(0, index) : firstLine);

                if (spoolMetric < spoolsPerLine) {
                    lastSpaceAt = index;
                    index = firstLine.indexOf(' ', index + 1);
                }
            }

            String newstr;
            boolean noSpacesOnLine = lastSpaceAt == -1;
            if (noSpacesOnLine) {
                // the first word alone is too wide to fit, so trim it to the width
                String firstWord = firstLine.substring(0, index);
                newstr = trimToWidth(firstWord, textPaint, textMaxWidth);
            } else if (lastLine) {
                // If more lines follow and appending a "..." is still less than the desired width, use that line
                int dotsLength = (int) textPaint.measureText(firstLine.substring(0, lastSpaceAt) + "...");
                if (lines.length > 1 && dotsLength < textMaxWidth) {
                    newstr = firstLine.substring(0, lastSpaceAt) + "...";
                } else {
                    // Example: with lastSpaceAt 10, six characters are kept and "..." is added.
                    if (lastSpaceAt - 4 >= 0) {
                        // Else, cut off a few characters to make room for the "..."
                        newstr = firstLine.substring(0, lastSpaceAt - 4) + "...";
                    } else {
                        // Else, the text is too short to cut, so use it as is
                        newstr = firstLine.substring(0, lastSpaceAt);
                    }
                }
            } else {
                newstr = firstLine.substring(0, lastSpaceAt);
            }

            // trimToWidth returns null when the trimmed word is shorter than four characters and
            // still too wide.
            if (newstr == null) {
                newstr = "";
            }
            canvas.drawText(newstr, textX, textY + fontInfoSpace * line, textPaint);

            // if last line, then we are done
            if (lastLine) {
                break;
            }

            // get ready for the next round
            int startNewLine;
            String unconsumed;
            // After a hard cut, the rest of the word continues on the next row. Otherwise drawing
            // resumes after the space.
            if (noSpacesOnLine) {
                unconsumed = firstLine.substring(newstr.length());
            } else {
                startNewLine = lastSpaceAt + 1;
                unconsumed = firstLine.substring(startNewLine);
            }


            // nothing left of the first line: continue with the remaining lines
            if (lines.length > 1 && StringUtils2.isBlank(unconsumed)) {
                StringBuffer res = new StringBuffer();
                for (int i = 1; i < lines.length; i += 1) {
                    res.append(lines[i]);
                    if (i < lines.length - 1) {
                        res.append("\n");
                    }
                }
                text = res.toString();
                line += 1;
            } else {
                line += 1;
                text = unconsumed;
                for (int i = 1; i < lines.length; i += 1) {
                    text += "\n" + lines[i];
                }
            }

        }
    }

    /**
     * Returns a prefix of text narrower than targetWidth, found by bisection. Text that is already
     * narrower is returned unchanged. Returns null when the trimmed text has fewer than four
     * characters.
     */
    private static String trimToWidth(String text, Paint textPaint, int targetWidth) {
        // short circuit if the text is already less than the target.
        if (textPaint.measureText(text) < targetWidth) {
            return text;
        }

        text = text.trim();
        // binary search for a prefix that is narrower than the target width
        int increment = text.length() / 2;
        int c = increment;
        String newStr = null;
        while (increment > 1) {
            increment = (int) Math.ceil(increment * 0.5);
            newStr = text.substring(0, c);
            int widthFound = (int) textPaint.measureText(newStr);
            if (widthFound >= targetWidth) {
                // We are too fat, go shorter
                c = c - increment;
            } else if (widthFound < targetWidth) {
                // close enough to the target
                if (widthFound == targetWidth - 1) {
                    break;
                }

                // We are too skinny, add more if the next character still fits
                if (textPaint.measureText(text.substring(0, c + 1)) < targetWidth) {
                    c = c + increment;
                }
            }
        }

        return newStr;
    }
}
