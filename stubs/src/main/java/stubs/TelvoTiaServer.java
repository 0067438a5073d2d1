package stubs;

import java.awt.Point;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ConfigNode;
import unnamed.ProtocolClient;

/**
 * The TelvoTia game server, a stand-in (the real one is not to be had): it speaks the module's own protocol
 * (ProtocolClient.PROTOCOL) on 127.0.0.1 and lets two players play one game. The first player to knock is the
 * room's admin; another player who takes a seat waits until the admin approves him. The admin starts once both teams
 * have a player and all seated players are ready; each player then buys units from a catalogue against a budget
 * until all are ready or the countdown ends. The battle runs on a small hex map in move and attack phases, each
 * with a timer, under fog of war: every answer is computed from the orders the clients send. It ends with the
 * statistics when a team has no units left or after the last turn.
 */
public class TelvoTiaServer implements MessageServer.Handler
{
	/** Map size in columns and rows of hexes, the budget, and the units a player may buy. */
	public static final int WIDTH = 16, HEIGHT = 12, POINTS = 1000, MAX_UNITS = 6, TEAMS = 2;

	/** A unit type of the catalogue. */
	static final class UnitType
	{
		final byte id;
		final String name, image, shot;
		final int cost, parts, damage, damageType, minRange, maxRange, armor, hitPoints, movement, sight;

		UnitType(int id, String name, String image, String shot, int cost, int parts, int damage, int damageType,
			int minRange, int maxRange, int armor, int hitPoints, int movement, int sight)
		{
			this.id = (byte) id;
			this.name = name;
			this.image = image;
			this.shot = shot;
			this.cost = cost;
			this.parts = parts;
			this.damage = damage;
			this.damageType = damageType;
			this.minRange = minRange;
			this.maxRange = maxRange;
			this.armor = armor;
			this.hitPoints = hitPoints;
			this.movement = movement;
			this.sight = sight;
		}
	}

	static final UnitType[] CATALOGUE = {
		new UnitType(0, "Speerträger", "spear.png", "spear_shot.png", 100, 3, 30, 0, 1, 1, 5, 90, 3, 2),
		new UnitType(1, "Bogenschützen", "archer.png", "arrow.png", 150, 3, 20, 1, 2, 3, 2, 60, 2, 3),
		new UnitType(2, "Reiter", "rider.png", "rider_shot.png", 250, 2, 40, 0, 1, 1, 8, 100, 5, 3) };

	/** A player of the room. */
	final class Player
	{
		final MessageServer.Client client;
		final String name;
		boolean admin, approved, ready, ended;
		int team = -1, wantedTeam = -1, colour, points = POINTS;
		byte id;
		final List army = new ArrayList();
		final Map paths = new HashMap();
		Set sight = new HashSet(), visible = new HashSet();
		int bought, lost, kills, damage;

		Player(MessageServer.Client client, String name)
		{
			this.client = client;
			this.name = name;
		}
	}

	/** A unit on the map. */
	static final class Unit
	{
		final byte id;
		final Player owner;
		final UnitType type;
		int x, y, hitPoints;
		boolean acted;

		Unit(int id, Player owner, UnitType type)
		{
			this.id = (byte) id;
			this.owner = owner;
			this.type = type;
			this.hitPoints = type.hitPoints;
		}
	}

	private final MessageServer server;
	private final int purchaseSeconds;
	private final long phaseMillis;
	private final int turns;
	private final List players = new ArrayList();
	private final List units = new ArrayList();
	/** The terrain (1 and 3 land, 2 water) by hex, in the client's coordinates. */
	private final Map tiles = new HashMap();
	private final Timer timer = new Timer(true);
	private TimerTask countdown;
	/** 0 room, 1 purchase, 2 battle, 3 over. */
	private int stage, phase, turn;

	/** A server on 127.0.0.1 (port 0 takes a free one) for games of that many turns. */
	public TelvoTiaServer(int port, int purchaseSeconds, long phaseMillis, int turns) throws IOException
	{
		server = new MessageServer(port, ProtocolClient.PROTOCOL, this);
		this.purchaseSeconds = purchaseSeconds;
		this.phaseMillis = phaseMillis;
		this.turns = turns;
		for (int column = 0; column < WIDTH; column++)
			for (int row = 0; row < HEIGHT; row++)
				tiles.put(hex(column, row), Byte.valueOf((byte) (column == 7 && row >= 7 && row <= 9 ? 2 : row < 2 ? 3 : 1)));
	}

	public int getPort()
	{
		return server.getPort();
	}

	public void start()
	{
		Thread thread = new Thread(server, "TelvoTiaServer");
		thread.setDaemon(true);
		thread.start();
	}

	/** Stops listening and hangs up on every player. */
	public synchronized void close() throws IOException
	{
		timer.cancel();
		server.close();
		for (Iterator i = players.iterator(); i.hasNext();)
			((Player) i.next()).client.close();
	}

	/** Starts the stand-in: java stubs.TelvoTiaServer [port [purchase seconds [phase seconds [turns]]]]. */
	public static void main(String[] args) throws IOException
	{
		TelvoTiaServer telvotia = new TelvoTiaServer(args.length > 0 ? Integer.parseInt(args[0]) : 4712,
			args.length > 1 ? Integer.parseInt(args[1]) : 60, args.length > 2 ? Long.parseLong(args[2]) * 1000 : 30000,
			args.length > 3 ? Integer.parseInt(args[3]) : 10);
		System.out.println("TelvoTia server on 127.0.0.1:" + telvotia.getPort());
		telvotia.server.run();
	}

	public synchronized void received(MessageServer.Client client, ConfigNode message)
	{
		Player player = find(client);
		if (message.hasFlag("KNOCK_ON_SERVER"))
			knock(client, message.getString("USER"));
		else if (player == null)
			return;
		else if (message.hasFlag("APPROVE_PLAYER") && player.admin && stage == 0)
			approve(find(message.getString("USER")), message.getBoolean("APPROVE"));
		else if (message.hasFlag("REMOVE_PLAYER") && player.admin && stage == 0)
			remove(find(message.getString("USER")));
		else if (message.hasFlag("ACTION"))
		{
			ConfigNode at = message.getChild("HEX_POSITION");
			int unit = message.getByteValue("UNIT_ID");
			int x = at.getByteValue("X_POSITION"), y = at.getByteValue("Y_POSITION");
			if (stage == 0)
				roomAction(player, unit, x);
			else if (stage == 1)
				purchaseAction(player, unit, x, y);
			else if (stage == 2)
				battleAction(player, unit, x, y);
		}
	}

	public synchronized void left(MessageServer.Client client)
	{
		Player player = find(client);
		if (player != null)
			remove(player);
	}

	// the room

	private void knock(MessageServer.Client client, String name)
	{
		if (stage != 0 || find(name) != null)
		{
			send(client, meta(10, ""));
			return;
		}
		Player player = new Player(client, name);
		player.admin = player.approved = players.isEmpty();
		player.colour = players.size();
		players.add(player);
		send(player, catalogue());
		send(player, header());
		sendLobby();
		if (player.admin)
			send(player, meta(13, ""));
	}

	private void roomAction(Player player, int action, int value)
	{
		if (action == -1 && value >= 0 && value < TEAMS)
		{
			if (player.approved)
				seat(player, value);
			else if (player.wantedTeam < 0)
			{
				player.wantedTeam = value;
				send(admin(), meta(12, player.name));
			}
		}
		else if (action == -4 && value >= 0 && value < 10 && colourOf(value) == null)
			player.colour = value;
		else if (action == -3)
			player.ready = !player.ready;
		else if (action == -5 && player.admin && canStart())
		{
			startPurchase();
			return;
		}
		sendLobby();
	}

	private void approve(Player player, boolean approved)
	{
		if (player == null || player.wantedTeam < 0)
			return;
		if (approved)
		{
			player.approved = true;
			seat(player, player.wantedTeam);
			sendLobby();
		}
		else
			remove(player);
	}

	/** Seats a player in a team that has room: one seat a team. */
	private void seat(Player player, int team)
	{
		for (Iterator i = players.iterator(); i.hasNext();)
			if (((Player) i.next()).team == team)
				return;
		player.team = team;
	}

	private boolean canStart()
	{
		Set teams = new HashSet();
		for (Iterator i = players.iterator(); i.hasNext();)
		{
			Player player = (Player) i.next();
			if (player.team >= 0)
			{
				if (!player.ready)
					return false;
				teams.add(Integer.valueOf(player.team));
			}
		}
		return teams.size() == TEAMS;
	}

	private void remove(Player player)
	{
		if (player == null)
			return;
		send(player, meta(10, ""));
		player.team = -1;
		if (stage < 2)
			sendLobby();
		players.remove(player);
		if (stage == 2 && teamsAlive() < TEAMS)
			endGame();
		if (players.isEmpty() && stage > 0)
			newRoom();
	}

	/** Once the last player of a game has left, the next one to knock opens a new room. */
	private void newRoom()
	{
		cancel();
		stage = phase = turn = 0;
		units.clear();
	}

	// the purchase

	private void startPurchase()
	{
		stage = 1;
		for (Iterator i = players.iterator(); i.hasNext();)
		{
			Player player = (Player) i.next();
			player.ready = false;
			if (player.team < 0)
				send(player, meta(10, ""));
		}
		for (Iterator i = seated().iterator(); i.hasNext();)
			send((Player) i.next(), meta(1, "-2;" + purchaseSeconds));
		sendLobby();
		countdown = schedule(purchaseSeconds * 1000L, new Runnable()
		{
			public void run()
			{
				startBattle();
			}
		});
	}

	/** What the next unit of a type costs a player: from the third one on, 5 % more for each. */
	static int price(UnitType type, int owned)
	{
		int count = owned + 1;
		return type.cost + (count > 2 ? (int) Math.floor(type.cost * 0.05 * count) : 0);
	}

	private void purchaseAction(Player player, int action, int unitType, int buy)
	{
		if (action == -2 && unitType >= 0 && unitType < CATALOGUE.length && !player.ready)
		{
			UnitType type = CATALOGUE[unitType];
			Byte id = Byte.valueOf(type.id);
			int owned = count(player.army, id);
			if (buy == 1 && player.army.size() < MAX_UNITS && price(type, owned) <= player.points)
			{
				player.points -= price(type, owned);
				player.army.add(id);
			}
			else if (buy == 0 && owned > 0)
			{
				player.army.remove(id);
				player.points += price(type, owned - 1);
			}
		}
		else if (action == -3)
			player.ready = !player.ready;
		sendLobby();
		boolean allReady = true;
		for (Iterator i = seated().iterator(); i.hasNext();)
			allReady &= ((Player) i.next()).ready;
		if (allReady)
			startBattle();
	}

	private static int count(List list, Object item)
	{
		int count = 0;
		for (Iterator i = list.iterator(); i.hasNext();)
			if (i.next().equals(item))
				count++;
		return count;
	}

	// the battle

	private synchronized void startBattle()
	{
		if (stage != 1)
			return;
		stage = 2;
		cancel();
		List seated = seated();
		ConfigNode enemies = server.createNode("INIT_ENEMYS");
		for (int i = 0; i < seated.size(); i++)
		{
			Player player = (Player) seated.get(i);
			player.id = (byte) i;
			player.bought = player.army.size();
			ConfigNode info = enemies.createNode("ENEMY_INFO");
			info.putString("USER", player.name);
			info.put("COLORCODE", Byte.valueOf((byte) player.colour));
			info.put("PLAYER_ID", Byte.valueOf(player.id));
			int row = 0;
			for (Iterator a = player.army.iterator(); a.hasNext(); row++)
			{
				Unit unit = new Unit(units.size(), player, CATALOGUE[((Byte) a.next()).intValue()]);
				Point at = hex(player.team == 0 ? 6 - row / 3 : 9 + row / 3, 4 + row % 3);
				unit.x = at.x;
				unit.y = at.y;
				units.add(unit);
			}
		}
		ConfigNode newUnits = server.createNode("NEW_UNITS");
		for (Iterator i = units.iterator(); i.hasNext();)
		{
			Unit unit = (Unit) i.next();
			ConfigNode update = newUnits.createNode("UNIT_UPDATE");
			update.put("UNIT_ID", Byte.valueOf(unit.id));
			update.put("PLAYER_ID", Byte.valueOf(unit.owner.id));
			update.put("TEAM_NUMBER", Byte.valueOf((byte) unit.owner.team));
			update.put("UNIT_TYPE_ID", Byte.valueOf(unit.type.id));
			update.put("COLORCODE", Byte.valueOf((byte) unit.owner.colour));
		}
		ConfigNode objects = server.createNode("INIT_GAME_OBJECTS");
		ConfigNode definition = objects.createNode("GAME_OBJECT_DEFINITION");
		definition.put("OBJECT_TYPE_ID", Byte.valueOf((byte) 0));
		definition.putString("GRAPHICS", "tower.png");
		ConfigNode placed = server.createNode("UPDATE_GAME_OBJECT");
		for (int i = 0; i < 2; i++)
		{
			ConfigNode object = placed.createNode("GAME_OBJECT_UPDATE");
			object.put("OBJECT_ID", Byte.valueOf((byte) i));
			object.put("OBJECT_TYPE_ID", Byte.valueOf((byte) 0));
			Point at = hex(i == 0 ? 3 : WIDTH - 4, i == 0 ? 8 : 2);
			position(object, at.x, at.y);
		}
		for (Iterator i = seated.iterator(); i.hasNext();)
		{
			Player player = (Player) i.next();
			send(player, enemies);
			ConfigNode init = server.createNode("INIT_CLIENT");
			init.put("PLAYER_ID", Byte.valueOf(player.id));
			init.put("TEAM_NUMBER", Byte.valueOf((byte) player.team));
			for (Iterator t = tiles.entrySet().iterator(); t.hasNext();)
			{
				Map.Entry hex = (Map.Entry) t.next();
				ConfigNode tile = init.createNode("TILE_UPDATE");
				position(tile, ((Point) hex.getKey()).x, ((Point) hex.getKey()).y);
				tile.put("TILE_ID", hex.getValue());
			}
			send(player, init);
			send(player, newUnits);
			send(player, objects);
			send(player, placed);
		}
		updateSight(null);
		for (Iterator i = seated.iterator(); i.hasNext();)
			send((Player) i.next(), meta(0, ""));
		startPhase(0);
	}

	private void startPhase(int newPhase)
	{
		phase = newPhase;
		cancel();
		for (Iterator i = seated().iterator(); i.hasNext();)
			((Player) i.next()).ended = false;
		for (Iterator i = units.iterator(); i.hasNext();)
			((Unit) i.next()).acted = false;
		for (Iterator i = seated().iterator(); i.hasNext();)
		{
			Player player = (Player) i.next();
			send(player, meta(1, phase + ";" + phaseMillis));
			ConfigNode actions = server.createNode("UPDATE_UNIT_ACTION");
			for (Iterator u = units.iterator(); u.hasNext();)
			{
				Unit unit = (Unit) u.next();
				if (unit.owner == player && unit.hitPoints > 0)
				{
					ConfigNode action = actions.createNode("UNIT_ACTION");
					action.put("UNIT_ID", Byte.valueOf(unit.id));
					action.put("ACTION_POSSIBLE", Boolean.TRUE);
				}
			}
			send(player, actions);
		}
		sendOptions();
		countdown = schedule(phaseMillis, new Runnable()
		{
			public void run()
			{
				nextPhase();
			}
		});
	}

	private synchronized void nextPhase()
	{
		if (stage != 2)
			return;
		if (phase == 0)
			startPhase(1);
		else if (++turn >= turns)
			endGame();
		else
			startPhase(0);
	}

	private void battleAction(Player player, int unitId, int x, int y)
	{
		if (unitId == -4)
		{
			player.ended = true;
			boolean allEnded = true;
			for (Iterator i = seated().iterator(); i.hasNext();)
				allEnded &= ((Player) i.next()).ended;
			if (allEnded)
				nextPhase();
			return;
		}
		Unit unit = unit(unitId);
		if (unit == null || unit.owner != player || unit.acted || unit.hitPoints <= 0 || player.ended)
			return;
		if (phase == 0 && reachable(unit).containsKey(new Point(x, y)))
		{
			unit.x = x;
			unit.y = y;
			acted(unit);
			updateSight(unit);
		}
		else if (phase == 1)
		{
			Unit target = unitAt(x, y);
			if (target == null || !targets(unit).contains(target))
				return;
			int damage = Math.max(1, unit.type.damage - target.type.armor);
			target.hitPoints -= damage;
			player.damage += damage;
			ConfigNode update = server.createNode("UPDATE_DAMAGE");
			ConfigNode row = update.createNode("DAMAGE_UPDATE");
			row.put("UNIT_ID", Byte.valueOf(target.id));
			row.putInt("DAMAGE", damage);
			row.put("ATTACKER", Byte.valueOf(unit.id));
			sendAll(update);
			acted(unit);
			if (target.hitPoints <= 0)
			{
				player.kills++;
				target.owner.lost++;
				updateSight(target);
				if (teamsAlive() < TEAMS)
				{
					endGame();
					return;
				}
			}
		}
		sendOptions();
	}

	/** The unit has acted in this phase: it may not act again until the next one. */
	private void acted(Unit unit)
	{
		unit.acted = true;
		ConfigNode actions = server.createNode("UPDATE_UNIT_ACTION");
		ConfigNode action = actions.createNode("UNIT_ACTION");
		action.put("UNIT_ID", Byte.valueOf(unit.id));
		action.put("ACTION_POSSIBLE", Boolean.FALSE);
		send(unit.owner, actions);
	}

	/**
	 * Sends each player the hexes his units can still reach, with the direction to the hex each comes from
	 * (removing the ones that are no longer reachable), and the enemies each can attack.
	 */
	private void sendOptions()
	{
		for (Iterator i = seated().iterator(); i.hasNext();)
		{
			Player player = (Player) i.next();
			ConfigNode moves = server.createNode("UPDATE_POSSIBLE_MOVES");
			ConfigNode attacks = server.createNode("UPDATE_POSSIBLE_ATTACKS");
			for (Iterator u = units.iterator(); u.hasNext();)
			{
				Unit unit = (Unit) u.next();
				if (unit.owner != player)
					continue;
				Map now = phase == 0 && !unit.acted && unit.hitPoints > 0 ? reachable(unit) : new HashMap();
				Map before = (Map) player.paths.put(Byte.valueOf(unit.id), now);
				if (before != null)
					for (Iterator p = before.keySet().iterator(); p.hasNext();)
					{
						Point point = (Point) p.next();
						if (!now.containsKey(point))
							path(moves, unit, point, -1);
					}
				for (Iterator p = now.entrySet().iterator(); p.hasNext();)
				{
					Map.Entry step = (Map.Entry) p.next();
					path(moves, unit, (Point) step.getKey(), ((Integer) step.getValue()).intValue());
				}
				if (phase == 1 && !unit.acted && unit.hitPoints > 0)
					for (Iterator t = targets(unit).iterator(); t.hasNext();)
					{
						ConfigNode attack = attacks.createNode("ATTACK_UPDATE");
						attack.put("UNIT_ID", Byte.valueOf(unit.id));
						attack.put("ENEMY_ID", Byte.valueOf(((Unit) t.next()).id));
					}
			}
			send(player, moves);
			send(player, attacks);
		}
	}

	private void path(ConfigNode moves, Unit unit, Point point, int predecessor)
	{
		ConfigNode step = moves.createNode("PATH_UPDATE");
		step.put("UNIT_ID", Byte.valueOf(unit.id));
		position(step, point.x, point.y);
		step.put("PREDECESSOR", Byte.valueOf((byte) predecessor));
	}

	/**
	 * The hex of a column and row of the rectangular map in the client's coordinates, whose x+y runs along the rows
	 * and y-x down the columns.
	 */
	static Point hex(int column, int row)
	{
		int x = column - row / 2;
		return new Point(x, x + row);
	}

	/** The neighbours of a hex in the order of the direction codes 0 to 5. */
	static final int[][] DIRECTIONS = { { 0, -1 }, { 1, 0 }, { 1, 1 }, { 0, 1 }, { -1, 0 }, { -1, -1 } };

	/** Hex distance on this map, whose neighbours are (x±1, y), (x, y±1), (x+1, y+1) and (x-1, y-1). */
	static int distance(int x1, int y1, int x2, int y2)
	{
		int dx = x2 - x1, dy = y2 - y1;
		return dx * dy > 0 ? Math.max(Math.abs(dx), Math.abs(dy)) : Math.abs(dx) + Math.abs(dy);
	}

	/** The free land hexes a unit reaches with its movement, each with the direction code back to its predecessor. */
	private Map reachable(Unit unit)
	{
		Map found = new HashMap();
		List frontier = new ArrayList();
		frontier.add(new Point(unit.x, unit.y));
		for (int step = 0; step < unit.type.movement; step++)
		{
			List next = new ArrayList();
			for (Iterator i = frontier.iterator(); i.hasNext();)
			{
				Point from = (Point) i.next();
				for (int d = 0; d < 6; d++)
				{
					Point to = new Point(from.x + DIRECTIONS[d][0], from.y + DIRECTIONS[d][1]);
					Byte tile = (Byte) tiles.get(to);
					if (tile == null || tile.byteValue() % 2 == 0 || found.containsKey(to) || unitAt(to.x, to.y) != null)
						continue;
					found.put(to, Integer.valueOf((d + 3) % 6));
					next.add(to);
				}
			}
			frontier = next;
		}
		return found;
	}

	/** The living enemies a unit can attack: in its range and in the sight of its team. */
	private List targets(Unit unit)
	{
		List targets = new ArrayList();
		for (Iterator i = units.iterator(); i.hasNext();)
		{
			Unit other = (Unit) i.next();
			int distance = distance(unit.x, unit.y, other.x, other.y);
			if (other.hitPoints > 0 && other.owner.team != unit.owner.team && distance >= unit.type.minRange
				&& distance <= unit.type.maxRange && unit.owner.sight.contains(new Point(other.x, other.y)))
				targets.add(other);
		}
		return targets;
	}

	/**
	 * Computes each player's sight from the living units of his team and sends the hexes that came in and went out
	 * of it, the units he sees now or no longer sees, and the unit that moved or fell (null at the start).
	 */
	private void updateSight(Unit changed)
	{
		for (Iterator i = seated().iterator(); i.hasNext();)
		{
			Player player = (Player) i.next();
			Set before = player.sight;
			Set now = new HashSet();
			for (Iterator u = units.iterator(); u.hasNext();)
			{
				Unit unit = (Unit) u.next();
				if (unit.owner.team == player.team && unit.hitPoints > 0)
					for (Iterator t = tiles.keySet().iterator(); t.hasNext();)
					{
						Point hex = (Point) t.next();
						if (distance(unit.x, unit.y, hex.x, hex.y) <= unit.type.sight)
							now.add(hex);
					}
			}
			player.sight = now;
			ConfigNode sight = server.createNode("UPDATE_SIGHT");
			for (Iterator t = tiles.keySet().iterator(); t.hasNext();)
			{
				Point point = (Point) t.next();
				if (now.contains(point) != before.contains(point))
				{
					ConfigNode row = sight.createNode("SIGHT_UPDATE");
					position(row, point.x, point.y);
					row.put("REMOVED", Boolean.valueOf(now.contains(point)));
				}
			}
			send(player, sight);
			ConfigNode moves = server.createNode("UPDATE_MOVES");
			for (Iterator u = units.iterator(); u.hasNext();)
			{
				Unit unit = (Unit) u.next();
				boolean seen = unit.hitPoints > 0 && now.contains(new Point(unit.x, unit.y));
				if (seen != player.visible.contains(unit) || seen && unit == changed)
				{
					ConfigNode row = moves.createNode("MOVE_UPDATE");
					row.put("UNIT_ID", Byte.valueOf(unit.id));
					position(row, unit.x, unit.y);
					row.put("VISIBILITY", Boolean.valueOf(seen));
					if (seen)
						player.visible.add(unit);
					else
						player.visible.remove(unit);
				}
			}
			send(player, moves);
		}
	}

	private int teamsAlive()
	{
		Set teams = new HashSet();
		for (Iterator i = units.iterator(); i.hasNext();)
		{
			Unit unit = (Unit) i.next();
			if (unit.hitPoints > 0 && players.contains(unit.owner))
				teams.add(Integer.valueOf(unit.owner.team));
		}
		return teams.size();
	}

	private void endGame()
	{
		stage = 3;
		cancel();
		ConfigNode statistic = server.createNode("GAME_STATISTIC");
		int[] left = new int[TEAMS];
		for (Iterator i = units.iterator(); i.hasNext();)
		{
			Unit unit = (Unit) i.next();
			if (unit.hitPoints > 0 && unit.owner.team >= 0)
				left[unit.owner.team]++;
		}
		String winner = null;
		for (Iterator i = seated().iterator(); i.hasNext();)
		{
			Player player = (Player) i.next();
			ConfigNode row = statistic.createNode("PLAYER_STATISTIC");
			row.put("PLAYER_ID", Byte.valueOf(player.id));
			stat(row, "PLAYER_NAME:" + player.name, -1);
			stat(row, "Einheiten gekauft", player.bought);
			stat(row, "Einheiten verloren", player.lost);
			stat(row, "Gegner besiegt", player.kills);
			stat(row, "Schaden verursacht", player.damage);
			if (left[player.team] > left[1 - player.team])
				winner = player.name;
		}
		sendAll(statistic);
		sendAll(meta(2, winner == null ? "Unentschieden" : winner + " gewinnt"));
	}

	private static void stat(ConfigNode row, String name, int value)
	{
		ConfigNode stat = row.createNode("STATISTIC");
		stat.putString("STAT_NAME", name);
		stat.putInt("STAT_VALUE", value);
	}

	// messages

	private ConfigNode catalogue()
	{
		ConfigNode catalogue = server.createNode("UNIT_INFORMATION");
		for (int i = 0; i < CATALOGUE.length; i++)
		{
			UnitType type = CATALOGUE[i];
			ConfigNode info = catalogue.createNode("UNIT_INFO");
			info.put("UNIT_TYPE_ID", Byte.valueOf(type.id));
			info.putString("UNIT_NAME", type.name);
			info.getList("GRAPHICS").addElement(type.image);
			info.getList("GRAPHICS").addElement(type.shot);
			info.putString("DESCRIPTION", type.name);
			info.putString("WORLD", "Telvotia");
			info.putString("SMILEYS", "");
			info.put("LEVEL", Byte.valueOf((byte) 1));
			info.putInt("COSTS", type.cost);
			info.put("PARTS", Byte.valueOf((byte) type.parts));
			info.putInt("DAMAGE", type.damage);
			info.put("DAMAGE_TYPE", Byte.valueOf((byte) type.damageType));
			ConfigNode range = info.createNode("RANGE");
			range.put("MIN_RANGE", Byte.valueOf((byte) type.minRange));
			range.put("MAX_RANGE", Byte.valueOf((byte) type.maxRange));
			info.put("ATTACKCOUNT", Float.valueOf(1));
			info.putInt("ARMOR", type.armor);
			info.put("ARMORTYPE", Byte.valueOf((byte) 0));
			info.putInt("HITPOINTS", type.hitPoints);
			info.putInt("REGENERATION", 0);
			info.putInt("MOVEMENTPOINTS", type.movement);
			info.put("MOVEMENTCOUNT", Float.valueOf(1));
			info.put("HITANDRUN", Boolean.FALSE);
			info.put("SIGHTPOINTS", Byte.valueOf((byte) type.sight));
			ConfigNode attackBonus = info.createNode("ATTACKBONUS"), armorBonus = info.createNode("ARMORBONUS");
			for (int b = 0; b < 3; b++)
			{
				attackBonus.getList("BONUS").addElement(Byte.valueOf((byte) 0));
				armorBonus.getList("BONUS").addElement(Byte.valueOf((byte) 0));
			}
		}
		return catalogue;
	}

	private ConfigNode header()
	{
		ConfigNode header = server.createNode("MAP_HEADER");
		header.putString("MAP_NAME", "Telvotia");
		header.put("PLAYER_NUMBER", Byte.valueOf((byte) TEAMS));
		header.put("TEAM_NUMBER", Byte.valueOf((byte) TEAMS));
		header.putInt("AVAILABLE_POINTS", POINTS);
		header.put("MAX_UNITS", Byte.valueOf((byte) MAX_UNITS));
		header.put("GAME_MODE", Byte.valueOf((byte) 1));
		header.put("MAPSIZE_X", Byte.valueOf((byte) WIDTH));
		header.put("MAPSIZE_Y", Byte.valueOf((byte) HEIGHT));
		return header;
	}

	/**
	 * The seats, colours, armies, budgets and ready flags of the room, to everyone in it; while the armies are bought
	 * each player learns only of his own team.
	 */
	private void sendLobby()
	{
		if (stage != 1)
			sendLobby(null, players);
		else
			for (Iterator i = seated().iterator(); i.hasNext();)
			{
				Player to = (Player) i.next();
				List team = new ArrayList();
				for (Iterator t = seated().iterator(); t.hasNext();)
				{
					Player player = (Player) t.next();
					if (player.team == to.team)
						team.add(player);
				}
				sendLobby(to, team);
			}
	}

	private void sendLobby(Player to, List about)
	{
		ConfigNode lobby = server.createNode("LOBBY_INFO");
		for (Iterator i = about.iterator(); i.hasNext();)
		{
			Player player = (Player) i.next();
			ConfigNode info = lobby.createNode("LOBBY_USER_INFO");
			info.putString("USER", player.name);
			for (Iterator a = player.army.iterator(); a.hasNext();)
				info.getList("UNIT_TYPE_ID").addElement(a.next());
			info.put("TEAM_NUMBER", Byte.valueOf((byte) player.team));
			info.putInt("POINTS", player.points);
			info.put("COLORCODE", Byte.valueOf((byte) player.colour));
			info.put("READY", Boolean.valueOf(player.ready));
		}
		if (to == null)
			sendAll(lobby);
		else
			send(to, lobby);
	}

	private ConfigNode meta(int code, String text)
	{
		ConfigNode meta = server.createNode("META_INFO");
		meta.put("META_INFORMATION", Byte.valueOf((byte) code));
		meta.putString("TEXT", text);
		return meta;
	}

	private static void position(ConfigNode node, int x, int y)
	{
		ConfigNode position = node.createNode("HEX_POSITION");
		position.put("X_POSITION", Byte.valueOf((byte) x));
		position.put("Y_POSITION", Byte.valueOf((byte) y));
	}

	private void sendAll(ConfigNode message)
	{
		for (Iterator i = new ArrayList(players).iterator(); i.hasNext();)
			send((Player) i.next(), message);
	}

	private void send(Player player, ConfigNode message)
	{
		if (player != null)
			send(player.client, message);
	}

	private void send(MessageServer.Client client, ConfigNode message)
	{
		try
		{
			client.send(message);
		}
		catch (IOException e)
		{
			// the client left; left() takes it out
		}
	}

	// state

	private List seated()
	{
		List seated = new ArrayList();
		for (Iterator i = players.iterator(); i.hasNext();)
		{
			Player player = (Player) i.next();
			if (player.team >= 0)
				seated.add(player);
		}
		return seated;
	}

	private Player find(MessageServer.Client client)
	{
		for (Iterator i = players.iterator(); i.hasNext();)
		{
			Player player = (Player) i.next();
			if (player.client == client)
				return player;
		}
		return null;
	}

	private Player find(String name)
	{
		for (Iterator i = players.iterator(); i.hasNext();)
		{
			Player player = (Player) i.next();
			if (player.name.equals(name))
				return player;
		}
		return null;
	}

	private Player admin()
	{
		for (Iterator i = players.iterator(); i.hasNext();)
		{
			Player player = (Player) i.next();
			if (player.admin)
				return player;
		}
		return null;
	}

	private Player colourOf(int colour)
	{
		for (Iterator i = players.iterator(); i.hasNext();)
		{
			Player player = (Player) i.next();
			if (player.colour == colour)
				return player;
		}
		return null;
	}

	private Unit unit(int id)
	{
		for (Iterator i = units.iterator(); i.hasNext();)
		{
			Unit unit = (Unit) i.next();
			if (unit.id == id)
				return unit;
		}
		return null;
	}

	private Unit unitAt(int x, int y)
	{
		for (Iterator i = units.iterator(); i.hasNext();)
		{
			Unit unit = (Unit) i.next();
			if (unit.hitPoints > 0 && unit.x == x && unit.y == y)
				return unit;
		}
		return null;
	}

	private TimerTask schedule(long delay, final Runnable action)
	{
		TimerTask task = new TimerTask()
		{
			public void run()
			{
				action.run();
			}
		};
		timer.schedule(task, delay);
		return task;
	}

	private void cancel()
	{
		if (countdown != null)
			countdown.cancel();
		countdown = null;
	}
}
