/*
 * Keeps a "sandbox" directory in the app's private files area, created on construction if absent.
 * getName returns its absolute path and clear deletes its contents.
 */
package com.zenlaro.client.android.storage;

import android.content.Context;

import com.bridelin.zenlaro.client.context.store.NameStore;
import com.zenlaro.client.android.util.io.FileUtils;

import java.io.File;

public final class SandboxStorage implements NameStore {

    private final File sandboxDir;

    public SandboxStorage(Context context) throws Exception {
        // An empty name resolves to the app's files directory itself.
        File baseDir = context.getFileStreamPath("");
        sandboxDir = new File(baseDir, "sandbox");
        if (!sandboxDir.exists()) {
            sandboxDir.mkdir();
        }
    }

    @Override
    public final String getName() throws Exception {
        return sandboxDir.getAbsolutePath();
    }

    @Override
    public final void clear() throws Exception {
        FileUtils.deleteContents(sandboxDir);
    }
}
