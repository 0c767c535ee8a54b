/*
 * Loads the servers and payloads string arrays into two public static maps from name to value.
 */
package io.github.norvedor.openvpnssl.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import io.github.norvedor.openvpnssl.cqkssl.R;

public class ConfigTables {
    public static Map<String, String> serverMap = new HashMap<>();
    public static Map<String, String> payloadMap = new HashMap<>();

    /**
     * An instance method fills static maps, so a second call overwrites entries rather than
     * clearing them, and a duplicate name keeps the later value.
     */
    public void init(Context context) {
        fill(serverMap, context.getResources().getStringArray(R.array.servers));
        fill(payloadMap, context.getResources().getStringArray(R.array.payloads));
    }

    /** Each entry is a name, "|", then its value. */
    private static void fill(Map<String, String> map, String[] entries) {
        for (String entry : entries) {
            // Limit 2 splits at the first "|" only, so "a|b|c" maps a to "b|c"; an entry without
            // "|" throws ArrayIndexOutOfBoundsException on the next line.
            String[] nameAndValue = entry.split("\\|", 2);
            map.put(nameAndValue[0], nameAndValue[1]);
        }
    }
}
