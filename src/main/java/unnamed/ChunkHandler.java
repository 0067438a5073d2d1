package unnamed;

/** The poker handler's names for the message-handler base (004 LayoutBuilder). */
public abstract class ChunkHandler extends LayoutBuilder
{
	public ChunkHandler(GameContext game, int port)
	{
		super(game, port);
	}

	public abstract boolean accepts(BaseFrame frame);

	public abstract boolean acceptsLoader(BaseLoader loader);

	public abstract void parseChunk(ChunkNode node);

	public boolean canHandle(BaseGameFrame frame) { return frame instanceof BaseFrame && accepts((BaseFrame) frame); }

	public boolean canHandle(AbstractConnector module) { return module instanceof BaseLoader && acceptsLoader((BaseLoader) module); }

	public void dispatch(Request request) { parseChunk(new ChunkNode((ConfigNode) request)); }

	protected BaseGameFrame frameAt(String title) { return findPanel(title); }

	protected String key(ChunkNode node) { return getTitle(node.getRequest()); }

	protected boolean ignore(ChunkNode node) { return reject(node.getRequest()); }

	protected void warn(String text) { logError(text); }

	/** The chat colours of the style presets (CHAT_SETTING). */
	protected void parseSize(ChunkNode node, BaseFrame frame) { processMargins(node.getRequest(), frame); }

	/** What else the message holds goes to the window as the base handles it. */
	protected boolean applyFrame(BaseFrame frame, ChunkNode node) { return handleCommand(node.getRequest()); }
}
