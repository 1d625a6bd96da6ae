package grim.rebrandapps.neaw.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

/**
 * Stand-in for the host IPTV app's EPG settings screen, which is not part of this project. Its
 * ll_refresh_epg control does the host's EPG refresh, shown by the control's own text.
 */
public class EPGSettingsActivity extends Activity {
    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        final TextView refresh = new TextView(this);
        refresh.setId(getResources().getIdentifier("ll_refresh_epg", "id", getPackageName()));
        refresh.setText("Actualiser l'EPG");
        refresh.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { refresh.setText("EPG actualisé le " + DateFormat.format("dd/MM/yyyy HH:mm:ss", new Date())); } });
        setContentView(refresh);
    }
}
