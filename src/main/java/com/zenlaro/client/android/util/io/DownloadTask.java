/*
 * Downloads a URL supplied by a listener into that listener's output file on a background thread,
 * reporting percent progress and completion back through the listener. doInBackground reads the
 * URL, output file and proxy settings from the first listener. It probes for a redirect with
 * resolveRedirects, which may replace the url field, then opens a connection, through an HTTP
 * proxy when one is usable. It then copies the body in 1024-byte chunks while publishing progress.
 * The listener field is only assigned in doInBackground, and the progress and completion callbacks
 * read it afterwards.
 */
package com.zenlaro.client.android.util.io;

import android.os.AsyncTask;
import android.os.Build;

import com.bridelin.zenlaro.client.stream.ServerEndpoint;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public final class DownloadTask extends AsyncTask<DownloadListener, Integer, Void> {
  /**
   * Assigned from params[0] in doInBackground; onProgressUpdate and onPostExecute call back
   * through it on the UI thread.
   */
  private DownloadListener listener;
  /**
   * Starts as the listener's URL and is replaced by resolveRedirects when a redirect carries a
   * parseable Location, so the later openConnection calls use the redirect target.
   */
  private URL url;

  @Override
  protected final void onProgressUpdate(Integer... values) {
    listener.onProgress(values[0]);
  }

  @Override
  protected final void onPreExecute() {
  }

  @Override
  protected final void onPostExecute(Void result) {
    listener.onComplete2();
  }

  /**
   * From Honeycomb on, plain execute runs tasks one at a time, so executeOnExecutor with
   * THREAD_POOL_EXECUTOR lets several downloads run in parallel.
   */
  public final AsyncTask<DownloadListener, Integer, Void> start(DownloadListener... params) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    } else {
      return execute(params);
    }
  }

  @Override
  protected final Void doInBackground(DownloadListener... params) {
    FileOutputStream outputFile = null;
    try {
      // take input parameters
      listener = params[0];

      outputFile = listener.getOutputFile();
      url = listener.getDownloadURL();
      ServerEndpoint proxy = listener.getProxySettings();

      Proxy p = null;
      // When the proxy is not usable, p stays null and every branch below opens a direct
      // connection.
      if (proxy.isUsable()) {
        p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.host, proxy.port));
      }

      String redirectedURL = resolveRedirects(url.toString());

      URLConnection connection;
      // The branch is picked from the scheme of the resolved URL string, while the connection
      // itself is opened on the url field.
      if (redirectedURL.startsWith("https://")) {
        if (proxy.isUsable() && p != null) {
          connection = (HttpsURLConnection) url.openConnection(p);
        } else {
          connection = (HttpsURLConnection) url.openConnection();
        }

        if (connection != null) {
          HttpsURLConnection.setFollowRedirects(true);
        }
        else
          connection = null;
      }
      else if (!redirectedURL.startsWith("https://") && redirectedURL.startsWith("http://")) {
        if (proxy.isUsable() && p != null) {
          connection = (HttpURLConnection) url.openConnection(p);
        } else {
          connection = (HttpURLConnection) url.openConnection();
        }

        if (connection != null)
          HttpURLConnection.setFollowRedirects(true);
        else
          connection = null;
      } else {
        if (proxy.isUsable() && p != null) {
          connection = url.openConnection(p);
        } else {
          connection = url.openConnection();
        }

        if (connection == null) {
          connection = null;
        }
      }

      if (proxy.hasUsablePath() && p != null) {
        // Add proxy authentication params
        String user = proxy.path;
        String password = proxy.query;
        // Basic proxy credentials are the Base64 encoding of "user:password", built here from the
        // endpoint's path and query fields.
        connection.setRequestProperty("Proxy-Authorization", "Basic " + new String(com.bridelin.crypto.codec.Base64.encode((user + ":" + password).getBytes())));
      }

      if (connection != null) {
        connection.setConnectTimeout(15 * 1000); // 15 seconds
        connection.connect();

        // this will be useful so that you can show a tipical 0-100% progress bar
        int fileLength = connection.getContentLength();

        // download the file
        InputStream input = new BufferedInputStream(connection.getInputStream());

        byte bytes[] = new byte[1024];
        int count;
        long total = 0;
        // The loop ends at end of stream or as soon as the task is cancelled. For example, with
        // fileLength 2048, after the first 1024-byte read the progress is 1024 * 100 / 2048 = 50.
        // The long total keeps the multiplication from overflowing before the cast.
        while (!isCancelled() && (count = input.read(bytes)) != -1) {
          total += count;
          publishProgress((int) (total * 100 / fileLength));
          // writing to a local file on the device
          outputFile.write(bytes, 0, count);
        }

        // flushing output
        outputFile.flush();

        outputFile.close();
        input.close();
      }
    } catch (Exception e) {
      // A failed download leaves the file empty, which the listener shows as a failed download.
      if (outputFile != null) {
        try {
          // Truncating to zero length marks the download as failed for the listener, even if some
          // bytes were already written.
          outputFile.getChannel().truncate(0);
          outputFile.close();
        } catch (Exception ignored) {
        }
      }
    }

    // onPostExecute fires after both success and failure, so the listener learns the outcome from
    // the file's contents.
    return null;
  }

  private String resolveRedirects(String oldUrl) {

    String newUrl = oldUrl;
    HttpURLConnection con;
    try {

      con = (HttpURLConnection) new URL(oldUrl).openConnection();
      con.setInstanceFollowRedirects(false);
      con.connect();

      int responseCode = con.getResponseCode();
      // Status codes 301, 302, 303, 307 and 305 are treated as redirects.
      boolean redirect = (responseCode == HttpURLConnection.HTTP_MOVED_PERM
              || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
              || responseCode == HttpURLConnection.HTTP_SEE_OTHER
              || responseCode == 307
              || responseCode == HttpURLConnection.HTTP_USE_PROXY);

      if (redirect) {
        newUrl = con.getHeaderField("Location");
        // A redirect without a Location header keeps the original URL.
        if(newUrl == null) {
          newUrl = oldUrl;
        } else {
          try {
            url = new URL(newUrl);
          } catch (Exception e) {
            // An unparseable Location is returned as the string to test, and the url field keeps
            // its old value.
            return newUrl;
          }
        }
      }

    } catch (Exception e) {
      // Any failure while probing falls back to the original URL.
      return oldUrl;
    }

    // Disconnect the original connection
    try {
      con.disconnect();
    } catch (Exception ignored) {
    }

    return newUrl;
  }
}
