/*
 * Holds a signed-in user with its token and scopes, converted to and from JSON under the keys
 * user, access_token and scopes.
 */
package com.galvera.Galvera.account;

import com.galvera.Galvera.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed-in user with its access token and scopes. toJson and the JSON constructor store and
 * restore it.
 */
public final class Account {
    private final User user;
    private final String accessToken;
    /**
     * The JSON constructor fills a new list; the other constructor keeps the caller's list as
     * given.
     */
    private final ArrayList scopes;

    public Account(User user, String accessToken, ArrayList scopes) {
        this.user = user;
        this.accessToken = accessToken;
        this.scopes = scopes;
    }

    public Account(JSONObject json) throws JSONException {
        // user, access_token and scopes are all required; a missing one throws JSONException.
        this(new User(json.getJSONObject("user")), json.getString("access_token"), new ArrayList());
        JSONArray scopesJson = json.getJSONArray("scopes");
        for (int i = 0; i < scopesJson.length(); i++) {
            scopes.add(scopesJson.getString(i));
        }
    }

    public User getUser() {
        return user;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // The user goes in its summary form, which the JSON constructor passes back to User's
            // constructor.
            json.put("user", user.toSummaryJson());
            json.put("access_token", accessToken);
            json.put("scopes", new JSONArray(scopes));
        } catch (JSONException e) {
        }
        // A JSONException is dropped, leaving only the keys put before it.
        return json;
    }
}
