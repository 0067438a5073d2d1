/*
 * Adds a gradient button to the container and subscribes a listener to the controller's events.
 * The listener sets the button's caption and enabled state and manages notice panels in scroll
 * hosts. A click sends a fixed request, and a label value sends that request with the label
 * attached. One value clears the centre of every scroll host and unsubscribes the listener. A
 * notice event adds a text panel to a host's centre unless one is already there.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class InfoPanel
{
  private final Condition listener;

  public InfoPanel(final AppController controller, Container panel)
  {
    controller.prepare(StringDecoder.get(20157));
    final GradientUtil gradient = new GradientUtil(controller,
        StringDecoder.get(20227));
    GradientUtil.applyStyle(gradient);
    // Stays disabled until a status check reports 0 or 1.
    gradient.setEnabled(false);
    gradient.addClickListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        controller.send(
            controller.requests.create(StringDecoder.get(20270)));
      }
    });
    listener = new Condition() {
      public boolean test(ValueProvider obj)
      {
        if (StringDecoder.get(20253).equals(obj.getValue())) {
          // Works on a snapshot array; a host that fails the cast or the clear is skipped.
          Object[] scr = controller.scrollHosts.values()
              .toArray();
          for (int i = 0; i < scr.length; i++) {
            try {
              ScrollHost z = (ScrollHost) scr[i];
              clearPanel(controller, z);
            } catch (Exception e) {
            }
          }
          // After this, later events no longer reach the listener.
          controller.events.unsubscribe(null, this);
        } else if (obj instanceof NoticeEvent) {
          NoticeEvent td = (NoticeEvent) obj;
          InfoPanel.addNotice(controller, td.host,
              td.message, td.type);
        } else if (obj instanceof LabelValue) {
          ConfigNode req = controller.requests
              .create(StringDecoder.get(20270));
          req.put(StringDecoder.get(20282),
              ((LabelValue) obj).label);
          controller.send(req);
          // Only label values return true; every other path returns false.
          return true;
        } else if (obj instanceof ConfigNode) {
          ConfigNode q = (ConfigNode) obj;
          if (q.has(StringDecoder.get(18698))
              || q.has(StringDecoder.get(18727))) {
            ConfigNode req = controller.requests
                .create(StringTable.get(20300));
            controller.send(req);
            gradient.setCaption(StringDecoder.get(20320));
          } else if (q.has(StringDecoder.get(20239))) {
            short f = q.getShort(StringDecoder.get(20350));
            // Status 0 or 1 enables the button. Other values change only the caption and leave the
            // enabled state as it was.
            if (f == 0 || f == 1) {
              gradient.setCaption(StringDecoder.get(20362));
              gradient.setEnabled(true);
            } else
              gradient.setCaption(StringDecoder.get(20376));
          }
        }
        return false;
      }
    };
    controller.events.subscribe(
        new Object[] { StringDecoder.get(18727),
            StringDecoder.get(18698), StringDecoder.get(20239),
            ConstantValue.PRIMARY, ConstantValue.SECONDARY,
            StringDecoder.get(20253) },
        listener);
    panel.add(gradient);
  }

  /**
   * Removes each child whose BorderLayout constraint matches the fixed position name, ignoring
   * case, and revalidates after each removal. Hosts with another layout are left unchanged.
   */
  private static void removeCenter(AppController controller, ScrollHost host)
  {
    if (host.content.getLayout() instanceof BorderLayout) {
      Component[] cp = host.content.getComponents();
      for (int i = 0; i < cp.length; i++) {
        if (StringDecoder.get(4914).equalsIgnoreCase(
            (String) ((BorderLayout) host.content.getLayout())
                .getConstraints(cp[i]))) {
          host.content.remove(cp[i]);
          host.content.validate();
        }
      }
    }
  }

  private static void addNoticePanel(AppController controller, ScrollHost host,
      String message, Short type)
  {
    // Returns early if a child already holds that position, so repeated notices do not stack.
    if (host.content.getLayout() instanceof BorderLayout) {
      Component[] cp = host.content.getComponents();
      for (int i = 0; i < cp.length; i++) {
        if (StringDecoder.get(4914).equalsIgnoreCase(
            (String) ((BorderLayout) host.content.getLayout())
                .getConstraints(cp[i]))) {
          return;
        }
      }
      DocumentPanel ch = new DocumentPanel(controller, 100, 10000,
          true, false, true);
      ch.setColors(new Color(0xFF, 0xFF, 0xF4), new Color(0xB8, 0xCF,
          0xEF));
      // A null message gets default text; type 1 picks one status text, and null or any other type
      // picks the other.
      if (message == null)
        message = StringDecoder.get(19977);
      String std = type != null && type.intValue() == 1
          ? StringDecoder.get(19982)
          : StringDecoder.get(19998);
      ch.appendText(new StringBuffer(StringDecoder.get(20016)).append(message)
          .append(StringDecoder.get(20066)).append(std)
          .append(StringDecoder.get(20071)).toString());
      host.content.add(StringDecoder.get(4914), ch);
    }
  }

  static void clearPanel(AppController controller, ScrollHost host)
  {
    removeCenter(controller, host);
  }

  static void addNotice(AppController controller, ScrollHost host, String message,
      Short type)
  {
    addNoticePanel(controller, host, message, type);
  }
}
