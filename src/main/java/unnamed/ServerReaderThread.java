/*
 * Runs a blocking read loop on the applet's socket. Each token read by Token.readBytes becomes a
 * UTF-8 string, split on NUL characters, and the first field picks the handler. Handlers either
 * update shared applet state (category, pending and channel name lists, the channel list model,
 * the channel text) or look up a ChannelFrame by channel name in the applet's user map and push
 * text, pictures or user-list changes into it. An IOException ends the loop, disables sending and
 * posts a disconnect notice into every room.
 */
package unnamed;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListModel;

import codec.Utf8Encoder;

/**
 * A thread reading the server's messages and dispatching them by their marker.
 */
public final class ServerReaderThread extends Thread {

    /**
     * ChatApplet's socket to read from
     */
    private Socket socket;
    /**
     * the list model currently being filled.
     */
    private DefaultListModel userModel;

    /**
     * the applet
     */
    private ChatApplet applet;

    /**
     * Create a reader thread on the socket input stream
     */
    public ServerReaderThread(final ChatApplet applet, Socket socket) {
        this.applet = applet;
        this.socket = socket;
    }

    /**
     * Find a room by its channel name.
     * @param channel the channel name
     * @return the room or null
     */
    private ChannelFrame findRoom(final String channel) {
        // An unknown channel yields null.
        return (ChannelFrame) applet.getUserMap().get(channel);
    }

    /**
     * Read messages from the server and dispatch them by their marker.
     * If the socket got disconnected, tell every room and stop the loop.
     */
    public final void run() {
        byte[] raw;

        try {

            // The loop has no exit condition. Only IOException is caught, so any other exception
            // from a handler (a missing field, a bad number) ends the thread without the
            // disconnect steps below.
            for (final InputStream inputStream = socket.getInputStream();
                    true; ) {

                final String str;
                final String[] parts;
                final String marker;

                // Both branches read exactly one token. With encryption on, the bytes go through
                // Utf8Encoder.decode; otherwise they are decoded as UTF-8 directly.
                if (ChatApplet.useEncryption) {

                    final String r;

                    r = Utf8Encoder.decode(Token.readBytes(inputStream));
                    str = r;
                    parts = str.split("\0");

                } else {

                    raw = Token.readBytes(inputStream);
                    final String r = new String(raw, "UTF8");

                    str = r;
                    parts = str.split("\0");
                }

                // split always returns at least one element, so parts[0] exists even for an empty
                // token. Trailing empty fields are dropped, so "x\0" gives just ["x"].
                marker = parts[0];
                ChatApplet.printLine("COMMAND: " + marker);

                // Records parts[1] as a category name, then passes the whole raw message to
                // DataParser.openWindow.
                if (marker.equals("a")) {
                    applet.categoryNames.add(parts[1]);
                    DataParser.openWindow(applet, str);
                } else if (marker.equals(",")) {
                    // A field such as "abc|9" is answered with "h\0abc|" plus the current millis,
                    // and an empty field with "h\0-". A field without '|' sends nothing. The empty
                    // case only arises when a later non-empty field follows, because split drops
                    // trailing empties.
                    if (parts.length > 1) {
                        if (parts[1].contains("|")) {
                            // The pipe is escaped because split takes a regular expression.
                            String h = parts[1].split("\\|")[0];
                            ChatApplet.sendRaw(String.format("h\0%s|%s", h, System.currentTimeMillis()));
                        } else if (parts[1].isEmpty()) {
                            ChatApplet.sendRaw("h\0-");
                        }
                    }
                } else if (marker.equals(".")) {
                    // Every comma-separated entry is added to pendingNames, so "a,b" adds "a" and
                    // then "b".
                    String[] channels = parts[1].split(",");
                    for (String accounts : channels) {
                        applet.pendingNames.add(accounts);
                    }
                } else if (marker.equals(":")) {
                } else if (marker.equals("1")) { // If the incoming marker got a 1
                    // Fields: 1 is the channel; 2 and 3 are the top and bottom colors as "r,g,b";
                    // 4 and 5 are the border and background colors; 6 to 8 are integer flags; 9 is
                    // the input color.
                    final Color bottomColor, topColor, inputColor, backgroundColor, borderColor;
                    Color c; 

                    // Each color field is split on commas, keeping empty parts, so "10,20,30"
                    // becomes Color(10,20,30). A component outside 0 to 255 makes Color throw
                    // IllegalArgumentException.
                    bottomColor = new Color(Integer.parseInt(parts[3].split("[,]", -1)[0]), Integer.parseInt(parts[3].split("[,]", -1)[1]), Integer.parseInt(parts[3].split("[,]", -1)[2]));
                    topColor = new Color(Integer.parseInt(parts[2].split("[,]", -1)[0]), Integer.parseInt(parts[2].split("[,]", -1)[1]), Integer.parseInt(parts[2].split("[,]", -1)[2]));

                    // The letter "R" selects plain red. Otherwise "[1,2,3]" is accepted, with '['
                    // trimmed from the first part and ']' from the last.
                    if (parts[4].equals("R")) {
                        borderColor = Color.RED;
                    } else {
                        borderColor = new Color(Integer.parseInt(parts[4].split("[,]", -1)[0].replace("[", "")), Integer.parseInt(parts[4].split("[,]", -1)[1]), Integer.parseInt(parts[4].split("[,]", -1)[2].replace("]", "")));
                    }
                    // "B" selects plain blue, parsed the same way as the border color.
                    if (parts[5].equals("B")) {
                        backgroundColor = Color.BLUE;
                    } else {
                        backgroundColor = new Color(Integer.parseInt(parts[5].split("[,]", -1)[0].replace("[", "")), Integer.parseInt(parts[5].split("[,]", -1)[1]), Integer.parseInt(parts[5].split("[,]", -1)[2].replace("]", "")));
                    }
                    final int top = Integer.parseInt(parts[6]);
                    final int backgroundvisible = Integer.parseInt(parts[7]);
                    final int bordervisible = Integer.parseInt(parts[8]);

                    c = new Color(Integer.parseInt(parts[9].split("[,]", -1)[0]), Integer.parseInt(parts[9].split("[,]", -1)[1]), Integer.parseInt(parts[9].split("[,]", -1)[2]));

                    inputColor = c;

                    final String channelName = parts[1];
                    final ChannelFrame thread;

                    Map map;
                    Map.Entry[] entries;
                    int size;

                    // the most recently added room is re-keyed under the new channel name
                    map = applet.getUserMap();
                    // Which entry is "last" follows the map's own iteration order. An empty map
                    // makes size-1 equal -1, and the array access throws.
                    entries = new Map.Entry[size = map.size()];

                    map.entrySet().toArray(entries);
                    thread = (ChannelFrame) entries[size-1].getValue();

                    // Removing and re-putting moves the room to the new key. If channelName was
                    // already a key, the room stored there is replaced.
                    applet.getUserMap().remove(entries[size-1].getKey());
                    applet.getUserMap().put(channelName, thread);

                    if (thread != null) {
                        // The arguments are positional: topColor fills two slots and inputColor
                        // fills two, so reordering fields here changes how the room is styled.
                        thread.reinitialize(
                                channelName,
                                bottomColor,
                                topColor,
                                inputColor,
                                topColor,

                                top,
                                backgroundvisible,
                                bordervisible,

                                inputColor,

                                borderColor,
                                backgroundColor);
                    }

                } else if (marker.equals("7")) {
                } else if (marker.equals("j")) {
                    final ChannelFrame thread;

                    // parts[1] is the channel and parts[2] is the picture passed to showPicture.
                    if ((thread = findRoom(parts[1])) != null) {
                        thread.showPicture(parts[2]);
                    }
                } else if (marker.equals("m")) {
                    final ChannelFrame thread;

                    // Every "pics/" is removed from parts[3] before renaming, so "pics/a.png"
                    // becomes "a.png".
                    if ((thread = findRoom(parts[1])) != null) {
                        thread.renameUser(parts[2], parts[3].replace("pics/", ""));
                    }
                } else if (marker.equals("b")) { // Channel list
                    final UserProfile[] channels;
                    // The whole message is parsed into channel entries before the model is
                    // checked.
                    channels = DataParser.parseEntries(str);

                    userModel = applet.getListModel();
                    // With no list model yet, the message is skipped and channelNames is left
                    // unchanged.
                    if (userModel == null)
                    {
                        continue;
                    }
                    if (userModel.getSize() != 0) {
                        userModel.clear();
                    }

                    // channelNames is rebuilt in step with the list model, in the same order as
                    // the parsed entries.
                    applet.channelNames.clear();

                    for (final UserProfile channel : channels) {
                        applet.channelNames.add(channel.getName());
                        // Enabled channels get the icon_fullChannel.gif icon, while others show
                        // only their name. Both use the applet's foreground color.
                        if (channel.isEnabled()) {
                            userModel.addElement(new ListEntry("icon_fullChannel.gif", channel.getName(), applet.foregroundColor));
                        } else {
                            userModel.addElement(new ListEntry(channel.getName(), applet.foregroundColor));
                        }
                    }

                } else if (marker.equals("(")) {
                    // Only parts[2] becomes the channel text. The full message is also printed to
                    // standard output.
                    applet.setChannelText(parts[2]);
                    System.out.println(str);

                } else if (marker.equals("e")) {
                    final ChannelFrame thread;
                    // Here the channel is parts[2] and the user is parts[1], the reverse of the
                    // order most handlers use.
                    if ((thread = findRoom(parts[2])) != null) {
                        thread.appendUserMessage(parts[1], parts[3]);
                    }
                } else if (marker.equals("6")) {
                    final ChannelFrame thread;

                    thread = findRoom(parts[1]);
                    if (thread != null) {
                        // "6\0chan" has no text field, since a trailing empty field is dropped
                        // too. In that case the fixed disconnect notice, the same one the
                        // IOException handler uses, is shown.
                        if (parts.length > 2) {
                            thread.setInputText(parts[2]);
                        } else {
                            thread.setInputText("Die Verbindung zum Server wurde unterbrochen, bitte Seite neu laden.");
                        }
                    }
                } else if (marker.equals("r")) {
                    final ChannelFrame thread;

                    // parts[3] is the channel. parts[2] and parts[1] are passed in swapped order,
                    // and parts[4] is the text.
                    if ((thread = findRoom(parts[3])) != null) {
                        thread.appendPrivateMessage(parts[2], parts[1], parts[4]);
                    }
                } else if (marker.equals("t")) {
                    final Token token;
                    final ChannelFrame thread;

                    thread = findRoom(parts[2]);
                    // The message is parsed even when the room is unknown. A ">" in parts[1] shows
                    // parts[3] as info; anything else appends the token's HTML and value.
                    token = DataParser.buildMessage(str, true);

                    if (thread != null) {
                        if (parts[1].equals(">")) {
                            thread.appendInfo(parts[3]);
                        } else {
                            thread.appendChat(token.getHtml(), token.getValue());
                        }
                    }
                } else if (marker.equals("l")) {
                    final ChannelFrame thread;
                    final UserInfo user;

                    thread = findRoom(parts[1]);
                    
                    // Here you put the person on the list.
                    user = DataParser.parseUser(str);

                    if (thread != null) {
                        userModel = thread.userModel;
                        userModel.getSize();

                        // getGender is a tri-state Boolean: null adds a plain entry, true adds one
                        // with male.png, and false adds one with female.png. Entries are appended
                        // at the end, and a user who is already listed is added again.
                        if (user.getGender() == null) {
                            userModel.add(userModel.getSize(), new ListEntry(user.getName(), user.getColor()));
                        } else if (user.getGender() == true) {
                            userModel.add(userModel.getSize(), new ListEntry(thread.userList, "male.png", user.getName(), user.getColor()));
                        } else if (user.getGender() == false) {
                            userModel.add(userModel.getSize(), new ListEntry(thread.userList, "female.png", user.getName(), user.getColor()));
                        } else if (user.isCm()) {
                            userModel.add(userModel.getSize(), new ListEntry(thread.userList, "cm.png", user.getName(), user.getColor()));
                        } else {
                            userModel.add(userModel.getSize(), new ListEntry(user.getName(), user.getColor()));
                        }
                    }
                } else if (marker.equals("k")) {
                    // replace removes every "k\0" in the text, not just the leading marker. The
                    // remainder is shown in a MessageFrame.
                    final String logout = str.replace("k\0", "");

                    MessageFrame popup = new MessageFrame(logout, applet);

                } else if (marker.equals("u")) { // userTab List 
                    final UserInfoList entries;
                    final ChannelFrame thread;
                    // The group is parsed before the room lookup. Each user is then appended in
                    // order, using the same icon choice as the "l" handler.
                    entries = DataParser.parseGroup(str);

                    thread = findRoom(parts[1]);

                    if (thread != null) {
                        for (final UserInfo group : (Iterable<UserInfo>) entries) {
                            // This handler reads the model from userList, while the "l" handler
                            // uses thread.userModel.
                            userModel = (DefaultListModel) thread.userList.getModel();
                            if (group.getGender() == null) {
                                userModel.add(userModel.getSize(), new ListEntry(group.getName(), group.getColor()));
                            } else if (group.getGender() == true) {
                                userModel.add(userModel.getSize(), new ListEntry(thread.userList, "male.png", group.getName(), group.getColor()));
                            } else if (group.getGender() == false) {
                                userModel.add(userModel.getSize(), new ListEntry(thread.userList, "female.png", group.getName(), group.getColor()));
                            } else if (group.isCm()) {
                                userModel.add(userModel.getSize(), new ListEntry(thread.userList, "cm.png", group.getName(), group.getColor()));
                            } else {
                                userModel.add(userModel.getSize(), new ListEntry(group.getName(), group.getColor()));
                            }

                        }
                    }
                } else if (marker.equals("p")) {
                } else if (marker.equals("w")) {
                    final DefaultListModel model;
                    ListEntry entry;
                    final ChannelFrame thread;
                    Object[] entriesArray;

                    // parts[1] is the leaving user and parts[2] is the channel, where "-" means no
                    // room.
                    if (!parts[2].equals("-")) {
                        if ((thread = findRoom(parts[2])) != null) {
                            // The loop iterates over a toArray snapshot, so removeElement can
                            // change the model during the loop. Every entry whose text matches is
                            // removed, not only the first.
                            model = (DefaultListModel) thread.userList.getModel();

                            // remove the leaving user from the room's list
                            for (Object leaving : entriesArray = model.toArray()) {
                                entry = (ListEntry) leaving;
                                if (entry.getText().equals(parts[1])) {
                                    model.removeElement(leaving);
                                }

                            }
                        }
                    }
                    // Reading parts[5] requires a "w" message with at least six fields.
                    if (!parts[5].equals("-")) {
                        findRoom(parts[2]);
                    }
                }

                if (socket == null)
                if (socket.isConnected()) {
                }
            }

        } catch (IOException ioe) {
            ChannelFrame thread;

            // Sending is switched off and the button gets the label that ConnectButtonListener
            // treats as reconnect. Each room whose map value is non-null then gets the disconnect
            // notice, and the thread ends.
            System.out.println("DISCONNECT");
            applet.setSendAllowed(false);
            applet.getConnectButton().setText("Erneut verbinden");

            Set<Map.Entry<String,ChannelFrame>> entrySet;

            for (Map.Entry<String,ChannelFrame> e : entrySet = applet.getUserMap().entrySet()) {
                if ((thread = e.getValue()) != null) {
                    thread.setInputText("Die Verbindung zum Server wurde unterbrochen, bitte Seite neu laden.");
                }
            }
        }
    }
}
