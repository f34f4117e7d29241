// Stand-in for the PDF SDK's page: its text and characters for search, and its links; backed by Apache PDFBox.
package com.radaee.pdf;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Page {
    private final Document doc;
    private final int index;
    private String text;
    private final List<TextPosition> chars = new ArrayList<>();
    /** For each char of text, the index of its TextPosition in chars. */
    private int[] owner;
    /** The link found by the last look-up at a point, or null. */
    public a_2 link;

    Page(Document doc, int index) {
        this.doc = doc;
        this.index = index;
    }

    /** Loads the page's text. */
    public void c() {
        final StringBuilder sb = new StringBuilder();
        final List<Integer> owners = new ArrayList<>();
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String s, List<TextPosition> positions) {
                    for (TextPosition p : positions) {
                        chars.add(p);
                        for (int i = 0; i < p.getUnicode().length(); i++) {
                            sb.append(p.getUnicode().charAt(i));
                            owners.add(chars.size() - 1);
                        }
                    }
                }

                @Override
                protected void writeWordSeparator() {
                    separator();
                }

                @Override
                protected void writeLineSeparator() {
                    separator();
                }

                private void separator() {
                    if (!chars.isEmpty()) {
                        sb.append(' ');
                        owners.add(chars.size() - 1);
                    }
                }
            };
            stripper.setStartPage(index + 1);
            stripper.setEndPage(index + 1);
            synchronized (doc) {
                stripper.getText(doc.doc);
            }
        } catch (IOException e) {
            chars.clear();
            sb.setLength(0);
            owners.clear();
        }
        text = sb.toString();
        owner = new int[owners.size()];
        for (int i = 0; i < owner.length; i++) {
            owner[i] = owners.get(i);
        }
    }

    /** The length of the loaded text. */
    public int length() {
        return text == null ? 0 : text.length();
    }

    public char charAt(int ci) {
        return text.charAt(ci);
    }

    /** Releases the page's text. */
    public void a() {
        text = null;
        chars.clear();
        owner = null;
    }

    /** Finds the text on the page; null when the page text is not loaded or there is no hit. */
    public Finder a(String key, boolean matchCase, boolean wholeWord) {
        if (text == null || key == null || key.isEmpty()) {
            return null;
        }
        String hay = matchCase ? text : text.toLowerCase(Locale.ROOT);
        String needle = matchCase ? key : key.toLowerCase(Locale.ROOT);
        List<Integer> hits = new ArrayList<>();
        for (int at = hay.indexOf(needle); at >= 0; at = hay.indexOf(needle, at + 1)) {
            int end = at + needle.length();
            if (!wholeWord || ((at == 0 || !Character.isLetterOrDigit(hay.charAt(at - 1)))
                    && (end == hay.length() || !Character.isLetterOrDigit(hay.charAt(end))))) {
                hits.add(at);
            }
        }
        return hits.isEmpty() ? null : new Finder(hits);
    }

    /** Fills rect with the box of char ci (left, bottom, right, top in page points). */
    public void a(int ci, float[] rect) {
        TextPosition p = chars.get(owner[ci]);
        float height = doc.c(index);
        rect[0] = p.getXDirAdj();
        rect[1] = height - p.getYDirAdj();
        rect[2] = p.getXDirAdj() + p.getWidthDirAdj();
        rect[3] = height - p.getYDirAdj() + p.getHeightDir();
    }

    /** The link at the page point (x, y), or null. */
    public a_2 a(float x, float y) {
        link = null;
        try {
            synchronized (doc) {
                PDPage page = doc.doc.getPage(index);
                for (PDAnnotation annotation : page.getAnnotations()) {
                    PDRectangle r = annotation.getRectangle();
                    if (annotation instanceof PDAnnotationLink && r != null && r.contains(x, y)) {
                        PDAction action = ((PDAnnotationLink) annotation).getAction();
                        String uri = action instanceof PDActionURI ? ((PDActionURI) action).getURI() : null;
                        PDDestination dest = action instanceof PDActionGoTo
                                ? ((PDActionGoTo) action).getDestination()
                                : ((PDAnnotationLink) annotation).getDestination();
                        int target = dest instanceof PDPageDestination
                                ? ((PDPageDestination) dest).retrievePageNumber() : -1;
                        link = new a_2(new float[]{r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(),
                                r.getUpperRightY()}, uri, target);
                        return link;
                    }
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /** The hits of a search on a page. */
    public static final class Finder {
        private List<Integer> hits;

        Finder(List<Integer> hits) {
            this.hits = hits;
        }

        /** The hit count. */
        public int a() {
            return hits == null ? 0 : hits.size();
        }

        /** The char index where hit n starts, or -1. */
        public int a(int n) {
            return hits != null && n >= 0 && n < hits.size() ? hits.get(n) : -1;
        }

        /** Releases the hits. */
        public void b() {
            hits = null;
        }
    }
}
