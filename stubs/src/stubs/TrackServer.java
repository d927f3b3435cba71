/*
 * Stand-in for the sTracks track server (the maker's server, TCP port 9667), for runs and tests on
 * this machine. It speaks the line protocol written down in client.ServerClient and keeps, per
 * user, the uploaded tracks, courses, waypoints and logs in folders under its data folder.
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Accounts are the lines "user password e-mail" of accounts.txt in the data folder; a user not
 * listed there is added at the first login. Password "no_check" allows log uploads only.
 */
public class TrackServer extends Thread {
    final ServerSocket server;
    final File data;
    /** Reset requests confirmed, "user e-mail" each: the mails this stand-in would have sent. */
    public final List<String> resetMails = new ArrayList<>();

    public TrackServer(int port, File data) throws IOException {
        this.server = new ServerSocket(port);
        this.data = data;
        data.mkdirs();
        setDaemon(true);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return null;
            line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8.name());
    }

    static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    synchronized String[] account(String user) throws IOException {
        File accounts = new File(data, "accounts.txt");
        if (accounts.exists()) {
            for (String line : Files.readAllLines(accounts.toPath())) {
                String[] f = line.trim().split("\\s+");
                if (f.length >= 2 && f[0].equals(user)) return f;
            }
        }
        return null;
    }

    synchronized void addAccount(String user, String password) throws IOException {
        Files.writeString(new File(data, "accounts.txt").toPath(), user + " " + password + "\n",
                StandardCharsets.UTF_8, java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
    }

    void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String user = null;
            boolean full = false;
            for (String line; (line = readLine(in)) != null; ) {
                String[] w = line.split(" ");
                String answer;
                switch (w[0]) {
                    case "LOGIN": {
                        String name = decode(w[1]), password = decode(w[2]);
                        String[] account = name.isEmpty() ? null : account(name);
                        if (name.isEmpty()) answer = "ERR no user name";
                        else if (password.equals("no_check")) {
                            user = name;
                            full = false;
                            answer = "OK";
                        } else if (account == null) {
                            addAccount(name, password);
                            user = name;
                            full = true;
                            answer = "OK";
                        } else if (account[1].equals(password)) {
                            user = name;
                            full = true;
                            answer = "OK";
                        } else answer = "ERR wrong password for " + name;
                        break;
                    }
                    case "RESET":
                    case "RESET_CONFIRM": {
                        String[] account = account(decode(w[1]));
                        if (account == null || account.length < 3) answer = "ERR no e-mail address for " + decode(w[1]);
                        else {
                            if (w[0].equals("RESET_CONFIRM")) {
                                synchronized (resetMails) {
                                    resetMails.add(account[0] + " " + account[2]);
                                }
                            }
                            answer = "OK " + account[2];
                        }
                        break;
                    }
                    case "QUIT":
                        return;
                    default:
                        if (user == null) answer = "ERR not logged in";
                        else if (!full && !(w[0].equals("PUT") && w[1].equals("LOG"))) answer = "ERR not allowed";
                        else answer = command(w, in, out, new File(data, user));
                }
                if (answer != null) out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    static File folder(File home, String kind) {
        File dir = new File(home, kind.toLowerCase(Locale.ROOT));
        dir.mkdirs();
        return dir;
    }

    /** A track asked for by its display name "YYYY-MM-DD hh:mm" or by its file name. */
    static File find(File dir, String name) {
        String key = name.replace(':', '-').replace(' ', '-');
        File[] files = dir.listFiles();
        if (files == null) return null;
        Arrays.sort(files);
        for (File f : files) {
            String stem = f.getName().replaceAll("\\.(trk|wpt)$", "");
            if (f.getName().equals(name) || stem.equals(name) || stem.startsWith(key)) return f;
        }
        return null;
    }

    String command(String[] w, InputStream in, OutputStream out, File home) throws IOException {
        switch (w[0]) {
            case "LIST": {
                boolean courses = w[1].equals("COURSES");
                File[] files = folder(home, w[1]).listFiles();
                List<String> labels = new ArrayList<>();
                if (files != null) {
                    // The track list matches labels to its rows by index: tracks newest first, courses by name.
                    Arrays.sort(files, courses ? Comparator.naturalOrder() : Comparator.reverseOrder());
                    for (File f : files) labels.add(label(f, courses));
                }
                StringBuilder sb = new StringBuilder("OK " + labels.size() + "\n");
                for (String label : labels) sb.append(label).append('\n');
                out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                return null;
            }
            case "GET": {
                byte[] content;
                if (w[1].equals("WAYPOINTS")) {
                    ByteArrayOutputStream all = new ByteArrayOutputStream();
                    File[] files = folder(home, "waypoint").listFiles();
                    if (files != null) {
                        Arrays.sort(files);
                        for (File f : files) all.write(Files.readAllBytes(f.toPath()));
                    }
                    content = all.toByteArray();
                } else {
                    File f = find(folder(home, w[1].equals("COURSE") ? "courses" : "tracks"), decode(w[2]));
                    if (f == null) return "ERR not found: " + decode(w[2]);
                    content = Files.readAllBytes(f.toPath());
                }
                out.write(("OK " + content.length + "\n").getBytes(StandardCharsets.UTF_8));
                out.write(content);
                return null;
            }
            case "PUT": {
                String name = new File(decode(w[2])).getName();
                byte[] content = in.readNBytes(Integer.parseInt(w[3]));
                String kind = w[1].equals("TRACK") ? "tracks" : w[1].equals("LOG") ? "log" : "waypoint";
                Files.write(new File(folder(home, kind), name).toPath(), content);
                return "OK";
            }
            case "DELETE": {
                File f = find(folder(home, w[1].equals("TRACK") ? "tracks" : "waypoint"), decode(w[2]));
                if (f == null || !f.delete()) return "ERR not found: " + decode(w[2]);
                return "OK";
            }
            default:
                return "ERR unknown request " + w[0];
        }
    }

    /**
     * "YYYY-MM-DD hh:mm:ss  12.3 km  1:05 h  450 m  18.2 km/h" for a track, "name  12.3 km  450 m"
     * for a course, from the file's #stats line.
     */
    static String label(File f, boolean course) throws IOException {
        double dist = 0, ascent = 0;
        long time = 0;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#stats=")) continue;
            for (String item : line.substring(7).split(";")) {
                String[] kv = item.split("=", 2);
                if (kv.length < 2) continue;
                try {
                    if (kv[0].equals("dist")) dist = Double.parseDouble(kv[1]);
                    if (kv[0].equals("ascent")) ascent = Double.parseDouble(kv[1]);
                    if (kv[0].equals("time")) time = Long.parseLong(kv[1]);
                } catch (NumberFormatException e) {
                    // left at 0
                }
            }
        }
        String stem = f.getName().replaceAll("\\.trk$", "");
        if (course) return String.format(Locale.US, "%s  %.1f km  %.0f m", stem.replace(' ', '_'), dist / 1000, ascent);
        String name = stem.length() >= 19
                ? stem.substring(0, 10) + " " + stem.substring(11, 19).replace('-', ':') : stem;
        double speed = time > 0 ? dist / time * 3.6 : 0;
        return String.format(Locale.US, "%s  %.1f km  %d:%02d h  %.0f m  %.1f km/h", name, dist / 1000, time / 3600,
                time / 60 % 60, ascent, speed);
    }
}
