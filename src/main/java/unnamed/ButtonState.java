package unnamed;

/**
 * A button code and whether or not it is enabled.
 * 
 */
public class ButtonState {
	/**
	 * Both fields are final, so changing the enabled flag needs a new ButtonState.
	 */
	public final byte code;
	public final boolean enabled;

	/**
	 * Create a new button state.
	 * 
	 * @param code
	 *            the button's code
	 * @param enabled
	 *            <tt>true</tt> if the button should be enabled
	 */
	public ButtonState(byte code, boolean enabled) {
		this.code = code;
		this.enabled = enabled;
	}
}
