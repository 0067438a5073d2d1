package unnamed;

import java.awt.TextArea;

/**
 * The form page: each text area of the spec gets a CharLimitWatcher that warns on its label as
 * the text nears the area's limit; the page's button sends the form (PageWindow). The spec is
 * "area¦label¦limit", once per area.
 */
public class FormPage implements PageFactory
{
	public void setup(PageContext pc, String spec)
	{
		String[] sp = spec.split(StringDecoder.decode(14520));
		for (int i = 0; i + 2 < sp.length; i += 3)
		{
			TextArea area = (TextArea) pc.get(sp[i]);
			area.addKeyListener(new CharLimitWatcher(pc.getClient(), area, pc, sp[i + 1], Integer.parseInt(sp[i + 2])));
		}
	}
}
