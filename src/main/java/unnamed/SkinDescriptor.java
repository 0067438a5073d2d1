/*
 * Keeps the latest versioned parts of one named page: a list of tab keys, four Spec parts, and a
 * content Spec with its version for each tab. update reads five version numbers from a message
 * header. It replaces a part only when that part's version differs and the message carries an
 * entry for it. Before comparing, it swaps in the stored content of the tab the message names, and
 * afterwards it stores that content back. Every access to the parts is synchronized on the
 * instance, and update reports whether any version moved.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class SkinDescriptor
{
	public final String name;
	private int listVersion;
	private int topVersion;
	private int bottomVersion;
	private int leftVersion;
	private int rightVersion;
	private List list;
	private Spec image1;
	private Spec image2;
	private Spec image3;
	private Spec image4;
	/** The content part and its version of each tab (key) of the list. */
	private final Hashtable contents = new Hashtable();
	/**
	 * A tab missing from this table reads as version 0.
	 */
	private final Hashtable contentVersions = new Hashtable();
	
	public SkinDescriptor(String value)
	{
		this.name = value;
		this.listVersion = 0;
		this.topVersion = 0;
		this.bottomVersion = 0;
		this.leftVersion = 0;
		this.rightVersion = 0;
		this.list = new ArrayList();
		this.image1 = null;
		this.image2 = null;
		this.image3 = null;
		this.image4 = null;		
	}
	
	public synchronized boolean update(ConfigNode msg)
	{
		ConfigNode header = msg.getChild(StringTable.lookup(8289));
		// A header with an empty value for this entry makes the whole message a no-op that returns
		// false.
		if (header.getString(StringTable.lookup(8302)).length() == 0) return false;
		ConfigNode text = msg.getChild(StringTable.lookup(8109));
		int newListVersion  = header.getInt(StringTable.lookup(8308));
		int newTopVersion  = header.getInt(StringTable.lookup(8321));
		int newBottomVersion  = header.getInt(StringTable.lookup(8336));
		int newLeftVersion  = header.getInt(StringTable.lookup(8355));
		int newRightVersion  = header.getInt(StringTable.lookup(8376));
		// the content part is the one of the tab the message names
		String tab = msg.getNode(AppController.PAGE_DATA).getNode(AppController.SELECTED_TAB).getString(AppController.TAB_NAME);
		// The content part is then compared with what this tab last received, not with the tab
		// handled before. A tab never seen starts at version 0 with null content.
		this.bottomVersion = getContentVersion(tab);
		this.image2 = getContent(tab);
		// The snapshot is taken after the tab swap, so moving to another tab alone does not count
		// as a change.
		int[] oldVersions = versions();
		
		// The list is replaced wholesale whenever the version differs, higher or lower, and may
		// end up empty.
		if (this.listVersion != newListVersion)
		{
			this.list.clear();
			for (Iterator i = text.getChild(StringTable.lookup(8120)).getList(StringTable.lookup(8128)).iterator(); i.hasNext(); )
			{
				String value = (String)i.next(); 
				this.list.add(value);
			}
			this.listVersion = newListVersion;
		}
		// When the message has no entry for a part, its version is left as it was, so a later
		// message with the same version still applies it. Only the first entry is parsed.
		if (this.topVersion != newTopVersion && text.getChild(StringTable.lookup(8141)).getList(StringTable.lookup(645)).size() > 0)
		{
			this.image1 = Spec.parse((ConfigNode)text.getChild(StringTable.lookup(8141)).getList(StringTable.lookup(645)).get(0));
			this.topVersion = newTopVersion;
		}
		if (this.bottomVersion != newBottomVersion && text.getChild(StringTable.lookup(8179)).getList(StringTable.lookup(645)).size() > 0)
		{
			this.image2 = Spec.parse((ConfigNode)text.getChild(StringTable.lookup(8179)).getList(StringTable.lookup(645)).get(0));
			this.bottomVersion = newBottomVersion;
		}
		if (this.leftVersion != newLeftVersion && text.getChild(StringTable.lookup(8199)).getList(StringTable.lookup(645)).size() > 0)
		{
			this.image3 = Spec.parse((ConfigNode)text.getChild(StringTable.lookup(8199)).getList(StringTable.lookup(645)).get(0));
			this.leftVersion = newLeftVersion;
		}
		if (this.rightVersion != newRightVersion && text.getChild(StringTable.lookup(8267)).getList(StringTable.lookup(645)).size() > 0)
		{
			this.image4 = Spec.parse((ConfigNode)text.getChild(StringTable.lookup(8267)).getList(StringTable.lookup(645)).get(0));
			this.rightVersion = newRightVersion;
		}
		// Null content is not stored because Hashtable rejects null values; the version is stored
		// regardless.
		if (this.image2 != null)
			this.contents.put(tab, this.image2);
		this.contentVersions.put(tab, new Integer(this.bottomVersion));
		// Example: versions {2,5,0,1,1} before, and a message that raises only top to 6 with an
		// entry, yields {2,6,0,1,1}, so the result is true.
		return !Arrays.equals(versions(), oldVersions);
	}

	private final int[] versions()
	{
		return new int[] { this.listVersion, this.topVersion, this.bottomVersion, this.leftVersion, this.rightVersion };
	}
	
	public synchronized int getListVersion()
	{
		return this.listVersion;
	}

	public synchronized int getTopVersion()
	{
		return this.topVersion;
	}

	public synchronized int getBottomVersion()
	{
		return this.bottomVersion;
	}

	public synchronized int getLeftVersion()
	{
		return this.leftVersion;
	}

	public synchronized int getRightVersion()
	{
		return this.rightVersion;
	}

	/**
	 * Returns the live list, which update clears and refills; getItemKeys returns a copy instead.
	 */
	public synchronized List getList()
	{
		return this.list;
	}

	public synchronized Spec getImage1()
	{
		return this.image1;
	}

	public synchronized Spec getImage2()
	{
		return this.image2;
	}

	public synchronized Spec getImage3()
	{
		return this.image3;
	}

	public synchronized Spec getImage4()
	{
		return this.image4;
	}

	// the page entry as the page window (009 NavigationFrame) and its store (001 WindowRegistry, MapProfileStore)
	// read it: the list of tabs (keys; "parent/sub" is a sub-item), the header, left and right parts, and the content
	// part of each tab, each with its version

	public synchronized Collection getItemKeys()
	{
		return new ArrayList(this.list);
	}

	public boolean isSubItem(String key)
	{
		// A slash at index 0 does not make a sub-item.
		return key.indexOf('/') > 0;
	}

	public String getParentKey(String key)
	{
		// A key without a slash makes substring throw StringIndexOutOfBoundsException.
		return key.substring(0, key.indexOf('/'));
	}

	public synchronized int getHeaderVersion()
	{
		return this.topVersion;
	}

	public synchronized Spec getHeader()
	{
		return this.image1;
	}

	public synchronized Spec getLeftPanel()
	{
		return this.image3;
	}

	public synchronized Spec getRightPanel()
	{
		return this.image4;
	}

	public synchronized int getContentVersion(String key)
	{
		Integer version = key == null ? null : (Integer)this.contentVersions.get(key);
		return version == null ? 0 : version.intValue();
	}

	public synchronized Spec getContent(String key)
	{
		return key == null ? null : (Spec)this.contents.get(key);
	}

	/** The link the content of a tab offers beside the list, or null. */
	public synchronized String getCaption(String key)
	{
		Spec content = getContent(key);
		return content == null ? null : content.caption;
	}

	/** The page's parts, once the server has sent them; null before. */
	public synchronized List getDisplayData()
	{
		// 0 is the constructor's initial list version, so a message that carries list version 0
		// also leaves this null.
		return this.listVersion != 0 ? this.list : null;
	}

	// the versions the page's request carries (list, top, left, the tab's content, right)

	public int getLevel()
	{
		return getListVersion();
	}

	public int getPrestige()
	{
		return getTopVersion();
	}

	public int getPrivacy()
	{
		return getLeftVersion();
	}

	public int getRecent(String key)
	{
		// Returns 0 for a null or unknown key.
		return getContentVersion(key);
	}

	public int getItems()
	{
		return getRightVersion();
	}
}
