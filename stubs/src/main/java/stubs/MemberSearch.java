package stubs;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.ConfigNode;

/**
 * The member search of the community server stand-in: the answers to the search window (008) of
 * its members, computed from what the client sends. The community stand-in registers the members,
 * hands this the search's messages and the search channel's "/w NAME" command, tells it who comes
 * online and who opens the search, and joins ELEMENTS into its protocol's tree (MessageServer.tree).
 *
 * A search (MEMBER_SEARCH) keeps the members that fit the criteria: the age range, the gender, one
 * of the reasons they look for, one of the tags, a photo where asked, nearby (50 km) and new
 * members (under 500 online minutes) left out where asked; members who chose "never" are not
 * found. They are sorted by the fit (the share of the asked reasons and tags they have), the
 * distance, the age or the newest first, after singles, nearby or new members where those are
 * preferred. The first page (END_INDEX members) is sent, the others on request.
 */
public class MemberSearch
{
	/** The search's elements of the community protocol, as MessageServer.tree reads them. */
	public static final String[] ELEMENTS = {
		"MEMBER_SEARCH:SEARCH_CRITERIA RESULT_SORT_MODE END_INDEX",
		"SEARCH_CRITERIA:AGE_FROM AGE_TO GENDER [SEARCH_REASON] [TAGS] [SEARCH_OPTION] SHOW_NEARBY_MEMBERS SHOW_NEW_MEMBERS SEXUAL_ORIENTATION [FOUND_BY_CONDITIONS]",
		"AGE_FROM:byte", "AGE_TO:byte", "GENDER:byte",
		"SEARCH_REASON:enum TALKING FRIENDSHIP FLIRT MEETING WEDDING CASUAL_CONTACT",
		"TAGS:string",
		"SEARCH_OPTION:enum PHOTO_REQUIRED PREFER_SINGLES",
		"SHOW_NEARBY_MEMBERS:byte", "SHOW_NEW_MEMBERS:byte", "SEXUAL_ORIENTATION:byte",
		"FOUND_BY_CONDITIONS:enum FOUND_IF_LONG_TIME_MEMBER FOUND_IF_CROSS_MATCH FOUND_IF_SEARCHING NEVER OFTEN",
		"RESULT_SORT_MODE:byte", "START_INDEX:short", "END_INDEX:short",
		"SEARCH_RESULT_REQUEST:START_INDEX END_INDEX",
		"SEARCH_RESULT:IS_NEW_SEARCH [MEMBER] RESULT_OFFSET TOTAL_RESULT_COUNT",
		"IS_NEW_SEARCH:bool", "RESULT_OFFSET:short", "TOTAL_RESULT_COUNT:int",
		"MEMBER:NICK AGE GENDER MATCHING DISTANCE [TAGS] IMAGE IS_ONLINE HAS_PHOTOS",
		"NICK:string", "AGE:byte", "MATCHING:short", "DISTANCE:int", "IMAGE:string", "IS_ONLINE:bool", "HAS_PHOTOS:bool",
		"ONLINE_REQUEST:", "ONLINE_LIST:[MEMBER]", "ONLINE_STATUS:[STATUS_LIST]", "STATUS_LIST:NICK IS_ONLINE",
		"ONLINE_LIST_UPDATE:REMOVED_MEMBERS ADDED_MEMBERS", "REMOVED_MEMBERS:[NICK]", "ADDED_MEMBERS:[MEMBER]",
		"GET_POPULAR_TAGS:", "POPULAR_TAGS:[TAGS]",
		"MEMBER_DETAILS:NICK PROFILE_TEXT HAS_PHOTOS", "PROFILE_TEXT:string",
		"SAVE_SEARCH_CRITERIA:SEARCH_CRITERIA",
	};

	/** A member as the search knows it. */
	private static final class Member
	{
		String nick, motto, profile;
		int age, gender, distance, minutes, since;
		Vector reasons, tags;
		boolean photo, single, online;
	}

	private final MessageServer server;
	private final Vector members = new Vector();
	/** The clients' last results (MEMBER nodes) by client. */
	private final Hashtable results = new Hashtable();
	/** The criteria the members stored on closing the search, by nick in lower case. */
	private final Hashtable stored = new Hashtable();
	/** The clients that show the online list. */
	private final Vector watchers = new Vector();

	public MemberSearch(MessageServer server)
	{
		this.server = server;
	}

	/**
	 * Registers a member from a line "nick|age|gender (w, m or -)|reasons|tags|photo|single|distance
	 * in km (-1: unknown)|online minutes|motto|profile text", the reasons and tags separated by
	 * commas, photo and single given as "yes" or "no".
	 */
	public synchronized void addMember(String line)
	{
		String[] fields = line.split("\\|", -1);
		Member member = new Member();
		member.nick = fields[0];
		member.age = Integer.parseInt(fields[1]);
		member.gender = "-wm".indexOf(fields[2]);
		member.reasons = words(fields[3]);
		member.tags = words(fields[4]);
		member.photo = fields[5].equals("yes");
		member.single = fields[6].equals("yes");
		member.distance = Integer.parseInt(fields[7]);
		member.minutes = Integer.parseInt(fields[8]);
		member.motto = fields[9];
		member.profile = fields[10];
		member.since = members.size();
		members.addElement(member);
	}

	private static Vector words(String list)
	{
		Vector words = new Vector();
		String[] parts = list.split(",");
		for (int i = 0; i < parts.length; i++)
			if (parts[i].trim().length() > 0)
				words.addElement(parts[i].trim());
		return words;
	}

	/** Answers a search message of a member's client; false for any other message. */
	public synchronized boolean received(MessageServer.Client client, String nick, ConfigNode message) throws IOException
	{
		if (message.isType("MEMBER_SEARCH"))
			search(client, nick, message);
		else if (message.isType("SEARCH_RESULT_REQUEST"))
			sendPage(client, false, message.getInt("START_INDEX"), message.getInt("END_INDEX"));
		else if (message.isType("GET_POPULAR_TAGS"))
			sendPopularTags(client);
		else if (message.isType("ONLINE_REQUEST"))
		{
			ConfigNode list = server.createNode("ONLINE_LIST");
			for (int i = 0; i < members.size(); i++)
				if (((Member) members.elementAt(i)).online)
					fill(list.createNode("MEMBER"), (Member) members.elementAt(i), 100);
			watchers.addElement(client);
			client.send(list);
		}
		else if (message.isType("SAVE_SEARCH_CRITERIA"))
			stored.put(nick.toLowerCase(), message.getChild("SEARCH_CRITERIA"));
		else
			return false;
		return true;
	}

	/** Answers the search channel's command "/w NAME" with the member's details; false for other commands and names. */
	public synchronized boolean command(MessageServer.Client client, String command) throws IOException
	{
		Member member = command.startsWith("/w ") ? find(command.substring(3).trim()) : null;
		if (member == null)
			return false;
		ConfigNode details = server.createNode("MEMBER_DETAILS");
		details.putString("NICK", member.nick);
		details.putString("PROFILE_TEXT", member.profile);
		details.put("HAS_PHOTOS", Boolean.valueOf(member.photo));
		client.send(details);
		return true;
	}

	/** A member opens the search: the client gets the criteria stored on the last close, if any. */
	public synchronized void opened(MessageServer.Client client, String nick) throws IOException
	{
		ConfigNode criteria = (ConfigNode) stored.get(nick.toLowerCase());
		if (criteria != null)
			client.send(criteria);
	}

	/**
	 * A member came online or went: the clients showing the online list get the change, those whose
	 * results hold the member its new status.
	 */
	public synchronized void setOnline(String nick, boolean online) throws IOException
	{
		Member member = find(nick);
		if (member == null || member.online == online)
			return;
		member.online = online;
		ConfigNode update = server.createNode("ONLINE_LIST_UPDATE");
		if (online)
			fill(update.createNode("ADDED_MEMBERS").createNode("MEMBER"), member, 100);
		else
			update.createNode("REMOVED_MEMBERS").put("NICK", member.nick);
		for (int i = 0; i < watchers.size(); i++)
			((MessageServer.Client) watchers.elementAt(i)).send(update);
		for (Enumeration e = results.keys(); e.hasMoreElements();)
		{
			MessageServer.Client client = (MessageServer.Client) e.nextElement();
			Vector found = (Vector) results.get(client);
			for (int i = 0; i < found.size(); i++)
				if (((ConfigNode) found.elementAt(i)).getString("NICK").equalsIgnoreCase(nick))
				{
					((ConfigNode) found.elementAt(i)).put("IS_ONLINE", Boolean.valueOf(online));
					ConfigNode status = server.createNode("ONLINE_STATUS");
					ConfigNode entry = status.createNode("STATUS_LIST");
					entry.putString("NICK", member.nick);
					entry.put("IS_ONLINE", Boolean.valueOf(online));
					client.send(status);
				}
		}
	}

	/** The client has gone. */
	public synchronized void left(MessageServer.Client client)
	{
		results.remove(client);
		watchers.removeElement(client);
	}

	private Member find(String nick)
	{
		for (int i = 0; i < members.size(); i++)
			if (((Member) members.elementAt(i)).nick.equalsIgnoreCase(nick))
				return (Member) members.elementAt(i);
		return null;
	}

	private void search(MessageServer.Client client, String nick, ConfigNode request) throws IOException
	{
		ConfigNode criteria = request.getChild("SEARCH_CRITERIA");
		Vector reasons = criteria.getList("SEARCH_REASON"), tags = criteria.getList("TAGS");
		Vector options = criteria.getList("SEARCH_OPTION");
		final int nearby = criteria.getByte("SHOW_NEARBY_MEMBERS"), fresh = criteria.getByte("SHOW_NEW_MEMBERS");
		int gender = criteria.getByte("GENDER");
		final Hashtable fit = new Hashtable();
		Vector found = new Vector();
		for (int i = 0; i < members.size(); i++)
		{
			Member member = (Member) members.elementAt(i);
			ConfigNode own = (ConfigNode) stored.get(member.nick.toLowerCase());
			if (member.nick.equalsIgnoreCase(nick) || member.age < criteria.getByte("AGE_FROM")
				|| member.age > criteria.getByte("AGE_TO") || gender != 0 && member.gender != gender
				|| shared(reasons, member.reasons) == 0 && reasons.size() > 0
				|| shared(tags, member.tags) == 0 && tags.size() > 0
				|| options.contains("PHOTO_REQUIRED") && !member.photo
				|| nearby == 2 && isNear(member) || fresh == 2 && isNew(member)
				|| own != null && own.getList("FOUND_BY_CONDITIONS").contains("NEVER"))
				continue;
			int asked = reasons.size() + tags.size();
			fit.put(member, Integer.valueOf(asked == 0 ? 100 : 100 * (shared(reasons, member.reasons) + shared(tags, member.tags)) / asked));
			found.addElement(member);
		}
		final boolean singles = options.contains("PREFER_SINGLES");
		final int sort = request.getByte("RESULT_SORT_MODE");
		Collections.sort(found, new Comparator()
		{
			public int compare(Object first, Object second)
			{
				Member a = (Member) first, b = (Member) second;
				int order = singles && a.single != b.single ? (a.single ? -1 : 1)
					: nearby == 1 && isNear(a) != isNear(b) ? (isNear(a) ? -1 : 1)
					: fresh == 1 && isNew(a) != isNew(b) ? (isNew(a) ? -1 : 1) : 0;
				if (order != 0)
					return order;
				if (sort == 1)
					return distance(a) - distance(b);
				if (sort == 2)
					return a.age - b.age;
				if (sort == 3)
					return b.since - a.since;
				return ((Integer) fit.get(b)).intValue() - ((Integer) fit.get(a)).intValue();
			}
		});
		Vector nodes = new Vector();
		for (int i = 0; i < found.size(); i++)
		{
			ConfigNode node = server.createNode("MEMBER");
			fill(node, (Member) found.elementAt(i), ((Integer) fit.get(found.elementAt(i))).intValue());
			nodes.addElement(node);
		}
		results.put(client, nodes);
		sendPage(client, true, 0, request.getInt("END_INDEX"));
	}

	private static int shared(Vector asked, Vector had)
	{
		int count = 0;
		for (int i = 0; i < asked.size(); i++)
			for (int j = 0; j < had.size(); j++)
				if (((String) asked.elementAt(i)).equalsIgnoreCase((String) had.elementAt(j)))
					count++;
		return count;
	}

	private static boolean isNear(Member member)
	{
		return member.distance >= 0 && member.distance <= 50;
	}

	private static boolean isNew(Member member)
	{
		return member.minutes < 500;
	}

	/** The distance for sorting: unknown ones last. */
	private static int distance(Member member)
	{
		return member.distance < 0 ? Integer.MAX_VALUE / 2 : member.distance;
	}

	private void fill(ConfigNode node, Member member, int fit)
	{
		node.putString("NICK", member.nick);
		node.put("AGE", Byte.valueOf((byte) member.age));
		node.put("GENDER", Byte.valueOf((byte) member.gender));
		node.put("MATCHING", Short.valueOf((short) fit));
		node.putInt("DISTANCE", member.distance);
		for (int i = 0; i < member.tags.size(); i++)
			node.put("TAGS", member.tags.elementAt(i));
		node.putString("IMAGE", member.motto);
		node.put("IS_ONLINE", Boolean.valueOf(member.online));
		node.put("HAS_PHOTOS", Boolean.valueOf(member.photo));
	}

	/** Sends the results from start to end (exclusive) of the client's last search. */
	private void sendPage(MessageServer.Client client, boolean newSearch, int start, int end) throws IOException
	{
		Vector found = (Vector) results.get(client);
		if (found == null)
			return;
		ConfigNode page = server.createNode("SEARCH_RESULT");
		page.put("IS_NEW_SEARCH", Boolean.valueOf(newSearch));
		for (int i = Math.max(0, start); i < Math.min(end, found.size()); i++)
			page.put("MEMBER", found.elementAt(i));
		page.put("RESULT_OFFSET", Short.valueOf((short) start));
		page.putInt("TOTAL_RESULT_COUNT", found.size());
		client.send(page);
	}

	/** The 40 tags most members have, the most frequent first. */
	private void sendPopularTags(MessageServer.Client client) throws IOException
	{
		final Hashtable counts = new Hashtable();
		for (int i = 0; i < members.size(); i++)
		{
			Vector tags = ((Member) members.elementAt(i)).tags;
			for (int j = 0; j < tags.size(); j++)
			{
				String tag = ((String) tags.elementAt(j)).toLowerCase();
				Integer count = (Integer) counts.get(tag);
				counts.put(tag, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
			}
		}
		Vector tags = new Vector(counts.keySet());
		Collections.sort(tags, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				int order = ((Integer) counts.get(b)).intValue() - ((Integer) counts.get(a)).intValue();
				return order != 0 ? order : ((String) a).compareTo((String) b);
			}
		});
		ConfigNode popular = server.createNode("POPULAR_TAGS");
		for (int i = 0; i < Math.min(40, tags.size()); i++)
			popular.put("TAGS", tags.elementAt(i));
		client.send(popular);
	}
}
