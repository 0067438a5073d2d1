/*
 * Holds a kind, a value and a level, fixed at construction.
 */
package unnamed;

public class Triple {
	
	public final byte kind;
	public final int value;
	public final byte level;
	
	public Triple(byte kind, int value, byte level) {
		this.kind = kind;
		this.value = value;
		this.level = level;
	}

}
