/*
 * Fixed-size window with a DocumentPanel that lists the entries as a numbered four-column table.
 * Under the table are a text field, pre-filled from a field of the MemberSearchWindow, and two
 * link buttons. OK writes the field text back under the same key and closes the frame; cancel only
 * closes it. appendText lets the list add names to the field. The dialog also acts as the panel's
 * TextPanel, and most of those callbacks do nothing, return fixed values or throw.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PageListDialog implements TextPanel, ActionListener
{
	static final Color BACKGROUND = new Color(219, 219, 255);

	private JFrame frame;
	private final Vector entries;
	private final MemberSearchWindow context;
	private DocumentPanel view;
	private JTextField textField;
	private LinkLabel okButton;
	private LinkLabel cancelButton;

	public PageListDialog(MemberSearchWindow context, Vector entries)
	{
		this.context = context;
		this.entries = entries;
		// Order matters: buildPageList writes into the view that buildWindow creates.
		buildWindow();
		buildPageList();
	}

	private final void buildWindow()
	{
		// The same pane is attached to the view and becomes the frame's content pane; the main
		// panel is added into it at the end.
		ContentPane contentPane = new ContentPane(this);
		this.frame = new JFrame(StringTable.get(2934));
		this.view = new DocumentPanel(this.context.client, 500, 2000, true, true, false);
		this.view.attachPane(contentPane);
		this.view.attachWindow(this.frame, this);
		this.view.setViewSize(720, 540);
		this.view.setBackgroundColor(AppController.parseColor(StringTable.get(2676)));
		this.view.addLabel(StringTable.get(2951), null, 9);
		Container fieldRow = new Container();
		fieldRow.setLayout(new BorderLayout());
		// The key read here is the one actionPerformed writes back on OK.
		this.textField = new JTextField(this.context.readField(StringTable.get(2795)));
		fieldRow.add(StringTable.get(1758), new Spacer(StringTable.get(2963)));
		fieldRow.add(StringTable.get(254), this.textField);
		fieldRow.add(StringTable.get(2242), new Spacer(StringTable.get(2985)));
		Container buttonRow = new Container();
		buttonRow.setLayout(new FlowLayout());
		buttonRow.setBackground(BACKGROUND);
		this.okButton = LinkLabel.create(StringTable.get(2989));
		this.cancelButton = LinkLabel.create(StringTable.get(3000));
		buttonRow.add(this.okButton);
		buttonRow.add(this.cancelButton);
		this.okButton.addListener(this);
		this.cancelButton.addListener(this);
		JPanel panel = new JPanel();
		panel.setBackground(BACKGROUND);
		panel.setLayout(new BorderLayout(0, 5));
		panel.add(StringTable.get(1706), this.view);
		panel.add(StringTable.get(254), fieldRow);
		panel.add(StringTable.get(1712), buttonRow);
		this.frame.setResizable(false);
		this.frame.setDefaultCloseOperation(2);
		this.frame.setContentPane(contentPane);
		this.frame.add(StringTable.get(254), panel);
		// pack must come before the centering below, which relies on the frame's packed size.
		this.frame.pack();
		this.frame.show();
		// center the dialog over the main window
		Point location = this.context.mainFrame.getLocationOnScreen();
		Dimension parentSize = this.context.mainFrame.getSize();
		Dimension frameSize = this.frame.getSize();
		// Example: a parent 1000 wide and a dialog 740 wide moves x right by 130; a dialog larger
		// than its parent gets a negative offset and starts left of or above it.
		location.x += (parentSize.width - frameSize.width) / 2;
		location.y += (parentSize.height - frameSize.height) / 2;
		this.frame.move(location.x, location.y);
	}

	// lays the entries out in four columns, filled top to bottom
	private final void buildPageList()
	{
		StringBuffer buffer = new StringBuffer(StringTable.get(2841));
		// Row count is the ceiling of size / 4: 10 entries give 3 rows, and no entries give 0
		// rows, so only the opening text is set.
		int i = (this.entries.size() + 4 - 1) / 4;
		for (int j = 0; j < i; j++)
		{
			for (int k = 0; k < 4; k++)
			{
				// Columns are filled top to bottom: with 3 rows, row j column k holds index j +
				// 3k, so column 3 has only index 9 and the other cells past the end stay empty.
				int m = j + k * i;
				if (m < this.entries.size())
					appendEntry(buffer, m);
				// Gives 25, 50, 75 and 0 for the four columns; the 0 of the last column gets the
				// extra prefix used below 10.
				int n = (k + 1) * 100 / 4 % 100;
				// The cell separator is appended even when the cell has no entry, so each row
				// keeps four cells.
				buffer.append(StringTable.get(2918) ).append(n < 10 ? StringTable.get(2921): "").append(n).append('°');
			}
			buffer.append(StringTable.get(2923));
		}
		this.view.setContent(buffer.toString(), true, false);
	}

	public String getTitle()
	{
		return this.context.getUserName();
	}

	private final void appendEntry(StringBuffer buffer, int i)
	{
		// Numbers shown are one-based; 1–9, 10–99 and 100 up each get a different prefix.
		int j = i + 1;
		String str1 = (String)this.entries.elementAt(i);
		String str2 = new StringBuffer(j < 10 ? StringTable.get(2828) : j < 100 ? StringTable.get(2833) : "").append(j).append(StringTable.get(2836)).toString();
		buffer.append(str2).append(formatEntry(str1));
	}

	private final String formatEntry(String name)
	{
		// The visible text is the name truncated to width 130 in the same font getFont returns;
		// the full, untruncated name is appended after it.
		return new StringBuffer(StringTable.get(2804)).append(DocumentPanel.truncate(name, 130, DocumentPanel.createFont(true, false, 12), StringTable.get(2800))).append(StringTable.get(2811)).append(name).append(StringTable.get(2823)).toString();
	}

	public void showMessage(String message) {}

	public void dispose() {}

	public Font getFont()
	{
		return DocumentPanel.createFont(true, false, 12);
	}

	public DocumentPanel getPanel()
	{
		return this.view;
	}

	public Color getBackgroundColor()
	{
		return this.view.getBackground();
	}

	public Color getForegroundColor()
	{
		return this.view.getTextColor();
	}

	public boolean canHandle(String value, boolean primary, boolean secondary)
	{
		return false;
	}

	public boolean isEnabled()
	{
		return false;
	}
	public void onSelect(String name) {}

	/**
	 * Adds the entry with a separator only when the field already holds text, then moves the caret
	 * to the end.
	 */
	public void appendText(String entry)
	{
		String str = this.textField.getText();
		int i = str.length();
		// This is a substring test, so an entry already contained in a longer name in the field is
		// not added again.
		if (str.indexOf(entry) < 0)
		{
			str = new StringBuffer(String.valueOf(str)).append(i > 0 ? StringTable.get(1691): "").append(entry).toString();
			this.textField.setText(str);
			this.textField.setCaretPosition(str.length());
		}
	}

	public void commitText()
	{
		// With no client there is nothing to register the field with, and the call is skipped.
		if (this.context.client != null)
			this.context.client.register(this.textField);
	}

	public void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		if (source == this.okButton)
		{
			// The frame is disposed first; the text field can still be read afterward to store the
			// result.
			this.frame.dispose();
			this.context.setField(StringTable.get(2795), this.textField.getText());
		}
		else if (source == this.cancelButton)
		{
			this.frame.dispose();
		}
	}

	public boolean isBusy()
	{
		return false;
	}

	public Vector getWindows()
	{
		// A new vector is built on each call, holding only the frame.
		Vector windows = new Vector();
		windows.addElement(this.frame);
		return windows;
	}

	public void onEvent(String name, int value) {}

	public String computeValue(int index, long key)
	{
		throw new RuntimeException();
	}

	public void handleResult(String name, ConfigNode message)
	{
		throw new RuntimeException();
	}

	public boolean hasEntry(String name)
	{
		return false;
	}

	// the dialog as the owner of its text view: its name, the focus, no list of names

	public String getName()
	{
		return getTitle();
	}

	public void refresh()
	{
		// Refreshing re-registers the text field through commitText.
		commitText();
	}

	public ColorUtil getNameList()
	{
		return null;
	}
}
