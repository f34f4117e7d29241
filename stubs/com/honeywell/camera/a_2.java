// Stand-in for the scanner SDK's camera: its frame is the image file named by the property "honeywell.frame".
package com.honeywell.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class a_2 {
    private static a_2 instance;
    private Bitmap frame;

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** Opens the camera. */
    public static synchronized void a() {
        if (instance != null) {
            String path = System.getProperty("honeywell.frame");
            instance.frame = null;
            try {
                byte[] image = path == null ? null : Files.readAllBytes(Paths.get(path));
                instance.frame = image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
            } catch (IOException e) {
                com.honeywell.logging.ErrorLog.log(e);
            }
        }
    }

    /** The current frame, or null when the camera is closed. */
    public Bitmap b() {
        return frame;
    }

    /** Releases the camera. */
    public void d() {
        frame = null;
    }
}
