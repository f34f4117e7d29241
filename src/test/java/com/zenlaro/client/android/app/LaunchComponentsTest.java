package com.zenlaro.client.android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.zenlaro.client.android.extevents.ExternalEventListenerService;
import com.zenlaro.client.android.platform.LocalizationManager;
import com.zenlaro.client.android.services.ZenlaroForegroundService;
import com.zenlaro.client.android.util.system.ServiceIntentResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchComponentsTest {

    private static final String LAUNCHER = "com.zenlaro.client.android.app.ZenlaroClientMain41";
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void anotherAppsCommandReachesTheLauncherAsArguments() {
        Intent intent = new Intent("registerexecute").putExtra("sp_participantId", 42L)
                .putExtra("sp_participantSecret", "S3CRET").putExtra("sp_moveletId", 7);
        assertEquals(LAUNCHER, context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        assertArrayEquals(new String[] {"-registerexecute", "42", "S3CRET", "7"},
                IntentArgsParser.buildArgs(intent.setAction("registerExecute")));
    }

    @Test
    public void incompleteOrForeignIntentsGiveNoCommand() {
        assertArrayEquals(new String[] {"-register"},
                IntentArgsParser.buildArgs(new Intent("register").putExtra("sp_participantId", 42L)));
        assertNull(IntentArgsParser.buildArgs(new Intent(Intent.ACTION_MAIN)));
    }

    @Test
    public void restartAlarmBringsTheLauncherBack() {
        context.sendBroadcast(new Intent(context, RestartReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(LAUNCHER, started.getComponent().getClassName());
    }

    @Test
    public void foregroundServiceIntentResolvesToTheDeclaredService() {
        assertNotNull(ServiceIntentResolver.resolveServiceIntent(
                new Intent(context, ZenlaroForegroundService.class), context));
    }

    @Test
    public void optionsOfferTheBundledLanguagesWithTheirTexts() throws Exception {
        LocalizationManager texts = new LocalizationManager(context);
        texts.store("en");
        assertArrayEquals(new String[] {"en"}, texts.getKeys());
        assertEquals("English", texts.readValue("en"));
        assertEquals("Point the camera at a barcode", texts.decrypt("barcode-scantext"));
        assertEquals("no-such-text", texts.decrypt("no-such-text"));
    }

    @Test
    public void externalEventServiceRelaysMessagesToRegisteredClientsOnly() throws Exception {
        Messenger service = new Messenger(Robolectric.buildService(ExternalEventListenerService.class).create().get()
                .onBind(new Intent(context, ExternalEventListenerService.class)));
        final List<Integer> received = new ArrayList<>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        });
        Message register = Message.obtain(null, 1111);
        register.replyTo = client;
        service.send(register);
        service.send(Message.obtain(null, 247));
        Message unregister = Message.obtain(null, 2222);
        unregister.replyTo = client;
        service.send(unregister);
        service.send(Message.obtain(null, 248));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(247), received);
    }
}
