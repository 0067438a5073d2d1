/*
 * Standalone demo that shows a 200 by 200 frame with a single "Channels" tab, styled by
 * TabbedPaneGUI. The tab holds a tree whose root is hidden and whose cells use
 * ExpandableTreeRenderer.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;

public class TestTabbedPaneGUI
{
  public static void main(String[] args)
  {
    try
    {
      // The Windows look and feel is set by class name. Where it is unavailable, setLookAndFeel
      // throws, the trace is printed and the current look stays.
      UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    }
    catch (Exception e) { e.printStackTrace(); }

    JFrame frame = new JFrame();
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setSize(200, 200);
    final JTabbedPane tabbedPane = new JTabbedPane();
    tabbedPane.setBackground(Color.WHITE);
    // Setting the UI installs its defaults on this pane, including the bold font used for the
    // selected tab.
    tabbedPane.setUI(new TabbedPaneGUI()); // Mein LF
    DefaultListModel userModel = new DefaultListModel();
    JList userList = new JList(userModel);
    final ListEntry entry  = new ListEntry(userList, "male.png", "Lobby", Color.BLACK);
    userModel.add(userModel.getSize(), entry);
    userList.setDoubleBuffered(true);
    userList.setCellRenderer(new CellRenderer());

    frame.getContentPane().add(tabbedPane);
    // Kategorien aufbau
    final JTree dTree = new JTree();
    dTree.setFont(new Font("Verdana", Font.PLAIN, 15));
    dTree.setCellRenderer(new ExpandableTreeRenderer());
    dTree.setRootVisible(false);
    dTree.setModel(new DefaultTreeModel(new CategoryTreeNode("(Channels)")));
    tabbedPane.addTab("Channels", null, dTree, null);
    frame.setTitle("Tabs Example");
    // show is the older equivalent of setVisible(true).
    frame.show();
  }
}
