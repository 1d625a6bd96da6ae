package tv.lanranor.ui;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import grim.rebrandapps.neaw.view.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The home layout as the host joins it: the project's layout shown by the stand-in home activity.
@RunWith(RobolectricTestRunner.class)
public class LanranorHomeLayoutTest {
    private Activity home;

    @Before public void open() {
        // A TV is not in touch mode, so the first card can take focus.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get(); shadowOf(Looper.getMainLooper()).idle();
    }

    private View find(String name) { return home.findViewById(home.getResources().getIdentifier(name, "id", home.getPackageName())); }

    @Test public void homeScreenBindsOverTheVisual() {
        assertTrue(find("live_tv").isFocused());
        for (String pill : new String[]{"lanranor_update_live", "lanranor_update_movies", "lanranor_update_series", "lanranor_update_epg"}) assertEquals("↻  Mise à jour", ((TextView) find(pill)).getText().toString());
    }
}
