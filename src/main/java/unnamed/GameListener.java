/*
 * Callback interface through which ProtocolClient hands decoded server packets to GameWindow, the
 * implementation it creates in connect. Each method receives the value objects that one packet
 * handler built, such as Sets of ObjectState or PointFlag, Lists of UnitInfo or PlayerInfo, one
 * GameSettings or a Map of PlayerRef. It also holds two constants for display.
 */
package unnamed;

import java.awt.Color;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface GameListener
{
    /**
     * Ten opaque colors; with the false flag, each constructor ignores any alpha bits in the RGB
     * value.
     */
    public static final Color[] playerColors = new Color[] {
        new Color(0xff7777, false),
        new Color(0xffb400, false),
        new Color(0xffff00, false),
        new Color(0xbaff00, false),
        new Color(0x46ffaf, false),
        new Color(0x19d6ff, false),
        new Color(0x242eff, false),
        new Color(0x8400ff, false),
        new Color(0xf600ff, false),
        new Color(0xef0000, false)
    };
    
    /**
     * Five labels looked up in StringTable once, when the interface is initialised.
     */
    public static final String[] categoryLabels = new String[] {StringTable.get(20904), StringTable.get(20916), StringTable.get(20930), StringTable.get(20941), StringTable.get(20952)};
    
	public void onTilesUpdated(Set tiles);
    
    public void onHighlightsUpdated(Set tiles);
    
    public void onAttacksUpdated(Set tiles);
    
    public void onUnitsUpdated(List units);
    
    public void onUnitsRemoved(List units);
    
    public void onConfigUpdated(GameSettings configuration);
    
    public void onTurnChanged(byte turn);
    
    public void onPhaseChanged(byte phase);
    
    public void onPlayersUpdated(List characters);
    
    public void onSightUpdated(List characterInfo);
    
    public void onObjectsUpdated(List objects);
    
    public void onMessage(String message);
    
    public void onSessionReady(SocketClient connection);
    
    public void onPacket(ConfigNode packetFactory);
    
    public void onActionPerformed(String actionType, int hexPoint, byte unitID, byte action);
    
    public void onDamageUpdated(List damageInfo);
    
    public void onStatisticsUpdated(List statistics);
    
    public void onGameObjectsUpdated(List units);
    
    public void onStatusMapUpdated(Map status);
    
    public void onLobbyUpdated(List tileTypes);
    
    public void onPlayerChanged(byte playerID, String description);
    
    public void onMetaUpdated(List players);
    
    public void onGameStarted();
}
