/*
 * Connects to the game server through a SocketClient, logs in, and turns each incoming ConfigNode
 * packet into plain value objects for a GameListener. connect must run first: it parses the
 * PROTOCOL tree into packetFactory, creates the listener and the session, blocks until the session
 * is ready and then sends the login packet. dispatch then routes each packet by its type string to
 * one handle method. Most handlers walk the packet's child nodes, build a List, Set or Map and
 * pass it to one listener callback. The listener and tree set in connect are shared by every
 * handler.
 */
package unnamed;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProtocolClient implements ClientListener, ProtocolHandler
{
	private SocketClient session;
	private GameListener listener;
	private Hashtable settings;
	/**
	 * While true, dispatch drops every packet before looking at its type.
	 */
	private boolean stopped = false;
	/**
	 * Message tree parsed in connect; it creates the outgoing login node and is also given to the
	 * session and to the listener, so all three share one instance.
	 */
	private ConfigNode packetFactory;
	private AppController clientInfo;
	boolean connected = false;

	/** The tree string of TelvoTia's protocol, which its server speaks too. */
	public static final String PROTOCOL = "552968796;20;PROTOCOL_HASH;CONFIRM_PROTOCOL_HASH;PROTOCOL_CONFIRMED;PROTOCOL_DATA;CHANGE_PROTOCOL;UNIT_INFO;UNIT_INFORMATION;UNIT_TYPE_ID;UNIT_NAME;GRAPHICS;SOUNDS;DESCRIPTION;WORLD;SMILEYS;LEVEL;COSTS;PARTS;DAMAGE;DAMAGE_TYPE;RANGE;ATTACKCOUNT;ARMOR;ARMORTYPE;HITPOINTS;REGENERATION;MOVEMENTPOINTS;MOVEMENTCOUNT;HITANDRUN;SIGHTPOINTS;ATTACKBONUS;ARMORBONUS;SPECIALS;MIN_RANGE;MAX_RANGE;BONUS;SPECIAL;MAP_NAME;PLAYER_NUMBER;TEAM_NUMBER;AVAILABLE_POINTS;MAX_UNITS;GAME_MODE;MAPSIZE_X;MAPSIZE_Y;MAP_HEADER;PLAYER_ID;TILE_UPDATE;INIT_CLIENT;HEX_POSITION;TILE_ID;X_POSITION;Y_POSITION;ENEMY_INFO;INIT_ENEMYS;USER;COLORCODE;UNIT_UPDATE;NEW_UNITS;UNIT_ID;PATH_UPDATE;UPDATE_POSSIBLE_MOVES;PREDECESSOR;MOVE_UPDATE;UPDATE_MOVES;VISIBILITY;SIGHT_UPDATE;UPDATE_SIGHT;REMOVED;ATTACK_UPDATE;UPDATE_POSSIBLE_ATTACKS;ENEMY_ID;DAMAGE_UPDATE;UPDATE_DAMAGE;ATTACKER;META_INFORMATION;TEXT;META_INFO;UNIT_ACTION;UPDATE_UNIT_ACTION;ACTION_POSSIBLE;GAME_OBJECT_DEFINITION;INIT_GAME_OBJECTS;OBJECT_TYPE_ID;GAME_OBJECT_UPDATE;UPDATE_GAME_OBJECT;OBJECT_ID;PLAYER_STATISTIC;GAME_STATISTIC;STATISTIC;STAT_NAME;STAT_VALUE;LOBBY_USER_INFO;LOBBY_INFO;POINTS;READY;PASSWORD;KNOCK_ON_SERVER;ACTION;APPROVE;APPROVE_PLAYER;REMOVE_PLAYER;;5;;20;;;9;;23;;27;28;11;29;12;11;30;12;31;32;33;34;35;36;37;38;39;40;41;42;43;44;45;46;47;48;49;50;51;;11;25;12;;2;;9;;9;;9;;9;;9;;9;;2;;4;;2;;4;;2;;52;53;;6;;4;;2;;4;;4;;4;;6;;1;;2;;11;54;12;;11;54;12;;11;55;12;;2;;2;;2;;9;;9;;2;;2;;4;;2;;2;;2;;2;;56;57;58;59;60;61;62;63;;2;;68;69;;65;58;11;66;12;;70;71;;2;;2;;2;;74;75;65;;11;72;12;;9;;2;;78;65;58;27;75;;11;76;12;;2;;78;68;81;;11;79;12;;2;;78;68;84;;11;82;12;;1;;68;87;;11;85;12;;1;;78;90;;11;88;12;;2;;78;37;93;;11;91;12;;2;;2;;9;;94;95;;78;99;;11;97;12;;1;;102;29;;11;100;12;;2;;105;102;68;;11;103;12;;2;;65;11;108;12;;11;106;12;;109;110;;9;;4;;74;11;27;12;58;113;75;114;;11;111;12;;4;;1;;9;;74;115;;78;68;;1;;74;118;;74;;:;";
	
	public ProtocolClient()
	{
	}

	/**
	 * Blocks the calling thread until the session reports ready, then logs in. settings must hold
	 * the host and port entries read below. A missing port becomes the string "null", which
	 * Integer.parseInt rejects with NumberFormatException, as it does any non-numeric value.
	 */
	public void connect(String host, AppController info, ClientFactory clientFactory, ConfigNode packetFactory, Hashtable settings)
	{
		clientInfo = info;
		this.settings = settings;
		
		// Parsed from the PROTOCOL constant each time connect runs; the handlers and the login
		// below use this tree.
		this.packetFactory = ConfigNode.parse(PROTOCOL);
		
		// Each call replaces the listener with a new GameWindow, and all later dispatch calls
		// report to it.
		listener = new GameWindow(clientInfo, clientFactory);
		
		// The port is joined to an empty string before parsing, so an Integer 4000 and a String
		// "4000" both give port 4000. It is passed as a one-element array.
		session = new SocketClient(
						this.packetFactory,
						(String) this.settings.get(StringTable.get(21729)),
						new int[]{Integer.parseInt(""+this.settings.get(StringTable.get(21738)))},
						this
					);

		// The session is started before the listener receives it and the tree; the loop below
		// still waits for isReady.
		session.start();
		
		listener.onSessionReady(session);
		listener.onPacket(this.packetFactory);
		
		System.out.println(StringTable.get(21749));
		
		// Polls every 500 ms with no time limit, so connect never returns if the session never
		// becomes ready. An interrupt is only printed, and the loop keeps waiting.
		while (!session.isReady())
		{
			System.out.println(StringTable.get(21796));
			
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		String passwd = (String) settings.get(StringTable.get(21809));
		
		// The login node is built only after the session is ready, and it is the only packet
		// connect sends. The name comes from clientInfo when that name is not null, otherwise from
		// a settings entry; the password is read from settings with no default.
		ConfigNode login = this.packetFactory.createChild(StringTable.get(21813));
		login.put(StringTable.get(21073),
			(clientInfo.getName() != null) ?
						clientInfo.getName() :
						(String) this.settings.get(StringTable.get(21829)));
		login.put(StringTable.get(21840), passwd);
		
		session.send(login);
	}
	
	public void start()
	{
	}
	
	public void stop()
	{
	}
	
	/**
	 * Compares the packet type with a fixed sequence of StringTable entries and runs the first
	 * branch that matches. Each branch hands the packet to one handler, except one that calls
	 * onPlayerChanged directly with a byte and a text field. A type that matches nothing is
	 * printed a second time and otherwise ignored.
	 */
	public void dispatch(ConfigNode packet)
	{
		if (stopped) return;
		
		
		System.out.println(packet.getType());
		
		if (packet.getType().equals(StringTable.get(21472)))
		{
			handleUnitDefinitions(packet);
		}
		else if (packet.getType().equals(StringTable.get(21489)))
		{
			handleConfig(packet);
		}
		else if (packet.getType().equals(StringTable.get(21500)))
		{
			handleMove(packet);
		}
		else if (packet.getType().equals(StringTable.get(21512)))
		{
			handleTurnUpdate(packet);
		}
		else if (packet.getType().equals(StringTable.get(21522)))
		{
			handleVisibility(packet);
		}
		else if (packet.getType().equals(StringTable.get(21535)))
		{
			handleAttackSets(packet);
		}
		else if (packet.getType().equals(StringTable.get(21548)))
		{
			handleObjectStates(packet);
		}
		else if (packet.getType().equals(StringTable.get(21570)))
		{
			handleAbilities(packet);
		}
		else if (packet.getType().equals(StringTable.get(21594)))
		{
			handleRanges(packet);
		}
		else if (packet.getType().equals(StringTable.get(21608)))
		{
			handleItemList(packet);
		}
		else if (packet.getType().equals(StringTable.get(21627)))
		{
			handleValueTables(packet);
		}
		else if (packet.getType().equals(StringTable.get(21642)))
		{
			handleUnitTypes(packet);
		}
		else if (packet.getType().equals(StringTable.get(21653)))
		{
			handleLookupTable(packet);
		}
		else if (packet.getType().equals(StringTable.get(21671)))
		{
			handleTileTypes(packet);
		}
		else if (packet.getType().equals(StringTable.get(21690)))
		{
			listener.onPlayerChanged(
                packet.getByteValue(StringTable.get(21700)),
                packet.getString(StringTable.get(178)));
		}
		else if (packet.getType().equals(StringTable.get(21717)))
		{
			handlePlayerList(packet);
		}
		else
		{
			System.out.println(packet.getType());
		}
	}
    
    /**
     * Builds one TileType per child from two integer fields and the two coordinates of its
     * coordinate child, which is looked up twice per entry and must exist.
     */
    private final void handleTileTypes(ConfigNode packet)
    {
        List tiles = new ArrayList();
        Iterator it = packet.getChildren(StringTable.get(21443)).iterator();
        
        while (it.hasNext())
        {
            ConfigNode p = (ConfigNode) it.next();
            tiles.add(new TileType(
				p.getInt(StringTable.get(21462)),
				p.getInt(StringTable.get(21428)),
				p.getChild(StringTable.get(21110)).getInt(StringTable.get(21123)),
				p.getChild(StringTable.get(21110)).getInt(StringTable.get(21134))
			));
        }
        
        listener.onLobbyUpdated(tiles);
    }
    
    /**
     * Collects PlayerRef entries into a Map keyed by their id and reports it through
     * onStatusMapUpdated.
     */
    private final void handleLookupTable(ConfigNode packet)
    {
        Map players = new HashMap();
        Iterator it = packet.getChildren(StringTable.get(21405)).iterator();
        
        while (it.hasNext())
        {
            ConfigNode p = (ConfigNode) it.next();
            PlayerRef player = new PlayerRef(
                p.getByteValue(StringTable.get(21428)),
                p.getString(StringTable.get(20651))
            );
            // A repeated id replaces the earlier entry, so the map keeps the last PlayerRef sent
            // for each id.
            players.put(player.id, player);
        }
        
        listener.onStatusMapUpdated(players);
    }
	
	/**
	 * Fills one Entry per child with index, rank, color index and highlight flag, then copies its
	 * tag children; the list goes to onGameObjectsUpdated.
	 */
	private final void handleUnitTypes(ConfigNode packet)
	{
		List units = new ArrayList();
		Iterator it = packet.getChildren(StringTable.get(21376)).iterator();
		
		while (it.hasNext())
		{
			ConfigNode p = (ConfigNode) it.next();
			Entry unit = new Entry(p.getString(StringTable.get(21073)));
			unit.index = p.getInt(StringTable.get(20981));
			unit.rank = p.getShort(StringTable.get(21392));
			unit.colorIndex = p.getByteValue(StringTable.get(21078));
			unit.highlighted = p.getBoolean(StringTable.get(21399));
			
			Iterator tags = p.getChildren(StringTable.get(20628)).iterator();
			while (tags.hasNext())
			{
				// Each tag is cast to Byte, so a tag of any other type throws ClassCastException
				// and stops the packet before the listener is called.
				Byte b = (Byte) tags.next();
				unit.tags.add(b);
			}
			units.add(unit);
		}
		
		listener.onGameObjectsUpdated(units);
	}
	
	/**
	 * Builds one ValueTable per child, keyed by a byte, whose properties map each entry's name to
	 * its integer value; the list goes to onStatisticsUpdated.
	 */
	private final void handleValueTables(ConfigNode packet)
	{
		List tables = new ArrayList();
		Iterator it = packet.getChildren(StringTable.get(21328)).iterator();
		
		while (it.hasNext())
		{
			ConfigNode controller = (ConfigNode) it.next();
			ValueTable row = new ValueTable(controller.getByteValue(StringTable.get(21088)));
			
			Iterator entries = controller.getChildren(StringTable.get(21345)).iterator();
			while (entries.hasNext())
			{
				ConfigNode p = (ConfigNode) entries.next();
				// A name that appears twice in one table keeps only the later value, because put
				// replaces it.
				row.properties.put(p.getString(StringTable.get(21355)), p.getInt(StringTable.get(21365)));
			}
			tables.add(row);
		}
		
		listener.onStatisticsUpdated(tables);
	}
	
	/**
	 * Turns each child into a ButtonState from a byte and a boolean, reported through
	 * onObjectsUpdated.
	 */
	private final void handleItemList(ConfigNode packet)
	{
		List coords = new ArrayList();
		Iterator it = packet.getChildren(StringTable.get(21300)).iterator();
		
		while (it.hasNext())
		{
			ConfigNode p = (ConfigNode) it.next();
			coords.add(new ButtonState(p.getByteValue(StringTable.get(21178)), p.getBoolean(StringTable.get(21312))));
		}
		
		listener.onObjectsUpdated(coords);
	}
	
	/**
	 * Packs a byte, a short and a byte from each child into a Triple; the list goes to
	 * onUnitsRemoved.
	 */
	private final void handleRanges(ConfigNode packet)
	{
		List units = new ArrayList();
		Iterator it = packet.getChildren(StringTable.get(21277)).iterator();
		
		while (it.hasNext())
		{
			ConfigNode p = (ConfigNode) it.next();
			units.add(
				new Triple(
					p.getByteValue(StringTable.get(21178)),
					p.getShort(StringTable.get(20711)),
					p.getByteValue(StringTable.get(21291))));
		}
		
		listener.onUnitsRemoved(units);
	}
	
	/**
	 * Pairs two byte fields of each child into a TileCoord; the list goes to onUnitsUpdated.
	 */
	private final void handleAbilities(ConfigNode packet)
	{
		List units = new ArrayList();
		Iterator it = packet.getChildren(StringTable.get(21254)).iterator();
		
		while (it.hasNext())
		{
			ConfigNode p = (ConfigNode) it.next();
			units.add(new TileCoord(p.getByteValue(StringTable.get(21178)), p.getByteValue(StringTable.get(21268))));
		}
		
		listener.onUnitsUpdated(units);
	}
	
	/**
	 * Builds an ObjectState from each child's type byte, coordinate child and state byte; the set
	 * goes to onAttacksUpdated.
	 */
	private final void handleObjectStates(ConfigNode packet)
	{
		Set states = new HashSet();
		Iterator it = packet.getChildren(StringTable.get(21230)).iterator();
		
		while (it.hasNext())
		{
			ConfigNode p = (ConfigNode) it.next();
			ConfigNode coord = p.getChild(StringTable.get(21110));
			Point position = new Point(
								coord.getInt(StringTable.get(21123)),
								coord.getInt(StringTable.get(21134))
							);
			
			// Equality ignores the state byte, and HashSet.add keeps the first of two equal
			// entries: type 2 at (4,5) sent with state 0 and then with state 1 leaves only the
			// state-0 entry.
			states.add(
						new ObjectState(
								p.getByteValue(StringTable.get(21178)),
								position,
								p.getByteValue(StringTable.get(21242))));
		}
		
		listener.onAttacksUpdated(states);
	}
	
	/**
	 * Builds a PointFlag from each child's coordinate and boolean; the set goes to
	 * onHighlightsUpdated.
	 */
	private final void handleAttackSets(ConfigNode packet)
	{
		Set flags = new HashSet();
		Iterator it = packet.getChildren(StringTable.get(21209)).iterator();
		
		while (it.hasNext())
		{
			ConfigNode p = (ConfigNode) it.next();
			ConfigNode coord = p.getChild(StringTable.get(21110));
			Point position = new Point(
								coord.getInt(StringTable.get(21123)),
								coord.getInt(StringTable.get(21134))
							);
			
			// Equality uses only column and row, so a later flag for a position already in the set
			// is dropped, whatever its boolean.
			flags.add(new PointFlag(position.x, position.y, p.getBoolean(StringTable.get(21222))));
		}
		
		listener.onHighlightsUpdated(flags);
	}
	
	/**
	 * Builds a UnitVisibility from an int, the coordinate and a boolean of each child; the set
	 * goes to onTilesUpdated.
	 */
	private final void handleVisibility(ConfigNode packet)
	{
		Set flags = new HashSet();
		Iterator it = packet.getChildren(StringTable.get(21186)).iterator();
		
		while (it.hasNext())
		{
			ConfigNode p = (ConfigNode) it.next();
			ConfigNode coord = p.getChild(StringTable.get(21110));
			Point position = new Point(
								coord.getInt(StringTable.get(21123)),
								coord.getInt(StringTable.get(21134))
							);
			
			flags.add(new UnitVisibility(p.getInt(StringTable.get(21178)), position.x, position.y, p.getBoolean(StringTable.get(21198))));
		}
		
		listener.onTilesUpdated(flags);
	}
	
	/**
	 * Builds a TurnInfo from five integer fields of each child.
	 */
	private final void handleTurnUpdate(ConfigNode packet)
	{
		List info = new ArrayList();
		Iterator it = packet.getChildren(StringTable.get(21166)).iterator();
		
		while (it.hasNext())
		{
			ConfigNode p = (ConfigNode) it.next();
			info.add(new TurnInfo(
				p.getInt(StringTable.get(21178)),
				p.getInt(StringTable.get(21088)),
				p.getInt(StringTable.get(20981)),
				p.getInt(StringTable.get(20628)),
				p.getInt(StringTable.get(21078))
				));
		}
		
		// onGameStarted always comes before onSightUpdated, even when the packet has no children
		// and the list is empty.
		listener.onGameStarted();
		listener.onSightUpdated(info);
	}
	
	private final void handleMove(ConfigNode packet)
	{
		// One integer field serves both as a sentinel and as the phase: -1 selects the fixed
		// message, and any other value, 0 included, reports the game state.
		if (packet.getInt(StringTable.get(20981)) != -1)
		{
			// The listener is called in this order: game started, turn, phase, then the tile
			// placements built from each child's coordinate and byte.
			listener.onGameStarted();
			listener.onTurnChanged(packet.getByteValue(StringTable.get(21088)));
			listener.onPhaseChanged(packet.getByteValue(StringTable.get(20981)));
			
			List list = new ArrayList();
			Iterator items = packet.getChildren(StringTable.get(21098)).iterator();
			
			while (items.hasNext())
			{
				ConfigNode p = (ConfigNode) items.next();
				ConfigNode coord = p.getChild(StringTable.get(21110));
				Point position = new Point(
									coord.getInt(StringTable.get(21123)),
									coord.getInt(StringTable.get(21134)));
				
				list.add(new TilePlacement(position, p.getByteValue(StringTable.get(21145))));
			}
			
			listener.onPlayersUpdated(list);
		}
		else listener.onMessage(StringTable.get(21153));
	}
	
	/**
	 * Builds a PlayerInfo from each child's name and two bytes; the list goes to onMetaUpdated.
	 */
	private final void handlePlayerList(ConfigNode packet)
	{
		List players = new ArrayList();
		Iterator it = packet.getChildren(StringTable.get(21062)).iterator();
		
		while (it.hasNext())
		{
			ConfigNode p = (ConfigNode) it.next();
			PlayerInfo player = new PlayerInfo(p.getString(StringTable.get(21073)),
								p.getByteValue(StringTable.get(21078)), p.getByteValue(StringTable.get(21088)));
			players.add(player);
		}
		
		listener.onMetaUpdated(players);
	}
	
	/**
	 * Copies the packet's header fields into a new GameSettings and reports it before the optional
	 * action.
	 */
	private final void handleConfig(ConfigNode packet)
	{
		GameSettings configuration = new GameSettings();
		configuration.name = packet.getString(StringTable.get(20958));
		configuration.spacingX = packet.getInt(StringTable.get(20967));
		configuration.spacingY = packet.getInt(StringTable.get(20981));
		// columns and width get the same value, and so do rows and height.
		configuration.columns = configuration.width = packet.getInt(StringTable.get(20993));
		configuration.rows = configuration.height = packet.getInt(StringTable.get(21003));
		configuration.mode = packet.getByteValue(StringTable.get(21013));
		
		int hexPoint = packet.getShort(StringTable.get(21023));
		byte unitID = packet.getByteValue(StringTable.get(21040));
		
		listener.onConfigUpdated(configuration);
		// Only a positive hexPoint calls onActionPerformed; 0 or a negative short skips it. The
		// action argument reads, as a byte, the same field that filled spacingY.
		if (hexPoint > 0)
		{
			listener.onActionPerformed(clientInfo.getName(), hexPoint, unitID, packet.getByteValue(StringTable.get(20981)));
		}
	}

	/**
	 * Builds one UnitInfo per child, storing each stat through its setter, and reports the list
	 * through onDamageUpdated.
	 */
	private final void handleUnitDefinitions(ConfigNode packet)
	{
		List units = new ArrayList();
		Iterator it = packet.getChildren(StringTable.get(20618)).iterator();
		
		while (it.hasNext())
		{
			ConfigNode p = (ConfigNode) it.next();
			UnitInfo unit = new UnitInfo();
			
			unit.setId((int)p.getInt(StringTable.get(20628)));
			unit.setName(p.getString(StringTable.get(20641)));
			
			// The array size and each element call getChildren again. Each child is cast to
			// String, so any other type throws ClassCastException.
			String[] options = new String[p.getChildren(StringTable.get(20651)).size()];
			for(int i = 0; i < p.getChildren(StringTable.get(20651)).size(); i++)
			{
				options[i] = (String)p.getChildren(StringTable.get(20651)).get(i);
			}
			unit.setOptions(options);
			
			String[] labels = new String[p.getChildren(StringTable.get(20660)).size()];
			for(int i = 0; i < p.getChildren(StringTable.get(20660)).size(); i++)
			{
				labels[i] = (String)p.getChildren(StringTable.get(20660)).get(i);
			}
			unit.setLabels(labels);
			
			unit.setDescription(p.getString(StringTable.get(20667)));
			unit.setCategory(p.getString(StringTable.get(20679)));
			unit.setImages(new String[]{p.getString(StringTable.get(20685))});
			unit.setLevel(p.getByteValue(StringTable.get(20693)));
			unit.setCost(p.getShort(StringTable.get(20699)));
			unit.setRange(p.getByteValue(StringTable.get(20705)));
			
			unit.setHitPoints(p.getShort(StringTable.get(20711)));
			unit.setArmorType(p.getByteValue(StringTable.get(20718)));
			unit.setMapSize(new int[]{p.getChild(StringTable.get(20730)).getInt(StringTable.get(20736)), p.getChild(StringTable.get(20730)).getInt(StringTable.get(20746))});
			
			unit.setRegeneration(p.getFloat(StringTable.get(20756)));
			unit.setDamage(p.getShort(StringTable.get(20768)));
			unit.setFlags(p.getByteValue(StringTable.get(20774)));
			unit.setSight(p.getShort(StringTable.get(20784)));
			unit.setMovementCount(p.getShort(StringTable.get(20794)));
			
			unit.setAttackBonus(p.getShort(StringTable.get(20807)));
			unit.setArmorBonus(p.getFloat(StringTable.get(20822)));
			unit.setHitAndRun(p.getBoolean(StringTable.get(20836)));
			unit.setAttackCount(p.getInt(StringTable.get(20846)));
			
			// Exactly the first three children are read and cast to Byte, and any further ones are
			// ignored; a byte such as -2 stays -2 when widened to int.
			int[] attackCost = new int[3];
			for(int i = 0; i < 3; i++)
			{
				attackCost[i] = ((Byte)p.getChild(StringTable.get(20858)).getChildren(StringTable.get(20870)).get(i)).byteValue();
			}
			unit.setAttackCosts(attackCost);
			
			int[] moveCost = new int[3];
			for(int i = 0; i < 3; i++)
			{
				moveCost[i] = ((Byte)p.getChild(StringTable.get(20876)).getChildren(StringTable.get(20870)).get(i)).byteValue();
			}
			unit.setMoveCosts(moveCost);
			
			// Each special is stored as its child's toString form, in child order; no children
			// give an empty array.
			List specials = new ArrayList();
			Iterator itSpecial = p.getChild(StringTable.get(20887)).getChildren(StringTable.get(20896)).iterator();
			while(itSpecial.hasNext())
			{
				specials.add(itSpecial.next().toString());
			}
			unit.setSpecials((String[])specials.toArray(new String[0]));
			
			units.add(unit);
		}
		
		listener.onDamageUpdated(units);
	}

	/**
	 * pause, resume and handleAck do nothing.
	 */
	public void pause() {}
	
	public void handleAck(ConfigNode obj)
	{
	}
	
	public void resume() {}
	
	/**
	 * Neither this class nor TelvoTiaModule overrides toString, so the result is the class name,
	 * '@' and the hash code in hex.
	 */
	public String describe()
	{
		return toString();
	}
}
