package com.zenlaro.client.android.extevents;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.zenlaro.client.android.host.RunningApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExternalEventListenerServiceTest {

    @Test
    public void anotherAppsMessageReachesTheClientAndIsAnswered() throws Exception {
        // the running client binds the service at the end of its start
        IBinder binder = RunningApp.start(null).get(ExternalEventListenerService.class.getName()).get().onBind(null);

        List<Message> replies = new ArrayList<>();
        Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        });
        // sent until the client has registered; the service drops what comes before
        for (int i = 0; i < 100 && replies.isEmpty(); i++) {
            Message event = Message.obtain(null, 4711, 3, 1);
            event.replyTo = replyTo;
            new Messenger(binder).send(event);
            RunningApp.run(100);
        }
        assertEquals(4711, replies.get(0).what);
        assertEquals(3, replies.get(0).arg1);
        // the client's event controller answers: source 4711 is not registered
        assertEquals(-2, replies.get(0).arg2);
    }
}
