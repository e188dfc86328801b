/*
 * 替身：应用自己的 API 服务器 (http://api.service.example)，以及旧版本用的 service.example、tvg.example 两个主机。
 * 只绑定 hosts 文件（stubs/hosts）给 api.service.example 的本机地址，端口默认 80（应用的 URL 不带端口）。
 * 每个回复都由请求和数据文件 stubs/host/api-data.json 算出，外层是 {"status":0,"message":"","data":...}，
 * status 0 表示成功。新版本的 POST 体是 gzip 过的 JSON，旧版本的是表单；GET 的参数在 URL 的 query 里。
 * 单独运行（在项目根目录）：java -cp ... host.ApiServer [端口]
 */
package host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    public static final String DATA_FILE = "stubs/host/api-data.json";
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, String> uuids = new HashMap<>();  // mac + imei -> uuid
    private final Map<String, Long> orders = new HashMap<>();   // uuid -> 会员到期时间
    private int lastLogId = 0;

    private ApiServer(int port) throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), UTF_8), Feature.OrderedField);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.service.example"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("ApiServer on " + InetAddress.getByName("api.service.example").getHostAddress() + ":" + port + ", data " + DATA_FILE);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            JSONObject p = params(ex);
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path + " " + p);
            if (path.startsWith("/apk/")) {
                apk(ex, path.substring("/apk/".length()));
                return;
            }
            Object out;
            switch (path) {
                case "/system/auth":
                    out = auth(p, ex.getRequestHeaders().getFirst("Host"));
                    break;
                case "/system/limited":
                    out = pair("areaLimited", data.getIntValue("areaLimited"));
                    break;
                case "/channel/listAll":
                    out = data.getJSONArray("categories");
                    break;
                case "/category/list":
                    out = categories();
                    break;
                case "/channel/list":
                    out = channels(p.getIntValue("categoryId"));
                    break;
                case "/log/watch":
                    // logId -1 是一次新的播放，给新的 logId；否则是同一次播放的续报
                    int logId = p.getIntValue("logId");
                    out = pair("logId", logId > 0 ? logId : ++lastLogId);
                    break;
                case "/log/pay":
                case "/log/error":
                case "/log/content":
                    out = null;
                    break;
                case "/order/check":
                    Long until = orders.get(p.getString("uuid"));
                    out = pair("status", until != null && until > System.currentTimeMillis() ? 1 : 0);
                    break;
                case "/order/listProduct":
                    out = data.getJSONArray("products");
                    break;
                case "/order/save":
                    JSONObject product = product(p.getString("productId"));
                    if (product == null) {
                        reply(ex, 200, envelope(1, "unknown product", null));
                        return;
                    }
                    String uuid = p.getString("uuid");
                    long from = Math.max(orders.getOrDefault(uuid, 0L), System.currentTimeMillis());
                    orders.put(uuid, from + product.getIntValue("days") * DAY);
                    out = pair("orderId", p.getString("orderId"));
                    break;
                default:
                    reply(ex, 404, envelope(404, "not found", null));
                    return;
            }
            reply(ex, 200, envelope(0, "", out));
        } catch (Exception e) {
            reply(ex, 500, envelope(500, String.valueOf(e), null));
        }
    }

    /** 新版本的 JSON（gzip）、旧版本的表单、GET 的 query 都并成一个 JSONObject */
    private static JSONObject params(HttpExchange ex) throws IOException {
        JSONObject p = new JSONObject(true);
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0 && "gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        String text = new String(body, UTF_8).trim();
        if (text.startsWith("{"))
            p.putAll(JSON.parseObject(text));
        else
            form(text, p);
        return p;
    }

    private static void form(String s, JSONObject p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0)
                p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    /** 新旧两代的 /system/auth：每台设备（mac + imei）一个固定的 uuid，加上数据文件里的版本信息 */
    private JSONObject auth(JSONObject p, String host) {
        JSONObject update = data.getJSONObject("update");
        JSONObject r = new JSONObject(true);
        r.put("uuid", uuids.computeIfAbsent(p.getString("mac") + "|" + p.getString("imei"), k -> UUID.randomUUID().toString()));
        r.put("version", update.getString("version"));
        r.put("desc", update.getString("desc"));
        r.put("url", "http://" + host + "/apk/" + apkName());
        r.put("forceUpdate", update.getIntValue("forceUpdate"));
        r.put("freeTime", update.getIntValue("freeTime"));
        return r;
    }

    /** 与 ActUpdate 存文件的名字一致：TVGO + 版本号 + .apk */
    private String apkName() {
        return "TVGO" + data.getJSONObject("update").getString("version") + ".apk";
    }

    /** 升级包：按数据文件的 apkSize 生成的内容（不是真的 APK） */
    private void apk(HttpExchange ex, String name) throws IOException {
        if (!name.equals(apkName())) {
            reply(ex, 404, envelope(404, "no such file", null));
            return;
        }
        byte[] b = new byte[data.getJSONObject("update").getIntValue("apkSize")];
        byte[] n = name.getBytes(UTF_8);
        for (int i = 0; i < b.length; i++)
            b[i] = n[i % n.length];
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        send(ex, 200, b);
    }

    /** 旧版本的 /category/list：[{id, name}] */
    private JSONArray categories() {
        JSONArray list = new JSONArray();
        for (Object o : data.getJSONArray("categories")) {
            JSONObject c = (JSONObject) o;
            list.add(pick(c, "id", "name"));
        }
        return list;
    }

    /** 旧版本的 /channel/list?categoryId=N：该分类的 [{id, name, url, hdUrl}] */
    private JSONArray channels(int categoryId) {
        JSONArray list = new JSONArray();
        for (Object o : data.getJSONArray("categories")) {
            JSONObject c = (JSONObject) o;
            if (c.getIntValue("id") == categoryId)
                for (Object ch : c.getJSONArray("channelDtos"))
                    list.add(pick((JSONObject) ch, "id", "name", "url", "hdUrl"));
        }
        return list;
    }

    private JSONObject product(String code) {
        for (Object o : data.getJSONArray("products"))
            if (code != null && code.equals(((JSONObject) o).getString("code")))
                return (JSONObject) o;
        return null;
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject r = new JSONObject(true);
        for (String k : keys)
            if (from.containsKey(k))
                r.put(k, from.get(k));
        return r;
    }

    private static JSONObject pair(String key, Object value) {
        JSONObject r = new JSONObject(true);
        r.put(key, value);
        return r;
    }

    private static JSONObject envelope(int status, String message, Object out) {
        JSONObject r = new JSONObject(true);
        r.put("status", status);
        r.put("message", message);
        r.put("data", out);
        return r;
    }

    private static void reply(HttpExchange ex, int code, JSONObject body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        send(ex, code, JSON.toJSONString(body, SerializerFeature.WriteMapNullValue).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] b) throws IOException {
        ex.sendResponseHeaders(code, b.length > 0 ? b.length : -1);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
