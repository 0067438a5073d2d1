package unnamed;

import java.util.Vector;

public class CardGameHandler extends GameController
{
    public CardGameHandler(GameContext game, int hi)
    {
        super(game, hi);
    }
	
	
	public boolean acceptsWindow(GameWindow gw)
	{
		return gw instanceof CardTableWindow ?
			true : false;
	}
	
	public boolean acceptsModule(GameModule gm)
	{
		return gm instanceof CardGameModule ?
			true : false;
	}
	
	
	public void handleRequest(GameRequest gr)
	{
		String message = gr.getMessage();
		CardTableWindow gw = (CardTableWindow)findWindow(getWindowId(gr));
		if (gw == null)
			reject(gr); 
		else if (message.equals(StringTable.get(-2661)))
			dealCards (gr, gw);
		else if (message.equals(StringTable.get(-2646)))
			resetTable(gr, gw);
		else if (message.equals(StringTable.get(-2624)))
			updatePlayable(gr, gw);
		else
			reject(gr);
	}
	

	@Override
	protected void onStateChanged(GameWindow gw, String standby, String opponent)
	{
		super.onStateChanged(gw, standby, opponent);
	}
	
	
	private final void dealCards(GameRequest gr, CardTableWindow k)
	{
		Vector destX = gr.getChild(StringTable.get(-2703)).getList(StringTable.get(-3248));
		Vector destY = gr.getChild(StringTable.get(-2682)).getList(StringTable.get(-3248));
		
		Vector values = gr.getList(StringTable.get(-2714));
		Vector speed = gr.getList(StringTable.get(-3668));
		

		
		int size = destX.size();
		
		size = Math.min(destY.size(), size);
		size = Math.min(values.size(), size);
		size = Math.min(speed.size(), size);

		int offset = 0;
		
		for (int i=0; i<size; i++)
		{
			int card = k.nextCardId();
			k.createSprite(card);
			
			placeCard((GameRequest)destX.get(i), k, card);
			placeCard((GameRequest)destY.get(i), k, card);
			
			
			k.addCard(card, ((Short)values.get(i)).intValue());
			Integer rotation = (Integer) speed.get(i);
			
			
			if(size == 1)
				k.fanOut(rotation.intValue(), card, offset, false, 200, false);
			else if(size < 4)
				k.fanOut(rotation.intValue(), card, offset, false, 200/size, false);
			else k.fanOut(rotation.intValue(), card, offset, false, 0, false);
			offset += rotation.intValue();
		}
	}
    
	
	private final void resetTable(GameRequest gr, CardTableWindow k)
	{
		k.clearAll();
	}
	
	private final void updatePlayable(GameRequest gr, CardTableWindow gw)
	{
		Vector v = gr.getList(StringTable.get(-2714));
		gw.setPlayableIds(v);
	}
}
