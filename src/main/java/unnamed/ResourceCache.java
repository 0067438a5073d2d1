package unnamed;

/**
 * The resources the client's windows share; a closed window lets them go.
 */
public class ResourceCache {

	/** Drops the cached skin borders: the next window loads them again. */
	public static void flush() {
		SkinBorder.clearCache();
	}
}
