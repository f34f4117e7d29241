/*
 * A Runnable that copies the first plane of a media Image into a byte array and writes it to a
 * file. The image is closed in every case, and IO errors are printed rather than thrown.
 */
package com.zenlaro.client.android.camera2;

import android.annotation.TargetApi;
import android.media.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(19)
public final class ImageSaver implements Runnable {
    private final File file;
    private final Image image;

    public ImageSaver(Image image, File file) {
        this.image = image;
        this.file = file;
    }

    @Override
    public final void run() {
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] b = new byte[buffer.remaining()];
        buffer.get(b);

        FileOutputStream output = null;

        try {
            output = new FileOutputStream(this.file);
            output.write(b);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after the return as well, so the image is released whether or not the write
            // succeeded; its bytes were copied out before the file was opened.
            image.close();

            if (null != output) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
