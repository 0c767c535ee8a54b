/*
 * Process-wide singleton holding VpnProfiles by serverName, loaded once from one preferences file,
 * with the active profile's name kept in another. addProfile changes only memory and saveProfile
 * only disk; activate persists the name of the profile added last.
 */
package io.github.norvedor.openvpnssl.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

import io.github.norvedor.openvpnssl.util.VpnProfile;

/** The saved profiles, each under its serverName, and the active one. */
public class ProfileManager {
    private static final String PROFILES = "profiles";
    private static final String STATE = "profile_state";
    private static final String ACTIVE = "active";

    private static ProfileManager instance;
    /**
     * Static, so VpnUtils.getProfileName and clear work without an instance.
     */
    static String active;

    private final Map<String, VpnProfile> profiles = new HashMap<>();
    private VpnProfile last;

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
            // Each stored value must be JSON text: bad JSON is logged and skipped, and a
            // non-string value throws ClassCastException.
            for (Object json : prefs(context, PROFILES).getAll().values())
                try {
                    VpnProfile profile = VpnProfile.fromJson((String) json);
                    instance.profiles.put(profile.serverName, profile);
                } catch (JSONException e) {
                    VpnUtils.logException(e);
                }
            // Read once, and not checked against the loaded profiles.
            active = prefs(context, STATE).getString(ACTIVE, null);
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void addProfile(VpnProfile profile) {
        profiles.put(profile.serverName, profile);
        last = profile;
    }

    public void saveProfile(Context context, VpnProfile profile) {
        prefs(context, PROFILES).edit().putString(profile.serverName, profile.serialize().toString()).apply();
    }

    /** Makes the profile added last the active one. */
    public void activate(Context context) {
        // Throws NullPointerException until addProfile has run in this process, because last is
        // never loaded from disk.
        active = last.serverName;
        prefs(context, STATE).edit().putString(ACTIVE, active).apply();
    }

    public VpnProfile getProfile(String name) {
        return profiles.get(name);
    }

    public static void clear(Context context) {
        active = null;
        prefs(context, STATE).edit().remove(ACTIVE).apply();
    }
}
