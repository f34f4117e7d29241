package com.zenlaro.client.android.ui.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.radaee.pdf.Document;

import java.io.File;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFViewerTest {

    private static File makePdf(String... pageTexts) throws Exception {
        File file = File.createTempFile("doc", ".pdf");
        try (PDDocument doc = new PDDocument()) {
            for (String text : pageTexts) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 48);
                    cs.newLineAtOffset(72, 600);
                    cs.showText(text);
                    cs.endText();
                }
            }
            doc.save(file);
        }
        return file;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void opensRendersAndSearchesDocument() throws Exception {
        Document doc = new Document();
        assertEquals(0, doc.a(makePdf("alpha", "beta needle").getPath(), null));
        assertEquals(2, doc.b);

        PDFViewer viewer = new PDFViewer(RuntimeEnvironment.getApplication());
        viewer.__doc = doc;
        viewer.openDocument();
        viewer.__render.a(400, 600);

        Bitmap screen = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        viewer.__render.a(new Canvas(screen));
        waitFor(() -> viewer.__render.a(0).a());
        viewer.__render.a(new Canvas(screen));
        int dark = 0;
        for (int y = 0; y < 600; y += 2) {
            for (int x = 0; x < 400; x += 2) {
                if (Color.red(screen.getPixel(x, y)) < 100) {
                    dark++;
                }
            }
        }
        assertTrue("text drawn: " + dark, dark > 20);

        viewer.__render.a("needle");
        assertEquals(1, viewer.__render.d(1));
        waitFor(() -> viewer.__render.l() > 0);
        assertTrue(viewer.__render.l() > 0);
        viewer.close();
        doc.a();
    }

    @Test
    public void closesWhileALinkIsSelected() throws Exception {
        File file = makePdf("alpha");
        try (PDDocument pdf = Loader.loadPDF(file)) {
            PDAnnotationLink link = new PDAnnotationLink();
            link.setRectangle(PDRectangle.LETTER);
            PDActionURI uri = new PDActionURI();
            uri.setURI("https://example.com/");
            link.setAction(uri);
            pdf.getPage(0).getAnnotations().add(link);
            pdf.save(file);
        }
        Document doc = new Document();
        assertEquals(0, doc.a(file.getPath(), null));
        PDFViewer viewer = new PDFViewer(RuntimeEnvironment.getApplication());
        viewer.__doc = doc;
        viewer.openDocument();
        viewer.__render.a(400, 600);
        assertTrue(viewer.b(200, 300));
        assertEquals(100, viewer.__state);
        viewer.close();
        assertEquals(0, viewer.__state);
        doc.a();
    }
}
