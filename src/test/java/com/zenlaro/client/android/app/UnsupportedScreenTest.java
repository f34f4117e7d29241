package com.zenlaro.client.android.app;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import com.zenlaro.client.android.media.UnsupportedScreenView;
import com.zenlaro.client.android.host.ScriptHost;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** A movelet screen of a type the client has no view for shows the unsupported view with its question. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UnsupportedScreenTest {

    @Test
    public void unknownScreenTypeShowsTheUnsupportedView() throws Exception {
        ScriptHost app = ScriptHost.start("register", "sp_participantId=1002L sp_participantSecret=k24");
        app.play(List.of("wait 12000"));
        ((AbstractMainActivity) app.activity()).onNewIntent(new Intent("execute").putExtra("sp_moveletId", 19)
                .putExtra("sp_callbackPackage", app.activity().getPackageName()));
        app.play(List.of("wait 3000"));
        ArrayList<View> found = new ArrayList<>();
        app.root().findViewsWithText(found, "This screen needs a newer client.", View.FIND_VIEWS_WITH_TEXT);
        ViewParent v = found.get(0).getParent();
        while (v != null && !(v instanceof UnsupportedScreenView)) {
            v = v.getParent();
        }
        assertNotNull(v);
    }
}
