/*
 * Answers API calls over HTTPS: handle merges the query string with a urlencoded or multipart body
 * into one form map, serves App/download zips before any token check, rejects BEARER endpoints
 * whose token was not issued by a login, and passes every other request to answer. answer fails on
 * any NEED field that is absent or empty, then builds a reply for each known path, and only
 * accepted requests are appended to records, which callers read back through records(). Phone
 * login works only with the six-digit code that ValidatePhonelogin stored for that phone, and the
 * code is dropped once it is used. A path that answer does not know gives 404, and any exception
 * gives 500 with the exception's text. keyStore creates the certificate once and publishes its
 * file through a system property, so the server and trustAll in the same JVM share it, and
 * trustAll's defaults affect only connections made after it runs.
 */
package eteam.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Stands in for the company's web API server (the endpoints ServerHelper names): an HTTPS server on
 * 127.0.0.1 with a self-signed certificate, users from users.json, records kept in memory.
 */
public final class ApiServer {
    private static final String PASS = "eteamstub";
    /** Endpoints answering with "success"; the others answer with "isSuccess". */
    private static final Set<String> SUCCESS = Set.of("login", "ValidatePhonelogin", "user/device", "device/token", "mobile/client");
    /** Endpoints that need the Bearer apiToken handed out at login. */
    private static final Set<String> BEARER = Set.of("UploadFile/Upload", "App/ControlCamera", "Call/SendCallerPushVoip");
    private static final Map<String, String[]> NEED = Map.of(
            "user/device", new String[] {"uuid", "deviceid", "userid"},
            "device/token", new String[] {"uuid", "tokenformat", "token"},
            "mobile/client", new String[] {"mobile_uid"},
            "App/ControlCamera", new String[] {"userId", "cameraOn", "uuid"},
            "App/ScreenShotLog", new String[] {"uuid", "userId", "imgData", "chatId"},
            "Call/SendFinishedCallMsg", new String[] {"_chatId", "_sessionId", "_callerId", "_calleeId", "_eventType"},
            "Call/SendCallerPushVoip", new String[] {"_uuid", "_chatId", "_calleeId", "_sessionId"},
            "debug/writeLog", new String[] {"deviceId", "userId", "message"},
            "ValidatePhonelogin", new String[] {"phone"});

    private final HttpsServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Object> data;
    private final Map<String, List<Map<String, String>>> records = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>(); // apiToken -> empid
    private final Map<String, String> authcodes = new ConcurrentHashMap<>(); // phone -> code
    private final Path uploads;
    private final SecureRandom random = new SecureRandom();

    public static ApiServer start() { return start(0); }

    /** port 0 takes a free port. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private ApiServer(int port) throws Exception {
        String file = System.getProperty("eteam.stub.users", "stubs/server/eteam/stub/users.json");
        data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        uploads = Files.createTempDirectory("eteam-uploads");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore(), PASS.toCharArray());
        // The first provider's TLS: under Robolectric that is Conscrypt, beside which SunJSSE cannot start.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public String apiBase() { return "https://127.0.0.1:" + server.getAddress().getPort() + "/api"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Requests received at an endpoint path such as "user/device", oldest first. */
    public List<Map<String, String>> records(String endpoint) {
        List<Map<String, String>> l = records.get(endpoint);
        if (l == null) return List.of();
        synchronized (l) { return new ArrayList<>(l); }
    }

    /**
     * Makes this JVM's HTTPS clients accept the server: a trust-all default socket factory and
     * host name verifier for HttpsURLConnection, and the server's key store as the default trust
     * store for code that builds its own SSLContext with the platform trust managers.
     */
    public static void trustAll() {
        try {
            keyStore();
            System.setProperty("javax.net.ssl.trustStore", System.getProperty("eteam.stub.keystore"));
            System.setProperty("javax.net.ssl.trustStorePassword", PASS);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            TrustManager[] all = {new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] c, String a) { }
                public void checkServerTrusted(X509Certificate[] c, String a) { }
                public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
            }};
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(null, all, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(c.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier((h, s) -> true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One self-signed key pair per JVM, made by keytool; its file is named by a system property. */
    private static synchronized KeyStore keyStore() throws Exception {
        String p = System.getProperty("eteam.stub.keystore");
        if (p == null || !new File(p).exists()) {
            File f = File.createTempFile("eteam-stub", ".p12");
            f.delete();
            f.deleteOnExit();
            Process k = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                    "-keystore", f.getPath(), "-storepass", PASS, "-keypass", PASS).redirectErrorStream(true).start();
            String out = new String(k.getInputStream().readAllBytes());
            if (k.waitFor() != 0) throw new IOException("keytool: " + out);
            System.setProperty("eteam.stub.keystore", p = f.getPath());
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p)) { ks.load(in, PASS.toCharArray()); }
        return ks;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            Map<String, String> f = form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] file = null;
            if (ct != null && ct.startsWith("multipart/form-data")) {
                String s = new String(body, StandardCharsets.ISO_8859_1);
                for (String part : s.split(Pattern.quote("--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "")))) {
                    int h = part.indexOf("\r\n\r\n");
                    if (h < 0 || part.length() < h + 6) continue;
                    byte[] v = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                    String name = attr(part.substring(0, h), "name"), fileName = attr(part.substring(0, h), "filename");
                    if (fileName != null) { file = v; f.put("fileName", fileName); }
                    else if (name != null) f.put(name, new String(v, StandardCharsets.UTF_8));
                }
            } else {
                f.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            if (path.startsWith("App/download/") && path.endsWith(".zip")) {
                String name = path.substring("App/download/".length(), path.length() - 4);
                if (!name.equals(app().get("resource"))) { send(ex, 404, "application/json", bytes(fail(path, "no such resource"))); return; }
                record(path, f);
                send(ex, 200, "application/zip", resourceZip(name));
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String tokenUser = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
            if (BEARER.contains(path)) {
                if (tokenUser == null) { send(ex, 401, "application/json", bytes(fail(path, "unauthorized"))); return; }
                f.put("tokenUser", tokenUser);
            }
            Map<String, Object> out = answer(path, f, file);
            if (out == null) { send(ex, 404, "application/json", bytes(fail(path, "not found"))); return; }
            send(ex, 200, "application/json; charset=utf-8", bytes(out));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> answer(String path, Map<String, String> f, byte[] file) throws IOException {
        for (String k : NEED.getOrDefault(path, new String[0]))
            if (f.get(k) == null || f.get(k).isEmpty()) return fail(path, "missing " + k);
        Map<String, Object> d = new LinkedHashMap<>();
        switch (path) {
            case "login": {
                Map<String, Object> u;
                if (f.containsKey("phone")) {
                    String code = authcodes.get(f.get("phone"));
                    u = code != null && code.equals(f.get("authcode")) ? user("phone", f.get("phone")) : null;
                    if (u == null) return fail(path, "invalid phone or authcode");
                    authcodes.remove(f.get("phone"));
                } else {
                    u = user("username", f.get("username"));
                    if (u == null || f.get("password") == null || !md5(f.get("password")).equals(u.get("passwordMd5")))
                        return fail(path, "invalid username or password");
                }
                for (String k : new String[] {"empid", "empname", "ext", "deptno", "deptname", "email"}) d.put(k, u.get(k));
                d.put("refreshToken", UUID.randomUUID().toString());
                d.put("apiToken", UUID.randomUUID().toString());
                d.put("accountinfo", "");
                tokens.put((String) d.get("apiToken"), (String) u.get("empid"));
                f.remove("password");
                f.remove("authcode");
                f.put("empid", (String) u.get("empid"));
                break;
            }
            case "ValidatePhonelogin":
                if (user("phone", f.get("phone")) == null) return fail(path, "phone not registered");
                f.put("authcode", String.format("%06d", random.nextInt(1000000)));
                authcodes.put(f.get("phone"), f.get("authcode"));
                break;
            case "user/device":
                if (user("empid", f.get("userid")) == null) return fail(path, "unknown user");
                break;
            case "unixtime":
                d.put("unixTime", System.currentTimeMillis());
                break;
            case "App/CheckUserAppInfo": {
                Map<String, Object> a = app();
                String res = (String) a.get("resource");
                d.put("checkStatus", compare(f.getOrDefault("userAppVer", "0"), (String) a.get("version")) >= 0);
                d.put("version", a.get("version"));
                d.put("alertMsg", a.get("alertMsg"));
                d.put("appUrl", apiBase() + "/App/download/app-" + a.get("version") + ".apk");
                d.put("resCheckStatus", res.equals(f.get("lastFileName")));
                d.put("resUrl", apiBase() + "/App/download/" + res + ".zip");
                break;
            }
            case "App/GoogleIceServer":
                record(path, f);
                return Map.of("isSuccess", true, "data", data.get("iceServers"));
            case "UploadFile/Upload": {
                if (file == null) return fail(path, "missing file");
                Path saved = Files.write(uploads.resolve(UUID.randomUUID() + "-" + Paths.get(f.get("fileName")).getFileName()), file);
                f.put("file", saved.toString());
                f.put("size", String.valueOf(file.length));
                d.put("fileId", saved.getFileName().toString());
                d.put("fileName", f.get("fileName"));
                d.put("size", file.length);
                break;
            }
            case "App/ControlCamera":
                d.put("userId", f.get("userId"));
                d.put("cameraOn", Boolean.parseBoolean(f.get("cameraOn")));
                break;
            case "device/token": case "mobile/client": case "App/ScreenShotLog": case "Call/SendFinishedCallMsg":
            case "Call/SendCallerPushVoip": case "debug/writeLog":
                break;
            default:
                return null;
        }
        record(path, f);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put(SUCCESS.contains(path) ? "success" : "isSuccess", true);
        if (!d.isEmpty()) out.put("data", d);
        return out;
    }

    private static Map<String, Object> fail(String path, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(SUCCESS.contains(path) ? "success" : "isSuccess", false);
        m.put("error", msg);
        m.put("message", msg);
        return m;
    }

    private void record(String path, Map<String, String> f) {
        List<Map<String, String>> l = records.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>()));
        l.add(Collections.unmodifiableMap(new LinkedHashMap<>(f)));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> user(String key, String value) {
        for (Object u : (List<Object>) data.get("users"))
            if (value != null && value.equals(((Map<String, Object>) u).get(key))) return (Map<String, Object>) u;
        return null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> app() { return (Map<String, Object>) data.get("app"); }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0, i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static byte[] resourceZip(String name) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            z.putNextEntry(new ZipEntry("www/"));
            z.closeEntry();
            z.putNextEntry(new ZipEntry("www/index.html"));
            z.write(("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>eTeam</title></head><body><p>" + name
                    + "</p></body></html>\n").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return bo.toByteArray();
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String md5(String s) throws IOException {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static byte[] bytes(Map<String, Object> m) { return Json.write(m).getBytes(StandardCharsets.UTF_8); }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    /** Runs the server standalone: args [port [users.json]]; prints its API base URL. */
    public static void main(String[] args) {
        if (args.length > 1) System.setProperty("eteam.stub.users", args[1]);
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).apiBase());
    }
}
