/*
 * Connection profile that round-trips through JSON under five fixed keys.
 */
package io.github.norvedor.openvpnssl.util;

import org.json.JSONException;
import org.json.JSONObject;

public class VpnProfile {
    public String serverName;
    public String host;
    public int port;
    public String username;
    public String password;

    public JSONObject serialize() {
        try {
            return new JSONObject().put("serverName", serverName).put("host", host).put("port", port)
                    .put("username", username).put("password", password);
        } catch (JSONException e) {
            // put throws only for a null name or a non-finite number, neither possible here; a
            // null field is simply omitted and reads back as "".
            throw new IllegalStateException(e);
        }
    }

    public static VpnProfile fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        VpnProfile profile = new VpnProfile();
        profile.serverName = object.optString("serverName");
        // host and port are required; getInt also accepts a numeric string such as "443".
        profile.host = object.getString("host");
        profile.port = object.getInt("port");
        profile.username = object.optString("username");
        profile.password = object.optString("password");
        return profile;
    }
}
