// Backend stand-in: serves the app's endpoints on 127.0.0.1 from in-memory state seeded by data.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    /** One endpoint: answers the request's obj (null for none), or throws Fail. */
    interface Api {
        Object call(Req r) throws Exception;
    }

    /** A failed request: its rec_code and Chinese rec_msg. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Request parameters (query, form body and the token header) plus the reply message. */
    static class Req {
        final Map<String, String> p;
        String msg = "操作成功";

        Req(Map<String, String> p) {
            this.p = p;
        }

        String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        String need(String key, String label) {
            String v = s(key);
            if (v.isEmpty()) {
                throw new Fail(1, label + "不能为空");
            }
            return v;
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(s(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** Values of indexed keys such as cartItems[0].id, statuses[1], in index order. */
        List<String> indexed(String prefix, String suffix) {
            List<String> out = new ArrayList<>();
            for (int n = 0; p.containsKey(prefix + "[" + n + "]" + suffix); n++) {
                out.add(s(prefix + "[" + n + "]" + suffix));
            }
            return out;
        }
    }

    final Map<String, Api> apis = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();      // token -> member id
    final Map<String, String> codes = new HashMap<>();       // phone + "|" + type -> code
    final Map<String, String> lastCodes = new HashMap<>();   // phone -> last code sent
    final Map<String, byte[]> files = new HashMap<>();       // name -> bytes served at /files/name
    final Random random = new Random();
    /**
     * All tables live in this one JSONObject, parsed at start from data.json with each {base}
     * replaced by this server's own address. Every change is kept only in memory and is lost when
     * the process ends. A persistent backend would keep it.
     */
    JSONObject db;
    String base;
    long nextId = 1000;
    private HttpServer server;
    private ExecutorService executor;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        BackendServer s = start(port);
        System.out.println("backend stand-in on " + s.base + " (member 13800000000 / 123456)");
    }

    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer();
            s.base = "http://127.0.0.1:" + port + "/";
            s.db = new JSONObject(loadData().replace("{base}", s.base));
            Account.install(s);
            Tourism.install(s);
            Mall.install(s);
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.server.createContext("/", s::handle);
            s.executor = Executors.newCachedThreadPool();
            s.server.setExecutor(s.executor);
            s.server.start();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code sent to this phone, or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    void api(String key, Api api) {
        apis.put(key, api);
    }

    /** data.json: system property backend.data, else beside the sources, else on the class path. */
    private static String loadData() throws IOException {
        String[] paths = {System.getProperty("backend.data", ""), "stubs/server/data.json", "data.json",
                "../stubs/server/data.json"};
        for (String path : paths) {
            if (!path.isEmpty() && new File(path).isFile()) {
                return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            }
        }
        for (String res : new String[]{"/data.json", "/backend/data.json"}) {
            try (InputStream in = BackendServer.class.getResourceAsStream(res)) {
                if (in != null) {
                    return new String(readAll(in), StandardCharsets.UTF_8);
                }
            }
        }
        throw new IOException("data.json not found (set -Dbackend.data=path)");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            // web pages of the app (goods detail, logistics) carry the session token in this header
            String token = ex.getRequestHeaders().getFirst("token");
            if (token != null) {
                params.put("token", token);
            }
            System.out.println(ex.getRequestMethod() + " /" + path + " " + shorten(params));
            if (path.startsWith("files/")) {
                byte[] data = file(path.substring(6));
                send(ex, data == null ? 404 : 200, contentType(path), data == null ? new byte[0] : data);
                return;
            }
            Req r = new Req(params);
            String html = Pages.page(this, path, r);
            if (html != null) {
                send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Api api = apis.get(path);
            JSONObject reply = new JSONObject();
            if (api == null) {
                reply.put("rec_code", 404).put("rec_msg", "接口不存在：" + path);
                send(ex, 404, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            try {
                Object obj;
                // A single lock on the server runs every endpoint one at a time. This is why
                // handlers can change db and the token and code maps without locking of their own.
                synchronized (this) {
                    obj = api.call(r);
                }
                reply.put("rec_code", 0).put("rec_msg", r.msg).put("obj", obj == null ? new JSONObject() : obj);
            } catch (Fail f) {
                reply.put("rec_code", f.code).put("rec_msg", f.getMessage()).put("obj", new JSONObject());
            } catch (Exception e) {
                e.printStackTrace();
                reply.put("rec_code", 500).put("rec_msg", "服务器错误：" + e).put("obj", new JSONObject());
            }
            if (reply.optInt("rec_code") != 0) {
                System.out.println("  -> " + reply.optInt("rec_code") + " " + reply.optString("rec_msg"));
            }
            send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String shorten(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            String v = e.getValue();
            sb.append(e.getKey()).append('=').append(v.length() > 40 ? v.substring(0, 20) + "…(" + v.length() + ")" : v)
                    .append(' ');
        }
        return sb.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- files

    /** Keeps a base64 image sent by the app and answers its url. */
    String saveFile(String base64, String ext, String label) {
        if (base64.isEmpty()) {
            throw new Fail(1, label + "不能为空");
        }
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(base64.replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            throw new Fail(1, label + "格式不正确");
        }
        String name = id() + "." + (ext.isEmpty() ? "jpg" : ext.replaceAll("[^A-Za-z0-9]", ""));
        files.put(name, data);
        return base + "files/" + name;
    }

    /** A kept file, else a placeholder picture for an image name (the seeded pictures) or placeholder bytes for an apk. */
    private synchronized byte[] file(String name) {
        byte[] data = files.get(name);
        if (data == null && name.matches("[\\w.-]+\\.(png|jpg|jpeg)")) {
            data = Pictures.placeholder(name);
        } else if (data == null && name.matches("[\\w.-]+\\.apk")) {
            data = "stand-in apk, not installable".getBytes(StandardCharsets.UTF_8);
        }
        return data;
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        }
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (p.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- state helpers

    String id() {
        return String.valueOf(++nextId);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A number such as an order number: prefix + time + the next id. */
    String serial(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmm").format(new Date()) + id();
    }

    /** The rows of a table in data.json (created empty when absent). */
    List<JSONObject> rows(String table) throws JSONException {
        JSONArray a = db.optJSONArray(table);
        if (a == null) {
            a = new JSONArray();
            db.put(table, a);
        }
        List<JSONObject> out = new ArrayList<>();
        for (int n = 0; n < a.length(); n++) {
            out.add(a.optJSONObject(n));
        }
        return out;
    }

    JSONObject insert(String table, JSONObject row) throws JSONException {
        rows(table);
        db.optJSONArray(table).put(row);
        return row;
    }

    void delete(String table, JSONObject row) throws JSONException {
        JSONArray a = db.optJSONArray(table);
        for (int n = 0; a != null && n < a.length(); n++) {
            if (a.opt(n) == row) {
                a.remove(n);
                return;
            }
        }
    }

    JSONObject find(String table, String id) throws JSONException {
        for (JSONObject row : rows(table)) {
            if (row.optString("id").equals(id)) {
                return row;
            }
        }
        return null;
    }

    JSONObject need(String table, String id, String what) throws JSONException {
        JSONObject row = find(table, id);
        if (row == null) {
            throw new Fail(1, what + "不存在");
        }
        return row;
    }

    /** Rows whose key equals value. */
    List<JSONObject> where(String table, String key, String value) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows(table)) {
            if (row.optString(key).equals(value)) {
                out.add(row);
            }
        }
        return out;
    }

    /** A row of the member's own, by id (other members' rows count as missing). */
    JSONObject mine(String table, String id, JSONObject member, String what) throws JSONException {
        JSONObject row = find(table, id);
        if (row == null || !row.optString("memberId").equals(member.optString("id"))) {
            throw new Fail(1, what + "不存在");
        }
        return row;
    }

    /** The member of the request's token; 1014 for a token it doesn't know. */
    JSONObject me(Req r) throws JSONException {
        // Tokens exist only in the in-memory map, so after a restart every token the app still
        // holds is answered with 1014, and the member must log in again.
        String memberId = tokens.get(r.s("token"));
        JSONObject member = memberId == null ? null : find("members", memberId);
        if (member == null) {
            throw new Fail(1014, "登录已失效，请重新登录");
        }
        return member;
    }

    /** A paged list: {content, totalElements, totalPages, number, size}, page 0-based. */
    static JSONObject page(Req r, List<?> all) throws JSONException {
        int size = Math.max(1, r.i("size", 20));
        int page = Math.max(0, r.i("page", 0));
        JSONObject o = new JSONObject();
        o.put("content", slice(r, all));
        o.put("totalElements", all.size());
        o.put("totalPages", (all.size() + size - 1) / size);
        o.put("number", page);
        o.put("size", size);
        return o;
    }

    /** The requested page of a list as a plain array (the whole list when no page is sent). */
    static JSONArray slice(Req r, List<?> all) {
        JSONArray out = new JSONArray();
        int size = r.p.containsKey("page") || r.p.containsKey("size") ? Math.max(1, r.i("size", 20)) : all.size();
        int from = Math.max(0, r.i("page", 0)) * size;
        for (int n = from; n < all.size() && n < from + size; n++) {
            out.put(all.get(n));
        }
        return out;
    }

    static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    /** Sorts rows by a date key, newest first; rows of the same second by id, newest first. */
    static List<JSONObject> newestFirst(List<JSONObject> list, String dateKey) {
        list.sort((a, b) -> {
            int byDate = b.optString(dateKey).compareTo(a.optString(dateKey));
            return byDate != 0 ? byDate : Long.compare(b.optLong("id"), a.optLong("id"));
        });
        return list;
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String code6(Random random) {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
