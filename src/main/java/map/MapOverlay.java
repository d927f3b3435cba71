/*
 * Holds what is drawn over the map tiles and paints it when the map view calls draw. The track is
 * a list of segments: addLocation appends to the last one and finishSegment opens a new one. The
 * methods that change or read the segments are synchronized, so points arriving off the drawing
 * thread do not alter the lists during a draw. Some setters only store a value for the next draw,
 * while the location setters call redraw, which posts an invalidate to the map. Screen positions
 * and the metre scale come from the map's toScreen and toLocation conversions.
 */
package map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.location.Location;

import java.util.ArrayList;
import java.util.Locale;

import chart.MapView;

/**
 * What the map view draws over its tiles: the recorded track (segments of points, at most
 * trackPointLimit points, 0 = no limit), the current position with its accuracy circle, the home
 * marker, the next course point and the last calibration point, the scale bar and the compass.
 */
public class MapOverlay {
    final Context context;
    final MapView map;
    /**
     * Never empty: the constructor and reset each add an empty segment, and trimming removes a
     * segment only while another remains, so the last segment is always there to append to.
     */
    final ArrayList<ArrayList<Location>> segments = new ArrayList<>();
    Location position;
    Location home;
    Location courseLocation;
    Location calibration;
    Bitmap trackerIcon;
    Bitmap pinIcon;
    float trackLineWidth = 6;
    int trackPointLimit = 0;
    int trackColor = 0xffff0000;
    public int courseColor = 0xffff00ff;
    public float courseWidth = 6;
    boolean showScale = true;
    int labelColor = 0xff000000;
    int pointColor = 0xff0000ff;
    boolean showAccuracy = true;
    boolean showCompass = false;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapOverlay(Context context, MapView map) {
        this.context = context;
        this.map = map;
        segments.add(new ArrayList<Location>());
    }

    public void setTrackLineWidth(float width) {
        trackLineWidth = width;
    }

    public void setTrackPointLimit(int limit) {
        trackPointLimit = limit;
    }

    public void setTrackColor(int color) {
        trackColor = color;
    }

    public void setCourseColor(int color) {
        courseColor = color;
    }

    public void setCourseWidth(float width) {
        courseWidth = width;
    }

    public void setShowScale(boolean show) {
        showScale = show;
    }

    public void setLabelColor(int color) {
        labelColor = color;
    }

    public void setPointColor(int color) {
        pointColor = color;
    }

    public void setShowAccuracy(boolean show) {
        showAccuracy = show;
    }

    public void setShowCompass(boolean show) {
        showCompass = show;
    }

    public void setTrackerIcon(Bitmap icon) {
        trackerIcon = icon;
    }

    public void setPinIcon(Bitmap icon) {
        pinIcon = icon;
    }

    public void setHome(Location home) {
        this.home = home;
        redraw();
    }

    /** The next point of the course being followed. */
    public void setCourseLocation(Location location) {
        courseLocation = location;
        redraw();
    }

    /** Where the barometer was last calibrated. */
    public void recalibrate(Location location) {
        calibration = location;
        redraw();
    }

    /** The current position; center moves the map there. */
    public void setPosition(Location location, boolean center) {
        // A null fix is ignored, so the last known position keeps being drawn.
        if (location == null) return;
        position = location;
        if (center) map.setCenter(location.getLatitude(), location.getLongitude());
        redraw();
    }

    /** A new fix: the position, and the map follows it when center is true. */
    public void updateLocation(Location location, boolean center) {
        map.onFix();
        setPosition(location, center);
    }

    /** The next recorded track point. */
    public synchronized void addLocation(Location location) {
        if (location == null) return;
        // The point joins the last segment, the one still being recorded.
        segments.get(segments.size() - 1).add(location);
        // With a limit, the oldest points are dropped from the front of the first segment until
        // the total fits, and an emptied first segment is removed unless it is the only one. With
        // limit 3 and segments [a,b] and [c,d] after d is added, the count is 4, a is removed, and
        // [b] and [c,d] remain.
        if (trackPointLimit > 0) {
            int count = 0;
            for (ArrayList<Location> segment : segments) count += segment.size();
            while (count > trackPointLimit && !segments.get(0).isEmpty()) {
                segments.get(0).remove(0);
                if (segments.get(0).isEmpty() && segments.size() > 1) segments.remove(0);
                count--;
            }
        }
        redraw();
    }

    /** Ends the current segment at a break; the next point starts a new one. */
    public synchronized void finishSegment(Location location) {
        // The break point closes the current segment, so it ends the old line rather than starting
        // the new one; a null location adds nothing but still opens a new segment.
        addLocation(location);
        segments.add(new ArrayList<Location>());
    }

    public synchronized int getPointCount() {
        int count = 0;
        for (ArrayList<Location> segment : segments) count += segment.size();
        return count;
    }

    /** Forgets the track. */
    public synchronized void reset() {
        // The empty segment is added back so addLocation has a last segment to append to.
        segments.clear();
        segments.add(new ArrayList<Location>());
        redraw();
    }

    /** Moves the map to the current position. */
    public void recenter() {
        if (position != null) map.setCenter(position.getLatitude(), position.getLongitude());
        redraw();
    }

    /** Reloads the map's tiles. */
    public void reload() {
        map.refresh();
    }

    public void refresh() {
        map.postInvalidate();
    }

    public void redraw() {
        map.postInvalidate();
    }

    /**
     * An icon is drawn with its bottom centre on the point, like a pin tip; without one a 10-pixel
     * filled circle in the given colour is drawn, and a null location draws nothing.
     */
    void marker(Canvas canvas, Location location, Bitmap icon, int color) {
        if (location == null) return;
        PointF p = map.toScreen(location.getLatitude(), location.getLongitude());
        if (icon != null) {
            canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawCircle(p.x, p.y, 10, paint);
        }
    }

    /** Draws the overlay; called by the map view. */
    public synchronized void draw(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(trackLineWidth);
        paint.setColor(trackColor);
        // Each segment is a separate path, so no line joins one segment's end to the next one's
        // start across a break.
        for (ArrayList<Location> segment : segments) {
            Path path = new Path();
            for (int i = 0; i < segment.size(); i++) {
                PointF p = map.toScreen(segment.get(i).getLatitude(), segment.get(i).getLongitude());
                if (i == 0) path.moveTo(p.x, p.y);
                else path.lineTo(p.x, p.y);
            }
            canvas.drawPath(path, paint);
        }
        // The current position is drawn after the other markers, so it sits on top of them.
        marker(canvas, home, pinIcon, 0xff00a000);
        marker(canvas, courseLocation, null, courseColor);
        marker(canvas, calibration, null, 0xffffa000);
        if (position != null) {
            PointF p = map.toScreen(position.getLatitude(), position.getLongitude());
            if (showAccuracy && position.hasAccuracy()) {
                // Accuracy is a radius in metres turned into pixels at the map's scale; 20 m at
                // 0.5 px per metre gives a 10-pixel circle.
                float radius = position.getAccuracy() * metersToPixels();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0x300000ff);
                canvas.drawCircle(p.x, p.y, radius, paint);
            }
            marker(canvas, position, trackerIcon, pointColor);
        }
        paint.setStrokeWidth(2);
        paint.setColor(labelColor);
        if (showScale) {
            // Takes the largest 100 times a power of ten of metres not above a third of the map
            // width. With width 1080 and 0.5 px per metre, a third is 720 m, 7.2 hundreds has
            // log10 0.86 which floors to 0, so the bar is 100 m drawn as 50 px.
            float meters = 100 * (float) Math.pow(10, Math.floor(Math.log10(map.getWidth() / 3f / metersToPixels() / 100)));
            float px = meters * metersToPixels();
            float y = map.getHeight() - 30;
            canvas.drawLine(20, y, 20 + px, y, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(24);
            canvas.drawText(meters >= 1000 ? String.format(Locale.US, "%.0f km", meters / 1000)
                    : String.format(Locale.US, "%.0f m", meters), 20, y - 8, paint);
        }
        if (showCompass) {
            float cx = map.getWidth() - 40, cy = 40;
            // The needle follows the map rotation in degrees, clockwise from straight up: sin
            // gives the x offset and minus cos the y offset, so 0 points up and 90 points right.
            double r = Math.toRadians(map.getRotation());
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(cx, cy, 24, paint);
            canvas.drawLine(cx, cy, cx + (float) (20 * Math.sin(r)), cy - (float) (20 * Math.cos(r)), paint);
        }
    }

    /** Pixels of one metre at the map's centre. */
    float metersToPixels() {
        // Measures 100 pixels along a horizontal line from the left edge at half the view's
        // height; if both points map to the same place, 1 is returned so the divisions in draw
        // stay finite.
        Location a = map.toLocation(0, map.getHeight() / 2);
        Location b = map.toLocation(100, map.getHeight() / 2);
        float d = a.distanceTo(b);
        return d > 0 ? 100 / d : 1;
    }
}
