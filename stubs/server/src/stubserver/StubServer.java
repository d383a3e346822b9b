// Stand-in for the app's outside servers: the object store of the message sync, the account API, the log collector, the page service, the spire ranking and the weather service.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS on 127.0.0.1:4433 and HTTP on 127.0.0.1:8080, both answering every path:
 * "/vfd-messages/..." presigned GETs of the bucket (files under data/), "/api/..." the account API,
 * "/logs..." the log collector, anything else a file under data/web/ (a path without extension gets ".json").
 */
public class StubServer {

    public static final int HTTPS_PORT = 4433;
    public static final int HTTP_PORT = 8080;
    public static final String HTTPS_URL = "https://127.0.0.1:" + HTTPS_PORT;
    public static final String HTTP_URL = "http://127.0.0.1:" + HTTP_PORT;

    public static final String BUCKET = "vfd-messages";
    /** access key -> secret of the bucket's one user; tests may change the secret */
    public static final Map<String, String> S3_USERS = new ConcurrentHashMap<>(Collections.singletonMap("YOUR_S3_ACCESS_KEY", "YOUR_S3_SECRET_KEY"));

    static final File DIR = new File(System.getProperty("stubserver.dir", "stubs/server"));
    /** root of the bucket (data/client/...) and of data/web; tests may point it at a copy */
    public static volatile File dataDir = new File(DIR, "data");

    /** the account API's users by mail */
    public static final Map<String, User> users = new ConcurrentHashMap<>();
    /** every event the log collector received, in order */
    public static final List<Map<String, Object>> logEvents = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    private static final Gson gson = new Gson();
    private static HttpServer http;
    private static HttpsServer https;

    public static class User {
        public String email, password, nationality, prefs;
        public boolean facebook, confirmed;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on " + HTTPS_URL + " and " + HTTP_URL);
        Thread.currentThread().join();
    }

    /** Starts both servers once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (https != null) return;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = "stubserver".toCharArray();
        try (InputStream in = new FileInputStream(new File(DIR, "server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        final HttpServer[] servers = {https, http};
        for (HttpServer s : servers) {
            s.createContext("/", ex -> {
                try {
                    route(ex);
                } finally {
                    ex.close();
                }
            });
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub server");
                t.setDaemon(true);
                return t;
            }));
        }
        // started from a daemon thread, their dispatcher threads are daemons too and never hold the JVM open
        Thread starter = new Thread(() -> {
            for (HttpServer s : servers) s.start();
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    static void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().normalize().getPath();
        if (path.startsWith("/" + BUCKET + "/")) {
            objectStore(ex, path);
        } else if (path.startsWith("/api/")) {
            account(ex, path.substring(5));
        } else if (path.startsWith("/logs")) {
            logs(ex);
        } else {
            String name = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            sendFile(ex, new File(dataDir, "web" + (name.contains(".") ? name : name + ".json")));
        }
    }

    /** Presigned GET: the signature is the HMAC-SHA1 of "GET\n\n\n<Expires>\n/<bucket>/<key>" with the user's secret. */
    static void objectStore(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        String secret = S3_USERS.get(q.get("AWSAccessKeyId"));
        String signature = null;
        if (secret != null) {
            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
                byte[] h = mac.doFinal(("GET\n\n\n" + q.get("Expires") + "\n" + path).getBytes(StandardCharsets.UTF_8));
                signature = Base64.getEncoder().encodeToString(h);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        // Expires is only signed and never compared with the clock, unlike S3, which refuses a
        // presigned URL with 403 once that time has passed; the refusal here is plain text, where
        // S3 sends an XML error document.
        if (signature == null || !signature.equals(q.get("Signature"))) {
            send(ex, 403, "SignatureDoesNotMatch".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        // A key with no file behind it gives an empty 404 here, where S3 sends a NoSuchKey XML
        // error document.
        sendFile(ex, new File(dataDir, path.substring(BUCKET.length() + 2)));
    }

    /** The account API: the caller's JSON in, {"result","code","info"} out. */
    static void account(HttpExchange ex, String op) throws IOException {
        Map<?, ?> r = gson.fromJson(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), Map.class);
        if (r == null) r = Collections.emptyMap();
        String email = (String) r.get("email");
        User u = email == null ? null : users.get(email);
        int code;
        switch (op) {
            case "register":
                String password = (String) r.get("password");
                if (password == null) {
                    code = 502;
                } else if (u != null) {
                    code = u.facebook ? 511 : 504;
                } else {
                    u = new User();
                    u.email = email;
                    u.password = password;
                    u.facebook = "1".equals(r.get("facebook"));
                    u.confirmed = u.facebook;
                    users.put(email, u);
                    code = u.facebook ? 105 : 104;
                }
                break;
            case "login":
                code = u == null || !u.password.equals(r.get("password")) ? 503 : u.confirmed ? 107 : 108;
                break;
            case "changepassword":
                if (u == null || !u.password.equals(r.get("oldpassword")) || r.get("password") == null) {
                    code = 503;
                } else {
                    u.password = (String) r.get("password");
                    code = 103;
                }
                break;
            case "forgotpassword":
                code = u == null ? 508 : !u.confirmed ? 513 : 106;
                break;
            case "resendconfirmationcode":
                code = u == null ? 508 : u.confirmed ? 101 : 102;
                break;
            case "setnationality":
            case "setprefs":
                if (u == null) {
                    code = 508;
                } else {
                    if (op.equals("setprefs")) u.prefs = (String) r.get("prefs");
                    else u.nationality = (String) r.get("nationality");
                    code = 100;
                }
                break;
            default:
                send(ex, 404, new byte[0], "text/plain");
                return;
        }
        Map<String, String> res = new HashMap<>();
        res.put("result", code < 500 ? "ok" : "err");
        res.put("code", String.valueOf(code));
        res.put("info", op + " " + code);
        send(ex, 200, gson.toJson(res).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** The log collector: a capsule {"app","client","ver","events":[...]}; its events are stored. */
    @SuppressWarnings("unchecked")
    static void logs(HttpExchange ex) throws IOException {
        int processed = 0, errors = 0;
        try {
            Map<String, Object> capsule = gson.fromJson(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), Map.class);
            for (Object e : (List<Object>) capsule.get("events")) {
                logEvents.add((Map<String, Object>) e);
                processed++;
            }
        } catch (Exception e) {
            errors = 1;
        }
        send(ex, 200, ("{\"processed\":" + processed + ",\"errors\":" + errors + "}").getBytes(StandardCharsets.UTF_8), "application/json");
    }

    static void sendFile(HttpExchange ex, File f) throws IOException {
        if (!f.isFile()) {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        String type = f.getName().endsWith(".json") ? "application/json" : URLConnection.guessContentTypeFromName(f.getName());
        send(ex, 200, Files.readAllBytes(f.toPath()), type == null ? "application/octet-stream" : type);
    }

    static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
