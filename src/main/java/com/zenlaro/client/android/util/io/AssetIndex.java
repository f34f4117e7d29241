/*
 * Loads a listing of asset files and directories from assets.index once, at construction, and
 * answers directory listings from that in-memory list instead of asking the AssetManager. Each
 * non-blank line becomes an AssetEntry. listEntries filters the entries by kind and by parent
 * directory prefix, and list is its file-only form.
 */
package com.zenlaro.client.android.util.io;

import android.content.res.AssetManager;

import com.bridelin.util.StringUtils2;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Provides access to an index file listing all asset files and directories.
 *
 */
public final class AssetIndex {

  private final ArrayList<AssetEntry> entries;

  public AssetIndex(AssetManager am) {
    InputStream inputStream = null;
    Scanner scanner = null;

    entries = new ArrayList<AssetEntry>();

    try {
      // Any IOException while opening or reading is swallowed, which leaves the index empty, so
      // every later listing returns an empty array.
      inputStream = am.open("assets.index");
      scanner = new Scanner(new BufferedInputStream(inputStream));

      while (scanner.hasNextLine()) {
        String line = scanner.nextLine();

        if (!StringUtils2.isBlank(line)) {
          // The first character is a kind flag and the rest of the line is the path. "Dimages"
          // yields the directory "images", and any other first character, as in "Fimages/a.png",
          // yields a file.
          entries.add(new AssetEntry(this, line.substring(1), line.startsWith("D")));
        }
      }
      scanner.close();
      inputStream.close();
    } catch (IOException ignored) {
    } finally {
      if (scanner != null) {
        scanner.close();
      }
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException ignored) {
        }
      }
    }
  }

  /**
   * Returns a list the base names of all assets inside the specified {@code dir}.
   *
   * @param dir The directory relative to the assets folder.
   * @return A list with all asset base names as element of this list.
   */
  public final String[] list(String dir) {
    return listEntries(dir, (byte) 1);
  }

  final String[] listEntries(String dir, byte type) {
    ArrayList<String> result = new ArrayList<String>();
    if (entries != null || entries.size() > 0)
      for (AssetEntry entry : entries) {
        // Type 1 keeps only files and type 0 keeps only directories; any other value keeps both.
        if (entry.directory && type == 1 || !entry.directory && type == 0) {
          continue;
        }

        String path = entry.path;
        if (!StringUtils2.isBlank(dir)) {
          // Results are relative to dir. With dir "images", the path "images/sub/b.png" becomes
          // "sub/b.png". An entry "images" or "images/" is skipped by the prefix and length
          // checks.
          if (!StringUtils2.isBlank(path) && path.startsWith(dir + "/") && path.length() > dir.length() + 1) {
            result.add(path.substring(dir.length() + 1));
          }
        } else {
          // A blank dir returns every matching entry with its full path.
          result.add(path);
        }
      }

    return result.toArray(new String[0]);
  }
}
