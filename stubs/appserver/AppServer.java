/*
 * Stand-in for the app's own server (the host behind "https://app-api." + XokUtils.getBaseUrl()),
 * which can't be had. It serves every endpoint of EApiService over HTTPS on loopback with real
 * state per tourist token: the token it mints, the privacy password, the secure phone, the SMS
 * codes it "sends" (its SMS gateway is a log line) and the feedback entries.
 *
 * Settings (system properties):
 *   memo.server.port      port to listen on (default 8443)
 *   memo.server.keystore  keystore with the server key (default stubs/appserver/memo-test.jks)
 *   memo.server.version   latest app version the update check reports (default 1.0.0)
 *   memo.server.versionBody / memo.server.mustUpdate  text and "0"/"1" flag of that release
 * Start alone: java -cp <classes + gson> appserver.AppServer [port]
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AppServer {
    public static final String PREFIX = "/gj_app/v1/";
    private static final Logger LOG = Logger.getLogger("appserver");
    private static final char[] PASS = "memotest".toCharArray();
    private static final String[][] AGREEMENTS = {
            // protocolType, page, title
            {"1", "privacy", "隐私政策"},
            {"2", "user", "用户协议"},
            {"7", "sdk", "第三方SDK列表"},
            {"8", "personal", "个人信息收集清单"},
    };

    /** One tourist account. */
    public static final class User {
        public final String token;
        public final int userId;
        public final String createTime;
        public String privacyPassword = "";
        public String secureMobile = "";
        /** phone -> code last "sent" to it for this user; a code is used up by a successful check */
        public final Map<String, String> smsCodes = new LinkedHashMap<>();

        User(String token, int userId, String createTime) {
            this.token = token;
            this.userId = userId;
            this.createTime = createTime;
        }
    }

    /** One stored feedback entry (the fields of EFeedbackBean plus who sent it and when). */
    public static final class Feedback {
        public int id;
        public String token;
        public String content;
        public String contactInformation;
        public String deviceId;
        public String appVersion;
        public String appSource;
        public int feedbackType;
        public String createTime;
    }

    /** One message through the SMS gateway. */
    public static final class Sms {
        public final String phone;
        public final String text;
        public final String code;

        Sms(String phone, String text, String code) {
            this.phone = phone;
            this.text = text;
            this.code = code;
        }
    }

    private static AppServer current;

    private final HttpsServer server;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Feedback> feedback = new ArrayList<>();
    private final List<Sms> smsLog = new ArrayList<>();
    /** request path -> headers of the last request to it */
    private final Map<String, Map<String, String>> lastHeaders = new LinkedHashMap<>();

    private AppServer(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(
                System.getProperty("memo.server.keystore", "stubs/appserver/memo-test.jks"))) {
            keyStore.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASS);
        SSLContext ssl = SSLContext.getInstance("TLS", tlsProvider());
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "appserver");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
    }

    /**
     * Robolectric puts Conscrypt first among the security providers, and then the JDK's own TLS no
     * longer initialises (its EC curve table fails in Conscrypt): where Conscrypt is on the class
     * path the server uses it, else the JDK's.
     */
    private static Provider tlsProvider() throws Exception {
        try {
            return (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return SSLContext.getDefault().getProvider();
        }
    }

    /** Starts a server on the port from memo.server.port (default 8443). */
    public static synchronized AppServer start() throws Exception {
        return start(Integer.getInteger("memo.server.port", 8443));
    }

    public static synchronized AppServer start(int port) throws Exception {
        AppServer s = new AppServer(port);
        s.server.start();
        current = s;
        LOG.info("server stand-in listening on https://127.0.0.1:" + s.getPort() + "/");
        return s;
    }

    /** The server started last, or null. */
    public static synchronized AppServer current() {
        return current;
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
        synchronized (AppServer.class) {
            if (current == this) current = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    // ---- lookups for tests ----

    public synchronized List<String> tokens() {
        return new ArrayList<>(users.keySet());
    }

    public synchronized User user(String token) {
        return users.get(token);
    }

    public synchronized List<Feedback> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized List<Sms> smsLog() {
        return new ArrayList<>(smsLog);
    }

    /** The code in the last SMS sent to phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        for (int i = smsLog.size() - 1; i >= 0; i--) {
            if (smsLog.get(i).phone.equals(phone)) return smsLog.get(i).code;
        }
        return null;
    }

    /** Headers (lower-case names) of the last request to a path such as "gj_app/v1/feedback/add.json". */
    public synchronized Map<String, String> lastHeaders(String path) {
        return lastHeaders.get(path.startsWith("/") ? path : "/" + path);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> headers = new LinkedHashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), String.join(",", v)));
            synchronized (this) {
                lastHeaders.put(path, headers);
            }
            LOG.info(method + " " + ex.getRequestURI() + " token=" + headers.get("token"));
            String cookie = headers.getOrDefault("cookie", "");
            if (!cookie.contains("memo_sid=")) {
                // a session cookie, as the real server's load balancer sets one
                ex.getResponseHeaders().add("Set-Cookie", "memo_sid=" + UUID.randomUUID() + "; Path=/");
            }
            if (method.equals("GET") && path.startsWith("/agreement/")) {
                page(ex, path.substring("/agreement/".length()));
                return;
            }
            if (method.equals("GET") && path.equals("/_state")) {
                send(ex, 200, "application/json; charset=UTF-8", gson.toJson(state()));
                return;
            }
            Map<String, Object> reply = route(method, path, headers, body, ex.getRequestURI().getRawQuery(),
                    headers.getOrDefault("host", "app-api.memo.test"));
            if (reply == null) {
                send(ex, 404, "application/json; charset=UTF-8", gson.toJson(envelope(404, "接口不存在", null)));
            } else {
                send(ex, 200, "application/json; charset=UTF-8", gson.toJson(reply));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=UTF-8", gson.toJson(envelope(500, "服务器错误: " + e, null)));
        }
    }

    /** The reply envelope for a known method + path, or null. */
    private synchronized Map<String, Object> route(String method, String path, Map<String, String> headers,
                                        String body, String query, String host) {
        if (!path.startsWith(PREFIX)) return null;
        String op = method + " " + path.substring(PREFIX.length());
        switch (op) {
            case "POST user/touristsRegisterOrGetInfo.json":
                return getToken(query, headers);
            case "POST protocol/config/getConfig.json":
                return agreements(headers, host);
            case "POST configInfo/list.json":
                return update(json(body), host);
            case "POST feedback/add.json":
                return addFeedback(headers.get("token"), json(body));
            default:
        }
        User user = users.get(headers.getOrDefault("token", ""));
        switch (op) {
            case "POST user/sendAuthSms.json":
            case "POST user/secureSetting/settingSecureMobile.json":
            case "POST user/secureSetting/settingPrivacyPassword.json":
            case "GET user/secureSetting/queryUserSecureSetting.json":
            case "PUT user/secureSetting/resetPrivacyPassword.json":
            case "PUT user/secureSetting/cancelPrivacyPassword.json":
            case "POST user/secureSetting/cancelSecureMobile.json":
                if (user == null) return envelope(501, "请先登录", null);
                break;
            default:
                return null;
        }
        switch (op) {
            case "POST user/sendAuthSms.json":
                return sendSms(user, form(body).get("phoneNumber"));
            case "POST user/secureSetting/settingSecureMobile.json": {
                JsonObject req = json(body);
                String mobile = str(req, "mobile");
                if (!checkCode(user, mobile, str(req, "verifyCode"))) {
                    return envelope(400, "验证码错误", null);
                }
                user.secureMobile = mobile;
                return envelope(200, "设置成功", null);
            }
            case "POST user/secureSetting/settingPrivacyPassword.json": {
                JsonObject req = json(body);
                String pass = str(req, "privacyPassword");
                if (!pass.matches("\\d{4}")) return envelope(400, "请输入4位数字密码", null);
                if (!pass.equals(str(req, "confirmPrivacyPassword"))) {
                    return envelope(400, "两次输入密码不一致", null);
                }
                user.privacyPassword = pass;
                return envelope(200, "设置成功", null);
            }
            case "GET user/secureSetting/queryUserSecureSetting.json": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("privacyPassword", user.privacyPassword);
                data.put("secureMobile", user.secureMobile);
                return envelope(200, "success", data);
            }
            case "PUT user/secureSetting/resetPrivacyPassword.json": {
                if (user.secureMobile.isEmpty()) return envelope(400, "请先设置安全手机", null);
                if (user.privacyPassword.isEmpty()) return envelope(400, "未设置隐私密码", null);
                user.privacyPassword = String.format("%04d", random.nextInt(10000));
                sms(user.secureMobile, "您的隐私箱密码已重置为" + user.privacyPassword, user.privacyPassword);
                return envelope(200, "重置成功", null);
            }
            case "PUT user/secureSetting/cancelPrivacyPassword.json": {
                if (user.privacyPassword.isEmpty() || !user.privacyPassword.equals(str(json(body), "privacyPassword"))) {
                    return envelope(400, "密码错误", null);
                }
                user.privacyPassword = "";
                return envelope(200, "取消成功", null);
            }
            default: { // cancelSecureMobile
                if (user.secureMobile.isEmpty()) return envelope(400, "未设置安全手机", null);
                if (!checkCode(user, user.secureMobile, str(json(body), "verifyCode"))) {
                    return envelope(400, "验证码错误", null);
                }
                // private items become public on unbind, so the privacy password goes with the phone
                user.secureMobile = "";
                user.privacyPassword = "";
                return envelope(200, "解绑成功", null);
            }
        }
    }

    private Map<String, Object> getToken(String query, Map<String, String> headers) {
        String token = form(query).getOrDefault("token", headers.getOrDefault("token", ""));
        User user;
        if (!token.isEmpty()) {
            user = users.get(token);
            if (user == null) return envelope(501, "请先登录", null);
        } else {
            token = UUID.randomUUID().toString().replace("-", "");
            user = new User(token, users.size() + 1, now());
            users.put(token, user);
            LOG.info("new tourist " + user.userId + " token=" + token);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", user.token);
        data.put("userId", user.userId);
        data.put("tourist", true);
        data.put("createTime", user.createTime);
        return envelope(200, "success", data);
    }

    private Map<String, Object> agreements(Map<String, String> headers, String host) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] a : AGREEMENTS) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("channel", headers.getOrDefault("channel", ""));
            e.put("appSource", headers.getOrDefault("reqappsource", ""));
            e.put("protocolType", Integer.parseInt(a[0]));
            e.put("protocolUrl", "https://" + host + "/agreement/" + a[1] + ".html");
            list.add(e);
        }
        return envelope(200, "success", list);
    }

    private void page(HttpExchange ex, String name) throws IOException {
        for (String[] a : AGREEMENTS) {
            if (name.equals(a[1] + ".html")) {
                send(ex, 200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                        + a[2] + "</title></head><body><h1>" + a[2] + "</h1><p>每日备忘录" + a[2]
                        + "（服务端替身页面）。</p></body></html>");
                return;
            }
        }
        send(ex, 404, "text/html; charset=UTF-8", "<html><head><title>404</title></head><body>404</body></html>");
    }

    private Map<String, Object> update(JsonObject req, String host) {
        if (!"version_message_info".equals(str(req, "configKey"))) return envelope(200, "success", null);
        String version = System.getProperty("memo.server.version", "1.0.0");
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("downloadUrl", "https://" + host + "/download/memorandum-" + version + ".apk");
        info.put("mustUpdate", System.getProperty("memo.server.mustUpdate", "0"));
        info.put("versionBody", System.getProperty("memo.server.versionBody", "新版本" + version + "：优化使用体验，修复已知问题"));
        info.put("versionId", version);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", 1);
        data.put("channelName", str(req, "channelName"));
        data.put("appSource", str(req, "appSource"));
        data.put("configKey", str(req, "configKey"));
        data.put("name", "版本更新信息");
        data.put("configValue", gson.toJson(info));
        data.put("lastValues", null);
        data.put("remark", "");
        data.put("type", 1);
        data.put("status", 1);
        data.put("deleted", 0);
        data.put("createTime", now());
        data.put("updateTime", now());
        return envelope(200, "success", data);
    }

    private synchronized Map<String, Object> addFeedback(String token, JsonObject req) {
        Feedback f = gson.fromJson(req, Feedback.class);
        if (f.content == null || f.content.trim().isEmpty()) return envelope(400, "反馈内容不能为空", null);
        if (f.feedbackType != 1 && f.feedbackType != 2 && f.feedbackType != 3 && f.feedbackType != 99) {
            return envelope(400, "反馈类型错误", null);
        }
        f.id = feedback.size() + 1;
        f.token = token == null ? "" : token;
        f.createTime = now();
        feedback.add(f);
        return envelope(200, "success", "感谢您的反馈（编号" + f.id + "）");
    }

    private Map<String, Object> sendSms(User user, String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) return envelope(400, "手机号格式不正确", null);
        String code = String.format("%06d", random.nextInt(1000000));
        user.smsCodes.put(phone, code);
        sms(phone, "您的验证码为" + code, code);
        return envelope(200, "发送成功", null);
    }

    private boolean checkCode(User user, String phone, String code) {
        if (phone.isEmpty() || code.isEmpty() || !code.equals(user.smsCodes.get(phone))) return false;
        user.smsCodes.remove(phone);
        return true;
    }

    /** The SMS gateway: a log line. */
    private void sms(String phone, String text, String code) {
        smsLog.add(new Sms(phone, text, code));
        LOG.info("SMS to " + phone + ": " + text);
    }

    private synchronized Map<String, Object> state() {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("users", users.values());
        s.put("feedback", feedback);
        s.put("sms", smsLog);
        return s;
    }

    private static Map<String, Object> envelope(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    private static JsonObject json(String body) {
        JsonElement e = body.isEmpty() ? null : JsonParser.parseString(body);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        AppServer s = args.length > 0 ? start(Integer.parseInt(args[0])) : start();
        System.out.println("server stand-in on https://127.0.0.1:" + s.getPort() + "/ (Ctrl-C stops it)");
        Thread.currentThread().join();
    }
}
