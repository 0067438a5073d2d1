package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

import unnamed.Start;

/**
 * Stand-in for the JavaScript window of the page that holds the applet (JSObject.getWindow is
 * gone from JDK 17, and there is no browser): the window that JsImageCache talks to. It is no
 * JavaScript engine; it runs the statements the applet sends and the page's image cache,
 * imgcache.js at the code base, whose functions it carries out itself:
 *
 * - typeof NAME=='type' (or !=): whether NAME is undefined, an object or a function;
 * - a script element whose src is appended to the head: the script is loaded if its file is
 *   there; imgcache.js defines ImgCache;
 * - ImgCache.install(window): defines window.requestImage and window.imgState;
 * - ImgCache.applet=document.getElementById('id'), ImgCache.base='address', ImgCache.start():
 *   the state becomes 1, or 401 when the page holds no applet of that id, 402 when the
 *   address lies outside the page's site;
 * - imgState(poll): the state; requestImage(address, async): reads the image file and hands it
 *   to the applet's resourceLoaded as a string, each byte b as the character b+33, or '=' and
 *   b+62 (b-194 from 194 up) where that character would be '=' or beyond '~'; a file that is
 *   not there as the number 404.
 * A line starting with // is a comment.
 */
public class ScriptWindow extends JSObject
{
	private static final Pattern TYPEOF = Pattern.compile("typeof\\s+([\\w.]+)\\s*([=!]=)\\s*'(\\w+)'");
	private static final Pattern ASSIGN = Pattern.compile("([\\w.]+)\\s*=\\s*(.*)");
	private static final Pattern QUOTED = Pattern.compile("'([^']*)'");

	private final Start applet;
	private final String appletId;
	private final URL documentBase;
	/** The page's names: "object" or "function" by name. */
	private final Map<String, String> names = new HashMap<>();
	private final Map<String, Object> members = new HashMap<>();
	private String scriptSource;
	private Start cacheApplet;
	private String cacheBase;
	private int state;

	public ScriptWindow(Start applet, String appletId, URL documentBase)
	{
		this.applet = applet;
		this.appletId = appletId;
		this.documentBase = documentBase;
	}

	public synchronized Object eval(String script) throws JSException
	{
		Object value = null;
		for (String line : script.split("\n"))
			if (!line.trim().startsWith("//"))
				for (String statement : line.split(";"))
					if (!statement.isBlank())
						value = run(statement.trim());
		return value;
	}

	private Object run(String statement)
	{
		Matcher typeOf = TYPEOF.matcher(statement);
		if (typeOf.matches())
		{
			String type = names.getOrDefault(typeOf.group(1).replaceFirst("^window\\.", ""), "undefined");
			return Boolean.valueOf(type.equals(typeOf.group(3)) == typeOf.group(2).equals("=="));
		}
		statement = statement.replaceFirst("^var\\s+", "");
		if (statement.endsWith(".appendChild(s)"))
		{
			load(scriptSource);
			return null;
		}
		if (statement.equals("ImgCache.install(window)"))
		{
			defined("ImgCache");
			names.put("requestImage", "function");
			names.put("imgState", "function");
			return null;
		}
		if (statement.equals("ImgCache.start()"))
		{
			defined("ImgCache");
			state = cacheApplet == null ? 401 : cacheBase == null || !cacheBase.startsWith(documentBase.toString()) ? 402 : 1;
			return null;
		}
		Matcher assign = ASSIGN.matcher(statement);
		if (!assign.matches())
			throw new JSException("unsupported statement: " + statement);
		Matcher quoted = QUOTED.matcher(assign.group(2));
		String text = quoted.find() ? quoted.group(1) : null;
		switch (assign.group(1))
		{
			case "s.src":
				scriptSource = text;
				break;
			case "ImgCache.applet":
				defined("ImgCache");
				cacheApplet = appletId.equals(text) ? applet : null;
				break;
			case "ImgCache.base":
				defined("ImgCache");
				cacheBase = text;
				break;
			default:
				members.put(assign.group(1), text);
		}
		return null;
	}

	private void defined(String name)
	{
		if (!names.containsKey(name))
			throw new JSException(name + " is not defined");
	}

	/** Loads a script of the page: imgcache.js defines ImgCache; a file that is not there defines nothing. */
	private void load(String source)
	{
		try (InputStream in = new URL(documentBase, source).openStream())
		{
			in.readAllBytes();
			if (source.endsWith("/imgcache.js") || source.equals("imgcache.js"))
				names.put("ImgCache", "object");
		}
		catch (IOException e)
		{
			System.out.println("script not loaded: " + source);
		}
	}

	public synchronized Object call(String name, Object[] args) throws JSException
	{
		if (!"function".equals(names.get(name)))
			throw new JSException(name + " is not a function");
		if (name.equals("imgState"))
			return Double.valueOf(state);
		if (state != 1)
			throw new JSException("image cache not started");
		String address = (String) args[0];
		Thread request = new Thread(() -> cacheApplet.resourceLoaded(address, fetch(address)), "requestImage");
		request.setDaemon(true);
		request.start();
		return null;
	}

	/** The escaped bytes of the image file, or the number 404 when it is not there. */
	private static Object fetch(String address)
	{
		try (InputStream in = new URL(address).openStream())
		{
			return escape(in.readAllBytes());
		}
		catch (IOException e)
		{
			return Double.valueOf(404);
		}
	}

	public static String escape(byte[] data)
	{
		StringBuilder text = new StringBuilder(data.length);
		for (byte value : data)
		{
			int b = value & 0xff;
			char plain = (char) (b + 33);
			if (plain != '=' && plain <= '~')
				text.append(plain);
			else
				text.append('=').append((char) (b < 194 ? b + 62 : b - 194));
		}
		return text.toString();
	}

	public Object getMember(String name) throws JSException
	{
		return members.get(name);
	}

	public void setMember(String name, Object value) throws JSException
	{
		members.put(name, value);
	}

	public void removeMember(String name) throws JSException
	{
		members.remove(name);
	}

	public Object getSlot(int index) throws JSException
	{
		return members.get(String.valueOf(index));
	}

	public void setSlot(int index, Object value) throws JSException
	{
		members.put(String.valueOf(index), value);
	}
}
