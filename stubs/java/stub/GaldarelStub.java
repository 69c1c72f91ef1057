package stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Galdarel SDK's game server (sdkapi.php?ac=...: accounts with passwords, the
 * sessions it issues, each game's login config flags, roles, registration, phone codes and binding,
 * real-name, update, and the QQ/Weibo sign-in it plays) and for its cashier state service
 * (HTTP port 5601, /api/System/get_sdk_state).
 * Encoded payloads and replies use the SDK's own encoding (Base64 of the UTF-8 JSON, Utils.toEncode).
 */
public final class GaldarelStub {

    /** Passwords by username. */
    public static final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** Live sessions: session id to username. */
    public static final Map<String, String> sessionUsers = new ConcurrentHashMap<>();
    /** Each game's flags by appid (login config, ball flags, cashier state, current version). */
    public static final Map<String, Map<String, Object>> apps = new ConcurrentHashMap<>();
    /** Phones bound to accounts, SMS codes last sent by phone, ID numbers by username. */
    public static final Map<String, String> phones = new ConcurrentHashMap<>();
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    public static final Map<String, String> realNames = new ConcurrentHashMap<>();
    /** Roles reported, each the request's fields. */
    public static final List<Map<String, String>> roles = new CopyOnWriteArrayList<>();
    /** QQ/Weibo access tokens issued, to the third-party user id. */
    public static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final Map<String, Integer> uids = new ConcurrentHashMap<>();
    private static final AtomicInteger nextUid = new AtomicInteger(10000);
    private static final SecureRandom random = new SecureRandom();

    static void register() {
        reset();
        StubServer.route("/sdkapi.php", r -> {
            try {
                return answer(r);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        StubServer.routeExchange("/download/", GaldarelStub::download);
        StubServer.route("/api/System/get_sdk_state", r -> {
            String appid = r.body.replaceAll("(?s).*\"pk\":\"(\\d*)\".*", "$1");
            Map<String, Object> app = apps.get(appid);
            return "{\"code\":200,\"state\":" + (app == null ? 0 : app.get("cashier")) + "}";
        });
    }

    /** The game package served for an update: bytes made from the appid, an odd length so parts differ. */
    public static byte[] apk(String appid) {
        byte[] bytes = new byte[100003];
        new java.util.Random(appid.hashCode()).nextBytes(bytes);
        return bytes;
    }

    /**
     * GET /download/game<appid>.apk, honouring "Range: bytes=start-end" (end inclusive, clipped to the file). The game's
     * flag "download" set to "chunked" answers without a length, "busy" answers each range 503.
     */
    private static void download(com.sun.net.httpserver.HttpExchange exchange) throws java.io.IOException {
        String appid = exchange.getRequestURI().getPath().replaceAll("\\D", "");
        byte[] file = apk(appid);
        Object served = apps.containsKey(appid) ? apps.get(appid).get("download") : null;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if ("busy".equals(served) && range != null) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        int start = 0;
        int end = file.length - 1;
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] bounds = range.substring(6).split("-", -1);
            start = Math.min(Integer.parseInt(bounds[0]), file.length);
            end = bounds[1].isEmpty() ? end : Math.min(Integer.parseInt(bounds[1]), end);
        }
        int length = Math.max(0, end - start + 1);
        // No Content-Range header is sent, though HTTP expects one with 206. A start past the end
        // answers 206 with no bytes, where an HTTP server would send 416. A Range in any other
        // form, such as "bytes=-500", answers 206 with the whole file.
        exchange.sendResponseHeaders(range == null ? 200 : 206, "chunked".equals(served) ? 0 : length);
        try (java.io.OutputStream out = exchange.getResponseBody()) {
            out.write(file, start, length);
        }
    }

    /** Forgets all accounts, sessions and records; knows the example game 2001 with its default flags. */
    public static void reset() {
        for (Map<?, ?> m : new Map<?, ?>[] {passwords, sessionUsers, apps, phones, codes, realNames, tokens, uids}) {
            m.clear();
        }
        roles.clear();
        Map<String, Object> app = new ConcurrentHashMap<>();
        String[] ints = {"bbs", "oneregister", "phoneregister", "manage", "moreapp", "pack", "paylog", "thirdstatus",
                "closelogin", "closepay", "closereg", "isshiming", "isopenshiming", "letternum", "cashier", "version"};
        int[] values = {1, 1, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < ints.length; i++) app.put(ints[i], values[i]);
        for (String s : new String[] {"kefu", "qq_appid", "qq_appsecret", "sina_appid", "sina_appsecret"}) {
            app.put(s, s + "-2001");
        }
        apps.put("2001", app);
    }

    private static String answer(StubServer.Request r) throws JSONException {
        String ac = r.param("ac");
        JSONObject data = r.param("data") == null ? new JSONObject() : decode(r.param("data"));
        JSONObject user = data.optJSONObject("userInfo") == null ? new JSONObject() : data.optJSONObject("userInfo");
        String appid = data.has("gameInfo") ? data.getJSONObject("gameInfo").optString("appid") : r.param("appid");
        Map<String, Object> app = apps.get(String.valueOf(appid));
        switch (ac) {
            case "getloginkey":
            case "loginkey":
                if (app == null) return new JSONObject().put("code", -1).put("msg", "unknown app").toString();
                JSONObject flags = new JSONObject(app);
                if (ac.equals("getloginkey")) flags.put("", app.get("bbs"));
                return flags.toString();
            case "login":
                return encode(login(user));
            case "logout":
                for (Map.Entry<String, String> e : sessionUsers.entrySet()) {
                    if (e.getValue().equals(r.param("username")) && sessionUsers.remove(e.getKey()) != null) {
                        StubServer.sessions.values().remove(e.getKey());
                    }
                }
                return "{\"code\":1}";
            case "role":
                if (!sessionUsers.containsKey(String.valueOf(r.param("sessionid")))) return "{\"code\":-1}";
                roles.add(r.params);
                return "{\"code\":1}";
            case "barurl":
                String base = "https://api.sdk.example/sdkapi.php?sdkversion=5.3&appid=" + appid + "&ac=";
                return new JSONObject().put("code", 1).put("", base + "bbs").put("moreappUrl", base + "moreapp")
                        .put("paylogUrl", base + "paylog").toString();
            case "update":
                int version = app == null ? 0 : (Integer) app.get("version");
                return new JSONObject().put("isupdate", toInt(r.param("versioncode")) < version ? 1 : 0)
                        .put("downurl", "https://api.sdk.example/download/game" + appid + ".apk")
                        .put("packagename", "game" + appid + ".apk").toString();
            case "register":
                return encode(create(user.optString("username"), user.optString("password")));
            case "oneregister":
                String name = "g" + (100000 + random.nextInt(900000));
                String password = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
                return encode(create(name, password).put("username", name).put("password", password));
            case "checkcode":
                return encode(sendCode(param(r, user, "phone"), param(r, user, "user"), param(r, user, "type")));
            case "reg_phone":
                String phone = user.optString("phone");
                if (phones.containsKey(phone)) return encode(code(-1));
                if (!checkCode(phone, user.optString("code"))) return encode(code(-1111));
                phones.put(phone, phone);
                return encode(create(phone, user.optString("password")));
            case "bindphone":
                String owner = sessionUsers.get(String.valueOf(r.param("sessionid")));
                String bound = phones.get(r.param("phone"));
                if (owner == null || !checkCode(r.param("phone"), r.param("code"))) return encode(code(-1));
                if (bound != null && !bound.equals(owner)) return encode(code(-2));
                phones.put(r.param("phone"), owner);
                return encode(code(1));
            case "thirdbind":
                return encode(thirdBind(sessionUsers.get(String.valueOf(r.param("sessionid"))), decode(r.param("data"))));
            case "pwdchange":
                String account = sessionUsers.get(String.valueOf(r.param("sessionid")));
                if (account == null || !passwords.get(account).equals(r.param("oldpassword"))) return encode(code(-1));
                passwords.put(account, r.param("newpassword"));
                return encode(code(1));
            case "pwdreset":
                String holder = phones.get(String.valueOf(r.param("phone")));
                if (holder == null || !checkCode(r.param("phone"), r.param("code"))
                        || !r.param("newpassword").equals(r.param("newpassword2"))) return encode(code(-1));
                passwords.put(holder, r.param("newpassword"));
                return encode(code(1));
            case "shiming":
                return shiming(sessionUsers.get(user.optString("sessionid")), user.optString("realname"),
                        user.optString("idcard")).toString();
            case "oauthqq":
            case "oauthwb":
                // The sign-in service: the code the authorize page handed out becomes an access token.
                String token = "t" + Long.toHexString(random.nextLong());
                // Any code is accepted and becomes part of the user id; QQ and Weibo reject codes
                // they did not issue.
                String thirdUid = ac + "_" + r.param("code");
                tokens.put(token, thirdUid);
                return ac.equals("oauthqq") ? "access_token=" + token + "&expires_in=7776000&refresh_token=r" + token
                        : new JSONObject().put("access_token", token).put("expires_in", "7776000").put("uid", thirdUid).toString();
            case "qqopenid":
                String openid = tokens.get(String.valueOf(r.param("access_token")));
                // An unknown token answers an empty openid, where QQ answers an error object in
                // the callback.
                return "callback( " + new JSONObject().put("client_id", "qq").put("openid", openid == null ? "" : openid) + " );";
            default:
                return new JSONObject().put("code", -100).put("msg", "unknown ac " + ac).toString();
        }
    }

    private static JSONObject login(JSONObject user) throws JSONException {
        String name = user.optString("username");
        String sessionid = user.optString("sessionid");
        String sessionUser = sessionUsers.get(sessionid);
        boolean byPassword = !name.isEmpty() && user.optString("password").equals(passwords.get(name));
        boolean bySession = sessionUser != null && (name.isEmpty() || name.equals(sessionUser));
        // after a QQ/Weibo sign-in the session id sent is the access token, standing for that user
        String thirdUser = tokens.get(sessionid);
        if (!byPassword && !bySession && thirdUser == null) return code(-1);
        if (bySession) {
            name = sessionUser;
        } else {
            name = byPassword ? name : thirdUser;
            sessionid = "s" + Long.toHexString(random.nextLong());
        }
        return session(name, sessionid);
    }

    /** Issues (or renews) a session; the union login check accepts it as the channel uid's token. */
    private static JSONObject session(String name, String sessionid) throws JSONException {
        int uid = uids.computeIfAbsent(name, k -> nextUid.incrementAndGet());
        sessionUsers.put(sessionid, name);
        StubServer.sessions.put(String.valueOf(uid), sessionid);
        return code(1).put("uid", uid).put("username", name).put("sessionid", sessionid)
                .put("ischeck", phones.containsValue(name) ? 1 : 0).put("isshiming", realNames.containsKey(name) ? 1 : 0);
    }

    private static JSONObject create(String name, String password) throws JSONException {
        if (name.isEmpty() || passwords.putIfAbsent(name, password) != null) return code(-1);
        return session(name, "s" + Long.toHexString(random.nextLong()));
    }

    /** type 3: a code to register the phone; 2: to bind it to the session's account; 1: to reset its password. */
    private static JSONObject sendCode(String phone, String user, String type) throws JSONException {
        if ("2".equals(type) && !sessionUsers.containsKey(user)) return code(0); // no live session to bind to
        String owner = phones.get(phone);
        boolean refused = "1".equals(type) ? owner == null
                : "2".equals(type) ? owner != null && !owner.equals(sessionUsers.get(user)) : owner != null;
        if (phone.isEmpty() || refused) return code(-1);
        codes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
        return code(1);
    }

    private static boolean checkCode(String phone, String code) {
        return code != null && code.equals(codes.get(String.valueOf(phone)));
    }

    private static JSONObject thirdBind(String owner, JSONObject account) throws JSONException {
        String name = account.optString("username");
        if (owner == null) return code(-1).put("msg", "请先登录");
        if (passwords.putIfAbsent(name, account.optString("password")) != null) return code(-1).put("msg", "该账号已存在");
        uids.put(name, uids.computeIfAbsent(owner, k -> nextUid.incrementAndGet()));
        sessionUsers.replaceAll((sid, n) -> n.equals(owner) ? name : n);
        return code(1).put("msg", "绑定成功");
    }

    /** 1 ok, 4 bad name, 5 bad ID number (18 characters, the last a check digit). */
    private static JSONObject shiming(String owner, String realname, String idcard) throws JSONException {
        if (owner == null) return code(0);
        if (!realname.matches("[\\u4e00-\\u9fa5·]{2,15}")) return code(4);
        int sum = 0;
        for (int i = 0; idcard.matches("\\d{17}[\\dXx]") && i < 17; i++) {
            sum += (idcard.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        if (!idcard.matches("\\d{17}[\\dXx]") || "10X98765432".charAt(sum % 11) != Character.toUpperCase(idcard.charAt(17))) {
            return code(5);
        }
        realNames.put(owner, idcard);
        return code(1);
    }

    private static String param(StubServer.Request r, JSONObject user, String name) {
        return r.param(name) != null ? r.param(name) : user.optString(name);
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject code(int code) throws JSONException {
        return new JSONObject().put("code", code);
    }

    private static JSONObject decode(String data) throws JSONException {
        return new JSONObject(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8));
    }

    private static String encode(JSONObject json) {
        return Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private GaldarelStub() {
    }
}
