/*
 * Keeps at most one TCP socket: connect opens it, send writes a UTF-8 line ending in a newline,
 * receive reads one line, and close drops it. A null socket means not connected, and send and
 * receive then do nothing, receive giving "". A failed connect or send leaves the socket null, so
 * later calls do nothing until connect succeeds again.
 */
package net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Client of the live-tracking server: a TCP connection that sends one line and reads a one-line
 * reply.
 */
public class TrackingClient {
    /**
     * Milliseconds, used as both the connect and the read timeout; it is read in connect, so
     * setTimeout affects later connections only.
     */
    int timeout = 5000;
    Socket socket;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean connect(String host, int port) {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), timeout);
            socket.setSoTimeout(timeout);
            return true;
        } catch (IOException e) {
            socket = null;
            return false;
        }
    }

    public void send(String line) {
        if (socket == null) return;
        try {
            OutputStream out = socket.getOutputStream();
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    /** The reply line, "" when there is none. */
    public String receive() {
        if (socket == null) return "";
        try {
            // A new reader is built on each call, so bytes it buffers past the first line are not
            // kept for the next receive; a timeout or read error gives "" and, unlike send, leaves
            // the socket open.
            String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            return line == null ? "" : line;
        } catch (IOException e) {
            return "";
        }
    }

    public void close() {
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        socket = null;
    }
}
