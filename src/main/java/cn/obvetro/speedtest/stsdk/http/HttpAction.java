/*
 * Defines the HTTP operations the SDK uses: GET and POST that take header and parameter lists and
 * return the body, a download, and byte or file uploads.
 */
package cn.obvetro.speedtest.stsdk.http;

import cn.obvetro.speedtest.stsdk.bean.KVPair;

import java.util.HashMap;
import java.util.List;

public interface HttpAction {
    String get(String url, List<KVPair> headerMap, List<KVPair> paramsMap, HttpListener httpListener);

    void download(String uri);

    void uploadBytes(String uri, int byteLength, HashMap<String, String> extraParams, HttpListener httpListener);

    void uploadFile(String localFilePath, HashMap<String, String> extraParams);

    String post(String url, List<KVPair> headerMap, List<KVPair> paramsMap, HttpListener httpListener);

}
