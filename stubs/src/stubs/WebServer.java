/*
 * Stand-in for the web services the app uses, for runs and tests on this machine (HTTP on one
 * port): Strava's API v3 and its sign-in (/oauth, /api/v3), a map tile server (/tiles/z/x/y.png,
 * a plain placeholder tile) and an SRTM3 tile source (/srtm3/N48E011.hgt, heights generated from
 * the position), the update check (/update) and the track server's web pages (/biking/users.cgi,
 * the users with pages; /biking/USER/bookmarks.cgi, that user's bookmarks). Strava's sign-in is a
 * plain stand-in: the authorize page hands back a code at once. Uploaded activities are kept in
 * memory and served, counted and deleted from there.
 */
package stubs;

import com.garmin.fit.Decode;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.RecordMesgListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class WebServer {
    final HttpServer server;
    final String athleteFirst;
    final String athleteLast;
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> refreshTokens = new HashMap<>();
    final List<String> accessTokens = new ArrayList<>();
    final Map<Long, Activity> activities = new LinkedHashMap<>();
    final Map<Long, Long> uploads = new HashMap<>();
    /** How many tiles were served, by "z/x/y". */
    public final Map<String, Integer> tileRequests = new HashMap<>();
    /** Published releases by app name: version, build time, download address. */
    final Map<String, String[]> releases = new HashMap<>();
    /** Bookmarks by user, each "Title url=ADDRESS;". */
    final Map<String, List<String>> bookmarks = new LinkedHashMap<>();
    long nextId = 1000;
    int tokenCount = 0;

    static class Activity {
        long id;
        String name;
        String description;
        String type;
        List<double[]> points = new ArrayList<>();  // time s, lat, lon, alt, distance, hr, cad
        boolean manual;
    }

    /** Makes a release known to the update check (GET /update?app=NAME). */
    public void publish(String app, float version, String buildTime, String download) {
        releases.put(app, new String[] {Float.toString(version), buildTime, download});
    }

    /** Adds a bookmark to a user's list (the user's page is then listed too). */
    public void addBookmark(String user, String title, String url) {
        bookmarks.computeIfAbsent(user, k -> new ArrayList<>()).add(title + " url=" + url + ";");
    }

    public WebServer(int port, String athleteFirst, String athleteLast) throws IOException {
        this.athleteFirst = athleteFirst;
        this.athleteLast = athleteLast;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void close() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = x.getResponseBody();
            out.write(body);
            out.close();
        }
        x.close();
    }

    static void json(HttpExchange x, int code, String body) throws IOException {
        send(x, code, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> query(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null) return map;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) map.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return map;
    }

    static String quote(String text) {
        return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        String method = x.getRequestMethod();
        byte[] body = x.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("/tiles/")) tile(x, path);
            else if (path.startsWith("/srtm3/")) srtm(x, path);
            else if (path.equals("/update")) {
                String[] release = releases.get(query(x.getRequestURI().getQuery()).get("app"));
                if (release == null) send(x, 404, "text/plain", "no such app".getBytes(StandardCharsets.UTF_8));
                else send(x, 200, "text/plain", ("version=" + release[0] + "\nbuild_time=" + release[1]
                        + "\ndownload=" + release[2] + "\n").getBytes(StandardCharsets.UTF_8));
            }
            else if (path.equals("/biking/users.cgi")) {
                send(x, 200, "text/plain", String.join("\n", bookmarks.keySet()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/biking/") && path.endsWith("/bookmarks.cgi")) {
                List<String> list = bookmarks.getOrDefault(path.substring(8, path.length() - 14), new ArrayList<>());
                send(x, 200, "text/plain", String.join("\n", list).getBytes(StandardCharsets.UTF_8));
            }
            else if (path.equals("/oauth/authorize")) authorize(x);
            else if (path.equals("/oauth/token")) token(x, query(new String(body, StandardCharsets.UTF_8)));
            else if (path.equals("/oauth/deauthorize")) {
                // Only this access token is dropped, and its refresh token stays in refreshTokens,
                // so token() will still exchange it for a new access token; Strava's deauthorize
                // revokes every access and refresh token the application holds for the athlete.
                accessTokens.remove(query(new String(body, StandardCharsets.UTF_8)).get("access_token"));
                json(x, 200, "{}");
            } else if (path.startsWith("/api/v3/")) {
                String auth = x.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !accessTokens.contains(auth.replace("Bearer ", ""))) {
                    json(x, 401, "{\"message\":\"Authorization Error\"}");
                } else api(x, method, path.substring(7), x.getRequestURI().getQuery(), body,
                        x.getRequestHeaders().getFirst("Content-Type"));
            } else send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            json(x, 400, "{\"message\":" + quote(e.toString()) + "}");
        }
    }

    /** A plain tile: one colour for its zoom level, the border darker. */
    void tile(HttpExchange x, String path) throws IOException {
        String key = path.substring(7).replace(".png", "");
        String[] zxy = key.split("/");
        int z = Integer.parseInt(zxy[0]);
        synchronized (tileRequests) {
            tileRequests.merge(key, 1, Integer::sum);
        }
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(200, 230 - z * 5, 200));
        g.fillRect(0, 0, 256, 256);
        g.setColor(new Color(120, 150, 120));
        g.drawRect(0, 0, 255, 255);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(x, 200, "image/png", png.toByteArray());
    }

    /** The height this stand-in gives a position: a gentle slope with waves, in m. */
    public static int height(double lat, double lon) {
        return (int) Math.round(400 + (lat - Math.floor(lat)) * 300 + 50 * Math.sin(lon * 20));
    }

    void srtm(HttpExchange x, String path) throws IOException {
        Matcher m = Pattern.compile("/srtm3/([NS])(\\d\\d)([EW])(\\d\\d\\d)\\.hgt").matcher(path);
        if (!m.matches()) {
            send(x, 404, "text/plain", new byte[0]);
            return;
        }
        int lat0 = Integer.parseInt(m.group(2)) * (m.group(1).equals("S") ? -1 : 1);
        int lon0 = Integer.parseInt(m.group(4)) * (m.group(3).equals("W") ? -1 : 1);
        ByteBuffer tile = ByteBuffer.allocate(1201 * 1201 * 2);
        for (int row = 0; row < 1201; row++) {
            for (int col = 0; col < 1201; col++) {
                tile.putShort((short) height(lat0 + 1 - row / 1200.0, lon0 + col / 1200.0));
            }
        }
        send(x, 200, "application/octet-stream", tile.array());
    }

    void authorize(HttpExchange x) throws IOException {
        Map<String, String> q = query(x.getRequestURI().getQuery());
        String code = "code" + (++tokenCount);
        codes.put(code, q.get("scope"));
        x.getResponseHeaders().set("Location", q.get("redirect_uri") + "?state=&code=" + code + "&scope=" + q.get("scope"));
        send(x, 302, "text/html", new byte[0]);
    }

    void token(HttpExchange x, Map<String, String> q) throws IOException {
        String grant = q.get("grant_type");
        boolean ok = "authorization_code".equals(grant) ? codes.remove(q.get("code")) != null
                : "refresh_token".equals(grant) && refreshTokens.containsKey(q.get("refresh_token"));
        if (!ok) {
            json(x, 400, "{\"message\":\"Bad Request\"}");
            return;
        }
        if ("refresh_token".equals(grant)) accessTokens.remove(refreshTokens.remove(q.get("refresh_token")));
        tokenCount++;
        String access = "access" + tokenCount, refresh = "refresh" + tokenCount;
        accessTokens.add(access);
        refreshTokens.put(refresh, access);
        long expires = System.currentTimeMillis() / 1000 + 21600;
        json(x, 200, "{\"token_type\":\"Bearer\",\"access_token\":\"" + access + "\",\"expires_at\":" + expires
                + ",\"expires_in\":21600,\"refresh_token\":\"" + refresh + "\",\"athlete\":{\"id\":1,\"firstname\":"
                + quote(athleteFirst) + ",\"lastname\":" + quote(athleteLast) + "}}");
    }

    static String local(double seconds) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
                .format(Instant.ofEpochSecond((long) seconds).atZone(ZoneId.systemDefault()));
    }

    static String utc(double seconds) {
        return Instant.ofEpochSecond((long) seconds).toString();
    }

    static double[] totals(Activity a) {
        double distance = 0, ascent = 0;
        for (int i = 0; i < a.points.size(); i++) {
            double[] p = a.points.get(i);
            distance = p[4];
            if (i > 0 && p[3] > a.points.get(i - 1)[3]) ascent += p[3] - a.points.get(i - 1)[3];
        }
        double time = a.points.isEmpty() ? 0 : a.points.get(a.points.size() - 1)[0] - a.points.get(0)[0];
        return new double[]{distance, ascent, time};
    }

    synchronized void api(HttpExchange x, String method, String path, String query, byte[] body, String type)
            throws IOException {
        Matcher activity = Pattern.compile("/activities/(\\d+)(/streams)?").matcher(path);
        Matcher upload = Pattern.compile("/uploads/(\\d+)").matcher(path);
        if (path.equals("/athlete")) {
            json(x, 200, "{\"id\":1,\"firstname\":" + quote(athleteFirst) + ",\"lastname\":" + quote(athleteLast) + "}");
        } else if (path.equals("/athletes/1/stats")) {
            double distance = 0, ascent = 0;
            for (Activity a : activities.values()) {
                double[] t = totals(a);
                distance += t[0];
                ascent += t[1];
            }
            json(x, 200, "{\"all_ride_totals\":{\"count\":" + activities.size() + ",\"distance\":" + distance
                    + ",\"elevation_gain\":" + ascent + "}}");
        } else if (path.equals("/athlete/activities")) {
            // Strava's before and after filters are ignored. Because activities is a
            // LinkedHashMap, pages come out in upload order, oldest first, whereas Strava lists
            // activities newest first.
            Map<String, String> q = query(query);
            int page = Integer.parseInt(q.getOrDefault("page", "1")), per = Integer.parseInt(q.getOrDefault("per_page", "30"));
            List<Activity> all = new ArrayList<>(activities.values());
            StringBuilder sb = new StringBuilder("[");
            for (int i = (page - 1) * per; i < Math.min(all.size(), page * per); i++) {
                Activity a = all.get(i);
                double[] t = totals(a);
                if (sb.length() > 1) sb.append(',');
                sb.append("{\"id\":").append(a.id).append(",\"name\":").append(quote(a.name))
                        .append(",\"start_date_local\":").append(quote(local(a.points.get(0)[0])))
                        .append(",\"distance\":").append(t[0]).append(",\"moving_time\":").append((long) t[2])
                        .append(",\"total_elevation_gain\":").append(t[1])
                        .append(",\"average_speed\":").append(t[2] > 0 ? t[0] / t[2] : 0)
                        .append(",\"manual\":").append(a.manual).append('}');
            }
            json(x, 200, sb.append(']').toString());
        } else if (activity.matches()) {
            Activity a = activities.get(Long.parseLong(activity.group(1)));
            if (a == null) {
                json(x, 404, "{\"message\":\"Record Not Found\"}");
            } else if (method.equals("DELETE")) {
                activities.remove(a.id);
                send(x, 204, "application/json", new byte[0]);
            } else if (activity.group(2) == null) {
                // Only id, name, description and start_date are sent, far fewer fields than
                // Strava's detailed activity holds.
                json(x, 200, "{\"id\":" + a.id + ",\"name\":" + quote(a.name) + ",\"description\":" + quote(a.description)
                        + ",\"start_date\":" + quote(utc(a.points.get(0)[0])) + "}");
            } else {
                // The keys parameter, which Strava requires, is ignored: all six streams are
                // always sent, keyed by type, each holding only its data array. For GPX uploads,
                // heartrate and cadence are sent as zeros, where Strava leaves out streams that
                // have no data.
                String[] keys = {"time", "latlng", "altitude", "distance", "heartrate", "cadence"};
                StringBuilder sb = new StringBuilder("{");
                for (int k = 0; k < keys.length; k++) {
                    if (k > 0) sb.append(',');
                    sb.append('"').append(keys[k]).append("\":{\"data\":[");
                    for (int i = 0; i < a.points.size(); i++) {
                        double[] p = a.points.get(i);
                        if (i > 0) sb.append(',');
                        if (k == 0) sb.append((long) (p[0] - a.points.get(0)[0]));
                        else if (k == 1) sb.append('[').append(p[1]).append(',').append(p[2]).append(']');
                        else sb.append(p[k + 1]);
                    }
                    sb.append("]}");
                }
                json(x, 200, sb.append('}').toString());
            }
        } else if (path.equals("/uploads") && method.equals("POST")) {
            // The activity is stored and counted at once, and duplicates are not rejected as
            // Strava rejects them. The first reply still reports processing with a null
            // activity_id, and the first poll of /uploads/ID already reports it ready.
            Activity a = parseUpload(body, type);
            a.id = ++nextId;
            long uploadId = ++nextId;
            activities.put(a.id, a);
            uploads.put(uploadId, a.id);
            json(x, 201, uploadReply(uploadId, a, "Your activity is still being processed.", null));
        } else if (upload.matches() && uploads.containsKey(Long.parseLong(upload.group(1)))) {
            long uploadId = Long.parseLong(upload.group(1));
            Activity a = activities.get(uploads.get(uploadId));
            json(x, 200, uploadReply(uploadId, a, a == null ? "The created activity has been deleted." : "Your activity is ready.",
                    a == null ? null : a.id));
        } else {
            json(x, 404, "{\"message\":\"Resource Not Found\"}");
        }
    }

    static String uploadReply(long uploadId, Activity a, String status, Long activityId) {
        return "{\"id\":" + uploadId + ",\"id_str\":\"" + uploadId + "\",\"external_id\":" + quote(a == null ? null : a.name)
                + ",\"error\":null,\"status\":" + quote(status) + ",\"activity_id\":" + activityId + "}";
    }

    /** The multipart upload's fields and its FIT or GPX file as an activity. */
    static Activity parseUpload(byte[] body, String type) throws IOException {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Activity a = new Activity();
        byte[] file = null;
        String dataType = "";
        for (String part : text.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(part.substring(0, head));
            if (!name.find()) continue;
            String value = part.substring(head + 4, part.length() - 2);
            switch (name.group(1)) {
                case "name": a.name = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8); break;
                case "description": a.description = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8); break;
                case "data_type": dataType = value; break;
                case "activity_type": a.type = value; break;
                case "file": file = value.getBytes(StandardCharsets.ISO_8859_1); break;
                default: break;
            }
        }
        if (file == null) throw new IllegalArgumentException("no file");
        // Any data_type other than fit is parsed as plain GPX, including the tcx and gzipped kinds
        // that Strava also accepts.
        if (dataType.equals("fit")) {
            final Activity target = a;
            Decode decode = new Decode();
            MesgBroadcaster broadcaster = new MesgBroadcaster(decode);
            broadcaster.addListener((RecordMesgListener) (RecordMesg r) -> {
                if (r.getPositionLat() == null || r.getTimestamp() == null) return;
                target.points.add(new double[]{r.getTimestamp().getDate().getTime() / 1000.0,
                        r.getPositionLat() * (180.0 / 2147483648.0), r.getPositionLong() * (180.0 / 2147483648.0),
                        r.getAltitude() == null ? 0 : r.getAltitude(), r.getDistance() == null ? 0 : r.getDistance(),
                        r.getHeartRate() == null ? 0 : r.getHeartRate(), r.getCadence() == null ? 0 : r.getCadence()});
            });
            decode.read(new ByteArrayInputStream(file), broadcaster, broadcaster);
        } else {
            String gpx = new String(file, StandardCharsets.UTF_8);
            Matcher p = Pattern.compile("<trkpt lat=\"([-\\d.]+)\" lon=\"([-\\d.]+)\">(.*?)</trkpt>", Pattern.DOTALL).matcher(gpx);
            double distance = 0;
            while (p.find()) {
                double lat = Double.parseDouble(p.group(1)), lon = Double.parseDouble(p.group(2));
                Matcher ele = Pattern.compile("<ele>([-\\d.]+)</ele>").matcher(p.group(3));
                Matcher time = Pattern.compile("<time>([^<]+)</time>").matcher(p.group(3));
                if (!a.points.isEmpty()) {
                    double[] q = a.points.get(a.points.size() - 1);
                    distance += 6371000 * Math.toRadians(Math.hypot(lat - q[1], (lon - q[2]) * Math.cos(Math.toRadians(lat))));
                }
                a.points.add(new double[]{time.find() ? Instant.parse(time.group(1)).getEpochSecond() : 0, lat, lon,
                        ele.find() ? Double.parseDouble(ele.group(1)) : 0, distance, 0, 0});
            }
        }
        if (a.points.isEmpty()) throw new IllegalArgumentException("no points in the file");
        return a;
    }
}
