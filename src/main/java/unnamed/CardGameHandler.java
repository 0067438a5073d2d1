/*
 * Routes card-table requests to the CardTableWindow whose title matches the request. dispatch
 * picks an action by comparing the command against StringTable entries, and rejects unknown
 * commands and requests with no matching window. Dealing reads four parallel lists from the
 * request. For each card it allocates an id, creates and places the sprite, records the card's
 * value and fans the hand out. The other two commands clear the table or replace the set of
 * playable values.
 */
package unnamed;

import java.util.Vector;

public class CardGameHandler extends LayoutBuilder
{
    public CardGameHandler(GameContext game, int hi)
    {
        super(game, hi);
    }
	
	
	public boolean canHandle(BaseGameFrame gw)
	{
		return gw instanceof CardTableWindow ?
			true : false;
	}
	
	public boolean canHandle(AbstractConnector gm)
	{
		return gm instanceof CardGameModule ?
			true : false;
	}
	
	
	public void dispatch(Request gr)
	{
		String message = gr.getCommand();
		CardTableWindow gw = (CardTableWindow)findPanel(getTitle(gr));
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
	protected void applyTitle(BaseGameFrame gw, String standby, String opponent)
	{
		super.applyTitle(gw, standby, opponent);
	}
	
	
	private final void dealCards(Request gr, CardTableWindow k)
	{
		Vector destX = gr.getChild(StringTable.get(-2703)).getList(StringTable.get(-3248));
		Vector destY = gr.getChild(StringTable.get(-2682)).getList(StringTable.get(-3248));
		
		Vector values = gr.getList(StringTable.get(-2714));
		Vector speed = gr.getList(StringTable.get(-3668));
		

		
		// Only as many cards as the shortest of the four lists are dealt, so list sizes of 5, 5, 4
		// and 5 deal 4 cards.
		int size = destX.size();
		
		size = Math.min(destY.size(), size);
		size = Math.min(values.size(), size);
		size = Math.min(speed.size(), size);

		int offset = 0;
		
		for (int i=0; i<size; i++)
		{
			int card = k.nextCardId();
			k.createSprite(card);
			
			placeCard((Request)destX.get(i), k, card);
			placeCard((Request)destY.get(i), k, card);
			
			
			k.addCard(card, ((Short)values.get(i)).intValue());
			Integer rotation = (Integer) speed.get(i);
			
			
			// Stack spacing shrinks as the count grows: 1 card gets 200, 3 cards get 200/3 = 66,
			// and four or more get 0.
			if(size == 1)
				k.fanOut(rotation.intValue(), card, offset, false, 200, false);
			else if(size < 4)
				k.fanOut(rotation.intValue(), card, offset, false, 200/size, false);
			else k.fanOut(rotation.intValue(), card, offset, false, 0, false);
			// The running total is passed as the rotation argument of the next card's fanOut.
			offset += rotation.intValue();
		}
	}
    
	
	private final void resetTable(Request gr, CardTableWindow k)
	{
		k.clearAll();
	}
	
	private final void updatePlayable(Request gr, CardTableWindow gw)
	{
		Vector v = gr.getList(StringTable.get(-2714));
		gw.setPlayableIds(v);
	}
}
