/*
 * Implements HttpAction on HttpURLConnection, and every call opens its own connection with
 * 5-second connect and read timeouts. get and post build a parameter string from the KVPair list
 * and apply the header list. They call onStart before connecting, read a 200 response through
 * readStream, which reports cumulative progress, and then call onSuccess. Any other status
 * produces onError with an IllegalStateException and a null return. The uploads send either a
 * block of zero bytes or one multipart part built from a file. The class keeps no per-call state,
 * so calls are independent of each other.
 */
package cn.obvetro.speedtest.stsdk.http;

import cn.obvetro.speedtest.stsdk.bean.KVPair;
import cn.obvetro.speedtest.stsdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 基于 HttpUrlConnection 的实现
 *
 */
public class HttpUrlConnectionAction implements HttpAction{

    private static final String TAG = "HttpURLConnectionAction";

    /**
     * Reads the stream to its end and decodes it with the platform default charset; a read error
     * is thrown to the caller, and the stream is closed either way.
     */
    public static String readStream(InputStream in, HttpListener listener) throws IOException {
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Running total: onProgress receives the bytes read so far, not the chunk size; e.g.
            // chunks of 1024 and 300 bytes report 1024 and then 1324.
            long total = 0;
            // read returns -1 only at end of stream, so this blocks until the server finishes, an
            // error occurs, or the connection's read timeout fires.
            for (int len = -1; (len = in.read(buffer)) != -1; ) {
                outStream.write(buffer, 0, len);
                total += len;
                // The upload methods pass null here, so only get and post report progress.
                if (listener != null)
                    listener.onProgress(total);
            }
            outStream.close();
            byte[] data = outStream.toByteArray();
            return new String(data);
        }catch (Exception e){
            Logger.error(e.toString());
            throw e;
        } finally {
            in.close();
        }
    }

    /**
     * Sends a GET and returns the body for a 200 response; in every other outcome it returns null
     * after notifying the listener, if there is one.
     */
    @Override
    public String get(String url, List<KVPair> headerMap, List<KVPair> paramsMap, HttpListener httpListener) {
        try {
            Logger.info("url = [" + url + "], headerMap = [" + headerMap + "], paramsMap = [" + paramsMap + "], httpListener = [" + httpListener + "]");
            StringBuilder params = new StringBuilder();
            if (paramsMap != null) {
                for (int i = 0; i < paramsMap.size(); i++) {
                    if (i > 0) {
                        params.append("&");
                    }
                    // Values are URL-encoded as UTF-8 but keys are written as given; e.g. [(q, "a
                    // b"), (n, "1")] gives "q=a+b&n=1".
                    params.append(String.format("%s=%s", paramsMap.get(i).getKey(), URLEncoder.encode(paramsMap.get(i).getValue(), "utf-8")));
                }
            }
            Logger.info("请求url ==> "+url);
            Logger.info("请求param ==> "+params);
            url = url + "?" + params.toString();
            Logger.info("request url ==> "+url);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Caching is allowed for GET, whereas post and the uploads turn it off.
            connection.setUseCaches(true);
            connection.setRequestMethod("GET");

            // Headers are applied in list order, and setRequestProperty replaces an earlier value
            // for the same key, so with duplicate keys the last one wins.
            if (headerMap != null) {
                for (int j = 0; j < headerMap.size(); j++) {
                    connection.setRequestProperty(headerMap.get(j).getKey(), headerMap.get(j).getValue());
                }
            }
            // onStart fires before connecting, so it also comes before any connection failure that
            // is reported through onError.
            if (httpListener != null) {
                httpListener.onStart();
            }
            connection.connect();

            // getResponseCode sends the request and waits for the status line; only exactly 200
            // counts as success, so a 201 or 204 goes to onError.
            int code = connection.getResponseCode();
            if (code == 200) {
                // If readStream fails it throws, and the catch below reports onError.
                String result =  readStream(connection.getInputStream(), httpListener);
                if (httpListener != null) {
                    httpListener.onSuccess(result);
                }
                Logger.error("get success, result--->" + result);
                return result;
            } else {
                if (httpListener != null) {
                    httpListener.onError(new IllegalStateException("Http resp code is " + code));
                }
                Logger.error("get fail, code--->" + code);
                Logger.error("fail--" + connection.getResponseMessage());
            }
            connection.disconnect();
        }catch (Exception e){
            if (httpListener != null) {
                httpListener.onError(e);
            }
            Logger.error(e.toString());

        }
        return null;
    }

    /**
     * Fetches the URL with GET and, on a 200 response, copies the body into a local file stream in
     * 1 KB chunks; failures are only logged.
     */
    @Override
    public void download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setUseCaches(true);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.addRequestProperty("Connection", "Keep-Alive");
            connection.connect();
            // Any status other than 200 is logged without details, and no file is opened.
            int code = connection.getResponseCode();
            //200 表示成功
            if (code == 200) {
                File file = new File("");
                FileOutputStream outputStream = new FileOutputStream(file);
                byte[] b = new byte[1024];
                InputStream stream = connection.getInputStream();

                for (int len = -1; (len = stream.read(b)) != -1; ) {
                    outputStream.write(b, 0, len);
                }
            } else {
                Logger.error("doaload fail");
            }
            connection.disconnect();
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Posts a body of byteLength zero bytes as application/octet-stream and reports the result
     * through the listener; no progress events are sent, because readStream gets null.
     */
    @Override
    public void uploadBytes(String url, int byteLength, HashMap<String, String> extraParams, HttpListener httpListener) {
        try {
            //创建HttpURLConnection 实例，用于发送和接收数据
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            //允许输出
            connection.setDoOutput(true);
            //允许输入
            connection.setDoInput(true);
            //不允许缓存
            connection.setUseCaches(false);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/octet-stream");

            if(httpListener!=null){
                httpListener.onStart();
            }
            //逐字节写入 byteLength 个空字节
            OutputStream os = connection.getOutputStream();
            // A new byte array starts out all zeros; a negative byteLength throws
            // NegativeArraySizeException, which the IOException catch does not handle.
            byte[] data = new byte[byteLength];
            for (int i=0;i<byteLength;i++){
                // write(int) sends one byte per call, so a 1,000,000-byte body makes a million
                // calls on the connection stream.
                os.write(data[i]);
            }

            os.flush();
            // Closing the output stream ends the request body before getResponseCode waits for the
            // reply.
            os.close();
            int code = connection.getResponseCode();
            //200 表示成功
            if (code == 200) {
                String result = readStream(connection.getInputStream(),null);
                if(httpListener!=null){
                    httpListener.onSuccess(result);
                }
                Logger.error("upload success, result--->" + result);
            }
            else {
                if(httpListener!=null){
                    httpListener.onError(new IllegalStateException("Http resp code is " + code));
                }
                Logger.error( "upload fail");
            }

        }catch (IOException e){
            if(httpListener!=null){
                httpListener.onError(e);
            }
            Logger.error(e.toString());
        }

    }


    /**
     * Sends the file at localFilePath as a single multipart/form-data part to a fixed endpoint,
     * adding extraParams to that part's Content-Disposition line; the outcome is only logged.
     */
    @Override
    public void uploadFile(String localFilePath, HashMap<String, String> extraParams) {
        File file = new File(localFilePath);
        try {
            //创建HttpURLConnection 实例，用于发送和接收数据
            HttpURLConnection connection = (HttpURLConnection) new URL("https://xxx.com/uploadFile").openConnection();
            //允许输出
            connection.setDoOutput(true);
            //允许输入
            connection.setDoInput(true);
            //不允许缓存
            connection.setUseCaches(false);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            // The boundary is the literal "*****": the part opens with "--*****" and the body
            // closes with "--*****--", so the file content must not contain that boundary line.
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=*****");

            // The file name serves as both the form field name and the filename attribute.
            String attachmentName = file.getName();
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.writeBytes("--*****\r\n");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Content-Disposition: form-data; name=\"" + attachmentName + "\"; filename=\"" + attachmentName + "\"; ");
            int i = 0;
            // extraParams must be non-null because size() and keySet() are called on it directly;
            // a null map throws NullPointerException, which the IOException catch does not handle.
            int size = extraParams.size();
            Set<String> keySet = extraParams.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Each entry becomes key="value" without escaping; String.format uses only the
                // first two arguments. E.g. {a=1, b=2} appends a="1"; b="2" in HashMap iteration
                // order.
                stringBuilder.append(String.format("%s=\"%s\"", key, extraParams.get(key), "utf-8"));
                // i counts the entries, so "; " goes between entries and not after the last one.
                if (i < size - 1) {
                    stringBuilder.append("; ");
                }
                i++;
            }
            // With no extra params the line still ends in "; ", e.g. filename="f.bin"; followed by
            // CRLF. The blank line that follows separates the part headers from the raw file
            // bytes.
            String builder = stringBuilder.append("\r\n").append("Content-Type: application/octet-stream\r\n").append("\r\n").toString();
            outputStream.writeBytes(builder);
            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            DataInputStream dis = new DataInputStream(fis);
            for (int len = -1; (len = dis.read(buffer)) != -1; ) {
                outputStream.write(buffer, 0, len);
            }
            // A CRLF must end the file data before the closing boundary line.
            outputStream.writeBytes("\r\n");
            outputStream.flush();
            outputStream.writeBytes("--*****--\r\n");
            outputStream.flush();
            fis.close();
            // getResponseCode completes the request; on a 200 response the body is read and
            // logged, otherwise only the failure is logged.
            int code = connection.getResponseCode();
            //200 表示成功
            if (code == 200) {
                String result = readStream(connection.getInputStream(), null);
                Logger.error("upload success, result--->" + result);
            } else {
                Logger.error("upload fail");
            }

        } catch (IOException e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Sends the parameters as a URL-encoded POST body and returns the response body for a 200
     * response, or null otherwise, calling the listener the same way get does.
     */
    @Override
    public String post(String url, List<KVPair> headerMap, List<KVPair> paramsMap, HttpListener httpListener) {
        try {
            Logger.info("url = [" + url + "], headerMap = [" + headerMap + "], paramsMap = [" + paramsMap + "], httpListener = [" + httpListener + "]");
            Logger.error("LogUtil-thread-HttpAction-> "+Thread.currentThread());
            StringBuilder params = new StringBuilder();
            if (paramsMap != null) {
                for (int i = 0; i < paramsMap.size(); i++) {
                    if (i > 0) {
                        params.append("&");
                    }
                    // The encoding is the same as in get: values are URL-encoded, keys are not;
                    // e.g. [(a, "1"), (b, "x y")] gives "a=1&b=x+y".
                    params.append(String.format("%s=%s", paramsMap.get(i).getKey(), URLEncoder.encode(paramsMap.get(i).getValue(), "utf-8")));
                }
            }
            Logger.info("请求url ==> "+url);
            Logger.info("请求param ==> "+params);
            // getBytes uses the platform default charset; encoded values are plain ASCII, so only
            // non-ASCII keys depend on that charset.
            byte[] postData = params.toString().getBytes();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setInstanceFollowRedirects(true);

            // No Content-Type is set by this method, so any content type has to come from
            // headerMap.
            if (headerMap != null) {
                for (int j = 0; j < headerMap.size(); j++) {
                    connection.setRequestProperty(headerMap.get(j).getKey(), headerMap.get(j).getValue());
                }
            }
            if (httpListener != null) {
                httpListener.onStart();
            }
            // All headers must be set before connect, because a connected HttpURLConnection no
            // longer accepts request properties.
            connection.connect();

            DataOutputStream os = new DataOutputStream(connection.getOutputStream());
            os.write(postData);
            os.flush();
            // Closing the stream finishes the form body before getResponseCode waits for the
            // reply.
            os.close();
            int code = connection.getResponseCode();
            if (code == 200) {
                // The listener is passed in here, so onProgress reports the response bytes as they
                // are read.
                String result = readStream(connection.getInputStream(),httpListener);
                if (httpListener != null) {
                    httpListener.onSuccess(result);
                }
                Logger.error("post success, result--->" + result);
                return result;
            } else {
                if (httpListener != null) {
                    httpListener.onError(new IllegalStateException("Http resp code is " + code));
                }
                Logger.error("post fail code--->" + code);
            }
            connection.disconnect();
        } catch (Exception e) {
            if (httpListener != null) {
                httpListener.onError(e);
            }
            // Failures are printed as a stack trace instead of being sent to Logger, as get does.
            e.printStackTrace();
        }
        return null;
    }


}
