/*
 * Custom View that draws 256-pixel Web Mercator tiles around centerLat/centerLon at zoom, scaled
 * by scale and turned by mapRotation. It then draws the course path, the overlay manager and small
 * status marks. A tile is looked up in a 120-entry access-ordered memory cache, then as a PNG
 * under mapsDir. Failing both, it is queued once on a single background thread, which downloads it
 * and invalidates the view. toScreen and toLocation invert each other through world pixels.
 * Touches go to handleTouch, then the gesture listener, then built-in pan, tap and long press.
 */
package chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.dialog.ProgressDialog;
import map.GestureListener;
import map.MapOverlay;

/**
 * The map view: 256-pixel Web Mercator tiles around a centre, at a zoom level, turned by a
 * rotation, with the course line and the overlay manager's track and markers on top.
 * <p>
 * Tiles come from the tile server as SERVER/z/x/y.png ("xs:host/path" is read as
 * "http://host/path") and are kept in the maps folder as SOURCE/z/x/y.png; a tile not there yet
 * draws as a plain grey square while it is fetched.
 */
public class MapView extends View {
    public static String[] mapProviderNames = {"OSM Road", "OSM Cycle", "OSM Topo", "GMap Road", "HERE Road"};
    public static final int OVERLAY_WEATHER = 1;
    public static final int OVERLAY_SCALE = 2;
    public static final int OVERLAY_COMPASS = 4;
    public static final int OVERLAY_ATTRIBUTION = 8;
    /**
     * Tile edge in pixels. World width at zoom z is TILE × 2^z, e.g. 4,194,304 px at z 14.
     */
    static final int TILE = 256;

    String mapSource;
    final File mapsDir;
    String tileServer = "";
    String userAgent = "sTracks";
    boolean debug = false;
    /**
     * Bit set of the OVERLAY_ flags.
     */
    int overlay = 0;
    /**
     * Centre in degrees. setCenter clamps latitude to ±85, which keeps worldY finite.
     */
    double centerLat = 48.0;
    double centerLon = 11.0;
    int zoom = 14;
    int maxZoom = 18;
    /**
     * Pinch factor multiplied into every world-pixel offset; setZoom resets it to 1.
     */
    float scale = 1.0f;
    float mapRotation = 0;
    int tilt = 0;
    boolean animating = false;
    boolean trackActive = false;
    /**
     * elapsedRealtime of the last onFix; 0 until the first fix.
     */
    long lastFix = 0;
    /**
     * One-shot: moveTo posts it and clears the field.
     */
    Runnable callback;
    MapOverlay overlayManager;
    GestureListener gestureListener;
    final ArrayList<Location> course = new ArrayList<>();
    /**
     * Access order (third argument true) makes get move a tile to the end. removeEldestEntry then
     * drops the least recently used tile once more than 120 are held. LinkedHashMap is not
     * thread-safe, and even get changes its order, so every use locks on tiles.
     */
    final Map<String, Bitmap> tiles = new LinkedHashMap<String, Bitmap>(64, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > 120;
        }
    };
    /**
     * Keys of tiles queued for download, so each missing tile is queued once. It has its own lock
     * because the loader thread removes keys.
     */
    final Set<String> pending = new HashSet<>();
    /**
     * A single thread, so downloads run one at a time in request order.
     */
    final ExecutorService loader = Executors.newSingleThreadExecutor();
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Last touch point, used for pan deltas between move events.
     */
    float lastX, lastY;
    long downTime;
    boolean moved;

    public MapView(Context context, String mapSource, File mapsDir) {
        super(context);
        this.mapSource = mapSource;
        this.mapsDir = mapsDir;
    }

    // hooks for the host of the view

    public void updateLabel(String text, int color) {
    }

    public void updateSecondaryLabel(String text, int color) {
    }

    public ProgressDialog createProgressDialog() {
        return null;
    }

    public void onMessage(String message) {
    }

    public void onLog(String message) {
    }

    /** A tile download begins. */
    public void onStart() {
    }

    /** No tile download is left. */
    public void onFinish() {
    }

    public boolean onLongPress(int x, int y) {
        return false;
    }

    /** Touches go here first; true when they were used. */
    public boolean handleTouch(MotionEvent event) {
        return false;
    }

    // settings

    public void setTileServer(String server) {
        tileServer = server;
        refresh();
    }

    public void setMapSource(String source) {
        mapSource = source;
        refresh();
    }

    public String getMapName() {
        return mapSource;
    }

    public boolean isDarkMap() {
        return mapSource != null && (mapSource.contains("Dark") || mapSource.contains("Night"));
    }

    /** 16: a track is being recorded (a red mark at the top left); other bits as setOverlay. */
    public void setDisplayMode(int mode) {
        displayMode = mode;
        postInvalidate();
    }

    /**
     * onDraw reads only bit 16, the recording mark.
     */
    int displayMode = 0;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setUserAgent(String agent) {
        userAgent = agent;
    }

    /** Sum of the OVERLAY_ flags drawn over the map. */
    public void setOverlay(int flags) {
        overlay = flags;
        postInvalidate();
    }

    public boolean isWeatherOverlay() {
        return (overlay & OVERLAY_WEATHER) != 0;
    }

    public void setOverlayManager(MapOverlay manager) {
        overlayManager = manager;
    }

    public void setGestureListener(GestureListener listener) {
        gestureListener = listener;
    }

    public boolean isAnimating() {
        return animating;
    }

    /** Steps the weather overlay through its frames. */
    public void startAnimation() {
        animating = true;
        postInvalidate();
    }

    public void stopAnimation() {
        animating = false;
        postInvalidate();
    }

    /** A fix came in the last 10 s. */
    public boolean isGpsActive() {
        // E.g. a fix 9.5 s ago counts as active and one 10 s ago does not; 0 means no fix yet.
        return lastFix != 0 && SystemClock.elapsedRealtime() - lastFix < 10000;
    }

    /** Called by the overlay manager with each position. */
    public void onFix() {
        lastFix = SystemClock.elapsedRealtime();
    }

    // position and view

    public void setCenter(double lat, double lon) {
        // E.g. 89 becomes 85; longitude is kept as given, without wrapping.
        centerLat = Math.max(-85, Math.min(85, lat));
        centerLon = lon;
        postInvalidate();
    }

    public int getZoom() {
        return zoom;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public void setZoom(int level) {
        // Clamped to 0..maxZoom. A new level also drops any pinch scale.
        zoom = Math.max(0, Math.min(maxZoom, level));
        scale = 1.0f;
        postInvalidate();
    }

    /** Pinch factor on top of the zoom level, until the next setZoom. */
    public void setScale(float scale) {
        this.scale = scale;
        postInvalidate();
    }

    public void setTilt(int tilt) {
        this.tilt = tilt;
        postInvalidate();
    }

    /** Turns the map (degrees clockwise), not the view. */
    @Override
    public void setRotation(float degrees) {
        mapRotation = degrees;
        postInvalidate();
    }

    @Override
    public float getRotation() {
        return mapRotation;
    }

    public void resetView() {
        mapRotation = 0;
        scale = 1.0f;
        tilt = 0;
        postInvalidate();
    }

    /** Forgets the tiles in memory and draws again. */
    public void refresh() {
        // Only memory is cleared. Files in the maps folder stay and are decoded again on the next
        // draw.
        synchronized (tiles) {
            tiles.clear();
        }
        postInvalidate();
    }

    /** Runs once after the next move. */
    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    /** Centres the map on the location, at a zoom level (-1 keeps it) and rotation. */
    public void moveTo(Location location, int level, float rotation) {
        // A negative level keeps the zoom; setZoom also resets scale.
        if (level >= 0) setZoom(level);
        mapRotation = rotation;
        setCenter(location.getLatitude(), location.getLongitude());
        if (callback != null) {
            // Cleared before posting, so the callback runs only once even if moveTo is called
            // again before it runs.
            Runnable run = callback;
            callback = null;
            post(run);
        }
    }

    public void zoomTo(Location location, int level) {
        moveTo(location, level, mapRotation);
    }

    // projection

    static double worldSize(int level) {
        // E.g. 256 at level 0, 256 × 16384 at level 14.
        return TILE * Math.pow(2, level);
    }

    static double worldX(double lon, int level) {
        // Longitude −180..180 maps linearly onto 0..worldSize; longitude 0 at level 0 gives 128.
        return (lon + 180) / 360 * worldSize(level);
    }

    static double worldY(double lat, int level) {
        double r = Math.toRadians(lat);
        // Mercator y = (1 − ln(tan φ + sec φ)/π)/2 × size, with 0 at the north edge. Latitude 0
        // gives size/2, e.g. 128 at level 0.
        return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * worldSize(level);
    }

    static double lonOf(double x, int level) {
        return x / worldSize(level) * 360 - 180;
    }

    /**
     * Inverse of worldY: n = π(1 − 2y/size), lat = atan(sinh n). y = size/2 gives 0.
     */
    static double latOf(double y, int level) {
        double n = Math.PI * (1 - 2 * y / worldSize(level));
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    /** Where a position is on the view, in pixels. */
    public PointF toScreen(double lat, double lon) {
        // Offsets from the centre in world pixels, times the pinch scale.
        double dx = (worldX(lon, zoom) - worldX(centerLon, zoom)) * scale;
        double dy = (worldY(lat, zoom) - worldY(centerLat, zoom)) * scale;
        double r = Math.toRadians(mapRotation);
        // Turns the offset by mapRotation, clockwise on a y-down screen, as onDraw turns the
        // canvas, then adds the view centre.
        return new PointF((float) (getWidth() / 2.0 + dx * Math.cos(r) - dy * Math.sin(r)),
                (float) (getHeight() / 2.0 + dx * Math.sin(r) + dy * Math.cos(r)));
    }

    /** The position at a pixel of the view. */
    public Location toLocation(int x, int y) {
        double sx = x - getWidth() / 2.0, sy = y - getHeight() / 2.0;
        // Undoes toScreen: turns back by −mapRotation, divides out scale, then adds the result to
        // the centre's world pixels.
        double r = Math.toRadians(-mapRotation);
        double dx = (sx * Math.cos(r) - sy * Math.sin(r)) / scale;
        double dy = (sx * Math.sin(r) + sy * Math.cos(r)) / scale;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latOf(worldY(centerLat, zoom) + dy, zoom));
        location.setLongitude(lonOf(worldX(centerLon, zoom) + dx, zoom));
        return location;
    }

    /** The area shown, unturned: lat = {south, north}, lng = {west, east}. */
    public void getBounds(double[] lat, double[] lng) {
        // Half the view in world pixels. Rotation is ignored, so a turned view shows more than
        // these bounds.
        double halfW = getWidth() / 2.0 / scale, halfH = getHeight() / 2.0 / scale;
        double cx = worldX(centerLon, zoom), cy = worldY(centerLat, zoom);
        // Larger world y lies further south, so cy + halfH is the south edge.
        lat[0] = latOf(cy + halfH, zoom);
        lat[1] = latOf(cy - halfH, zoom);
        lng[0] = lonOf(cx - halfW, zoom);
        lng[1] = lonOf(cx + halfW, zoom);
    }

    // course and track

    public void addCoursePoint(Location location) {
        synchronized (course) {
            course.add(location);
        }
        postInvalidate();
    }

    public void clearCourse() {
        synchronized (course) {
            course.clear();
        }
        postInvalidate();
    }

    /** Centres and zooms so that the whole course is shown. */
    public void showCourse() {
        // Start values lie beyond any real coordinate, so the first point sets all four.
        double south = 90, north = -90, west = 180, east = -180;
        synchronized (course) {
            if (course.isEmpty()) return;
            for (Location l : course) {
                south = Math.min(south, l.getLatitude());
                north = Math.max(north, l.getLatitude());
                west = Math.min(west, l.getLongitude());
                east = Math.max(east, l.getLongitude());
            }
        }
        // Steps down from maxZoom until the course span fits in 90 % of the view. E.g. in a 1000
        // px view the east-west span must be at most 900 world px, and each step down halves the
        // span.
        int level = maxZoom;
        // At least one tile size, so a view not yet laid out (0 × 0) still yields a level.
        int w = Math.max(getWidth(), TILE), h = Math.max(getHeight(), TILE);
        while (level > 0 && (worldX(east, level) - worldX(west, level) > w * 0.9
                || worldY(south, level) - worldY(north, level) > h * 0.9)) level--;
        // Assigned directly, so the pinch scale is kept, unlike with setZoom.
        zoom = level;
        setCenter((south + north) / 2, (west + east) / 2);
    }

    public void initTrack() {
        trackActive = true;
        if (overlayManager != null) overlayManager.reset();
    }

    public void endTrack() {
        trackActive = false;
        postInvalidate();
    }

    public void resetTrack() {
        if (overlayManager != null) overlayManager.reset();
        postInvalidate();
    }

    // tiles

    static String httpUrl(String server) {
        return server.startsWith("xs:") ? "http://" + server.substring(3) : server;
    }

    File tileFile(int z, int x, int y) {
        // Spaces in the source name become underscores, so "OSM Road" tiles go under
        // OSM_Road/z/x/y.png.
        return new File(mapsDir, mapSource.replace(' ', '_') + "/" + z + "/" + x + "/" + y + ".png");
    }

    /** Gets one tile into the maps folder; false when it could not be had. */
    public boolean fetchTile(int z, int x, int y) {
        File file = tileFile(z, x, y);
        // A file already on disk counts as fetched; no download is made.
        if (file.exists()) return true;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(httpUrl(tileServer) + "/" + z + "/" + x + "/" + y + ".png").openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestProperty("User-Agent", userAgent);
            if (c.getResponseCode() != 200) {
                onLog("tile " + z + "/" + x + "/" + y + ": HTTP " + c.getResponseCode());
                return false;
            }
            file.getParentFile().mkdirs();
            // The download is written to a .part file and renamed once complete, so the real name
            // only ever holds a finished download.
            File part = new File(file.getPath() + ".part");
            InputStream in = c.getInputStream();
            OutputStream out = new FileOutputStream(part);
            in.transferTo(out);
            out.close();
            in.close();
            // Also false when the rename fails.
            return part.renameTo(file);
        } catch (Exception e) {
            onLog("tile " + z + "/" + x + "/" + y + ": " + e);
            return false;
        }
    }

    /** The tile's image, or null while it is fetched. */
    Bitmap tile(final int z, final int x, final int y) {
        // Cache and pending keys leave out the map source, so a source change relies on refresh
        // clearing the cache.
        final String key = z + "/" + x + "/" + y;
        synchronized (tiles) {
            Bitmap bitmap = tiles.get(key);
            if (bitmap != null) return bitmap;
        }
        File file = tileFile(z, x, y);
        if (file.exists()) {
            Bitmap bitmap = null;
            try (InputStream in = new java.io.FileInputStream(file)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (java.io.IOException e) {
                onLog("tile " + key + ": " + e);
            }
            // Only a decoded bitmap is cached; a null result falls through to the download step.
            if (bitmap != null) {
                synchronized (tiles) {
                    tiles.put(key, bitmap);
                }
                return bitmap;
            }
        }
        synchronized (pending) {
            // A key already pending is not queued again. Adding the first pending key reports
            // onStart.
            if (!pending.add(key)) return null;
            if (pending.size() == 1) onStart();
        }
        // Runs on the loader thread, so onFinish and any onLog from fetchTile are called there,
        // not on the drawing thread.
        loader.execute(new Runnable() {
            public void run() {
                fetchTile(z, x, y);
                synchronized (pending) {
                    pending.remove(key);
                    // onFinish fires when the last pending key is removed, pairing with onStart
                    // above.
                    if (pending.isEmpty()) onFinish();
                }
                // Redraws even after a failed fetch. The next draw then finds the file or queues
                // the tile again.
                postInvalidate();
            }
        });
        return null;
    }

    /**
     * Returns {minX, minY, maxX, maxY} tile indexes covering getBounds, clamped to 0..2^level − 1.
     * The bounds follow the current zoom and scale but are projected at the given level.
     */
    int[] tileRange(int level) {
        double[] lat = new double[2], lng = new double[2];
        getBounds(lat, lng);
        // E.g. level 3 gives 7, the last index of an 8 × 8 grid.
        int max = (1 << level) - 1;
        return new int[]{
                Math.max(0, (int) Math.floor(worldX(lng[0], level) / TILE)),
                Math.max(0, (int) Math.floor(worldY(lat[1], level) / TILE)),
                Math.min(max, (int) Math.floor(worldX(lng[1], level) / TILE)),
                Math.min(max, (int) Math.floor(worldY(lat[0], level) / TILE))};
    }

    /** Tiles covering the area shown at the zoom levels from..to. */
    public long countTiles(int from, int to) {
        long n = 0;
        for (int level = from; level <= to; level++) {
            int[] r = tileRange(level);
            // Long arithmetic, since at high levels the product can exceed int.
            n += (long) (r[2] - r[0] + 1) * (r[3] - r[1] + 1);
        }
        return n;
    }

    /** Of those, the ones already in the maps folder. */
    public long countCachedTiles(int from, int to) {
        long n = 0;
        for (int level = from; level <= to; level++) {
            int[] r = tileRange(level);
            for (int x = r[0]; x <= r[2]; x++) {
                for (int y = r[1]; y <= r[3]; y++) {
                    if (tileFile(level, x, y).exists()) n++;
                }
            }
        }
        return n;
    }

    /** Downloads the tiles of the area shown at one level (call off the main thread). */
    public void loadTiles(int level, int count) {
        // count is used only in the log line. Every tile in range is passed to fetchTile, which
        // returns at once for files already stored.
        int[] r = tileRange(level);
        int done = 0;
        for (int x = r[0]; x <= r[2]; x++) {
            for (int y = r[1]; y <= r[3]; y++) {
                fetchTile(level, x, y);
                done++;
            }
        }
        onLog("load_tiles: level " + level + ", " + done + " of " + count);
    }

    /** Deletes the tiles of this map source from the maps folder and from memory. */
    public void clearTileCache() {
        // Deletes the whole source folder recursively, then clears the memory cache.
        delete(new File(mapsDir, mapSource.replace(' ', '_')));
        refresh();
    }

    static void delete(File file) {
        // listFiles gives null for a plain file, which is then just deleted.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    // drawing and touch

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Background behind the tiles: darker for dark maps.
        canvas.drawColor(isDarkMap() ? 0xff202020 : 0xffe0e0e0);
        canvas.save();
        // Tiles are drawn on the turned canvas. The course and overlays come after restore and use
        // toScreen, which applies the same turn itself.
        canvas.rotate(mapRotation, getWidth() / 2f, getHeight() / 2f);
        int[] r = tileRange(zoom);
        // a turned view shows more than the unturned bounds
        int extra = mapRotation == 0 ? 0 : 2;
        double cx = worldX(centerLon, zoom), cy = worldY(centerLat, zoom);
        for (int x = r[0] - extra; x <= r[2] + extra; x++) {
            for (int y = r[1] - extra; y <= r[3] + extra; y++) {
                // Skips indexes outside the grid; nothing wraps across the antimeridian.
                if (x < 0 || y < 0 || x >= (1 << zoom) || y >= (1 << zoom)) continue;
                // The tile's world-pixel corner minus the centre, times scale, plus the view
                // centre. E.g. at scale 1, a tile starting 100 px left of the centre gets left =
                // width/2 − 100.
                float left = (float) (getWidth() / 2.0 + (x * TILE - cx) * scale);
                float top = (float) (getHeight() / 2.0 + (y * TILE - cy) * scale);
                float size = TILE * scale;
                // May return null and queue a download; the grey square is drawn until a later
                // redraw finds the tile.
                Bitmap bitmap = tile(zoom, x, y);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, null, new android.graphics.RectF(left, top, left + size, top + size), null);
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(0xffc8c8c8);
                    canvas.drawRect(left, top, left + size, top + size, paint);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(0xffa0a0a0);
                    canvas.drawRect(left, top, left + size, top + size, paint);
                }
                if (debug) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.RED);
                    paint.setTextSize(20);
                    canvas.drawText(zoom + "/" + x + "/" + y, left + 4, top + 24, paint);
                }
            }
        }
        canvas.restore();
        drawCourse(canvas);
        if (overlayManager != null) overlayManager.draw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff404040);
        // 10 sp in pixels.
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 10);
        if ((overlay & OVERLAY_ATTRIBUTION) != 0) {
            canvas.drawText("\u00a9 OpenStreetMap contributors", 6, getHeight() - 6, paint);
        }
        if ((displayMode & 16) != 0) {
            paint.setColor(Color.RED);
            canvas.drawCircle(16, 16, 8, paint);
        }
        if (isWeatherOverlay()) {
            canvas.drawText(animating ? "Radar \u25b6" : "Radar", getWidth() - 80, 20, paint);
        }
    }

    void drawCourse(Canvas canvas) {
        Path path = new Path();
        synchronized (course) {
            for (int i = 0; i < course.size(); i++) {
                PointF p = toScreen(course.get(i).getLatitude(), course.get(i).getLongitude());
                if (i == 0) path.moveTo(p.x, p.y);
                else path.lineTo(p.x, p.y);
            }
        }
        // Without an overlay manager the course is magenta and 6 px wide.
        int color = overlayManager != null ? overlayManager.courseColor : 0xffff00ff;
        float width = overlayManager != null ? overlayManager.courseWidth : 6;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        canvas.drawPath(path, paint);
        // Restores stroke width 1 on the shared paint for later drawing.
        paint.setStrokeWidth(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Order: the host hook first, then the gesture listener, then the built-in handling below.
        if (handleTouch(event)) return true;
        if (gestureListener != null && gestureListener.onTouch(event)) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                downTime = event.getEventTime();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Multi-touch moves are consumed without panning.
                if (event.getPointerCount() > 1) return true;
                float dx = event.getX() - lastX, dy = event.getY() - lastY;
                // 10 px of slop before a press counts as a drag.
                if (!moved && Math.hypot(dx, dy) < 10) return true;
                moved = true;
                // The new centre is the location under the point opposite the finger's movement,
                // so the map follows the finger. E.g. a drag 50 px right centres on what was 50 px
                // left of centre.
                Location to = toLocation((int) (getWidth() / 2f - dx), (int) (getHeight() / 2f - dy));
                setCenter(to.getLatitude(), to.getLongitude());
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // Held over 600 ms without moving counts as a long press, and its result is
                // returned.
                if (!moved && event.getEventTime() - downTime > 600) {
                    return onLongPress((int) event.getX(), (int) event.getY());
                }
                // A short touch without movement counts as a click.
                if (!moved) performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
