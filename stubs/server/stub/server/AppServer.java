/*
 * Stand-in for the app's server: the endpoints of cn.rentero.quan.retrofit.Request under /quan/,
 * plus the update JSON and the Taobao authorization page, on 127.0.0.1 and a free port. Its state
 * lives in memory, seeded from server-data.json on the class path; every answer is computed from
 * that state and the request. Signed calls are checked the way ApiUtils signs them.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Every mutable field is read and changed only while holding this object's lock: handle runs route
 * inside synchronized (this), and the methods a test calls are synchronized. A Reply thrown from
 * inside that block releases the lock as it leaves.
 */
public class AppServer {
    /** The key ApiUtils.SIGN_KEY shares with the server. */
    private static final String SIGN_KEY = "quan-sign-key";
    /**
     * Times in this pattern sort as text in time order, so newest can compare createdDate and
     * orderTime strings directly.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * For these endpoints the parameters come as a JSON body, which is both read and signed; every
     * other endpoint uses the query string.
     */
    private static final Set<String> JSON_BODY = Set.of("login/phone", "user/phone", "goods/search", "log/upload");
    /**
     * A request to one of these is refused with code 4001 before anything changes; tb/auth, update
     * and log/upload are answered without a check.
     */
    private static final Set<String> SIGNED = Set.of("sms/send", "login/phone", "login/wechat", "user/phone",
            "user/wechat", "user/info", "user/name", "user/cancel", "invite/bind", "follower/list", "goods/search",
            "tb/label", "order/info", "order/list", "balance/list", "cash/out", "banner/list");
    /**
     * Order type 3, and any type not listed here, gets a null orderStatus in orderDTO.
     */
    private static final Map<Integer, String> ORDER_LABELS = Map.of(1, "已付款", 2, "审核中", 4, "已返利", 5, "售后订单", 6, "无效订单");
    /**
     * Invite codes draw six characters from these 36, giving 36^6 = 2,176,782,336 possible codes.
     */
    private static final String UPPER_DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private final HttpServer http;
    /**
     * Goods, banners, tbLabel and update are read from this on every request, so forceUpdate shows
     * on the next update call.
     */
    private final JSONObject data;
    /**
     * Kept in insertion order, so find returns the earliest added match.
     */
    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    /** Codes that still log in, and the last code made, per phone. */
    private final Map<String, String> codes = new HashMap<>();
    /**
     * Unlike codes, this keeps the last code after useCode removes it, so smsCode still answers
     * after a login.
     */
    private final Map<String, String> sent = new HashMap<>();
    /**
     * Every log/upload body is added here; nothing in this class reads it back.
     */
    private final List<JSONObject> logs = new ArrayList<>();
    private final Random random = new Random();
    /**
     * newUser takes ++lastId and nothing lowers it, so new ids never reuse a seed id or the id of
     * a cancelled user.
     */
    private int lastId;
    /** The HTTP status that the next request gets with a body the app can't read, or 0. */
    private int failNext;

    /** One answer: HTTP status, content type and body. */
    private record Answer(int status, String type, String body) {
    }

    /** Ends a request early with the given answer, e.g. for an unknown user. */
    private static class Reply extends RuntimeException {
        final Answer answer;

        Reply(Answer answer) {
            this.answer = answer;
        }
    }

    /**
     * Each seed user gets its defaults and a replayed balance before it is stored, and lastId ends
     * at the highest seed id.
     */
    private AppServer(HttpServer http, JSONObject data) {
        this.http = http;
        this.data = data;
        for (Object o : data.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            fill(u);
            users.put(u.getIntValue("id"), u);
            lastId = Math.max(lastId, u.getIntValue("id"));
        }
    }

    /** Binds 127.0.0.1 on a free port, loads server-data.json and points the app at it. */
    public static AppServer start() {
        try (InputStream in = AppServer.class.getResourceAsStream("/server-data.json")) {
            // OrderedField keeps keys in file order, so clones and listed objects keep that order
            // in the JSON they produce.
            JSONObject data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
            // Port 0 lets the system choose a free port, and a backlog of 0 means the system
            // default.
            AppServer server = new AppServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), data);
            // A single context at the root sends every path to handle, which does its own routing.
            server.http.createContext("/", server::handle);
            server.http.start();
            System.setProperty("quan.server", server.url(""));
            return server;
        } catch (IOException e) {
            // A failure to read the data or to bind is rethrown unchecked, so start needs no
            // throws clause.
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        // A delay of 0 closes the server without waiting for exchanges in flight.
        http.stop(0);
        System.clearProperty("quan.server");
    }

    /** Answers the next request with this status and a body that is no JSON, as a broken server. */
    public synchronized void failNext(int status) {
        // One-shot: handle sets it back to 0 after using it once.
        failNext = status;
    }

    /** Marks the update on offer as one that the user must take. */
    public synchronized void forceUpdate() {
        // The change lives in memory, so every later update answer carries constraint true until
        // the server is restarted.
        data.getJSONObject("update").put("constraint", true);
    }

    /**
     * The path is appended as is, so it should start with "/", e.g. url("/quan/tb/auth?userId=3").
     */
    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /** The last SMS code made for the phone, or null. */
    public synchronized String smsCode(String phone) {
        return sent.get(phone);
    }

    /** The id of the user whose account is the phone, or 0. */
    public synchronized int userId(String phone) {
        // Matches the account exactly; users who only log in through WeChat have an empty account
        // and are never found here.
        JSONObject u = find("account", phone);
        return u == null ? 0 : u.getIntValue("id");
    }

    /** The user's record as user/info gives it, or null. */
    public synchronized JSONObject user(int id) {
        // view builds a new object, so changes to the returned record do not reach the stored
        // user.
        return users.containsKey(id) ? view(users.get(id)) : null;
    }

    /**
     * The body is read before the lock is taken. A Reply becomes its own answer, and any other
     * runtime exception becomes a 500 with the exception text.
     */
    private void handle(HttpExchange ex) throws IOException {
        Answer answer;
        try {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                if (failNext != 0) {
                    // The request is not routed, so no state changes. For example, failNext(502)
                    // gives the next request a 502 with the text broken.
                    answer = new Answer(failNext, "text/plain; charset=utf-8", "broken");
                    failNext = 0;
                } else {
                    // The path is already decoded; the raw query is decoded by query().
                    answer = route(ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), text, ex.getRequestHeaders());
                }
            }
        } catch (Reply r) {
            answer = r.answer;
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = new Answer(500, "text/plain; charset=utf-8", String.valueOf(e));
        }
        byte[] bytes = answer.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer.type());
        // The length is counted in UTF-8 bytes, not characters, which matters for the Chinese
        // messages.
        ex.sendResponseHeaders(answer.status(), bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer route(String path, Map<String, String> q, String text, Headers headers) {
        // Any path outside /quan/ gives an empty name, which falls through to the 404 default.
        String name = path.startsWith("/quan/") ? path.substring(6) : "";
        // Other endpoints, and an empty body, get an empty object, so b's getters yield null or 0.
        // A body that is not JSON throws here and ends as a 500.
        JSONObject b = JSON_BODY.contains(name) && !text.isEmpty() ? JSON.parseObject(text) : new JSONObject();
        // Because the check runs before the switch, a bad sign never changes any state.
        if (SIGNED.contains(name) && !signed(JSON_BODY.contains(name) ? b : q, headers)) {
            return json(4001, "签名错误", null, null);
        }
        switch (name) {
            case "sms/send": {
                String phone = q.getOrDefault("phone", "");
                // Eleven digits starting with 1, e.g. 13800138000.
                if (!phone.matches("1\\d{10}")) return json(4000, "手机号错误", null, null);
                // %06d keeps leading zeros, so 4213 becomes 004213.
                String code = String.format("%06d", random.nextInt(1_000_000));
                // A new code replaces the older one, so only the latest code logs in.
                codes.put(phone, code);
                sent.put(phone, code);
                System.out.println("SMS code for " + phone + ": " + code);
                return ok(1, "已发送");
            }
            case "login/phone": {
                String phone = b.getString("phone");
                // A right code is used up, so it cannot log in twice; a wrong code leaves the
                // stored code valid.
                if (!useCode(phone, b.getString("code"))) return ok(0, "验证码错误");
                JSONObject u = find("account", phone);
                if (u == null) {
                    String device = b.getString("uniqueDeviceId");
                    // uniqueDeviceId is used, or androidId when that is missing or empty;
                    // follower/list type 2 compares this device value.
                    u = newUser(phone, device == null || device.isEmpty() ? b.getString("androidId") : device, "");
                }
                // Every login replaces the session id with 32 hex characters; user/cancel expects
                // this value followed by the id.
                u.put("sessionId", hex(16));
                return ok(u.getIntValue("id"), "登录成功");
            }
            case "login/wechat": {
                String code = q.getOrDefault("code", "");
                if (code.isEmpty()) return ok(0, "微信登录失败，请重试");
                // The code becomes the union id with a "wx-" prefix, so the same code always logs
                // into the same user.
                JSONObject u = find("wxUnionId", "wx-" + code);
                if (u == null) u = newUser("", "", "wx-" + code);
                u.put("sessionId", hex(16));
                return ok(u.getIntValue("id"), "登录成功");
            }
            case "user/phone": {
                // need ends the request with code 4004 when the user does not exist.
                JSONObject u = need(b.getIntValue("userId"));
                String phone = b.getString("phone");
                // Field errors keep envelope code 2000, put "" in data and name the field at fault
                // in context.
                if (!useCode(phone, b.getString("code"))) return json(2000, "验证码错误", "", "code");
                JSONObject other = find("account", phone);
                // A phone held by someone else is refused; setting the user's own phone again is
                // accepted.
                if (other != null && other != u) return json(2000, "该手机号已被使用", "", "phone");
                u.put("account", phone);
                return ok(phone, "修改成功");
            }
            case "user/wechat": {
                JSONObject u = need(num(q, "userId"));
                // Binding again replaces the earlier open id; cashOut requires this field to be
                // non-empty.
                u.put("androidOpenId", "openid-" + q.get("code"));
                return ok(u.getString("androidOpenId"), "绑定成功");
            }
            case "user/info":
                return ok(view(need(num(q, "userId"))), "");
            case "user/name": {
                JSONObject u = need(num(q, "userId"));
                JSONObject other = find("name", q.get("name"));
                // Only a different user holding the name blocks it; keeping one's own name
                // succeeds.
                if (other != null && other != u) return ok(false, "用户名已存在");
                u.put("name", q.get("name"));
                return ok(true, "修改成功");
            }
            case "user/cancel": {
                for (JSONObject u : users.values()) {
                    // sid must be the session id followed by the id, e.g. "ab12…" with id 7 gives
                    // "ab12…7". Returning right after the remove ends the loop before the iterator
                    // runs again.
                    if (!u.getString("sessionId").isEmpty() && (u.getString("sessionId") + u.getIntValue("id")).equals(q.get("sid"))) {
                        users.remove(u.getIntValue("id"));
                        return ok(1, "注销完成");
                    }
                }
                return json(4003, "会话无效", null, null);
            }
            case "invite/bind":
                return bind(need(num(q, "userId")), find("inviteCode", q.get("inviteCode")));
            case "follower/list": {
                int id = num(q, "userId");
                // Type 2 keeps only followers whose device id another user also has; any other
                // type keeps all followers.
                boolean duplicates = num(q, "type") == 2;
                return ok(page(q, users.values().stream()
                        .filter(u -> u.getIntValue("parentId") == id && (!duplicates || sharesDevice(u)))
                        .sorted(newest("createdDate"))
                        .map(u -> new JSONObject(true).fluentPut("name", u.get("name")).fluentPut("date", u.get("createdDate")))
                        .collect(Collectors.toList())), "");
            }
            case "goods/search":
                // A missing keyword becomes "". An unknown userId gives a null user, so Taobao
                // items then ask for authorization.
                return search(b.getString("keyword") == null ? "" : b.getString("keyword"), users.get(b.getIntValue("userId")));
            case "tb/label":
                return ok(data.getString("tbLabel"), "");
            case "tb/auth": {
                // An HTML page rather than JSON, with a 404 page for an unknown user.
                JSONObject u = users.get(num(q, "userId"));
                if (u == null) return html(404, "未找到用户");
                StringBuilder relationId = new StringBuilder();
                while (relationId.length() < 12) relationId.append(random.nextInt(10));
                u.put("relationId", relationId.toString());
                return html(200, "授权成功");
            }
            case "order/info":
                return orderInfo(need(num(q, "userId")));
            case "order/list": {
                int source = num(q, "source");
                // A type of -1 keeps every type; a missing type parses as 0 and keeps only type 0.
                int type = num(q, "type");
                return ok(page(q, need(num(q, "userId")).getJSONArray("orders").toJavaList(JSONObject.class).stream()
                        .filter(o -> o.getIntValue("source") == source && (type == -1 || o.getIntValue("type") == type))
                        .sorted(newest("orderTime"))
                        .map(AppServer::orderDTO)
                        .collect(Collectors.toList())), "");
            }
            case "balance/list":
                // The user's stored records are sorted in a copied list, newest createdDate first,
                // so their stored order does not change.
                return ok(page(q, need(num(q, "userId")).getJSONArray("balances").toJavaList(JSONObject.class).stream()
                        .sorted(newest("createdDate")).collect(Collectors.toList())), "");
            case "cash/out":
                return cashOut(need(num(q, "userId")));
            case "banner/list": {
                // The position names a key in banners; an unknown position yields an empty array.
                JSONArray banners = data.getJSONObject("banners").getJSONArray(q.get("position"));
                return ok(banners == null ? new JSONArray() : banners, "");
            }
            case "log/upload": {
                logs.add(b);
                String log = b.getString("log");
                // The answer is plain text, "1" for a non-empty log and "0" otherwise, not the
                // JSON envelope.
                return new Answer(200, "text/plain; charset=utf-8", log == null || log.isEmpty() ? "0" : "1");
            }
            case "update": {
                JSONObject update = data.getJSONObject("update");
                // A missing version is "", which counts as all zeros. For example, new_version
                // 1.2.0 against 1.10 compares 2 with 10, so the answer is No.
                boolean newer = compareVersions(update.getString("new_version"), q.getOrDefault("version", "")) > 0;
                // This is the update check's own JSON shape, not the code/message/data envelope;
                // constraint is false when absent.
                JSONObject answer = new JSONObject(true).fluentPut("update", newer ? "Yes" : "No")
                        .fluentPut("new_version", update.get("new_version"))
                        .fluentPut("apk_file_url", update.get("apk_file_url"))
                        .fluentPut("update_log", update.get("update_log"))
                        .fluentPut("constraint", update.getBooleanValue("constraint"));
                return new Answer(200, "application/json; charset=utf-8", answer.toJSONString());
            }
            default:
                return new Answer(404, "text/plain; charset=utf-8", "Not Found");
        }
    }

    /**
     * The checks run in order and the first failure wins: no inviter, self, already bound, then
     * account older than seven days. Both outcomes use envelope code 2000; data.code is 1 on
     * success and 0 on failure, with the current parentId.
     */
    private Answer bind(JSONObject u, JSONObject inviter) {
        String message;
        if (inviter == null) {
            message = "邀请码不存在";
        } else if (inviter == u) {
            message = "不能绑定自己的邀请码";
        } else if (u.getIntValue("parentId") > 0) {
            message = "已绑定邀请人";
        } else if (LocalDateTime.parse(u.getString("createdDate"), TIME).plusDays(7).isBefore(LocalDateTime.now())) {
            message = "注册超过7天，无法绑定";
        } else {
            u.put("parentId", inviter.getIntValue("id"));
            return ok(new JSONObject(true).fluentPut("code", 1).fluentPut("parentId", u.get("parentId")), "绑定成功");
        }
        return ok(new JSONObject(true).fluentPut("code", 0).fluentPut("parentId", u.get("parentId")), message);
    }

    /** The catalogue item one of whose match strings the keyword contains, with its commission text. */
    private Answer search(String keyword, JSONObject u) {
        // The first catalogue item in file order wins if any of its match strings appears in the
        // keyword. For example, match ["phone"] hits the keyword "new phone case".
        for (Object o : data.getJSONArray("goods")) {
            JSONObject item = (JSONObject) o;
            if (item.getJSONArray("match").stream().noneMatch(m -> keyword.contains((String) m))) continue;
            // source is compared as a string; u is null when the userId is unknown.
            if ("2".equals(item.getString("source")) && (u == null || u.getString("relationId").isEmpty())) {
                return ok(null, "请先授权淘宝");
            }
            // The clone is edited, so the catalogue item keeps its match list and gains no
            // commission text.
            JSONObject goods = (JSONObject) item.clone();
            goods.remove("match");
            // Four lines: skuName, then price, couponCommision and shortLink, the middle two with
            // their labels.
            goods.put("commisionText", item.getString("skuName") + "\n【券后价】￥" + item.getString("price")
                    + "\n【返利】￥" + item.getString("couponCommision") + "\n" + item.getString("shortLink"));
            return ok(goods, "");
        }
        return ok(null, "未找到商品");
    }

    /** Estimated fees (paid, under review) and rebated fees of the user's orders, with the balance. */
    private Answer orderInfo(JSONObject u) {
        BigDecimal estimate = BigDecimal.ZERO;
        BigDecimal fee = BigDecimal.ZERO;
        int estimateCount = 0;
        int count = 0;
        for (Object o : u.getJSONArray("orders")) {
            JSONObject order = (JSONObject) o;
            int type = order.getIntValue("type");
            if (type == 1 || type == 2) {
                estimate = estimate.add(order.getBigDecimal("fee"));
                estimateCount++;
            } else if (type == 4) {
                fee = fee.add(order.getBigDecimal("fee"));
                count++;
            }
        }
        return ok(new JSONObject(true)
                .fluentPut("estimateFee", estimate.setScale(3, RoundingMode.HALF_UP).toPlainString())
                .fluentPut("estimateOrderCount", String.valueOf(estimateCount))
                .fluentPut("fee", fee.setScale(3, RoundingMode.HALF_UP).toPlainString())
                .fluentPut("orderCount", String.valueOf(count))
                .fluentPut("balance", money(u.getBigDecimal("balance"))), "");
    }

    /**
     * The checks run in order: WeChat bound (-1), once per calendar day (3), then at least 0.30
     * (4). The whole balance is then withdrawn through a negative record. For example, 12.40
     * records "-12.40", leaves 0 and gives 1; anything above 50 gives 2.
     */
    private Answer cashOut(JSONObject u) {
        BigDecimal balance = u.getBigDecimal("balance");
        // The date is ISO yyyy-MM-dd, compared as text with cashOutDate; that field is null until
        // the first withdrawal.
        String today = LocalDate.now().toString();
        if (u.getString("androidOpenId").isEmpty()) return ok(-1, "请先绑定微信");
        if (today.equals(u.getString("cashOutDate"))) return ok(3, "今日已提现，请明天再来");
        if (balance.compareTo(new BigDecimal("0.30")) < 0) return ok(4, "余额不足0.3元，暂不能提现");
        record(u, "提现", balance.negate(), "", LocalDateTime.now().format(TIME));
        u.put("cashOutDate", today);
        return balance.compareTo(new BigDecimal("50")) > 0 ? ok(2, "提现申请已提交，请等待审核") : ok(1, "提现成功");
    }

    /** Adds a balance record (BalanceDTO) and moves the balance by the fee. */
    private static void record(JSONObject u, String type, BigDecimal fee, String orderId, String date) {
        BigDecimal before = u.getBigDecimal("balance");
        BigDecimal after = before.add(fee);
        u.getJSONArray("balances").add(new JSONObject(true).fluentPut("type", type)
                .fluentPut("fee", (fee.signum() < 0 ? "" : "+") + money(fee))
                .fluentPut("createdDate", date).fluentPut("orderId", orderId)
                .fluentPut("balanceBefore", money(before)).fluentPut("balanceAfter", money(after)));
        u.put("balance", after);
    }

    /** Defaults of a user record; the balance is replayed from its records. */
    private void fill(JSONObject u) {
        u.putIfAbsent("createdDate", LocalDateTime.now().format(TIME));
        for (String key : new String[]{"account", "relationId", "androidOpenId", "wxUnionId", "deviceId"}) {
            u.putIfAbsent(key, "");
        }
        u.putIfAbsent("parentId", 0);
        u.putIfAbsent("orders", new JSONArray());
        u.put("sessionId", hex(16));
        JSONArray seed = u.containsKey("balances") ? u.getJSONArray("balances") : new JSONArray();
        u.put("balances", new JSONArray());
        u.put("balance", BigDecimal.ZERO);
        for (Object o : seed) {
            JSONObject r = (JSONObject) o;
            record(u, r.getString("type"), r.getBigDecimal("fee"), r.getString("orderId"), r.getString("createdDate"));
        }
    }

    /**
     * The invite code is redrawn until no user holds it. The name uses the id for WeChat users and
     * the phone's last four digits otherwise, e.g. 13800138000 gives 8000.
     */
    private JSONObject newUser(String account, String device, String unionId) {
        int id = ++lastId;
        String code;
        do {
            StringBuilder s = new StringBuilder();
            while (s.length() < 6) s.append(UPPER_DIGITS.charAt(random.nextInt(UPPER_DIGITS.length())));
            code = s.toString();
        } while (find("inviteCode", code) != null);
        JSONObject u = new JSONObject(true).fluentPut("id", id)
                .fluentPut("name", account.isEmpty() ? "微信用户" + id : "用户" + account.substring(account.length() - 4))
                .fluentPut("account", account).fluentPut("inviteCode", code)
                .fluentPut("deviceId", device == null ? "" : device).fluentPut("wxUnionId", unionId);
        fill(u);
        users.put(id, u);
        return u;
    }

    /** The user's fields as UserDTO names them. */
    private static JSONObject view(JSONObject u) {
        JSONObject dto = new JSONObject(true);
        for (String key : new String[]{"id", "name", "account", "inviteCode", "relationId", "androidOpenId",
                "parentId", "createdDate", "sessionId", "wxUnionId"}) {
            dto.put(key, u.get(key));
        }
        return dto;
    }

    /**
     * status has three texts: one for type 4, one for type 6, and one for all other types. fee is
     * rounded half up to two decimals, e.g. 1.005 gives "1.01".
     */
    private static JSONObject orderDTO(JSONObject o) {
        int type = o.getIntValue("type");
        return new JSONObject(true).fluentPut("orderId", o.get("orderId")).fluentPut("orderTime", o.get("orderTime"))
                .fluentPut("name", o.get("name")).fluentPut("image", o.get("image")).fluentPut("num", o.get("num"))
                .fluentPut("orderStatus", ORDER_LABELS.get(type))
                .fluentPut("status", type == 4 ? "已结算" : type == 6 ? "不结算" : "未结算")
                .fluentPut("fee", o.getBigDecimal("fee").setScale(2, RoundingMode.HALF_UP).toPlainString());
    }

    /**
     * An empty device never counts. Every other user is compared, not only fellow followers.
     */
    private boolean sharesDevice(JSONObject u) {
        String device = u.getString("deviceId");
        return !device.isEmpty() && users.values().stream().anyMatch(o -> o != u && device.equals(o.getString("deviceId")));
    }

    /**
     * A null value matches no one, since equals(null) is false.
     */
    private JSONObject find(String key, String value) {
        return users.values().stream().filter(u -> u.getString(key).equals(value)).findFirst().orElse(null);
    }

    private JSONObject need(int id) {
        JSONObject u = users.get(id);
        // The Reply unwinds through route to handle, which sends this 4004 answer.
        if (u == null) throw new Reply(json(4004, "用户不存在", null, null));
        return u;
    }

    /** True when the code is the one kept for the phone; it is then used up. */
    private boolean useCode(String phone, String code) {
        // A null phone or code fails without touching the stored codes.
        if (phone == null || code == null || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    /** The sign ApiUtils makes: parameters sorted by name, nulls left out, then timestamp, userId and key. */
    private static boolean signed(Map<String, ?> params, Headers headers) {
        StringBuilder text = new StringBuilder();
        new TreeMap<>(params).forEach((k, v) -> {
            if (v != null) text.append(k).append('=').append(v).append('&');
        });
        text.append("timestamp=").append(headers.getFirst("timestamp")).append("&userId=").append(headers.getFirst("userId"))
                .append("&key=").append(SIGN_KEY);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(md5).equals(headers.getFirst("sign"));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Pages count from 1 and the start is clamped to the list. For 25 items with pageSize 10, page
     * 3 gives 5 items and page 4 gives none; a missing pageSize gives none. The slice is copied,
     * so it is not a view of the list.
     */
    private static JSONObject page(Map<String, String> q, List<JSONObject> all) {
        int size = num(q, "pageSize");
        int from = Math.min(all.size(), Math.max(0, (num(q, "page") - 1) * size));
        return new JSONObject().fluentPut("items", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
    }

    private static Comparator<JSONObject> newest(String key) {
        // Reversed text order gives newest first for TIME-formatted strings.
        return Comparator.comparing((JSONObject o) -> o.getString(key)).reversed();
    }

    /** Numeric comparison per dot part: "1.10.0" is newer than "1.9". */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        // Missing parts count as 0, so "1.2" equals "1.2.0".
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(part(x, i), part(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        // Non-digits are stripped, so "2-beta" gives 2 and a part with no digits gives 0.
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        // Names and values are URL-decoded, with "+" becoming a space. A pair without "=" gets "",
        // and a repeated name keeps its last value.
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static int num(Map<String, String> q, String key) {
        String value = q.get(key);
        // Missing or empty gives 0; a value that is not a number throws and ends as a 500.
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private static String money(BigDecimal value) {
        // Half up to two decimals, e.g. 0.125 gives "0.13".
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        // Lowercase hex, two characters per byte, so 16 bytes give 32 characters.
        return HexFormat.of().formatHex(b);
    }

    private static Answer ok(Object data, String message) {
        // 2000 is the envelope's success code.
        return json(2000, message, data, null);
    }

    /**
     * Every JSON answer is HTTP 200, and the outcome is carried in code. WriteMapNullValue keeps
     * "data": null instead of dropping it, and context is added only when it is given.
     */
    private static Answer json(int code, String message, Object data, String context) {
        JSONObject body = new JSONObject(true).fluentPut("code", code).fluentPut("message", message).fluentPut("data", data);
        if (context != null) body.put("context", context);
        return new Answer(200, "application/json; charset=utf-8", JSON.toJSONString(body, SerializerFeature.WriteMapNullValue));
    }

    private static Answer html(int status, String text) {
        // The same text serves as the page title and its heading.
        return new Answer(status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + text + "</title></head><body><h3>" + text + "</h3></body></html>");
    }
}
