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
 *                      description), or has the id name
 * type TEXT            type into the focused text field
 * key back|menu|enter  press a key in the window on top
 * intent ACTION [k=v]  send an intent with string extras to the running activity
 * print                print the visible screen (view tree with texts)
 * screenshot FILE      save the screen as a PNG
 * </pre>
 * Run through the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScriptHost {

    private ActivityController<? extends Activity> controller;

    @Test
    public void run() throws Exception {
        if (System.getProperty("host.log") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        if (System.getProperty("serial.line") != null) {
            org.robolectric.shadows.ShadowBuild.setManufacturer("Zebra Technologies"); // a handheld with the EMDK serial port
        }
        String server = System.getProperty("host.server", "com.zenlaro.server.SyncServer"), movelets = System.getProperty("host.movelets");
        Class.forName(server).getMethod("main", String[].class).invoke(null,
                (Object) (movelets == null ? new String[0] : new String[] {dataWith(movelets).toString()}));
        launch(System.getProperty("host.action"), System.getProperty("host.extras", ""));
        String script = System.getProperty("host.script");
        play(script == null ? List.of("wait 5000", "print")
                : Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8));
    }

    /**
     * For tests: starts a stand-in sync server of its own (stubs/server-data, or the folder
     * -Dhost.data names, on a free port, no
     * push), points the app's SyncURL at it through the external properties.properties, and starts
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
        System.setProperty("server.pushPort", "-1");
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
                case "type": type(arg); break;
                case "key": key(arg); break;
                case "intent": intent(arg); break;
                case "print": print(root(), ""); break;
                case "screenshot": screenshot(arg); break;
                default: throw new IllegalArgumentException("unknown command: " + line);
            }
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
        return find(root(), what);
    }

    public Activity activity() {
        return controller.get();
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
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : controller.get().getWindow().getDecorView();
    }

    private void waitIdle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            deliverStartedServices();
            Thread.sleep(50);
            SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(String what) {
        View v = find(root(), what);
        if (v == null) {
            throw new IllegalStateException("no view " + what);
        }
        touch(v, v.getWidth() / 2f, v.getHeight() / 2f, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    /** A finger on v: down at (x0, y0), moved to (x1, y1) and up, in v's own coordinates, through its window. */
    public void touch(View v, float x0, float y0, float x1, float y1) {
        android.graphics.Rect shown = new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight());
        v.requestRectangleOnScreen(shown, true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.Window.Callback window = d != null && d.isShowing() ? d : controller.get();
        long t = SystemClock.uptimeMillis();
        int steps = x0 == x1 && y0 == y1 ? 0 : 10;
        for (int i = 0; i <= steps + 1; i++) {
            float f = steps == 0 ? (i == 0 ? 0 : 1) : Math.min(1f, i / (float) steps);
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == steps + 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 20L, action,
                    at[0] + x0 + (x1 - x0) * f, at[1] + y0 + (y1 - y0) * f, 0);
            window.dispatchTouchEvent(e);
            e.recycle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private View find(View v, String what) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (what.startsWith("@") ? what.substring(1).equals(idName(v))
                : v instanceof TextView && what.contentEquals(((TextView) v).getText())
                || what.contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription())) {
            View c = v;
            while (c != null && !c.isClickable() && c.getParent() instanceof View) {
                c = (View) c.getParent();
            }
            return c != null && c.isClickable() ? c : v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = find(g.getChildAt(i), what);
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
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.Window.Callback a = d != null && d.isShowing() ? d : controller.get();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Extras "k=v ...": a value like 1001L is a long, any other a string. */
    private static Intent extras(Intent i, String extras) {
        for (String kvs : extras.trim().split(" ")) {
            String[] kv = kvs.split("=", 2);
            if (kv.length > 1 && kv[1].matches("-?\\d+L")) {
                i.putExtra(kv[0], Long.parseLong(kv[1].substring(0, kv[1].length() - 1)));
            } else if (!kvs.isEmpty()) {
                i.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return i;
    }

    private void intent(String arg) {
        String[] parts = arg.split(" ", 2);
        Intent i = extras(new Intent(parts[0]), parts.length > 1 ? parts[1] : "");
        controller.newIntent(i);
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
