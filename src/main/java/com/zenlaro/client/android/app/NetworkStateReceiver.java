/*
 * Reacts to connectivity broadcasts by recording which network types are connected, in the private
 * preferences file NETWORK_STATE_CHANGED. When no network is connected, it clears the saved list
 * and, if the push listener is active, cancels that listener's alarm and stops its service.
 * Otherwise it records a change time when more than 30 seconds have passed since the last one.
 * When the set of connected types differs from the saved one, it saves the new list and schedules
 * a NetworkEnabledTask ten seconds later.
 */
package com.zenlaro.client.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.zenlaro.client.android.push.PushSettings;

import java.util.ArrayList;
import java.util.List;

public class NetworkStateReceiver extends BroadcastReceiver {
    final static String TAG = NetworkStateReceiver.class.getSimpleName();
    private final String statesListKey = "NETWORK_STATES_LIST";
    private final String changeTimeKey = "LAST_NETWORK_CHANGE_TIME";
    /**
     * Minimum gap between two recorded change times: 30 * 1000 = 30000 ms.
     */
    private final long changeDelayMillis = 30 * 1000;

    @Override
    public void onReceive(final Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("NETWORK_STATE_CHANGED", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Never null; an exception while querying yields only the types found before it, possibly
        // none.
        List<Integer> states = getConnectedNetworkTypes(context);

        //if no network available reset saved list
        if (states.size() == 0) {
            // An empty saved string makes the next non-empty list differ from it, so the next
            // connection schedules the task again.
            editor.putString(statesListKey, "");
            editor.commit();
            if (PushSettings.isListenerActive(context)){
                PushSettings.cancelListenerAlarm(context);
                PushSettings.stopListenerService(context);
            }
        } else {
            String statesStr = states.toString();
            String savedStates = prefs.getString(statesListKey, "");
            long lastChangeTime = prefs.getLong(changeTimeKey, 0l);
            long now = System.currentTimeMillis();
            // A missing stored time defaults to 0, so the first broadcast always records one; a
            // broadcast 20000 ms after the last recorded time fails 20000 > 30000 and is skipped.
            if (now - lastChangeTime > changeDelayMillis) {
                Log.i(TAG, "Any network enabled");
                editor.putLong(changeTimeKey, now);
                editor.putBoolean("NETWORK_STATE_CHANGED", true);
                editor.commit();
            }

            // Compares the list's toString form, e.g. "[1, 0]"; order matters, so the same types
            // in another order count as a new state.
            if (!statesStr.toLowerCase().equals(savedStates.toLowerCase())) {
                editor.putString(statesListKey, statesStr);
                editor.commit();
                Log.i(TAG, "new network enabled");

                // The Handler is created on the thread running onReceive, so the task runs on that
                // thread's looper 10000 ms later.
                new Handler().postDelayed(new NetworkEnabledTask(this, context), 10000);
            }
        }
    }

    /**
     * Collects getType of each network in the CONNECTED state, using getAllNetworks from API 21 on
     * and getAllNetworkInfo before that.
     */
    private static List<Integer> getConnectedNetworkTypes(Context context) {
        List<Integer> connectedNetworkTypes = new ArrayList<Integer>();

        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (Build.VERSION.SDK_INT >= 21) {
                Network[] networks = connectivityManager.getAllNetworks();
                for (Network network : networks) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                    if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                        connectedNetworkTypes.add(networkInfo.getType());
                    }
                }
            } else {

                if (connectivityManager != null) {
                    NetworkInfo[] networks = connectivityManager.getAllNetworkInfo();
                    if (networks != null) {
                        for (NetworkInfo networkInfo : networks) {
                            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                                connectedNetworkTypes.add(networkInfo.getType());
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return connectedNetworkTypes;
    }
}
