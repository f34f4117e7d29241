/*
 * Classifies URL strings as video, file or PDF by checking their prefix or suffix, and extracts a
 * file extension from a URL.
 */
package com.zenlaro.client.android.util.url;

import com.bridelin.util.StringUtils2;

import java.net.URL;

public final class MediaFileUtil {

    public static boolean isVideoFile(String url) {
        // The suffix checks are case-sensitive and need no dot: "a.MP4" is false, while
        // ".../clipmp4" is true.
        return (!StringUtils2.isBlank(url)) && (isMp4File(url) || is3gpFile(url));
    }

    public static boolean isMp4File(String url) {
        return (!StringUtils2.isBlank(url)) && url.endsWith("mp4");
    }

    public static boolean is3gpFile(String url) {
        return (!StringUtils2.isBlank(url)) && url.endsWith("3gp");
    }

    public static boolean isFileUrl(String url) {
        return (!StringUtils2.isBlank(url)) && url.startsWith("file://");
    }

    public static boolean isPdfFile(String url) {
        return (!StringUtils2.isBlank(url)) && url.startsWith("file://") && url.endsWith("pdf");
    }

    public static String getFileExtension(URL file) {
        String urlPath = file.toString();
        if (!StringUtils2.isBlank(urlPath)) {
            int i = urlPath.lastIndexOf(".");
            if (i <= 0 || file.getPath().lastIndexOf(".") <= file.getPath().lastIndexOf("/")) {
                return "";
            }
            return urlPath.substring(i, urlPath.length()).toLowerCase();
        } else {
            return "";
        }
    }

}
