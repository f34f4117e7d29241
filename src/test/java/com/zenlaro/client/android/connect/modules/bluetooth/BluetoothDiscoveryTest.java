package com.zenlaro.client.android.connect.modules.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.host.RunningApp;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDiscoveryTest {

    @Test
    public void devicesFoundUntilTheDiscoveryFinishesAreCollected() throws Exception {
        RunningApp.start(null);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDiscovery discovery = BluetoothDiscovery.getInstance();
        discovery.startDiscovery();
        for (int i = 0; i < 100 && !adapter.isDiscovering(); i++) {
            Thread.sleep(50);
        }
        assertTrue(adapter.isDiscovering());

        BluetoothDevice scanner = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(scanner).setName("Scanner");
        Activity host = ClientProxy.getInstance().host;
        host.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, scanner));
        RunningApp.run(100);
        host.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        RunningApp.run(100);

        assertEquals(Collections.singletonMap("001122AABBCC", "Scanner"), discovery.foundDevices);
        assertFalse(adapter.isDiscovering());
    }
}
