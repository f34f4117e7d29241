/*
 * Reads and writes whole byte arrays in files in the app's private files directory, located by
 * name through getFileStreamPath. Both methods swallow every exception: writeFile reports failure
 * as false and readFile as null.
 */
package com.zenlaro.client.android.util.io;

import android.content.Context;

import java.io.RandomAccessFile;

public final class InternalFileStore {
  public static boolean writeFile(Context context, byte[] data, String name) {
    try {
      RandomAccessFile f = new RandomAccessFile(context.getFileStreamPath(name), "rw");
      try {
        // Truncating first means a shorter write leaves no tail of the old contents.
        f.setLength(0);
        f.write(data);
      } finally {
        f.close();
      }
      return true;
    } catch (Exception e) {
    }
    return false;
  }

  public static byte[] readFile(Context context, String name) {
    try {
      RandomAccessFile f = new RandomAccessFile(context.getFileStreamPath(name), "r");
      try {
        // The whole file is read into one array sized from its length cast to int.
        byte[] data = new byte[(int) f.length()];
        f.readFully(data);
        return data;
      } finally {
        f.close();
      }
    } catch (Exception e) {
    }
    return null;
  }
}
