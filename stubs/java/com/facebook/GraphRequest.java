package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's Graph "me" request: answers the asked fields of the token's
 * user (id, and token_for_business, one id per user for the app's business) on the main thread.
 * Test code sets failNext to have the next request fail, which answers no object.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static boolean failNext;

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id").split(",")) {
                if ("id".equals(field)) me.put("id", accessToken.getUserId());
                if ("token_for_business".equals(field)) {
                    me.put(field, UUID.nameUUIDFromBytes(("business:" + accessToken.getUserId()).getBytes()).toString());
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final boolean failed = failNext;
        failNext = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(failed ? null : me, new GraphResponse());
            }
        });
    }
}
