/*
 * Closes a window or embedded view when an action fires. It disposes the frame if one was given,
 * detaches the component from its parent container, then tells the controller which target closed.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CloseAction implements ActionListener
{
  final AppController client;
  final String target;
  final Frame frame;
  final Component component;

  public CloseAction(AppController client, String target, Frame frame, Component component)
  {
    this.client = client;
    this.target = target;
    this.frame = frame;
    this.component = component;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    if (frame != null)
      frame.dispose();
    if (component != null) {
      Container parent = component.getParent();
      if (parent != null) {
        parent.remove(component);
      }
    }
    // The controller is notified even when both frame and component are null.
    client.windowClosed(target);
  }
}
