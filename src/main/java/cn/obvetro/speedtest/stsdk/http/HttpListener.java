/*
 * Callbacks for a request's start, cumulative bytes read, failure, or response body.
 */
package cn.obvetro.speedtest.stsdk.http;

public interface HttpListener {

    void onStart();

    void onProgress(long progress);

    void onError(Exception e);

    void onSuccess(String response);
}
