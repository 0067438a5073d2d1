/*
 * Shows a hand of cards as sprites laid out on an arc and lets the player pick playable cards with
 * the mouse. The cards vector holds {id, value} pairs, which fanOut sorts by value, and each
 * card's list index decides its angle on the arc. As a result, adding or removing a card is
 * followed by a fan-out that re-animates the whole hand. Moving the mouse raises a playable card
 * under the pointer and records it in hoverIndex, and clicking a playable card removes it and
 * forwards the action. Entries whose views have disappeared are dropped lazily whenever they are
 * met.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import javax.swing.WindowConstants;

public class CardTableWindow extends BaseGameFrame
	implements MouseMotionListener, MouseListener
{
	/**
	 * Three colours installed as the window's buttonColors and passed along with the startup
	 * message.
	 */
	private static final Color[] PALETTE = new Color[]{
		new Color(     0xDFB8B8),
		new Color(     0xA47D7D),
		new Color(     0x785050),
	};
    
	
    private static float angleStep = (float) (Math.PI / 360); 
    
    
	// each entry is { card id, card value }
	Vector cards = new Vector();

	/**
	 * Step counter for nextCardId; it grows by 2 per id and resets when the id range runs out.
	 */
	int idleOffset = 0;
	
	/**
	 * Card values, not sprite ids, that may be played now; isPlayable compares them as Numbers.
	 */
	Vector playableIds = new Vector();
	/**
	 * Index into cards of the raised card, or -1 when none is raised.
	 */
	int hoverIndex = -1;
    
	
	public CardTableWindow(GameContext context,
		GameSession p, String m, Request gr,
		SocketClient ops, boolean[] assets, boolean[] code)
	{
		buttonColors = PALETTE;
		setUp(null, context, p, m, gr, ops);
		super.modeA = code;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}
	
	/**
	 * The constructor passes null, so on that path only the client context is built and the method
	 * returns before any UI setup.
	 */
	public void setUp(Dimension scrSize, GameContext context,
		GameSession p, String m, Request gr, SocketClient ops)
	{
		super.context = new ClientContext(p, context, m, gr, ops);
		
		if(scrSize == null)	return;
		
		
		addComponentListener(this);
		
		createCanvas(scrSize);
		
		
		canvas.addMouseMotionListener(this);
		canvas.addMouseListener(this);
		
		
		// add components
		addSideButton(284, 855);
		addStatusPanel(284, 855);
		// Sprite 32887 is created first because the three state sprites below name it as their
		// last argument.
		createSprite(32887);
		
		
		// the table sprite and the sprites placed on it
		moveSprite(32887, 0, 23, 16, 255, 1, 0, false);
		addStateSprite(32890, 2,
			loadImage(StringTable.get(-4473)), null, null, "", 32887);
		addStateSprite(32889, 1000,
			loadImage(StringTable.get(-4453)), null, null, "", 32887);
		addStateSprite(32888, 1000,
			loadImage(StringTable.get(-4428)), null, null, "", 32887);
		
		showMessage(StringTable.get(-4409), buttonColors);
		
		updateButtonStates();
		addLabelButton(StringTable.get(-4386));
		
		
		addConfirmButton();
		
		
		
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		canvas.setActionListener(this);
		setVisible(true);
	}
	
	public void actionPerformed(ActionEvent ae)
	{
		// A null source, or an action the base class already handled, ends here.
		if(ae.getSource() == null ||
			handleAction(ae))
				return;
		
		if(isCardSource(ae.getSource()))
    	{
    		// click on card
    		
    		BaseComponent card = (BaseComponent)ae.getSource();
    		
    		// Clicks on cards that are not playable are swallowed, because the method returns
    		// before handleCommand.
    		int i = indexOfCard(card);
    		if(!isPlayable(i))
    			return;
    		
    		// The card is removed and the rest of the hand is re-fanned before the command is
    		// forwarded.
    		removeCard(getCardId((Object[])cards.get(i)).intValue());
    	}
    	
        handleCommand(ae);
	}
	
	private final boolean isCardSource(Object o)
	{
		if(o instanceof BaseComponent)
			return indexOfCard((BaseComponent)o) >= 0 ?
				true : false;
		return false;
	}
	
	
	/**
	 * Drops entries whose view no longer exists, and the i-- keeps the following entry from being
	 * skipped. A component matches when its parent name is the same String reference as the card
	 * view's name.
	 */
	private final int indexOfCard(BaseComponent card)
	{
		for(int i = 0; i < cards.size(); i++)
		{
			Integer id = getCardId((Object[])cards.get(i));
			BaseComponent c = getCardView(id.intValue());
			
			if(c == null)
			{
				removeCard(id.intValue());
				i--;
				continue;
			}
			
			if(card.getParentName() == c.getName())
				return i;
		}
		return -1;
	}
	
	
	public void addCard(int id, int value)
	{
		cards.add(new Object[]{ new Integer(id), new Integer(value) });
	}
	
	private static Integer getCardId(Object[] cr)
	{
		return ((Integer)cr[0]);
	}
	
	private static Integer getCardValue(Object[] cr)
	{
		return ((Integer)cr[1]);
	}
	
	public void fanOut(int xstart, int cid, int rotation, boolean iu, int stack)
	{
		fanOut(xstart, cid, rotation, iu, stack, true);
	}
	
	public void fanOut(int xstart, int cid, int rotation, boolean iu, int stack, boolean proportional)
	{
		fanOut(xstart, new int[]{cid}, rotation, iu, stack, proportional);
	}
	
	
	public void fanOut(int xstart, int[] cids, int rotation, boolean iu, int stack, boolean proportional)
	{
		// sort cards by value
		Collections.sort(cards, new IndexComparator());
		
		// With one id, tail holds that card id itself; otherwise tail is the middle index. front
		// is the distance from tail, capped at 5.
		int tail = cids.length == 1 ? cids[0] : cards.size()/2;
		
		HashSet ids = new HashSet();
		for(int i = 0; i < cids.length; i++)
			ids.add(new Integer(cids[i]));
			
		
		for(int i = 0; i < cards.size(); i++)
		{
			Integer value = getCardId((Object[])cards.get(i));
			
			// Only the listed cards get a nonzero y in animateCard, which selects the entrance
			// animation; the other cards slide to their new slots.
			int rot = ids.contains(new Integer(value.intValue())) ?
				rotation : 0;
			int front = iu?
				tail - Math.abs(tail - i) : Math.abs(tail - i);
			
			front = Math.min(front, 5);
			double spread = Math.max(front / 1.3, 0); 
			
			
			// Worked example from removeCard (xstart 50, tail -1, stack 35): i=0 gives front 1,
			// spread 0.77 and x 76, and from i=4 on, front is 5, spread 3.85 and x 184.
			int mvx = xstart + (int)(spread * stack);	
			
			
			animateCard(i, cards.size(), mvx, rot, false, 1f, proportional);
		}
	}
	
	
	private final void animateCard(int cid, int total, int x, int y, boolean top, float scale)
	{
		animateCard(cid, total, x, y, top, scale, true);
	}
	
	private final void animateCard(int cid, int total, int x, int y, boolean top, float scale, boolean proport)
	{
		animateCard(cid, total, x, y, top, scale, 0x299, proport);
	}
	
	private final void animateCard(int cid, int total, int x, int y, boolean top, float scale, int t)
	{
		animateCard(cid, total, x, y, top, scale, t, true);
	}
	
	/**
	 * Places the card at index cid on an arc of radius 500 centred on 270 degrees, with half-width
	 * min(total*3,42)/2 computed in integer division. For total 4 the arc spans 264 to 276 degrees
	 * and index 2 sits at 270; the top flag adds 30 to the radius.
	 */
	private final void animateCard(int cid, int total, int x, int y, boolean top, float scale, int t, boolean proport)
	{
		Integer value = getCardId((Object[])cards.get(cid));
		
		int radius = 500;
		double start = 270;
		double space = Math.min(total * 3, 42) / 2;
		
		double min = start - space;
		double max = start + space;
		double angle = min + (((max - min) * cid) / (total));
		
		// The centre is (t + radius, 0x161), so t shifts the sine-based coordinate.
		double[] pos = arcPosition(radius + (top ? 30 : 0), angle, t + radius, 0x161);
		
		int x2 = (int)(pos[0]);
		int y2 = (int)(pos[1]);
		float r = (float)(pos[2]);
		
		
		// A positive y plays the entrance: two keyframes at +250, then -10, then +5, then the slot
		// itself. The later calls take x, x/10 and x/5 as their second argument.
		if(y > 0)
		{
			moveSprite(value.intValue(), 0, x2, y2 + 250, 255, 1, r, false);
			moveSprite(value.intValue(), y, x2, y2 + 250, 255, 1, r, false);
			
			moveSprite(value.intValue(), x, x2, y2 - 10, 255, scale, r, false);
			moveSprite(value.intValue(), x/10, x2, y2 + 5, 255, scale, r, false);
			moveSprite(value.intValue(), x/5, x2, y2, 255, scale, r, false);
		}
		else
		{
			// A card whose view has vanished is dropped instead of moved.
			if(getCardView(value.intValue()) == null)
			{
				removeCard(value.intValue());
				return;
			}
			
			// When proportional, the second argument is scaled by the view's current scale.
			float size = proport ?
				getCardView(value.intValue()).getScale() : 1;
			int dx = (int)(size * x);
			moveSprite(value.intValue(), dx, x2, y2, 255, scale, r, false);
		}
	}
	
	/**
	 * Returns {y + r·cos, x + r·sin, rotation}, with the cosine-based coordinate first. Because
	 * adj2 is the hypotenuse, k2 equals 2·adj1², so rot1 = acos(|cos angle|). For example, angle
	 * 264 gives rot1 84 and r 0.233, and because its cosine is negative, r2 = 0.75 + 0.233 = 0.983
	 * turns.
	 */
	private final double[] arcPosition(int radius, double angle,
		final double x, final double y)
	{
		double x2 = x + (radius * Math.sin(Math.toRadians(angle)));
		double y2 = y + (radius * Math.cos(Math.toRadians(angle)));
		
		double opp = Math.abs(x2-x), k2;
		double adj1 = Math.abs(y2-y);
		double adj2 = Math.sqrt(Math.pow(opp, 2) + Math.pow(adj1, 2));
		
		re : {
			k2 = ((Math.pow(adj1, 2) + Math.pow(adj2, 2)) - Math.pow(opp, 2));
		}
		
		double rot1 = Math.acos(k2/(2*adj1*adj2));
		rot1 = Math.toDegrees(rot1);
		double r = rot1 / 360;
		
		
		// rotation as a fraction of a full turn
		double r2;
		if(y2 > y)
			r2 = 1.25 - r;
		else
			r2 = 0.75 + r;
		
		return new double[]{ y2, x2, r2 };
	}
	
	public void clearAll()
	{
		// Each call removes at least the first entry, so the loop always ends; false skips the
		// per-card re-fan.
		while(cards.size() > 0)
			removeCard(getCardId((Object[])cards.get(0)).intValue(), false);
	}
	
	public void removeCard(int cid)
	{
		removeCard(cid, true);
	}
	
    
	public void removeCard(int cid, boolean mo)
    {
        synchronized (this)
        {
        	// Removal shifts indices, so the hover reference is cleared first.
        	hoverIndex = -1;
        	
        	for(int i = 0; i < cards.size(); i++)
        	{
        		Integer value = getCardId((Object[])cards.get(i));
        		
        		if(value.intValue() != cid)
        			continue;
        		
	    		if(getCardView(cid) != null)
	        	{
	        		int cardVal = value.intValue();
	        		
	        		// The exit animation runs while the card is still in the list, because
	        		// animateCard looks the card up by index.
	        		animateCard(i, cards.size(), 500, 0, false, 1, 0x38D);
	        		cards.remove(i);
	        		
	        		BaseComponent c = getCardView(cardVal);
	        		applyState(c, 500, 0x161, 0x38D, 255, 1, 0, true);
	        		break;
	        	}
	        	else
	        	{
	        		// Entries for this id without a view are removed and the scan continues.
	        		cards.remove(i);
	        		i--;
	        	}
	    	}
        	
	        if(mo)
	        	fanOut(50, -1, 0, false, 35);
        }
    }
    
    
    
    /**
     * Ids run 0x80C9, 0x80CB and onwards in steps of 2; once the next id would pass 0xA70F, the
     * counter resets and 0x80C7 is returned.
     */
    public int nextCardId()
    {
    	idleOffset += 2;
    	int code = 0x80C7 + idleOffset;
    	if(code > 0xA70F)
    	{
    		idleOffset = 0;	code = 0x80C7;
    	}
    	return code;
    }
    
    public void setPlayableIds(List plays)
    {
    	// The list is copied into a new Vector, then the card under the pointer is re-evaluated so
    	// it can rise without the mouse moving.
    	playableIds = new Vector(plays);
    	refreshHover();
    }
    
    
    private final void refreshHover()
    {
    	Point mloc = canvas.getMousePosition();
    	if(mloc == null)
    		return;
    	
    	updateHover(mloc);
    }
    
    
    
	private final boolean isPlayable(int i)
	{
		// Playability is checked by card value, so all cards sharing a value are playable
		// together.
		Integer v = getCardValue((Object[])cards.get(i));
		for(int j = 0; j < playableIds.size(); j++)
		{
			if(((Number)playableIds.get(j)).
				intValue() == v.intValue())
					return true;
		}
		return false;
	}
	
	
	public void mouseDragged(MouseEvent e){
		mouseMoved(e);
	}
	
	//mousemotionlistener
	public void mouseMoved(MouseEvent e)
	{
		if(e.getSource() != canvas)
			return;
		updateHover(e.getPoint());
	}
	
    public void updateHover(Point pt)
	{
		if(cards.size() == 0)
    		return;
    	
    	Vector ex = canvas.viewsAt(pt.x, pt.y);
    	
    	// Only the first view returned is considered, and when nothing is under the point the
    	// raised card is lowered with x 250.
    	if(!ex.isEmpty())
    	{
    		int i = indexOfCard(
    			(BaseComponent)ex.get(0));
    		// Moving onto a different card lowers the raised card (x 50) and raises the new one (x
    		// 100, top) only if it is playable.
    		if(i >= 0 && hoverIndex != i)
    		{
    			if(hoverIndex != -1)
    			{
    				animateCard(hoverIndex, cards.size(), 50, 0, false, 1);
    				hoverIndex = -1;
    			}
    			if(isPlayable(i))
    			{
    				hoverIndex = i;
    				animateCard(i, cards.size(), 100, 0, true, 1);
    			}
    		}
    		else if(hoverIndex != -1)
    		{
    			// Here i is either the raised card, which needs nothing, or -1 for a non-card
    			// view, which lowers the raised card.
    			if(hoverIndex != i)
    			{
    				animateCard(hoverIndex, cards.size(), 50, 0, false, 1);
    				hoverIndex = -1;
    			}
    		}
    	}
    	else if(hoverIndex != -1)
    	{	animateCard(hoverIndex, cards.size(), 250, 0, false, 1);
    		hoverIndex = -1;
    	}
	}
    
	//mouselistener
	public void mouseClicked(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}
	
	public void mousePressed(MouseEvent e){
		if(e.getSource() != canvas)
			return;
		if(hoverIndex != -1)
		{
			Point pt = e.getPoint();
			Vector ex = canvas.viewsAt(pt.x, pt.y);
			if(!ex.isEmpty())
			{
				int i = indexOfCard(
					(BaseComponent)ex.get(0));
				// Pressing on the raised card shrinks it to scale 0.92 until release.
				if(hoverIndex == i)
					animateCard(hoverIndex, cards.size(), 80, 0, true, .92f);
			}
		}
	}
	
	public void mouseReleased(MouseEvent e){
		if(e.getSource() != canvas)
			return;
		if(hoverIndex != -1)
		{
			Point pt = e.getPoint();
			Vector ex = canvas.viewsAt(pt.x, pt.y);
			if(!ex.isEmpty())
			{
				int i = indexOfCard(
					(BaseComponent)ex.get(0));
				if(hoverIndex == i)
					animateCard(hoverIndex, cards.size(), 100, 0, true, 1);
			}
			// Even when the mouse is released elsewhere, the raised card is restored to full size.
			if(hoverIndex != -1)
				animateCard(hoverIndex, cards.size(), 100, 0, true, 1);
		}
	}
    
    
    
	
	
	/**
	 * Orders {id, value} pairs by ascending value, so a card's place in the hand follows its
	 * value.
	 */
	private static class IndexComparator implements Comparator
	{
		public int compare(Object o, Object o1)
		{
			Object[] cr1 = (Object[])o;
			Object[] cr2 = (Object[])o1;
			return getCardValue(cr1).compareTo(
				getCardValue(cr2));
		}
	}
}
