package com.zenlaro.client.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The device's part when the app runs under Robolectric: starts the launcher Activity named by the
 * manifest and plays a script of user input against it. One command a line:
 * <pre>
 * wait [ms]            run the main looper and let background threads work (default 2000 ms)
 * tap TEXT | tap @id   touch (down and up at its centre) the view that shows TEXT (or has it as content
 *                      description, or is of the class TEXT as print shows it), or has the id name
 * stroke X0 Y0 X1 Y1 [MSms] TEXT|@id  draw a finger over that view from (X0, Y0) to (X1, Y1), its own
 *                      pixels, resting MS ms at the start first (a long press, e.g. to drag a map pin)
 * type TEXT            type into the focused text field
 * key back|menu|enter  press a key in the window on top
 * intent ACTION [k=v]  send an intent with extras to the running activity (see extras)
 * broadcast ACTION [k=v]  send a broadcast with extras, as the platform does: the manifest's receivers get it
 * result FILE          answer the activity last started for a result with the image FILE, as the
 *                      camera or the gallery hands back a picture
 * location LAT LNG     a GPS fix for the app's location listeners
 * notification [TITLE] tap the latest notification the app posted (with that title): its content intent goes
 * print                print the visible screen (view tree with texts)
 * screenshot FILE      save the screen as a PNG
 * </pre>
 * The app's own activities that it starts show on top and, when they finish, hand their result back.
 * A vibration ("vibrate 500 ms") or a sound the app plays ("sound success") shows in the output.
 * Run through the README's start command (-Dhost.qualifiers sets the screen, e.g. w1024dp-h768dp-land,
 * -Dhost.data the stand-in server's data folder); it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScriptHost {

    /**
     * The device's package manager gives a launch intent for a null package too (the first launcher
     * activity, here the app's), where Robolectric's throws: the launcher's onNewIntent asks it for
     * the missing sp_callbackPackage of the launch intent that RestartReceiver sends (robolectric.properties
     * names it for every run of the app).
     */
    @org.robolectric.annotation.Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class DevicePackageManager extends org.robolectric.shadows.ShadowApplicationPackageManager {
        @org.robolectric.annotation.Implementation
        @Override
        protected Intent getLaunchIntentForPackage(String packageName) {
            return super.getLaunchIntentForPackage(packageName != null ? packageName : org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
        }
    }

    /** The device's vibrator: a vibration shows in the output with its length, as its user feels it. */
    @org.robolectric.annotation.Implements(className = "android.os.SystemVibrator", isInAndroidSdk = false)
    public static class DeviceVibrator extends org.robolectric.shadows.ShadowSystemVibrator {
        @Override
        protected void recordVibratePattern(long[] pattern, int repeat) {
            super.recordVibratePattern(pattern, repeat);
            System.out.println("vibrate " + getMilliseconds() + " ms");
        }
    }

    /** The device's sound pool: a sound played shows in the output by its resource name, as its user hears it. */
    @org.robolectric.annotation.Implements(android.media.SoundPool.class)
    public static class DeviceSoundPool extends org.robolectric.shadows.ShadowSoundPool {
        @org.robolectric.annotation.Implementation(minSdk = 34)
        @Override
        protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerIId) {
            android.util.SparseIntArray res = org.robolectric.util.ReflectionHelpers.getField(this, "idToRes");
            System.out.println("sound " + org.robolectric.RuntimeEnvironment.getApplication().getResources().getResourceEntryName(res.get(soundID)));
            return super._play(soundID, leftVolume, rightVolume, priority, loop, rate, playerIId);
        }
    }

    private ActivityController<? extends Activity> controller;

    /** The activities shown, the launcher's first and the one on top last; those started for a result with their intent. */
    private final List<ActivityController<? extends Activity>> shown = new java.util.ArrayList<>();
    private final Map<Activity, Intent> forResult = new java.util.HashMap<>();

    @Test
    public void run() throws Exception {
        if (System.getProperty("host.log") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        if (System.getProperty("serial.line") != null) {
            org.robolectric.shadows.ShadowBuild.setManufacturer("Zebra Technologies"); // a handheld with the EMDK serial port
        }
        String server = System.getProperty("host.server", "com.zenlaro.server.SyncServer"), movelets = System.getProperty("host.movelets");
        Class.forName(server).getMethod("main", String[].class).invoke(null, (Object) new String[] {
                movelets == null ? System.getProperty("host.data", "stubs/server-data") : dataWith(movelets).toString()});
        // the device's alarms go off when their time comes (the push listener starts by one)
        org.robolectric.shadows.ShadowAlarmManager.setAutoSchedule(true);
        if (System.getProperty("host.qualifiers") != null) {
            org.robolectric.RuntimeEnvironment.setQualifiers(System.getProperty("host.qualifiers"));
        }
        launch(System.getProperty("host.action"), System.getProperty("host.extras", ""));
        String script = System.getProperty("host.script");
        play(script == null ? List.of("wait 5000", "print")
                : Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8));
    }

    /**
     * For tests: starts a stand-in sync server of its own (stubs/server-data, or the folder
     * -Dhost.data names, on a free port, no
     * push unless -Dserver.pushPort sets its port), points the app's SyncURL at it through the external properties.properties, and starts
     * the app registered as participant 1001, so it syncs and shows the main menu.
     */
    public static ScriptHost startRegistered() throws Exception {
        ScriptHost host = start("register", "sp_participantId=1001L sp_participantSecret=j24");
        host.play(List.of("wait 12000"));
        return host;
    }

    /** A copy of the server's data (stubs/server-data) in a new folder, for a test to change. */
    public static java.nio.file.Path dataCopy() throws Exception {
        java.nio.file.Path from = java.nio.file.Paths.get("stubs/server-data"), to = Files.createTempDirectory("server-data");
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(from)) {
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator) {
                Files.copy(f, to.resolve(from.relativize(f).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return to;
    }

    /** A copy of the server's data that gives participant 1001 these movelets, e.g. "[1, 18]". */
    static java.nio.file.Path dataWith(String movelets) throws Exception {
        java.nio.file.Path data = dataCopy(), participants = data.resolve("participants.json");
        Files.writeString(participants, Files.readString(participants).replace("[1, 2, 3, 14, 15]", movelets));
        return data;
    }

    /** As startRegistered, on a copy of the server's data that gives participant 1001 these movelets, e.g. "[1, 18]". */
    public static ScriptHost startWith(String movelets) throws Exception {
        System.setProperty("host.data", dataWith(movelets).toString());
        try {
            return startRegistered();
        } finally {
            System.clearProperty("host.data");
        }
    }

    /** As startRegistered, but started with this action and extras (see launch), without waiting. */
    public static ScriptHost start(String action, String extras) throws Exception {
        System.setProperty("server.port", "0");
        System.setProperty("server.pushPort", System.getProperty("server.pushPort", "-1"));
        System.setProperty("server.received", Files.createTempFile("received", ".txt").toString());
        com.zenlaro.server.SyncServer server = new com.zenlaro.server.SyncServer(new File(System.getProperty("host.data", "stubs/server-data")));
        server.start();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        File dir = app.getExternalFilesDir(null);
        dir.mkdirs();
        // host.properties (read once): more lines for the app's properties, %d standing for the server's port
        String more = System.clearProperty("host.properties");
        Files.writeString(new File(dir, "properties.properties").toPath(), "SyncURL=" + server.url() + "\n"
                + (more == null ? "" : String.format(more, java.net.URI.create(server.url()).getPort())));
        ScriptHost host = new ScriptHost();
        host.launch(action, extras);
        return host;
    }

    /**
     * A start on a device begins in a new process; here the test classes share one, so the
     * client's process-wide instance of the previous start is dropped first.
     */
    public static void newProcess() throws Exception {
        java.lang.reflect.Field f = Class.forName("com.zenlaro.client.android.app.ClientProxy").getDeclaredField("sharedInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * The device's part for a start in a new process: the user has granted what the manifest asks for,
     * so no permission dialog waits for an answer, and each of the app's services is created once and
     * binds hand out its binder. Returns the services by class name.
     */
    public static Map<String, ServiceController<? extends Service>> device() throws Exception {
        newProcess();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        grantPermissions();
        Map<String, ServiceController<? extends Service>> services = new java.util.HashMap<>();
        for (android.content.pm.ServiceInfo info : app.getPackageManager().getPackageInfo(
                app.getPackageName(), android.content.pm.PackageManager.GET_SERVICES).services) {
            android.content.ComponentName cn = new android.content.ComponentName(app, info.name);
            Intent bind = new Intent().setComponent(cn);
            ServiceController<? extends Service> service =
                    Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), bind).create();
            services.put(info.name, service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, cn, service.get().onBind(bind));
        }
        return services;
    }

    /** The user has granted what the manifest asks for. */
    public static void grantPermissions() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Starts the launcher Activity as the platform does, or with an action and extras as another app would. */
    public void launch(String action, String extras) throws Exception {
        Class<? extends Activity> launcher = Class.forName(System.getProperty("host.activity",
                "com.zenlaro.client.android.app.ZenlaroClientMain41")).asSubclass(Activity.class);
        // started intents reach a service's onStartCommand (see deliverStartedServices)
        services = device();
        Intent start = action == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : extras(new Intent(action), extras);
        controller = Robolectric.buildActivity(launcher, start).setup();
        shown.add(controller);
    }

    /** Taps the main menu's sync button, lets the sync run and returns what the stand-in server has received. */
    public String syncReceived() throws Exception {
        play(List.of("tap MAIN_MENU_BUTTON_0", "wait 8000"));
        return Files.readString(java.nio.file.Path.of(System.getProperty("server.received")));
    }

    /** Runs script lines (see the class comment). */
    public void play(List<String> lines) throws Exception {
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] parts = line.split(" ", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            switch (parts[0]) {
                case "wait": waitIdle(arg.isEmpty() ? 2000 : Long.parseLong(arg)); break;
                case "tap": tap(arg); break;
                case "stroke": stroke(arg); break;
                case "type": type(arg); break;
                case "key": key(arg); break;
                case "intent": intent(arg); break;
                case "broadcast": broadcast(arg); break;
                case "result": result(new File(arg)); break;
                case "location": location(arg.split(" ")); break;
                case "notification": notification(arg); break;
                case "print": print(root(), ""); break;
                case "screenshot": screenshot(arg); break;
                default: throw new IllegalArgumentException("unknown command: " + line);
            }
            showStarted();
        }
    }

    /** The first shown view of the type in the tree under v, null if none. */
    public static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = first(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The shown view with this text (or @id), null if none. */
    public View find(String what) {
        return find(root(), what, false);
    }

    /** The activity on top. */
    public Activity activity() {
        return shown.get(shown.size() - 1).get();
    }

    private Map<String, ServiceController<? extends Service>> services;

    private void deliverStartedServices() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> s =
                    i.getComponent() == null ? null : services.get(i.getComponent().getClassName());
            if (s != null) {
                s.withIntent(i).startCommand(0, 1);
            }
        }
    }

    /** The window on top: a dialog that shows, else the activity's. */
    public View root() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : activity().getWindow().getDecorView();
    }

    private android.view.Window.Callback window() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : activity();
    }

    private void waitIdle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            deliverStartedServices();
            showStarted();
            Thread.sleep(50);
            SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(String what) {
        View v = find(root(), what, false);
        if (v == null) {
            throw new IllegalStateException("no view " + what);
        }
        touch(v, v.getWidth() / 2f, v.getHeight() / 2f, 0, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    /** "X0 Y0 X1 Y1 [MSms] TEXT|@id|Class" */
    private void stroke(String arg) {
        String[] p = arg.split(" ", 6);
        boolean rest = p[4].matches("\\d+ms");
        String what = rest ? p[5] : arg.split(" ", 5)[4];
        View v = find(root(), what, true);
        if (v == null) {
            throw new IllegalStateException("no view " + what);
        }
        touch(v, Float.parseFloat(p[0]), Float.parseFloat(p[1]), rest ? Long.parseLong(p[4].replace("ms", "")) : 0,
                Float.parseFloat(p[2]), Float.parseFloat(p[3]));
    }

    /** A finger on v: down at (x0, y0), moved to (x1, y1) and up, in v's own coordinates, through its window. */
    public void touch(View v, float x0, float y0, float x1, float y1) {
        touch(v, x0, y0, 0, x1, y1);
    }

    /** As touch, the finger resting ms at (x0, y0) before it moves. */
    private void touch(View v, float x0, float y0, long ms, float x1, float y1) {
        android.graphics.Rect shown = new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight());
        v.requestRectangleOnScreen(shown, true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        android.view.Window.Callback window = window();
        // a touch puts its window into touch mode first, as the device's ViewRootImpl does with each touch event
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(v.getViewRootImpl(), "ensureTouchMode",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
        long t = SystemClock.uptimeMillis(), moved = t;
        int steps = x0 == x1 && y0 == y1 ? 0 : 10;
        for (int i = 0; i <= steps + 1; i++) {
            float f = steps == 0 ? (i == 0 ? 0 : 1) : Math.min(1f, i / (float) steps);
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == steps + 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, i == 0 ? t : moved + i * 20L, action,
                    at[0] + x0 + (x1 - x0) * f, at[1] + y0 + (y1 - y0) * f, 0);
            window.dispatchTouchEvent(e);
            e.recycle();
            shadowOf(Looper.getMainLooper()).idle();
            if (i == 0 && ms > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
                moved = SystemClock.uptimeMillis();
            }
        }
    }

    /** The shown view named what (its text or content description, @id, or its class as print shows it), else the clickable one it lies in. */
    private View find(View v, String what, boolean itself) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (what.startsWith("@") ? what.substring(1).equals(idName(v))
                : v instanceof TextView && what.contentEquals(((TextView) v).getText())
                || what.contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription())
                || what.equals(v.getClass().getSimpleName())) {
            View c = v;
            if (itself) {
                return v;
            }
            while (c != null && !c.isClickable() && c.getParent() instanceof View) {
                c = (View) c.getParent();
            }
            return c != null && c.isClickable() ? c : v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = find(g.getChildAt(i), what, itself);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private void type(String text) {
        View f = root().findFocus();
        if (!(f instanceof EditText)) {
            throw new IllegalStateException("no focused text field");
        }
        ((EditText) f).append(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void key(String name) {
        int code = name.equals("back") ? KeyEvent.KEYCODE_BACK
                : name.equals("menu") ? KeyEvent.KEYCODE_MENU : KeyEvent.KEYCODE_ENTER;
        // to the window on top, as on a device: a dialog that shows, else the activity
        android.view.Window.Callback a = window();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Extras "k=v ...": a value like 1001L is a long, 29 an int, true or false a boolean, any other a string. */
    private static Intent extras(Intent i, String extras) {
        for (String kvs : extras.trim().split(" ")) {
            String[] kv = kvs.split("=", 2);
            if (kv.length > 1 && kv[1].matches("-?\\d+L")) {
                i.putExtra(kv[0], Long.parseLong(kv[1].substring(0, kv[1].length() - 1)));
            } else if (kv.length > 1 && kv[1].matches("-?\\d+")) {
                i.putExtra(kv[0], Integer.parseInt(kv[1]));
            } else if (kv.length > 1 && kv[1].matches("true|false")) {
                i.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
            } else if (!kvs.isEmpty()) {
                i.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return i;
    }

    /** "ACTION [k=v ...]" */
    private static Intent intentOf(String arg) {
        String[] parts = arg.split(" ", 2);
        return extras(new Intent(parts[0]), parts.length > 1 ? parts[1] : "");
    }

    private void intent(String arg) {
        controller.newIntent(intentOf(arg));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(String arg) {
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(intentOf(arg));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * As the platform does with the activities the app starts: one of its own classes shows on top (the
     * launcher's, singleTask, takes the intent itself), and one that finishes hands its result to the one
     * below. Another app's (e.g. the gallery) shows not; result answers it.
     */
    private void showStarted() {
        for (int i = shown.size() - 1; i > 0; i--) {
            ActivityController<? extends Activity> c = shown.get(i), below = shown.get(i - 1);
            if (c.get().isFinishing()) {
                shown.remove(i);
                c.pause();
                below.restart();
                Intent started = forResult.remove(c.get());
                if (started != null) {
                    shadowOf(below.get()).receiveResult(started, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                }
                below.resume();
                c.stop().destroy();
            }
        }
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).peekNextStartedActivity();
        if (next == null || next.getComponent() == null || !app.getPackageName().equals(next.getComponent().getPackageName())) {
            return;
        }
        shadowOf(app).getNextStartedActivity();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(app).peekNextStartedActivityForResult();
        if (request != null && request.intent == next) {
            shadowOf(app).getNextStartedActivityForResult();
        }
        if (next.getComponent().getClassName().equals(controller.get().getClass().getName())) {
            controller.newIntent(next);
            return;
        }
        ActivityController<? extends Activity> top = shown.get(shown.size() - 1);
        top.pause();
        try {
            shown.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        top.stop();
        if (request != null && request.intent == next && request.requestCode >= 0) {
            forResult.put(activity(), next);
        }
    }

    /**
     * Answers the activity last started for a result with the picture in the file: the app's own camera
     * activity stores it as CaptureTempImage.jpg in the app's files and names it ("imageData",
     * "imageFileName"); another app, e.g. the gallery, hands back its uri.
     */
    private void result(File picture) throws Exception {
        Intent data = new Intent().setData(android.net.Uri.fromFile(picture));
        Activity top = activity();
        if (forResult.containsKey(top)) {
            Files.copy(picture.toPath(), new File(top.getFilesDir(), "CaptureTempImage.jpg").toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            top.setResult(Activity.RESULT_OK, data.putExtra("imageData", "CaptureTempImage.jpg").putExtra("imageFileName", picture.getName()));
            top.finish();
            return;
        }
        org.robolectric.shadows.ShadowActivity.IntentForResult last;
        do {
            last = shadowOf(top).getNextStartedActivityForResult();
        } while (last != null && last.requestCode < 0);
        if (last == null) {
            throw new IllegalStateException("no activity started for a result");
        }
        shadowOf(top).receiveResult(last.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void location(String[] latLng) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(latLng[0]));
        fix.setLongitude(Double.parseDouble(latLng[1]));
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((android.location.LocationManager) activity().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the latest notification the app posted (with this title, if one is given). */
    private void notification(String title) throws Exception {
        android.service.notification.StatusBarNotification latest = null;
        for (android.service.notification.StatusBarNotification n : shadowOf((android.app.NotificationManager) activity()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            if (title.isEmpty() || title.equals(String.valueOf(n.getNotification().extras.get(android.app.Notification.EXTRA_TITLE)))) {
                latest = latest == null || n.getPostTime() >= latest.getPostTime() ? n : latest;
            }
        }
        if (latest == null) {
            throw new IllegalStateException("no notification");
        }
        latest.getNotification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + (id == null ? "" : " @" + id) + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void screenshot(String file) throws Exception {
        View v = root();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
                Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
