/*
 * Holds a user record from server JSON: the username and the avatar image URL, read once at
 * construction.
 */
package com.galvera.Galvera.model;

import org.json.JSONObject;

public final class User extends BaseModel {
    public String username;
    public String avatarUrl;

    public User(JSONObject data) {
        super(data);
        username = getString("username");
        avatarUrl = getString("avatar_url");
    }
}
