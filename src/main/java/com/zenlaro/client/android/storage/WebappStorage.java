/*
 * Manages a "webapps" directory under a validated base directory and copies the bundled "cordova"
 * asset tree to a destination path. getToken returns the webapps path, and clear deletes that
 * directory's contents and all WebView web storage data.
 */
package com.zenlaro.client.android.storage;

import android.content.Context;
import android.content.res.AssetManager;
import android.webkit.WebStorage;

import com.bridelin.zenlaro.client.context.store.TokenStore;
import com.zenlaro.client.android.util.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class WebappStorage implements TokenStore {

    private final File webappsDir;
    private final String cordovaDir;
    private Context context;

    /**
     * Throws FileNotFoundException when the base is missing or not a directory; the webapps
     * subdirectory is created if absent.
     */
    public WebappStorage(Context context, File baseDir) throws Exception {
        this.context = context;
        if (!baseDir.exists()) {
            throw new FileNotFoundException("Base directory missing: " + baseDir.getPath());
        }
        if (!baseDir.isDirectory()) {
            throw new FileNotFoundException("Base directory not a directory: " + baseDir.getPath());
        }
        this.webappsDir = new File(baseDir, "webapps");
        if (!this.webappsDir.exists()) {
            this.webappsDir.mkdir();
        }

        this.cordovaDir = "cordova";
    }

    @Override
    public final String getToken() throws Exception {
        return webappsDir.getAbsolutePath();
    }

    @Override
    public final void copyAssets(String dstPath) throws Exception {
        AssetManager assetManager = context.getAssets();
        try {
            FileUtils.copyAssetDir(assetManager, cordovaDir, new File(dstPath));
        } catch (IOException e) {
            throw e;
        }
    }

    @Override
    public final void clear() throws Exception {
        // Also wipes WebStorage data for the whole app, not only the files in webappsDir.
        FileUtils.deleteContents(webappsDir);
        WebStorage.getInstance().deleteAllData();
    }
}
