/*
 * Describes a license by short name, full name, URL and byte id. It orders licenses by short name,
 * ignoring case. A static table maps the byte ids 1 to 3 to three-entry string arrays, each
 * starting with a short name and a full name.
 */
package com.bridelin.zenlaro.client.license;

import com.bridelin.zenlaro.client.search2.Orderable;
import com.bridelin.util.StringUtils2;

import java.util.Hashtable;

public final class License implements Orderable {
    /**
     * Keys are boxed Byte values, so lookups must use a Byte; an Integer key of 1 finds nothing.
     */
    public static Hashtable LICENSES = new Hashtable();
    public final  String    name;
    public final  String    fullName;
    public final  String    url;
    public final  byte      id;

    static {
        LICENSES.put((byte) 1, new String[] {"ALv2", "Apache License Version 2.0", "http://www.apache.org/licenses/LICENSE-2.0"});
        LICENSES.put((byte) 2, new String[] {"MIT", "The MIT License", "https://opensource.org/licenses/MIT"});
        LICENSES.put((byte) 3, new String[] {"BSD", "Berkeley Software Distribution License", "Berkeley Software Distribution License"});
    }

    public License(String name, String fullName, String url, byte id) {
        this.name = name;
        this.fullName = fullName;
        this.url = url;
        this.id = id;
    }

    @Override
    public final int compareTo2(Object other) {
        // A null or non-License argument leaves this at 0, so it compares as equal.
        int result = 0;

        if ( other != null && other instanceof License ) {
            License license = (License) other;
            // Both names are lowercased first, so "MIT" against "mit" yields 0.
            result = StringUtils2.compareNullSafe(name.toLowerCase(), license.name.toLowerCase());
        }

        return result;
    }
}
