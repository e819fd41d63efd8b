/*
 * Stand-in for the game's backend server (the real one is not rebuilt): a small HTTP server on
 * 127.0.0.1 that answers every endpoint the SDK calls, as the client code reads them. Form fields
 * in, JSON {code, msg, data} out, code 1 = success. All state lives in memory and every answer is
 * computed from the request and that state. Set the system property dalverex.api.url (start()
 * does it) before HttpConfig is loaded, so the SDK talks to this server.
 */
package com.dalverex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BackendStub {

    public static final String PROP = "dalverex.api.url";

    /** One request as received: path after "/api/v2" (or "/api"), bearer token, form/query fields. */
    public static class Req {
        public final String path, token;
        public final Map<String, String> form;

        Req(String path, String token, Map<String, String> form) {
            this.path = path;
            this.token = token;
            this.form = form;
        }
    }

    /** An account, found by phone, Tap openId or role name. age -1 = not known yet. */
    public static class User {
        public String uid, phone, password, token, giftCode, name = "", idCard = "";
        public int age = -1, points, ticks;
        public boolean real, banned, seen;
    }

    public static class Order {
        public String orderNo, uid, sku, payType, amount, couponId;
        public boolean paid;
    }

    /** Heartbeats a minor may play before /updatePlayGameTime answers 1010. */
    public volatile int minorPlayTicks = 60;

    private final String gameId, gameKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> accounts = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String[]> products = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, JSONObject> configs = new HashMap<>();
    private final JSONArray coupons = new JSONArray(), activities = new JSONArray();
    private final List<Req> log = new ArrayList<>();
    private final List<String> open = Arrays.asList("/init", "/sendmsg", "/login/mobileLogin",
            "/login/passwordLogin", "/login/tapLogin", "/login/roleLogin", "/login/forgetPassword",
            "/user/secondLogin", "/getJhAdConfig/", "/getCustomer/");
    private HttpServer server;
    private String url;
    private int seq;

    public BackendStub(String gameId, String gameKey) {
        this.gameId = gameId;
        this.gameKey = gameKey;
        try {
            configs.put("init", new JSONObject().put("show_privacy_policy", "0").put("switchStatus", "0")
                    .put("ifAuth", "1").put("logSwitch", "0").put("agreePrivate", "0")
                    .put("taptapLoginSwitch", "1").put("userProtocolUrl", "").put("privacyPolicyUrl", "")
                    .put("ryAppKey", "").put("jlAppId", "").put("tapAppId", "").put("forceUpdate", "0")
                    .put("versionIsNew", "1").put("packageUrl", "").put("updateDescription", ""));
            configs.put("ad", new JSONObject().put("withMediaId", "1000").put("withMediaName", "Game")
                    .put("withMediaKey", "media-key").put("withSpaceId", "2000"));
            configs.put("customer", new JSONObject().put("qq", "qq-demo-0001").put("account", "<p>account</p>")
                    .put("pay", "<p>pay</p>").put("game", "<p>game</p>"));
            // openTime 0 = no open-server gate (1001); unix seconds otherwise
            configs.put("popup", new JSONObject().put("openTime", 0L).put("content", "").put("url", ""));
            configs.put("role", new JSONObject().put("delayTime", "").put("dailySignInDelayTime", "")
                    .put("inviteVip", new JSONObject().put("status", 0).put("delayTime", "0"))
                    .put("question", new JSONObject().put("status", 0).put("questionId", "").put("jumpUrl", "")));
            configs.put("weixin", new JSONObject().put("isOpen", "0").put("data", new JSONObject()
                    .put("delayTime", "0").put("des", "").put("url", "").put("imgs", new JSONArray())));
            configs.put("invite", new JSONObject().put("isOpen", "0").put("awardStatus", "0").put("des", "")
                    .put("otherUrl", "").put("images", new JSONArray()).put("useTapRedirect", "0")
                    .put("validIntTime", 0L));
            configs.put("signIn", new JSONObject().put("noRemind", "0").put("url", "").put("images", "")
                    .put("dec", ""));
            configs.put("vip", new JSONObject().put("image", "").put("jumpUrl", "").put("customer", "")
                    .put("closeImg", "").put("jumpImg", ""));
            configs.put("transferDetail", new JSONObject().put("applyStatus", 0).put("url", "")
                    .put("rewards", new JSONArray()).put("info", new JSONObject().put("id", "T1")
                            .put("title", "rebate").put("content1", "").put("content2", "")));
            configs.put("transferReward", new JSONObject().put("title", "rebate").put("url", "")
                    .put("rewards", new JSONArray()));
            // percent < 1 is a discount on every product
            configs.put("pay", new JSONObject().put("percent", 1));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Binds 127.0.0.1 and sets the system property to the base URL. A port already named by the
     * property is reused, because HttpConfig reads the property only once per class loader.
     */
    public synchronized String start() throws IOException {
        String prev = System.getProperty(PROP);
        int port = prev != null && prev.startsWith("http://127.0.0.1:") ? URI.create(prev).getPort() : 0;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
        System.setProperty(PROP, url);
        return url;
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public String getUrl() {
        return url;
    }

    /** Named configs a test may change: init, ad, customer, popup, role, weixin, invite, signIn, vip, transferDetail, transferReward, pay. */
    public synchronized JSONObject config(String name) {
        return configs.get(name);
    }

    /** Coupon records: id, code, title, useStartTime, expiredTime, money, enough, used, orderNo. */
    public JSONArray coupons() {
        return coupons;
    }

    /** Activity records: id, title, intro, userTaskValueName, detail{title,content,image}, couponList[{id,money,enough,taskName,status}]. */
    public JSONArray activities() {
        return activities;
    }

    public synchronized String addCoupon(String title, double money, double enough) throws Exception {
        String id = "C" + (++seq);
        coupons.put(new JSONObject().put("id", id).put("code", "NO" + seq).put("title", title)
                .put("useStartTime", 0L).put("expiredTime", now() + 30 * 86400L).put("money", money)
                .put("enough", enough).put("used", false).put("orderNo", ""));
        return id;
    }

    public synchronized void setProduct(String sku, String name, String amount) {
        products.put(sku, new String[]{name, amount});
    }

    /** The account for a phone, Tap openId or role name, made if absent. */
    public synchronized User user(String account) {
        User u = accounts.get(account);
        if (u == null) {
            u = new User();
            u.uid = String.valueOf(10000 + (++seq));
            accounts.put(account, u);
        }
        return u;
    }

    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    public synchronized void markPaid(String orderNo) {
        orders.get(orderNo).paid = true;
    }

    public synchronized Order order(String orderNo) {
        return orders.get(orderNo);
    }

    public synchronized Order lastOrder() {
        Order last = null;
        for (Order o : orders.values()) last = o;
        return last;
    }

    public synchronized List<Req> requests() {
        return new ArrayList<>(log);
    }

    /** The last request whose path is the given one, or null. */
    public synchronized Req last(String path) {
        for (int i = log.size() - 1; i >= 0; i--) if (log.get(i).path.equals(path)) return log.get(i);
        return null;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String body;
        try {
            String p = ex.getRequestURI().getPath();
            p = p.startsWith("/api/v2/") ? p.substring(7) : p.startsWith("/api/") ? p.substring(4) : p;
            Map<String, String> f = new HashMap<>();
            decode(ex.getRequestURI().getRawQuery(), f);
            decode(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), f);
            String auth = ex.getRequestHeaders().getFirst("authorization");
            String token = auth == null ? "" : auth.replaceFirst("^Bearer", "").trim();
            log.add(new Req(p, token, f));
            String key = p, arg = "";
            for (String g : new String[]{"/getPopup/", "/getJhAdConfig/", "/getCustomer/"}) {
                if (p.startsWith(g)) {
                    key = g;
                    arg = p.substring(g.length());
                }
            }
            User u = tokens.get(token);
            if (u == null && !open.contains(key)) {
                body = res(key.equals("/updatePlayGameTime") ? 1012 : 0, "令牌无效", null);
            } else {
                body = answer(key, arg, f, u);
            }
        } catch (Exception e) {
            body = "{\"code\":500,\"msg\":" + JSONObject.quote(e.toString()) + ",\"data\":{}}";
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(String path, String arg, Map<String, String> f, User u) throws Exception {
        String mobile = f.getOrDefault("mobile", "");
        JSONObject d = new JSONObject();
        switch (path) {
            case "/init":
                if (!gameId.equals(f.get("gameId")) || !gameKey.equals(f.get("gameKey"))) {
                    return res(0, "游戏参数错误", null);
                }
                return res(1, "ok", configs.get("init"));
            case "/getJhAdConfig/":
                return gameId.equals(arg) ? res(1, "ok", configs.get("ad")) : res(0, "游戏不存在", null);
            case "/getCustomer/":
                return gameId.equals(arg) ? res(1, "ok", configs.get("customer")) : res(0, "游戏不存在", null);
            case "/getPopup/":
                JSONObject popup = configs.get("popup");
                if (!gameId.equals(arg)) return res(0, "游戏不存在", null);
                return popup.getLong("openTime") == 0 ? res(1001, "none", null) : res(1, "ok", popup);
            case "/sendmsg":
                if (mobile.isEmpty()) return res(0, "请输入手机号", null);
                codes.put(mobile, String.format(Locale.US, "%06d", random.nextInt(1000000)));
                return res(1, "验证码已发送", null);
            case "/login/mobileLogin":
                if (!checkCode(mobile, f.get("code"))) return res(0, "验证码错误", null);
                User m = user(mobile);
                m.phone = mobile;
                return login(m);
            case "/login/passwordLogin":
                User pu = accounts.get(mobile);
                if (pu == null || pu.password == null || !pu.password.equals(f.get("password"))) {
                    return res(0, "账号或密码错误", null);
                }
                pu.phone = mobile;
                return login(pu);
            case "/login/tapLogin":
                if (f.getOrDefault("openId", "").isEmpty()) return res(0, "TapTap授权失败", null);
                return login(user(f.get("openId")));
            case "/login/roleLogin":
                if (f.getOrDefault("roleName", "").isEmpty()) return res(0, "角色名为空", null);
                return login(user(f.get("roleName")));
            case "/user/secondLogin":
                if (u == null || !mobile.equals(u.phone)) return res(0, "登录已过期，请重新登录", null);
                return login(u);
            case "/login/forgetPassword":
                User fu = accounts.get(mobile);
                if (fu == null) return res(0, "账号不存在", null);
                if (!checkCode(mobile, f.get("code"))) return res(0, "验证码错误", null);
                if (f.getOrDefault("password", "").isEmpty() || !f.get("password").equals(f.get("password_confirm"))) {
                    return res(0, "两次密码不一致", null);
                }
                fu.phone = mobile;
                fu.password = f.get("password");
                return res(1, "密码重置成功", null);
            case "/user/setPassword":
                if (f.getOrDefault("password", "").isEmpty()) return res(0, "请输入密码", null);
                u.password = f.get("password");
                return res(1, "设置成功", null);
            case "/user/alertPassword":
                if (u.password == null || !u.password.equals(f.get("oldPassword"))) return res(0, "原密码错误", null);
                if (!f.getOrDefault("password", "").equals(f.get("password_confirm"))) return res(0, "两次密码不一致", null);
                u.password = f.get("password");
                return res(1, "修改成功", null);
            case "/user/verifyMsgCode":
                if (!mobile.equals(u.phone)) return res(0, "手机号不是当前绑定的手机号", null);
                return checkCode(mobile, f.get("code")) ? res(1, "ok", null) : res(0, "验证码错误", null);
            case "/user/alertMobile":
                if (accounts.containsKey(mobile) && accounts.get(mobile) != u) return res(0, "手机号已被绑定", null);
                if (!checkCode(mobile, f.get("code"))) return res(0, "验证码错误", null);
                if (u.phone != null) accounts.remove(u.phone);
                u.phone = mobile;
                accounts.put(mobile, u);
                return res(1, "绑定成功", null);
            case "/user/verifyRealName":
                String id = f.getOrDefault("idCard", "");
                LocalDate birth;
                try {
                    birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
                } catch (Exception e) {
                    birth = null;
                }
                if (f.getOrDefault("name", "").isEmpty() || id.length() != 18 || birth == null) {
                    return res(0, "身份信息有误", null);
                }
                u.real = true;
                u.name = f.get("name");
                u.idCard = id;
                if (u.age < 0) u.age = Period.between(birth, LocalDate.now()).getYears();
                return res(1, "认证成功", d.put("age", u.age));
            case "/updatePlayGameTime":
                u.ticks++;
                if (u.banned) return res(1011, "账号已被封禁", null);
                if (u.age >= 1 && u.age <= 17 && u.ticks > minorPlayTicks) return res(1010, "未成年人游戏时间已用完", null);
                return res(1, "ok", null);
            case "/user/chooseRole":
                return res(1, "ok", configs.get("role"));
            case "/user/getUserInfo":
                return res(1, "ok", d.put("mobile", u.phone == null ? "" : u.phone)
                        .put("isPassword", u.password == null ? "0" : "1").put("name", u.name)
                        .put("idCard", u.idCard).put("points", String.valueOf(u.points)));
            case "/order/getProductInfo":
                String[] pr = products.get(f.getOrDefault("sku", ""));
                if (pr == null) return res(0, "商品不存在", null);
                double percent = configs.get("pay").getDouble("percent");
                double money = Double.parseDouble(pr[1]) * percent;
                return res(1, "ok", d.put("name", pr[0]).put("amount", pr[1]).put("discount", fmt(money))
                        .put("money", fmt(money)).put("points", String.valueOf(u.points))
                        .put("payPoints", String.valueOf(Math.round(money * 10)))
                        .put("switchStatus", configs.get("init").getString("switchStatus")).put("percent", percent));
            case "/order/payOrder":
                return payOrder(f, u);
            case "/order/checkOrder":
                Order o = orders.get(f.getOrDefault("orderNo", ""));
                if (o == null || !o.uid.equals(u.uid)) return res(0, "订单不存在", null);
                return res(1, "ok", d.put("status", o.paid ? "1" : "0").put("amount", o.amount)
                        .put("payType", o.payType).put("product", new JSONObject()
                                .put("tradeName", products.get(o.sku)[0]).put("sku", o.sku)));
            case "/couponRelease":
                Order ro = orders.get(f.getOrDefault("orderNo", ""));
                JSONObject rc = ro == null || ro.paid ? null : find(coupons, ro.couponId);
                if (rc == null) return res(0, "无可释放的代金券", null);
                rc.put("used", false).put("orderNo", "");
                return res(1, "ok", null);
            case "/userCoupon":
                JSONArray unused = new JSONArray(), used = new JSONArray(), expired = new JSONArray();
                for (int i = 0; i < coupons.length(); i++) {
                    JSONObject c = coupons.getJSONObject(i);
                    (c.getBoolean("used") ? used : c.getLong("expiredTime") <= now() ? expired : unused).put(c);
                }
                return res(1, "ok", d.put("unused", unused).put("used", used).put("expired", expired));
            case "/userCouponByAmount":
                double amount = Double.parseDouble(f.getOrDefault("amount", "0"));
                JSONArray usable = new JSONArray(), unusable = new JSONArray();
                for (int i = 0; i < coupons.length(); i++) {
                    JSONObject c = coupons.getJSONObject(i);
                    if (!c.getBoolean("used") && c.getLong("expiredTime") > now()) {
                        (usable(c, amount) ? usable : unusable).put(c);
                    }
                }
                return res(1, "ok", d.put("usable", usable).put("unusable", unusable));
            case "/activityList":
                return res(1, "ok", d.put("list", activities));
            case "/activityDetail":
                JSONObject act = find(activities, f.get("activityId"));
                return act == null ? res(0, "活动不存在", null) : res(1, "ok", act);
            case "/couponReceive":
                JSONObject ra = find(activities, f.get("activityId"));
                JSONObject item = ra == null ? null : find(ra.getJSONArray("couponList"), f.get("couponId"));
                if (item == null) return res(0, "代金券不存在", null);
                int st = item.optInt("status", 1);
                if (st == 2 || st == 3) return res(0, st == 2 ? "未达成领取条件" : "已领取", null);
                addCoupon(item.optString("taskName"), item.getDouble("money"), item.getDouble("enough"));
                item.put("status", 3);
                return res(1, "领取成功", d.put("newReceiveStatus", 0));
            case "/getCode":
                if (u.giftCode == null) u.giftCode = "GIFT-" + u.uid + "-" + random.nextInt(10000);
                return res(1, "ok", u.giftCode);
            case "/getCodeLater":
                return res(1, "ok", u.giftCode == null ? d.put("type", 1).put("code", "")
                        : d.put("type", 2).put("code", u.giftCode));
            case "/getInviteInfo":
                return res(1, "ok", configs.get("invite"));
            case "/getWeixinInfo":
                return res(1, "ok", configs.get("weixin"));
            case "/inviteWeixin":
                configs.get("weixin").put("isOpen", "0");
                return res(1, "ok", null);
            case "/inviteWeixinMark":
                return res(1, "ok", null);
            case "/transferDetail":
                return res(1, "ok", configs.get("transferDetail").put("amount", fmt(paidTotal(u))));
            case "/dailySignIn":
                return res(1, "ok", configs.get("signIn"));
            case "/noRemind":
                configs.get("signIn").put("noRemind", "1");
                return res(1, "ok", null);
            case "/getInviteVipInfo":
                return res(1, "ok", configs.get("vip"));
            case "/transferApply":
                JSONObject td = configs.get("transferDetail");
                if (!td.getJSONObject("info").getString("id").equals(f.get("transferId"))) return res(0, "活动不存在", null);
                if (td.getInt("applyStatus") == 1) return res(0, "已申请，请勿重复提交", null);
                td.put("applyStatus", 1);
                return res(1, "申请成功", null);
            case "/transferReward":
                return res(1, "ok", configs.get("transferReward").put("amount", fmt(paidTotal(u))));
            case "/rewardReceive":
                JSONObject rw = find(configs.get("transferReward").getJSONArray("rewards"), f.get("rewardId"));
                if (rw == null || rw.optInt("status", -1) != 0) return res(0, "不可领取", null);
                rw.put("status", 1);
                u.points += Integer.parseInt(rw.optString("receivePoints", "0").isEmpty() ? "0" : rw.optString("receivePoints"));
                return res(1, "领取成功", null);
            case "/questionReport":
                JSONObject q = configs.get("role").getJSONObject("question");
                if (q.optString("questionId").equals(f.get("questionId"))) {
                    q.put("status", 0).put("questionId", "").put("jumpUrl", "");
                }
                return res(1, "ok", q);
            default:
                return res(404, "unknown endpoint " + path, null);
        }
    }

    private String payOrder(Map<String, String> f, User u) throws Exception {
        String sku = f.getOrDefault("sku", ""), payType = f.getOrDefault("payType", "");
        String[] pr = products.get(sku);
        if (pr == null) return res(0, "商品不存在", null);
        double amount = Double.parseDouble(pr[1]);
        double money = amount * configs.get("pay").getDouble("percent");
        JSONObject coupon = null;
        if (f.containsKey("userCouponId") && !payType.equals("3")) {
            coupon = find(coupons, f.get("userCouponId"));
            if (coupon == null || coupon.getBoolean("used") || coupon.getLong("expiredTime") <= now()
                    || !usable(coupon, amount)) {
                return res(0, "代金券不可用", null);
            }
            money = Math.max(0, money - coupon.getDouble("money"));
        }
        if (payType.equals("3") && u.points < Math.round(money * 10)) return res(0, "积分不足", null);
        if (payType.equals("4") && money > 0) return res(0, "代金券不足以抵扣", null);
        if (!Arrays.asList("1", "2", "3", "4").contains(payType)) return res(0, "不支持的支付方式", null);
        Order o = new Order();
        o.orderNo = "O" + System.currentTimeMillis() + (++seq);
        o.uid = u.uid;
        o.sku = sku;
        o.payType = payType;
        o.amount = fmt(money);
        if (coupon != null) {
            o.couponId = coupon.getString("id");
            coupon.put("used", true).put("orderNo", o.orderNo);
        }
        orders.put(o.orderNo, o);
        JSONObject d = new JSONObject().put("orderNo", o.orderNo);
        if (payType.equals("1") || payType.equals("2")) {
            String host = url.substring(0, url.length() - "/api/".length());
            d.put("url", host + "/pay?orderNo=" + o.orderNo).put("host", host);
        }
        return res(1, "ok", d);
    }

    private String login(User u) throws Exception {
        String isLoginUser = u.seen ? "1" : "0";
        u.seen = true;
        tokens.remove(u.token);
        u.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.token, u);
        JSONObject d = new JSONObject().put("uid", u.uid).put("token", u.token)
                .put("sign", md5(u.uid + u.token + gameKey)).put("isReal", u.real).put("age", u.age)
                .put("isLoginUser", isLoginUser).put("isPassword", u.password != null);
        return res(1, "登录成功", d);
    }

    private boolean checkCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    private double paidTotal(User u) {
        double sum = 0;
        for (Order o : orders.values()) if (o.paid && o.uid.equals(u.uid)) sum += Double.parseDouble(o.amount);
        return sum;
    }

    private static boolean usable(JSONObject c, double amount) throws Exception {
        return c.getDouble("enough") <= amount && c.optLong("useStartTime") <= now();
    }

    private static JSONObject find(JSONArray list, String id) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString("id").equals(id)) return list.getJSONObject(i);
        }
        return null;
    }

    private static String res(int code, String msg, Object data) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg)
                .put("data", data == null ? new JSONObject() : data).toString();
    }

    private static String fmt(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static void decode(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
