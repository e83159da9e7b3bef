/*
 * Holds one server's host and its command, data, stream and notify ports, with local defaults.
 * find picks an entry from the shared static list using a feature-flag string.
 */
package app.protocol;

import config.FeatureFlags;

import java.util.ArrayList;

public final class ServerConfig {
    public static final ArrayList instances = new ArrayList<>(10);
    public String host = "localhost";
    public int commandPort = 20101;
    public int dataPort = 20102;
    public int streamPort = 20103;
    public int notifyPort = 20106;

    public static ServerConfig find(String key) {
        // The flag's first letter picks the list slot: 'C' gives index 2. 'A', a non-capital
        // letter, or an empty or missing value all give index 0. An index past the list's size
        // returns null.
        String elemKey = FeatureFlags.getString("5IA02AQPSAA0B7L7A0FYL3A0FYB7L6B4A5A0_" + key, "");
        char indexChar;
        if (elemKey != null && elemKey.length() > 0) {
            char letter = elemKey.charAt(0);
            indexChar = (letter > 'A' && letter <= 'Z') ? letter : 'A';
        } else {
            indexChar = 'A';
        }
        int index = indexChar - 'A';
        if (index >= 0 && index < instances.size()) {
            return (ServerConfig) instances.get(index);
        }
        return null;
    }
}
