package unnamed;

/**
 * Rewrites what the user enters in a channel window before the window handles it.
 */
public interface InputFilter {

	/** The text to handle instead; viaInput when typed, system when the client entered it. */
	public String filter(String text, boolean viaInput, boolean system);
}
