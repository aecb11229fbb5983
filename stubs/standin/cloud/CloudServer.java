/*
 * Stand-in for the app's cloud, which can't be had here: one local HTTP server (the JDK's
 * com.sun.net.httpserver) answering every host in carnet.json (TimaConfig.hosts() and the settings
 * added for the fixed addresses). It does the work from the requests it gets and keeps its state in
 * memory: users, SMS codes, tokens, profiles, vehicles, VIP orders and invoices (Accounts), topics
 * and comments (Community), uploads, banners, notices, ads, the upgrade check and this class's pages.
 * Sign-in, billing and the ad server are plain stand-ins: codes and tokens are issued for the requests
 * received, an order stays unpaid until a test's own call marks it paid, ads come from a small list.
 *
 * Start: java standin.cloud.CloudServer [port] (default 18080; every request and answer is logged to
 * stdout), or CloudServer.start(0) in a test. Stand-in-only paths, for tests and runs:
 *   GET  /standin/sms/last?phone=P            last SMS code sent to P (text/plain)
 *   POST /standin/orders/paid?orderNo=N       marks order N paid (merchantTradeNo of the pay answer)
 *   POST /standin/carrier/token?phone=P       a one-click token for P: {"token","authCode"}
 *   POST /standin/notices                     adds a notice (NoticeDto JSON, optional "tags":[...])
 *   POST /standin/apk?versionName=&versionCode=&specVersion=&force=0|1&apkStatus=1|2  body = APK
 *
 * Paths chosen here for callers the tree misses (their writers use the same):
 *   sns.dao.api.ApiManager (HOST_COMMUNITY), userToken as a query parameter:
 *     GET  /topicApi/topic/hot|new|official?pageSize=&categoryId=&cursorId=   -> Response.Topics
 *     GET  /topicApi/topic/info?topicId=                                      -> Response.TopicInfo
 *     GET  /topicApi/comment/list?pageSize=&curPage=(1 first)&topicId=        -> Response.Comments
 *     GET  /topicApi/adInformation/list?userToken=                            -> GetAdInformationList
 *     POST /topicApi/topic/add (AddTopic2), /topicApi/comment/save (Request.SaveComment),
 *          /topicApi/topic/praise (Request.TopicId)                           -> Response
 *     GET  /topicApi/uploadToken?userToken=&nameSpace=   (called by UserProfileActivity)
 *   sns2.api.ApiManager / ApiManagerMG (HOST_DOMAIN_MG2), userToken as a header:
 *     POST /carNet/sc/mg/sns2/browseRecord (BrowseRecordRequest)
 *     PUT  /carNet/sc/mg/sns2/user/info (UpdateUserInfoRequest)
 *     GET  /carNet/sc/mg/sns2/user/mine -> MineInfoResponse; GET .../user/man?userId= -> ManInfoResponse
 *     GET  /carNet/sc/mg/sns2/forum/list?cursor=&size=[&topicForumNo=][&userId=] -> Forum0ListResponse
 *     GET  /carNet/sc/mg/sns2/forum/detail?id= -> Forum1DataBean
 *     POST /carNet/sc/mg/sns2/forum/agree (TopicAgreeRequest), .../forum/report (ReportRequest)
 *     GET  /carNet/sc/mg/sns2/comment/list?topicId=&cursor=&size= -> CommentsListResponse
 *     POST /carNet/sc/mg/sns2/comment/publish (PublishCommentRequest)
 *     GET  /carNet/sc/mg/sns2/topic/list?current=&size= -> TopicListResponse;
 *     GET  .../topic/detail?no= -> TopicDetailResponse; POST .../topic/follow (TopicFollowRequest)
 *     GET  /carNet/sc/mg/sns2/category/list -> TopicCategoryResponse
 *     GET  /carNet/sc/mg/sns2/adInformation/list -> GetAdInformationListResponse;
 *     POST .../adInformation/mark (InformationMarkRequest)
 *   plugin.api.MgPluginApiManager: POST HOST_DOMAIN_MG2 /carNet/sc/mg/signIn4Plugin
 *   qiangyou.QyApiManager (HOST_QY) uses its own paths: GET /qy/acct/info, /qy/index/page,
 *     /qy/event/score (timesOver after the day's maxTimes), /qy/event/rules.
 *   app ad library (AdBean/AdRuleConfig): POST HOST_AD /v1/api/sdk/ad/p, body = Base64 of the filled
 *     query; answer {"code":200,"data":Base64 of {title,icon,frequency,creatives:[...]}}.
 * Qiniu: form upload (POST / multipart) and resumable upload (mkblk/bput/mkfile) at the upload host
 * HOST_QINIU_UP; stored objects are served at /files/<key> with Range.
 */
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class CloudServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Random RANDOM = new Random();

    /** A failed call: answered as the envelope {returnSuccess:false, returnErrCode, returnErrMsg}. */
    static class Fail extends Exception {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A non-JSON answer. */
    static class Answer {
        int status = 200;
        String type;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Answer text(int status, String type, String s) {
            return new Answer(status, type, s.getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Route {
        Object serve(Req r) throws Exception;
    }

    static class Req {
        final String method, path;
        final Map<String, String> query = new HashMap<>();
        final Headers headers;
        final byte[] body;
        final String remote;
        private JsonObject json;

        Req(HttpExchange ex, byte[] body) {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            headers = ex.getRequestHeaders();
            this.body = body;
            remote = ex.getRemoteAddress().getAddress().getHostAddress();
            parseForm(ex.getRequestURI().getRawQuery(), query);
        }

        JsonObject json() {
            if (json == null) {
                try {
                    JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    json = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                } catch (RuntimeException e) {
                    json = new JsonObject();
                }
            }
            return json;
        }

        /** A value from the JSON body, else from the query. */
        String s(String name) {
            JsonElement e = json().get(name);
            if (e != null && !e.isJsonNull()) {
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return query.get(name);
        }

        long l(String name, long def) {
            String v = s(name);
            try {
                return v == null || v.isEmpty() ? def : (long) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String need(String name) throws Fail {
            String v = s(name);
            if (v == null || v.trim().isEmpty()) {
                throw new Fail("VC_0001", "missing " + name);
            }
            return v;
        }

        /** The user token: the userToken header, query parameter or body field. */
        String token() {
            String t = headers.getFirst("userToken");
            return t != null ? t : s("userToken");
        }

        /** This server as the client reached it, e.g. http://127.0.0.1:18080. */
        String base() {
            String host = headers.getFirst("Host");
            return "http://" + (host == null ? "127.0.0.1" : host);
        }
    }

    private final HttpServer http;
    private final boolean log;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> prefixRoutes = new LinkedHashMap<>();
    /** The app's carnet.json, when found: the SMS/WeChat keys to check and the Troy env template. */
    final JsonObject carnet;
    final Accounts accounts;
    final Community community;
    final Content content;
    /** Stored objects (uploads, APKs) by key, served at /files/<key>. */
    final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();

    private CloudServer(int port, boolean log) throws IOException {
        this.log = log;
        carnet = readCarnet();
        accounts = new Accounts(this);
        community = new Community(this);
        content = new Content(this);
        accounts.register(this);
        community.register(this);
        content.register(this);
        route("POST /", this::formUpload);
        prefix("POST /mkblk/", withUpToken(this::mkblk));
        prefix("POST /bput/", withUpToken(this::bput));
        prefix("POST /mkfile/", withUpToken(this::mkfile));
        prefix("GET /files/", r -> serveBytes(r, files.get(r.path.substring(7)), r.path));
        prefix("GET /img/", this::image);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "cloud-standin");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
    }

    public static CloudServer start(int port) throws IOException {
        return new CloudServer(port, false);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CloudServer s = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080, true);
        System.out.println("[cloud] stand-in listening on http://127.0.0.1:" + s.port());
    }

    void route(String key, Route r) {
        routes.put(key, r);
    }

    void prefix(String key, Route r) {
        prefixRoutes.put(key, r);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        Req r = new Req(ex, body);
        Route route = routes.get(r.method + " " + r.path);
        if (route == null) {
            for (Map.Entry<String, Route> e : prefixRoutes.entrySet()) {
                if ((r.method + " " + r.path).startsWith(e.getKey())) {
                    route = e.getValue();
                    break;
                }
            }
        }
        Object out;
        try {
            synchronized (this) {
                out = route == null ? Answer.text(404, "application/json",
                        "{\"returnSuccess\":false,\"returnErrCode\":\"404\",\"returnErrMsg\":\"no such path\"}")
                        : route.serve(r);
            }
        } catch (Fail f) {
            out = fail(f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            out = Answer.text(500, "text/plain", String.valueOf(e));
        }
        Answer a = out instanceof Answer ? (Answer) out
                : Answer.text(200, "application/json;charset=utf-8", GSON.toJson(out));
        for (Map.Entry<String, String> h : a.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", a.type);
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(RANDOM.nextLong()));
        if (log) {
            System.out.println("[cloud] " + r.method + " " + ex.getRequestURI() + " " + shorten(body, r)
                    + "\n[cloud]   -> " + a.status + " " + shorten(a.body, null));
        }
        boolean head = "HEAD".equals(r.method);
        ex.sendResponseHeaders(a.status, head || a.body.length == 0 ? -1 : a.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) {
                os.write(a.body);
            }
        }
    }

    private static String shorten(byte[] b, Req r) {
        if (b.length == 0) {
            return "";
        }
        String type = r == null ? "" : String.valueOf(r.headers.getFirst("Content-Type"));
        if (type.startsWith("multipart") || type.startsWith("application/octet") || b[0] == (byte) 0x89) {
            return "<" + b.length + " bytes>";
        }
        String s = new String(b, StandardCharsets.UTF_8);
        return s.length() > 400 ? s.substring(0, 400) + "..." : s;
    }

    // ---- envelope and JSON helpers ----

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("returnSuccess", true);
        return o;
    }

    static JsonObject fail(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("returnSuccess", false);
        o.addProperty("returnErrCode", code);
        o.addProperty("returnErrMsg", msg);
        return o;
    }

    /** {k1: v1, k2: v2, ...} with each value turned into JSON by Gson. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        return with(o, kv);
    }

    static JsonObject with(JsonObject o, Object... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static String hex(String algorithm, byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String s) {
        return hex("MD5", s.getBytes(StandardCharsets.UTF_8));
    }

    static String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        return sb.toString();
    }

    static String urlSafeB64(String s) {
        return Base64.getUrlEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                into.put(pair, "");
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static JsonObject readCarnet() {
        File f = new File(System.getProperty("standin.carnet", "src/main/assets/carnet.json"));
        try {
            String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
            return s.startsWith("{") ? JsonParser.parseString(s).getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** A key of carnet.json's "keys", or null when the config isn't at hand. */
    String key(String name) {
        if (carnet == null || !carnet.has("keys") || !carnet.getAsJsonObject("keys").has(name)) {
            return null;
        }
        return carnet.getAsJsonObject("keys").get(name).getAsString();
    }

    // ---- stored objects, images ----

    static Answer serveBytes(Req r, byte[] data, String name) {
        if (data == null) {
            return Answer.text(404, "text/plain", "not found");
        }
        String n = name.toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".gif") ? "image/gif" : n.endsWith(".mp4") ? "video/mp4"
                : n.endsWith(".apk") ? "application/vnd.android.package-archive" : sniff(data);
        String range = r.headers.getFirst("Range");
        Answer a;
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            int start = se[0].isEmpty() ? Math.max(0, data.length - Integer.parseInt(se[1])) : Integer.parseInt(se[0]);
            int end = se[0].isEmpty() || se[1].isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(se[1]));
            if (start >= data.length) {
                a = new Answer(416, type, new byte[0]);
                a.headers.put("Content-Range", "bytes */" + data.length);
                return a;
            }
            byte[] part = new byte[end - start + 1];
            System.arraycopy(data, start, part, 0, part.length);
            a = new Answer(206, type, part);
            a.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        } else {
            a = new Answer(200, type, data);
        }
        a.headers.put("Accept-Ranges", "bytes");
        return a;
    }

    /** The type of an object stored without an extension (uploads keyed by their hash), from its first bytes. */
    private static String sniff(byte[] d) {
        String head = new String(d, 0, Math.min(12, d.length), StandardCharsets.ISO_8859_1);
        return head.startsWith("\u0089PNG") ? "image/png" : head.startsWith("\u00ff\u00d8") ? "image/jpeg"
                : head.startsWith("GIF8") ? "image/gif" : head.length() > 7 && head.substring(4, 8).equals("ftyp") ? "video/mp4"
                : "application/octet-stream";
    }

    /** GET /img/WxH/RRGGBB.png: a solid PNG of that size and colour, the art of banners, ads and logos. */
    private Object image(Req r) throws IOException {
        String[] p = r.path.substring(5).replace(".png", "").split("/");
        String[] wh = p[0].split("x");
        return serveBytes(r, png(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), Integer.parseInt(p[1], 16)), ".png");
    }

    static String img(String base, int w, int h, String rgb) {
        return base + "/img/" + w + "x" + h + "/" + rgb + ".png";
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, w);
        writeInt(ihdr, h);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // ---- Qiniu upload host ----

    /** Issues a Qiniu upload token: ak:sign:urlsafeBase64({scope, deadline}), as the SDK parses it. */
    String uploadToken(String scope) {
        // Qiniu signs a token's url-safe Base64 put policy with HMAC-SHA1 under the account's
        // secret key. This stub fills the sign part with the url-safe Base64 of the policy's MD5
        // hex, under the fixed access key "standin". checkUpToken then accepts only tokens this
        // instance issued and still holds in memory for one hour; it verifies no signature.
        String policy = urlSafeB64(GSON.toJson(obj("scope", scope, "deadline", System.currentTimeMillis() / 1000 + 3600)));
        String token = "standin:" + urlSafeB64(md5(policy)) + ":" + policy;
        uploadTokens.put(token, System.currentTimeMillis() + 3600_000L);
        return token;
    }

    private final Map<String, Long> uploadTokens = new HashMap<>();

    private void checkUpToken(String token) throws Fail {
        Long deadline = token == null ? null : uploadTokens.get(token);
        if (deadline == null || deadline < System.currentTimeMillis()) {
            throw new Fail("401", "bad token");
        }
    }

    private Object qiniuFail(Fail f) {
        return Answer.text(401, "application/json", GSON.toJson(obj("error", f.getMessage())));
    }

    private Object stored(String key, byte[] data) {
        // When no key is given, the object is stored under this lowercase hex SHA-1 of its whole
        // content, and the answer's "hash" is the same hex. Qiniu's hash is instead its own etag,
        // a url-safe Base64 digest rather than hex.
        String hash = hex("SHA-1", data);
        String k = key == null || key.isEmpty() ? hash : key;
        files.put(k, data);
        return obj("key", k, "hash", hash);
    }

    /** Form upload: multipart fields token, key (optional), file. */
    private Object formUpload(Req r) throws IOException {
        String type = String.valueOf(r.headers.getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return Answer.text(400, "application/json", "{\"error\":\"not multipart\"}");
        }
        // Only the token, key and file fields are read. Other form fields, such as crc32 and x:
        // user variables, are ignored, whereas Qiniu checks a sent crc32 and can echo user
        // variables in its answer.
        Map<String, byte[]> parts = multipart(r.body, type.substring(b + 9).replace("\"", ""));
        try {
            checkUpToken(parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null);
        } catch (Fail f) {
            return qiniuFail(f);
        }
        if (!parts.containsKey("file")) {
            return Answer.text(400, "application/json", "{\"error\":\"file is missing\"}");
        }
        return stored(parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null, parts.get("file"));
    }

    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = s.indexOf(delim);
        while (pos >= 0) {
            int headStart = pos + delim.length() + 2;
            int headEnd = s.indexOf("\r\n\r\n", headStart);
            int next = s.indexOf("\r\n" + delim, headEnd < 0 ? headStart : headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = s.substring(headStart, headEnd);
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                parts.put(name, s.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            }
            pos = next + 2;
        }
        return parts;
    }

    /** A resumable-upload route, behind the check of its "Authorization: UpToken <token>" header. */
    private Route withUpToken(Route route) {
        return r -> {
            String auth = r.headers.getFirst("Authorization");
            try {
                checkUpToken(auth != null && auth.startsWith("UpToken ") ? auth.substring(8) : null);
            } catch (Fail f) {
                return qiniuFail(f);
            }
            return route.serve(r);
        };
    }

    private JsonObject blockAnswer(String ctx, byte[] chunk, int offset, Req r) {
        CRC32 crc = new CRC32();
        crc.update(chunk);
        return obj("ctx", ctx, "checksum", hex("SHA-1", chunk), "crc32", crc.getValue(), "offset", offset,
                "host", r.base(), "expired_at", System.currentTimeMillis() / 1000 + 86400);
    }

    /** POST /mkblk/<blockSize>: the first chunk of a block. */
    private Object mkblk(Req r) throws IOException {
        // The blockSize in the path is ignored, and the block grows by whatever later bput calls
        // send. Qiniu takes that path value as the block's full length.
        String ctx = "blk" + randomHex(8);
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        block.write(r.body);
        blocks.put(ctx, block);
        return blockAnswer(ctx, r.body, block.size(), r);
    }

    /** POST /bput/<ctx>/<offset>: the next chunk of a block. */
    private Object bput(Req r) throws IOException {
        String[] p = r.path.split("/");
        ByteArrayOutputStream block = blocks.get(p[2]);
        if (block == null || block.size() != Integer.parseInt(p[3])) {
            return Answer.text(701, "application/json", "{\"error\":\"bad ctx or offset\"}");
        }
        block.write(r.body);
        return blockAnswer(p[2], r.body, block.size(), r);
    }

    /** POST /mkfile/<size>[/key/<b64>][/mimeType/<b64>][/fname/<b64>]...: body = the block ctxs, comma-separated. */
    private Object mkfile(Req r) throws IOException {
        String[] p = r.path.split("/");
        String key = null;
        // Only the key segment is decoded; mimeType, fname and any x: parameters are skipped. The
        // stored object therefore keeps no type, and serveBytes later types it from its key's
        // extension or its first bytes, whereas Qiniu records the given mimeType.
        for (int i = 3; i + 1 < p.length; i += 2) {
            if ("key".equals(p[i])) {
                key = new String(Base64.getUrlDecoder().decode(p[i + 1]), StandardCharsets.UTF_8);
            }
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (String ctx : new String(r.body, StandardCharsets.UTF_8).split(",")) {
            ByteArrayOutputStream block = blocks.remove(ctx.trim());
            if (block == null) {
                return Answer.text(701, "application/json", "{\"error\":\"unknown ctx\"}");
            }
            block.writeTo(all);
        }
        if (all.size() != Long.parseLong(p[2])) {
            return Answer.text(400, "application/json", "{\"error\":\"size mismatch\"}");
        }
        return stored(key, all.toByteArray());
    }

    static List<JsonElement> list() {
        return new ArrayList<>();
    }
}
