/*
 * Fills a BetPanel frame from incoming chunk nodes, choosing the work by the node's name.
 * parseChunk finds the panel registered under the node's key. It ignores the node when there is no
 * panel or when the name matches none of three looked-up names. One name adds format buttons and
 * then image colours and size, one copies numeric info and a display mode into the panel, and one
 * rebuilds the panel's row table. The format and image paths each end by refreshing the panel's
 * buttons and labels.
 */
package unnamed;

import java.awt.Color;
import java.util.Vector;

public class TextureChunkParser extends ChunkHandler {

    public TextureChunkParser(GameContext registry, int depth) {
        super(registry, depth);
    }

    /**
     * parseChunk casts the frame found under the node's key without checking it, so that frame is
     * expected to be a BetPanel.
     */
    public boolean accepts(BaseFrame frame) {
        return frame instanceof BetPanel;
    }

    /**
     * Pairs this handler with TextureLoader, which is the loader that constructs it.
     */
    public boolean acceptsLoader(BaseLoader loader) {
        return loader instanceof TextureLoader;
    }

    public void parseChunk(ChunkNode node) {
        String name = node.name();
        BetPanel panel = (BetPanel)this.frameAt(this.key(node));
        // With no panel under the node's key there is nothing to fill, so the node is ignored
        // before its name is compared.
        if (panel == null) {
            this.ignore(node);
        } else if (name.equals(StringTable.lookup(-865))) {
            // This node carries both a format child and an image child: parseFormat runs first,
            // then parseImage on the same node.
            this.parseFormat(node, panel);
            this.parseImage(node, panel);
        } else if (name.equals(StringTable.lookup(-854))) {
            this.parseInfo(node, panel);
        } else if (name.equals(StringTable.lookup(-838))) {
            this.parseTable(node, panel);
        } else {
            this.ignore(node);
        }
    }

    /**
     * Adds up to five buttons from the format child. The first two ids go through parseLevel and
     * get two strings each, and the last three get only one string. A missing format child is only
     * warned about, and the panel is then not refreshed.
     */
    private final void parseFormat(ChunkNode node, BetPanel panel) {
        ChunkNode format = node.child(StringTable.lookup(-945));
        if (format == null) {
            this.warn(StringTable.lookup(-1189) + node.name());
            return;
        }
        this.parseLevel(format.child(StringTable.lookup(-926)), panel, 32868);
        this.parseLevel(format.child(StringTable.lookup(-914)), panel, 32870);
        this.applyLevelNoData(format.child(StringTable.lookup(-901)), panel, 32872);
        this.applyLevelNoData(format.child(StringTable.lookup(-889)), panel, 32874);
        this.applyLevelNoData(format.child(StringTable.lookup(-878)), panel, 32876);
        panel.refreshButtons();
        panel.updateLabels();
    }

    /**
     * Applies colour arrays from up to ten image children. One child lookup feeds ids 32870 and
     * 32872, and another feeds 32874 and 32876. Each 32917 call reaches five buttons through
     * applyColors, and -1 is passed through unchanged. parseSize then reads from the image node
     * itself before the refresh.
     */
    private final void parseImage(ChunkNode node, BetPanel panel) {
        ChunkNode image = node.child(StringTable.lookup(-1209));
        if (image == null) {
            this.warn(StringTable.lookup(-1189) + node.name());
            return;
        }
        this.applyColors(image.child(StringTable.lookup(-1148)), 32917, panel);
        this.applyColors(image.child(StringTable.lookup(-1128)), 32917, panel);
        this.applyColors(image.child(StringTable.lookup(-1094)), 32868, panel);
        this.applyColors(image.child(StringTable.lookup(-1074)), 32870, panel);
        this.applyColors(image.child(StringTable.lookup(-1074)), 32872, panel);
        this.applyColors(image.child(StringTable.lookup(-1053)), 32874, panel);
        this.applyColors(image.child(StringTable.lookup(-1053)), 32876, panel);
        this.applyColors(image.child(StringTable.lookup(-1034)), -1, panel);
        this.applyColors(image.child(StringTable.lookup(-1015)), 32917, panel);
        this.applyColors(image.child(StringTable.lookup(-981)), 32917, panel);
        this.parseSize(image, panel);
        panel.refreshButtons();
        panel.updateLabels();
    }

    /**
     * Amounts come from named children, all read through the same field name, while mode,
     * extended, sessionId and the flag byte are read from the node itself.
     */
    private final void parseInfo(ChunkNode node, BetPanel panel) {
        ChunkNode info = node;
        long selected = info.child(StringTable.lookup(-1388)).getLong(StringTable.lookup(-1376));
        long balance = info.child(StringTable.lookup(-1363)).getLong(StringTable.lookup(-1376));
        long minimum = info.child(StringTable.lookup(-1343)).getLong(StringTable.lookup(-1376));
        long maximum = info.child(StringTable.lookup(-1328)).getLong(StringTable.lookup(-1376));
        long amountValue = info.child(StringTable.lookup(-1313)).getLong(StringTable.lookup(-1376));
        byte mode = info.getByte(StringTable.lookup(-2058));
        boolean extended = info.getBoolean(StringTable.lookup(-1293));
        long sessionId = info.getLong(StringTable.lookup(-4226));
        long step = info.child(StringTable.lookup(-1280)).getLong(StringTable.lookup(-1376));
        ChunkNode targetNode = info.child(StringTable.lookup(-1260));
        // If the target child is absent, the target falls back to amountValue: with amountValue
        // 500 and no target child, the target is 500.
        long target = targetNode == null ? amountValue : targetNode.getLong(StringTable.lookup(-1376));
        byte flagValue = info.getByte(StringTable.lookup(-1239));
        if (panel != null) {
            panel.setFlags(32772);
            panel.setFlagFrom(mode, node);
            panel.setSelected(selected);
            panel.setBalance(balance);
            panel.setMinimum(minimum);
            panel.setMaximum(maximum);
            panel.setExtended(extended);
            panel.setSessionId(sessionId);
            panel.setAmountValue(amountValue);
            panel.setStep(step);
            panel.setTargetValue(target);
            // The two-name getByte returns a boxed value that may be null, and null never matches.
            // The second name is checked first, so it wins when both match. For example, with
            // flagValue 3: secondDisplay 3 gives mode 2; secondDisplay null and firstDisplay 3
            // gives mode 1; neither gives mode 0.
            Byte secondDisplay = info.getByte(StringTable.lookup(-1239), StringTable.lookup(-1228));
            Byte firstDisplay = info.getByte(StringTable.lookup(-1239), StringTable.lookup(-1218));
            if (secondDisplay != null && secondDisplay.byteValue() == flagValue) {
                panel.setDisplayMode((byte)2);
            } else if (firstDisplay != null && firstDisplay.byteValue() == flagValue) {
                panel.setDisplayMode((byte)1);
            } else {
                panel.setDisplayMode((byte)0);
            }
            panel.activate();
        }
        // applyFrame runs after the panel check, so it is reached even when panel is null.
        this.applyFrame(panel, info);
    }

    /**
     * Sets the row count before any row is added, then passes each row with its zero-based index.
     * Returns false only when panel is null.
     */
    private final boolean parseTable(ChunkNode node, BetPanel panel) {
        if (panel == null) {
            return false;
        }
        Vector rows = node.children(StringTable.lookup(-1439));
        panel.setRowCount(rows.size());
        int index = 0;
        for (ChunkNode row : (Vector<ChunkNode>)rows) {
            String label = row.getString(StringTable.lookup(-1421));
            // A row is enabled when its byte equals the boxed value looked up under the same field
            // with a second name.
            boolean enabled = row.getByte(StringTable.lookup(-3307)) == row.getByte(StringTable.lookup(-3307), StringTable.lookup(-3291)).byteValue();
            String first = row.child(StringTable.lookup(-3330)).getString(StringTable.lookup(-3340));
            String second = row.child(StringTable.lookup(-3319)).getString(StringTable.lookup(-3340));
            byte state = row.getByte(StringTable.lookup(-1414));
            Byte expected = row.getByte(StringTable.lookup(-1414), StringTable.lookup(-1400));
            // A null expected value counts as no match, so the state passed is 0.
            boolean matches = expected != null && expected.byteValue() == state;
            panel.addRow(label, enabled, first, second, matches ? (byte)1 : (byte)0, index);
            ++index;
        }
        return true;
    }

    /**
     * Adds a button for id only when the node has the level child; otherwise it warns with the
     * node's name.
     */
    private final void parseLevel(ChunkNode node, BetPanel panel, int id) {
        ChunkNode level = node.child(StringTable.lookup(-1501));
        if (level == null) {
            this.warn(StringTable.lookup(-1481) + node.name());
            return;
        }
        this.applyLevel(node.name(), level, id, panel);
    }

    private final void applyLevel(String name, ChunkNode level, int id, BetPanel panel) {
        // Each level button gets the fixed value 1000 and two strings read from the level node
        // under different names.
        panel.addButton(id, 1000, null, level.getString(StringTable.lookup(1106)), level.getString(StringTable.lookup(-3340)), false, false, null, null);
    }

    /**
     * Works like parseLevel but looks under a different child name and passes null in place of the
     * second string.
     */
    private final void applyLevelNoData(ChunkNode node, BetPanel panel, int id) {
        ChunkNode level = node.child(StringTable.lookup(-1558));
        if (level == null) {
            this.warn(StringTable.lookup(-1544) + node.name());
            return;
        }
        panel.addButton(id, 1000, null, level.getString(StringTable.lookup(1106)), null, false, false, null, null);
    }

    /**
     * Parses the colour child through ChipLabel.parseColors and applies the same array to every
     * target id. For 32917 the five ids are 32917, 32919, 32921, 32923 and 32925.
     */
    private final void applyColors(ChunkNode node, int id, BetPanel panel) {
        ChunkNode colorsNode = node.child(StringTable.lookup(-1617));
        if (colorsNode == null) {
            this.warn(StringTable.lookup(-1596) + node.name());
            return;
        }
        Color[] colors = ChipLabel.parseColors(colorsNode);
        if (id == 32917) {
            // this id stands for a group of five ids spaced two apart
            panel.setButtonColors(id, colors);
            panel.setButtonColors(id + 2, colors);
            panel.setButtonColors(id + 4, colors);
            panel.setButtonColors(id + 6, colors);
            panel.setButtonColors(id + 8, colors);
        } else {
            panel.setButtonColors(id, colors);
        }
    }
}
