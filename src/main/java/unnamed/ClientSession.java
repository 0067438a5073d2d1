/*
 * Declares the operations a session offers. These cover the mode, commands and messages,
 * path/value entries with optional flags, room settings, skin requests, a target folder, the item
 * list, and refreshing, clearing and checking entries.
 */
package unnamed;

import java.util.Vector;

public interface ClientSession {
  void setMode(int mode);
  void sendCommand(String cmd);
  void addEntry(String path, String value, int type, boolean command);
  void addFlaggedEntry(String path, String value, int type, boolean command,
      boolean primitive);
  void configureRoom(String name, boolean roomFull, int mediaFull, int mediaLost,
      int player2, int player1, int spectator, int adView, String editPrice,
      String viewPrice, boolean myRoom, boolean admin);
  void sendMessage(String message, int id, String avRef);
  SkinDescriptor createRequest(String ref1, int ref2, String ref3, boolean ref4,
      String ref5);
  void setTarget(ConfigNode rootFolder);
  Vector getItems();
  void refresh();
  void clear();
  boolean containsEntry(String e, int checkFlags);
}
