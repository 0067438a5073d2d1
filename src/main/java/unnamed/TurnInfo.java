package unnamed;

/**
 * A unit of the game as NEW_UNITS announces it: its id, owner, team, unit type and flag colour.
 */
public class TurnInfo {
	public final byte id, playerId, teamId, unitType, flagIndex;

	public TurnInfo(int id, int playerId, int teamId, int unitType, int flagIndex) {
		this.id = (byte) id;
		this.playerId = (byte) playerId;
		this.teamId = (byte) teamId;
		this.unitType = (byte) unitType;
		this.flagIndex = (byte) flagIndex;
	}
}
