package unnamed;

import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The window of a page the server sent (PAGE): its parts, each named and placed in the window or
 * in a part before it, one under the other (in a card part: one card each), then set up by its
 * page kind, a PageFactory of the PageRegistry or an ActionHandler (001). A button sends
 * PAGE_ACTION with the values of the page's fields; an option (a radio box) or tick box tells the
 * page's main text part of its change, by the property of its name.
 */
public class PageWindow extends ComponentHost implements PageContext, ActionListener, ItemListener
{
	/** The kinds of part, as PART_KIND gives them. */
	public static final int PANEL = 0, CARDS = 1, TEXT = 2, LABEL = 3, CHOICE = 4, CHECK = 5, OPTION = 6, AREA = 7,
		FIELD = 8, LIST = 9, BUTTON = 10, PAGES = 11;

	/** The pages that wait for the server's answers, by key (PAGE_CHOICE). */
	public static class Registry
	{
		private final Hashtable listeners = new Hashtable();

		public void register(String key, Object listener)
		{
			listeners.put(key, listener);
		}

		public void unregister(String key, Object listener)
		{
			if (listeners.get(key) == listener)
				listeners.remove(key);
		}

		public Object get(String key)
		{
			return listeners.get(key);
		}
	}

	private final AppController client;
	private final String kind;
	private final Panel content = new Panel(new GridBagLayout());
	private final CheckboxGroup options = new CheckboxGroup();

	/** Builds the window of the page message and sets it up by its kind. */
	public PageWindow(AppController client, ConfigNode page)
	{
		super();
		this.client = client;
		this.kind = page.getString(AppController.PAGE_KIND);
		setTitle(page.getString(AppController.PAGE_TITLE));
		setBackground(Color.lightGray);
		add(content);
		for (Enumeration e = page.getChildren(AppController.PART).elements(); e.hasMoreElements();)
			addPart((ConfigNode) e.nextElement());
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				dispose();
			}
		});
		Object handler = ClassRegistry.createInstance(kind);
		if (handler instanceof PageFactory)
			((PageFactory) handler).setup(this, page.getString(AppController.PAGE_SPEC));
		else
			((ActionHandler) handler).handle(this, page.getString(AppController.PAGE_SPEC));
		pack();
	}

	private void addPart(ConfigNode part)
	{
		String name = part.getString(AppController.PART_NAME);
		String text = part.getString(AppController.TEXT);
		Component component;
		switch (part.getShort(AppController.PART_KIND))
		{
			case PANEL:
				component = new Panel(new GridBagLayout());
				break;
			case CARDS:
				component = new Panel(new CardLayout());
				break;
			case TEXT:
				DocumentPanel view = new DocumentPanel(client, 30, 300, true, true, false);
				String[] size = AppController.split(text.substring(0, text.indexOf(' ')), 'x');
				view.setSizeHint(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
				view.renderMarkup(text.substring(text.indexOf(' ') + 1), true, false);
				component = view;
				break;
			case LABEL:
				component = new TextLabel(text);
				break;
			case CHOICE:
				Choice choice = new Choice();
				String[] items = AppController.split(text, ',');
				for (int i = 0; i < items.length; i++)
					choice.add(items[i]);
				component = choice;
				break;
			case CHECK:
				Checkbox check = new Checkbox(text);
				check.addItemListener(this);
				component = check;
				break;
			case OPTION:
				Checkbox option = new Checkbox(text, false, options);
				option.addItemListener(this);
				component = option;
				break;
			case AREA:
				component = new TextArea(text, 4, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);
				break;
			case FIELD:
				component = new TextField(text, 20);
				break;
			case LIST:
				component = new List(6);
				break;
			case BUTTON:
				Button button = new Button(text);
				button.addActionListener(this);
				component = button;
				break;
			default:
				component = new PageLabel();
				((PageLabel) component).setLabel(text);
		}
		component.setName(name);
		String in = part.getString(AppController.PART_IN);
		Container parent = in.isEmpty() ? content : (Container) findComponent(in);
		if (parent.getLayout() instanceof CardLayout)
			parent.add(component, name);
		else
		{
			GridBagConstraints place = new GridBagConstraints();
			place.gridx = 0;
			place.fill = GridBagConstraints.HORIZONTAL;
			place.anchor = GridBagConstraints.WEST;
			place.insets = new java.awt.Insets(2, 4, 2, 4);
			parent.add(component, place);
		}
	}

	public Component get(String name)
	{
		return findComponent(name);
	}

	public Registry getRegistry()
	{
		return client.pageListeners;
	}

	public AppController getClient()
	{
		return client;
	}

	/** A button sends the page's action: its name and the value of each field, choice and box. */
	public void actionPerformed(ActionEvent e)
	{
		ConfigNode action = client.protocol.createNode(AppController.PAGE_ACTION);
		action.putString(AppController.PAGE_KIND, kind);
		action.putString(AppController.PART_NAME, ((Component) e.getSource()).getName());
		addValues(action, content);
		client.sendMessage(action);
	}

	private static void addValues(ConfigNode action, Container container)
	{
		Component[] components = container.getComponents();
		for (int i = 0; i < components.length; i++)
		{
			String value = components[i] instanceof TextComponent ? ((TextComponent) components[i]).getText()
				: components[i] instanceof Choice ? ((Choice) components[i]).getSelectedItem()
				: components[i] instanceof List ? ((List) components[i]).getSelectedItem()
				: components[i] instanceof Checkbox ? String.valueOf(((Checkbox) components[i]).getState()) : null;
			if (value != null)
			{
				ConfigNode part = action.createNode(AppController.PART);
				part.putString(AppController.PART_NAME, components[i].getName());
				part.putString(AppController.TEXT, value);
			}
			else if (components[i] instanceof Container && !(components[i] instanceof DocumentPanel))
				addValues(action, (Container) components[i]);
		}
	}

	/** An option or tick box tells the main text part of its change, by its name. */
	public void itemStateChanged(ItemEvent e)
	{
		Checkbox box = (Checkbox) e.getSource();
		Component view = get(StringDecoder.decode(15306));
		if (view instanceof DocumentPanel)
			((DocumentPanel) view).changeSupport.firePropertyChange(box.getName(), !box.getState(), box.getState());
	}
}
