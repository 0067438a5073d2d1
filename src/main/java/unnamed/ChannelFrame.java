/*
 * Shows one chat channel in its own window: a scrolling HTML message pane, an input line, a user
 * list, action buttons and a channel chooser, all built in the constructor from colors handed in
 * by the ChatApplet. Incoming text arrives through the append methods, which wrap it in HTML, add
 * it to one growing transcript and redisplay the whole transcript. Outgoing traffic goes through
 * the static send helpers, which check the applet's send flag and write a NUL-separated "e"
 * message for this frame's channel via ChatApplet.sendRaw. reinitialize reuses the window for
 * another channel on the Swing thread, dropping the old transcript and user list.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

import tools.ChatTextFormatter;

public class ChannelFrame extends JFrame {

    private JPanel contentPanel;
    /**
     * Read and cleared by handleInputKey when Enter sends its text.
     */
    JTextField inputField;
    private JPanel sidePanel;
    private JScrollPane scrollPane;
    /**
     * Replaced by a fresh pane in reinitialize, so code must not keep its own reference to it
     * across a channel switch.
     */
    private HtmlImagePane messageArea;

    private JPanel actionPanel;
    JList userList;
    private JPanel buttonPanel;
    private JPanel buttonGrid;

    private StyledButton mailButton;
    private StyledButton helpButton;
    private StyledButton emergencyButton;
    private JPanel choicePanel;
    private StyledButton sendChoiceButton;

    /**
     * Holds the applet's category names, a dashed separator row, then its channel names;
     * sendSelectedChoice refuses the separator row.
     */
    Choice categoryChoice;

    DefaultListModel userModel;
    ChatApplet applet;
    /**
     * Channel name put into every outgoing "e" message; changed by reinitialize.
     */
    String channel = null;
    /**
     * Tells our own private messages from others' in appendPrivateMessage, and is kept across
     * reinitialize for the window title.
     */
    private String nickname = null;
    /**
     * Whole HTML history of the pane; appendHtml adds to it and redisplays all of it, and
     * reinitialize starts a new one.
     */
    private StringBuilder transcript;
    /**
     * When false, Enter does not send; setInputText clears it.
     */
    boolean inputEnabled;
    private StyledButton rejoinButton;
    /**
     * Foreground color, written as a hex font color after info and private message text.
     */
    private Color textColor;
    /**
     * Formats message bodies; rebuilt with the new foreground color in reinitialize.
     */
    private ChatTextFormatter htmlEscaper;

    public static int frameCount;

    /**
     * Launch the application.
     */
    public static void main(String[] args) {
        // Hands startup to the Swing event thread through StaticInitRunner.
        EventQueue.invokeLater(new StaticInitRunner());
    }

    /**
     * Scans the installed look-and-feels for the one named "System", applies the first match and
     * returns; with no match the current look stays, and any failure is printed without stopping
     * the caller.
     */
    static void applySystemLookAndFeel() {
        try {
            // Set System L&F
            for (UIManager.LookAndFeelInfo info : UIManager
                    .getInstalledLookAndFeels()) {
                if ("System".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    return;
                }
            }
        } catch (Exception e) {
            System.out.println("Sorry, Nimbus is not available, you can see the GUI an default look and feel.");
            e.printStackTrace();
        }        
    }

    /**
     * Create the frame.
     */
    public ChannelFrame(ChatApplet chatApplet, String nick, String channelName,
            Color background, Color foreground, Color listBackground, Color listForeground, int firstValue,
            int secondValue, int thirdValue, int fourthValue, Image image, int fifthValue, int sixthValue,
            int seventhValue, Color extraColor, boolean firstFlag, boolean flirt,
            boolean lastFlag, int eighthValue, Color secondExtraColor, Color thirdExtraColor) 
    {
        // The title names channel and nick, e.g. channel "lobby" and nick "bob" give "jChat -
        // Channel: lobby, Nick: bob"; reinitialize rebuilds it the same way.
        super(String.format("jChat - Channel: %s, Nick: %s", channelName, nick));
        this.applet = chatApplet;
        transcript = new StringBuilder();
        // Closing disposes only this window; the listener added next is given the channel name for
        // its own close handling.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        addWindowListener(new RoomWindowCloseListener(this, channelName));

        // The look and feel is set before any component below is created, so those components are
        // built with it.
        applySystemLookAndFeel();

        inputEnabled = true;
        setBackground(background);
        setForeground(foreground);

        channel = channelName;
        nickname = nick;
        textColor = foreground;

        setBounds(100, 100, 696, 470);
        contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        setContentPane(contentPanel);

        JPanel westPanel = new JPanel();
        contentPanel.add(westPanel, BorderLayout.PAGE_END);
        westPanel.setSize(800, 25);
        westPanel.setLayout(new BorderLayout());

        rejoinButton = new StyledButton("Neu eintreten");
        rejoinButton.setVisible(false);
        rejoinButton.addActionListener(new RefreshListener(this));
        westPanel.add(rejoinButton, BorderLayout.NORTH);

        inputField = new JTextField();
        // Key events go to a listener holding this frame; handleInputKey is the static routine
        // that takes a frame and a KeyEvent and sends on Enter.
        inputField.addKeyListener(new KeyPressListener(this));
        inputField.setFont(new Font("Verdana", Font.PLAIN, 16));
        westPanel.add(inputField, BorderLayout.SOUTH);
        inputField.setColumns(10);

        sidePanel = new JPanel();
        sidePanel.setPreferredSize(new Dimension(205, 150));
        contentPanel.add(sidePanel, BorderLayout.EAST);
        sidePanel.setLayout(new BorderLayout(0, 0));

        actionPanel = new JPanel();
        actionPanel.setPreferredSize(new Dimension(0, 50));
        sidePanel.add(actionPanel, BorderLayout.SOUTH);
        actionPanel.setLayout(new BorderLayout(0, 0));

        buttonPanel = new JPanel();
        actionPanel.add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.setLayout(new BorderLayout(0, 0));

        buttonGrid = new JPanel();
        actionPanel.add(buttonGrid, BorderLayout.CENTER);

        // Zero rows with three columns lets the grid grow by rows as needed, three buttons per
        // row, with 5 px horizontal and 10 px vertical gaps.
        GridLayout gridLayout = new GridLayout(0, 3, 5, 10);
        buttonGrid.setLayout(gridLayout);

        // The mail button's label starts at "0" and carries a closed-envelope icon loaded as a
        // classpath resource.
        mailButton = new StyledButton("0");
        mailButton.addActionListener(new SubmitListener(this));
        mailButton.setIcon(new ImageIcon(ChannelFrame.class
                .getResource("/res/mail_closed.b.gif")));
        mailButton.setFont(new Font("Arial", Font.PLAIN, 10));
        buttonGrid.add(mailButton);

        helpButton = new StyledButton("Hilfe");
        helpButton.addActionListener(new ChannelListener(this));
        helpButton.setFont(new Font("Arial", Font.BOLD, 10));
        buttonGrid.add(helpButton);

        emergencyButton = new StyledButton("Notruf");
        emergencyButton.addActionListener(new ToggleListener(this));
        emergencyButton.setFont(new Font("Arial", Font.PLAIN, 10));
        buttonGrid.add(emergencyButton);

        choicePanel = new JPanel();
        actionPanel.add(choicePanel, BorderLayout.SOUTH);
        choicePanel.setLayout(new BorderLayout(0, 0));

        sendChoiceButton = new StyledButton("Go");
        sendChoiceButton.addActionListener(new ClearListener(this));
        sendChoiceButton.setFont(new Font("Arial", Font.BOLD, 10));
        choicePanel.add(sendChoiceButton, BorderLayout.EAST);

        categoryChoice = new Choice();

        // Category names come first, then a dashed separator row, then channel names, e.g.
        // categories [A] and channels [x, y] give A, -------------, x, y; both lists are read once
        // here, so later changes to them do not show.
        ArrayList listCategories = this.applet.channelNames;
        for (String category1 : (ArrayList<String>) this.applet.categoryNames)
            categoryChoice.add(category1);
        categoryChoice.add("-------------");
        for (String category2 : (ArrayList<String>) listCategories)
            categoryChoice.add(category2);
        choicePanel.add(categoryChoice, BorderLayout.CENTER);

        // user list
        userModel = new DefaultListModel();
        // The model starts empty; renameUser and reinitialize work on it, and each entry is drawn
        // by CellRenderer.
        userList = new JList(userModel);
        userList.addMouseListener(new HoverExitListener(this));
        userList.addMouseMotionListener(new HoverTracker(this));
        userList.setBackground(listBackground);
        userList.setForeground(listForeground);
        userList.setDoubleBuffered(true);
        userList.setCellRenderer(new CellRenderer());
        userList.setBorder(new SoftBevelBorder(BevelBorder.LOWERED, null, null,
                null, null));
        sidePanel.add(userList, BorderLayout.CENTER);

        scrollPane = new JScrollPane();
        contentPanel.add(scrollPane, BorderLayout.CENTER);

        messageArea = new HtmlImagePane();
        messageArea.applet = applet;
        htmlEscaper = new ChatTextFormatter(foreground, new Font("Arial", Font.PLAIN, 10));
        // The background image is scaled to the pane; showPicture swaps it later.
        messageArea.setBackgroundImage(image, BackgroundStyle.SCALED);
        // Non-opaque, so Swing does not paint a solid background over the pane's area.
        messageArea.setOpaque(false);
        messageArea.setFont(new Font("Arial", Font.PLAIN, 10));
        messageArea.setBackground(background);
        // The HTML content type is needed because every append method builds HTML markup.
        messageArea.setContentType("text/html");
        messageArea.setEditable(false);

        scrollPane.getViewport().setForeground(foreground);
        scrollPane.getViewport().setBackground(background);
        scrollPane.setViewportView(messageArea);        

        // keep alive thread
        new KeepAliveThread(applet).start();

    }

    /**
     * Looks the image up in the shared ChatApplet.imageCache under the name with any "pics/"
     * removed, e.g. "pics/sun.gif" becomes "sun.gif", then sets it as the scaled background and
     * repaints.
     */
    public final void showPicture(String string) 
    {
        Image image = ChatApplet.imageCache.getImage(string.replace("pics/", ""));        
        messageArea.setBackgroundImage(image, BackgroundStyle.SCALED);        
        messageArea.repaint();
    }

    /**
     * Switches this window to another channel: updates channel, text color and title, empties the
     * user list, and replaces the message pane and transcript, so the old history is gone.
     */
    public final void reinitialize(String channelName, Color background,
            Color foreground, Color listBackground, Color listForeground, int firstValue,
            int secondValue, int thirdValue, Color extraColor,
            Color secondExtraColor, Color thirdExtraColor) 
    {
        if (!EventQueue.isDispatchThread()) { // the reader thread hands the switch to Swing and waits for it
            try {
                // invokeAndWait re-enters this method on the Swing thread, where the check passes,
                // and the caller blocks until the switch is done; if waiting is interrupted or the
                // call throws, the trace is printed and the method returns.
                EventQueue.invokeAndWait(() -> reinitialize(channelName, background, foreground, listBackground, listForeground,
                        firstValue, secondValue, thirdValue, extraColor, secondExtraColor, thirdExtraColor));
            } catch (InterruptedException | InvocationTargetException e) {
                e.printStackTrace();
            }
            return;
        }
        channel = channelName;
        textColor = foreground;
        setTitle(String.format("jChat - Channel: %s, Nick: %s", channelName, nickname));

        userModel.clear();
        userList.setBackground(listBackground);
        userList.setForeground(listForeground);
        userList.setDoubleBuffered(true);
        htmlEscaper = new ChatTextFormatter(foreground, new Font("Arial", Font.PLAIN, 10));
        // A new pane takes the old one's place in the scroll pane below; the old pane's content is
        // not copied.
        messageArea = new HtmlImagePane();
        messageArea.applet = applet;

        // The transcript must restart together with the pane, or the next appendHtml would redraw
        // the old channel's history in the new pane.
        transcript = new StringBuilder();
        // The new pane starts without a background image.
        messageArea.setBackgroundImage(null, BackgroundStyle.SCALED);
        messageArea.setOpaque(false);

        scrollPane.getViewport().setForeground(foreground);
        scrollPane.getViewport().setBackground(background);
        scrollPane.setViewportView(messageArea);
        scrollPane.getViewport().repaint();

    }

    /**
     * Adds a bold blue system line: the body goes through htmlEscaper, then a font tag switches to
     * textColor before the line break.
     */
    public final void appendInfo(String string) 
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<font color=\"BLUE\"><b>");
        builder.append(htmlEscaper.format(string));
        // Masking with 0xffffff drops the alpha byte before the hex conversion, e.g.
        // Color(18,52,86) gives "123456".
        builder.append("<font color=\"").append(Integer.toString(textColor.getRGB() & 0xffffff, 16)).append("\">");
        builder.append("</b><br>");
        appendHtml(builder.toString());
    }

    /**
     * Writes "name: text" with the text passed through htmlEscaper.
     */
    public final void appendChat(String name, String text) 
    {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append(name);
        builder.append(": ");
        builder.append(htmlEscaper.format(text));
        builder.append("</table>");
        appendHtml(builder.toString());
    }

    /**
     * Writes the sender in bold, escaped with escapeHtml, then the message formatted by
     * htmlEscaper and a line break; e.g. sender "a<b" appears as "a&lt;b".
     */
    public final void appendUserMessage(String sender, String message) 
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<b>");
        builder.append(escapeHtml(sender));
        builder.append(": ");
        builder.append("</b>");
        builder.append(htmlEscaper.format(message));
        builder.append("<br>");
        appendHtml(builder.toString());
    }

    /**
     * Walks every list entry, strips spaces from its text and splits it at NUL characters: part 0
     * is the name and part 2 an "r,g,b" color, e.g. "bob\0x\0255,0,0" gives bob in red. The color
     * is parsed for every entry, not only matches, so an entry with fewer than three parts or a
     * non-numeric color throws. Every entry whose name equals oldName, duplicates included, is
     * replaced by a ListEntry built from newName, the old name and that color.
     */
    public final void renameUser(String oldName, String newName) 
    {
        for (int i = 0; i < userModel.getSize(); ++i) {
            String[] parts = ((ListEntry) userModel.get(i)).toString()
                    .replace(" ", "").split("\0");
            String name = parts[0];
            int red = Integer.parseInt(parts[2].split(",")[0]);
            int green = Integer.parseInt(parts[2].split(",")[1]);
            int blue = Integer.parseInt(parts[2].split(",")[2]);
            Color color = new Color(red, green, blue);
            if (name.equals(oldName)) {
                userModel.set(i, new ListEntry(userList, newName, name,
                        color));
            }
        }
    }

    /**
     * Writes a red bold header, "sender (privat an recipient): " when the sender is our own
     * nickname and "sender (privat): " otherwise, then the message in textColor; both names go
     * through escapeHtml.
     */
    public final void appendPrivateMessage(String recipient, String sender,
            String message) 
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<font color=\"RED\"><b>");

        builder.append("");
        if(sender.equals(nickname)){
            builder.append(escapeHtml(sender)).append(" (privat an ").append(escapeHtml(recipient)).append("): ");
            builder.append("</b>");
            builder.append("<font color=\"").append(Integer.toString(textColor.getRGB() & 0xffffff, 16)).append("\">");
            builder.append(htmlEscaper.format(message));
        } else {
            builder.append(escapeHtml(sender)).append(" (privat): ");
            builder.append("</b>");
            builder.append("<font color=\"").append(Integer.toString(textColor.getRGB() & 0xffffff, 16)).append("\">");
            builder.append(htmlEscaper.format(message));
        }
        builder.append("<br>");
        appendHtml(builder.toString());
    }

    /**
     * Replaces the five HTML-significant characters with entities and copies the rest, e.g. Tom &
     * "Jo" becomes Tom &amp; &quot;Jo&quot;; null returns null.
     */
    static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Appends to the transcript and replaces the pane's whole text with it, so each call's cost
     * grows with the length of the history.
     */
    private void appendHtml(String html) {
        transcript.append(html);
        messageArea.setText(transcript.toString());    
        JScrollPane scroll = scrollPane;
        JTextPane pane = messageArea;
        try {
            if (pane.getSelectedText() == null) { // scroll to bottom
                pane.setCaretPosition(pane.getText().length()); // scroll to end
            }// else user is selecting text
        } catch (Exception ex) {
            // If moving the caret throws, scrolling is deferred to ScrollToBottomTask through
            // invokeLater.
            SwingUtilities.invokeLater(new ScrollToBottomTask(this, pane, scroll));
        }
    }

    /**
     * Puts the text in the input field, greys the field and clears inputEnabled, so Enter in
     * handleInputKey does not send it.
     */
    public final void setInputText(String string) {
        inputEnabled = false;
        inputField.setText(string);
        inputField.setBackground(Color.LIGHT_GRAY);
        inputEnabled = false;
    }

    /**
     * On Enter, sends "e", NUL, channel, NUL, field text, e.g. "e\0lobby\0hi", and clears the
     * field, but only when the frame has an applet, input is enabled, the applet allows sending
     * and the field is not empty; other keys do nothing.
     */
    static void handleInputKey(ChannelFrame frame, KeyEvent event) {
        if (frame.applet != null && event.getKeyCode() == KeyEvent.VK_ENTER) {
            if (frame.inputEnabled && frame.applet.isSendAllowed() && !frame.inputField.getText().isEmpty()) {
                ChatApplet.sendRaw(String.format("e\0%s\0%s", frame.channel, frame.inputField.getText()));
                frame.inputField.setText("");
            }
        }
    }

    /**
     * Sends "/m" with nothing after it to this channel when sending is allowed; the event is not
     * used.
     */
    static void sendEmptyCommand(ChannelFrame frame, ActionEvent event) {
        if (frame.applet != null && frame.applet.isSendAllowed()) {
            ChatApplet.sendRaw(String.format("e\0%s\0/m%s", frame.channel, ""));
        }
    }

    /**
     * Sends the text "/admincall help" to this channel when the applet allows sending.
     */
    static void sendHelpCall(ChannelFrame frame, ActionEvent event) {
        if (frame.applet != null && frame.applet != null && frame.applet.isSendAllowed()) {
            ChatApplet.sendRaw(String.format("e\0%s\0%s", frame.channel, "/admincall help"));
        }
    }

    /**
     * Works like sendHelpCall but sends "/admincall -".
     */
    static void sendEmergencyCall(ChannelFrame frame, ActionEvent event) {
        if (frame.applet != null && frame.applet != null && frame.applet.isSendAllowed()) {
            ChatApplet.sendRaw(String.format("e\0%s\0%s", frame.channel, "/admincall -"));
        }
    }

    /**
     * Sends "/go " plus the chosen item to the current channel, then an "h" message naming the
     * channel, in that order; nothing is sent for the dashed separator row or when sending is not
     * allowed.
     */
    static void sendSelectedChoice(ChannelFrame frame, ActionEvent event) {
        if (frame.applet != null && frame.applet != null && frame.applet.isSendAllowed()
                && !frame.categoryChoice.getSelectedItem().equals("-------------")) {
            ChatApplet.sendRaw(String.format("e\0%s\0/go %s", frame.channel, "" + frame.categoryChoice.getSelectedItem()));
            ChatApplet.sendRaw(String.format("h\0%s", frame.channel));
        }
    }

}
