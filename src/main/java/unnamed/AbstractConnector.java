/*
 * Connects a game channel to a server session shared through the context, and leaves building the
 * channel's view to subclasses. init stores the context, parent window, protocol node and
 * settings. connect reads those settings, so it must run after init. It either reuses the session
 * registered under a name ending in the version, or opens a fresh socket, logs in and registers
 * the new session. A failed login releases the parent window and disconnects, and disconnect hands
 * the session back by server name together with this connector.
 */
package unnamed;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.Timer;

public abstract class AbstractConnector implements Node {
  /**
   * Null until connect looks one up or builds one; a session found in the context can be shared
   * with other connectors of the same version.
   */
  protected ServerLink session;

  protected GameContext context;

  protected GameSession parentWindow;

  protected String channelName;

  protected String serverName;

  protected ConfigNode protocol;

  protected Hashtable params;

  /** The flexframe protocol of the game servers (hash 1281045530), which the game-server stand-in speaks too. */
  public static final String PROTOCOL = "1281045530;20;PROTOCOL_HASH;CONFIRM_PROTOCOL_HASH;PROTOCOL_CONFIRMED;PROTOCOL_DATA;CHANGE_PROTOCOL;CHANNEL_NAME;TEXT;IMAGE;USER_NAME;RED;GREEN;BLUE;COLOR;TOP_FADE_FROM;MIDDLE_FADE_TO;BOTTOM_SOLID;SPECULAR_SHADING;LOGGIN_RESULT;LOGGIN_PROCESSED;WIDTH;HEIGHT;POS_X;POS_Y;SCALE;ROTATE;OPACITY;POSITION;DIMENSIONS;COMPONENT_ID;Z_INDEX;TRANSPARENT_COLOR;TIME_MILLIS;GAME_ID;MONEY_AMOUNT;PASSWORD;LONG;INT;STRING;FLOAT;CLICK_MSG;SIMPLE_POKER_BUTTON;CUSTOM_BUTTON;BASE_COMPONENT;GROUP_MEMBERS;GROUP;REFERENCE_DIMENSIONS;TEXT_LABEL;FILL_TEXT_LABEL;ZIMAGE;ROOM_INIT;POKER_STYLE_PRESETS;POKER_BUTTONS_INIT;POKER_INIT;MENU_BUTTON_SETTING;PRE_SELECT_CONTROL_BUTTON_SETTING;FOLD_BUTTON_SETTING;CHECK_BUTTON_SETTING;BET_BUTTON_SETTING;BET_SLIDER_SETTING;BET_SLIDER_ADJUST_BUTTONS_SETTING;BET_SLIDER_INTERVAL_BUTTONS_SETTING;CHAT_SETTING;MENU_BUTTONS;FOLD_BUTTON;CHECK_BUTTON;CALL_BUTTON;BET_BUTTON;RAISE_BUTTON;POKER_BUTTON_SETTING;FRAME_COLOR;INPUT_BOX_BACKGROUND_COLOR;CHAT_AREA_BACKGROUND_COLOR;MAX_DIMENSIONS;HOVER_IMAGE;CLICK_IMAGE;LEFT_CLICK_FUNCTION;ANIMATE_COMPONENT;DELAYED_REMOVE_COMPONENT;SOUND;PIE_CUTOUT;TURN_CHANGES;ADD_TO_TEXT_LOG;BET_TYPE;MONEY_TYPE;CALL_AMOUNT;CALL_DISPLAY_AMOUNT;MIN_BET_AMOUNT;SELECTED_BET_AMOUNT;FIRST_BET_TAB_AMOUNT;MAX_BET_AMOUNT;MAX_IS_ALLIN;CLICK_BET_INCREMENT;CONTROLLER_ID;TIMEOUT_SOUND;DIRECT_CONTROLS;REMOVE_CONTROLS;SIT_OUT_CHECK_BOX;SIT_OUT_CONTROLS;CHECK_BOX_STATE;ENABLE_MSG;DISABLE_MSG;VISIBLE_STATE;REGULAR_BUTTON;CHECK_BOX_BUTTON;OUT_OF_TURN_CONTROLS;FULL_BUTTON_SETTINGS;OUT_OF_GAME_FLEXFRAME;FINISH_ANIMATION_FIRST;MAIN_COMPONENT;ADDITIONAL_COMPONENTS;ANIMATION_STEP;ANIMATION_FLAG_AND_ARG;ANIMATION_FLAG;ANIMATION_FLAG_ARG;FILENAME;PLAY_OFFSET;ANGLE_ANIMATION;START_ANGLE;END_ANGLE;ANGLE;ADD_HAND_CARDS_IMGS1;ADD_HAND_CARDS_IMGS2;SORT_INDEX;ADD_HAND_CARDS;REMOVE_ALL_HAND_CARDS;SET_ACTIVE_CARDS;JOIN_ROOM;LEAVE_ROOM;LOGIN;LOGOUT;LONG_CONTROLLER;INT_CONTROLLER;FLOAT_CONTROLLER;STRING_CONTROLLER;VOID_CONTROLLER;;5;;20;;;9;;23;;9;;9;;9;;9;;2;;2;;2;;29;30;31;;32;;32;;32;;33;34;35;;0;;37;;3;;3;;3;;3;;6;;6;;2;;41;42;43;44;45;;39;40;;3;;3;;32;45;;4;;9;;5;;9;;5;;4;;9;;6;;9;;26;59;;26;;48;46;49;;11;48;12;;62;63;;47;;62;50;92;;48;26;;62;27;93;94;95;;52;25;65;11;66;12;11;67;12;11;68;12;11;64;12;;73;74;75;76;77;78;79;80;81;;82;83;84;85;86;87;;52;70;71;;88;;88;;88;;88;;88;;88;;88;;88;;39;89;90;91;;11;60;12;;60;;60;;61;;61;;61;;36;;32;;50;;50;;47;;27;;27;;59;;128;129;11;130;12;;48;51;127;;48;134;135;;48;11;136;12;;52;11;66;12;11;67;12;11;68;12;11;64;12;11;96;12;11;97;12;11;98;12;11;99;12;;52;26;;0;;0;;53;;53;;53;;53;;53;;53;;1;;53;;5;;98;;52;102;103;104;105;106;107;108;109;110;111;112;113;;52;;57;118;119;120;121;;52;11;116;12;;0;;59;;59;;0;;125;59;;125;119;120;118;;52;11;66;12;11;67;12;11;122;12;11;123;12;;62;26;36;47;;52;26;;1;;48;;11;48;12;;51;46;11;131;12;;132;133;;0;;4;;9;;51;;137;138;51;;139;;139;;6;;11;68;12;;11;68;12;;3;;52;140;141;11;142;12;11;51;12;;52;;52;11;142;12;;52;;52;;28;54;;;112;55;;112;56;;112;58;;112;57;;112;;:LOGGED_IN;NOT_LOGGED;;MULTIPLES;POT_PARTS;;CHIPS;KNUDDELS;PLAYMONEY;;CHECKED;UNCHECKED;;ALWAYS;WHEN_OPENED;;SPEED_UP_FROM_ZERO;SLOW_DOWN_TO_ZERO;;;";

  /**
   * Small text window whose third argument is a delay in milliseconds: 0 shows it at once, while
   * 2000 starts a one-shot timer that decides visibility when it fires.
   */
  public static class MessageDialog extends JFrame implements ActionListener {
    /**
     * Read only when the timer fires, so setting it to false before then keeps the window hidden.
     */
    boolean shown = true;

    public MessageDialog(String s, String s1, int i) {
      setTitle(s);
      setSize(250, 200);
      JPanel panel = new JPanel();
      JTextArea jtextarea = new JTextArea();
      panel.setLayout(new GridLayout(1, 1));
      jtextarea.setEditable(false);
      jtextarea.setLineWrap(true);
      jtextarea.setText(s1);
      panel.add(jtextarea);
      setContentPane(panel);
      // 2 is DISPOSE_ON_CLOSE, so closing the window frees it instead of hiding it or exiting.
      setDefaultCloseOperation(2);
      if (i == 0) {
        setVisible(true);
      } else {
        Timer timer = new Timer(i, this);
        timer.setRepeats(false);
        timer.start();
      }
    }

    /**
     * Because of setRepeats(false), this runs at most once per dialog.
     */
    public void actionPerformed(ActionEvent actionevent) {
      setVisible(shown);
    }
  }

  public AbstractConnector() {
    session = null;
  }

  /**
   * Settings must be non-null, because the server name is read from them here; the method always
   * returns true.
   */
  public boolean init(String s, GameContext context, GameSession parent, ConfigNode prot, Hashtable settings) {
    channelName = s;
    this.context = context;
    parentWindow = parent;
    this.protocol = prot;
    params = settings;
    serverName = (String) settings.get(StringTable.get(-2117));
    return true;
  }

  protected boolean connect() {
    // Locks on the runtime class, so connectors of the same concrete subclass serialize, but
    // different subclasses do not block each other.
    synchronized (getClass()) {
      if (session == null || session.isExpired()) {
        session = (ServerLink) context.lookupSession(StringTable.get(-2363) + getVersion());
      }
      // A session that is no longer valid for the context's current key has its socket closed;
      // whether the recreate branch below runs then depends only on the session being null or
      // expired.
      if (session != null && !session.isValid(context.getKey())) {
        SocketClient connection = session.getConnection();
        if (connection != null) {
          connection.close();
        }
      }
      if (session == null || session.isExpired()) {
        ConfigNode protocol;
        SocketClient link;
        // Any session already registered under the same name may still hold an open socket, so
        // that socket is closed before a replacement is built.
        Object obj = context.find(StringTable.get(-2363) + getVersion());
        if (obj instanceof ServerLink) {
          link = ((ServerLink) obj).getConnection();
          if (link != null) {
            link.close();
          }
        }
        protocol = ConfigNode.parse(PROTOCOL);

        // The session and the socket refer to each other: the socket gets the session as its last
        // argument, and setConnection gives the session the socket. Both must be linked before
        // open and login.
        session = new ServerLink(context, protocol, context.getKey(), getVersion());
        SocketClient conn = new SocketClient(protocol, context.getToken(), new int[]{getVersion()}, session);
        session.setConnection(conn);
        conn.open();

        // shown only if the login is still pending after two seconds
        MessageDialog dialog = new MessageDialog(((AppController) context).getMessage(120), ((AppController) context).getMessage(121), 2000);
        // The progress dialog's timer runs during this call, so it only appears when login takes
        // longer than two seconds.
        boolean success = session.login((String) params.get(StringTable.get(-3348)));
        // Cleared before dispose, so a timer that fires late cannot show the disposed window
        // again.
        dialog.shown = false;
        dialog.dispose();

        if (!success) {
          new MessageDialog(((AppController) context).getMessage(120),
                  ((AppController) context).getMessage(122), 0);
          // Session is non-null here, so disconnect does call release.
          parentWindow.release();
          disconnect();
          return false;
        }

        // If registering fails, the code calls connect again; the monitor is re-entrant, and the
        // lookup at the top then reuses the session that was registered.
        if (!context.register(StringTable.get(-2363) + getVersion(), session)) {
          return connect();
        }
      }
    }
    return true;
  }

  protected int getVersion() {
    // Throws if the setting is missing or not numeric; the same value forms part of the session's
    // registry name and goes to both the session and the socket.
    return Integer.parseInt(params.get(StringTable.get(-28045)).toString());
  }

  public void disconnect() {
    if (session == null) {
      return;
    }
    // Does nothing before connect has set a session, and releasing does not reset the field to
    // null.
    session.release(serverName, this);
  }

  public String getChannelName() {
    return channelName;
  }

  public GameSession getParentWindow() {
    return parentWindow;
  }

  public GameContext getContext() {
    return context;
  }

  public abstract BaseGameFrame createView(SocketClient connection, boolean[] semaphore, boolean[] waiter);
}
