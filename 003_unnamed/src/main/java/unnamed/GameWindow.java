/*
 * Displays a fan of card sprites and lets the player pick selectable ones. entries holds {sprite
 * id, count} pairs; arrangeCards sorts them by count and places each on an arc via animateCard and
 * computePosition. Removal animates a card out and then re-spreads the rest. Mouse motion sets
 * hoverIndex to a selectable entry under the pointer and raises it, while press and release adjust
 * its pose. actionPerformed removes a clicked selectable card before passing the event to
 * handleEvent. entries and hoverIndex are shared by all of these paths.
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

public class GameWindow extends BoardPanel implements MouseMotionListener, MouseListener
{
    private static float angleStep = 0.008726646F;

    /**
     * Assigned to the base colors in the constructor and passed to applyTheme during setup.
     */
    private static final Color[] highlightColors = { new Color(0xdfb8b8),
                                                     new Color(0xa47d7d),
                                                     new Color(0x785050)
                                                   };

    // list of {sprite id, count} pairs
    Vector entries = new Vector();

    int idCounter = 0; // increased by 2

    // ids of selectable entries
    Vector selectableIds = new Vector();

    // index of currently hovered entry
    int hoverIndex = -1;

    /**
     * Orders entry pairs by their count element, so sorting puts lower counts first.
     */
    private static class CountComparator implements Comparator
    {
	public int compare(Object o1, Object o2)
	{
	    Object p1[] = (Object[])o1;
	    Object p2[] = (Object[])o2;
	    return countOf(p1).compareTo(countOf(p2));
	}
    }

    public GameWindow(GameContext context, PlayerInfo player, String instance, Message message, Options props, boolean clientCanStart[], boolean userDecisions[])
    {
	super.colors = highlightColors;
	// size is always null here, so setup only creates the state and returns before any listeners,
	// sizing or header are set up.
	Dimension size = null;
        setup(size, context, player, instance, message, props);
	flags = userDecisions;
	this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public void setup(Dimension size, GameContext context, PlayerInfo player, String instance, Message message, Options properties)
    {
	state = new GameState(player, context, instance, message, properties);
	if (size == null) return;

	// With a non-null size, this registers for component, mouse and motion events, fixes the size
	// at 284 by 855, builds the header, applies the theme and shows the window.
	this.addComponentListener(this);
	fitToSize(size);

        super.table.addMouseMotionListener(this);
        super.table.addMouseListener(this);

	setMinSize(284, 855);
        setMaxSize(284, 855);

	// The header zone 32887 and its label ids 32888 to 32890 lie below the range nextId hands out,
	// which starts at 32967, so they cannot clash.
	createZone(32887);
        placeSprite(32887, 0, 23, 16, 255, 1.0f, 0.0f, false);
	addLabel(32890, 2, resolveText(StringTable.get(25003)), null, null, "", 32887);
	addLabel(32889, 1000, resolveText(StringTable.get(25023)), null, null, "", 32887);
	addLabel(32888, 1000, resolveText(StringTable.get(25048)), null, null, "", 32887);
	applyTheme(StringTable.get(25067), colors);
	refresh();
	setStatus(StringTable.get(25090));
        layoutBoard();

	this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        super.table.setListener(this);
	this.setVisible(true);
    }

    public void actionPerformed(ActionEvent evt)
    {
	// Events with a null source or already handled are ignored.
	if (evt.getSource() != null && !isHandled(evt))
	{
	    // A card in the fan is acted on only if its entry is selectable; a non-selectable card
	    // returns without reaching handleEvent, while any other source goes straight to
	    // handleEvent.
	    if (containsCard(evt.getSource()))
	    {
		int index = indexOfCard((CardSprite)evt.getSource());
		if (!isSelectable(index))
		    return;
		int cardId = getId((Object[])entries.get(index));
		// The entry is removed, animated out and the rest re-spread, before the event is handled.
		removeEntry(cardId);
	    }
	    handleEvent(evt);
	}
    }

    private final boolean containsCard(Object obj)
    {
        if (obj instanceof CardSprite)
        {
            if (indexOfCard((CardSprite)obj) >= 0)
            {
		return true;
            }
        }
        return false;
    }

    private final int indexOfCard(CardSprite sprite)
    {
	// Scans entries in order. An entry whose sprite getCard no longer returns is removed, and i is
	// stepped back so the entry that shifted into slot i is still checked. The method returns -1
	// when nothing matches.
	for (int i = 0; i < entries.size(); i++)
	{
	    int spriteId = ((Integer)((Object[])entries.get(i))[0]).intValue();
	    CardSprite sp = getCard(spriteId);
	    if (sp == null)
	    {
		removeEntry(spriteId);
		i--;
		continue;
	    }
	    if (sprite.getCardId() == sp.getSpriteId())
            {
                return i;
            }
	}
	return -1;
    }

    // ===== Card manipulation ==============================================

    public void addEntry(int spriteId, int count)
    {
	// There is no duplicate check, so adding the same id twice gives two entries.
	entries.add(new Object[] {new Integer(spriteId), new Integer(count)});
    }

    private static Integer getId(Object entry[])
    {
	return ((Integer)entry[0]);
    }

    private static Integer getCount(Object entry[])
    {
	return ((Integer)entry[1]);
    }

    public void spreadCards(int left, int selected, int top, boolean bounce, int offsetLimit)
    {
	// This path multiplies left by each card's own scale when top is not positive; spreadCardsOpt
	// lets callers turn that off.
	spreadCardsOpt(left, selected, top, bounce, offsetLimit, true);
    }

    public void spreadCardsOpt(int left, int selected, int top, boolean bounce, int offsetLimit, boolean scaleFactors)
    {
	arrangeCards(left, new int[] {selected}, top, bounce, offsetLimit, scaleFactors);
    }

    public void arrangeCards(int left, int selected[], int top, boolean bounce, int offsetLimit, boolean scaleFactors)
    {
	Collections.sort(entries, new CountComparator());
	// middle is the single selected value when exactly one is given, otherwise half the entry
	// count; for example, five entries with two selected values give middle 2.
	int middle = (selected.length == 1) ? selected[0] : entries.size()/2;
	HashSet selectedSet = new HashSet();
	for (int i = 0; i < selected.length; i++)
	    selectedSet.add(new Integer(selected[i]));

	for (int i = 0; i < entries.size(); i++)
	{
	    Integer count = getId((Object[])entries.get(i));

	    int spread = 0;
	    // An entry whose id is in the selected set is passed top as its spread, and others get 0.
	    if (selectedSet.contains(new Integer(count.intValue()))) spread = top;
	    // x is the distance from middle, or with bounce, middle minus that distance; with middle
	    // 2, indices 0 to 4 give 2, 1, 0, 1, 2 without bounce.
	    int x = bounce ? (middle-Math.abs(middle-i)) : Math.abs(middle-i);
	    int maxOffset = 5;
	    // x is capped at 5, divided by 1.3 and floored at 0, then scaled by offsetLimit and
	    // truncated; x 2 with offsetLimit 35 gives 1.538 × 35 = 53.8, so 53.
	    int offset = (int)(Math.max(Math.min(x, maxOffset)/1.3, 0) * offsetLimit);

	    animateCardTimed(i, entries.size(), left + offset, spread, false, 1.0f, scaleFactors);
	}
    }

    private final void animateCardSimple(int index, int stackCount, int left, int top, boolean raised, float opacity)
    {
	animateCardTimed(index, stackCount, left, top, raised, opacity, true);
    }

    private final void animateCardTimed(int cardIndex, int stackCount, int left, int top, boolean raised, float opacity, boolean scaleFactors)
    {
        animateCard(cardIndex, stackCount, left, top, raised, opacity, 665, scaleFactors);
    }

    private final void animateCardDelayed(int cardIndex, int stackCount, int left, int top, boolean raised, float opacity, int delay)
    {
	animateCard(cardIndex, stackCount, left, top, raised, opacity, delay, true);
    }

    private final void animateCard(int cardIndex, int stackCount, int left, int top, boolean raised, float opacity, int delay, boolean scaleFactors)
    {
	// index is the sprite id stored in the entry at cardIndex, not a list position.
	int index = getId((Object[])entries.get(cardIndex)).intValue();

	int length = 500;
        double degMax = 270;

        // Half the fan width grows 1.5 degrees per card, with integer division, and stops at 21; 4
        // cards give 12/2 = 6, spanning 264 to 276 degrees around 270, and 7 cards give 10.
        double angleWidth = Math.min((stackCount*3), 42) / 2; // in degrees
        double degStart = degMax - angleWidth;
        double degEnd = degMax + angleWidth;
        // Card i of n sits i/n of the way across, so the last card stops one step short of degEnd;
        // with 4 cards, card 1 is at 264 + 3 = 267.
        double degOffset = (degEnd - degStart) * cardIndex / stackCount;
        
        // Raised cards use a radius 30 longer than the base length.
        int sy = length + (raised ? 30 : 0);
        double sx = degStart + degOffset;

	// The delay plus the 500 length goes in as computePosition's offsetX, with 353 as its offsetY.
	double elapsedTime = delay + length;
        double[] pos = computePosition(sy, sx, elapsedTime, 353);
        double tx = pos[0];
        double ty = pos[1];
	float layer = (float)pos[2];

	// With a positive top, the sprite is placed five times in a row with varying second arguments
	// and vertical shifts. Otherwise it is placed once, after first dropping the entry if its card
	// sprite is gone.
	if (top > 0)
        {
            placeSprite(index, 0, (int)tx, (int)ty+250, 255, 1.0f, layer, false);
            placeSprite(index, top, (int)tx, (int)ty+250, 255, 1.0f, layer, false);
	    placeSprite(index, left, (int)tx, (int)ty-10, 255, opacity, layer, false);
	    placeSprite(index, left/10, (int)tx, (int)ty+5, 255, opacity, layer, false);
	    placeSprite(index, left/5, (int)tx, (int)ty, 255, opacity, layer, false);
        }
	else
	{
	    if (getCard(index) == null)
	    {
		removeEntry(index);
		return;
	    }
	    float factor = scaleFactors ? getCard(index).getScale() : 1.0f;
	    placeSprite(index, (int)(left * factor), (int)tx, (int)ty, 255, opacity, layer, false);
	}
    }

    private final double[] computePosition(int radius, double angle, double offsetX, double offsetY)
    {
        // The point lies on a circle of the given radius around (offsetX, offsetY), at the given
        // angle.
        double x = radius * Math.sin(Math.toRadians(angle)) + offsetX;
        double y = radius * Math.cos(Math.toRadians(angle)) + offsetY;

        double dx = Math.abs(x - offsetX);
        double dy = Math.abs(y - offsetY);

        double lx = Math.sqrt(Math.pow(dy,2) + Math.pow(dx,2));

        double px = 0;      // unused
        double py = 0;

        // Law of cosines on the triangle with sides dx, dy and lx gives angle1, the angle from the
        // vertical, between 0 and 90 degrees.
        double angle1 = Math.toDegrees(Math.acos( (Math.pow(dy,2) + Math.pow(lx,2) - Math.pow(dx,2))/(2*dy*lx) ));

        // Below the centre (y greater), z falls between 1.0 and 1.25, and otherwise between 0.75
        // and 1.0, because angle1/360 stays within 0 to 0.25.
        double z = (y > offsetY) ? 1.25 - (angle1/360) : 0.75 + (angle1/360);

        // Callers read element 0 as tx, element 1 as ty and element 2 as the layer.
        return new double[] {y,x,z};
    }

    public void clearEntries()
    {
	while (entries.size() > 0)
	{
            // Each call removes at least entry 0, because its id matches in either branch, so the
            // loop always ends; relayout is skipped while clearing.
            removeEntryAndRelayout(getId((Object[])entries.get(0)).intValue(), false);
	}
    }

    public void removeEntry(int spriteId)
    {
	removeEntryAndRelayout(spriteId, true);
    }

    public void removeEntryAndRelayout(int spriteId, boolean layout)
    {
	synchronized (this)
	{
	    // Hover is reset first because removal shifts the indices hoverIndex refers to.
	    hoverIndex = -1;
	    for (int i = 0; i < entries.size(); i++)
	    {
		Integer id = getId((Object[])entries.get(i));
                if (id.intValue() != spriteId)
                {
                    continue;
                }
                // A live sprite is animated out with delay 909 and placed once more after its
                // entry goes. Stale entries with that id are removed, and the scan continues past
                // them.
                if (getCard(spriteId) != null)
                {
                    animateCardDelayed(i, entries.size(), 500, 0, false, 1.0f, 909);
                    entries.remove(i);
                    placeCard(getCard(id.intValue()), 500, 353, 909, 255, 1.0f, 0.0f, true);
		}
		else
                {
		    entries.remove(i);
		    i--;
		    continue;
		}
		// The scan stops after the first live match, so a later entry with the same id stays.
		break;
	    }

	    // After removal, the remaining cards are re-spread with left 50, no selection and
	    // offsetLimit 35.
	    if (layout) spreadCards(50, -1, 0, false, 35);
	}
    }

    public int nextId()
    {
	// Ids step by 2 from 32969 up to 42767. The next call exceeds that, resets the counter and
	// returns 32967, and the call after that gives 32969 again.
	idCounter += 2;
	int id = 32967 + idCounter;
	if (id > 42767)
	{
	    idCounter = 0;
	    id = 32967;
	}
	return id;
    }

    // ===== Mouse events ===================================================

    public void setSelectableIds(List l)
    {
	// Copying the list means later changes to the caller's list do not affect selection.
	selectableIds = new Vector(l);
	updateHoverFromMouse();
    }

    private final void updateHoverFromMouse()
    {
	Point p = super.table.getMousePosition();
	if (p != null) updateHover(p);
    }

    private final boolean isSelectable(int index)
    {
	// An entry is selectable when its count element equals any value in selectableIds; compared
	// via Number, so Short and Integer values both match.
	Integer count = countOf((Object[])entries.get(index));
	for (int i = 0; i < selectableIds.size(); i++)
	{
	    if (((Number)selectableIds.get(i)).intValue() == count.intValue())
	    {
		return true;
	    }
	}
	return false;
    }

    public void mouseDragged(MouseEvent evt)
    {
	mouseMoved(evt);
    }

    public void mouseMoved(MouseEvent evt)
    {
        if (evt.getSource() == super.table)
	    updateHover(evt.getPoint());
    }

    /**
     * The pointer's position drives the hover card's pose: left 100 and raised when hovered, left
     * 50 when leaving for another card, and left 250 when over no card.
     */
    public void updateHover(Point p)
    {
	if (entries.size() == 0)
	    return;

	Vector spriteHit = super.table.cardsAt(p.x, p.y);
	if (!spriteHit.isEmpty())
	{
	    int index = indexOfCard((CardSprite)spriteHit.get(0));

	    // A different card under the pointer first lowers the old hover card. Only if the new one
	    // is selectable does it become hoverIndex and rise.
	    if (index >= 0 && hoverIndex != index)
	    {
		if (hoverIndex != -1)
		{
		    animateCardSimple(hoverIndex, entries.size(), 50, 0, false, 1.0f);
		    hoverIndex = -1;
		}

		if (isSelectable(index))
		{
		    hoverIndex = index;
		    animateCardSimple(hoverIndex, entries.size(), 100, 0, true, 1.0f);
		}
	    }
	    else if (hoverIndex != -1 && hoverIndex != index)
	    {
		animateCardSimple(hoverIndex, entries.size(), 50, 0, false, 1.0f);
		hoverIndex = -1;
	    }
	}
	else if (hoverIndex != -1)
	{
	    animateCardSimple(hoverIndex, entries.size(), 250, 0, false, 1.0f);
	    hoverIndex = -1;
	}
    }

    public void mouseClicked(MouseEvent evt) {}
    public void mouseEntered(MouseEvent evt) {}
    public void mouseExited(MouseEvent evt) {}
    public void mousePressed(MouseEvent evt)
    {
	if (evt.getSource() != super.table) return;

	// Pressing on the hovered card shows it at left 80 with opacity 0.92; release restores left
	// 100 and full opacity.
	if (hoverIndex != -1)
	{
	    Point p = evt.getPoint();
	    Vector spriteHit = super.table.cardsAt(p.x, p.y);
	    if (!spriteHit.isEmpty())
	    {
		int index = indexOfCard((CardSprite)spriteHit.get(0));
		if (hoverIndex == index)
		    animateCardSimple(hoverIndex, entries.size(), 80, 0, true, 0.92f);
	    }
	}
    }

    public void mouseReleased(MouseEvent evt)
    {
	if (evt.getSource() != super.table) return;

	if (hoverIndex != -1)
	{
	    Point p = evt.getPoint();
	    Vector spriteHit = super.table.cardsAt(p.x, p.y);
	    if (!spriteHit.isEmpty())
	    {
		int index = indexOfCard((CardSprite)spriteHit.get(0));
		if (hoverIndex == index)
		    animateCardSimple(hoverIndex, entries.size(), 100, 0, true, 1.0f);
	    }

	    if (hoverIndex != -1)
		animateCardSimple(hoverIndex, entries.size(), 100, 0, true, 1.0f);
	}
    }

    /**
     * Package-level access to the count element, used by CountComparator and isSelectable.
     */
    static Integer countOf(Object[] entry)
    {
	return getCount(entry);
    }
}
