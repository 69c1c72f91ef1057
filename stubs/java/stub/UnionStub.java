package stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the union server (login check and orders) and the statistics server.
 */
public final class UnionStub {

    /** Union uid by channel and channel uid. */
    public static final Map<String, String> users = new ConcurrentHashMap<>();
    /** Orders by order id, each the request's fields. */
    public static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** Fields that order replies leave out of their data (test code sets them). */
    public static final Set<String> leftOut = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger ids = new AtomicInteger(100000);

    static void register() {
        StubServer.route("/unionapi.php", r -> {
            try {
                return "pay_order".equals(r.param("ac")) ? order(r) : login(r);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        StubServer.route("/app_statistics.php", r -> "{\"status\":0}");
    }

    private static String login(StubServer.Request r) throws JSONException {
        String uid = r.param("uid");
        String token = r.param("token");
        if (uid == null || token == null || !token.equals(StubServer.sessions.get(uid))) {
            return new JSONObject().put("code", -2).put("message", "invalid session").toString();
        }
        String unionUid = users.computeIfAbsent(r.param("channel") + "/" + uid, k -> String.valueOf(ids.incrementAndGet()));
        JSONObject data = new JSONObject().put("uid", unionUid)
                .put("logintime", String.valueOf(System.currentTimeMillis() / 1000))
                .put("token", "union-" + token);
        return new JSONObject().put("code", 1).put("message", "ok").put("data", data).toString();
    }

    private static String order(StubServer.Request r) throws JSONException {
        if (!users.containsValue(String.valueOf(r.param("uid")))) {
            return new JSONObject().put("code", -3).put("message", "unknown user").toString();
        }
        String orderId = "U" + ids.incrementAndGet();
        orders.put(orderId, r.params);
        JSONObject data = new JSONObject().put("orderid", orderId).put("callbackInfo", r.param("callbackInfo"));
        for (String field : leftOut) data.remove(field);
        return new JSONObject().put("code", 1).put("message", "ok").put("data", data).toString();
    }

    private UnionStub() {
    }
}
