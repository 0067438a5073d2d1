/*
 * Sets up a game module. init runs the base initialisation, registers the runtime class with the
 * context and prints two configured properties. If shouldStart allows, it then attaches a
 * GameMessageHandler for this player and registers the module and player with the host.
 * shouldStart adds one timer tick when the base check passes, and createWindow builds the
 * GameWindow used for display.
 */
package unnamed;

import java.util.Hashtable;

public class GameModule extends ModuleBase
{
    public void init(String name, GameContext context, PlayerInfo player, Message config, Hashtable properties)
    {
	super.init(name, context, player, config, properties);
	// getClass yields the runtime subclass, such as RalleDorModule, rather than GameModule.
	super.context.register(getClass());
	printInfo();
	
	if (shouldStart())
	{
	    host.addHandler(new GameMessageHandler(context, getPlayerIndex()));
	    host.register(super.name, this);
	    host.setPlayer(player, super.name);
        }
    }
    
    protected boolean shouldStart()
    {
	boolean result = super.shouldStart();
	// The tick happens only when the base check passes and a host with a timer exists; the base
	// result is returned unchanged either way.
	if (result && host != null && host.getTimer() != null)
	{
	    // advance the host's timer by one tick
	    host.getTimer().tick(1L);
	}
	return result;
    }
    
    public void onMessage(Message message)
    {
    }
    
    public void printInfo()
    {
	// Prints a line built from four table strings and two property values to standard output.
	System.out.println(
		new StringBuffer(StringTable.get(25627)).append(properties.get(StringTable.get(21738)))
		.append(StringTable.get(25674)).append(properties.get(StringTable.get(25689)))
		.toString());
    }
    
    public BoardPanel createWindow(Options props, boolean[] clientCanStart, boolean[] debug)
    {
        return new GameWindow(context, player, name, message, props, debug, clientCanStart);
    }
}
