/*
 * Reads setting nodes from a configuration tree and hands each to both stores, which choose by the
 * node's type byte. The public alias fields refer to the same two store objects.
 */
package unnamed;

import java.util.Vector;

public class SettingsLoader {
   public ClientSettings stringStore = new ClientSettings();
   public IntStore intStore = new IntStore();
   /** The overlay style, by FloatingPanelController's name. */
   public final IntStore overlayStyle = intStore;
   /** The window settings, by ManagedWindow's name. */
   public final ClientSettings frame = stringStore;

   public void load(ConfigNode node) {
      // All indexed nodes are applied before any named node, so a named setting of the same kind
      // is applied last.
      Vector indexedNodes = node.getChildren(StringDecoder.decode(1609));
      Vector namedNodes = node.getChildren(StringDecoder.decode(1633));

      int index;
      for(index = 0; index < indexedNodes.size(); ++index) {
         this.applyIndexed((ConfigNode)indexedNodes.elementAt(index));
      }

      for(index = 0; index < namedNodes.size(); ++index) {
         this.applyNamed((ConfigNode)namedNodes.elementAt(index));
      }

   }

   private final void applyNamed(ConfigNode node) {
      byte type = node.getByteValue(StringDecoder.decode(1571));
      String value = node.getString(StringDecoder.decode(1596));
      this.stringStore.applyString(node, type, value);
      this.intStore.applyString(node, type, value);
   }

   private final void applyIndexed(ConfigNode node) {
      byte type = node.getByteValue(StringDecoder.decode(1050));
      int value = node.getInt(StringDecoder.decode(1252));
      this.stringStore.applyInt(node, type, value);
      this.intStore.applyInt(node, type, value);
   }

   public static boolean matches(byte expected, ConfigNode node, String section, String key) {
      // A missing entry yields null and so counts as no match.
      Byte actual = node.getByte(section, key);
      return actual != null && expected == actual.byteValue();
   }
}
