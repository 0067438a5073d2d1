package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JTextField;

/**
 * The chat of the room a game was opened from, which the client hands to the game's window: the room's text, shown
 * in the game's chat panes, and the input fields of the game's screens, whose lines go to the room through the
 * client's connection. The client hands it the room's lines with showChat.
 */
public class ClientFactory implements ActionListener {

	private final AppController host;
	private final DocumentPanel chat;
	private GameWindow window;
	/** The room the lines go to (null: the client's default). */
	private String room;

	public ClientFactory(AppController host) {
		this.host = host;
		this.chat = new DocumentPanel(host, 200, 2000, true, true, true);
	}

	/** The chat of the room of that name, whose lines the client hands in while the game's window is open. */
	public ClientFactory(AppController host, String room) {
		this(host);
		this.room = room;
	}

	public boolean isOpen() {
		return window != null;
	}

	/** The game window opened from the room: its players' lines are shown in their colours. */
	public void register(GameWindow window) {
		setWindow(window);
	}

	public void setWindow(GameWindow window) {
		this.window = window;
	}

	public ClientFactory getScreen() {
		return this;
	}

	public DocumentPanel getChatPanel() {
		return chat;
	}

	public DocumentPanel getChatLog() {
		return getChatPanel();
	}

	public DocumentPanel getRoster() {
		return getChatPanel();
	}

	/** Takes an input field of a game screen: Enter sends its line to the room. */
	public void addInput(TextHandle input) {
		((JTextField) input).addActionListener(this);
	}

	public void setChatInput(TextHandle input) {
		addInput(input);
	}

	public void actionPerformed(ActionEvent e) {
		JTextField input = (JTextField) e.getSource();
		sendChat(input.getText(), true, false);
		input.setText("");
	}

	/** Sends a line to the room; an empty line is not sent. */
	public void sendChat(String text, boolean toRoom, boolean whisper) {
		if (text.trim().length() > 0)
			host.sendRequest(room, text);
	}

	/** A line of the room: shown in the game's chat panes, the player's name in the colour of the game. */
	public void showChat(String player, String text) {
		GameWindow shown = window;
		String line = shown == null ? null : shown.formatError(player, text);
		chat.append(line != null ? line : player + ": " + text);
	}
}
