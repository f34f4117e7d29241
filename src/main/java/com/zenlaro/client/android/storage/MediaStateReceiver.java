/*
 * Translates media broadcasts into DocumentStorage state. Removal, unmount, bad-removal and eject
 * actions only clear externalAvailable. A mount sets it, then re-resolves the external path and
 * docDir.
 */
package com.zenlaro.client.android.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MediaStateReceiver extends BroadcastReceiver {
    final DocumentStorage storage;

    /*package*/ MediaStateReceiver(DocumentStorage storage) {
        this.storage = storage;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions are compared case-insensitively against the same set registered in the
        // DocumentStorage intent filter.
        if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_REMOVED)
                || action.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED)
                || action.equalsIgnoreCase(Intent.ACTION_MEDIA_BAD_REMOVAL)
                || action.equalsIgnoreCase(Intent.ACTION_MEDIA_EJECT)) {
            storage.externalAvailable = false;
        } else {
            if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED)) {
                DocumentStorage ds = storage;
                // updateExternalPath recomputes availability from directory existence right after,
                // so this true can revert to false.
                ds.externalAvailable = true;
                ds.updateExternalPath();
                ds.updateDocDir();
            }
        }
    }
}
