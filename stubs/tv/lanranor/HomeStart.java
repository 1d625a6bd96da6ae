package tv.lanranor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import grim.rebrandapps.neaw.view.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: opens the stand-in host's home screen on a 1280×720 TV under Robolectric, lets the
 * home layout bind and writes the screen to target/home.png. Run it with mvn test -Dtest=HomeStart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeStart {
    @Test public void start() throws Exception {
        // A TV is not in touch mode, so the first card can take focus.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = home.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (OutputStream out = new FileOutputStream("target/home.png")) { shot.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("Écran d'accueil écrit dans target/home.png (" + shot.getWidth() + "×" + shot.getHeight() + ")");
    }
}
