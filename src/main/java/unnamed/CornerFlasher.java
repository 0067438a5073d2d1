package unnamed;

/**
 * Places a scene at each of its four corners and schedules another flasher
 * to run later.
 * 
 */
public class CornerFlasher extends ScheduledTask {
	private BaseComponent scene;
	private AppController game;

	/**
	 * Construct a flasher for the scene specified.
	 * 
	 * @param startTime
	 *            The time at which the flasher runs
	 * @param name
	 *            The flasher name
	 * @param scene
	 *            The scene to flash corners in
	 * @param game
	 *            The game the next flasher is scheduled in
	 */
	public CornerFlasher(long startTime, String name, BaseComponent scene, AppController game) {
		super(startTime, name);
		this.scene = scene;
		this.game = game;
	}

	public void run() {
		// Top left
		this.scene.place(new Placement(20000, 0, 0, 1f, 0f, (byte) -1, false));

		// Top right
		this.scene.place(new Placement(20000, this.scene.getBounds().getWidth(),
				0, 1f, 0f, (byte) -1, false));

		// Bottom left
		this.scene.place(new Placement(20000, 0,
				this.scene.getBounds().getHeight(), 1f, 0f, (byte) -1, false));

		// Bottom right
		this.scene.place(new Placement(20000, this.scene.getBounds().getWidth(),
				this.scene.getBounds().getHeight(), 1f, 0f, (byte) -1, false));

		// Schedule the next flasher
		this.game.world.spawn(new CornerFlasher(AppController.timeNow() + 79000000000L,
				StringTable.lookup(21898), this.scene, this.game));
	}
}
