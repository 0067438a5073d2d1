package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import javax.swing.JTextField;

import codec.Utf8Encoder;

/** Starts jChat clients as AppLauncher does and plays a second user over a raw socket. */
final class ChatSupport
{
	static void await(String what, BooleanSupplier condition) throws InterruptedException
	{
		boolean met = condition.getAsBoolean();
		for (int i = 0; i < 100 && !met; i++)
		{
			Thread.sleep(50);
			met = condition.getAsBoolean();
		}
		assertTrue(met, what);
	}

	/** Closes every window a test class left open, so that the next class's windows are not covered. */
	static void closeWindows() throws Exception
	{
		onEdt(() -> {
			for (Frame frame : Frame.getFrames())
				frame.dispose();
		});
	}

	static void onEdt(Runnable task) throws Exception
	{
		EventQueue.invokeAndWait(task);
	}

	/**
	 * Types the text on the keyboard (a Robot) into what has the keys, a line break as Enter, then presses the
	 * keys given together (Enter, Alt+F4).
	 */
	static void typeKeys(String text, int... chord) throws Exception
	{
		Robot robot = new Robot();
		robot.setAutoDelay(10);
		for (char c : text.toCharArray())
		{
			boolean shift = Character.isUpperCase(c) || c == ':';
			int key = c == '\n' ? KeyEvent.VK_ENTER : c == ':' ? KeyEvent.VK_SEMICOLON
				: KeyEvent.getExtendedKeyCodeForChar(Character.toLowerCase(c));
			if (shift)
				robot.keyPress(KeyEvent.VK_SHIFT);
			robot.keyPress(key);
			robot.keyRelease(key);
			if (shift)
				robot.keyRelease(KeyEvent.VK_SHIFT);
		}
		for (int key : chord)
			robot.keyPress(key);
		for (int i = chord.length - 1; i >= 0; i--)
			robot.keyRelease(chord[i]);
		robot.waitForIdle();
	}

	/** Runs AppLauncher and returns the applet of the login frame it opened. */
	static ChatApplet startClient() throws Exception
	{
		java.util.List<Frame> before = java.util.Arrays.asList(Frame.getFrames());
		onEdt(new AppLauncher());
		for (Frame frame : Frame.getFrames())
		{
			ChatApplet applet = before.contains(frame) ? null : find(frame, ChatApplet.class);
			if (applet != null)
				return applet;
		}
		throw new AssertionError("no login frame");
	}

	static ChannelFrame login(ChatApplet applet, String channel, String nick, String password) throws Exception
	{
		onEdt(() -> {
			applet.getChannelField().setText(channel);
			((JTextField) field(applet, "nicknameField")).setText(nick);
			((JTextField) field(applet, "passwordField")).setText(password);
			applet.getConnectButton().doClick();
		});
		await("room window " + channel, () -> applet.getUserMap().get(channel) != null);
		return (ChannelFrame) applet.getUserMap().get(channel);
	}

	/** Types a line into the room's input and presses Enter. */
	static void say(ChannelFrame room, String text) throws Exception
	{
		onEdt(() -> {
			room.inputField.setText(text);
			room.inputField.dispatchEvent(new KeyEvent(room.inputField, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		});
	}

	/** The room's chat text; empty while the reader thread is rewriting it. */
	static String transcript(ChannelFrame room)
	{
		try
		{
			return find(room.getContentPane(), HtmlImagePane.class).getText();
		}
		catch (RuntimeException e)
		{
			return "";
		}
	}

	static Object field(Object owner, String name)
	{
		try
		{
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	static <T> T find(Component component, Class<T> type)
	{
		if (type.isInstance(component))
			return type.cast(component);
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents())
			{
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	static String[] userNames(ChannelFrame room)
	{
		String[] names = new String[room.userModel.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((ListEntry) room.userModel.get(i)).getText();
		return names;
	}

	/** One end of a jChat connection speaking frames of NUL-joined fields. */
	static final class Peer implements AutoCloseable
	{
		final Socket socket;
		private final InputStream in;

		Peer(Socket socket) throws IOException
		{
			this.socket = socket;
			socket.setSoTimeout(5000);
			in = socket.getInputStream();
		}

		void send(String... fields) throws IOException
		{
			socket.getOutputStream().write(Token.prefixLength(Utf8Encoder.encode(String.join("\0", fields))));
		}

		String[] read() throws IOException
		{
			return Utf8Encoder.decode(Token.readBytes(in)).split("\0", -1);
		}

		/** Reads until a message with this opcode arrives. */
		String[] read(String opcode) throws IOException
		{
			String[] message;
			while (!(message = read())[0].equals(opcode))
				;
			return message;
		}

		public void close() throws IOException
		{
			socket.close();
		}
	}
}
