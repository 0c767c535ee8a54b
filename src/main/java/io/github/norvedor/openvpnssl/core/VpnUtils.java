/*
 * Keeps a process-wide log as an unbounded in-memory list, and reads out the active profile's
 * name.
 */
package io.github.norvedor.openvpnssl.core;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class VpnUtils {
    private static final List<String> log = new ArrayList<>();

    public static String getProfileName() {
        return ProfileManager.active;
    }

    public static void logException(Exception e) {
        log(e.toString());
    }

    /**
     * Synchronized because the engine's reader thread appends while the UI joins the list.
     */
    public static synchronized void log(String line) {
        log.add(line);
    }

    public static synchronized String getLog() {
        return TextUtils.join("\n", log);
    }
}
