/*
 * Holds a game record built from server JSON, keeping its package_name, which is used to open its
 * store page.
 */
package com.galvera.Galvera.model;

import org.json.JSONObject;

public final class Game extends BaseModel {
    public String packageName;

    public Game(JSONObject data) {
        super(data);
        packageName = getString("package_name");
    }
}
