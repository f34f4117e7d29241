/*
 * Gathers file-system helpers: copying and deleting files and directory trees, reading and writing
 * whole files as byte arrays, extracting bundled assets, and building view intents that open a
 * file in another app. Asset directory extraction relies on AssetIndex for its listings, and the
 * asset loaders share the private pipe loop. Most methods throw on failure, but copyAsset and
 * readDecoderModel only log errors and return normally.
 */
package com.zenlaro.client.android.util.io;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.bridelin.util.StringUtils2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileUtils {
  private static final String tag = FileUtils.class.getSimpleName();
    
  /*************************************************************************************************/
  /*                                    Public                                                     */
  /*************************************************************************************************/
  
  public static String removeExtension(String fileName){
    // The last dot anywhere in the string decides the cut. "a.tar.gz" becomes "a.tar", a name
    // without a dot is returned unchanged, and ".hidden" becomes an empty string.
    int dot = fileName.lastIndexOf(".");
    return dot < 0 ? fileName : fileName.substring(0,dot);
  }
  
  /**
   * Counts only direct child directories, not nested ones. A null, missing or non-directory
   * argument yields 0.
   */
  public static int countSubdirectories(File file){
    int result = 0;
    if(file != null && file.exists()) {
      if (file.isDirectory()) {
        for (File entry : file.listFiles()) {
          if (entry.isDirectory()) {
            result++;
          }
        }
      }
    }
    return result;
  }
  
  public static void copyRecursive(File source, File dest, boolean deleteAfter) throws IOException {
    if(source.isDirectory()) {
      if(!dest.exists()) {
        // mkdir creates a single level. Inside the recursion each parent is created before its
        // children, so nested levels succeed.
        dest.mkdir();
      }
      for(String child : source.list()) {
        copyRecursive(new File(source, child), new File(dest, child), deleteAfter);
      }
    } else{
      copyFile(source, dest);
      // With deleteAfter only source files are deleted; the source directories remain, emptied.
      if(deleteAfter){
        source.delete();
      }
      Log.d(tag, "File copied from " + source + " to " + dest);
  }
}
  
  /**
   * Does the same channel copy as DatabaseCopier, without logging. The destination is truncated
   * and overwritten, and both channels are closed even when the transfer fails.
   */
  public static void copyFile(File sourceFile, File destFile) throws IOException {
    FileChannel srcChannel = null;
    FileChannel destChannel = null;

    try {
      srcChannel = new FileInputStream(sourceFile).getChannel();
      destChannel = new FileOutputStream(destFile).getChannel();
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

  public static boolean fileExists(String file) {
    return new File(file).exists();
  }

  public static void writeBytes(File dest, byte[] data) throws Exception {
    OutputStream out = new BufferedOutputStream(new FileOutputStream(dest), 8192);
    try {
      out.write(data);
    } finally {
      out.close();
    }
  }

  /**
   * Reads byte by byte from an 8192-byte buffered stream into memory, so the whole file must fit
   * in the heap. The missing-file message carries only the file name.
   */
  public static byte[] readBytes(File src) throws Exception {
    if(!src.exists()){
      throw new FileNotFoundException("File missing: " + src.getName());
    }
    InputStream in = new BufferedInputStream(new FileInputStream(src), 8192);
    ByteArrayOutputStream out =  new ByteArrayOutputStream();
    try{
      int src_byte;
      while((src_byte = in.read()) >= 0){
        out.write(src_byte);
      }
      return out.toByteArray();
    }
    finally {
      try{ in.close(); } catch(Exception ignored) {}
      try{ out.close(); } catch(Exception ignored) {}
    }
  }

  /**
   * Works together with deleteContents and deleteFileOrDirectory, which call back into it: a
   * directory's contents are removed first, and then the directory itself is deleted. A directory
   * that does not exist is silently ignored.
   */
  public static void deleteDirectory(File directory) throws IOException {
    if (directory.exists()) {
      deleteContents(directory);
      if (!(directory.delete())) {
        String message = "Unable to delete directory " + directory + ".";
        throw new IOException(message);
      }
    }
  }

  /**
   * Removes only subdirectories; plain files directly inside the directory are left untouched. The
   * result of each file.delete() is not checked. When several IOExceptions occur, only the last is
   * rethrown, after every entry was tried. A null argument does nothing.
   */
  public static void cleanDirectory(File directory) throws Exception{
    if(directory!=null) {
      if (!directory.exists()) {
        String message = directory + " does not exist";
        throw new IllegalArgumentException(message);
      }
      if (!directory.isDirectory()) {
        String message = directory + " is not a directory";
        throw new IllegalArgumentException(message);
      }
      File[] files = directory.listFiles();
      if (files == null) { // null if security restricted
        throw new IOException("Failed to list contents of " + directory);
      }
      IOException exception = null;
      for (int i = 0; i < files.length; i++) {
        File file = files[i];
        try {
          if (file.isDirectory()) {
            deleteContents(file);
            file.delete();
          }
        } catch (IOException ioe) {
          exception = ioe;
        }
      }
      if (null != exception) {
        throw exception;
      }
    }
  }

  public static void deleteContents(File directory) throws IOException {
    if(directory!=null) {
      if (!directory.exists()) {
        String message = directory + " does not exist";
        throw new IllegalArgumentException(message);
      }
      if (!directory.isDirectory()) {
        String message = directory + " is not a directory";
        throw new IllegalArgumentException(message);
      }
      File[] files = directory.listFiles();
      if (files == null) { // null if security restricted
        throw new IOException("Failed to list contents of " + directory);
      }
      IOException exception = null;
      // Every entry is attempted even after a failure, so one undeletable file does not stop the
      // rest. The last IOException is rethrown at the end.
      for (int i = 0; i < files.length; i++) {
        File file = files[i];
        try {
          deleteFileOrDirectory(file);
        } catch (IOException ioe) {
          exception = ioe;
        }
      }
      if (null != exception) {
        throw exception;
      }
    }
  }

  public static void deleteFileOrDirectory(File fileOrDirectory) throws IOException {
    if (fileOrDirectory.isDirectory()) {
      deleteDirectory(fileOrDirectory);
      return;
    }
    // Existence is sampled before the delete attempt, so a failed delete can be reported as a
    // missing file rather than a generic IOException.
    boolean filePresent = fileOrDirectory.exists();
    if (!fileOrDirectory.delete()) {
      if (!filePresent) {
        throw new FileNotFoundException("File does not exist: " + fileOrDirectory);
      }
      String message = "Unable to delete file: " + fileOrDirectory;
      throw new IOException(message);
    }
  }

  /**
   * Copies one asset to an absolute destination path. Failures are only logged, so the caller gets
   * no signal, and a partial destination file may remain.
   */
  public static void copyAsset(AssetManager am, String src, String dst) {
    InputStream in = null;
    OutputStream out = null;
    Log.d(tag, "Copy file from " + src + " to " + dst);
    try {
      in = am.open(src);
      out = new FileOutputStream(dst);
      pipe(in, out);
    } catch (IOException e) {
      Log.e(tag, "Failed to copy asset file: " + src, e);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException ignored) {
        }
      }
      if (out != null) {
        try {
          out.close();
        } catch (IOException ignored) {
        }
      }
    }
  }

  public static void copyAssetDir(AssetManager am, String  dir, File goal) throws IOException {

    // Each call builds a new AssetIndex, which reads assets.index again. Directories are created
    // first so that nested files have a parent to be written into.
    AssetIndex index = new AssetIndex(am);

    // Type 0 selects directories, with paths relative to dir such as "sub" or "sub/deeper". mkdir
    // creates each one only if its parent already exists.
    String[] directories = index.listEntries(dir, (byte) 0);
    for(String item: directories){
      File file = new File(goal, item);
      if(!file.exists()){
        file.mkdir();
      }
    }

    String[] assets = index.list(dir);

    for(String asset : assets) {
      // list returns relative paths that can include subdirectories, such as "sub/b.png", and
      // these files land in the directories created above.
      copyAsset(am, dir + File.separator + asset, goal.getAbsoluteFile() + File.separator + asset);
    }
  }

  public static byte[] readDecoderModel(Context ctx){
    AssetManager am = ctx.getAssets();
    InputStream in = null;
    int size = 0;
    // Starts as an empty array, so a failed read returns zero bytes rather than null.
    byte[] buffer = new byte[size];

    try {

      in = am.open("swiftdecoder/SDM-ALL-10years.bin");
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      pipe(in, bytes);
      buffer = bytes.toByteArray();
      size = buffer.length;

    } catch (IOException e) {

      Log.e(tag, "(FileUtils) Exception");

    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          Log.e(tag, "(FileUtils) Exception");
        }
      }
    }
    Log.i("movii", " size = " + size);
    return buffer;
  }
  
  /*************************************************************************************************/
  /*                                     Private                                                   */
  /*************************************************************************************************/

  private static void pipe(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[1024];
    int n;
    while ((n = in.read(buffer)) != -1) {
      out.write(buffer, 0, n);
    }
    // Flushes but closes neither stream; the callers close both.
    out.flush();
  }

  public static void openFile(Context context, String path){
    Intent fileIntent = new Intent(Intent.ACTION_VIEW);
    setFileIntentData(fileIntent, context, path);
    // startActivity throws ActivityNotFoundException when no installed app handles the intent.
    context.startActivity(fileIntent);
  }

  public static void setFileIntentData(Intent fileIntent, Context context, String path) {
    if(!StringUtils2.isBlank(path)){
      File file = new File(path);

      String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
      String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());

      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N &&
              !StringUtils2.isBlank(ext) && !StringUtils2.isBlank(mime)) {
        fileIntent.setDataAndType(
                FileProvider.getUriForFile(
                        context,
                        context.getPackageName() + ".fileprovider",
                        file
                ),
                mime
        );

        fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      } else if (!StringUtils2.isBlank(ext) && !StringUtils2.isBlank(mime)) {
        fileIntent.setDataAndType(Uri.fromFile(file), mime);
      } else  {
        // Without a recognized MIME type, the raw path is set as data with no type, leaving
        // resolution to the system.
        fileIntent.setData(Uri.parse(path));
      }

      // Needed because the context may not be an Activity. A blank path leaves the intent
      // unchanged, including this flag.
      fileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
  }
}
