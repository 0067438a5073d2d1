package unnamed;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * PageController is a simple "control page" which coordinates a number of different
 * document panels.
 */
public class PageController implements PageFactory, PropertyChangeListener, Lifecycle2
{

	/**
	 * The host of this page.
	 */
	private PageContext p;
	
	/**
	 * The key of this page.
	 */
	private String k;
	
	/**
	 * The markup rendered into the panels once an option has been chosen.
	 */
	private String okey;

	/**
	 * The markup template which is filled in with the chosen option.
	 */
	private String sourcePage;
	
	/**
	 * An array of options for the source page.
	 */
	private String[] opt;

	/**
	 * An indicator for whether the panel which follows is enabled.
	 */
	private int enabled = 0;

	/**
	 * The selected option.
	 */
	private int selected = 0;
	
	/** 
	 * Instantiate a new instance of PageController.
	 */
	public PageController()
	{
	}

	/**
	 * Set up a page.
	 * @param pc The page context to work relative to.
	 * @param spec The specification string.
	 */
	public void setup(PageContext pc, String spec)
	{
		p = pc;
		String[] sp = spec.split(StringDecoder.decode(14520));
		// key, okey, sourcePage, options
		k = sp[0];
		okey = sp[1];
		sourcePage = sp[2];
		opt = sp[3].split(StringDecoder.decode(4902));
		pc.getRegistry().register(
			k.substring(1, k.indexOf(StringDecoder.decode(391))), this);
		DocumentPanel srcP = (DocumentPanel)pc.get(StringDecoder.decode(15347));
		if(srcP != null) {
			srcP.changeSupport.addPropertyChangeListener(this);
		}
		DocumentPanel dp = (DocumentPanel)pc.get(StringDecoder.decode(15306));
		dp.changeSupport.addPropertyChangeListener(this);
		refresh();
	}

	/**
	 * Set the state for the page. This causes an update in the buttons and the page.
	 * @param v The property changed.
	 */
	public void propertyChange(PropertyChangeEvent v)
	{
		String pn = v.getPropertyName();
		if(pn.startsWith(StringDecoder.decode(15407))) {
			int n = Integer.parseInt(pn.substring(StringDecoder.decode(15407).length()));
			boolean nb = ((Boolean)v.getNewValue()).booleanValue();
			if(n == 10) {
				enabled = nb ? 1 : 0;
			} else if(nb) {
				selected = n;
			}
			refresh();
		}
	}

	/**
	 * Refresh the cards.
	 */
	public void refresh()
	{
		Container cp = (Container)p.get(StringDecoder.decode(15399));
		((CardLayout)cp.getLayout()).show(cp,
			new StringBuffer(StringDecoder.decode(15399)).append(enabled).toString());
		ActionButton lpb = ((DocumentPanel)p.get(StringDecoder.decode(15306))).getEntry(100);
		if(lpb != null && selected > 0) {
			lpb.setText(
				new StringBuffer(String.valueOf(k)).append(StringDecoder.decode(509))
								.append(selected).append(StringDecoder.decode(509))
								.append(enabled).toString());
			lpb.setEnabled(true);
		}
	}

	/**
	 * Indicate that the user has selected a particular option.
	 * This renders the filled-in template and the follow-up markup
	 * into the page's panels.
	 * @param v1 The value 1.
	 * @param v2 The value 2 such that v1/v2 is a key.
	 * @param name The name of the option chosen.
	 * @return Always returns false.
	 */
	public boolean selectOption(String v1, String v2, String name)
	{
		p.getRegistry().unregister(
			k.substring(1, k.indexOf(StringDecoder.decode(391))), this);
		Container cp = (Container)p.get(StringDecoder.decode(15291));
		((CardLayout)cp.getLayout()).show(cp, StringDecoder.decode(15298));
		((DocumentPanel)p.get(StringDecoder.decode(15306))).renderMarkup(
			okey, false, false);
		String cn = opt[selected - 1];
		String key = new StringBuffer(StringDecoder.decode(533)).append(v1)
			.append(StringDecoder.decode(391)).append(v2).toString();
		String page = sourcePage.replace(StringDecoder.decode(15321), cn)
			.replace(StringDecoder.decode(15338), key);
		((DocumentPanel)p.get(StringDecoder.decode(15306))).renderMarkup(
			page, false, false);
		Component srcP = p.get(StringDecoder.decode(15347));
		if(srcP != null) {
			((DocumentPanel)srcP).renderMarkup(
				okey, false, false);
		}
		((DocumentPanel)p.get(StringDecoder.decode(15358))).renderMarkup(
			okey, false, false);
		((DocumentPanel)p.get(StringDecoder.decode(15367))).renderMarkup(
			okey, false, false);
		((DocumentPanel)p.get(StringDecoder.decode(15376))).renderMarkup(
			okey, false, false);
		// paint the panel grey.
		setBackgroundRecursive(((Container)p.get(StringDecoder.decode(15387))), Color.GRAY);
		return false;
	}

	/**
	 * Set the background colour of a specific component.
	 * @param c The component to change the background of.
	 * @param col The colour to change the background to.
	 */
	private final void setBackgroundRecursive(Container c, Color col)
	{
		c.setBackground(col);
		Component[] cx = c.getComponents();
		for(int a = 0; a < cx.length; a++) {
			if(cx[a] instanceof Container) {
				setBackgroundRecursive((Container)cx[a], col);
			} else {
				cx[a].setBackground(col);
			}
		}
	}
}
