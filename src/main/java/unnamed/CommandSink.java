package unnamed;

/**
 * The command path of a room: a command goes out as if the user had typed it in the room's
 * channel window (ConsoleWindow.processCommand).
 */
public interface CommandSink {

   public boolean processCommand(String command, boolean trusted, boolean silent);
}
