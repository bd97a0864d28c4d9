/*
 * IOException that carries an HTTP status code, shown only through toString; for example, 404
 * gives "Http response is exp with code: 404".
 */
package cn.obvetro.speedtest.stsdk.http.error;

import java.io.IOException;

public class HttpResponseException extends IOException {
    private int responseCode;
    public HttpResponseException(int responseCode){
        this.responseCode=responseCode;
    }


    @Override
    public String toString() {
        return "Http response is exp with code: "+responseCode;
    }
}
