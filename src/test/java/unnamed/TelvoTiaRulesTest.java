package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ChatSupport.await;
import static unnamed.ChatSupport.field;

import java.awt.Point;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rules TelvoTia's jobs rest on: the messages of its protocol as ProtocolClient hands them on, and the board's. */
class TelvoTiaRulesTest
{
	private final ConfigNode codec = ConfigNode.parse(ProtocolClient.PROTOCOL);
	private final AppController host = new AppController();
	private final ProtocolClient module = new ProtocolClient();
	private final List<String> calls = new ArrayList<>();
	private final List<Object[]> arguments = new ArrayList<>();

	@AfterEach
	void close() throws Exception
	{
		ChatSupport.closeWindows();
	}

	private void set(String name, Object value) throws Exception
	{
		Field field = ProtocolClient.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(module, value);
	}

	/** Hands a message to the module as the connection does, after a trip through the codec. */
	private List<String> dispatch(ConfigNode message) throws Exception
	{
		calls.clear();
		arguments.clear();
		module.dispatch(codec.decode(codec.encode(message)));
		return new ArrayList<>(calls);
	}

	private Object argument(int call, int index)
	{
		return arguments.get(call)[index];
	}

	private static void at(ConfigNode node, int x, int y)
	{
		ConfigNode position = node.createNode("HEX_POSITION");
		position.putByte("X_POSITION", (byte) x);
		position.putByte("Y_POSITION", (byte) y);
	}

	private ConfigNode unitInformation()
	{
		ConfigNode message = codec.createNode("UNIT_INFORMATION");
		ConfigNode unit = message.createNode("UNIT_INFO");
		unit.putByte("UNIT_TYPE_ID", (byte) 2);
		unit.putString("UNIT_NAME", "Reiter");
		unit.getList("GRAPHICS").addElement("rider.png");
		unit.putInt("COSTS", 250);
		unit.putByte("PARTS", (byte) 2);
		unit.putInt("HITPOINTS", 100);
		for (String bonus : new String[] { "ATTACKBONUS", "ARMORBONUS" })
		{
			ConfigNode list = unit.createNode(bonus);
			for (int i = 0; i < 3; i++)
				list.getList("BONUS").addElement(Byte.valueOf((byte) i));
		}
		return message;
	}

	private ConfigNode mapHeader()
	{
		ConfigNode message = codec.createNode("MAP_HEADER");
		message.putByte("PLAYER_NUMBER", (byte) 2);
		message.putByte("TEAM_NUMBER", (byte) 2);
		message.putInt("AVAILABLE_POINTS", 1000);
		message.putByte("MAPSIZE_X", (byte) 6);
		message.putByte("MAPSIZE_Y", (byte) 5);
		return message;
	}

	private ConfigNode meta(int code, String text)
	{
		ConfigNode message = codec.createNode("META_INFO");
		message.putByte("META_INFORMATION", (byte) code);
		message.putString("TEXT", text);
		return message;
	}

	private ConfigNode list(String type, String item, Object... fields)
	{
		ConfigNode message = codec.createNode(type);
		ConfigNode row = message.createNode(item);
		for (int i = 0; i < fields.length; i += 2)
			if (fields[i].equals("HEX_POSITION"))
				at(row, ((Point) fields[i + 1]).x, ((Point) fields[i + 1]).y);
			else
				row.put((String) fields[i], fields[i + 1]);
		return message;
	}

	@Test
	void eachMessageTypeReachesItsHandler() throws Exception
	{
		host.nick = "alice";
		set("clientInfo", host);
		set("listener", Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { GameListener.class },
			(proxy, method, args) -> {
				calls.add(method.getName());
				arguments.add(args);
				return null;
			}));
		Byte one = Byte.valueOf((byte) 1);

		assertEquals(List.of("onDamageUpdated"), dispatch(unitInformation()));
		UnitInfo rider = (UnitInfo) ((List) argument(0, 0)).get(0);
		assertEquals(250, rider.getCost());
		assertEquals(2, rider.getRange(), "PARTS");

		assertEquals(List.of("onConfigUpdated", "onActionPerformed"), dispatch(mapHeader()));
		assertEquals(6, ((GameSettings) argument(0, 0)).columns);
		assertEquals("alice", argument(1, 0));
		assertEquals(1000, argument(1, 1));

		ConfigNode lobby = list("LOBBY_INFO", "LOBBY_USER_INFO", "USER", "bob", "TEAM_NUMBER", one, "POINTS",
			Integer.valueOf(500), "READY", Boolean.TRUE);
		((ConfigNode) lobby.getList("LOBBY_USER_INFO").get(0)).getList("UNIT_TYPE_ID").addElement(Byte.valueOf((byte) 2));
		assertEquals(List.of("onGameObjectsUpdated"), dispatch(lobby));
		Entry bob = (Entry) ((List) argument(0, 0)).get(0);
		assertEquals(List.of(Byte.valueOf((byte) 2)), bob.tags);
		assertEquals(500, bob.rank);
		assertTrue(bob.highlighted);

		assertEquals(List.of("onPlayerChanged"), dispatch(meta(12, "bob")));
		assertEquals("bob", argument(0, 1));

		assertEquals(List.of("onMetaUpdated"), dispatch(list("INIT_ENEMYS", "ENEMY_INFO", "USER", "bob", "COLORCODE",
			Byte.valueOf((byte) 5), "PLAYER_ID", one)));
		assertEquals(5, ((PlayerInfo) ((List) argument(0, 0)).get(0)).team, "the colour");

		ConfigNode init = list("INIT_CLIENT", "TILE_UPDATE", "HEX_POSITION", new Point(2, 3), "TILE_ID", one);
		init.putByte("PLAYER_ID", (byte) 1);
		init.putByte("TEAM_NUMBER", (byte) 1);
		assertEquals(List.of("onGameStarted", "onTurnChanged", "onPhaseChanged", "onPlayersUpdated"), dispatch(init));
		assertEquals(new Point(2, 3), ((TilePlacement) ((List) argument(3, 0)).get(0)).position);
		init.putByte("TEAM_NUMBER", (byte) -1);
		assertEquals(List.of("onMessage"), dispatch(init), "no team: only watching");

		assertEquals(List.of("onGameStarted", "onSightUpdated"), dispatch(list("NEW_UNITS", "UNIT_UPDATE", "UNIT_ID",
			Byte.valueOf((byte) 7), "UNIT_TYPE_ID", Byte.valueOf((byte) 2))));
		assertEquals(7, ((TurnInfo) ((List) argument(1, 0)).get(0)).id);

		assertEquals(List.of("onTilesUpdated"), dispatch(list("UPDATE_MOVES", "MOVE_UPDATE", "UNIT_ID", one,
			"HEX_POSITION", new Point(4, 5), "VISIBILITY", Boolean.TRUE)));
		UnitVisibility moved = (UnitVisibility) ((java.util.Set) argument(0, 0)).iterator().next();
		assertTrue(moved.placed && moved.x == 4 && moved.y == 5);

		assertEquals(List.of("onHighlightsUpdated"), dispatch(list("UPDATE_SIGHT", "SIGHT_UPDATE", "HEX_POSITION",
			new Point(4, 5), "REMOVED", Boolean.TRUE)));
		assertTrue(((PointFlag) ((java.util.Set) argument(0, 0)).iterator().next()).visible);

		assertEquals(List.of("onAttacksUpdated"), dispatch(list("UPDATE_POSSIBLE_MOVES", "PATH_UPDATE", "UNIT_ID", one,
			"HEX_POSITION", new Point(4, 5), "PREDECESSOR", Byte.valueOf((byte) 3))));
		assertEquals(3, ((ObjectState) ((java.util.Set) argument(0, 0)).iterator().next()).state);

		assertEquals(List.of("onUnitsUpdated"), dispatch(list("UPDATE_POSSIBLE_ATTACKS", "ATTACK_UPDATE", "UNIT_ID",
			one, "ENEMY_ID", Byte.valueOf((byte) 7))));

		assertEquals(List.of("onObjectsUpdated"), dispatch(list("UPDATE_UNIT_ACTION", "UNIT_ACTION", "UNIT_ID", one,
			"ACTION_POSSIBLE", Boolean.TRUE)));
		assertTrue(((ButtonState) ((List) argument(0, 0)).get(0)).enabled);

		assertEquals(List.of("onUnitsRemoved"), dispatch(list("UPDATE_DAMAGE", "DAMAGE_UPDATE", "UNIT_ID",
			Byte.valueOf((byte) 7), "DAMAGE", Integer.valueOf(15), "ATTACKER", one)));
		assertEquals(15, ((Triple) ((List) argument(0, 0)).get(0)).value);

		assertEquals(List.of("onStatusMapUpdated"), dispatch(list("INIT_GAME_OBJECTS", "GAME_OBJECT_DEFINITION",
			"OBJECT_TYPE_ID", one, "GRAPHICS", "tower.png")));
		assertEquals("tower.png", ((PlayerRef) ((Map) argument(0, 0)).get(one)).name);

		assertEquals(List.of("onLobbyUpdated"), dispatch(list("UPDATE_GAME_OBJECT", "GAME_OBJECT_UPDATE", "OBJECT_ID",
			Byte.valueOf((byte) 4), "OBJECT_TYPE_ID", one, "HEX_POSITION", new Point(-1, -1))));
		assertEquals("4", ((TileType) ((List) argument(0, 0)).get(0)).name);

		ConfigNode statistic = list("GAME_STATISTIC", "PLAYER_STATISTIC", "PLAYER_ID", one);
		ConfigNode stat = ((ConfigNode) statistic.getList("PLAYER_STATISTIC").get(0)).createNode("STATISTIC");
		stat.putString("STAT_NAME", "Gegner besiegt");
		stat.putInt("STAT_VALUE", 3);
		assertEquals(List.of("onStatisticsUpdated"), dispatch(statistic));
		assertEquals(Integer.valueOf(3), ((ValueTable) ((List) argument(0, 0)).get(0)).properties.get("Gegner besiegt"));
	}

	@Test
	void neighboursHaveTheSixDirectionCodes() throws Exception
	{
		HexTile centre = new HexTile(3, 3, (byte) 1);
		int[][] neighbours = { { 3, 2 }, { 4, 3 }, { 4, 4 }, { 3, 4 }, { 2, 3 }, { 2, 2 } };
		for (int code = 0; code < 6; code++)
			assertEquals(code, HexTile.directionTo(centre, new HexTile(neighbours[code][0], neighbours[code][1], (byte) 1)));
	}

	/** A window of the module, unconnected, that got the catalogue and the map header. */
	private GameWindow window() throws Exception
	{
		host.nick = "alice";
		host.setStub(TelvoTiaSupport.stub());
		GameWindow window = new GameWindow(host, new ClientFactory(host));
		set("listener", window);
		set("clientInfo", host);
		window.onSessionReady(new SocketClient(codec, "127.0.0.1", new int[] { 1 }, module));
		window.onPacket(codec);
		dispatch(unitInformation());
		dispatch(mapHeader());
		return window;
	}

	/** A window of the module that got the catalogue, the map of 6 x 5 hexes and a unit of its own at 2:2. */
	private GameWindow board() throws Exception
	{
		GameWindow window = window();
		ConfigNode init = codec.createNode("INIT_CLIENT");
		for (int column = 0; column < 6; column++)
			for (int row = 0; row < 5; row++)
			{
				ConfigNode tile = init.createNode("TILE_UPDATE");
				at(tile, column - row / 2, column - row / 2 + row);
				tile.putByte("TILE_ID", (byte) 1);
			}
		dispatch(init);
		dispatch(list("NEW_UNITS", "UNIT_UPDATE", "UNIT_ID", Byte.valueOf((byte) 0), "UNIT_TYPE_ID",
			Byte.valueOf((byte) 2)));
		dispatch(list("UPDATE_MOVES", "MOVE_UPDATE", "UNIT_ID", Byte.valueOf((byte) 0), "HEX_POSITION",
			new Point(2, 2), "VISIBILITY", Boolean.TRUE));
		dispatch(meta(0, ""));
		return window;
	}

	private static GameBoardScreen screen(GameWindow window)
	{
		return (GameBoardScreen) field(window, "handler");
	}

	@Test
	void tilesSitAtTheirHexesAndMovesFollowTheirPredecessors() throws Exception
	{
		GameWindow window = board();
		Tween tile = window.getBoard().findComponent("2:3").getCurrentPlacement();
		assertEquals(36 * 5, tile.x);
		assertEquals(38 * 1, tile.y);
		assertNotNull(window.getBoard().findComponent("-1:-1"), "the ring of border hexes");

		ConfigNode moves = list("UPDATE_POSSIBLE_MOVES", "PATH_UPDATE", "UNIT_ID", Byte.valueOf((byte) 0),
			"HEX_POSITION", new Point(3, 3), "PREDECESSOR", Byte.valueOf((byte) 5));
		ConfigNode further = moves.createNode("PATH_UPDATE");
		further.putByte("UNIT_ID", (byte) 0);
		at(further, 4, 4);
		further.putByte("PREDECESSOR", (byte) 5);
		dispatch(moves);
		Map paths = ((Slot) ((Map) field(screen(window), "pieceStates")).get(Byte.valueOf((byte) 0))).getAttributes();
		assertEquals(new Point(3, 3), ((PathStep) paths.get(new Point(4, 4))).parent);
		assertEquals(new Point(2, 2), ((PathStep) paths.get(new Point(3, 3))).parent);

		dispatch(list("UPDATE_POSSIBLE_MOVES", "PATH_UPDATE", "UNIT_ID", Byte.valueOf((byte) 0), "HEX_POSITION",
			new Point(4, 4), "PREDECESSOR", Byte.valueOf((byte) -1)));
		assertNull(paths.get(new Point(4, 4)), "no longer reachable");
	}

	@Test
	void fogLiftsAndFallsHexByHex() throws Exception
	{
		GameWindow window = board();
		dispatch(list("UPDATE_SIGHT", "SIGHT_UPDATE", "HEX_POSITION", new Point(2, 2), "REMOVED", Boolean.FALSE));
		assertNotNull(window.getBoard().findComponent("2:2f"), "fogged");
		dispatch(list("UPDATE_SIGHT", "SIGHT_UPDATE", "HEX_POSITION", new Point(2, 2), "REMOVED", Boolean.TRUE));
		assertNull(window.getBoard().findComponent("2:2f"), "in sight");
	}

	@Test
	void phasesChangeOnTheServersWordUnlessInputIsOff() throws Exception
	{
		GameBoardScreen screen = screen(board());
		dispatch(meta(1, "1;5000"));
		assertEquals(1, ((Byte) field(screen, "mode")).byteValue(), "the attack phase");
		dispatch(meta(1, "0;5000"));
		assertEquals(0, ((Byte) field(screen, "mode")).byteValue(), "the move phase");
		dispatch(meta(5, "false"));
		dispatch(meta(1, "1;5000"));
		assertEquals(0, ((Byte) field(screen, "mode")).byteValue(), "no change while the input is off");
	}

	/** The tool tip of a unit in the shop, shown while the mouse is over it, names its price. */
	@Test
	void theShopAddsTheSurchargeFromTheThirdUnitOfAType() throws Exception
	{
		GameWindow window = window();
		dispatch(meta(1, "-2;60"));
		ConfigNode lobby = list("LOBBY_INFO", "LOBBY_USER_INFO", "USER", "alice", "TEAM_NUMBER",
			Byte.valueOf((byte) 0));
		List army = ((ConfigNode) lobby.getList("LOBBY_USER_INFO").get(0)).getList("UNIT_TYPE_ID");
		BoardPanel shop = (BoardPanel) field(window, "menu");
		DocumentPanel tooltip = (DocumentPanel) field(shop, "tooltip");
		int[] prices = { 250, 250, 287, 300 };
		for (int owned = 0; owned < prices.length; owned++)
		{
			dispatch(lobby);
			java.awt.geom.Point2D at = TelvoTiaSupport.shown(window.getBoard(), "shop_unit:2").getLocation();
			ChatSupport.onEdt(() -> window.getBoard().dispatchEvent(new java.awt.event.MouseEvent(window.getBoard(),
				java.awt.event.MouseEvent.MOUSE_MOVED, 0, 0, (int) at.getX(), (int) at.getY(), 0, false)));
			String text = String.join("", tooltip.getTextChunks());
			assertTrue(text.contains(String.valueOf(prices[owned])), owned + " owned: " + text);
			army.add(Byte.valueOf((byte) 2));
		}
	}
}
