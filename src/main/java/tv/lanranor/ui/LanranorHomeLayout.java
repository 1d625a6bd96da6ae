/*
 * Rebuilds the home screen on a 1280×720 reference bitmap loaded from assets. Once attached, it
 * finds the existing home controls by resource name, hides their own children and gives them
 * Artwork backgrounds cut from that bitmap, recording each control's rectangle in design
 * coordinates. onMeasure derives one uniform scale plus centring offsets, which onMeasure and
 * onLayout apply to those rectangles. onDraw paints the bitmap behind them with holes where the
 * tiles and update buttons sit. A one-second tick refreshes the clock, date, network indicator and
 * update-button labels, and lifecycle callbacks registered while attached finish EPG refreshes.
 */
package tv.lanranor.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

/**
 * Accueil 16:9 dessiné à partir d'un visuel de référence.
 * Les commandes existantes de l'écran d'accueil sont conservées et replacées sur ce visuel.
 */
public final class LanranorHomeLayout extends LinearLayout {
    /**
     * Tile order, left to right: index i pairs with CAPTIONS[i], TILE[i] and ART[i], and indices
     * 0–3 also pair with UPDATE_IDS[i] and UPDATE[i].
     */
    private static final String[] CARDS = {"live_tv", "on_demand", "catch_up", "epg", "ll_favourite", "settings"};
    private static final String[] CAPTIONS = {"LIVE TV", "FILMS", "SÉRIES", "EPG", "FAVORIS", "RATTRAPAGE"};
    private static final String[] UPDATE_IDS = {"lanranor_update_live", "lanranor_update_movies", "lanranor_update_series", "lanranor_update_epg"};
    /**
     * TARGETS, LAST, PROGRESS and BUSY cover only update buttons 0–2; button 3 (EPG) has no entry,
     * which is why startUpdate and refreshStatus branch on i < 3.
     */
    private static final String[] TARGETS = {"ll_last_updated_live", "ll_last_updated_movies", "ll_last_updated_series"};
    private static final String[] LAST = {"tv_last_updated_live", "tv_last_updated_movies", "tv_last_updated_series"};
    private static final String[] PROGRESS = {"progress_live", "progress_movies", "progress_series"};
    private static final String[] BUSY = {"pb_downloading_live", "pb_downloading_movies", "pb_downloading_series"};
    /**
     * Header controls, in the same order as HEADER, ICON and the descriptions built in bind.
     */
    private static final String[] TOP = {"ll_search", "iv_notification", "account_info", "iv_recording", "settings_new"};
    /**
     * Layout rectangles as x, y, width, height in the 1280×720 frame; the first becomes left 78,
     * top 249, right 254, bottom 540.
     */
    private static final RectF[] TILE = {
            rectOf(78, 249, 176, 291), rectOf(271, 249, 174, 291), rectOf(461, 249, 174, 291),
            rectOf(651, 249, 175, 291), rectOf(843, 249, 176, 291), rectOf(1035, 249, 175, 291)
    };
    /**
     * Source rectangles (left, top, right, bottom) inside the atlas, drawn into each tile's
     * background.
     */
    private static final Rect[] ART = {
            new Rect(84, 255, 248, 534), new Rect(275, 253, 441, 536), new Rect(465, 253, 631, 536),
            new Rect(655, 253, 822, 536), new Rect(847, 253, 1015, 536), new Rect(1039, 253, 1206, 536)
    };
    /**
     * Update-button rectangles under tiles 0–3; onDraw also cuts these out of the atlas.
     */
    private static final RectF[] UPDATE = {
            rectOf(83, 552, 168, 34), rectOf(276, 552, 166, 34), rectOf(467, 552, 166, 34), rectOf(658, 552, 166, 34)
    };
    /**
     * HEADER gives where each header control is laid out, and ICON gives the atlas region drawn as
     * its face.
     */
    private static final RectF[] HEADER = {
            rectOf(901, 24, 36, 40), rectOf(983, 24, 36, 40), rectOf(1023, 24, 36, 40), rectOf(1062, 24, 36, 40), rectOf(1101, 24, 38, 40)
    };
    private static final Rect[] ICON = {new Rect(903, 27, 935, 61), new Rect(985, 27, 1016, 61), new Rect(1024, 28, 1056, 60), new Rect(1063, 29, 1099, 60), new Rect(1102, 25, 1138, 62)};

    private static final int CYAN = 0xFF19B8E8;
    private static final int GOLD = 0xFFF6C744;
    private static final int NAVY = 0xFF031A2B;
    private static final int WHITE = 0xFFF7FBFF;

    /**
     * Child-to-design-rectangle map read by onMeasure and onLayout; a child without an entry is
     * measured and laid out at zero size.
     */
    private final HashMap<View, RectF> positions = new HashMap<View, RectF>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Set while the lifecycle callbacks are registered, so registering and unregistering stay
     * paired across attach and detach.
     */
    private boolean registered;
    /**
     * True once the first full bind has finished; it stays true after detach, so a later bind
     * takes the short restart path.
     */
    private boolean bound;
    /**
     * Last network state read by refreshStatus; onDraw colours the header indicator from it.
     */
    private boolean connected;
    /**
     * Scale and offsets that map the 1280×720 design frame into the measured size; written in
     * onMeasure.
     */
    private float scale = 1f;
    private float ox;
    private float oy;
    private Bitmap atlas;
    private Bitmap liveBackdrop;
    private Activity activity;
    private TextView clockView;
    private TextView dateView;
    /**
     * Per-update-button state, indexed 0–3: pending while a refresh is tracked, observedBusy once
     * a progress indicator was seen visible, requested as the start time in ms, and initialLast as
     * the last-updated text captured at the start (slots 0–2 only).
     */
    private final boolean[] pending = new boolean[4];
    private final boolean[] observedBusy = new boolean[4];
    private final long[] requested = new long[4];
    private final String[] initialLast = new String[4];
    /**
     * Re-posts itself every second only while bound; bind and onDetachedFromWindow remove it first
     * so at most one chain runs.
     */
    private final Runnable tick = new Runnable() { public void run() { if (bound) { refreshStatus(); invalidate(); postDelayed(this, 1000); } } };

    public LanranorHomeLayout(Context context) { this(context, null); }
    public LanranorHomeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Below API 18 clipPath is not supported with hardware acceleration, and both onDraw and
        // Artwork clip with paths.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Lets this ViewGroup's onDraw run so the atlas is painted under the children.
        setWillNotDraw(false);
        // Tile strokes and glow reach past a child's bounds, so clipping is turned off to let them
        // show.
        setClipChildren(false);
        setClipToPadding(false);
        setBackgroundColor(NAVY);
    }

    /**
     * Converts x, y, width, height to edges; for example rectOf(83, 552, 168, 34) gives right 251
     * and bottom 586.
     */
    private static RectF rectOf(float x, float y, float w, float h) { return new RectF(x, y, x + w, y + h); }

    /**
     * Resolves the id by resource name at run time; it returns null when the name has no id or the
     * view is not inside this layout.
     */
    private View named(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found; it returns null if the chain ends
     * without one.
     */
    private Activity owner() {
        Context c = getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /**
     * Makes the view D-pad focusable but not focusable in touch mode, and clears padding so the
     * background fills the laid-out rectangle. The focus listener refreshes drawable state so
     * Artwork sees the focused state.
     */
    private void prepare(View v) {
        v.setVisibility(VISIBLE); v.setFocusable(true); v.setFocusableInTouchMode(false); v.setClickable(true); v.setPadding(0, 0, 0, 0);
        v.setOnFocusChangeListener(new OnFocusChangeListener() { public void onFocusChange(View focused, boolean hasFocus) { focused.refreshDrawableState(); invalidate(); } });
    }

    /**
     * Hides the children and blocks their focus so only the container takes focus and its Artwork
     * background draws the whole face.
     */
    private void hideChildren(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) g.getChildAt(i).setVisibility(GONE);
            g.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        }
    }

    private void position(View v, RectF r) { if (v != null) positions.put(v, r); }
    // direction : 0 gauche, 1 droite, 2 haut, sinon bas.
    private void direction(View v, int direction, View target) {
        // A view may name itself as target, which keeps focus in place at that edge.
        if (v == null || target == null) return;
        int id = target.getId();
        if (direction == 0) v.setNextFocusLeftId(id);
        else if (direction == 1) v.setNextFocusRightId(id);
        else if (direction == 2) v.setNextFocusUpId(id);
        else v.setNextFocusDownId(id);
    }

    /**
     * Repeat calls only re-register callbacks and restart the tick at once. The first call loads
     * the atlas, rewires tiles, update buttons and header, then adds the clock and date.
     */
    private void bind() {
        if (bound) { if (activity != null && !registered) { activity.getApplication().registerActivityLifecycleCallbacks(lifecycle); registered = true; } removeCallbacks(tick); post(tick); return; }
        activity = owner();
        try {
            InputStream in = getContext().getAssets().open("tvcp-reference.png");
            try { atlas = BitmapFactory.decodeStream(in); } finally { in.close(); }
        } catch (Exception e) { throw new IllegalStateException("Visuel Lagon Bleu indisponible", e); }
        // All rectangle constants are in a 1280×720 frame, so any other bitmap size is rejected.
        if (atlas == null || atlas.getWidth() != 1280 || atlas.getHeight() != 720) throw new IllegalStateException("Format du visuel Lagon Bleu invalide");
        liveBackdrop = createLiveBackdrop();

        for (int i = 0; i < CARDS.length; i++) {
            View v = named(CARDS[i]);
            if (v == null) throw new IllegalStateException("Commande accueil absente : " + CARDS[i]);
            hideChildren(v); prepare(v); v.setContentDescription(CAPTIONS[i]);
            v.setBackground(new Artwork(ART[i], true, false));
            position(v, TILE[i]);
            // Neighbours are clamped, so tile 0 points left to itself and tile 5 points right to
            // itself.
            direction(v, 0, named(CARDS[Math.max(0, i - 1)]));
            direction(v, 1, named(CARDS[Math.min(5, i + 1)]));
            // Up goes to search from tiles 0–2, account from tile 3, recordings from tile 4 and
            // settings from tile 5.
            direction(v, 2, named(TOP[i < 3 ? 0 : i == 3 ? 2 : i == 4 ? 3 : 4]));
            // Tiles 0–3 lead down to their update buttons; tiles 4 and 5 point down to themselves.
            direction(v, 3, named(i < 4 ? UPDATE_IDS[i] : CARDS[i]));
        }

        for (int i = 0; i < 4; i++) {
            View view = named(UPDATE_IDS[i]);
            // Unlike the optional header controls, a missing or non-TextView update button stops
            // binding.
            if (!(view instanceof TextView)) throw new IllegalStateException("Commande actualisation absente");
            final TextView b = (TextView) view; final int index = i;
            prepare(b); b.setText("↻  Mise à jour"); b.setTextColor(WHITE); b.setGravity(Gravity.CENTER);
            b.setSingleLine(true); b.setIncludeFontPadding(false); b.setBackground(new Artwork(null, false, true));
            b.setContentDescription("Mise à jour " + CAPTIONS[i]); position(b, UPDATE[i]);
            direction(b, 0, named(UPDATE_IDS[Math.max(0, i - 1)]));
            direction(b, 1, named(UPDATE_IDS[Math.min(3, i + 1)]));
            direction(b, 2, named(CARDS[i]));
            // Down points to itself so focus cannot leave the bottom row.
            direction(b, 3, b);
            // index is copied to a final local so each listener starts its own button's update.
            b.setOnClickListener(new OnClickListener() { public void onClick(View ignored) { startUpdate(index); } });
        }

        String[] desc = {"Rechercher", "Notifications", "Mon compte", "Enregistrements", "Réglages"};
        for (int i = 0; i < TOP.length; i++) {
            // Header controls may be absent; they are skipped rather than treated as errors.
            View v = named(TOP[i]); if (v == null) continue;
            hideChildren(v); prepare(v); if (v instanceof ImageView) ((ImageView) v).setImageDrawable(null);
            v.setBackground(new Artwork(ICON[i], false, false)); v.setContentDescription(desc[i]); position(v, HEADER[i]);
            direction(v, 0, named(TOP[Math.max(0, i - 1)])); direction(v, 1, named(TOP[Math.min(4, i + 1)]));
            // Integer division maps i = 0..4 to 0, 1, 2, 3, 4 (for example 3 × 6 / 5 = 3), so
            // header i leads down to tile i.
            direction(v, 2, v); direction(v, 3, named(CARDS[Math.min(5, i * 6 / 5)]));
        }

        for (String id : new String[]{"check_VPN_Status", "iv_radio", "multiscreen", "switch_user"}) { View v = named(id); if (v != null) v.setVisibility(GONE); }
        // The inflated time and date views are hidden and lose any position, and are replaced by
        // the two TextViews created below.
        for (String id : new String[]{"time", "date"}) { View v = named(id); if (v != null) { v.setVisibility(GONE); v.setFocusable(false); v.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO); positions.remove(v); } }
        clockView = new TextView(getContext()); dateView = new TextView(getContext());
        for (TextView t : new TextView[]{clockView, dateView}) {
            t.setVisibility(VISIBLE); t.setFocusable(false); t.setClickable(false); t.setTextColor(WHITE); t.setGravity(Gravity.CENTER); t.setSingleLine(true); t.setIncludeFontPadding(false);
            addView(t, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        position(clockView, rectOf(1151, 28, 94, 24)); position(dateView, rectOf(1145, 53, 107, 13));

        // bound is set before refreshStatus so the first tick sees it. Focus starts on the first
        // tile, and the tick begins one second later.
        bound = true;
        if (activity != null && !registered) { activity.getApplication().registerActivityLifecycleCallbacks(lifecycle); registered = true; }
        refreshStatus(); requestLayout(); invalidate();
        named(CARDS[0]).requestFocus();
        removeCallbacks(tick); postDelayed(tick, 1000);
    }

    /**
     * Returns an empty string when the last-updated view is absent, which refreshStatus treats as
     * no change.
     */
    private String last(int index) { View v = named(LAST[index]); return v instanceof TextView ? ((TextView) v).getText().toString() : ""; }
    private boolean visible(String id) { View v = named(id); return v != null && v.getVisibility() == VISIBLE; }
    /**
     * Any failure while reading connectivity counts as offline.
     */
    private boolean networkConnected() { try { ConnectivityManager m = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE); NetworkInfo n = m == null ? null : m.getActiveNetworkInfo(); return n != null && n.isConnected(); } catch (Exception e) { return false; } }
    /**
     * Offline is checked first and also clears pending, so a button can be retried once the
     * network returns.
     */
    private void startUpdate(int i) {
        if (!networkConnected()) {
            pending[i] = false;
            TextView b = (TextView) named(UPDATE_IDS[i]);
            b.setText("Hors connexion");
            b.setContentDescription(CAPTIONS[i] + " : hors connexion, réessayer après rétablissement du réseau");
            invalidate();
            return;
        }
        // Repeat clicks are ignored while a refresh for the same button is pending.
        if (pending[i]) return; pending[i] = true; observedBusy[i] = false; requested[i] = System.currentTimeMillis();
        TextView b = (TextView) named(UPDATE_IDS[i]); b.setText("Actualisation…");
        if (i < 3) {
            initialLast[i] = last(i); View target = named(TARGETS[i]);
            // performClick returns false when the target has no click listener; that, or a missing
            // target, ends the attempt at once with a retry label.
            if (target == null || !target.performClick()) { pending[i] = false; b.setText("Réessayer"); }
        } else if (activity != null) {
            Intent intent = new Intent(); intent.setClassName(activity, "grim.rebrandapps.neaw.view.activity.EPGSettingsActivity"); intent.putExtra("lanranor_home_refresh_epg", true); activity.startActivity(intent);
        }
    }

    /**
     * Text is set only when it changed, avoiding a relayout every second.
     */
    private void refreshStatus() {
        Date date = new Date();
        String time = DateFormat.getTimeFormat(getContext()).format(date);
        String day = DateFormat.getMediumDateFormat(getContext()).format(date);
        if (clockView != null && !time.contentEquals(clockView.getText())) clockView.setText(time);
        if (dateView != null && !day.contentEquals(dateView.getText())) dateView.setText(day);
        connected = networkConnected();
        for (int i = 0; i < 4; i++) {
            if (!pending[i]) continue;
            TextView b = (TextView) named(UPDATE_IDS[i]); long elapsed = System.currentTimeMillis() - requested[i];
            // Losing the network ends every pending refresh with an offline label.
            if (!connected) {
                pending[i] = false; b.setText("Hors connexion"); b.setContentDescription(CAPTIONS[i] + " : hors connexion"); continue;
            }
            if (i < 3) {
                boolean busy = visible(BUSY[i]) || visible(PROGRESS[i]); observedBusy[i] |= busy; String current = last(i);
                // Success means the last-updated text is non-empty and differs from the snapshot
                // taken when the refresh started.
                if (!current.isEmpty() && !current.equals(initialLast[i])) { pending[i] = false; b.setText("✓  À jour"); b.setContentDescription(CAPTIONS[i] + " : " + current); }
                else if (busy) {
                    View pw = named(PROGRESS[i]); int p = pw instanceof ProgressBar ? ((ProgressBar) pw).getProgress() : 0;
                    // A percentage shows only strictly between 0 and 100; for example 42 reads
                    // "Actualisation 42 %", while 0 or 100 shows the plain label.
                    b.setText(p > 0 && p < 100 ? "Actualisation " + p + " %" : "Actualisation…");
                } else if (observedBusy[i] && elapsed > 1500) { pending[i] = false; b.setText("↻  Mise à jour"); }
                else if (elapsed > 90000) { pending[i] = false; b.setText("Réessayer"); }
            } else if (elapsed > 2000) { pending[i] = false; b.setText("↻  Mise à jour"); }
        }
    }

    // Lance l'actualisation EPG dès que l'écran de réglages EPG demandé est affiché.
    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        // Matches by class name and marker extra. The extra is removed so a later resume does not
        // click again, and the click is posted so it runs after the resume pass has finished.
        public void onActivityResumed(Activity changed) {
            if (changed.getClass().getName().equals("grim.rebrandapps.neaw.view.activity.EPGSettingsActivity") && changed.getIntent().getBooleanExtra("lanranor_home_refresh_epg", false)) {
                changed.getIntent().removeExtra("lanranor_home_refresh_epg");
                changed.getWindow().getDecorView().post(new Runnable() { public void run() {
                    int id = changed.getResources().getIdentifier("ll_refresh_epg", "id", changed.getPackageName());
                    View target = changed.findViewById(id); if (target != null) target.performClick();
                } });
            }
        }
        // The remaining lifecycle events need no handling.
        public void onActivityCreated(Activity a, Bundle b) {}
        public void onActivityStarted(Activity a) {}
        public void onActivityPaused(Activity a) {}
        public void onActivityStopped(Activity a) {}
        public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        public void onActivityDestroyed(Activity a) {}
    };

    /**
     * Binding is posted so that it runs after attachment, when the inflated controls can be found
     * by id. The bound flag limits it to a single run; a later attach only restarts the tick and
     * the lifecycle callbacks that detaching stopped.
     */
    @Override protected void onAttachedToWindow() { super.onAttachedToWindow(); post(new Runnable() { public void run() { bind(); } }); }
    /**
     * bound stays true, so the next attach goes through bind's short path, which re-registers and
     * restarts the tick.
     */
    @Override protected void onDetachedFromWindow() { removeCallbacks(tick); if (registered && activity != null) { activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycle); registered = false; } super.onDetachedFromWindow(); }
    /**
     * Size is taken from the specs whatever their mode. Example: 1920×1200 gives scale = min(1.5,
     * 1.667) = 1.5, ox 0 and oy (1200 − 1080) / 2 = 60.
     */
    @Override protected void onMeasure(int w, int h) {
        int sw = MeasureSpec.getSize(w), sh = MeasureSpec.getSize(h); setMeasuredDimension(sw, sh);
        scale = Math.min(sw / 1280f, sh / 720f); ox = (sw - 1280f * scale) / 2f; oy = (sh - 720f * scale) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i); RectF r = positions.get(v); int cw = r == null ? 0 : Math.round(r.width() * scale), ch = r == null ? 0 : Math.round(r.height() * scale);
            v.measure(MeasureSpec.makeMeasureSpec(cw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ch, MeasureSpec.EXACTLY));
            // Text sizes are design pixels scaled to screen pixels: 17 for the clock, 8 for the
            // date and 15 for every other TextView.
            if (v instanceof TextView) { float size = v == clockView ? 17 : v == dateView ? 8 : 15; ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, size * scale); }
        }
    }
    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each design rectangle is scaled and shifted by the centring offsets; a child without a
        // rectangle gets zero size.
        for (int i = 0; i < getChildCount(); i++) { View v = getChildAt(i); RectF s = positions.get(v); if (s == null) { v.layout(0, 0, 0, 0); continue; } v.layout(Math.round(ox + s.left * scale), Math.round(oy + s.top * scale), Math.round(ox + s.right * scale), Math.round(oy + s.bottom * scale)); }
    }
    /**
     * Blends each RGB channel linearly (ratio 0 gives a, 1 gives b); the result is always opaque.
     */
    private static int mix(int a, int b, float ratio) { float inv = 1f - ratio; return Color.rgb(Math.round(Color.red(a) * inv + Color.red(b) * ratio), Math.round(Color.green(a) * inv + Color.green(b) * ratio), Math.round(Color.blue(a) * inv + Color.blue(b) * ratio)); }
    private Bitmap createLiveBackdrop() {
        // Copies the 200×311 atlas region at (66, 238), which covers the first tile rectangle with
        // margin.
        int w = 200, h = 311; int[] pixels = new int[w * h]; atlas.getPixels(pixels, 0, w, 66, 238, w, h);
        for (int row = 0; row < h; row++) {
            // Each row is blended toward a gradient between the pixels just left (x 65) and just
            // right (x 266) of the region. vy is 0 on the top and bottom rows and reaches 1 eight
            // rows in, so the edges keep their original pixels; row 4 gets vy 0.5.
            int start = atlas.getPixel(65, 238 + row), end = atlas.getPixel(266, 238 + row); float vy = Math.min(1f, Math.min(row, h - 1 - row) / 8f);
            for (int col = 0; col < w; col++) { int index = row * w + col; int horizontal = mix(start, end, (col + 1f) / (w + 1f)); pixels[index] = mix(pixels[index], horizontal, vy); }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
    /**
     * Draws in design units after translate and scale, so every constant below is in the 1280×720
     * frame.
     */
    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas); if (atlas == null) return; int layer = canvas.save(); canvas.translate(ox, oy); canvas.scale(scale, scale);
        int clipLayer = canvas.save(); Path control = new Path();
        // DIFFERENCE clips remove the tile and update-button shapes, so the atlas does not show
        // where those controls draw their own faces.
        for (RectF r : TILE) { control.reset(); control.addRoundRect(r, 16, 16, Path.Direction.CW); canvas.clipPath(control, Region.Op.DIFFERENCE); }
        for (RectF r : UPDATE) { control.reset(); control.addRoundRect(r, 17, 17, Path.Direction.CW); canvas.clipPath(control, Region.Op.DIFFERENCE); }
        paint.setShader(null); paint.setStyle(Paint.Style.FILL); paint.setColor(Color.WHITE); canvas.drawBitmap(atlas, 0, 0, paint); canvas.restoreToCount(clipLayer);
        // Drawn after the clip is restored; the first tile's background draws over it, because
        // children draw after onDraw.
        if (liveBackdrop != null) canvas.drawBitmap(liveBackdrop, 66, 238, paint);

        // Barre d'en-tête et indicateur d'état du réseau.
        paint.setColor(0xFF041726); canvas.drawRoundRect(rectOf(896, 20, 364, 53), 27, 27, paint);
        paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(2); paint.setColor(connected ? WHITE : 0xFF70818C);
        // Three arcs of radius 6, 11 and 16 around (959, 49), each sweeping 96° from 222°, plus a
        // centre dot; white when connected and grey otherwise.
        for (int i = 0; i < 3; i++) { int r = 6 + i * 5; canvas.drawArc(new RectF(959 - r, 49 - r, 959 + r, 49 + r), 222, 96, false, paint); }
        paint.setStyle(Paint.Style.FILL); canvas.drawCircle(959, 49, 2, paint);
        canvas.restoreToCount(layer);
    }

    /**
     * Background for the rewired controls: tile draws a navy card with inset art, pill draws a
     * translucent navy button, and neither draws just the source region. Only tiles and pills get
     * a gold border, and focus, hover or press turns it cyan.
     */
    private final class Artwork extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final Rect source; private final boolean tile, pill;
        Artwork(Rect source, boolean tile, boolean pill) { this.source = source; this.tile = tile; this.pill = pill; }
        /**
         * Stateful, so focus and press changes trigger a redraw.
         */
        @Override protected boolean onStateChange(int[] states) { invalidateSelf(); return true; }
        @Override public boolean isStateful() { return true; }
        private boolean active() { for (int state : getState()) if (state == android.R.attr.state_focused || state == android.R.attr.state_hovered || state == android.R.attr.state_pressed) return true; return false; }
        @Override public void draw(Canvas canvas) {
            // u is one design pixel at the current size: bounds width over 175, 168 or 36, and
            // never below 0.1. A 264-pixel tile gives u ≈ 1.51.
            Rect b = getBounds(); float u = Math.max(.1f, b.width() / (tile ? 175f : pill ? 168f : 36f)); boolean active = active();
            // Shapes are inset one unit from the bounds, and corner radii scale with u.
            RectF r = new RectF(b.left + u, b.top + u, b.right - u, b.bottom - u); float radius = (tile ? 16 : pill ? 18 : 7) * u;
            paint.setStyle(Paint.Style.FILL); paint.setColor(pill ? 0xED031A2B : NAVY); if (tile || pill) canvas.drawRoundRect(r, radius, radius, paint);
            // The art is clipped to the rounded shape; tile art sits a further three units in.
            if (source != null) { int layer = canvas.save(); Path clip = new Path(); clip.addRoundRect(r, radius, radius, Path.Direction.CW); canvas.clipPath(clip); RectF dest = tile ? new RectF(r.left + 3 * u, r.top + 3 * u, r.right - 3 * u, r.bottom - 3 * u) : r; paint.setColor(Color.WHITE); canvas.drawBitmap(atlas, source, dest, paint); canvas.restoreToCount(layer); }
            if (tile || pill || active) {
                paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth((active ? 3 : 1.5f) * u); paint.setColor(active ? CYAN : GOLD);
                // Four low-alpha cyan strokes, 11, 9, 7 and 5 units wide, overlap into a glow that
                // grows stronger toward the edge before the solid cyan border.
                if (active && tile) { for (int i = 4; i > 0; i--) { paint.setColor(0x0f19b8e8); paint.setStrokeWidth((3 + i * 2) * u); canvas.drawRoundRect(r, radius, radius, paint); } paint.setColor(CYAN); paint.setStrokeWidth(3 * u); }
                canvas.drawRoundRect(r, radius, radius, paint);
                // A thin gold ring three units inside the cyan border marks an active tile.
                if (active && tile) { paint.setColor(GOLD); paint.setStrokeWidth(1.2f * u); RectF inner = new RectF(r); inner.inset(3 * u, 3 * u); canvas.drawRoundRect(inner, radius - 2 * u, radius - 2 * u, paint); }
            }
        }
        /**
         * Alpha and colour filter apply to this drawable's own paint; the result is reported as
         * translucent because pill fills and glows are partly transparent.
         */
        @Override public void setAlpha(int alpha) { paint.setAlpha(alpha); } @Override public void setColorFilter(ColorFilter filter) { paint.setColorFilter(filter); } @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
    }
}
