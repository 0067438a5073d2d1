/*
 * Routes incoming game messages to a GameWindow. handle looks up the board for the message's
 * target. It passes the message on when there is no board, or when the type matches none of three
 * table-looked-up types; otherwise it dispatches to one of three private actions. placeCards
 * builds one zone per card group, routes that group's two child messages into the zone, records
 * the entry and spreads the cards. clearTable empties the window's entries, and applySelectable
 * replaces the window's selectable id list.
 */
package unnamed;

import java.util.Vector;

public class GameMessageHandler extends MessageRouter
{
    public GameMessageHandler(GameContext context, int playerIndex)
    {
	super(context, playerIndex);
    }

    public boolean isGameWindow(BoardPanel board)
    {
        return (board instanceof GameWindow);
    }

    public boolean isModule(ModuleBase module)
    {
        return (module instanceof GameModule);
    }

    public void handle(Message message)
    {
        String type = message.getType();
        GameWindow window = (GameWindow)getBoard(targetOf(message));
        // Without a board for the target, the message is passed on unchanged.
        if (window == null)
        {
            forwardMessage(message);
        }
        else
        {
	    if (type.equals(StringTable.get(26901)))
		placeCards(message, window);
	    else if (type.equals(StringTable.get(26916)))
		clearTable(message, window);
	    else if (type.equals(StringTable.get(26938)))
		applySelectable(message, window);
	    else
		forwardMessage(message);
	}
    }

    protected void forwardToBase(BoardPanel board, String type, String targetPlayer)
    {
	super.forwardToBase(board, type, targetPlayer);
    }

    private final void placeCards(Message message, GameWindow window)
    {
	Vector topEntries = message.getChild(StringTable.get(26859)).getList(StringTable.get(26305));
	Vector bottomEntries = message.getChild(StringTable.get(26880)).getList(StringTable.get(26305));
	Vector cardIds = message.getList(StringTable.get(26848));
	Vector cardCounts = message.getList(StringTable.get(25872));

	// Groups are paired by index across the four lists, so only the shortest list's length is
	// used; for example, sizes 3, 3, 2 and 3 give two groups, and the third items of the other
	// lists are ignored.
	int count = topEntries.size();
	count = Math.min(bottomEntries.size(), count);
	count = Math.min(cardIds.size(), count);
        count = Math.min(cardCounts.size(), count);

	// offset is the running total of earlier groups' counts and is passed as the top argument;
	// with counts 2 and 3, the groups get 0 and 2.
	int offset = 0;
	for (int i = 0; i < count; i++)
	{
	    int id = window.nextId();
	    // The zone is created under the new id before the two child messages are routed to that
	    // same id.
	    window.createZone(id);
	    routeTo((Message)topEntries.get(i), window, id);
	    routeTo((Message)bottomEntries.get(i), window, id);
	    window.addEntry(id, ((Short)cardIds.get(i)).intValue());
	    Integer cnt = (Integer)cardCounts.get(i);

	    // The last-but-one spread argument shrinks as groups increase: 200 for one group,
	    // 200/count for two or three (100 or 66 by integer division), and 0 from four groups on.
	    if (count == 1)
	    {
		window.spreadCardsOpt(cnt.intValue(), id, offset, false, 200, false);
	    }
	    else if (count < 4)
	    {
		window.spreadCardsOpt(cnt.intValue(), id, offset, false, 200/count, false);
	    }
	    else
	    {
		window.spreadCardsOpt(cnt.intValue(), id, offset, false, 0, false);
	    }
	    offset += cnt.intValue();
	}
    }

    private final void clearTable(Message message, GameWindow window)
    {
	// The message content is not read; every window entry is removed without relayout.
	window.clearEntries();
    }

    private final void applySelectable(Message message, GameWindow window)
    {
	// The window copies the list and then refreshes hover under the current mouse position.
	window.setSelectableIds(message.getList(StringTable.get(26848)));
    }
}
