package download;

import android.location.Location;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Downloads files over HTTP, and gives the SRTM3 elevation of a position from the .hgt tiles it
 * keeps in its folder (fetched from its URL when missing and the network is up).
 * <p>
 * An SRTM3 tile "N48E011.hgt" covers one degree from its south-west corner: 1201 x 1201
 * big-endian 16-bit heights in m, rows from north to south, 3 arc-seconds apart; -32768 = no data.
 * A tile is fetched as URL + "/" + its name; a URL "xserver:host/path" is read as "http://host/path".
 */
public class Downloader {
    public static final double NO_DATA = -9999.0;
    final File dir;
    final Location location;
    volatile String url;
    boolean networkAvailable = true;
    volatile String fetching = null;

    public Downloader(File dir, Location location, String url) {
        this.dir = dir;
        this.location = location;
        this.url = url;
    }

    protected void onMessage(String message) {
    }

    /** The address the tiles come from, changed while the app runs. */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setNetworkAvailable(boolean available) {
        networkAvailable = available;
    }

    static String httpUrl(String source) {
        return source.startsWith("xserver:") ? "http://" + source.substring(8) : source;
    }

    /** Gets source + "/" + the file's name into the file; false on any failure. */
    public boolean download(File file, String source) {
        File part = new File(file.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(httpUrl(source) + "/" + file.getName()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != 200) {
                onMessage("download " + file.getName() + ": HTTP " + connection.getResponseCode());
                connection.disconnect();
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                in.transferTo(out);
            } finally {
                out.close();
                in.close();
                connection.disconnect();
            }
            onMessage("download " + file.getName() + ": " + part.length() + " bytes");
            return part.renameTo(file);
        } catch (IOException e) {
            part.delete();
            onMessage("download " + file.getName() + ": " + e.toString());
            return false;
        }
    }

    static String tileName(double lat, double lon) {
        int la = (int) Math.floor(lat), lo = (int) Math.floor(lon);
        return String.format(Locale.US, "%c%02d%c%03d.hgt", la < 0 ? 'S' : 'N', Math.abs(la),
                lo < 0 ? 'W' : 'E', Math.abs(lo));
    }

    /** The SRTM3 grid point nearest to the position. */
    public static Location nearestPoint(Location position) {
        Location node = new Location(position);
        node.setLatitude(Math.round(position.getLatitude() * 1200.0) / 1200.0);
        node.setLongitude(Math.round(position.getLongitude() * 1200.0) / 1200.0);
        return node;
    }

    /**
     * The height at the nearest grid point, or NO_DATA while its tile is not here (its fetch is
     * then started).
     */
    public double getElevation(Location position) {
        Location node = nearestPoint(position);
        double lat = node.getLatitude(), lon = node.getLongitude();
        // a node on a tile's north or east edge is read from the tile below or left of it
        String name = tileName(lat - 1e-9, lon - 1e-9);
        File tile = new File(dir, name);
        if (!tile.exists()) {
            fetch(tile);
            return NO_DATA;
        }
        int row = (int) Math.round((Math.floor(lat - 1e-9) + 1 - lat) * 1200);
        int col = (int) Math.round((lon - Math.floor(lon - 1e-9)) * 1200);
        try {
            RandomAccessFile file = new RandomAccessFile(tile, "r");
            try {
                file.seek(2L * (row * 1201L + col));
                short height = file.readShort();
                return height == -32768 ? NO_DATA : height;
            } finally {
                file.close();
            }
        } catch (IOException e) {
            onMessage("srtm3 " + name + ": " + e.toString());
            return NO_DATA;
        }
    }

    void fetch(final File tile) {
        if (!networkAvailable || fetching != null) return;
        fetching = tile.getName();
        new Thread() {
            public void run() {
                dir.mkdirs();
                download(tile, url);
                fetching = null;
            }
        }.start();
    }
}
