package unnamed;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

/**
 * A dialog in which the user adds and removes picks for a list of items
 * within an add and a remove budget.
 */
class ChoiceDialog extends PopupDialog
	implements ItemListener, KeyListener, FocusListener, LayoutHost
{

	/**
	 * The number of available items.
	 */
	private int itemCount;
	private int maxPicks;
	private int maxPerItem;
	private int maxDrop;
	private int addBudget;
	private int removeBudget;
	
	/**
	 * The key which identifies the resource this dialog applies to.
	 */
	private String key;
	
	private AppController client;
	
	/**
	 * The summary and brief description panels.
	 */
	private DocumentPanel summaryPanel;
	private DocumentPanel statusPanel;
	private DocumentPanel previewPanel;
	/**
	 * The list of available items.
	 */
	private java.awt.List choiceList;
	
	/**
	 * The search textbox/add/remove buttons.
	 */
	private TextField searchField;
	private Button addButton;
	private Button removeButton;
	
	/**
	 * The OK button.
	 */
	private Button okButton;
	
	private int[] picks;
	private String[] itemNames;
	private String[] itemValues;
	private int addedCount;
	private int minMatchLength = 100;

	/**
	 * The panel holding the dialog's content.
	 */
	private Panel itemPanel = new Panel();
	
	/**
	 * Create a new choice dialog frame.
	 * @param i The number of available items.
	 * @param j The number of items which can be added.
	 * @param k The number of items which can be removed.
	 * @param l The maximum number of times an item can be added.
	 * @param m The maximum number of times an item can be removed.
	 * @param key The key which identifies the resource to which these changes apply.
	 * @param client The client registering this object.
	 */
	public ChoiceDialog(int i, int j, int k, int l, int m,
		String key, AppController client)
	{
		super(
			new StringBuffer(String.valueOf(client.getString(53))).append(key).toString());
		itemCount = i;
		maxPicks = j;
		maxPerItem = l;
		maxDrop = m;
		this.key = key;
		this.client = client;
		setBackground(Color.lightGray);
		setResizable(false);
		move(30, 20);
		setLayout(new ConstraintLayout(64, 0, 0));
		itemPanel.setLayout(new ConstraintLayout(64, 0, 0));
		
		Container itemHolder = new Panel(new BorderLayout());
		itemPanel.add(itemHolder);
		add(itemPanel);
		Container panel = new Panel(new BorderLayout(6, 6));
		itemHolder.add(StringDecoder.decode(384), panel);
		itemHolder.add(StringDecoder.decode(4914), TextLabel.spacer(6, 6));
		itemHolder.add(StringDecoder.decode(4920), TextLabel.spacer(6, 6));
		itemHolder.add(StringDecoder.decode(5510), TextLabel.spacer(6, 6));
		itemHolder.add(StringDecoder.decode(4966), TextLabel.spacer(6, 6));

		Container btnPanel = new Panel(new BorderLayout(6, 6));
		Container sidePanel = new Panel(new GridLayout(1, 2, 6, 6));
		panel.add(StringDecoder.decode(384), sidePanel);

		addedCount = 0;
		removeBudget = k;
		addBudget = j;

		picks = new int[itemCount];
		itemNames = new String[itemCount];
		itemValues = new String[itemCount];
		
		previewPanel = new DocumentPanel(client, 30, 300, true, true, false,
			null, this, this);
		previewPanel.setSizeHint(580, 95);
		statusPanel = new DocumentPanel(client, 30, 300, true, true, false,
			null, this, this);
		statusPanel.setSizeHint(200, 80);

		summaryPanel = new DocumentPanel(client, 30, 300, true, true, false,
			null, this, this);
		summaryPanel.setSizeHint(200, 60);
		summaryPanel.setBackground(Color.lightGray);

		panel.add(StringDecoder.decode(4914), previewPanel);
		
		Font f = DocumentPanel.createFontFromFlags(0, 0, 16);
		choiceList = new java.awt.List(14);
		choiceList.setFont(f);
		choiceList.addItemListener(this);
		choiceList.add(client.getString(54));

		panel = new Panel(new BorderLayout(6, 6));
		Container buttonPanel = new Panel(new BorderLayout(6, 6));
		Panel sl = new Panel(new BorderLayout(6, 6));
		TextLabel choice = new TextLabel(client.getString(55));
		choice.setFont(DocumentPanel.createFontFromFlags(0, 0, 20));
		choice.setBackground(Color.lightGray);
		choice.setForeground(Color.blue);
		btnPanel.add(StringDecoder.decode(4914), choice);
		btnPanel.add(StringDecoder.decode(384), buttonPanel);
		buttonPanel.add(StringDecoder.decode(4914), sl);
		f = DocumentPanel.createFontFromFlags(0, 0, 18);
		searchField = new TextField();
		addButton = new Button(StringDecoder.decode(18190));
		removeButton = new Button(StringDecoder.decode(17733));
		addButton.setForeground(Color.green);
		removeButton.setForeground(Color.red);
		addButton.setFont(f);
		removeButton.setFont(f);
		searchField.setFont(f);
		searchField.addKeyListener(this);
		searchField.addFocusListener(this);
		Container sb = new Panel(new BorderLayout(3, 3));
		sb.add(StringDecoder.decode(4966), removeButton);
		sb.add(StringDecoder.decode(5510), addButton);
		sb.add(StringDecoder.decode(384), searchField);
		sl.add(StringDecoder.decode(4914), sb);
		sl.add(StringDecoder.decode(384), statusPanel);
		sl.setBackground(Color.lightGray);
		
		buttonPanel.add(StringDecoder.decode(384), choiceList);
		
		okButton = new Button(client.getString(56));
		okButton.setFont(f);
		panel.add(StringDecoder.decode(384), summaryPanel);
		panel.add(StringDecoder.decode(4920), okButton);

		sidePanel.add(btnPanel);
		sidePanel.add(panel);

		previewPanel.renderMarkup(client.getString(99), true, false);

		
	}

	/**
	 * Indicate this state has changed.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		{
			String si = choiceList.getSelectedItem();
			if(si != null && !si.startsWith(StringDecoder.decode(513))) {
				searchField.setText(si);
			}
		}
		updateStatus();
	}

	/**
	 * Filter the list so that only items whose names begin with the
	 * filter text can be selected.
	 */
	private final void filterList()
	{
		String txt = searchField.getText().trim().toLowerCase();
		Vector v = new Vector();
		for(int a = 0; a < itemNames.length; a++) {
			String nm = itemNames[a];
			if(nm.toLowerCase().startsWith(txt)) {
				v.addElement(nm);
			}
		}
		choiceList.clear();
		if(choiceList.getRows() >= v.size() || txt.length() >= minMatchLength ||
			itemCount <= 100) {
			if(v.size() == 0) {
				choiceList.addItem(client.getString(100));
			} else {
				for(int a = 0; a < v.size(); a ++) {
					choiceList.addItem((String)v.elementAt(a));
				}
			}
		} else {
			choiceList.addItem(client.getString(101));
			choiceList.addItem(new StringBuffer(StringDecoder.decode(18185))
				.append(v.size())
				.append(client.getString(102)).toString());
		}
	}

	/**
	 * Update the status based on the currently selected index.
	 */
	public void updateStatus()
	{
		String txt = StringDecoder.decode(18176);
		int idx = findSelectedIndex();
		if(idx >= 0) {
			txt = new StringBuffer(String.valueOf(txt))
				.append(itemValues[idx]).toString();
		} else {
			txt = new StringBuffer(String.valueOf(txt))
				.append(client.getString(103)).toString();
		}
		statusPanel.canvas.init();
		statusPanel.renderMarkup(txt, true, false);
	}
	
	/**
	 * Update the text in the summary panel. This lists the added and
	 * removed picks of all items together with the remaining budgets.
	 */
	public void updateSummary()
	{
		String txt = client.getString(104);
		String matter = new StringBuffer(String.valueOf(client.getString(105))).append(addBudget).append(StringDecoder.decode(18151))
			.toString();
		String anti = new StringBuffer(String.valueOf(client.getString(106))).append(removeBudget).append(StringDecoder.decode(18151))
			.toString();
		int k = maxPicks > 7 ? 7 : maxPicks;
		for(int a = 0; a < itemCount; a++) {
			if(picks[a] > 0) {
				matter = new StringBuffer(String.valueOf(matter))
					.append(AppController.formatItem(
						itemNames[a], false, StringDecoder.decode(16448), StringDecoder.decode(484))).append(StringDecoder.decode(18164))
					.append(picks[a]).append(StringDecoder.decode(18168)).toString();
				k--;
			} else if(picks[a] < 0) {
				anti = new StringBuffer(String.valueOf(anti))
					.append(AppController.formatItem(
						itemNames[a], false, StringDecoder.decode(16448), StringDecoder.decode(484))).append(StringDecoder.decode(18164))
					.append(picks[a]).append(StringDecoder.decode(18168)).toString();
			}
		}
		for(; k > 0; k--) {
			matter = new StringBuffer(String.valueOf(matter)).append(StringDecoder.decode(7676)).toString();
		}
		synchronized(this) {
			summaryPanel.canvas.init();
			summaryPanel.renderMarkup(
				new StringBuffer(String.valueOf(txt)).append(matter).append(StringDecoder.decode(18172))
				.append(anti).toString() , true, false);
		}
	}

	/**
	 * Add an item to this object.
	 * @param name The item name to add.
	 * @param value A value describing this item.
	 */
	public void addItem(String name, String value)
	{
		if(addedCount < itemCount) {
			choiceList.add(name);
			itemNames[addedCount] = name;
			itemValues[addedCount] = value;
			picks[addedCount] = 0;
			addedCount++;
			if(name.length() < minMatchLength) {
				minMatchLength = name.length();
			}
			if(addedCount == itemCount) {
				pack();
				show();
				itemStateChanged(null);
				updateSummary();
				filterList();
			}
		}
	}

	/**
	 * Find the selected index.
	 * @return The selected index, or -1 if none.
	 */
	private final int findSelectedIndex()
	{
		String v = searchField.getText();
		if(v != null) {
			for(int a = 0; a < itemNames.length; a++) {
				if(v.equalsIgnoreCase(itemNames[a])) {
					return a;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Handle the OK, add and remove buttons.
	 * @param event The event type.
	 * @param arg The argument of event.
	 */
	public boolean action(Event event, Object arg)
	{
		if(event.target == okButton) {
			client.storeChoices(key, itemNames, picks);
			dispose();
			return true;
		} else if(event.target == addButton || event.target == removeButton) {
			int idx = findSelectedIndex();
			if(idx >= 0) {
				if(event.target == addButton) {
					if(picks[idx] >= 0) {
						if(addBudget > 0 && picks[idx] < maxPerItem) {
							picks[idx]++;
							addBudget--;
						}
					} else {
						picks[idx]++;
						removeBudget++;
					}
				} else {
					if(picks[idx] <= 0) {
						if(removeBudget > 0 && -picks[idx] < maxDrop) {
							picks[idx]--;
							removeBudget--;
						}
					} else {
						picks[idx]--;
						addBudget++;
					}
				}
				updateSummary();
			}
		}
		return super.action(event, arg);
	}

	/**
	 * Dispose this dialog when its window is closed.
	 * @param event The event.
	 */
	public boolean handleEvent(Event event)
	{
		if(event.id == Event.WINDOW_DESTROY) {
			dispose();
		}
		return super.handleEvent(event);
	}

	/**
	 * Handle the specified key event.
	 * @param e The event to handle.
	 */
	public void keyPressed(KeyEvent e)
	{
	}
	
	/**
	 * Handle the specified key event.
	 * @param e The event to handle.
	 */
	public void keyReleased(KeyEvent e)
	{
		filterList();
	}
	
	/**
	 * Handle the specified key event.
	 * @param e The event to handle.
	 */
	public void keyTyped(KeyEvent e)
	{
	}

	public void focusGained(FocusEvent e)
	{
		searchField.selectAll();
	}

	public void focusLost(FocusEvent e)
	{
	}
	
	/**
	 * Insert components to this popup. 
	 * @param c Insert the components at the front of this set.
	 */
	public void insertComponents(Component[] c)
	{
		ComponentUtil.insert(itemPanel, c, 0);
	}

	/**
	 * Get the size of the display panel.
	 * @return The size of the display panel.
	 */
	public Dimension getPanelSize()
	{
		return itemPanel.getSize();
	}
	
	/**
	 * Add components to the display panel.
	 * @param c The components to add.
	 */
	public void addComponents(Component[] c)
	{
		ComponentUtil.add(itemPanel, c);
	}

	/**
	 * Return the display panel of this object.
	 */
	public Container getPanel()
	{
		return itemPanel;
	}
	
	public Window getOwner()
	{
		return null;
	}

	/** The display panel, where the views' pop-ups go (LayoutHost). */
	public Container getContainer()
	{
		return getPanel();
	}

	/** Takes the views' pop-ups out of the display panel again. */
	public void removeComponents(Component[] c)
	{
		ComponentUtil.removeAll(itemPanel, c);
	}
}
