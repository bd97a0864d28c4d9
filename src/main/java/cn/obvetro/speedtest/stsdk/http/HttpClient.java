/*
 * Holds the HttpAction given at construction and exposes nothing further.
 */
package cn.obvetro.speedtest.stsdk.http;

public class HttpClient {
    private HttpAction action;

    public HttpClient(HttpAction action) {
        this.action = action;
    }

}
