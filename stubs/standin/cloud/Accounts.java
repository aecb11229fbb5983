/*
 * Part of the cloud stand-in (see CloudServer): the account and billing services behind
 * HOST_DOMAIN_MG2, plain stand-ins for sign-in and pay. Users, SMS codes, tokens, profiles, vehicles,
 * VIP orders (unpaid until /standin/orders/paid) and invoices live in memory.
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.cloud.CloudServer.Answer;
import static standin.cloud.CloudServer.Fail;
import static standin.cloud.CloudServer.Req;
import static standin.cloud.CloudServer.array;
import static standin.cloud.CloudServer.img;
import static standin.cloud.CloudServer.md5;
import static standin.cloud.CloudServer.obj;
import static standin.cloud.CloudServer.ok;
import static standin.cloud.CloudServer.randomHex;
import static standin.cloud.CloudServer.with;

class Accounts {
    static final String LOGIN = "SMS_CODE_TYPE_REGISTER_OR_LOGIN";
    static final List<String> CODE_TYPES = Arrays.asList(LOGIN, "SMS_CODE_TYPE_BIND_MOBILE",
            "SMS_CODE_TYPE_RESET_PASSWORD", "SMS_CODE_TYPE_LOGOFF");
    /** The vehicle data the picker lists: "brandId name series..."; a series id is brandId * 100 + n. */
    static final String[] BRANDS = {"1 奥迪 A4L Q5L", "2 宝马 3系 X3", "3 奔驰 C级 GLC", "4 比亚迪 汉 秦PLUS",
            "5 大众 帕萨特 途观L", "6 丰田 凯美瑞 RAV4荣放", "7 本田 雅阁 CR-V"};
    /** The VIP packages: "id level validDays price name". */
    static final String[] VIP_PACKAGES = {"1 1 30 15 月度会员", "2 1 365 128 年度会员"};

    static class User {
        long id;
        String mobile, password, nickName, logo, intro, age, habitation, deviceToken;
        boolean male = true;
        long brandId, seriesId, vipStart, vipEnd;
        int vipLevel;
        final Map<String, String> third = new HashMap<>();
        JsonArray plugins = new JsonArray();
        String pluginReversion = "0";
    }

    static class Order {
        long orderId, userId, createTime, tradeTime, invoiceId;
        String orderNo, packageName;
        float amount;
        int level, validDays, invoiceStatus;
        boolean paid;
    }

    private final CloudServer server;
    private long nextId = 10001;
    final Map<String, User> byMobile = new HashMap<>();
    final Map<Long, User> byId = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    /** "mobile|type" -> {code, sent time}. */
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, String> lastCode = new HashMap<>();
    private final Map<String, String> carrierTokens = new HashMap<>();
    private final Map<String, String> wxTokens = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<JsonObject> invoices = new ArrayList<>();

    Accounts(CloudServer server) {
        this.server = server;
    }

    void register(CloudServer s) {
        s.route("POST /sc/user/code", this::sendCode);
        s.route("POST /sc/user/code/check", r -> {
            checkCode(r.need("mobileNo"), r.need("smsCodeType"), r.need("verificationCode"), false);
            return ok();
        });
        s.route("POST /sc/user/login/code", r -> {
            String mobile = r.need("mobileNo");
            checkCode(mobile, LOGIN, r.need("verificationCode"), true);
            boolean created = !byMobile.containsKey(mobile);
            return login(userFor(mobile), created, r);
        });
        s.route("POST /sc/user/login/password", r -> {
            User u = byMobile.get(r.need("userName"));
            if (u == null || u.password == null || !u.password.equalsIgnoreCase(r.need("password"))) {
                throw new Fail("CARNET_2000", "user name or password wrong");
            }
            return login(u, false, r);
        });
        s.route("POST /sc/user/oneClickLogin/mobile", r -> {
            String mobile = carrierTokens.remove(r.need("token"));
            if (mobile == null) {
                throw new Fail("VC_1004", "carrier token not recognised");
            }
            boolean created = !byMobile.containsKey(mobile);
            return login(userFor(mobile), created, r);
        });
        s.route("POST /sc/user/login/third", this::thirdLogin);
        s.route("POST /sc/user/login/third/bind", this::bindPhone);
        s.route("POST /sc/user/reset/exist", r -> with(ok(), "userExist", byMobile.containsKey(r.need("mobileNo"))));
        s.route("POST /sc/user/reset", r -> {
            String mobile = r.need("mobileNo");
            User u = byMobile.get(mobile);
            if (u == null) {
                throw new Fail("VC_1004", "no such user");
            }
            checkCode(mobile, "SMS_CODE_TYPE_RESET_PASSWORD", r.need("verificationCode"), true);
            u.password = r.need("password");
            return ok();
        });
        s.route("POST /sc/user/logout", r -> {
            user(r);
            tokens.remove(r.token());
            return ok();
        });
        s.route("POST /sc/user/logoff", r -> {
            User u = user(r);
            checkCode(u.mobile, "SMS_CODE_TYPE_LOGOFF", r.need("verificationCode"), true);
            byMobile.remove(u.mobile);
            byId.remove(u.id);
            tokens.values().removeIf(id -> id == u.id);
            return ok();
        });
        s.route("PUT /sc/user/info/logo", r -> {
            User u = user(r);
            u.logo = r.need("logoUrl");
            return obj("returnSuccess", true, "userInfo", userInfo(u, r), "userVehicleInfo", vehicle(u));
        });
        s.route("PUT /sc/user/info/nickname", r -> {
            setNickName(user(r), r.need("nickName"));
            return ok();
        });
        s.route("PUT /sc/user/info/vehicle", r -> {
            User u = user(r);
            long brand = r.l("vehicleBrandId", 0), series = r.l("vehicleSeriesId", 0);
            checkVehicle(brand, series);
            u.brandId = brand;
            u.seriesId = series;
            return ok();
        });
        s.route("GET /carNet/sc/mg/user/vehicle/brand", r -> {
            List<JsonElement> list = CloudServer.list();
            for (String b : BRANDS) {
                String[] p = b.split(" ");
                list.add(obj("id", Long.parseLong(p[0]), "name", p[1], "imageUrl", img(r.base(), 64, 64, "3949AB")));
            }
            return with(ok(), "list", array(list));
        });
        s.route("GET /carNet/sc/mg/user/vehicle/series", r -> {
            long brand = r.l("vehicleBrandId", -1);
            List<JsonElement> list = CloudServer.list();
            for (String b : BRANDS) {
                String[] p = b.split(" ");
                for (int i = 2; i < p.length && Long.parseLong(p[0]) == brand; i++) {
                    list.add(obj("id", brand * 100 + i - 1, "vehicleBrandId", brand, "name", p[i],
                            "imageUrl", img(r.base(), 64, 64, "00897B")));
                }
            }
            if (list.isEmpty()) {
                throw new Fail("VC_0001", "no such brand");
            }
            return with(ok(), "list", array(list));
        });
        s.route("GET /sc/user/info/vip", r -> with(ok(), "userVipInfo", vipInfo(user(r))));
        s.route("GET /sc/user/vip/list", r -> {
            List<JsonElement> list = CloudServer.list();
            for (String v : VIP_PACKAGES) {
                String[] p = v.split(" ");
                list.add(obj("id", Long.parseLong(p[0]), "level", Integer.parseInt(p[1]), "name", p[4],
                        "description", p[2] + "天会员权益", "price", Float.parseFloat(p[3]), "validDays", Integer.parseInt(p[2])));
            }
            return with(ok(), "list", array(list));
        });
        // Billing (WeChat app pay): an order stays NOTPAY until /standin/orders/paid marks it.
        s.route("POST /carNet/sc/mg/weixin/app/vip/pay", this::pay);
        s.route("GET /carNet/sc/mg/weixin/app/vip/order/query", this::queryOrder);
        s.route("POST /standin/orders/paid", r -> {
            Order o = orders.get(r.need("orderNo"));
            if (o == null) {
                throw new Fail("VC_0001", "no such order");
            }
            if (!o.paid) {
                User u = byId.get(o.userId);
                o.paid = true;
                o.tradeTime = System.currentTimeMillis();
                if (u != null) {
                    u.vipStart = u.vipEnd > o.tradeTime ? u.vipStart : o.tradeTime;
                    u.vipEnd = Math.max(u.vipEnd, o.tradeTime) + o.validDays * 86400_000L;
                    u.vipLevel = Math.max(u.vipLevel, o.level);
                }
            }
            return ok();
        });
        s.route("GET /carNet/sc/mg/invoice/new/order/all/list", r -> with(ok(), "list", orderList(user(r), false, -1)));
        s.route("GET /carNet/sc/mg/invoice/new/order/not/list", r -> with(ok(), "list", orderList(user(r), true, -1)));
        s.route("POST /carNet/sc/mg/invoice/new/apply", this::applyInvoice);
        s.route("GET /carNet/sc/mg/invoice/new/history/list", r -> {
            User u = user(r);
            List<JsonElement> list = CloudServer.list();
            for (JsonObject inv : invoices) {
                if (inv.get("userId").getAsLong() == u.id) {
                    list.add(inv);
                }
            }
            return with(ok(), "list", array(list));
        });
        s.route("GET /carNet/sc/mg/invoice/new/history/order/list", r -> with(ok(), "list", orderList(user(r), false, r.l("id", -1))));
        // The sign-in stand-ins' own reads.
        s.route("GET /standin/sms/last", r -> {
            String code = lastCode.get(r.need("phone"));
            return code == null ? Answer.text(404, "text/plain", "no code sent") : Answer.text(200, "text/plain", code);
        });
        s.route("POST /standin/carrier/token", r -> {
            String token = "cm" + randomHex(12);
            carrierTokens.put(token, r.need("phone"));
            return obj("token", token, "authCode", randomHex(6));
        });
        // WeChat's code-for-token exchange (HOST_WX_API): issues a token and openid for the code.
        s.route("GET /sns/oauth2/access_token", r -> {
            // WeChat's own exchange accepts a code only once and only for a few minutes; here the
            // same code can be traded again and always yields the same openid, derived from appid
            // and code, and when WX_APP_ID is unset any appid and secret pass.
            String appId = server.key("WX_APP_ID"), secret = server.key("WX_APP_SECRET");
            if (r.s("code") == null || r.s("code").isEmpty()) {
                return obj("errcode", 40029, "errmsg", "invalid code");
            }
            if (appId != null && (!appId.equals(r.s("appid")) || !String.valueOf(secret).equals(r.s("secret")))) {
                return obj("errcode", 40125, "errmsg", "invalid appid or secret");
            }
            String openId = "o" + md5(r.s("appid") + ":" + r.s("code")).substring(0, 20);
            String token = "wx" + randomHex(16);
            wxTokens.put(token, openId);
            return obj("access_token", token, "expires_in", 7200, "refresh_token", randomHex(16), "openid", openId,
                    "scope", "snsapi_userinfo");
        });
    }

    // ---- codes and users ----

    private Object sendCode(Req r) throws Fail {
        String mobile = r.need("mobileNo"), type = r.need("smsCodeType"), ts = r.need("timestamp");
        if (!mobile.matches("1\\d{10}") || !CODE_TYPES.contains(type)) {
            throw new Fail("VC_0001", "bad mobile number or code type");
        }
        String appKey = server.key("SMS_APP_KEY"), secret = server.key("SMS_SECRET_KEY");
        if (secret != null) {
            String expect = md5("appKey=" + appKey + "&mobileNo=" + mobile + "&smsCodeType=" + type
                    + "&timestamp=" + ts + "&key=" + secret);
            if (!expect.equalsIgnoreCase(r.need("sign")) || !appKey.equals(r.s("appKey"))) {
                throw new Fail("VC_6001", "sign mismatch");
            }
        }
        try {
            if (Math.abs(System.currentTimeMillis() - Long.parseLong(ts)) > 600_000L) {
                throw new Fail("VC_6003", "timestamp out of range");
            }
        } catch (NumberFormatException e) {
            throw new Fail("VC_6003", "bad timestamp");
        }
        String[] last = codes.get(mobile + "|" + type);
        if (last != null && System.currentTimeMillis() - Long.parseLong(last[1]) < 60_000L) {
            throw new Fail("VC_6005", "code sent less than a minute ago");
        }
        String code = String.format("%06d", CloudServer.RANDOM.nextInt(1000000));
        codes.put(mobile + "|" + type, new String[]{code, String.valueOf(System.currentTimeMillis())});
        lastCode.put(mobile, code);
        System.out.println("[cloud] SMS to " + mobile + ": " + code + " (" + type + ")");
        return ok();
    }

    /** A code is good for 5 minutes; using it (not checking it) spends it. */
    private void checkCode(String mobile, String type, String code, boolean spend) throws Fail {
        String[] c = codes.get(mobile + "|" + type);
        if (c == null || !c[0].equals(code) || System.currentTimeMillis() - Long.parseLong(c[1]) > 300_000L) {
            throw new Fail("VC_1003", "wrong or expired code");
        }
        if (spend) {
            codes.remove(mobile + "|" + type);
        }
    }

    private User userFor(String mobile) {
        User u = byMobile.get(mobile);
        if (u == null) {
            u = new User();
            u.id = nextId++;
            u.mobile = mobile;
            u.nickName = "车友" + mobile.substring(mobile.length() - 4) + "_" + u.id;
            byMobile.put(mobile, u);
            byId.put(u.id, u);
        }
        return u;
    }

    /** The user of the request's token, or VC_1006 (the app then asks for a login). */
    User user(Req r) throws Fail {
        User u = optUser(r);
        if (u == null) {
            throw new Fail("VC_1006", "token invalid");
        }
        return u;
    }

    User optUser(Req r) {
        Long id = r.token() == null ? null : tokens.get(r.token());
        return id == null ? null : byId.get(id);
    }

    void setNickName(User u, String nick) throws Fail {
        for (User o : byId.values()) {
            if (o != u && nick.equals(o.nickName)) {
                throw new Fail("VC_1010", "nickname taken");
            }
        }
        u.nickName = nick;
    }

    static void checkVehicle(long brand, long series) throws Fail {
        for (String b : BRANDS) {
            String[] p = b.split(" ");
            if (Long.parseLong(p[0]) == brand && series >= 0 && series < brand * 100 + p.length - 1
                    && (series == 0 || series > brand * 100)) {
                return;
            }
        }
        throw new Fail("VC_0001", "no such vehicle");
    }

    static String brandName(long brand, long series) {
        for (String b : BRANDS) {
            String[] p = b.split(" ");
            if (Long.parseLong(p[0]) == brand) {
                return series == 0 ? p[1] : p[(int) (series - brand * 100) + 1];
            }
        }
        return null;
    }

    private JsonObject login(User u, boolean created, Req r) {
        String token = "ut" + randomHex(16);
        tokens.put(token, u.id);
        u.deviceToken = r.s("deviceToken");
        JsonObject info = userInfo(u, r);
        info.addProperty("userToken", token);
        return obj("returnSuccess", true, "newUser", created, "bindMobileNo", true, "userInfo", info,
                "userVipInfo", vipInfo(u), "userVehicleInfo", vehicle(u));
    }

    String logoUrl(User u, Req r) {
        return u.logo == null ? null : u.logo.startsWith("http") ? u.logo : r.base() + "/files/" + u.logo;
    }

    JsonObject userInfo(User u, Req r) {
        return with(vehicle(u), "userId", u.id, "userName", u.mobile, "mobileNo", u.mobile, "nickName", u.nickName,
                "logoUrl", logoUrl(u, r), "introduction", u.intro, "userIntroduce", u.intro,
                "sex", u.male, "age", u.age, "userHabitation", u.habitation, "vipLevel", vipLevel(u));
    }

    static JsonObject vehicle(User u) {
        return obj("vehicleBrandId", u.brandId, "vehicleBrandName", u.brandId == 0 ? null : brandName(u.brandId, 0),
                "vehicleSeriesId", u.seriesId, "vehicleSeriesName", u.seriesId == 0 ? null : brandName(u.brandId, u.seriesId));
    }

    static int vipLevel(User u) {
        return u.vipEnd > System.currentTimeMillis() ? u.vipLevel : 0;
    }

    /** UserVipInfo: {vipInfo:{level, startTime, endTime}}, with no vipInfo for a user who never paid. */
    static JsonObject vipInfo(User u) {
        return u.vipEnd == 0 ? new JsonObject()
                : obj("vipInfo", obj("level", u.vipLevel, "startTime", u.vipStart, "endTime", u.vipEnd));
    }

    private Object thirdLogin(Req r) throws Fail {
        String type = r.need("appType"), uid = r.need("appUid"), token = r.need("accessToken");
        if ("WE_CHAT".equals(type) && !uid.equals(wxTokens.get(token))) {
            throw new Fail("VC_1004", "WeChat token not recognised");
        }
        if (!"WE_CHAT".equals(type) && !"WEI_BO".equals(type)) {
            throw new Fail("VC_0001", "bad appType");
        }
        for (User u : byId.values()) {
            if (uid.equals(u.third.get(type))) {
                return login(u, false, r);
            }
        }
        return obj("returnSuccess", true, "bindMobileNo", false, "newUser", false);
    }

    private Object bindPhone(Req r) throws Fail {
        String mobile = r.need("mobileNo"), type = r.need("appType"), uid = r.need("appUid");
        checkCode(mobile, "SMS_CODE_TYPE_BIND_MOBILE", r.need("verificationCode"), true);
        boolean created = !byMobile.containsKey(mobile);
        User u = userFor(mobile);
        if (u.third.containsKey(type) && !uid.equals(u.third.get(type))) {
            throw new Fail("VC_1002", "this phone is bound to another account");
        }
        u.third.put(type, uid);
        return login(u, created, r);
    }

    // ---- billing ----

    private Object pay(Req r) throws Fail {
        User u = user(r);
        long pkg = r.l("vipInfoId", -1);
        for (String v : VIP_PACKAGES) {
            String[] p = v.split(" ");
            if (Long.parseLong(p[0]) == pkg) {
                Order o = new Order();
                o.orderId = orders.size() + 1;
                o.orderNo = "VIP" + System.currentTimeMillis() + o.orderId;
                o.userId = u.id;
                o.level = Integer.parseInt(p[1]);
                o.validDays = Integer.parseInt(p[2]);
                o.amount = Float.parseFloat(p[3]);
                o.packageName = p[4];
                o.createTime = System.currentTimeMillis();
                orders.put(o.orderNo, o);
                String appId = server.key("WX_APP_ID"), nonce = randomHex(8), prepay = "wx" + randomHex(12);
                String ts = String.valueOf(o.createTime / 1000);
                // WeChat Pay signs the sorted pairs with MD5 after appending the merchant's API
                // key; here no key is appended and partnerid is the fixed value standin.
                String sign = md5("appid=" + appId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=standin&prepayid="
                        + prepay + "&timestamp=" + ts).toUpperCase();
                return with(ok(), "data", obj("appid", appId, "partnerid", "standin", "prepayid", prepay,
                        "packageEx", "Sign=WXPay", "noncestr", nonce, "timestamp", ts, "sign", sign, "merchantTradeNo", o.orderNo));
            }
        }
        throw new Fail("VC_0001", "no such package");
    }

    private Object queryOrder(Req r) throws Fail {
        Order o = orders.get(r.need("merchantTradeNo"));
        if (o == null) {
            throw new Fail("VC_0001", "no such order");
        }
        int fee = Math.round(o.amount * 100);
        JsonObject d = obj("outTradeNo", o.orderNo, "tradeType", "APP", "totalFee", fee, "isSubscribe", "N",
                "tradeState", o.paid ? "SUCCESS" : "NOTPAY", "tradeStateDesc", o.paid ? "支付成功" : "订单未支付");
        if (o.paid) {
            with(d, "cashFee", fee, "bankType", "OTHERS", "transactionId", "42" + o.tradeTime + o.orderId,
                    "timeEnd", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(o.tradeTime)));
        }
        return with(ok(), "data", d);
    }

    /** The user's paid orders; only those not invoiced, or only those of one invoice. */
    private JsonArray orderList(User u, boolean notInvoiced, long invoiceId) {
        List<JsonElement> list = CloudServer.list();
        for (Order o : orders.values()) {
            if (o.userId == u.id && o.paid && (!notInvoiced || o.invoiceStatus == 0) && (invoiceId < 0 || o.invoiceId == invoiceId)) {
                list.add(obj("orderId", o.orderId, "orderNo", o.orderNo, "packageName", o.packageName, "orderType", "VIP",
                        "packageAmount", o.amount, "invoiceStatus", o.invoiceStatus, "tradeTime", o.tradeTime, "createTime", o.createTime));
            }
        }
        return array(list);
    }

    private Object applyInvoice(Req r) throws Fail {
        User u = user(r);
        JsonObject j = r.json();
        List<Order> picked = new ArrayList<>();
        float sum = 0;
        for (String field : new String[]{"orderIdList", "vipOrderIdList"}) {
            if (!j.has(field) || !j.get(field).isJsonArray()) {
                continue;
            }
            for (JsonElement id : j.getAsJsonArray(field)) {
                Order found = null;
                for (Order o : orders.values()) {
                    if (o.orderId == id.getAsLong() && o.userId == u.id && o.paid && o.invoiceStatus == 0) {
                        found = o;
                    }
                }
                if (found == null) {
                    throw new Fail("VC_0001", "order " + id + " can't be invoiced");
                }
                picked.add(found);
                sum += found.amount;
            }
        }
        if (picked.isEmpty() || Math.abs(sum - Double.parseDouble(r.need("invoiceAmount"))) > 0.01) {
            throw new Fail("VC_0001", "no orders or amount doesn't match");
        }
        JsonObject inv = j.deepCopy();
        inv.remove("orderIdList");
        inv.remove("vipOrderIdList");
        long id = invoices.size() + 1;
        with(inv, "id", id, "userId", u.id, "userName", u.mobile, "invoiceNo", "INV" + System.currentTimeMillis() + id,
                "invoiceContent", "会员服务费", "invoiceTime", System.currentTimeMillis());
        invoices.add(inv);
        for (Order o : picked) {
            o.invoiceStatus = 1;
            o.invoiceId = id;
        }
        return ok();
    }
}
