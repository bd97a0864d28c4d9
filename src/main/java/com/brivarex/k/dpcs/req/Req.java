/*
 * Sends JSON POST or plain GET requests to a backend on a new background thread per call and hands
 * the response body to a callback as one string. sendAlive and login build a JSON body from their
 * arguments and post it, while aliLogin puts its code into the query string of a GET. Each of
 * these wraps the caller's callback in one that logs the body and forwards success or failure.
 * Callbacks run on the worker thread, not on the thread that made the call.
 */
package com.brivarex.k.dpcs.req;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Req {
    private String tanApiHost = "https://tan.api.example";
    private String cApiHost ="https://c.api.example";

    /**
     * The failure half shared by the callback types; StringCallback adds the success path that
     * receives the whole response body.
     */
    public interface Callback{
        void onFaileure();
    }

    public interface StringCallback extends Callback{
        void onSuccess(String str);
    }

    public void sendAlive(String uid,String uuid, String appver, String sysver, String systype, String chan, final StringCallback topCallback){
        // If building the JSON throws, the empty catch leaves this empty string and it is still
        // posted as the body.
        String jsonString="";
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("uuid", uuid);
            json.put("appver", appver);
            json.put("sysver", sysver);
            json.put("systype", systype);
            json.put("chan", chan);
            jsonString = json.toString();
        }catch (Exception e){ }
        Log.e("==============", "jsonString: "+jsonString);


        // The wrapper logs the body and passes it on unchanged; both branches run on the worker
        // thread started by sendHttpRequestPost.
        sendHttpRequestPost(cApiHost+"/app/alive", jsonString, new StringCallback() {
            @Override
            public void onSuccess(String str) {
                Log.e("==============", "onSuccess: "+str );
                topCallback.onSuccess(str);
            }

            @Override
            public void onFaileure() {
                topCallback.onFaileure();
            }
        });
    }

    public void login(String code, final StringCallback topCallback){
        String jsonString="";
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("appid", "YOUR_WECHAT_APP_ID");
            jsonString = json.toString();
        }catch (Exception e){ }
        sendHttpRequestPost(cApiHost+"/wx/account/auth", jsonString, new StringCallback() {
            @Override
            public void onSuccess(String str) {
                Log.e("==============", "onSuccess: "+str );
                topCallback.onSuccess(str);
            }

            @Override
            public void onFaileure() {
                topCallback.onFaileure();
            }
        });
    }

    public void aliLogin(String code, final StringCallback topCallback){
        // The code and appid go into the query string exactly as given, with no encoding step
        // here.
        sendHttpRequestGet(cApiHost+"/user/ali/auth/?code="+code+"&appid=YOUR_ALIPAY_APP_ID", new StringCallback() {
            @Override
            public void onSuccess(String str) {
                Log.e("==============", "onSuccess: "+str );
                topCallback.onSuccess(str);
            }

            @Override
            public void onFaileure() {
                topCallback.onFaileure();
            }
        });
    }


    /**
     * Starts one new thread per call, with 8000 ms connect and read timeouts, and reads the whole
     * body before calling onSuccess.
     */
    public static void sendHttpRequestGet(final String address, final StringCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {


                    URL url = new URL(address);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    // getInputStream throws on HTTP error statuses (4xx/5xx), so those land in the
                    // catch and reach onFaileure.
                    InputStream in = connection.getInputStream();
                    //下面對獲取到的輸入流進行讀取
                    InputStreamReader isr = new InputStreamReader(in, "utf-8");
                    BufferedReader reader = new BufferedReader(isr);
                    StringBuilder response = new StringBuilder();
                    String line;
                    // readLine drops line terminators, so a body of "a\nb" is delivered as "ab".
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    // An exception thrown inside onSuccess is also caught below and reaches
                    // onFaileure.
                    callback.onSuccess(response.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFaileure();
                } finally {
                    // The connection is still null when the URL constructor or openConnection
                    // throws, so disconnect is only called on an opened connection.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }


    /**
     * Writes data as UTF-8 bytes with a JSON content type, then reads the reply like the GET does.
     * Here the reply is decoded with the platform default charset rather than a named one.
     */
    public static void sendHttpRequestPost(final String address, final String data, final StringCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(address);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.setDoInput(true);
                    // HttpURLConnection needs setDoOutput(true) before getOutputStream, or
                    // getOutputStream throws ProtocolException.
                    connection.setDoOutput(true);// 设置该连接是可以输出的。
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    // A null data string throws NullPointerException here, which the catch turns
                    // into onFaileure.
                    out.write(data.getBytes("UTF-8"));
                    out.flush();
                    // Closing the stream ends the request body before getInputStream waits for the
                    // response.
                    out.close();
                    InputStream in = connection.getInputStream();
                    //下面對獲取到的輸入流進行讀取
                    InputStreamReader isr = new InputStreamReader(in);
                    BufferedReader reader = new BufferedReader(isr);
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    callback.onSuccess(response.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFaileure();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

}
