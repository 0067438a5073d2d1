import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class GameWindow extends GameWindow2 implements ActionListener {
  private Dimension size;

  public GameWindow(GameContext context, int width, int height) {
    buildScene(null, context, null, null, null, null);
    size = new Dimension(width, height);
    canvas = new GameCanvas(getEngine(), size.width, size.height);
    addComponentListener(this);
    setContentPane(canvas);
    canvas.setPreferredSize(size);
    pack();
    addEmptySprite(32776);
    updateSprite(32776, 0, 0, 0, 0, 0.0F, 0.0F, false);
    addButton(32787, 49999, loadResource(StringTable.get(-3919)), null, null, null, 32776);
    updateSprite(32787, 0, 0, 0, 255, 1.0F, 0.0F, false);
    addColoredButton(32770, 50001, new Color[]{new Color(223, 184, 185), new Color(165, 125, 125), new Color(119, 80, 81)}, 0, 0, 100, 22, StringTable.get(-29557), StringTable.get(-3500), -32769);
    linkSprites(32776, 32770);
    updateSprite(32770, 0, 0, 60, 255, 1.0F, 0.0F, false);
    setDefaultCloseOperation(2);
    canvas.setListener(this);
    setVisible(true);
  }

  @Override
  public void showScorePanel(String s, String s1) {
    super.showScorePanel(s, s1);
    updateSprite(32776, 0, size.width / 2, size.height / 2, 255, 1.0F, 0.0F, false);
  }

  public void actionPerformed(ActionEvent actionevent) {
    dispose();
  }

  @Override
  protected void buildScene(Dimension dimension, GameContext context, GameSession session, String s, ProtocolTable protocoltable, Connection connection) {
    services = new GameModel(session, context, s, protocoltable, connection);
  }
}
