/*
 * Each call opens a connection with 30 second connect and read timeouts, sends the request and
 * reads the whole reply as UTF-8 text. Any exception is logged and becomes an empty string.
 */
package utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Calls the web service: the request body goes in, the answer's body comes back, and "" when the
 * service can't be reached.
 */
public class WebHandler {
    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 30000;

    public static String callByPost(String json, String url) {
        try {
            HttpURLConnection connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Writing and closing the body stream completes the request before the reply is read.
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
            return readBody(connection);
        } catch (Exception e) {
            Log.d("WebHandler", "POST " + url + " failed: " + e);
            return "";
        }
    }

    public static String callByGet(String url) {
        try {
            HttpURLConnection connection = open(url);
            connection.setRequestMethod("GET");
            return readBody(connection);
        } catch (Exception e) {
            Log.d("WebHandler", "GET " + url + " failed: " + e);
            return "";
        }
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private static String readBody(HttpURLConnection connection) throws Exception {
        // Codes of 400 and up carry their body on the error stream, so an error reply also comes
        // back as text. The caller gets no status code and must tell the two apart by content.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The error stream can be null when there is no body, which yields an empty result.
        if (in != null) {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) > 0) {
                body.write(buffer, 0, length);
            }
            in.close();
        }
        connection.disconnect();
        return body.toString("UTF-8");
    }
}
