package com.zenlaro.client.android.platform;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.bridelin.zenlaro.client.info.VersionInfo;

/**
 * The active network as the sync reads it: connected or not, its type (ConnectivityManager
 * TYPE_*, -1 without a network), signal quality 0..2 and signal level 0..4 (-1 when unknown,
 * which no SyncQoS check counts), and the type name.
 */
public final class NetworkStatus implements VersionInfo {
    private final Context context;

    public NetworkStatus(Context context) {
        this.context = context;
    }

    private NetworkInfo active() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    @Override
    public boolean isEnabled() {
        NetworkInfo info = active();
        return info != null && info.isConnected();
    }

    /** Network type. */
    @Override
    public byte getMajorVersion() {
        NetworkInfo info = active();
        return info == null ? -1 : (byte) info.getType();
    }

    /** Signal quality: level 0-1 is 0, 2-3 is 1, 4 is 2. */
    @Override
    public byte getMinorVersion() {
        byte level = getPatchVersion();
        return level < 0 ? -1 : (byte) (level == 4 ? 2 : level / 2);
    }

    /** Signal level 0..4, known for Wi-Fi only. */
    @Override
    public byte getPatchVersion() {
        NetworkInfo info = active();
        if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
            return -1;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi == null ? -1 : (byte) WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);
    }

    @Override
    public String getName() {
        NetworkInfo info = active();
        return info == null ? null : info.getTypeName();
    }
}
