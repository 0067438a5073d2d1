package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DismissListener implements ActionListener {
   final AppController navigator;
   final String target;
   final Frame dialog;
   final Component panel;
   
   public DismissListener(AppController navigator, String target, Frame dialog, Component panel) {
      this.navigator = navigator;
      this.target = target;
      this.dialog = dialog;
      this.panel = panel;
   }
   
   public void actionPerformed(ActionEvent e) {
      if (dialog != null) {
         dialog.dispose();
      }
      
      if (panel != null) {
         Container parent = panel.getParent();
         if (parent != null) {
            parent.remove(panel);
         }
      }
      
      navigator.submitInput(target);
   }
}
