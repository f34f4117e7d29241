/*
 * Supplies a DownloadTask with its target stream, URL and proxy settings, and receives percent
 * progress and completion callbacks from it.
 */
package com.zenlaro.client.android.util.io;

import com.bridelin.zenlaro.client.stream.ServerEndpoint;

import java.io.FileOutputStream;
import java.net.URL;

public interface DownloadListener {
  FileOutputStream getOutputFile();

  URL getDownloadURL();
  
  ServerEndpoint getProxySettings();

  void onProgress(int value);

  void onComplete2();
}
