/*
 * Stand-in for the live-tracking server (TCP port 8888), for runs and tests on this machine: it
 * reads one line per connection, keeps it, and answers "ok".
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TrackingServer extends Thread {
    final ServerSocket server;
    /** Every line received, in order. */
    public final List<String> lines = new ArrayList<>();

    public TrackingServer(int port) throws IOException {
        server = new ServerSocket(port);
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
            try (Socket s = server.accept()) {
                String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
                if (line == null) continue;
                synchronized (lines) {
                    lines.add(line);
                }
                System.out.println("tracking: " + line);
                OutputStream out = s.getOutputStream();
                out.write("ok\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                // next connection
            }
        }
    }
}
