/*
 * Accepts file names whose part without extension equals the key, compared with
 * StringUtils2.equalsNullSafe, so key "a" matches "a.pdf" and "a.txt".
 */
package com.zenlaro.client.android.storage;

import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.util.io.FileUtils;

import java.io.File;
import java.io.FilenameFilter;

public final class KeyFilenameFilter implements FilenameFilter {

    private final String key;

    public KeyFilenameFilter(String key) {
        this.key = key;
    }

    @Override
    public boolean accept(File dir, String name) {
        new StringBuilder("key: ").append(key).append(" fileName: ").append(name);
        String fileName = FileUtils.removeExtension(name);
		return StringUtils2.equalsNullSafe(key, fileName);
	}

}
