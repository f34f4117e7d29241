package com.zenlaro.client.android.util.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConcealFileCryptoTest {

    @Test
    public void encryptedFileDecryptsToOriginal() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File dir = ctx.getCacheDir();
        File plain = new File(dir, "plain.txt");
        File sealed = new File(dir, "sealed.bin");
        File back = new File(dir, "back.txt");
        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        Files.write(plain.toPath(), data);

        ConcealFileCrypto.encryptFile(ctx, plain, sealed);
        assertFalse(plain.exists());
        byte[] stored = Files.readAllBytes(sealed.toPath());
        assertFalse(Arrays.equals(data, Arrays.copyOf(stored, data.length)));

        ConcealFileCrypto.decryptFile(ctx, sealed, back, true);
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));
        assertFalse(sealed.exists());
        assertTrue(back.exists());
    }
}
