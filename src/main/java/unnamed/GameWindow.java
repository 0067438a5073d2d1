package unnamed;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;

/**
 * 
 * The main state-manager for a game.
 * 
 */
public class GameWindow extends JFrame implements GameListener,
		WindowListener {
	private static final long serialVersionUID = 1L;
	private SocketClient session;
	private ConfigNode client;
	private SpritePanel view;
	private GameSettings settings;
	private int cellWidth, cellHeight;
	private Map imageCache;
	private Map units;
	private AppController client2;
	private String name;
	private Entry localPlayer;
	private List players;
	private byte turnAction;
	private int style;
	private byte color;
	private Map reffs;
	private boolean tickFlag;
	private ClientFactory factory;
	private MenuState menu;
	private GameHandler handler;
	private boolean leaving = false;

	public GameWindow(AppController server, ClientFactory factory) {
		super(StringTable.lookup(24990) + server.getTitle());
		this.client2 = server;
		this.factory = factory;
		this.cellWidth = 36;
		this.cellHeight = 25;
		this.tickFlag = true;
		setupWindow(server);
		factory.register(this);

		this.imageCache = new HashMap();
		this.players = new ArrayList();
	}

	/**
	 * Stores the units by id and preloads their images.
	 * 
	 * @see unnamed.GameListener#onDamageUpdated(java.util.List)
	 */
	@Override
	public void onDamageUpdated(List ships) {
		units = new HashMap();
		Iterator iterator = ships.iterator();
		while (iterator.hasNext()) {
			UnitInfo info = (UnitInfo) iterator.next();
			units.put(new Byte((byte) info.getId()), info);
			preloadImages(info);
		}
	}
	
	/** @see GameListener#onSessionReady(ClientSession) */
	@Override
	public void onSessionReady(SocketClient session) {
		this.session=session;
	}

	/** @see GameListener#onPacket(unnamed.Controller) */
	@Override
	public void onPacket(ConfigNode client) {
		this.client=client;
	}

	/**
	 * Stores the details of this game and opens the room screen.
	 * 
	 * @see unnamed.GameListener#onActionPerformed(java.lang.String, int,
	 *      byte, byte)
	 */
	@Override
	public void onActionPerformed(String title, int style, byte color,
			byte background) {
		this.name = title;
		this.style = style;
		this.color = color;
		this.turnAction = background;
		boolean isWaiting = settings.mode == 3 || settings.mode == 4;
		this.menu = new GameRoomScreen();
		this.menu.bind(this);
	}

	/** @see GameListener#onConfigUpdated(unnamed.GameSettings) */
	@Override
	public void onConfigUpdated(GameSettings settings) {
		this.settings = settings;
	}

	/** @see GameListener#onPhaseChanged(byte) */
	@Override
	public void onPhaseChanged(byte phase) {
		handler.cancelAction(phase);
	}

	/**
	 * Handles an event byte. The value -2 switches to the board screen,
	 * anything else goes to the handler.
	 * 
	 * @param what
	 *            The event byte value.
	 * @param data
	 *            A long value sent along with the event byte.
	 * @param keyFlag
	 *            A flag sent along with the event byte.
	 */
	public void handleEvent(byte what, long data, boolean keyFlag) {
		if (!tickFlag) {
			return;
		} else if (what == -2) {
			menu.start();
			menu = new BoardPanel();
			((AppController) client2).world.setScreen(StringTable.lookup(21898));
			menu.bind(this);
			menu.setTurnId(data);
		} else if (handler != null) {
			handler.handleEvent(what, data, keyFlag);
		} else {
			System.out.println(StringTable.lookup(23006));
		}
	}

	@Override
	public void onSightUpdated(List orders) {
		handler.setOrders(orders);
	}

	/** Returns an image based on the name specified. */
	final Bitmap loadImage(String name) {
		MediaTracker tracker = new MediaTracker(this);
		String fileName = name;
		Bitmap image = null;
		try {
			image = client2.loadBitmap(fileName);
			tracker.addImage(image.getImage(), 0);
			tracker.waitForAll();
		} catch (InterruptedException ie) {
			client2.logError(StringTable.lookup(22995), ie, name);
		}
		return image;
	}

	final Bitmap getImage(String imageName, boolean baseImage) {
		if (imageCache.get(imageName) == null) {
			MediaTracker tracker = new MediaTracker(this);
			String fileName = baseImage ? StringTable.lookup(22970)
					+ imageName : imageName;
			Bitmap image = null;
			try {
				image = client2.loadBitmap(fileName);
				tracker.addImage(image.getImage(), 0);
				tracker.waitForAll();
			} catch (InterruptedException ie) {
				client2.logError(StringTable.lookup(22995), ie, imageName);
			}
			imageCache.put(imageName, image);
			return image;
		} else {
			return (Bitmap) imageCache.get(imageName);
		}
	}

	/**
	 * Returns the numbered frame image of a unit.
	 * 
	 * @param unit
	 * @param startPos
	 *            the frame number
	 * @return the frame image
	 */
	final Bitmap getUnitFrame(UnitInfo unit, int startPos) {
		String[] options = unit.getOptions();
		return getImage(
				options[0].substring(0, options[0].length() - 4)
						+ StringTable.lookup(404) + startPos
						+ options[0].substring(options[0].length() - 4), true);
	}

	/**
	 * Loads the icon for the player specified.
	 * 
	 * @param player
	 *            The player to load an icon for.
	 * @return Bitmap An Icon for the player specified.
	 */
	final Bitmap getPlayerImage(PlayerRef player) {
		return getImage(StringTable.lookup(22941) + player.name, false);
	}

	/** Returns the image of a unit; for several frames, all are loaded and the last is returned. */
	final Bitmap getUnitImage(UnitInfo unit) {
		String[] options = unit.getOptions();
		if (unit.getRange() == 1) {
			return getImage(options[0], true);
		} else {
			String name = "";
			Bitmap star = null;
			for (int num = 1; num <= unit.getRange(); num++) {
				star = getImage(
						options[0].substring(0, options[0].length() - 4)
								+ StringTable.lookup(404) + num
								+ options[0].substring(options[0].length() - 4),
						true);
			}
			return star;
		}
	}

	private final void preloadImages(UnitInfo info) {
		String names[] = info.getOptions();
		if (info.getRange() != 1) {
			for (int num = 1; num <= info.getRange(); num++) {
				String name = names[0].substring(0, names[0].length() - 4)
						+ StringTable.lookup(404) + num
						+ names[0].substring(names[0].length() - 4);
				if (imageCache.get(name) == null) {
					getImage(name, true);
				}
			}
		} else {
			if (imageCache.get(names[0]) == null
					&& !names[0].equals(StringTable.lookup(402))) {
				getImage(names[0], true);
			}
		}
		if (names.length > 1 && imageCache.get(names[1]) == null) {
			getImage(names[1], true);
		}
	}

	/**
	 * Returns the second image of a unit, loading it if it is not cached.
	 * 
	 * @param info
	 *            The unit to look up.
	 * @return Image the image, or <tt>null</tt> if the unit has none
	 */
	final Bitmap getPortraitImage(UnitInfo info) {
		String[] names = info.getOptions();
		if (names.length > 1 && imageCache.get(names[1]) == null) {
			return getImage(names[1], true);
		} else if (names.length > 1) {
			return (Bitmap) imageCache.get(names[1]);
		} else {
			return null;
		}
	}

	/**
	 * Initialize this client window and associate it with the server specified.
	 */
	private final void setupWindow(AppController server) {
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setVisible(true);
		setResizable(false);
		setLayout(new GridLayout()); // maximize the size of the display panel
		view = new SpritePanel(server, 36 * 28, 25 * 28 - 9, 10000);
		view.setFixedSize(36 * 28, 25 * 28 - 9);
		view.setOpaque(false);
		view.setBackground(Color.MAGENTA);
		AppController.windowShown = true;
		getContentPane().add(view);
		pack();
		addWindowListener(this);
	}

	/** @see GameListener#onPlayersUpdated(java.util.List) */
	@Override
	public void onPlayersUpdated(List info) {
		handler.setUnits(info);
	}

	/** @see GameListener#onAttacksUpdated(java.util.Set) */
	@Override
	public synchronized void onAttacksUpdated(Set attacks) {
		handler.addTiles(attacks);
	}

	/** @see GameListener#onTilesUpdated(java.util.Set) */
	@Override
	public void onTilesUpdated(Set tiles) {
		handler.selectTiles(tiles);
	}

	/** @see GameListener#onHighlightsUpdated(java.util.Set) */
	@Override
	public synchronized void onHighlightsUpdated(Set highlights) {
		handler.removeTiles(highlights);
	}

	private final Point2D.Double toIsoPoint(int x, int y) {
		Point point = new Point(x, y);
		Point2D.Double pos = new Point2D.Double();
		pos.x = cellWidth * point.y + (cellWidth * point.x);
		pos.y = (point.y * Math.ceil(cellHeight * 1.5) - point.x
				* Math.ceil(cellHeight * 1.5));
		return pos;
	}

	/** @see GameListener#onUnitsUpdated(java.util.List) */
	@Override
	public void onUnitsUpdated(List ships) {
		handler.moveUnits(ships);
	}

	/** @see GameListener#onUnitsRemoved(java.util.List) */
	@Override
	public void onUnitsRemoved(List ships) {
		handler.attackUnits(ships);

	}

	/** Passes the objects on to the handler. */
	@Override
	public void onObjectsUpdated(List objects) {
		handler.addUnits(objects);
	}

	/** Displays a short text message on the view. */
	@Override
	public void onMessage(String message) {
		TextBubble component = new TextBubble(1, message, 34, 1, Color.BLACK,
				Color.WHITE);
		component.place(new Placement(this.getWidth() / 2, this.getHeight() / 2));
		view.addComponent(component);
	}

	/**
	 * Used inside <tt>onStatisticsUpdated</tt> to find the color of the
	 * player with the state specified.
	 * 
	 * @param winner
	 *            The state to look for
	 * @return The color text of the matching player
	 * @see #onStatisticsUpdated
	 */
	private final String colorNameFor(int winner) {
		Iterator iterator = players.iterator();
		while (iterator.hasNext()) {
			Entry entry = (Entry) iterator.next();
			if (entry.state == winner) {
				return colorToHtml(entry.colorIndex);
			}
		}
		return StringTable.lookup(22375);
	}

	private final String colorToHtml(byte i) {
		return StringTable.lookup(22369)
				+ GameListener.playerColors[i].getRed()
				+ StringTable.lookup(1694)
				+ GameListener.playerColors[i].getGreen()
				+ StringTable.lookup(1694)
				+ GameListener.playerColors[i].getBlue()
				+ StringTable.lookup(22372);
	}

	/**
	 * Passes the phase specified on to the handler.
	 * 
	 * @param phase
	 * @see GameListener#onTurnChanged(byte)
	 */
	@Override
	public void onTurnChanged(byte phase) {
		handler.selectAction(phase);
	}

	/** Replaces the menu screen with the game board handler. */
	@Override
	public void onGameStarted() {
		if (handler == null) {
			if (menu != null) {
				menu.start();
				menu = null;
			}
			handler = new GameBoardScreen();
			handler.attachWindow(this);
		}
	}

	/**
	 * Displays the winner and statistics for the game.
	 * 
	 * @see unnamed.GameListener#onStatisticsUpdated(java.util.List)
	 */
	@Override
	public void onStatisticsUpdated(List games) {
		DocumentPanel factory = new DocumentPanel((AppController) client2, 1000, 10000,
				true, true, true);
		BaseComponent title = new BannerWidget(30000, client2, view,
				StringTable.lookup(19705), 504, 345, factory);
		title.place(new Placement(504, 345));
		view.addComponent(title);
		view.setTitle(StringTable.lookup(21955));
		int current1 = 0;
		StringBuffer buffer = new StringBuffer();
		for (Iterator iterator = games.iterator(); iterator.hasNext(); current1++) {
			ValueTable current = (ValueTable) iterator.next();
			buffer = new StringBuffer();
			buffer.append(StringTable.lookup(21977) + current1
					+ StringTable.lookup(11881));
			buffer.append(colorNameFor((int) current.type)
					+ StringTable.lookup(21991) + mapNameOf(current.properties)
					+ StringTable.lookup(4446));
			String[] keys = (String[]) current.properties.keySet().toArray(
					new String[0]);
			Arrays.sort(keys);
			for (int index = 0; index < keys.length; index++) {
				String stats = keys[index];
				if (!stats.contains(StringTable.lookup(21965))) {
					if (((Integer) current.properties.get(stats)).intValue() >= 0) {
						buffer.append(StringTable.lookup(22013));
					} else {
						buffer.append(StringTable.lookup(22022));
					}
					buffer.append(stats);
					if (((Integer) current.properties.get(stats)).intValue() >= 0) {
						buffer.append(StringTable.lookup(22033)
								+ current.properties.get(stats));
					}
					buffer.append(StringTable.lookup(22039));
				}
			}
			if (current1 > 0) {
				buffer.append(StringTable.lookup(22046) + (current1 - 1)
						+ StringTable.lookup(11881));
			}
			if (current1 < games.size() - 1) {
				buffer.append(StringTable.lookup(22076) + (current1 + 1)
						+ StringTable.lookup(22106));
			}
			factory.append(buffer.toString());
		}
		factory.append(StringTable.lookup(22118));
	}

	/**
	 * Returns the part after the separator of the first key that contains the
	 * marker, or an empty string if no key does.
	 */
	private final String mapNameOf(Map properties) {
		for (Iterator iterator = properties.keySet().iterator(); iterator
				.hasNext();) {
			String property = (String) iterator.next();
			if (property.contains(StringTable.lookup(21965))) {
				return property.split(StringTable.lookup(1174))[1];
			}
		}
		return "";
	}

	@Override
	public void onGameObjectsUpdated(List games) {
		menu.updateList(games);
	}

	@Override
	public void onStatusMapUpdated(Map ports) {
		this.reffs = ports;
		for (Iterator iterator = reffs.values().iterator(); iterator.hasNext();) {
			PlayerRef base = (PlayerRef) iterator.next();
			getPlayerImage(base);
		}
	}

	/**
	 * Shows each entry either as a message or, when it has a position, as a
	 * labelled player icon on the board.
	 */
	@Override
	public void onLobbyUpdated(List types) {
		for (Iterator iterator = types.iterator(); iterator.hasNext();) {
			TileType type = (TileType) iterator.next();
			if (type.x == -1 && type.y == -1) {
				view.addMessage(StringTable.lookup(21943) + type.name);
				continue;
			}
			if (reffs.get(new Byte(type.id)) != null) {
				Bitmap image = getPlayerImage((PlayerRef) reffs.get(new Byte(
						type.id)));
				if (image != null) {
					BaseComponent sprite = new ImageSprite(10004,
							StringTable.lookup(21943) + type.name, image, null,
							null, null);
					sprite.setLabel(StringTable.lookup(21955));
					Point2D.Double toIsoPoint = toIsoPoint(type.x, type.y);
					sprite.place(new Placement((int) toIsoPoint.x, (int) toIsoPoint.y));
					view.addComponent(sprite);
				}
			}
		}
	}

	/**
	 * Passes a command to the handler, or handles it here while there is no
	 * handler yet.
	 * 
	 * @param what
	 *            The command byte
	 * @param data
	 *            The accompanying data string.
	 */
	@Override
	public void onPlayerChanged(byte what, String data) {
		if (handler != null) {
			handler.sendCommandText(what, data);
			return;
		}
		switch (what) {
		case 1:
			parseCommand(data);
			break;
		case 10:
			this.dispose();
			break;
		case 11:
			this.menu.setTurnId(Integer.parseInt(data));
			break;
		case 12:
			this.menu.handleText(data);
			break;
		case 13:
			leaving = true;
			if (this.menu != null) {
				this.menu.stop();
			}
			break;
		default:
			System.out.println(StringTable.lookup(21913));
			break;
		}
	}

	private final void parseCommand(String value) {
		byte what = Byte.parseByte(value.split(StringTable.lookup(11198))[0]);
		long data = Long.parseLong(value.split(StringTable.lookup(11198))[1]);
		if (value.split(StringTable.lookup(11198)).length > 2) {
			handleEvent(
					what,
					data,
					value.split(StringTable.lookup(11198))[2]
							.equals(StringTable.lookup(21907)));
		} else {
			handleEvent(what, data, false);
		}
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

	@Override
	public void windowClosing(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
		((AppController) client2).world.setScreen(StringTable.lookup(21898));
		factory.getScreen().setWindow(null);
		session.close();
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	/**
	 * Updates the status of all players in the List specified, adding the
	 * players not yet known.
	 * 
	 * @param info
	 *            List of basic player info
	 * @see PlayerInfo
	 * @see Entry
	 */
	@Override
	public void onMetaUpdated(List info) {
		for (Iterator iterator = info.iterator(); iterator.hasNext();) {
			PlayerInfo playerInfo = (PlayerInfo) iterator.next();
			boolean matched = false;
			for (Iterator i1 = players.iterator(); i1.hasNext();) {
				Entry entry = (Entry) i1.next();
				if (entry.text.equals(playerInfo.name)) {
					entry.colorIndex = playerInfo.team;
					entry.state = playerInfo.color;
					matched = true;
					break;
				}
			}
			if (!matched) { // new player
				Entry add = new Entry(playerInfo.name);
				add.state = playerInfo.color;
				add.colorIndex = playerInfo.team;
				players.add(add);
			}
		}
	}

	public SpritePanel getBoard() {
		return view;
	}

	public String getMapName() {
		return name;
	}

	public byte getColorIndex() {
		return this.turnAction;
	}

	public SocketClient getSession() {
		return this.session;
	}

	public ConfigNode getController() {
		return this.client;
	}

	public List getPlayers() {
		return this.players;
	}

	public synchronized Map getPlayersById() {
		return this.units;
	}

	public GameSettings getSettings() {
		return this.settings;
	}

	public Entry getLocalPlayer() {
		if (this.localPlayer == null) {
			this.localPlayer = new Entry(this.name);
		}
		return this.localPlayer;
	}

	public AppController getHost() {
		return this.client2;
	}

	public boolean isLeaving() {
		return this.leaving;
	}

	public ClientFactory getHub() {
		return this.factory;
	}

	/**
	 * Returns the player specified by name, or <tt>null</tt>.
	 * 
	 * @param winner
	 */
	private final Entry findPlayer(String winner) {
		for (Iterator iterator = players.iterator(); iterator.hasNext();) {
			Entry entry = (Entry) iterator.next();
			if (entry.text.equals(winner)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Returns a text for the player and message specified, or <tt>null</tt>
	 * if the player is reserved or unknown.
	 * 
	 * @param player
	 * @param error
	 */
	public String formatError(String player, String error) {
		if (((AppController) client2).isReserved(player)) {
			return null;
		}
		Entry entry = findPlayer(player);
		if (entry != null) {
			return StringTable.lookup(21849) + colorToHtml(entry.colorIndex)
					+ player + StringTable.lookup(21867) + (entry.index + 1)
					+ StringTable.lookup(21875) + StringTable.lookup(21877)
					+ error;
		}
		return null;
	}
}
