/*
 * Sets up texture loading: after base setup it registers its class and prints a summary, and only
 * when ready it installs a TextureChunkParser and links the chunk to itself and to the session. It
 * builds BetPanel renderers for its frames.
 */
package unnamed;

import java.util.Hashtable;

public class TextureLoader extends BaseLoader {

    public TextureLoader() {
    }

    @Override
    public boolean load(String id, GameContext componentRegistry, GameSession context, ConfigNode node, Hashtable settings) {
        super.load(id, componentRegistry, context, node, settings);
        super.registry.register(this.getClass());
        this.printSummary();
        // load returns true whether or not the loader is ready; when it is not ready, only the
        // handler setup is skipped.
        if (!this.isReady()) {
            return true;
        }
        super.handlers.add(new TextureChunkParser(componentRegistry, this.depth()));
        super.handlers.add(super.chunk, this);
        super.handlers.add(context, super.chunk);
        return true;
    }

    public void onChunk(ChunkNode node) {
    }

    public void printSummary() {
        System.out.println(StringTable.lookup(-3900) + super.properties.get(StringTable.lookup(-28144)) + StringTable.lookup(-3853) + super.properties.get(StringTable.lookup(-3838)));
    }

    public BaseFrame createRenderer(SocketClient callback, boolean[] firstFlags, boolean[] secondFlags) {
        // The two flag arrays reach BetPanel in the reverse of this method's parameter order.
        return new BetPanel(super.registry, super.size, super.chunk, super.name, callback, secondFlags, firstFlags);
    }
}
