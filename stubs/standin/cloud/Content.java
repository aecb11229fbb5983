/*
 * Part of the cloud stand-in (see CloudServer): device and plugin sign-ins, partner mapping, plugin
 * lists, banners, notices, car-unit (VT) ads, the ad library's server (a plain stand-in), the upgrade
 * check, the Qiangyou score service, the developer panel's config host and the H5 pages. Banners and
 * ads are a small list held as data; notices and APKs are added through /standin/ calls.
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.cloud.CloudServer.Answer;
import static standin.cloud.CloudServer.Fail;
import static standin.cloud.CloudServer.GSON;
import static standin.cloud.CloudServer.Req;
import static standin.cloud.CloudServer.array;
import static standin.cloud.CloudServer.img;
import static standin.cloud.CloudServer.md5;
import static standin.cloud.CloudServer.obj;
import static standin.cloud.CloudServer.ok;
import static standin.cloud.CloudServer.randomHex;
import static standin.cloud.CloudServer.time;
import static standin.cloud.CloudServer.with;

class Content {
    /** Home banners: "id requiredTag(- for all) colour title". */
    static final String[] BANNERS = {"1 - 1E88E5 欢迎使用", "2 vip FDD835 会员专享"};
    /** Brand-page banners (banner/list-all): "id skipType colour title". */
    static final String[] DC_BANNERS = {"1 0 1E88E5 新品上市", "2 1 43A047 使用指南"};
    /** Car-unit ads: "id partnerCode(* for any) colour". */
    static final String[] VT_ADS = {"1 D007 E53935", "2 * 8E24AA"};
    /** Qiangyou score rules: "event score maxTimes" (1 recording, 3 screen-cast). */
    static final String[] QY_RULES = {"1 10 3", "3 5 3"};

    private final CloudServer server;
    private final long startedAt = System.currentTimeMillis();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Set<String> partners = new LinkedHashSet<>();
    private final Set<String> bannerMarks = new HashSet<>();
    private final Map<Long, Long> vtAdShows = new HashMap<>();
    private final List<JsonObject> notices = new ArrayList<>();
    private final List<JsonObject> apks = new ArrayList<>();
    private final List<JsonObject> screenProfiles = new ArrayList<>();
    private final Map<String, String> qyAccounts = new HashMap<>();
    private final Map<String, Integer> qyTimes = new HashMap<>();

    Content(CloudServer server) {
        this.server = server;
    }

    void register(CloudServer s) {
        s.route("POST /carNet/sc/mg/signIn4Mobile", r -> {
            String token = "dt" + randomHex(16);
            devices.put(r.need("deviceSeriesNo"), with(r.json().deepCopy(), "token", token));
            return with(ok(), "token", token);
        });
        s.route("POST /carNet/sc/mg/signIn4Plugin", r -> {
            JsonArray list = r.json().has("plugDtoList") ? r.json().getAsJsonArray("plugDtoList") : new JsonArray();
            if (list.size() == 0) {
                throw new Fail("VC_0001", "no plugin");
            }
            for (JsonElement p : list) {
                JsonObject o = p.getAsJsonObject();
                devices.put(str(o, "deviceSeriesNo") + "|" + str(o, "pluginType"), o);
                partner(str(o, "manufacturer"), str(o, "solutionProvider"), str(o, "icChip"));
            }
            return ok();
        });
        s.route("POST /carNet/sc/tg/signIn4Tachograph", r -> {
            devices.put(r.need("deviceSeriesNo") + "|TACHOGRAPH", r.json());
            partner(r.s("manufacturer"), r.s("solutionProvider"), r.s("icChip"));
            return ok();
        });
        s.route("POST /carNet/sc/vg/signIn4Vehicle", r -> {
            String token = "vt" + randomHex(16);
            devices.put(r.need("newDeviceSeriesNo") + "|AVN", with(r.json().deepCopy(), "token", token));
            partner(r.s("manufacturer"), r.s("solutionProvider"), r.s("icChip"));
            return with(ok(), "token", token);
        });
        s.route("GET /carNet/sc/mg/partnerMapping", r -> {
            List<JsonElement> list = CloudServer.list();
            for (String p : partners) {
                String[] m = p.split("\\|", -1);
                list.add(obj("manufacturer", m[0], "solution", m[1], "icChip", m[2]));
            }
            JsonArray a = array(list);
            return with(ok(), "eTag", md5(a.toString()), "partnerMappingList", a);
        });
        s.route("POST /tcn-mg/m/telematics/mg/forScreenCollect", r -> {
            screenProfiles.add(r.json());
            return ok();
        });
        s.route("GET /carNet/sc/mg/isDeviceException", r -> {
            server.accounts.user(r);
            return with(ok(), "count", 0);
        });
        s.route("GET /carNet/sc/mg/getDeviceException", r -> {
            server.accounts.user(r);
            return with(ok(), "list", new JsonArray());
        });
        s.route("GET /carNet/sc/mg/getVehicleList", r -> {
            server.accounts.user(r);
            return with(ok(), "vehicleList", new JsonArray());
        });
        s.route("GET /carNet/sc/mg/app/plugin/list", r -> {
            Accounts.User u = server.accounts.user(r);
            return with(ok(), "list", u.plugins, "reversion", u.pluginReversion);
        });
        s.route("POST /carNet/sc/mg/app/plugin/sync", r -> {
            Accounts.User u = server.accounts.user(r);
            if (r.json().has("list") && r.json().get("list").isJsonArray()) {
                u.plugins = r.json().getAsJsonArray("list");
                u.pluginReversion = String.valueOf(System.currentTimeMillis());
            }
            return with(ok(), "list", u.plugins, "reversion", u.pluginReversion);
        });

        s.route("POST /carNet/sc/mg/banner/list", this::banners);
        s.route("POST /carNet/sc/mg/banner/mark", r -> {
            String id = r.need("id"), type = r.need("markType");
            boolean known = false;
            for (String b : BANNERS) {
                known |= b.startsWith(id + " ");
            }
            if (!known || !type.startsWith("MARK_TYPE_")) {
                throw new Fail("VC_0001", "no such banner or mark");
            }
            if ("MARK_TYPE_DISPLAY".equals(type)) {
                bannerMarks.add(id);
            }
            return ok();
        });
        s.route("GET /banner/list-all", r -> {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            List<JsonElement> data = CloudServer.list();
            for (String b : DC_BANNERS) {
                String[] p = b.split(" ");
                long begin = startedAt - 86400_000L, end = startedAt + 30 * 86400_000L;
                if (System.currentTimeMillis() >= begin && System.currentTimeMillis() <= end) {
                    data.add(obj("id", Integer.parseInt(p[0]), "title", p[3], "description", p[3], "skipType", Integer.parseInt(p[1]),
                            "status", 1, "overhead", 0, "url", r.base() + "/pages/dc" + p[0] + ".html",
                            "bannerUrl", img(r.base(), 750, 300, p[2]), "startIndate", f.format(new Date(begin)),
                            "endIndate", f.format(new Date(end)), "updatedDate", f.format(new Date(startedAt))));
                }
            }
            return obj("code", "200", "message", "success", "success", true, "data", array(data));
        });
        s.route("POST /carNet/sc/mg/notice/new", this::checkNotices);
        s.route("POST /standin/notices", r -> {
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            JsonObject n = with(obj("status", "ENABLE", "type", "NOTICE", "linkType", "DEFAULT", "terminal", "ANDROID",
                    "validDateBegin", today, "validDateEnd", "2099-12-31", "affectCount", 0,
                    "picUrl", img(r.base(), 600, 800, "26A69A")), "id", notices.size() + 1);
            for (Map.Entry<String, JsonElement> e : r.json().entrySet()) {
                n.add(e.getKey(), e.getValue());
            }
            notices.add(n);
            return with(ok(), "id", n.get("id"));
        });
        s.route("GET /carNet/sc/mg/mobileAd", r -> {
            String partner = r.s("partnerCode");
            for (String a : VT_ADS) {
                String[] p = a.split(" ");
                if (p[1].equals(partner) || "*".equals(p[1])) {
                    long id = Long.parseLong(p[0]);
                    return with(ok(), "data", obj("id", id, "partnerCode", p[1], "mediaSource", img(r.base(), 1280, 720, p[2]),
                            "displayTimes", vtAdShows.containsKey(id) ? vtAdShows.get(id) : 0));
                }
            }
            return ok();
        });
        s.route("PUT /carNet/sc/mg/mobileAd/increment", r -> {
            long id = r.l("id", -1), times = r.l("displayTimes", -1);
            if (id < 1 || id > VT_ADS.length || times < 0) {
                throw new Fail("VC_0001", "no such ad or bad count");
            }
            vtAdShows.put(id, (vtAdShows.containsKey(id) ? vtAdShows.get(id) : 0) + times);
            return ok();
        });
        s.route("POST /tcn-mg/m/telematics/mg/getAdInfoList", r -> {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            JsonObject ad = obj("id", "1", "title", "启动页", "location", "START_PAGE", "status", "ACTIVE", "displayTime", "3",
                    "startTime", f.format(new Date(startedAt)), "endTime", f.format(new Date(startedAt + 30 * 86400_000L)),
                    "adUrl", img(r.base(), 1080, 1920, "1E88E5"), "describe", "启动页", "downloadUrl", r.base() + "/pages/start.html",
                    "updateDate", f.format(new Date(startedAt)), "serAdInfoTag", md5("1" + startedAt));
            JsonArray list = new JsonArray();
            list.add(ad);
            return obj("adinfoList", list);
        });

        // Upgrade check and APK download (/files/apk/...).
        s.route("GET /carNet/sc/mg/upgradeapp/checkApkUpgrade", r -> {
            long spec = r.l("specVersion", 0);
            String status = r.s("apkStatus");
            List<JsonElement> list = CloudServer.list();
            for (JsonObject a : apks) {
                if (a.get("specVersion").getAsLong() > spec && a.get("apkStatus").getAsString().equals(status)) {
                    list.add(with(a.deepCopy(), "downloadUrl", r.base() + "/files/" + a.get("key").getAsString()));
                }
            }
            return with(ok(), "list", array(list));
        });
        s.route("POST /standin/apk", r -> {
            if (r.body.length == 0) {
                throw new Fail("VC_0001", "no APK in the body");
            }
            String name = "carnet-" + r.need("versionName") + ".apk";
            server.files.put("apk/" + name, r.body);
            apks.add(obj("key", "apk/" + name, "apkName", name, "versionName", r.need("versionName"),
                    "versionCode", r.l("versionCode", 1), "specVersion", r.l("specVersion", 1), "pkgName", "com.dc.heijian.m.main",
                    "size", r.body.length, "md5", CloudServer.hex("MD5", r.body), "apkForce", r.l("force", 0),
                    "apkStatus", r.s("apkStatus") == null ? 2 : r.l("apkStatus", 2), "deviceType", "ANDROID",
                    "comments", "版本 " + r.need("versionName")));
            return ok();
        });

        s.route("GET /qy/acct/info", r -> {
            String acct = qyAccounts.get(r.need("imei"));
            if (acct == null) {
                throw new Fail("QY_NO_ACCT", "no account on this device");
            }
            return with(ok(), "acctNo", acct);
        });
        s.route("GET /qy/index/page", r -> with(ok(), "url", "/qylc/bind.html?acctNo=" + enc(r.s("acctNo"))
                + "&imei=" + enc(r.s("imei")) + "&schemeNo=" + enc(r.s("pluginCode"))));
        s.route("GET /qy/event/score", this::qyScore);
        s.route("GET /qy/event/rules", r -> {
            List<JsonElement> list = CloudServer.list();
            for (String rule : QY_RULES) {
                String[] p = rule.split(" ");
                list.add(obj("event", p[0], "score", Integer.parseInt(p[1]), "maxTimes", Integer.parseInt(p[2])));
            }
            return with(ok(), "rules", array(list));
        });

        s.route("POST /v1/api/sdk/ad/p", this::adRequest);
        // The developer panel: env configs built from the app's carnet.json, pointed at this server.
        s.prefix("GET /carnet/", r -> {
            if (server.carnet == null || !r.path.endsWith(".json")) {
                return Answer.text(404, "text/plain", "no config");
            }
            JsonObject c = server.carnet.deepCopy(), hosts = c.getAsJsonObject("hosts");
            for (Map.Entry<String, JsonElement> e : hosts.entrySet()) {
                e.setValue(new com.google.gson.JsonPrimitive(r.base()));
            }
            String name = r.path.substring(8);
            return with(c, "testing", name.startsWith("test"), "freeze", name.contains("freeze"));
        });
        s.route("GET /x/ip", r -> Answer.text(200, "text/plain", r.remote));
        s.prefix("GET /pages/", this::page);
        s.prefix("GET /qylc/", this::page);
        s.prefix("GET /bs_pay/", this::page);
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private void partner(String manufacturer, String solution, String icChip) {
        if (manufacturer != null) {
            partners.add(manufacturer + "|" + solution + "|" + icChip);
        }
    }

    private static String enc(String s) {
        try {
            return s == null ? "" : java.net.URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private Set<String> tags(Req r) {
        Set<String> tags = new HashSet<>();
        if (r.json().has("list") && r.json().get("list").isJsonArray()) {
            for (JsonElement t : r.json().getAsJsonArray("list")) {
                tags.add(t.getAsString());
            }
        }
        return tags;
    }

    private Object banners(Req r) {
        Set<String> tags = tags(r);
        List<JsonElement> list = CloudServer.list();
        for (String b : BANNERS) {
            String[] p = b.split(" ");
            if ("-".equals(p[1]) || tags.contains(p[1])) {
                list.add(obj("id", Integer.parseInt(p[0]), "title", p[3], "linkType", "DEFAULT",
                        "linkUrl", r.base() + "/pages/banner" + p[0] + ".html", "pictureUrl", img(r.base(), 750, 300, p[2]),
                        "displayMarked", bannerMarks.contains(p[0])));
            }
        }
        return with(ok(), "list", array(list));
    }

    /** The notices valid today, for Android, whose tags the request carries. */
    private Object checkNotices(Req r) {
        Set<String> tags = tags(r);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        List<JsonElement> list = CloudServer.list();
        for (JsonObject n : notices) {
            boolean tagged = true;
            if (n.has("tags")) {
                for (JsonElement t : n.getAsJsonArray("tags")) {
                    tagged &= tags.contains(t.getAsString());
                }
            }
            if (tagged && "ENABLE".equals(str(n, "status")) && today.compareTo(str(n, "validDateBegin")) >= 0
                    && today.compareTo(str(n, "validDateEnd")) <= 0 && (str(n, "terminal") == null || "ANDROID".equals(str(n, "terminal")))) {
                JsonObject copy = n.deepCopy();
                copy.remove("tags");
                list.add(copy);
            }
        }
        return with(ok(), "list", array(list));
    }

    /** Points for an event, at most maxTimes a day per IMEI; past that the answer says timesOver. */
    private Object qyScore(Req r) throws Fail {
        String imei = r.need("imei"), event = r.need("event"), phone = r.s("phone");
        for (String rule : QY_RULES) {
            String[] p = rule.split(" ");
            if (p[0].equals(event)) {
                String key = imei + "|" + event + "|" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                int times = qyTimes.containsKey(key) ? qyTimes.get(key) : 0;
                if (times >= Integer.parseInt(p[2])) {
                    return with(ok(), "timesOver", true);
                }
                qyTimes.put(key, times + 1);
                if (phone != null && !phone.isEmpty()) {
                    qyAccounts.put(imei, phone);
                }
                return with(ok(), "timesOver", false, "score", p[1], "url", "/qylc/score.html?event=" + event
                        + "&times=" + (times + 1) + "&acctNo=" + enc(phone));
            }
        }
        throw new Fail("VC_0001", "no such event");
    }

    /** The ad library's request: body = Base64 of the filled query; answer data = Base64 of the ad. */
    private Object adRequest(Req r) {
        Map<String, String> q = new HashMap<>();
        try {
            CloudServer.parseForm(new String(Base64.getDecoder().decode(new String(r.body, StandardCharsets.UTF_8).trim()),
                    StandardCharsets.UTF_8), q);
        } catch (IllegalArgumentException e) {
            return obj("code", 400, "msg", "body is not an encoded request");
        }
        String type = q.get("adType");
        boolean floating = "NATIVE_FLOAT".equals(type);
        if (!floating && !"NATIVE_NOTIFICATION".equals(type)) {
            return obj("code", 204, "msg", "no ad for type " + type);
        }
        JsonObject creative = obj("imageUrl", floating ? img(r.base(), 160, 160, "F4511E") : img(r.base(), 720, 240, "00ACC1"),
                "clickUrl", r.base() + "/pages/ad-" + enc(q.get("spaceId")) + ".html", "expireDuration", 86400_000L);
        JsonArray creatives = new JsonArray();
        creatives.add(creative);
        JsonObject ad = obj("title", floating ? "车友福利" : "行车提醒", "icon", img(r.base(), 96, 96, "FFB300"),
                "frequency", 3, "creatives", creatives);
        return obj("code", 200, "data", Base64.getEncoder().encodeToString(GSON.toJson(ad).getBytes(StandardCharsets.UTF_8)));
    }

    /** An H5 page of this stand-in: its name and the parameters it was opened with. */
    private Object page(Req r) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(r.path)).append("</title></head><body><h3>").append(esc(r.path)).append("</h3><ul>");
        for (Map.Entry<String, String> e : r.query.entrySet()) {
            sb.append("<li>").append(esc(e.getKey())).append(" = ").append(esc(e.getValue())).append("</li>");
        }
        sb.append("</ul><p>").append(time(System.currentTimeMillis())).append("</p></body></html>");
        return Answer.text(200, "text/html;charset=utf-8", sb.toString());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
