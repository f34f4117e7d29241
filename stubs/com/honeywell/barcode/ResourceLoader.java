// Stand-in for the scanner SDK's resource lookup by type and name.
package com.honeywell.barcode;

import android.content.Context;

public final class ResourceLoader {
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
