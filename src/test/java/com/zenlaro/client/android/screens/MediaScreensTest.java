package com.zenlaro.client.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;
import android.view.ViewGroup;
import com.bridelin.zenlaro.client.model.form.data.CaptureData;
import com.zenlaro.client.android.host.ScriptHost;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowVideoView;

/** The media movelet's screens (PDF, photo, web page, video, web app with plugins: 32 and 34 share one view), from the program's start. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MediaScreensTest {

    @Test
    public void handbookPhotoWebPageVideoAndAppShowTheirContent() throws Exception {
        ScriptHost app = ScriptHost.startWith("[1, 2, 3, 14, 15, 18]");
        // The movelet opens the documents the sync delivered (documents 20 and 22, in docdata/P<id in hex>).
        app.play(List.of("tap Media (1)", "wait 2000", "tap @ListViewItemText", "wait 3000"));
        // Without the PDF SDK's keys the document is not rendered in the app: the screen shows its
        // link and hands the file to a viewer.
        assertNotNull(app.find("Open the handbook"));
        Intent view = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The attachment goes out as a copy in the external cache, where the viewer can read it.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(Path.of("stubs/server-data/handbook.pdf")),
                Files.readAllBytes(new File(view.getData().getPath()).toPath())));
        // The link hands it over again.
        app.play(List.of("tap Open the handbook", "wait 1000"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app.activity()).getNextStartedActivity().getAction());

        // The photo screen takes a picture through the camera activity, which hands back the file
        // it stored in the app's files.
        app.play(List.of("tap @FooterBarOkButton", "wait 3000", "tap @FooterBarActionButton", "wait 500"));
        assertEquals("com.zenlaro.client.android.activities.Camera2Activity", app.activity().getClass().getName());
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_1.jpg");
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        app.play(List.of("result " + jpeg, "wait 3000"));
        CaptureData photo = (CaptureData) ScriptHost.first(app.root(), ImageCaptureView.class).screenModel;
        assertEquals("IMG_1.jpg", photo.getImagePath());
        Bitmap stored = android.graphics.BitmapFactory.decodeByteArray(photo.getImageData(), 0, photo.getImageData().length);
        assertEquals(40, stored.getWidth());

        // The web screen loads the movelet's page, with a loading dialog until it is loaded.
        app.play(List.of("tap @FooterBarOkButton", "wait 3000"));
        assertNotNull(app.find("Loading page..."));
        WebView web = ScriptHost.first(app.activity().getWindow().getDecorView(), WebView.class);
        assertEquals("http://localhost/handbook.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        app.play(List.of("wait 500"));
        assertNull(app.find("Loading page..."));

        // The video screen plays the synced video file the movelet names.
        app.play(List.of("tap @FooterBarOkButton", "wait 3000"));
        VideoView video = ScriptHost.first(app.root(), VideoView.class);
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(Path.of("stubs/server-data/filter.mp4")),
                Files.readAllBytes(Path.of(android.net.Uri.parse(shadowOf(video).getVideoURIString()).getPath()))));
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // The app screen's page calls the Zenlaro plugin through the Cordova bridge and gets the
        // movelet's variable back.
        app.play(List.of("tap @FooterBarOkButton", "wait 3000"));
        WebView page = ScriptHost.first(app.activity().getWindow().getDecorView(), WebView.class);
        Object bridge = shadowOf(page).getJavascriptInterface("_cordovaNative");
        java.lang.reflect.Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        exec.invoke(bridge, "ZenlaroJSInterface", "readGlobalVariable", "cb1", "[\"handbookPages\"]");
        app.play(List.of("wait 1000"));
        assertEquals("http://localhost/app/index.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("cordova.callbackFromNative(\"cb1\",true,1,[12.0],false);", shadowOf(page).getLastEvaluatedJavascript());
        // A sync the page starts reports to the same callback until it is finished.
        exec.invoke(bridge, "ZenlaroJSInterface", "startUploadSync", "cb2", "[5, 3, 300]");
        app.play(List.of("wait 6000"));
        String sync = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(sync, sync.startsWith("cordova.callbackFromNative(\"cb2\",true,1,[{") && sync.endsWith("}],false);"));
        assertTrue(sync, sync.contains("\"status\":\"finished\"") && sync.contains("Synchronization successful."));
        // The page answers the screen, the movelet's last: the main menu shows again.
        exec.invoke(bridge, "ZenlaroJSInterface", "triggerOKEvent", "cb3", "[]");
        app.play(List.of("wait 3000"));
        assertNull(ScriptHost.first(app.activity().getWindow().getDecorView(), WebView.class));
        assertNotNull(app.find("Office (1)"));
    }

    @Test
    public void aDownloadCutOffMidwayShowsAsFailed() throws Exception {
        // A web server that sends the start of a chunked PDF, then drops the connection.
        java.net.ServerSocket web = new java.net.ServerSocket(0);
        Thread server = new Thread(() -> {
            while (true) {
                try (java.net.Socket s = web.accept()) {
                    java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    }
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n%PDF-1.4\n").getBytes());
                    s.getOutputStream().flush();
                } catch (java.io.IOException e) {
                    return;
                }
            }
        });
        server.setDaemon(true);
        server.start();
        String url = "http://localhost:" + web.getLocalPort() + "/manual.pdf";
        Path data = ScriptHost.dataCopy();
        Files.writeString(data.resolve("movelets/40-manual.json"), "{\"id\": 40, \"name\": \"manual\", \"title\": \"Manual\", \"category\": [\"Manual\"], \"screens\": ["
                + "{\"no\": 1, \"type\": 30, \"title\": \"Manual\", \"text\": \"The online manual\", \"answers\": [{\"id\": 1, \"key\": \"pdf\", \"text\": \"Open the manual\", \"type\": 42, \"value\": \"" + url + "\", \"next\": -1}]}]}");
        Path participants = data.resolve("participants.json");
        Files.writeString(participants, Files.readString(participants).replace("[1, 2, 3, 14, 15]", "[1, 2, 3, 14, 15, 40]"));
        System.setProperty("host.data", data.toString());
        ScriptHost app = ScriptHost.startRegistered();
        System.clearProperty("host.data");
        app.play(List.of("tap Manual (1)", "wait 2000", "tap @ListViewItemText", "wait 5000"));
        web.close();
        // The part that arrived is not taken for the document.
        assertNotNull(app.find("Download failed: " + url));
    }
}
