/*
 * Declares section-scoped property access: reading one key or a whole section as a Hashtable, and
 * writing one key or saving a section, where writes may throw IOException.
 */
package com.bridelin.zenlaro.client.config;

import java.io.IOException;
import java.util.Hashtable;

public interface PropertyStore {
    String getProperty(String section, String key);

    Hashtable getProperties(String section);

    void setProperty(String section, String key, String value) throws IOException;

    void saveProperties(String section, Hashtable properties) throws IOException;
}
