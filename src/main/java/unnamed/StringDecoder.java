package unnamed;

import java.io.InputStream;

public class StringDecoder {
    static byte[] data;
    static String[] strings;
    static int[] keys;

    // Loads the masked string table from a bundled resource
    static {
        strings = new String[256];
        keys = new int[256];

        try {
            InputStream stream = null;
            Class type = (new StringDecoder()).getClass();

            try {
                stream = type.getResourceAsStream(ResultPanelManager.transformText("{a-aievu"));
            } catch (Exception e) {
            }

            if (stream == null) {
                stream = type.getResourceAsStream(ResultPanelManager.transformText("{a-aievu\u00a9"));
            }

            if (stream != null) {
                int length = stream.read() << 16 | stream.read() << 8 | stream.read();
                data = new byte[length];
                int offset = 0;
                byte key = (byte) length;
                byte[] buffer = data;

                while (length != 0) {
                    int count = stream.read(buffer, offset, length);
                    if (count == -1) {
                        break;
                    }

                    length -= count;
                    int end = count + offset;

                    for (; offset < end; ++offset) {
                        buffer[offset] ^= key;
                    }
                }

                stream.close();
            }
        } catch (Exception e) {
        }

    }

    /**
     * The script that hands the page's image cache (imgcache.js) the applet (%APPLET%) and the
     * address it loads from (@); a line starting with // is left out until that marker is
     * replaced. The statements given follow it.
     */
    public static String scriptTemplate(String statements) {
        return "ImgCache.applet=document.getElementById('%APPLET%');ImgCache.base='@';\n//ImgCache.start();\n" + statements;
    }

    public static final String get(int i) {
        return decode(i);
    }

    public static final synchronized String decode(int i) {
        int slot = i & 255;

        if (keys[slot] != i) {
            keys[slot] = i;
            if (i < 0) {
                i &= '\uffff';
            }

            // The byte just before each entry holds its length
            String result = (new String(data, 0, i, data[i - 1] & 255)).intern();
            strings[slot] = result;
        }

        return strings[slot];
    }
}
