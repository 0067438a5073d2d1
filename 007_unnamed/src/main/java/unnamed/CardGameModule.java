package unnamed;

import java.util.Hashtable;

public class CardGameModule extends GameModule
{
    
	@Override
	public boolean start(String cxf, GameContext game, PlayerInfo player, GameRequest gr, Hashtable ewt)
	{
		super.start(cxf, game, player, gr, ewt);
		super.context.register(getClass());
		
		printStatus();
		if(isReady())
		{
			super.manager.addController(new CardGameHandler(game, getId()));
			super.manager.addModule(super.gameName, this);
			super.manager.addPlayer(player, super.gameName);
		}
		return true;
	}
	
	
	@Override
	protected boolean isReady()
	{
		boolean flag = super.isReady();
		if(flag && super.manager != null && super.manager.getScheduler() != null)
			super.manager.getScheduler().setInterval(1L);
		return flag;
	}
	
	
	public void onRequest(GameRequest gr) {}

	public void printStatus()
	{
		System.out.println((new StringBuilder())
	    	.append(StringTable.get(-3900)).append(super.settings.get(StringTable.get(-28144))).append(StringTable.get(-3853))
	    	.append(super.settings.get(StringTable.get(-3838))).toString());
	}
    
    
	public GameWindow createWindow(GameOptions go,
		boolean[] code, boolean[] assets)
	{
		return new CardTableWindow(super.context, super.player, super.gameName, super.request, go, assets, code);
	}
	
}
