package grim.rebrandapps.neaw.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;

/**
 * Stand-in for the host IPTV app's home screen, which is not part of this project. It shows the
 * project's home layout and, when an ll_last_updated_* control is pressed, does the host's update:
 * busy views shown, progress stepped, a new last-update text, busy views hidden.
 */
public class HomeActivity extends Activity {
    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(getResources().getIdentifier("lanranor_home", "layout", getPackageName()));
        for (String kind : new String[]{"live", "movies", "series"}) {
            final View busy = named("pb_downloading_" + kind); final ProgressBar progress = named("progress_" + kind); final TextView last = named("tv_last_updated_" + kind);
            named("ll_last_updated_" + kind).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                busy.setVisibility(View.VISIBLE); progress.setVisibility(View.VISIBLE); progress.setProgress(0);
                progress.postDelayed(new Runnable() { public void run() {
                    progress.incrementProgressBy(25);
                    if (progress.getProgress() < 100) { progress.postDelayed(this, 1000); return; }
                    last.setText("Mis à jour le " + DateFormat.format("dd/MM/yyyy HH:mm:ss", new Date()));
                    busy.setVisibility(View.GONE); progress.setVisibility(View.GONE);
                } }, 1000);
            } });
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T named(String name) { return (T) findViewById(getResources().getIdentifier(name, "id", getPackageName())); }
}
