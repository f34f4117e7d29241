/*
 * Holds one record of the asset index: a path relative to the assets folder, a directory-or-file
 * flag, and the index that owns it.
 */
package com.zenlaro.client.android.util.io;

public final class AssetEntry {

  final AssetIndex owner;
  String path;
  boolean directory;

  public AssetEntry(AssetIndex owner, String path, boolean directory) {
    this.owner = owner;
    this.path = path;
    this.directory = directory;
  }
}
