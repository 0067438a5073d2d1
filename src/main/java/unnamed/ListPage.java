package unnamed;

import java.awt.List;

/**
 * The list page: fills the list parts of the page with their entries; a button of the page sends
 * the page's action with each list's selected entry (PageWindow). The spec is "list¦entry,entry,...",
 * once per list.
 */
public class ListPage implements PageFactory
{
	public void setup(PageContext pc, String spec)
	{
		String[] sp = spec.split(StringDecoder.decode(14520));
		for (int i = 0; i + 1 < sp.length; i += 2)
		{
			List list = (List) pc.get(sp[i]);
			list.removeAll();
			String[] entries = sp[i + 1].split(StringDecoder.decode(4902));
			for (int j = 0; j < entries.length; j++)
				list.add(entries[j]);
		}
	}
}
