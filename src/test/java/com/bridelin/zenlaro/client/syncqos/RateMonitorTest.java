package com.bridelin.zenlaro.client.syncqos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridelin.zenlaro.client.event.Task;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** SyncQoS minimum transfer rates: a too slow transfer is reported after two samples. */
public class RateMonitorTest {
    private final List<Task> scheduled = new ArrayList<>();
    private final List<Object[]> events = new ArrayList<>();
    private final EventListener listener = (type, args) -> events.add(new Object[] {type, args});

    private void sample(RateMonitor monitor, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(5);
            monitor.sample();
        }
    }

    @Test
    public void slowUploadIsReportedAgainstTargetLoweredPastTolerance() throws Exception {
        UploadRateMonitor upload = new UploadRateMonitor(scheduled::add, listener, 1000, 100000f, (byte) 50);
        upload.addBytes(800);
        assertEquals(1, scheduled.size());

        sample(upload, 2);
        assertTrue(events.isEmpty());
        sample(upload, 1);
        assertEquals(1, events.size());
        assertEquals((byte) 7, events.get(0)[0]);
        // 80 % sent with 50 % tolerance lowers the required rate by 30 %
        assertEquals(70000f, (Float) ((Object[]) events.get(0)[1])[1], 0.01f);

        Ticker ticker = upload.ticker;
        upload.stop();
        assertFalse(ticker.running);
    }

    @Test
    public void downloadRateOfZeroChecksNothing() throws Exception {
        DownloadRateMonitor off = new DownloadRateMonitor(scheduled::add, listener, 0f);
        off.addBytes(10);
        sample(off, 3);
        assertTrue(events.isEmpty());

        DownloadRateMonitor on = new DownloadRateMonitor(scheduled::add, listener, 100000f);
        on.addBytes(10);
        sample(on, 3);
        assertEquals((byte) 8, events.get(0)[0]);
    }
}
