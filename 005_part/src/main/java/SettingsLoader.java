/*
 * Copies typed settings from a message into a SettingsStore. It takes two lists of child messages
 * and applies every integer entry first, then every string entry, reading each entry's type byte
 * and value. Element and attribute keys come from StringTable offsets.
 */
import java.util.Vector;

public class SettingsLoader {
   public SettingsStore store = new SettingsStore();

   public void load(Message message) {
      Vector intEntries = message.getChildren(StringTable.lookup(507));
      Vector stringEntries = message.getChildren(StringTable.lookup(531));

      for (int i = 0; i < intEntries.size(); i++) {
         this.applyIntEntry((Message) intEntries.elementAt(i));
      }

      for (int i = 0; i < stringEntries.size(); i++) {
         this.applyStringEntry((Message) stringEntries.elementAt(i));
      }

   }

   private final void applyStringEntry(Message message) {
      byte type = message.getByte(StringTable.lookup(469));
      String value = message.getString(StringTable.lookup(494));
      this.store.setString(message, type, value);
   }

   private final void applyIntEntry(Message message) {
      byte type = message.getByte(StringTable.lookup(298));
      int value = message.getInt(StringTable.lookup(459));
      this.store.setInt(message, type, value);
   }

   /**
    * False when the attribute is missing; otherwise compares the found byte with the expected one.
    */
   public static boolean matchesByte(byte expected, Message message, String element, String attribute) {
      Byte value = message.findByte(element, attribute);
      return value != null && expected == value;
   }
}
