package unnamed;

import java.awt.Color;

/**
 * The style of a channel's overlay list (FloatingPanelController), set by the server's settings
 * beside ClientSettings: sizes and margins as int settings, colour, border and markup as string
 * settings.
 */
public class IntStore {
    public Color textColor = Color.white;
    public int width = 200;
    public int height = 24;
    public String border = "";
    public String prefix = "";
    public String defaultStyle = "";
    public String separator = "";
    public int rowHeight = 16;
    public int separatorHeight = 4;
    public int rightMargin = 8;
    public int topMargin = 8;
    public int bottomMargin = 8;

    public void applyInt(ConfigNode node, byte type, int value) {
        if (SettingsLoader.matches(type, node, StringDecoder.decode(1050), StringDecoder.decode(31164))) {
            width = value;
        } else if (SettingsLoader.matches(type, node, StringDecoder.decode(1050), StringDecoder.decode(31178))) {
            height = value;
        } else if (SettingsLoader.matches(type, node, StringDecoder.decode(1050), StringDecoder.decode(31193))) {
            rowHeight = value;
        } else if (SettingsLoader.matches(type, node, StringDecoder.decode(1050), StringDecoder.decode(31212))) {
            separatorHeight = value;
        } else if (SettingsLoader.matches(type, node, StringDecoder.decode(1050), StringDecoder.decode(31237))) {
            rightMargin = value;
        } else if (SettingsLoader.matches(type, node, StringDecoder.decode(1050), StringDecoder.decode(31258))) {
            topMargin = value;
        } else if (SettingsLoader.matches(type, node, StringDecoder.decode(1050), StringDecoder.decode(31277))) {
            bottomMargin = value;
        }
    }

    public void applyString(ConfigNode node, byte type, String value) {
        if (SettingsLoader.matches(type, node, StringDecoder.decode(1571), StringDecoder.decode(31299))) {
            textColor = DocumentPanel.parseColor(value);
        } else if (SettingsLoader.matches(type, node, StringDecoder.decode(1571), StringDecoder.decode(31318))) {
            border = value;
        } else if (SettingsLoader.matches(type, node, StringDecoder.decode(1571), StringDecoder.decode(31333))) {
            prefix = value;
        } else if (SettingsLoader.matches(type, node, StringDecoder.decode(1571), StringDecoder.decode(31348))) {
            defaultStyle = value;
        } else if (SettingsLoader.matches(type, node, StringDecoder.decode(1571), StringDecoder.decode(31362))) {
            separator = value;
        }
    }
}
