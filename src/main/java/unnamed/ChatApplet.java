/*
 * Runs the login side of the chat as a Swing applet: init reads color parameters and builds a form
 * for nickname, password and channel plus a channel list, and start connects to the server. A
 * single static socket is shared, so the static sendRaw used by ChannelFrame writes to whichever
 * connection connect opened last, while a ServerReaderThread started in connect reads from it.
 * Outgoing text is encoded, wrapped by Token.prefixLength and written only while the socket exists
 * and is connected. ChannelFrame reads the channel and category name lists and the send flag.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import codec.Utf8Encoder;
import tools.ImageCache;

public class ChatApplet extends JApplet
{
    private JTextField nicknameField;
    private JTextField channelField;
    private JPasswordField passwordField;

    private DefaultListModel listModel;
    
    private JPanel channelPanel;

    /**
     * Placed in the Channels tab only after connect succeeds or falls into its generic exception
     * path.
     */
    JList chatList;
    private StyledButton connectButton;

    private Color backgroundColor = Color.GRAY;
    Color foregroundColor = Color.BLACK;

    /**
     * Field initializers run in order, so the list colors start as copies of the defaults above,
     * black text on gray, and change only through their own parameters.
     */
    private Color listForeground = foregroundColor;
    private Color listBackground = backgroundColor;

    public static ImageCache imageCache;    
    
    /**
     * Picks Utf8Encoder over plain UTF-8 bytes in writeToServer; being static, it applies to every
     * write.
     */
    public static boolean useEncryption = true;
    
    /**
     * Checked by ChannelFrame before each send; connect sets it true.
     */
    public boolean sendAllowed = true;
    
    // Server Host
    private String serverHost;
    
    /**
     * Static so the static sendRaw can reach it; each connect replaces it.
     */
    private static Socket socket;

    private static String javaVersion = ""; 

    private static String vendorName = "";

    private Thread connectionThread = null;

    /**
     * NUL character joining the fields of the greeting message.
     */
    private String separator = "\0";
    
    /**
     * Insertion-ordered map wrapped so that single calls synchronize on it; iterating over it
     * still needs a synchronized block on the map.
     */
    private Map userMap = Collections.synchronizedMap(new LinkedHashMap());
    
    /**
     * Read once by each ChannelFrame constructor to fill its chooser, categoryNames first, then
     * channelNames.
     */
    ArrayList channelNames = new ArrayList();
    ArrayList categoryNames = new ArrayList();
    ArrayList pendingNames = new ArrayList();

    public final boolean isSendAllowed() {
    	return sendAllowed;
    }

    public final void setSendAllowed(boolean send) {
    	sendAllowed = send;
    }
    
    public final DefaultListModel getListModel() {
    	return listModel;
    }
    
    public final void setChannelText(String channel) {
    	channelField.setText(channel);
    }
    
    /**
     * Hands startup to the Swing event thread through AppLauncher.
     */
    public static final void main(String[] args) {
        EventQueue.invokeLater(new AppLauncher());
    }

    /**
     * Create the applet.
     */
    @Override
    public void init() 
    {
        
        try 
        {
            // Each parameter is parsed as hex RGB, e.g. "ff0000" gives red, and an empty value
            // keeps the default; an exception at any step is printed and ends the block, so the
            // later parameters and the host lookup are skipped.
            if(!getParameter("background").isEmpty())
                backgroundColor = new Color( Integer.parseInt(getParameter("background"), 16) );
            if(!getParameter("foreground").isEmpty())
                foregroundColor = new Color( Integer.parseInt(getParameter("foreground"), 16) );
            if(!getParameter("foregroundList").isEmpty())
                listForeground = new Color( Integer.parseInt(getParameter("foregroundList"), 16) );
            if(!getParameter("backgroundList").isEmpty())
                listBackground =  new Color( Integer.parseInt(getParameter("backgroundList"), 16) );

            // With no host set, the server is taken to be the host the applet code was loaded
            // from.
            if(serverHost == null)
                serverHost = getCodeBase().getHost();

        } catch (Exception exc) {
            System.out.println(exc.getMessage());
        }

        // images
        new ImageCacheLoader(this).run();
               
        getContentPane().setLayout(new BorderLayout(0, 0));
        getContentPane().setMaximumSize(new Dimension(600,350));
        getContentPane().setMinimumSize(new Dimension(600,350));
        
        JPanel applet = new JPanel();
        getContentPane().add(applet);
        applet.setLayout(new GridLayout(1, 1));
        
        JPanel sidePanel = new JPanel();
        sidePanel.setPreferredSize(new Dimension(300,300));
        applet.add(sidePanel);
        // Two columns with open rows, so components fill left to right as label and field pairs;
        // the empty panels take up grid cells to keep those pairs lined up.
        sidePanel.setLayout(new GridLayout(0, 2, 10, 0));
        
        JPanel firstPanel = new JPanel();
        sidePanel.add(firstPanel);
        
        JPanel panel = new JPanel();
        sidePanel.add(panel);
        
        JLabel categoryLabel = new JLabel("Kategorien");
        sidePanel.add(categoryLabel);
        categoryLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        Choice category = new Choice();
        sidePanel.add(category);
        category.addItem("Flirt");
        
        JPanel freePanel = new JPanel();
        sidePanel.add(freePanel);
        
        JPanel freePanel_1 = new JPanel();
        sidePanel.add(freePanel_1);
        
        JLabel nicknameLabel = new JLabel("Nickname:");
        sidePanel.add(nicknameLabel);
        nicknameLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        
        nicknameField = new JTextField();
        sidePanel.add(nicknameField);
        nicknameField.setColumns(10);
                
        JLabel passwordLabel = new JLabel("Passwort:");
        sidePanel.add(passwordLabel);
        passwordLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        
        passwordField = new JPasswordField();
        sidePanel.add(passwordField);
        
        JLabel channelLabel = new JLabel("Channel:");
        channelLabel.setForeground(Color.BLACK);
        sidePanel.add(channelLabel);
        channelLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        
        channelField = new JTextField();
        sidePanel.add(channelField);
        channelField.setColumns(10);        
        
        JLabel label_1 = new JLabel("");
        sidePanel.add(label_1);
        
        JCheckBox rememberMe = new JCheckBox("Merken");
        sidePanel.add(rememberMe);
        rememberMe.setSelected(true);        
        rememberMe.setFont(new Font("Arial", Font.PLAIN, 12));
        rememberMe.setBackground( UIManager.getColor ( "Button.background"  ) );
        
        JPanel freePanel_2 = new JPanel();
        sidePanel.add(freePanel_2);
        
        JPanel freePanel_3 = new JPanel();
        sidePanel.add(freePanel_3);
        
        JPanel freePanel_4 = new JPanel();
        sidePanel.add(freePanel_4);
        
        JPanel freePanel_5 = new JPanel();
        sidePanel.add(freePanel_5);
        
        JPanel freePanel_6 = new JPanel();
        sidePanel.add(freePanel_6);
        
        connectButton = new StyledButton("Verbinden..");
        // Connect button events go to ConnectButtonListener; connect relabels this button to show
        // the next step.
        connectButton.addActionListener(new ConnectButtonListener(this));
        sidePanel.add(connectButton);
                
        JPanel freePanel_7 = new JPanel();
        sidePanel.add(freePanel_7);
        
        JPanel freePanel_8 = new JPanel();
        sidePanel.add(freePanel_8);
        
        // right panel ====================================
        JPanel rightPanel = new JPanel();
        applet.add(rightPanel);
        rightPanel.setLayout(new BorderLayout(0, 0));
        
        JPanel leftPanel = new JPanel();
        rightPanel.add(leftPanel, BorderLayout.WEST);
        
        // chat tab
        JTabbedPane channelTab = new JTabbedPane(JTabbedPane.TOP);
        channelTab.setUI(new TabbedPaneGUI());
        channelTab.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        rightPanel.add(channelTab, BorderLayout.CENTER);
        
        channelPanel = new JPanel();
        channelPanel.setBorder(new EmptyBorder(5, 3, 0, 0));
        channelTab.addTab("Channels", null, channelPanel, null);
        channelPanel.setLayout(new BorderLayout(0, 0));
        
        JPanel infoPanel = new JPanel();
        infoPanel.setForeground(Color.WHITE);
        rightPanel.add(infoPanel, BorderLayout.SOUTH);
        infoPanel.setLayout(new BorderLayout(0, 0));
        
        JLabel versionLabel = new JLabel("jChat - Java ChatApplet Version 1.0aa");
        versionLabel.setFont(new Font("Arial", Font.PLAIN, 9));
        versionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        infoPanel.add(versionLabel, BorderLayout.CENTER);
        
        JPanel infoPanel_2 = new JPanel();
        infoPanel.add(infoPanel_2, BorderLayout.EAST);
        
        JPanel rightPanel_2 = new JPanel();
        rightPanel.add(rightPanel_2, BorderLayout.EAST);
        
        // user list
        listModel = new DefaultListModel();
        chatList = new JList(listModel);
        chatList.setCellRenderer(new CellRenderer());
        chatList.addMouseListener(new UserListClickListener(this));
        
        // Each loop below colors the direct children of one container, skipping buttons and text
        // fields so they keep their look-and-feel colors; nested children are not visited.
        Component[] components;
        
        components = sidePanel.getComponents();        
        for (Component c : components) {
            if (c instanceof JComponent) {
                
                if( !(c instanceof JButton) && !(c instanceof JPasswordField) && !(c instanceof JTextField)) {
                c.setBackground(backgroundColor);
                c.setForeground(foregroundColor);
                }
            }
        }
        
        components = infoPanel.getComponents();        
        for (Component c : components) {
            if (c instanceof JComponent) {
                
                if( !(c instanceof JButton) && !(c instanceof JPasswordField) && !(c instanceof JTextField)) {
                c.setBackground(backgroundColor);
                c.setForeground(foregroundColor);
                }
            }
        }
        
        components = rightPanel.getComponents();        
        for (Component c : components) {
            if (c instanceof JComponent) {
                
                if( !(c instanceof JButton) && !(c instanceof JPasswordField) && !(c instanceof JTextField)) {
                c.setBackground(backgroundColor);
                c.setForeground(foregroundColor);
                }
            }
        }
        
        components = applet.getComponents();             
        for (Component c : components) {
            if (c instanceof JComponent) {
                if( !(c instanceof JButton) && !(c instanceof JPasswordField) && !(c instanceof JTextField)) {
                c.setBackground(backgroundColor);
                c.setForeground(foregroundColor);
                }
            }
        }
                
        components = channelTab.getComponents();           
        for (Component c : components) {
            if (c instanceof JComponent) {
                
                if( !(c instanceof JButton) && !(c instanceof JPasswordField) && !(c instanceof JTextField)) {
                c.setBackground(backgroundColor);
                c.setForeground(foregroundColor);
                }
            }
        }   
        
        // The list gets its own colors after the loops, which do not reach it.
        chatList.setBackground(listBackground);
        chatList.setForeground(listForeground);
        
    }

    public ChatApplet() {
    }

    @Override
    public void start()
    {
        // The applet lifecycle calls start after init, so the form exists before connect works on
        // it.
        connect();
    }

    /**
     * Sends the login message "n", channel, nickname and password joined by NUL, e.g.
     * "n\0lobby\0bob\0" followed by the password, with logging masked.
     */
    public final void sendMessage()
    {
        // channel, nick, password
        writeToServer( ("n\0" + channelField.getText() + "\0" + nicknameField.getText() + "\0" + passwordField.getText() + ""), false );
    }

    /**
     * Entry point for all other messages, which are logged in full.
     */
    public static void sendRaw(String string)
    {
        writeToServer(string, true);
    }

    // logContent is false for messages that carry the password
    private static void writeToServer(String string, boolean logContent)
    {
        if(socket != null && socket.isConnected())
        {
            try
            {
                // Both branches use the same framing; only the conversion of the text to bytes
                // differs.
                if(useEncryption)
                    socket.getOutputStream().write(Token.prefixLength(Utf8Encoder.encode(string)));
                else
                    socket.getOutputStream().write(Token.prefixLength(string.getBytes("UTF8")));

                
                System.out.println(">>  Send " + (logContent ? string : "***"));

            } catch(IOException exc) {
                    exc.printStackTrace();
            }

        }

    }

    public final void connect()
    {
        try 
        {
            // Opens a new socket to serverHost on port 2710, blocking until it connects or fails.
            socket = new Socket(serverHost, 2710);

            connectionThread = new ServerReaderThread(this, socket);
            connectionThread.start();

            socket.getOutputStream().write("".getBytes());

            if(!socket.isConnected()) 
                return;
            
            printLine("connected");
            
            // The "t" greeting carries the version, page address and Java version; with no
            // document base the address is written as the text "null".
            if(this.getDocumentBase() != null)
                sendRaw("t" + separator + "V1.0aa" + separator + this.getDocumentBase().toString() + separator + javaVersion);
            else
                sendRaw("t" + separator + "V1.0aa" + separator + null + separator + ChatApplet.javaVersion);

            // Only after the greeting is the channel list shown and the button relabelled for
            // entering.
            channelPanel.add(chatList, BorderLayout.CENTER);

            connectButton.setText("Eintreten");                

            sendAllowed = true;

        } catch(UnknownHostException e) {
            JLabel label = new JLabel("Server wird zurzeit gewartet.");
    	    label.setHorizontalAlignment(SwingConstants.CENTER);
    	    label.setFont(new Font("Verdana", Font.BOLD, 12));
            channelPanel.add(label, BorderLayout.CENTER);

            connectButton.setText("Erneut verbinden");                

        } catch(IOException e) {
            
            JLabel label = new JLabel("Server wird zurzeit gewartet.");
    	    label.setFont(new Font("Verdana", Font.BOLD, 12));
    	    label.setHorizontalAlignment(SwingConstants.CENTER);
            channelPanel.add(label, BorderLayout.CENTER);

            connectButton.setText("Erneut verbinden");                

        } catch(Exception e) {
            sendRaw("t" + separator + "V1.0aa" + separator + null + separator + javaVersion);
            
            channelPanel.add(chatList, BorderLayout.CENTER);

            connectButton.setText("Eintreten");                

            sendAllowed = true;
        }        
        
    }

    public static void handleUrl(URL url) 
    {
    }

    /**
     * Prints the message with each NUL shown as '|', e.g. "n\0lobby" prints "n|lobby".
     */
    public static final void printLine(String msg) {
        StringBuilder builder = new StringBuilder();
        builder.append(msg.replace('\0', '|'));
        builder.append('\n');
        System.out.print(builder.toString());
    }

    /**
     * Runs once when the class loads, filling the Java version and the lowercased VM vendor before
     * any greeting uses javaVersion, then prints a banner.
     */
    static
    {
        javaVersion = System.getProperty("java.version");
        vendorName = System.getProperty("java.vm.vendor").toLowerCase();
        ChatApplet.printLine("jChat - Java ChatApplet V1.0aa " + vendorName + " " + javaVersion);
    }
    
    public final Map getUserMap() {
    	return userMap;
    }
    public final JTextField getChannelField() {
    	return channelField;
    }
    public final StyledButton getConnectButton() {
    	return connectButton;
    }
}
