/*
 * Moves speed-test data over HttpURLConnection and hands each chunk's byte count to a listener.
 * Each opened connection joins a concurrent set that the transfer threads and stop() share.
 * download and upload loop only while their connection is still in that set, so stop() ends every
 * transfer in flight by disconnecting and removing each one. start() has to run before upload,
 * because upload writes from the random chunk that start() allocates. Both paths throw
 * HttpResponseException on any status other than 200 and disconnect in finally.
 */
package cn.obvetro.speedtest.stsdk.measure.model;

import cn.obvetro.speedtest.stsdk.http.error.HttpResponseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Transfer on HttpURLConnection: download reads the whole body, upload POSTs UPLOAD_SIZE bytes,
 * both in BUFFER_SIZE chunks.
 */
public class HttpTransfer implements Transfer {
    public static final int BUFFER_SIZE = 1024 * 10;
    public static final int UPLOAD_SIZE = 1024 * 1024;

    /**
     * Membership doubles as the "keep going" flag for each loop, and it is read and changed from
     * different threads, hence a concurrent set.
     */
    private final Set<HttpURLConnection> connections = ConcurrentHashMap.newKeySet();
    private byte[] uploadChunk;

    /**
     * Fills the upload chunk once with random bytes, so nothing on the way can compress it.
     */
    @Override
    public void start() {
        uploadChunk = new byte[BUFFER_SIZE];
        new Random().nextBytes(uploadChunk);
    }

    /**
     * Drops every open connection: its loop ends at the next chunk, a blocked read fails.
     */
    @Override
    public void stop() {
        for (HttpURLConnection connection : connections) {
            close(connection);
        }
    }

    @Override
    public void download(String url, ProgressListener listener) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            InputStream in = checked(connection).getInputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            // The membership test comes before read, so a stopped download ends without one more
            // read. A read already blocked ends when disconnect makes it fail.
            for (int len; connections.contains(connection) && (len = in.read(buffer)) != -1; ) {
                listener.onProgress(len);
            }
            in.close();
        } finally {
            close(connection);
        }
    }

    @Override
    public void upload(String url, ProgressListener listener) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // The body is streamed with a declared length of exactly UPLOAD_SIZE bytes rather than
            // buffered first.
            connection.setFixedLengthStreamingMode(UPLOAD_SIZE);
            OutputStream out = connection.getOutputStream();
            for (int sent = 0; sent < UPLOAD_SIZE && connections.contains(connection); ) {
                // With 1048576 bytes and 10240-byte chunks, 102 full chunks send 1044480 bytes,
                // and the last write is the remaining 4096.
                int len = Math.min(BUFFER_SIZE, UPLOAD_SIZE - sent);
                out.write(uploadChunk, 0, len);
                sent += len;
                listener.onProgress(len);
            }
            out.close();
            // The status is checked only after the whole body is written; reading the response
            // completes the exchange.
            checked(connection).getInputStream().close();
        } finally {
            close(connection);
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read each give up after 5000 ms, so a silent server ends the transfer with
        // an IOException.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connections.add(connection);
        return connection;
    }

    private HttpURLConnection checked(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new HttpResponseException(code);
        }
        return connection;
    }

    private void close(HttpURLConnection connection) {
        // The connection is removed before disconnect, so a loop on another thread sees it gone at
        // its next check.
        connections.remove(connection);
        connection.disconnect();
    }
}
