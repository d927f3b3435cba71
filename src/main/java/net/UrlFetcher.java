/*
 * Fetches the URL given at construction as lines of UTF-8 text, with 10-second connect and read
 * timeouts. fetchLines returns null on a status other than 200 or on an I/O error, and records a
 * message naming the URL that getError returns. The message is not cleared by a later successful
 * fetch.
 */
package net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Gets a text page over HTTP.
 */
public class UrlFetcher {
    final String url;
    /**
     * Stays empty until a fetch fails.
     */
    String error = "";

    public UrlFetcher(String url) {
        this.url = url;
    }

    public String getError() {
        return error;
    }

    /** The page's lines, or null (then getError tells why). */
    public String[] fetchLines() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != 200) {
                error = url + ": HTTP " + connection.getResponseCode();
                connection.disconnect();
                return null;
            }
            ArrayList<String> lines = new ArrayList<>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            try {
                // readLine strips line endings, so an empty body gives an empty array, not null.
                for (String line; (line = reader.readLine()) != null; ) lines.add(line);
            } finally {
                reader.close();
                connection.disconnect();
            }
            return lines.toArray(new String[0]);
        } catch (IOException e) {
            error = url + ": " + e.toString();
            return null;
        }
    }
}
