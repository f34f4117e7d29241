package com.zenlaro.client.android.util.url;

import android.net.Uri;

import com.bridelin.util.StringUtils2;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class UrlEncoder {

    /**
     * This method serves the purpose of encoding url in right format robust against special signs
     * This implementation creates urls upon usage of android Uri class which identifies special signs and encodes them properly on its own
     * However this could pose some issues with special signs in path section of url
     *
     * @param input url in some kind of format supposed to be url
     * @return properly encoded url with accepted characters
     */
    public static final String encodeUrl(String input) throws Exception {
        if (StringUtils2.isBlank(input)) {
            throw new MalformedURLException("Url is null or empty");
        } else {
            StringBuffer sb = new StringBuffer();
            // Rebuilds the URL from its parsed parts. Only scheme, host, port, path, query and
            // fragment are appended, so user info is dropped. Path comes from getEncodedPath and
            // keeps its escapes; fragment comes from getFragment, which returns decoded text.
            Uri url = Uri.parse(input).buildUpon().build();
            String urlProtocol = url.getScheme();
            String urlDomain = url.getHost();
            int urlPort = url.getPort();
            String urlPath = url.getEncodedPath();
            String urlQuery = url.getQuery();
            String urlFragment = url.getFragment();
            if (StringUtils2.isBlank(urlProtocol)) {
                throw new MalformedURLException("Url specifies no protocol: " + input.toString());
            }
            if (StringUtils2.isBlank(urlDomain)) {
                throw new MalformedURLException("Url specifies no host: " + input.toString());
            }
            sb.append(urlProtocol + "://");
            sb.append(urlDomain);
            // getPort gives -1 when no port is written, so an implicit port stays implicit.
            if (urlPort != -1) {
                sb.append(":" + urlPort);
            }
            if (!StringUtils2.isBlank(urlPath)) {
                sb.append(urlPath);
            }

            if (!StringUtils2.isBlank(urlQuery)) {
                sb.append("?");
                // Pairs are grouped by name in first-seen order, so "a=1&b=2&a=3" becomes
                // "a=1&a=3&b=2". Names are appended decoded; values are re-encoded as UTF-8.
                Set<String> queryNames = getQueryParameterNames(url);
                int counter = 0;
                for (String parameter : queryNames) {
                    if (!StringUtils2.isBlank(parameter)) {
                        for (String value : url.getQueryParameters(parameter)) {
                            try {
                                String encodedParameter = URLEncoder.encode(value, "UTF-8");
                                // URLEncoder writes spaces as "+"; they become "%20", so "a b&c"
                                // becomes "a%20b%26c".
                                encodedParameter = encodedParameter.replace("+", "%20");
                                // counter keeps the "&" off the first pair only.
                                if (counter == 0) {
                                    sb.append(parameter + "=" + encodedParameter);
                                } else {
                                    sb.append("&" + parameter + "=" + encodedParameter);
                                }
                                counter = counter + 1;
                            } catch (UnsupportedEncodingException uee) {
                                throw uee;
                            }
                        }
                    } else {
                        // An empty name, as in "a=1&&b=2" or "=x", rejects the whole URL.
                        throw new MalformedURLException("ParameterName of url is empty");
                    }
                }
            }
            if (!StringUtils2.isBlank(urlFragment)) {
                sb.append("#" + urlFragment);
            }
            String encodedURLToString = sb.toString();
            return encodedURLToString;
        }
    }

    /**
     * Splits the raw query on '&' and takes each name up to its first '='; a segment without '='
     * is a bare name. Names are decoded and deduplicated in first-seen order, and the set is
     * read-only.
     */
    private static Set<String> getQueryParameterNames(Uri uri) throws Exception {
        if (uri.isOpaque()) {
            throw new UnsupportedOperationException("This isn't a hierarchical URI.");
        }
        String query = uri.getEncodedQuery();
        if (query == null) {
            return Collections.emptySet();
        } else {
            Set<String> names = new LinkedHashSet<String>();
            int start = 0;
            do {
                int next = query.indexOf('&', start);
                int end = (next == -1) ? query.length() : next;
                int separator = query.indexOf('=', start);
                if (separator > end || separator == -1) {
                    separator = end;
                }
                String name = query.substring(start, separator);
                names.add(Uri.decode(name));
                // A trailing '&' ends the loop without adding an empty name: "a=1&" yields only
                // "a".
                start = end + 1;
            } while (start < query.length());
            return Collections.unmodifiableSet(names);
        }
    }

}
