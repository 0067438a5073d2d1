/*
 * Draws each list row with one reused panel that holds the entry's text at the west edge and its
 * icon in the center, and recolours the background for a selected or focused row.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public final class CellRenderer extends JPanel
  implements ListCellRenderer
{
  private JLabel textLabel = null;
  private JLabel iconLabel = null;
  public CellRenderer()
  {
    super(new BorderLayout());
    // The labels are transparent, so the background colour set for each row shows behind them.
    setOpaque(true);

    this.textLabel = new JLabel();
    this.textLabel.setOpaque(false);
    this.iconLabel = new JLabel();
    this.iconLabel.setOpaque(false);

    add(this.textLabel, "West");
    add(this.iconLabel, "Center");
  }

  @Override
  public final Component getListCellRendererComponent(JList list, Object obj, int idx, boolean isSelected, boolean cellHasFocus) {
    // Every value is cast to ListEntry, so any other element in the list model throws
    // ClassCastException.
    this.iconLabel.setIcon(((ListEntry)obj).getIcon());
    this.textLabel.setText(((ListEntry)obj).getText());
    this.textLabel.setForeground(((ListEntry)obj).getColor());
    if (cellHasFocus || isSelected)
      setBackground(Color.lightGray);
    else {
      setBackground(list.getBackground());
    }
    return this;
  }
}
