// Stand-in for the Facebook SDK's GraphRequest (SDK not served): the "me" request answers id, name
// and e-mail of the token's account (id and e-mail are the account name, the name its local part),
// limited to the requested "fields" when given, on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Runs the request. */
    public void j() {
        // Answered locally on the main looper without any network call, unlike the SDK, which asks
        // the Graph API.
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject answer = new JSONObject();
            try {
                JSONObject me = new JSONObject()
                        .put("id", token.userId)
                        .put("name", token.userId.split("@")[0])
                        .put("email", token.userId);
                for (String field : parameters.getString("fields", "id,name").split(",")) {
                    if (me.has(field.trim())) {
                        answer.put(field.trim(), me.get(field.trim()));
                    }
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            callback.onCompleted(answer, new GraphResponse());
        });
    }
}
