/*
 * Name, team byte and color byte of one player, sent to onMetaUpdated.
 */
package unnamed;

public class PlayerInfo
{
	public final String name;
	public final byte team;
	public final byte color;
	
	public PlayerInfo(String name, byte team, byte color)
	{
		this.name = name;
		this.team = team;
		this.color = color;
	}
}
