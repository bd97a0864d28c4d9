/*
 * Lists HTTP verbs, each keeping its request-method string in a public field.
 */
package cn.obvetro.speedtest.stsdk.http;

public enum HttpMethod {
    GET("GET"),POST("POST"),PUT("PUT");
    public String value;

    HttpMethod(String value) {
        this.value = value;
    }
}
