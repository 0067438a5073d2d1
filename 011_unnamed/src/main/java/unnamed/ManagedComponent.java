package unnamed;

public class ManagedComponent extends ComponentBase {
	public ManagedComponent(final Context context, final ComponentRegistry registry, final String name,
			final ChunkNode chunk, final Callback callback) {
		super(context, registry, name, chunk, callback);
	}
}
