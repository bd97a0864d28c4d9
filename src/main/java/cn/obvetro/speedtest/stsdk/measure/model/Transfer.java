package cn.obvetro.speedtest.stsdk.measure.model;

import java.io.IOException;

/**
 * One way of moving test data to and from a server. Each onProgress call reports the bytes of
 * one chunk, not a running total.
 */
public interface Transfer {

    /**
     * Called before any transfer. HttpTransfer prepares its upload data here.
     */
    void start();

    /**
     * Ends the transfers in flight; later transfers still run.
     */
    void stop();

    void download(String url, ProgressListener listener) throws IOException;

    /**
     * Progress arrives chunk by chunk while the body is sent.
     */
    void upload(String url, ProgressListener listener) throws IOException;

    interface ProgressListener {
        void onProgress(long bytes);
    }
}
