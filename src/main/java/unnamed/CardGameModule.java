/*
 * Sets up a card game connector. init registers the class and logs two parameters. When connect
 * succeeds, it attaches a CardGameHandler, this module and the player to the session under the
 * module's channel name. createView supplies the CardTableWindow for that channel.
 */
package unnamed;

import java.util.Hashtable;

public class CardGameModule extends AbstractConnector
{
    
	@Override
	public boolean init(String cxf, GameContext game, GameSession player, ConfigNode gr, Hashtable ewt)
	{
		super.init(cxf, game, player, gr, ewt);
		super.context.register(getClass());
		
		printStatus();
		if(connect())
		{
			super.session.addController(new CardGameHandler(game, getVersion()));
			super.session.addModule(super.channelName, this);
			super.session.addPlayer(player, super.channelName);
		}
		// Returns true even when connect fails.
		return true;
	}
	
	
	@Override
	protected boolean connect()
	{
		boolean flag = super.connect();
		// After a successful connect, the session's connection is polled at an interval of 1.
		if(flag && super.session != null && super.session.getConnection() != null)
			super.session.getConnection().setPollInterval(1L);
		return flag;
	}
	
	
	public void onRequest(Request gr) {}

	public void printStatus()
	{
		System.out.println((new StringBuilder())
	    	.append(StringTable.get(-3900)).append(super.params.get(StringTable.get(-28144))).append(StringTable.get(-3853))
	    	.append(super.params.get(StringTable.get(-3838))).toString());
	}
    
    
	public BaseGameFrame createView(SocketClient go,
		boolean[] code, boolean[] assets)
	{
		return new CardTableWindow(super.context, super.parentWindow, super.channelName, super.protocol, go, assets, code);
	}
	
}
