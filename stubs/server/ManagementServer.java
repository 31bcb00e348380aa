/*
 * Stand-in for the management server, for running and testing the app on this machine: answers
 * every ApiStores call from its own in-memory state plus data.json beside this file (clean rule,
 * ad time rules, ad list, apk info; files/ holds the placeholder downloads), logs one line per
 * request, and carries the push channel (TCP, UTF-8 lines: the device sends
 * "hello <appid> <deviceKey>", the server answers "cid <clientId>" and pushes "msg <id> <json>").
 * Billing: getCleanTimeAndRemaining always answers unpaid (no overdue date, remaining 0).
 * Operator endpoints: POST /push[?cid=..] (JSON body {"kind":..,"kind_data":..}),
 * POST /approve?clientId=<device id>[&status=rejected], GET /state, GET /files/<name>.
 * Run: java -cp <classes>:<gson jar> server.ManagementServer [httpPort=8980] [pushPort=9960]
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ManagementServer {
    private static final Map<String, Socket> clients = new ConcurrentHashMap<>();
    private static final AtomicInteger messageIds = new AtomicInteger();
    private static JsonObject devices = new JsonObject();
    private static JsonObject data;
    private static File dir;
    private static HttpServer http;
    private static ServerSocket pushSocket;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8980;
        int pushPort = args.length > 1 ? Integer.parseInt(args[1]) : 9960;
        start(port, pushPort);
        System.out.println("management server on http port " + port + ", push port " + pushPort + ", data " + dir);
    }

    /** Starts with the push port from the system property push.server.port (default 9960). */
    public static void start(int port) throws IOException {
        start(port, Integer.getInteger("push.server.port", 9960));
    }

    public static synchronized void start(int port, int pushPort) throws IOException {
        dir = dataDir();
        try (InputStream in = new FileInputStream(new File(dir, "data.json"))) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        devices = new JsonObject();
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", ManagementServer::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        pushSocket = new ServerSocket(pushPort);
        ServerSocket ss = pushSocket;
        Thread t = new Thread(() -> accept(ss), "push-accept");
        t.setDaemon(true);
        t.start();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        try {
            if (pushSocket != null) {
                pushSocket.close();
            }
            for (Socket s : clients.values()) {
                s.close();
            }
        } catch (IOException ignored) {
        }
        clients.clear();
    }

    /** A copy of what the devices have sent, by device id. */
    public static synchronized JsonObject state() {
        return devices.deepCopy();
    }

    /** Pushes a payload to every connected device; returns how many got it. */
    public static int push(String json) {
        return push(null, json);
    }

    public static int push(String cid, String json) {
        String line = "msg " + messageIds.incrementAndGet() + " " + JsonParser.parseString(json);
        int n = 0;
        for (Map.Entry<String, Socket> e : clients.entrySet()) {
            if ((cid == null || cid.equals(e.getKey())) && send(e.getValue(), line)) {
                n++;
            }
        }
        log("PUSH " + (cid == null ? "all" : cid) + " -> " + n + ": " + line);
        return n;
    }

    // ------------------------------------------------------------ push channel

    private static void accept(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                Thread t = new Thread(() -> serve(s), "push-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket s) {
        String cid = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                String[] p = line.split(" ");
                if (p.length == 3 && p[0].equals("hello")) {
                    // The same app and device key always get the same client id.
                    cid = UUID.nameUUIDFromBytes((p[1] + " " + p[2]).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
                    clients.put(cid, s);
                    log("PUSH hello " + p[1] + " " + p[2] + " -> cid " + cid);
                    send(s, "cid " + cid);
                }
            }
        } catch (IOException ignored) {
        }
        if (cid != null) {
            clients.remove(cid, s);
            log("PUSH closed " + cid);
        }
    }

    private static boolean send(Socket s, String line) {
        try {
            synchronized (s) {
                OutputStream out = s.getOutputStream();
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ------------------------------------------------------------ HTTP

    private static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String out;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean form = type != null && type.contains("x-www-form-urlencoded");
            if (form) {
                q.putAll(params(body));
            }
            log(ex.getRequestMethod() + " " + path + " " + q + (form || body.isEmpty() ? "" : " " + body.replace('\n', ' ')));
            if (path.startsWith("/files/")) {
                File f = new File(dir, "files/" + path.substring(7));
                if (path.substring(7).matches("[\\w.-]+") && f.isFile()) {
                    try (InputStream in = new FileInputStream(f)) {
                        reply(ex, 200, "application/octet-stream", readAll(in));
                    }
                    return;
                }
                out = null;
            } else {
                JsonElement answer = answer(path, q, body, "http://" + ex.getRequestHeaders().getFirst("Host"));
                out = answer == null ? null : answer.toString();
            }
            if (out == null) {
                code = 404;
                out = "{\"errorMsg\":\"not found\"}";
            }
        } catch (Exception e) {
            code = 400;
            JsonObject err = new JsonObject();
            err.addProperty("errorMsg", String.valueOf(e));
            out = err.toString();
        }
        reply(ex, code, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
    }

    private static synchronized JsonElement answer(String path, Map<String, String> q, String body, String base) {
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".htm", "");
        if (path.contains("/updateParam/")) {
            device(name).add("params", JsonParser.parseString(body));
            return ok("更新成功");
        }
        String clientId = q.get("clientId");
        switch (name) {
            case "init": {
                if (!data.getAsJsonArray("managers").contains(new JsonPrimitive(String.valueOf(q.get("managerId"))))) {
                    return fail("找不到商家");
                }
                JsonObject dev = device(clientId);
                dev.addProperty("managerId", q.get("managerId"));
                dev.addProperty("gtClientId", q.get("gtClientId"));
                if (dev.has("status") && dev.get("status").getAsString().equals("agreed")) {
                    return ok("该设备已经初始化");
                }
                dev.addProperty("status", "applying");
                return ok("设备申请中，请耐心等待");
            }
            case "approve": {
                JsonObject dev = device(clientId);
                String status = q.containsKey("status") ? q.get("status") : "agreed";
                dev.addProperty("status", status);
                JsonObject msg = new JsonObject();
                msg.addProperty("kind", "statusType");
                msg.addProperty("kind_data", '"' + status + '"');
                return ok(String.valueOf(dev.has("gtClientId") ? push(dev.get("gtClientId").getAsString(), msg.toString()) : 0));
            }
            case "push":
                return ok(String.valueOf(push(q.get("cid"), body)));
            case "state":
                return devices.deepCopy();
            case "createBox":
                device(clientId).addProperty("boxes", q.get("number"));
                return ok("success");
            case "updateBox":
                child(device(clientId), "stalls").addProperty(q.get("sn"), q.get("status"));
                return ok("success");
            case "sendPositionNum":
                device(clientId).addProperty("positionNum", q.get("num"));
                return ok("success");
            case "updatePwd": {
                JsonObject dev = device(clientId);
                if (!dev.has("status") || !dev.get("status").getAsString().equals("agreed")) {
                    return fail("设备未连接");
                }
                child(dev, "passwords").addProperty(q.get("pwdType"), q.get("pwd"));
                return ok("更新密码成功");
            }
            case "heart":
            case "addAlarmRecord": {
                JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
                JsonObject dev = device(sent.has("clientId") ? sent.get("clientId").getAsString() : null);
                if (name.equals("heart")) {
                    dev.add("heart", sent);
                } else {
                    list(dev, "alarms").add(sent);
                }
                return ok("success");
            }
            case "cleanReport":
                list(device(clientId), "cleanReports").add(record(q));
                return ok("success");
            case "pushTimeUpdate":
                list(device(clientId), "adReports").add(record(q));
                return ok("success");
            case "getCleanTimeAndRemaining": {
                JsonObject unpaid = new JsonObject();
                unpaid.addProperty("remaining", "0");
                return unpaid;
            }
            case "getTime":
                return ok(now());
            case "cleanRule": {
                String rule = data.get("cleanRule").getAsString();
                return ok(rule.isEmpty() ? "尚未设定清洗规则" : rule);
            }
            case "synTimeRule":
                return ok(data.get("timeRuleId").getAsString());
            case "getTimeRule": {
                JsonElement rules = data.getAsJsonObject("timeRules").get(q.get("id"));
                return ok(rules == null ? "[]" : rules.toString());
            }
            case "getAdNew": {
                JsonArray ads = data.getAsJsonArray("ads").deepCopy();
                for (JsonElement ad : ads) {
                    absolute(ad.getAsJsonObject(), "url", base);
                }
                return ok(ads.toString());
            }
            case "apkinfo":
                return ok(absolute(data.getAsJsonObject("apk").deepCopy(), "downloadUrl", base).toString());
            default:
                return null;
        }
    }

    private static JsonObject device(String id) {
        return child(devices, String.valueOf(id));
    }

    private static JsonObject child(JsonObject o, String key) {
        if (!o.has(key)) {
            o.add(key, new JsonObject());
        }
        return o.getAsJsonObject(key);
    }

    private static JsonArray list(JsonObject o, String key) {
        if (!o.has(key)) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    private static JsonObject record(Map<String, String> q) {
        JsonObject r = new JsonObject();
        q.forEach(r::addProperty);
        r.addProperty("received", now());
        return r;
    }

    private static JsonObject absolute(JsonObject o, String key, String base) {
        String url = o.get(key).getAsString();
        if (url.startsWith("/")) {
            o.addProperty(key, base + url);
        }
        return o;
    }

    private static JsonObject ok(String value) {
        JsonObject r = new JsonObject();
        r.addProperty("data", value);
        return r;
    }

    private static JsonObject fail(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("errorMsg", msg);
        return r;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static void log(String line) {
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + line);
    }

    private static Map<String, String> params(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String kv : s.split("&")) {
                int eq = kv.indexOf('=');
                m.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        return b.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** data.json's folder: system property server.data, else stubs/server under the working or project folder. */
    private static File dataDir() {
        String p = System.getProperty("server.data");
        if (p != null) {
            return new File(p);
        }
        File f = new File("stubs/server");
        try {
            File classes = new File(ManagementServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (File d = classes; !new File(f, "data.json").isFile() && d != null; d = d.getParentFile()) {
                f = new File(d, "stubs/server");
            }
        } catch (Exception ignored) {
        }
        return f;
    }
}
