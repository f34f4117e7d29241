// Stand-in for the scanner SDK's scanner: decodes the camera frame with zxing for the registered scan views, once DecodeManager's licence activation succeeded.
package com.honeywell.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class d {
    private static d instance;
    private static final List<com.honeywell.c.a.c_2> views = new CopyOnWriteArrayList<>();

    /** The image file read as the camera's frame, or null when none is set. */
    public final File a;
    /** The scanner's own scan view. */
    public final com.honeywell.c.a.c_2 b;
    private final Context context;
    private final Set<Integer> enabled = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean torch;
    private boolean scanning;
    private g mode = g.a;

    private d(Context context) {
        this.context = context;
        this.b = new com.honeywell.c.a.c_2(context);
        String path = System.getProperty("honeywell.frame");
        this.a = path == null ? null : new File(path);
        com.honeywell.camera.a_2.a(context);
    }

    public static synchronized d a(Context context) {
        if (instance == null) {
            instance = new d(context);
        }
        return instance;
    }

    /** Registers a view for frames and results, and starts it. */
    public static void a(com.honeywell.c.a.c_2 view) {
        if (!views.contains(view)) {
            views.add(view);
            view.d();
        }
    }

    /** Unregisters a view and stops it. */
    public static void b(com.honeywell.c.a.c_2 view) {
        if (views.remove(view)) {
            view.stop();
        }
    }

    public boolean b() {
        return torch;
    }

    public void b(boolean on) {
        torch = on;
    }

    /** The device camera; there is none here. */
    public Camera c() {
        return null;
    }

    /** Starts or stops scanning; a start decodes the camera's current frame. */
    public void a(boolean enable) {
        scanning = enable;
        if (enable) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Bitmap frame = com.honeywell.camera.a_2.a(context).b();
                    if (scanning && frame != null) {
                        c_2[] results = a(frame, mode);
                        if (results.length > 0) {
                            for (com.honeywell.c.a.c_2 view : views) {
                                view.a(results);
                            }
                        }
                    }
                }
            });
        }
    }

    /** Enables the symbologies with these ids. */
    public void a(int[] ids) {
        for (int id : ids) {
            enabled.add(id);
        }
    }

    /** Disables the symbologies with these ids. */
    public void b(int[] ids) {
        for (int id : ids) {
            enabled.remove(id);
        }
    }

    public void a(g windowMode) {
        mode = windowMode;
    }

    /** The image of a result. */
    public Bitmap a(Bitmap image) {
        return image == null ? null : image.copy(Bitmap.Config.ARGB_8888, false);
    }

    private c_2[] a(Bitmap frame, g windowMode) {
        // The SDK decodes only after its licence activation succeeded.
        if (DecodeManager.getInstance(context).activationStatus != 1 || enabled.isEmpty()) {
            return new c_2[0];
        }
        int w = frame.getWidth();
        int h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        LuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        for (com.honeywell.c.a.c_2 view : views) {
            view.frame(source.getMatrix(), w, h);
        }
        Rect window = null;
        if (windowMode == g.b && !views.isEmpty()) {
            window = views.get(0).b(w, h);
        }
        if (window != null && window.intersect(0, 0, w, h)) {
            source = source.crop(window.left, window.top, window.width(), window.height());
        }
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
        } catch (NotFoundException e) {
            return new c_2[0];
        }
        c_2 r = new c_2();
        r.a = result.getText();
        r.b = a(result);
        r.c = frame;
        r.d = result.getBarcodeFormat().ordinal();
        Object aim = result.getResultMetadata() == null ? null
                : result.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER);
        if (aim instanceof String && ((String) aim).length() >= 3) {
            r.f = ((String) aim).charAt(1);
            r.g = ((String) aim).charAt(2);
            r.e = Character.digit(r.g, 36);
        }
        return new c_2[]{r};
    }

    /** The data bytes of a result: its byte segments, else its text in UTF-8. */
    private static byte[] a(Result result) {
        Object segments = result.getResultMetadata() == null ? null
                : result.getResultMetadata().get(ResultMetadataType.BYTE_SEGMENTS);
        if (segments instanceof List) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Object segment : (List<?>) segments) {
                out.write((byte[]) segment, 0, ((byte[]) segment).length);
            }
            return out.toByteArray();
        }
        return result.getText().getBytes(StandardCharsets.UTF_8);
    }
}
