/*
 * Holds client settings. The constructor sets the ids and firstTimeout to -1, the default size to
 * 300 by 114, mode to 0 and the timeout to 30000 ms. applyInt tests the node with
 * SettingsLoader.matches, pairing one shared string with a string for each field, and stores the
 * value in the first field that matches. One match sets both primaryId and lastId. applyString
 * ignores its input.
 */
package unnamed;

import java.awt.Dimension;

public class ClientSettings {
    public long primaryId;
    public long secondaryId;
    public long tertiaryId;
    public Dimension defaultSize;
    public int mode;
    public long firstTimeout;
    public long lastId;
    public long timeoutMillis;
    /** The width of a managed window's border around its frame (ManagedWindow, ComponentLayout). */
    public int borderWidth = 6;

    public ClientSettings() {
        primaryId = -1L;
        secondaryId = -1L;
        tertiaryId = -1L;
        defaultSize = new Dimension(300, 114);
        mode = 0;
        firstTimeout = -1L;
        lastId = -1L;
        timeoutMillis = 30000L;
    }

    /**
     * When nothing matches, every field is left unchanged.
     */
    public void applyInt(ConfigNode node, byte type, int value) {
        if (SettingsLoader.matches(type, node, StringDecoder.decode(1050), StringDecoder.decode(1072))) {
            primaryId = (long) value;
            lastId = (long) value;
        } else if (SettingsLoader.matches(type, node, StringDecoder.decode(1050), StringDecoder.decode(1100))) {
            firstTimeout = (long) value;
        } else if (SettingsLoader.matches(type, node, StringDecoder.decode(1050), StringDecoder.decode(1136))) {
            secondaryId = (long) value;
        } else if (SettingsLoader.matches(type, node, StringDecoder.decode(1050), StringDecoder.decode(1161))) {
            tertiaryId = (long) value;
        } else if (SettingsLoader.matches(type, node, StringDecoder.decode(1050), StringDecoder.decode(1186))) {
            mode = value;
        } else if (SettingsLoader.matches(type, node, StringDecoder.decode(1050), StringDecoder.decode(1211))) {
            timeoutMillis = (long) value;
        }
    }

    public void applyString(ConfigNode node, byte type, String value) {
    }
}
