package client;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Client of the sTracks track server (TCP, port 9667 by default).
 * <p>
 * Wire format: each request is one UTF-8 line, each reply one line, "OK ..." or "ERR text".
 * Names are URL-encoded. A file follows its line as raw bytes, its length given on the line.
 * <pre>
 * LOGIN user password version path   OK | ERR text   (password "no_check": log upload only)
 * RESET user key                     OK e-mail       (where a new password would be sent)
 * RESET_CONFIRM user key             OK              (sends the new password)
 * LIST TRACKS | LIST COURSES         OK n, then n label lines
 * GET TRACK|COURSE name              OK bytes, then the .trk file | ERR text
 * GET WAYPOINTS                      OK bytes, then one waypoint a line
 * PUT TRACK|WAYPOINT|LOG name bytes  (then the file) OK | ERR text
 * DELETE TRACK|WAYPOINT name         OK | ERR text
 * QUIT
 * </pre>
 */
public class ServerClient {
    final Context context;
    TransferListener listener;
    final float version;
    String host = "";
    int port = 9667;
    String user = "";
    String password = "";
    String path = "";
    String key = null;
    int timeout = 10000;
    int status = -1;
    String error = "";
    String reply = "";
    Socket socket;
    InputStream in;
    OutputStream out;

    public ServerClient(Context context, TransferListener listener, float version) {
        this.context = context;
        this.listener = listener != null ? listener : new TransferListener();
        this.version = version;
    }

    /** Log lines of the client. */
    public void onLog(String message) {
    }

    /** The server refused the login; message says why. */
    public void onLoginMessage(String message) {
    }

    public void setListener(TransferListener listener) {
        this.listener = listener != null ? listener : new TransferListener();
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** With a key, connect asks for a password reset instead of logging in. */
    public void setKey(String key) {
        this.key = key;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getError() {
        return error;
    }

    public String getErrorMessage() {
        return error;
    }

    /** The text of the last OK reply (for a reset: the e-mail address). */
    public String getReply() {
        return reply;
    }

    /** 0 when logged in; logs in first when not connected. */
    public int getStatus() {
        if (socket == null) connect();
        return status;
    }

    public boolean isValid(File file) {
        return file != null && file.exists() && file.length() > 0;
    }

    static String encode(String text) {
        return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8);
    }

    static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /**
     * Connects and logs in (or asks for a reset when a key is set); 0 = ok.
     */
    public int connect() {
        close();
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), timeout);
            socket.setSoTimeout(timeout);
            in = new BufferedInputStream(socket.getInputStream());
            out = new BufferedOutputStream(socket.getOutputStream());
            String answer;
            if (key != null) {
                answer = request("RESET " + encode(user) + " " + encode(key));
            } else {
                answer = request("LOGIN " + encode(user) + " " + encode(password) + " " + version + " " + encode(path));
            }
            if (answer == null) {
                if (key == null) onLoginMessage(error);
                close();
                status = 1;
                return status;
            }
            reply = decode(answer);
            status = 0;
            onLog("connected to " + host + ":" + port);
            return 0;
        } catch (IOException e) {
            error = "connect " + host + ":" + port + " failed: " + e.getMessage();
            onLog(error);
            close();
            status = 1;
            return status;
        }
    }

    public void close() {
        if (socket == null) return;
        try {
            if (out != null) {
                out.write("QUIT\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            // already gone
        }
        try {
            socket.close();
        } catch (IOException e) {
            // already gone
        }
        socket = null;
        out = null;
    }

    String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("connection closed");
            line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8.name());
    }

    /** Sends one line; the reply's text after "OK", or null (then error holds the reason). */
    String request(String line) throws IOException {
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        String answer = readLine();
        if (answer.startsWith("OK")) return answer.length() > 3 ? answer.substring(3) : "";
        error = answer.startsWith("ERR ") ? answer.substring(4) : answer;
        onLog(line.split(" ")[0] + ": " + error);
        return null;
    }

    boolean ready() {
        if (socket == null && connect() != 0) return false;
        return true;
    }

    /** Tracks (kind 0) or courses (kind 1) on the server, one label each. */
    public ArrayList<String> listFiles(int kind, boolean labels) {
        ArrayList<String> list = new ArrayList<>();
        if (!ready()) return list;
        try {
            String answer = request(kind == 1 ? "LIST COURSES" : "LIST TRACKS");
            if (answer == null) return list;
            int n = Integer.parseInt(answer.trim());
            for (int i = 0; i < n; i++) list.add(readLine());
        } catch (IOException | NumberFormatException e) {
            error = "list: " + e.getMessage();
            close();
        }
        return list;
    }

    boolean download(String what, File dest) {
        if (!ready()) return false;
        try {
            String answer = request("GET " + what);
            if (answer == null) return false;
            int total = Integer.parseInt(answer.trim());
            listener.onStart(total);
            OutputStream file = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[4096];
                int done = 0;
                while (done < total) {
                    int n = in.read(buffer, 0, Math.min(buffer.length, total - done));
                    if (n < 0) throw new IOException("connection closed");
                    file.write(buffer, 0, n);
                    done += n;
                    listener.onBytes(n);
                    listener.onProgress(done, total);
                }
            } finally {
                file.close();
            }
            return true;
        } catch (IOException | NumberFormatException e) {
            error = "download: " + e.getMessage();
            close();
            return false;
        }
    }

    public boolean downloadTrack(File dest, String name) {
        return download("TRACK " + encode(name), dest);
    }

    public boolean downloadCourse(File dest, String name) {
        return download("COURSE " + encode(name), dest);
    }

    /** All waypoints of the user into dest, one a line. */
    public boolean receiveWayPoints(File dest) {
        return download("WAYPOINTS", dest);
    }

    boolean upload(String kind, String name, byte[] data) {
        if (!ready()) return false;
        try {
            out.write(("PUT " + kind + " " + encode(name) + " " + data.length + "\n").getBytes(StandardCharsets.UTF_8));
            listener.onStart(data.length);
            for (int done = 0; done < data.length; ) {
                int n = Math.min(4096, data.length - done);
                out.write(data, done, n);
                done += n;
                listener.onBytes(n);
                listener.onProgress(done, data.length);
            }
            out.flush();
            String answer = readLine();
            if (answer.startsWith("OK")) return true;
            error = answer.startsWith("ERR ") ? answer.substring(4) : answer;
            return false;
        } catch (IOException e) {
            error = "upload: " + e.getMessage();
            close();
            return false;
        }
    }

    static byte[] read(File file) throws IOException {
        InputStream stream = new FileInputStream(file);
        try {
            return stream.readAllBytes();
        } finally {
            stream.close();
        }
    }

    public boolean uploadTracks(File[] files) {
        boolean ok = true;
        for (File file : files) {
            try {
                ok &= upload("TRACK", file.getName(), read(file));
            } catch (IOException e) {
                error = "upload: " + e.getMessage();
                ok = false;
            }
        }
        return ok;
    }

    /** Waypoint (.wpt) or track files. */
    public boolean uploadFiles(File[] files) {
        boolean ok = true;
        for (File file : files) {
            try {
                ok &= upload(file.getName().endsWith(".wpt") ? "WAYPOINT" : "TRACK", file.getName(), read(file));
            } catch (IOException e) {
                error = "upload: " + e.getMessage();
                ok = false;
            }
        }
        return ok;
    }

    /** The first count files, one after the other, as one log named remoteName. */
    public boolean sendFiles(File[] files, int count, String remoteName) {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        for (int i = 0; i < count && i < files.length; i++) {
            try {
                log.write(("==== " + files[i].getName() + "\n").getBytes(StandardCharsets.UTF_8));
                log.write(read(files[i]));
            } catch (IOException e) {
                onLog("send_files: " + files[i].getName() + " " + e.getMessage());
            }
        }
        return upload("LOG", remoteName, log.toByteArray());
    }

    boolean delete(String what) {
        if (!ready()) return false;
        try {
            return request("DELETE " + what) != null;
        } catch (IOException e) {
            error = "delete: " + e.getMessage();
            close();
            return false;
        }
    }

    public boolean deleteTrack(String name) {
        return delete("TRACK " + encode(name));
    }

    public boolean deleteWayPoint(String name) {
        return delete("WAYPOINT " + encode(name));
    }

    /** Confirms the password reset asked for by connect with a key. */
    public boolean sendRequest() {
        if (!ready()) return false;
        try {
            return request("RESET_CONFIRM " + encode(user) + " " + encode(key)) != null;
        } catch (IOException e) {
            error = "reset: " + e.getMessage();
            close();
            return false;
        }
    }
}
