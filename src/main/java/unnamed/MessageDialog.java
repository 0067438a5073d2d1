package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MessageDialog extends BaseGameFrame implements ActionListener {
  private Dimension size;

  public MessageDialog(GameContext context, int width, int height) {
    setUp(null, context, null, null, null, null);
    size = new Dimension(width, height);
    canvas = new SpritePanel(getGameContext(), size.width, size.height);
    addComponentListener(this);
    setContentPane(canvas);
    canvas.setPreferredSize(size);
    pack();
    ensureSprite(32776);
    updateSprite(32776, 0, 0, 0, 0, 0.0F, 0.0F, false);
    addStateSprite(32787, 49999, loadImage(StringTable.get(-3919)), null, null, null, 32776);
    updateSprite(32787, 0, 0, 0, 255, 1.0F, 0.0F, false);
    addButton(32770, 50001, new Color[]{new Color(223, 184, 185), new Color(165, 125, 125), new Color(119, 80, 81)}, 0, 0, 100, 22, StringTable.get(-29557), StringTable.get(-3500), -32769);
    linkSprites(32776, 32770);
    updateSprite(32770, 0, 0, 60, 255, 1.0F, 0.0F, false);
    setDefaultCloseOperation(2);
    canvas.setActionListener(this);
    setVisible(true);
  }

  @Override
  public void showDialog(String s, String s1) {
    super.showDialog(s, s1);
    updateSprite(32776, 0, size.width / 2, size.height / 2, 255, 1.0F, 0.0F, false);
  }

  public void actionPerformed(ActionEvent actionevent) {
    dispose();
  }

  @Override
  protected void setUp(Dimension dimension, GameContext context, GameSession session, String s, Request protocoltable, SocketClient connection) {
    this.context = new ClientContext(session, context, s, protocoltable, connection);
  }

  // The name LayoutBuilder shows a message by.
  public void showMessage(String title, String text) {
    showDialog(title, text);
  }
}
