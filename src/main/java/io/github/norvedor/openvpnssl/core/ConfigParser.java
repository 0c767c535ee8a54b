/*
 * Reads an OpenVPN-style config in one pass into an option map and a block map, then builds a
 * VpnProfile from them; parse must run first, and repeated parse calls add to the same maps.
 */
package io.github.norvedor.openvpnssl.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import io.github.norvedor.openvpnssl.util.VpnProfile;

/** Reads an OpenVPN config: options with their arguments, inline blocks and comments. */
public class ConfigParser {
    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    /**
     * Keyed by the line's first word, with every word of the line stored, that name included; a
     * repeated option keeps only its last line.
     */
    private final Map<String, String[]> options = new HashMap<>();
    private final Map<String, String> blocks = new HashMap<>();

    public void parse(Reader reader) throws IOException, ConfigParseError {
        BufferedReader in = new BufferedReader(reader);
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) continue;
            // Block lines are kept untrimmed, each with a newline added, and only an exact
            // "</tag>" line closes the block; an indented close tag never matches, so input runs
            // out in ConfigParseError.
            if (line.startsWith("<") && line.endsWith(">")) {
                String tag = line.substring(1, line.length() - 1);
                StringBuilder body = new StringBuilder();
                while (!("</" + tag + ">").equals(line = in.readLine())) {
                    if (line == null) throw new ConfigParseError("no </" + tag + ">");
                    body.append(line).append('\n');
                }
                blocks.put(tag, body.toString());
            } else {
                String[] words = line.split("\\s+");
                options.put(words[0], words);
            }
        }
    }

    public VpnProfile getProfile() throws ConfigParseError {
        String[] remote = options.get("remote");
        if (remote == null || remote.length < 2) throw new ConfigParseError("no remote");
        VpnProfile profile = new VpnProfile();
        profile.host = remote[1];
        // With no port word the port is 1194; a non-numeric word throws NumberFormatException, not
        // ConfigParseError.
        profile.port = remote.length > 2 ? Integer.parseInt(remote[2]) : 1194;
        String auth = blocks.get("auth-user-pass");
        if (auth != null) {
            // Limit -1 keeps trailing empty strings: "alice\nsecret\n" gives alice, secret and "",
            // and a one-line block leaves the password empty.
            String[] credentials = auth.split("\n", -1);
            profile.username = credentials[0];
            profile.password = credentials.length > 1 ? credentials[1] : "";
        }
        return profile;
    }
}
