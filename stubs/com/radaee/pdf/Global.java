// Stand-in for the PDF SDK's global settings and temporary folder.
package com.radaee.pdf;

import android.content.Context;

import java.io.File;

public final class Global {
    public static boolean dark_mode = false;
    public static float fling_dis = 1.0f;
    public static float zoomStep = 1.0f;
    private static File tmp;

    public static void Init(Context context) {
        System.setProperty("java.awt.headless", "true");
        tmp = new File(context.getCacheDir(), "pdf_tmp");
        tmp.mkdirs();
    }

    /** Deletes the files in the temporary folder. */
    public static void RemoveTmp() {
        File[] files = tmp == null ? null : tmp.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static float sqrtf(float value) {
        return (float) Math.sqrt(value);
    }
}
