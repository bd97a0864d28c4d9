/*
 * Stand-in for the backends that the app and its speed-test SDK reach at fixed HTTPS hosts, none
 * of which can be had here: c.api.example (heartbeat, WeChat and Alipay sign-in),
 * forge.sdkhost.example (the SDK's licence check), nodes.sdkhost.example (server list and the test
 * server itself) and stats.example (result store). One HTTPS server on 127.0.0.1:443 answers for
 * all four names; stubs/hosts points them here and stubs/standin.p12 holds its self-signed
 * certificate. The sign-in services only make a user out of the code they are sent, and the
 * licence server always refuses.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendStandIn {
    public static final String TEST_SERVER = "https://nodes.sdkhost.example";
    public static final int DOWNLOAD_SIZE = 1024 * 1024;

    /** A request as received: path, query and form or JSON fields together, time of arrival. */
    public static class Received {
        public final String path;
        public final Map<String, String> params;
        public final long at = System.currentTimeMillis();

        Received(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    private static BackendStandIn running;

    private final List<Received> received = new CopyOnWriteArrayList<>();
    /** The heartbeat's next period in seconds; null leaves "next" out of the answer. */
    public volatile Long next;
    /** The code that /sdk answers with; its HTTP status, to let the request itself fail. */
    public volatile int listCode = 0;
    public volatile int listStatus = 200;
    /** A pause between the chunks of /download, to keep a download in flight. */
    public volatile long chunkDelayMs = 0;
    /** The HTTP status of the sign-in services' answers, to let the request itself fail. */
    public volatile int authStatus = 200;
    /** How long each /ping takes; how many of the next pings send their head but never a body. */
    public volatile long pingDelayMs = 0;
    public volatile int pingStalls = 0;

    /** Starts the one server of this JVM, or hands back the one already running. */
    public static synchronized BackendStandIn start() throws Exception {
        if (running == null) {
            running = new BackendStandIn();
            running.listen(System.getProperty("javax.net.ssl.trustStore"),
                    System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
        }
        return running;
    }

    public List<Received> received(String path) {
        List<Received> found = new ArrayList<>();
        for (Received r : received) {
            if (r.path.equals(path)) {
                found.add(r);
            }
        }
        return found;
    }

    private void listen(String keyStoreFile, char[] password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, "");
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException, InterruptedException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String text = new String(body, StandardCharsets.UTF_8);
        if (text.startsWith("{")) {
            JSONObject json = new JSONObject(text);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, json.getString(key));
            }
        } else if (!path.equals("/upload")) {
            parseForm(text, params);
        }
        received.add(new Received(path, params));

        switch (path) {
            case "/download": {
                exchange.sendResponseHeaders(200, DOWNLOAD_SIZE);
                OutputStream out = exchange.getResponseBody();
                byte[] chunk = new byte[16 * 1024];
                for (int sent = 0; sent < DOWNLOAD_SIZE; sent += chunk.length) {
                    out.write(chunk, 0, Math.min(chunk.length, DOWNLOAD_SIZE - sent));
                    out.flush();
                    if (chunkDelayMs > 0) {
                        Thread.sleep(chunkDelayMs);
                    }
                }
                break;
            }
            case "/ping":
                Thread.sleep(pingDelayMs);
                if (pingStalls > 0) {
                    pingStalls--;
                    exchange.sendResponseHeaders(200, 1);
                    Thread.sleep(6000);
                    break;
                }
                reply(exchange, 200, "");
                break;
            case "/upload":
                reply(exchange, 200, "");
                break;
            case "/app/alive": {
                JSONObject data = new JSONObject();
                if (next != null) {
                    data.put("next", next.longValue());
                }
                reply(exchange, 200, new JSONObject().put("rtn", 0).put("msg", "").put("data", data).toString());
                break;
            }
            case "/wx/account/auth":
            case "/user/ali/auth/":
                reply(exchange, authStatus, user(params.get("code")).toString());
                break;
            case "/api/v2/sdk/app/check":
                reply(exchange, 200, new JSONObject().put("code", 10020)
                        .put("message", "app key is not registered").toString());
                break;
            case "/sdk": {
                JSONObject server = new JSONObject().put("id", "1").put("host", "nodes.sdkhost.example")
                        .put("city", "Loopback").put("sponsor", "stand-in")
                        .put("pingUrl", TEST_SERVER + "/ping")
                        .put("downloadUrl", TEST_SERVER + "/download")
                        .put("uploadUrl", TEST_SERVER + "/upload");
                reply(exchange, listStatus, new JSONObject().put("code", listCode).put("message", "")
                        .put("data", new JSONArray().put(server)).toString());
                break;
            }
            case "/api/v2/result/store":
                reply(exchange, 200, "{\"code\":0}");
                break;
            default:
                reply(exchange, 404, "");
        }
    }

    /** A user made from the sign-in code; an empty code is refused. */
    private static JSONObject user(String code) throws JSONException {
        if (code == null || code.isEmpty()) {
            return new JSONObject().put("rtn", 40029).put("msg", "invalid code");
        }
        JSONObject user = new JSONObject().put("uid", "uid-" + code).put("openid", "openid-" + code)
                .put("nick", "nick-" + code).put("headimgurl", "https://c.api.example/avatar/" + code)
                .put("phone", "phone-" + code).put("owcode", "owcode-" + code).put("rkey", "rkey-" + code);
        return new JSONObject().put("rtn", 0).put("msg", "").put("data", user);
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
    }
}
