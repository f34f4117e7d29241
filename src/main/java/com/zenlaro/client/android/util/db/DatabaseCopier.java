/*
 * Copies one file to another through NIO file channels, logging the source path, its size and the
 * destination along the way. The destination is opened with a plain FileOutputStream, so an
 * existing file there is truncated and overwritten.
 */
package com.zenlaro.client.android.util.db;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * Copier that provides simple access to the low level file copying functionality of Android.
 * 
 */

public class DatabaseCopier {

  private static final String tag = DatabaseCopier.class.getSimpleName();

  /*************************************************************************************************/
  /*                                    Public                                                     */
  /*************************************************************************************************/

  public static void copyFile(File sourceFile, File destFile) throws Exception {
    FileChannel srcChannel = null;
    FileChannel destChannel = null;

    try {
      srcChannel = new FileInputStream(sourceFile).getChannel();
      destChannel = new FileOutputStream(destFile).getChannel();

      Log.d(tag, "DB source file: " + sourceFile);
      Log.d(tag, "DB size: " + srcChannel.size());
      Log.d(tag, "DB destination file: " + destFile);

      // One transferFrom call moves bytes from position 0 up to the source size read just above.
      // Both channels are closed in the finally block even when the transfer throws, and the
      // exception still reaches the caller.
      destChannel.transferFrom(srcChannel, 0, srcChannel.size());

    } finally {
      if (srcChannel != null) {
        srcChannel.close();
      }

      if (destChannel != null) {
        destChannel.close();
      }
    }
  }
  
}
