package stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Jq SDK's game server (https://api.jqgame.example/jq/...). Each request is
 * {head, body}; the head's verificationCode must be the body's signature. It keeps accounts,
 * roles and orders in memory; the game's state (closed, updates, web pay) is set in the fields.
 */
public final class JqStub {

    /** Init: "1" closes the game; updateState "1" offers an update, "2" forces one. */
    public static volatile String closeState = "0";
    public static volatile String updateState = "0";
    /** Pay check: a non-empty URL sends payments to the web pay page. */
    public static volatile String changePayUrl = "";
    /** Verify: while set, every purchase verification is refused. */
    public static volatile boolean refuseVerify;
    /** While set, every request is refused with this response code. */
    public static volatile String refuseAll;

    /** Accounts by user name, each {uid, userName, pwd, email, phone}. */
    public static final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();
    /** Last role uploaded per uid, and orders by order id: the request bodies' fields. */
    public static final Map<String, JSONObject> roles = new ConcurrentHashMap<>();
    public static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger(700000);
    /** Verification codes mailed, by email: the last one sent, and its use (vt "1" bind, "2" unbind). */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Map<String, String> codeUses = new ConcurrentHashMap<>();

    interface Handler {
        JSONObject answer(JSONObject head, JSONObject body) throws JSONException;
    }

    static void register() {
        route("init", (head, body) -> init());
        route("login", JqStub::login);
        route("checkToken", JqStub::checkToken);
        route("fbLoginVerify", JqStub::fbLogin);
        route("register", JqStub::register);
        route("submitAccount", JqStub::forgotPassword);
        route("sendServer", (head, body) -> {
            roles.put(body.getString("uid"), body);
            return ok(new JSONObject());
        });
        route("payCheck", (head, body) -> ok(new JSONObject().put("changePayUrl", changePayUrl)));
        route("addOrder", JqStub::addOrder);
        route("googlePayVerify", JqStub::verify);
        route("checkBind", JqStub::checkBind);
        route("bindFb", JqStub::bindFacebook);
        route("sendVerificationCode", JqStub::sendCode);
        route("bindEmail", JqStub::bindEmail);
        route("unbindEmail", JqStub::unbindEmail);
        route("modifyPwd", JqStub::modifyPassword);
    }

    private static void route(String path, Handler handler) {
        StubServer.route("/jq/" + path, r -> {
            try {
                JSONObject request = new JSONObject(r.body);
                JSONObject head = request.getJSONObject("head");
                JSONObject body = request.getJSONObject("body");
                if (!sign(body, head.getString("timestamp")).equals(head.optString("verificationCode"))) {
                    return fail("30013").toString();
                }
                if (refuseAll != null) return fail(refuseAll).toString();
                return handler.answer(head, body).toString();
            } catch (JSONException | GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static JSONObject init() throws JSONException {
        JSONObject adjust = new JSONObject().put("adjustRegister", "reg" + ids.incrementAndGet())
                .put("adjustLogin", "login" + ids.get()).put("adjustPurchase", "buy" + ids.get())
                .put("adjustFbLogin", "fb" + ids.get());
        return ok(new JSONObject().put("fcHomePage", "jqgame").put("thirdPartyPrams", adjust.toString())
                .put("closeState", closeState).put("closeUrl", "https://www.jqgame.example/closed.html")
                .put("updateState", updateState).put("updateUrl", "https://www.jqgame.example/download.html")
                .put("isFloatDisable", "0").put("linkQq", "10001").put("linkTel", "400-100-1000"));
    }

    private static JSONObject login(JSONObject head, JSONObject body) throws JSONException {
        Map<String, String> account = accounts.get(body.getString("userName"));
        if (account == null) return fail("30003");
        if (!account.get("pwd").equals(body.getString("pwd"))) return fail("30001");
        return session(account);
    }

    private static JSONObject checkToken(JSONObject head, JSONObject body) throws JSONException {
        String uid = body.getString("uid");
        if (!head.getString("token").equals(StubServer.sessions.get(uid))) return fail("30059");
        return ok(new JSONObject().put("token", issue(uid)));
    }

    private static JSONObject fbLogin(JSONObject head, JSONObject body) throws JSONException {
        if (body.getString("token").isEmpty() || body.getString("businessToken").isEmpty()) return fail("30022");
        String userName = "fb" + body.getString("userId");
        Map<String, String> account = accounts.computeIfAbsent(userName, name -> newAccount(name, "", ""));
        account.putIfAbsent("fbUserId", body.getString("userId"));
        return session(account);
    }

    private static JSONObject register(JSONObject head, JSONObject body) throws JSONException {
        String userName = body.getString("userName");
        String email = body.getString("email");
        if (accounts.containsKey(userName)) return fail("30005");
        for (Map<String, String> account : accounts.values()) {
            if (!email.isEmpty() && email.equals(account.get("email"))) return fail("30081");
        }
        Map<String, String> account = newAccount(userName, body.getString("pwd"), email);
        accounts.put(userName, account);
        return session(account);
    }

    private static JSONObject forgotPassword(JSONObject head, JSONObject body) throws JSONException {
        Map<String, String> account = accounts.get(body.getString("userName"));
        if (account == null) return fail("30060");
        return body.getString("email").equalsIgnoreCase(account.get("email")) ? ok(new JSONObject()) : fail("30087");
    }

    private static JSONObject addOrder(JSONObject head, JSONObject body) throws JSONException {
        if (!head.getString("token").equals(StubServer.sessions.get(body.getString("uid")))) return fail("30010");
        String orderId = "JQ" + ids.incrementAndGet();
        // The Google SKU ends in "_" and the price, which the SDK reads back as the amount.
        String productId = body.getString("productCode") + "_" + body.getString("orderAmount");
        orders.put(orderId, body.put("productId", productId));
        return ok(new JSONObject().put("orderId", orderId).put("productId", productId));
    }

    private static JSONObject verify(JSONObject head, JSONObject body) throws JSONException {
        JSONObject order = orders.get(body.getString("orderId"));
        JSONObject purchase = new JSONObject(body.getString("purchaseData"));
        if (refuseVerify || order == null || order.has("purchaseToken")
                || !purchase.getString("productId").equals(order.getString("productId"))) {
            return fail("30027");
        }
        order.put("purchaseToken", purchase.getString("purchaseToken"));
        return ok(new JSONObject());
    }

    /** The account of the body's uid, when the head carries that uid's session token; else null. */
    private static Map<String, String> signedIn(JSONObject head, JSONObject body) throws JSONException {
        String uid = body.getString("uid");
        if (!head.getString("token").equals(StubServer.sessions.get(uid))) return null;
        for (Map<String, String> account : accounts.values()) {
            if (uid.equals(account.get("uid"))) return account;
        }
        return null;
    }

    private static JSONObject checkBind(JSONObject head, JSONObject body) throws JSONException {
        Map<String, String> account = signedIn(head, body);
        if (account == null) return fail("30060");
        return ok(new JSONObject().put("bindEmail", !account.get("email").isEmpty())
                .put("bindFB", account.containsKey("fbUserId")).put("email", account.get("email")));
    }

    private static JSONObject bindFacebook(JSONObject head, JSONObject body) throws JSONException {
        Map<String, String> account = signedIn(head, body);
        String fbUserId = body.getString("fbUserId");
        if (account == null || body.getString("fbToken").isEmpty() || body.getString("businessToken").isEmpty()) {
            return fail("30090");
        }
        if (account.containsKey("fbUserId")) return fail("30089");
        for (Map<String, String> other : accounts.values()) {
            if (fbUserId.equals(other.get("fbUserId"))) return fail("30094");
        }
        account.put("fbUserId", fbUserId);
        return ok(new JSONObject());
    }

    /** Mails a new code for binding (vt "1") or unbinding (vt "2") the address. */
    private static JSONObject sendCode(JSONObject head, JSONObject body) throws JSONException {
        String email = body.getString("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("30084");
        codes.put(email, String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000)));
        codeUses.put(email, body.getString("vt"));
        return ok(new JSONObject());
    }

    /** Null when the code is the one last mailed to the address for this use, else the error code. */
    private static String checkCode(String email, String use, String code) {
        if (!use.equals(codeUses.get(email))) return "30018";
        return code.equals(codes.get(email)) ? null : "30017";
    }

    private static JSONObject bindEmail(JSONObject head, JSONObject body) throws JSONException {
        Map<String, String> account = signedIn(head, body);
        String email = body.getString("email");
        if (account == null) return fail("30083");
        String error = checkCode(email, "1", body.getString("code"));
        if (error != null) return fail(error);
        for (Map<String, String> other : accounts.values()) {
            if (email.equalsIgnoreCase(other.get("email"))) return fail("30081");
        }
        account.put("email", email);
        codeUses.remove(email);
        return ok(new JSONObject());
    }

    private static JSONObject unbindEmail(JSONObject head, JSONObject body) throws JSONException {
        Map<String, String> account = signedIn(head, body);
        if (account == null || account.get("email").isEmpty()) return fail("30093");
        String error = checkCode(account.get("email"), "2", body.getString("code"));
        if (error != null) return fail(error);
        codeUses.remove(account.get("email"));
        account.put("email", "");
        return ok(new JSONObject());
    }

    private static JSONObject modifyPassword(JSONObject head, JSONObject body) throws JSONException {
        Map<String, String> account = signedIn(head, body);
        if (account == null) return fail("30060");
        if (!account.get("pwd").equals(body.getString("oldPwd"))) return fail("30088");
        account.put("pwd", body.getString("newPwd"));
        return ok(new JSONObject());
    }

    private static Map<String, String> newAccount(String userName, String pwd, String email) {
        Map<String, String> account = new ConcurrentHashMap<>();
        account.put("uid", String.valueOf(ids.incrementAndGet()));
        account.put("userName", userName);
        account.put("pwd", pwd);
        account.put("email", email);
        account.put("phone", "");
        return account;
    }

    private static JSONObject session(Map<String, String> account) throws JSONException {
        String uid = account.get("uid");
        return ok(new JSONObject().put("uid", uid).put("token", issue(uid)).put("phone", account.get("phone"))
                .put("userName", account.get("userName")).put("pwd", account.get("pwd")));
    }

    /** A new token for the uid, which the union login check then accepts. */
    private static String issue(String uid) {
        String token = UUID.randomUUID().toString();
        StubServer.sessions.put(uid, token);
        return token;
    }

    private static JSONObject ok(JSONObject body) throws JSONException {
        return new JSONObject().put("head", new JSONObject().put("responseCode", "00000").put("responseMsg", "ok"))
                .put("body", body);
    }

    private static JSONObject fail(String code) throws JSONException {
        return new JSONObject().put("head", new JSONObject().put("responseCode", code).put("responseMsg", "refused"))
                .put("body", new JSONObject());
    }

    /** The SDK's signature: md5 of the body's fields by name, then the timestamp; DES with its last 8 characters. */
    private static String sign(JSONObject body, String timestamp) throws GeneralSecurityException, JSONException {
        StringBuilder sb = new StringBuilder();
        Map<String, String> sorted = new TreeMap<>();
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            sorted.put(key, body.getString(key));
        }
        for (Map.Entry<String, String> field : sorted.entrySet()) sb.append(field.getKey()).append(field.getValue());
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(sb.append(timestamp).toString().getBytes(StandardCharsets.UTF_8))) {
            md5.append(String.format("%02x", b));
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5.substring(24).getBytes(StandardCharsets.UTF_8), "DES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(md5.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private JqStub() {
    }
}
