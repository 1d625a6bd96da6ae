/*
 * Robolectric tests that open HomeActivity on a 1920×1200 landscape mdpi screen with touch mode
 * off and check what the lanranor_home layout's binding does to it: focus, scaled positions,
 * hidden host views, the clock, D-pad neighbours, drawn colours, the update pills and the EPG
 * refresh hand-off. Posted work and delays run only when idle() advances the main looper, so each
 * timing check moves the clock by a set number of milliseconds. The clicks counter counts presses
 * on any control that counter is put on.
 */
package tv.lanranor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import grim.rebrandapps.neaw.view.activity.EPGSettingsActivity;
import grim.rebrandapps.neaw.view.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

// The home layout as the host joins it: the project's layout shown by the stand-in home activity.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "tv.lanranor", qualifiers = "w1920dp-h1200dp-land-mdpi")
public class LanranorHomeLayoutTest {
    private ActivityController<HomeActivity> controller;
    private Activity home;
    /**
     * A one-element array lets the anonymous listener increment it. JUnit makes a new instance for
     * each test, so it starts at zero, and only resumeEpgScreen resets it.
     */
    private final int[] clicks = new int[1];
    private final View.OnClickListener counter = new View.OnClickListener() { public void onClick(View v) { clicks[0]++; } };

    @Before public void open() {
        // A TV is not in touch mode, so the first card can take focus.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        // idle(0) runs the tasks already due, which is when the layout binds, as the missing-view
        // test shows.
        controller = Robolectric.buildActivity(HomeActivity.class).setup(); home = controller.get(); idle(0);
    }

    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }
    private static int id(Activity a, String name, String type) { return a.getResources().getIdentifier(name, type, a.getPackageName()); }
    private static View find(Activity a, String name) { return a.findViewById(id(a, name, "id")); }
    private View find(String name) { return find(home, name); }
    private String text(String name) { return ((TextView) find(name)).getText().toString(); }
    private String name(int id) { return home.getResources().getResourceEntryName(id); }
    /**
     * Gives the four neighbours as entry names in the order left, right, up, down.
     * getResourceEntryName throws for a neighbour that is not set, so all four must be set.
     */
    private String next(String name) { View v = find(name); return name(v.getNextFocusLeftId()) + " " + name(v.getNextFocusRightId()) + " " + name(v.getNextFocusUpId()) + " " + name(v.getNextFocusDownId()); }
    // The view adds its clock, then its date, after the host's controls.
    private TextView clock() { ViewGroup root = (ViewGroup) find("live_tv").getParent(); return (TextView) root.getChildAt(root.getChildCount() - 2); }
    /**
     * A null active network is how the tests go offline, and they then advance the looper a second
     * before checking.
     */
    private void offline() { shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null); }

    @Test public void homeScreenBindsOverTheVisual() {
        View live = find("live_tv"), settings = find("settings");
        assertTrue(live.isFocused());
        assertEquals("LIVE TV", live.getContentDescription()); assertEquals("RATTRAPAGE", settings.getContentDescription());
        // 1920×1200 fits the 1280×720 design at scale 1.5, centred 60 px down.
        assertEquals("117 434 381 870", live.getLeft() + " " + live.getTop() + " " + live.getRight() + " " + live.getBottom());
        assertEquals(1553, settings.getLeft());
        for (String pill : new String[]{"lanranor_update_live", "lanranor_update_movies", "lanranor_update_series", "lanranor_update_epg"}) assertEquals("↻  Mise à jour", text(pill));
        for (String hidden : new String[]{"check_VPN_Status", "iv_radio", "multiscreen", "switch_user", "time", "date"}) assertEquals(hidden, View.GONE, find(hidden).getVisibility());
        // The text is compared with DateFormat.getTimeFormat, so the clock must follow the
        // activity's 12- or 24-hour setting.
        assertEquals(DateFormat.getTimeFormat(home).format(new Date()), clock().getText().toString());
    }

    /**
     * In each case a plain Activity inflates the layout without one view. Running the looper must
     * then throw IllegalStateException with the given message, which names a missing card but not
     * a missing pill.
     */
    @Test public void missingCardOrPillStopsTheBinding() {
        String[][] cases = {{"on_demand", "Commande accueil absente : on_demand"}, {"lanranor_update_series", "Commande actualisation absente"}};
        for (String[] c : cases) {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ViewGroup layout = (ViewGroup) host.getLayoutInflater().inflate(id(host, "lanranor_home", "layout"), null);
            // removeView detaches only a direct child, so these cases rely on the card and the
            // pill sitting directly under the layout's root.
            layout.removeView(layout.findViewById(id(host, c[0], "id")));
            host.setContentView(layout);
            try { idle(0); fail(c[0]); } catch (IllegalStateException e) { assertEquals(c[1], e.getMessage()); }
        }
    }

    @Test public void dpadMovesAlongRowsAndBetweenThem() {
        assertEquals(find("on_demand"), find("live_tv").focusSearch(View.FOCUS_RIGHT));
        // on_demand sits between live_tv and catch_up, with ll_search above it and the movies pill
        // below.
        assertEquals("live_tv catch_up ll_search lanranor_update_movies", next("on_demand"));
        assertEquals("ll_favourite settings settings_new settings", next("settings"));
        assertEquals("lanranor_update_series lanranor_update_epg epg lanranor_update_epg", next("lanranor_update_epg"));
        assertEquals("ll_search iv_notification ll_search live_tv", next("ll_search"));
        assertEquals("account_info settings_new iv_recording epg", next("iv_recording"));
    }

    private static int pixel(View v, int x, int y) { Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888); v.draw(new Canvas(b)); return b.getPixel(x, y); }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test public void focusRingAndNetworkArcsAreDrawn() {
        View live = find("live_tv"), root = (View) live.getParent();
        assertEquals(0xFF19B8E8, pixel(live, 2, live.getHeight() / 2));
        assertEquals(0xFFF6C744, pixel(find("on_demand"), 1, live.getHeight() / 2));
        // The top of the outer arc, (959, 33) in the design.
        assertEquals(0xFFF7FBFF, pixel(root, 1438, 109));
        offline(); idle(1000);
        assertEquals(0xFF70818C, pixel(root, 1438, 109));
    }

    /**
     * HomeActivity adds 25 to the progress each second after the press. At 2 s it is at 50 and the
     * pill shows a percentage. At 4 s it reaches 100 and hides its busy views, so by 6 s the pill
     * reads done.
     */
    @Test public void updatePillFollowsTheHostUpdate() {
        find("lanranor_update_live").performClick();
        assertEquals("Actualisation…", text("lanranor_update_live"));
        idle(2000); assertTrue(text("lanranor_update_live"), text("lanranor_update_live").matches("Actualisation \\d+ %"));
        idle(4000); assertEquals("✓  À jour", text("lanranor_update_live"));
    }

    /**
     * counter replaces the host's update, so only one of the two clicks reaches it and the update
     * never finishes. The pill is still busy at 89 s and shows retry by 91 s, which puts the time
     * limit between the two.
     */
    @Test public void updateIgnoresRepeatsAndAsksForRetry() {
        find("ll_last_updated_movies").setOnClickListener(counter);
        find("lanranor_update_movies").performClick(); find("lanranor_update_movies").performClick();
        assertEquals(1, clicks[0]);
        idle(89000); assertEquals("Actualisation…", text("lanranor_update_movies"));
        idle(2000); assertEquals("Réessayer", text("lanranor_update_movies"));
        // A host control that nobody listens to fails at once.
        find("ll_last_updated_series").setOnClickListener(null);
        find("lanranor_update_series").performClick();
        assertEquals("Réessayer", text("lanranor_update_series"));
    }

    /**
     * counter goes on ll_refresh_epg before the first resume, so any press the layout makes once
     * the screen resumes is counted. The result is the number of presses over two resumes.
     */
    private int resumeEpgScreen(Intent intent) {
        clicks[0] = 0;
        ActivityController<EPGSettingsActivity> epg = Robolectric.buildActivity(EPGSettingsActivity.class, intent).create().start();
        find(epg.get(), "ll_refresh_epg").setOnClickListener(counter);
        epg.resume().visible(); idle(0); epg.pause().resume(); idle(0);
        return clicks[0];
    }

    @Test public void epgPillRefreshesThroughTheSettingsScreenOnce() {
        find("lanranor_update_epg").performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals("grim.rebrandapps.neaw.view.activity.EPGSettingsActivity", started.getComponent().getClassName());
        // Exactly one press is expected, so the second resume must not press again.
        assertEquals(1, resumeEpgScreen(started));
        assertEquals("Actualisation…", text("lanranor_update_epg"));
        idle(3000); assertEquals("↻  Mise à jour", text("lanranor_update_epg"));
    }

    @Test public void offlineStopsUpdates() {
        find("ll_last_updated_live").setOnClickListener(counter);
        find("lanranor_update_live").performClick(); offline(); idle(1000);
        assertEquals("Hors connexion", text("lanranor_update_live"));
        // A press made while offline shows the offline text at once and adds it to the content
        // description.
        find("lanranor_update_movies").performClick();
        assertEquals("Hors connexion", text("lanranor_update_movies"));
        assertTrue(find("lanranor_update_movies").getContentDescription().toString().contains("hors connexion"));
    }

    /**
     * Overwriting the clock shows that a tick rewrites it within a second, both before and after
     * the root is detached and reattached. The EPG extra must press once while home is alive and
     * not at all after it is destroyed.
     */
    @Test public void clockAndEpgPressStopOnDetachAndRestartOnReattach() {
        clock().setText("--"); idle(1000);
        assertEquals(DateFormat.getTimeFormat(home).format(new Date()), clock().getText().toString());
        ViewGroup content = home.findViewById(android.R.id.content); View root = content.getChildAt(0);
        content.removeView(root); content.addView(root); idle(0);
        clock().setText("--"); idle(1000);
        assertEquals(DateFormat.getTimeFormat(home).format(new Date()), clock().getText().toString());
        assertEquals(1, resumeEpgScreen(new Intent(home, EPGSettingsActivity.class).putExtra("lanranor_home_refresh_epg", true)));
        controller.pause().stop().destroy();
        assertEquals(0, resumeEpgScreen(new Intent(home, EPGSettingsActivity.class).putExtra("lanranor_home_refresh_epg", true)));
    }
}
