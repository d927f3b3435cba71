/*
 * Robolectric tests with native graphics that lay out a LineChartView and a MapView at fixed pixel
 * sizes, draw them into bitmaps and count pixels of one colour, next to checks of the chart's
 * value-to-pixel mapping, the map's position round trips and the tile requests the local WebServer
 * receives. A view must go through layout before draw, because draw sizes its bitmap from the
 * view's width and height.
 */
package chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import com.cyratia.share.chart.LineChartView;
import com.cyratia.widgets.IntegerPicker;
import java.io.File;
import map.MapOverlay;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import stubs.WebServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    final Context context = RuntimeEnvironment.getApplication();

    static void layout(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Counts exact ARGB matches only, so blended pixels along a line's edges are left out.
     */
    static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) n++;
            }
        }
        return n;
    }

    @Test
    public void lineChartScalesItsPointsAndZooms() {
        LineChartView chart = new LineChartView(context, null);
        chart.setMarginRatio(0.1f);
        chart.addSeries("Speed", 0xff2050f0, 0, 3);
        chart.setGrid(10, 10);
        layout(chart, 400, 200);
        // Eleven points at x 0..10 with y = 20 + 2x, so the y range runs from 20 to 40.
        for (int i = 0; i <= 10; i++) chart.addValue(0, i, 20 + i * 2);
        Bitmap before = draw(chart);
        assertEquals(0, chart.getXRange()[0], 0);
        assertEquals(10, chart.getXRange()[1], 0);
        assertEquals(20, chart.getYRange()[0], 0);
        assertEquals(40, chart.getYRange()[1], 0);
        // the first point sits at the plot's bottom left, the last at its top right
        assertEquals(20, chart.toScreenX(0), 0.5);
        assertEquals(380, chart.toScreenX(10), 0.5);
        assertEquals(190, chart.toScreenY(20), 0.5);
        assertEquals(10, chart.toScreenY(40), 0.5);
        assertTrue(count(before, 0xff2050f0) > 100);

        // zoomIn halves the x range and keeps its right end, so 0..10 becomes 5..10; zoomOut
        // brings the start back to 0.
        chart.zoomIn();
        assertEquals(5, chart.getXRange()[0], 0);
        assertEquals(10, chart.getXRange()[1], 0);
        chart.zoomOut();
        assertEquals(0, chart.getXRange()[0], 0);

        chart.clearCurve(0);
        assertEquals(0, count(draw(chart), 0xff2050f0));
    }

    static Location at(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    @Test
    public void mapConvertsPositionsBothWaysAtZoomsAndRotations() {
        MapView map = new MapView(context, "OSM Road", folder.getRoot());
        layout(map, 720, 1000);
        map.setCenter(48.137, 11.575);
        for (int zoom : new int[]{3, 10, 17}) {
            for (float rotation : new float[]{0, 45, 200}) {
                map.setZoom(zoom);
                map.setRotation(rotation);
                Location target = at(48.139, 11.571);
                PointF p = map.toScreen(target.getLatitude(), target.getLongitude());
                Location back = map.toLocation(Math.round(p.x), Math.round(p.y));
                // The round trip through a rounded pixel may miss by one and a half pixels of
                // ground, a size that halves with each zoom step: at zoom 10 it is 156543 ×
                // cos(48.1°) / 1024 ≈ 102 m per pixel, so about 153 m is allowed.
                double metersPerPixel = 156543 * Math.cos(Math.toRadians(48.1)) / (1 << zoom);
                assertTrue(zoom + "/" + rotation, back.distanceTo(target) <= metersPerPixel * 1.5);
            }
        }
        map.setZoom(15);
        map.setRotation(0);
        // Without rotation the centre set earlier falls in the middle of the 720 × 1000 view, at
        // (360, 500).
        PointF centre = map.toScreen(48.137, 11.575);
        assertEquals(360, centre.x, 0.5);
        assertEquals(500, centre.y, 0.5);
        // north is up without rotation and right at 90 degrees
        assertTrue(map.toScreen(48.2, 11.575).y < 500);
        map.setRotation(90);
        assertTrue(map.toScreen(48.2, 11.575).x > 360);
    }

    @Test
    public void trackOnTheMapIsDrawnAndTilesComeOnceFromTheServer() throws Exception {
        WebServer server = new WebServer(0, "A", "B");
        server.start();
        try {
            File maps = folder.newFolder("maps");
            MapView map = new MapView(context, "OSM Road", maps);
            map.setTileServer("http://127.0.0.1:" + server.getPort() + "/tiles");
            layout(map, 300, 300);
            map.setZoom(14);
            map.setCenter(48.137, 11.575);
            MapOverlay overlay = new MapOverlay(context, map);
            overlay.setTrackColor(0xffff0000);
            overlay.setShowScale(false);
            map.setOverlayManager(overlay);
            // With no locations added nothing red is drawn, so the red count after the two points
            // comes from the track line alone.
            assertEquals(0, count(draw(map), 0xffff0000));
            overlay.addLocation(at(48.136, 11.570));
            overlay.addLocation(at(48.138, 11.580));
            assertTrue(count(draw(map), 0xffff0000) > 50);

            long tiles = map.countTiles(14, 14);
            // Tiles are fetched in the background; this polls every 50 ms, for up to 5 s, until
            // the cache holds every tile at zoom 14.
            for (int i = 0; i < 100 && map.countCachedTiles(14, 14) < tiles; i++) Thread.sleep(50);
            assertEquals(tiles, map.countCachedTiles(14, 14));
            map.refresh();
            draw(map);
            draw(map);
            // After a refresh and two more draws each tile was still requested exactly once, so
            // redraws read the cached tiles; the size check shows that every tile was fetched.
            for (int count : server.tileRequests.values()) assertEquals(1, count);
            assertEquals(tiles, server.tileRequests.size());
            // a drawn tile shows the server's colour for zoom 14
            assertTrue(count(draw(map), 0xffc8a0c8) > 1000);
        } finally {
            server.close();
        }
    }

}
