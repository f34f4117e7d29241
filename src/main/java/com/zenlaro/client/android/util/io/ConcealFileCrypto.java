/*
 * Encrypts and decrypts whole files with the Conceal library, using one cached crypto object and a
 * key built from a fixed phrase plus Build.SERIAL, so the key text varies with the device's
 * reported serial. ensureInitialized runs at the start of both operations. Encryption streams the
 * plain file into the stream crypto.a.a returns around the goal file stream, then deletes the
 * plain file. Decryption reads through the stream crypto.a.a returns around the origin stream into
 * the goal file, and deletes the encrypted file only on request.
 */
package com.zenlaro.client.android.util.io;

import android.content.Context;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class ConcealFileCrypto {
  private static com.facebook.crypto.b_2 crypto;
  private static com.facebook.crypto.f key;
  /**
   * A single static array is handed to the library on every encryptFile call; it is shared across
   * calls and never cleared.
   */
  private static byte[] buffer = new byte[4096];

  /**
   * Ensures all static fields are initialized for conceal crypto library.
   *
   * @param ctx The current context
   *
   * @throws Exception
   */
  private static void ensureInitialized(Context ctx) throws Exception {
    // Both objects are created lazily on first use and kept in static fields for the life of the
    // process. The crypto.a() check below still runs on every call and throws when it returns
    // false.
    if (crypto == null) {
      crypto = new com.facebook.crypto.b_2(new com.facebook.a.a.a.f(ctx), new com.facebook.crypto.e.c_2());
    }

    if (key == null) {
      key = new com.facebook.crypto.f("dulcet versus simony " + Build.SERIAL);
    }

    if (!crypto.a()) {
      throw new Exception("Initialization of Conceal Crypto Lib failed.");
    }
  }

  /**
   * Encrypts the given file and removes the source file.
   *
   * @param ctx    The current context
   * @param origin The file to encrypt.
   * @param goal   Destination file of the encryption.
   *
   * @throws Exception
   */
  public static void encryptFile(Context ctx, File origin, File goal) throws Exception {
    ensureInitialized(ctx);

    OutputStream fileStream = new BufferedOutputStream(new FileOutputStream(goal));
    OutputStream outputStream = crypto.a.a(fileStream, key, buffer);

    InputStream fis = new FileInputStream(origin);
    byte[] buf = new byte[8192];
    int charRead;

    // Copies in 8192-byte chunks. Only the count actually read is written, so a short final read
    // writes no stale bytes.
    while ((charRead = fis.read(buf)) != -1) {
      outputStream.write(buf, 0, charRead);
    }

    fis.close();
    // The returned stream is closed before the file stream it was built on. The origin is deleted
    // only when all three closes finish without throwing, and the boolean result of delete is not
    // checked.
    outputStream.close();
    fileStream.close();

    origin.delete();
  }

  /**
   * Decrypts the given file and optionally removes the encrypted file.
   *
   * @param ctx         The current context
   * @param origin      The file to decrypt.
   * @param goal        Destination file of the decryption.
   * @param deleteAfter Determines whether source should be deleted or not after decryption.
   *
   * @throws Exception
   */
  public static void decryptFile(Context ctx, File origin, File goal, boolean deleteAfter)
      throws Exception {
    ensureInitialized(ctx);
    FileInputStream fis = new FileInputStream(origin);

    InputStream inputStream = crypto.a.a(fis, key);

    // Create a file output stream
    OutputStream fos = new BufferedOutputStream(new FileOutputStream(goal));

    // Write bytes to the output stream
    byte[] buff = new byte[8192];
    int charRead;

    while ((charRead = inputStream.read(buff)) != -1) {
      fos.write(buff, 0, charRead);
    }

    // Close the streams
    inputStream.close();
    fos.close();
    fis.close();

    // The delete runs only after every stream closed without an exception; any earlier exception
    // leaves the origin file in place.
    if (deleteAfter) {
      origin.delete();
    }
  }
}
