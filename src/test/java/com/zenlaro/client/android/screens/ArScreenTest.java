package com.zenlaro.client.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import com.zenlaro.client.android.host.ScriptHost;
import com.zenlaro.client.android.util.metaio.MetaioObject;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

/** The augmented-reality screen (35) up to the external AR extension, from the program's start. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ArScreenTest {

    @Test
    public void arScreenStartsTheExtensionOnceItIsInstalled() throws Exception {
        ScriptHost app = ScriptHost.startWith("[1, 2, 3, 14, 15, 28]");
        app.play(List.of("tap Media (1)", "wait 2000", "tap @ListViewItemText", "wait 3000"));
        // Without the extension the screen links its download.
        String apk = "https://demo.examplesoft.example/ExamplesoftDistributionService/jar/0/0/856160929/en/Examplesoft_AR_Extension_2-3-0.apk";
        assertNotNull(app.find(apk));
        assertNull(shadowOf(app.activity()).getNextStartedActivityForResult());

        String pkg = installExtension();
        app.activity().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        app.play(List.of("wait 1000"));
        ShadowActivity.IntentForResult ar = shadowOf(app.activity()).getNextStartedActivityForResult();
        assertEquals("com.zenlaro.client.android.ar.MAIN", ar.intent.getAction());
        assertEquals(7, ar.requestCode);
        assertEquals("TRIGGERTYPE_LOCATION", ar.intent.getStringExtra("BUNDLE_KEY_TRIGGER_TYPE"));
        assertTrue(ar.intent.getBooleanExtra("BUNDLE_KEY_BACKNAV_ALLOWED", false));
        MetaioObject point = (MetaioObject) ar.intent.getParcelableArrayExtra("BUNDLE_KEY_METAIO_OBJECTS")[0];
        assertEquals("48.137:11.575 REPLACEMENTTYPE_TEXT Service point 1.5 7",
                point.trigger + " " + point.replacementType + " " + point.media + " " + point.scale + " " + point.id);
        assertNotNull(ar.intent.getParcelableExtra("BUNDLE_KEY_FOOTERBAR_DATA"));
        assertNotNull(app.find("Run Examplesoft Metaio AR extension"));

        // The extension returns forward: the movelet ends and its menu shows again.
        shadowOf(app.activity()).receiveResult(ar.intent, Activity.RESULT_OK, new Intent());
        app.play(List.of("wait 3000"));
        assertNull(ScriptHost.first(app.root(), MetaioScreenView.class));
        assertNotNull(app.find("Augmented reality"));
    }

    @Test
    public void backingOutOfTheExtensionKeepsTheScreen() throws Exception {
        installExtension();
        ScriptHost app = ScriptHost.startWith("[1, 2, 3, 14, 15, 28]");
        app.play(List.of("tap Media (1)", "wait 2000", "tap @ListViewItemText", "wait 3000"));
        ShadowActivity.IntentForResult ar = shadowOf(app.activity()).getNextStartedActivityForResult();
        assertEquals(7, ar.requestCode);

        // Back in the extension: a cancel without a result intent.
        shadowOf(app.activity()).receiveResult(ar.intent, Activity.RESULT_CANCELED, null);
        app.play(List.of("wait 1000"));
        assertNotNull(ScriptHost.first(app.root(), MetaioScreenView.class));
    }

    @Test
    public void actionModeCollapsesTheShownScreensFooter() throws Exception {
        ScriptHost app = ScriptHost.startWith("[1, 2, 3, 14, 15, 28]");
        app.play(List.of("tap Media (1)", "wait 2000", "tap @ListViewItemText", "wait 3000"));
        // An action mode (a text selection's) makes room by collapsing the footer of the screen shown.
        app.activity().startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { return true; }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode mode) { }
        });
        app.play(List.of("wait 500"));
        assertEquals(0, app.find("@MoveletScreenFooterBar").getLayoutParams().height);
    }

    /** The device-less stand-in of the extension: a package with an activity for its action. */
    private static String installExtension() {
        String pkg = "com.zenlaro.client.android.app.ar";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        ComponentName activity = new ComponentName(pkg, pkg + ".ArActivity");
        pm.addActivityIfNotPresent(activity);
        pm.addIntentFilterForActivity(activity, new IntentFilter("com.zenlaro.client.android.ar.MAIN"));
        return pkg;
    }
}
