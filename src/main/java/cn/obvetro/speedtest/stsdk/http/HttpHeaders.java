/*
 * Supplies request headers as KVPair lists, the form that HttpAction's get and post take. A fluent
 * builder appends fixed entries in call order.
 */
package cn.obvetro.speedtest.stsdk.http;

import cn.obvetro.speedtest.stsdk.bean.KVPair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpHeaders {
    /**
     * Returns null, so callers must handle a missing map.
     */
    public static Map<String, String> getDefaultParams() {
        return null;
    }

    public static class HeaderBuilder {
        List<KVPair> headers = new ArrayList<>();


        public HeaderBuilder addJsonContentType() {
            headers.add(new KVPair("Content-Type", "application/json"));
            return this;
        }

        public HeaderBuilder addJsonAccept() {
            headers.add(new KVPair("Accept", "application/json"));
            return this;
        }

        public HeaderBuilder addKeepAlive() {
            headers.add(new KVPair("Connection", "Keep-Alive"));
            return this;
        }

        /**
         * Returns the builder's own list rather than a copy, so later add calls also change a list
         * already returned.
         */
        public List<KVPair> getHeaders() {
            return headers;
        }


    }

}
