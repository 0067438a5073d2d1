import java.util.ArrayList;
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
	
	public synchronized void update(Message msg)
	{
		Message header = msg.get(StringTable.lookup(8289));
		if (!header.contains(StringTable.lookup(8302))) return;
		Message text = msg.get(StringTable.lookup(8109));
		int newListVersion  = header.getInt(StringTable.lookup(8308));
		int newTopVersion  = header.getInt(StringTable.lookup(8321));
		int newBottomVersion  = header.getInt(StringTable.lookup(8336));
		int newLeftVersion  = header.getInt(StringTable.lookup(8355));
		int newRightVersion  = header.getInt(StringTable.lookup(8376));
		
		if (this.listVersion != newListVersion)
		{
			this.list.clear();
			for (Iterator i = text.get(StringTable.lookup(8120)).getAll(StringTable.lookup(8128)).iterator(); i.hasNext(); )
			{
				String value = (String)i.next(); 
				this.list.add(value);
			}
			this.listVersion = newListVersion;
		}
		if (this.topVersion != newTopVersion && text.get(StringTable.lookup(8141)).getAll(StringTable.lookup(645)).size() > 0)
		{
			this.image1 = Spec.parse((Message)text.get(StringTable.lookup(8141)).getAll(StringTable.lookup(645)).get(0));
			this.topVersion = newTopVersion;
		}
		if (this.bottomVersion != newBottomVersion && text.get(StringTable.lookup(8179)).getAll(StringTable.lookup(645)).size() > 0)
		{
			this.image2 = Spec.parse((Message)text.get(StringTable.lookup(8179)).getAll(StringTable.lookup(645)).get(0));
			this.bottomVersion = newBottomVersion;
		}
		if (this.leftVersion != newLeftVersion && text.get(StringTable.lookup(8199)).getAll(StringTable.lookup(645)).size() > 0)
		{
			this.image3 = Spec.parse((Message)text.get(StringTable.lookup(8199)).getAll(StringTable.lookup(645)).get(0));
			this.leftVersion = newLeftVersion;
		}
		if (this.rightVersion != newRightVersion && text.get(StringTable.lookup(8267)).getAll(StringTable.lookup(645)).size() > 0)
		{
			this.image4 = Spec.parse((Message)text.get(StringTable.lookup(8267)).getAll(StringTable.lookup(645)).get(0));
			this.rightVersion = newRightVersion;
		}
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
}
