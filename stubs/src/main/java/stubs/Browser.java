package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.Start;

/**
 * Stand-in for the web browser and the page that hold the client's applet (there is no applet
 * browser any more): an AppletStub and AppletContext with the parameters of its command line
 * and a local folder as code base, images and sounds read from it, documents and status lines
 * printed. It creates Start, calls init and start, shows the applet in a frame, and calls stop
 * and destroy when the frame closes. It plays the page: each line of its standard input names
 * one of Start's public calls with its arguments, e.g. "tryAutoLogin Anna geheim", and it prints
 * the call's result.
 *
 * The page's JavaScript window is a ScriptWindow; its applet has the id of the parameter id
 * (default chatapplet).
 *
 * Usage: Browser [name=value ...]   e.g. host=127.0.0.1 port=4711 codebase=src/main/webapp
 */
public class Browser implements AppletStub, AppletContext
{
	private final Map<String, String> parameters = new HashMap<>();
	private final URL codeBase;
	private final Start applet = new Start();
	private final Frame frame = new Frame("Plauderwelt");
	private volatile boolean closed;
	/** Whether closing the frame ends the program (the browser of the command line). */
	private boolean exitOnClose;

	public Browser(String... arguments) throws MalformedURLException
	{
		for (String argument : arguments)
		{
			int at = argument.indexOf('=');
			parameters.put(argument.substring(0, at), argument.substring(at + 1));
		}
		codeBase = new File(parameters.getOrDefault("codebase", ".")).getAbsoluteFile().toURI().toURL();
	}

	/** Starts the applet in its frame: setStub, init, start, shown. */
	public Start open()
	{
		applet.setStub(this);
		applet.window = new ScriptWindow(applet, parameters.getOrDefault("id", "chatapplet"), codeBase);
		applet.init();
		applet.start();
		frame.add(applet);
		frame.setSize(Integer.parseInt(parameters.getOrDefault("width", "640")), Integer.parseInt(parameters.getOrDefault("height", "120")));
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				close();
			}
		});
		frame.setVisible(true);
		return applet;
	}

	/** What closing the frame does: stop, destroy, the frame gone. */
	public synchronized void close()
	{
		if (closed)
			return;
		closed = true;
		applet.stop();
		applet.destroy();
		frame.dispose();
		if (exitOnClose)
			System.exit(0);
	}

	public Frame getFrame()
	{
		return frame;
	}

	/** Plays one line of the page: calls the public method of Start it names; the result, or "" for none. */
	public String call(String line) throws Exception
	{
		String[] words = line.trim().split("\\s+");
		for (Method method : Start.class.getMethods())
			if (method.getName().equals(words[0]) && method.getParameterCount() == words.length - 1)
			{
				Object[] arguments = new Object[words.length - 1];
				System.arraycopy(words, 1, arguments, 0, arguments.length);
				try
				{
					Object result = method.invoke(applet, arguments);
					return result == null ? "" : result.toString();
				}
				catch (InvocationTargetException e)
				{
					throw (Exception) e.getCause();
				}
			}
		throw new NoSuchMethodException(line);
	}

	public static void main(String[] args) throws Exception
	{
		Browser browser = new Browser(args);
		browser.exitOnClose = true;
		browser.open();
		BufferedReader page = new BufferedReader(new InputStreamReader(System.in));
		for (String line = page.readLine(); line != null; line = page.readLine())
			if (!line.isBlank())
				try
				{
					System.out.println("> " + browser.call(line));
				}
				catch (Exception e)
				{
					System.out.println("> " + e);
				}
		Thread.currentThread().join();
	}

	// AppletStub

	public boolean isActive()
	{
		return !closed;
	}

	public URL getDocumentBase()
	{
		return codeBase;
	}

	public URL getCodeBase()
	{
		return codeBase;
	}

	public String getParameter(String name)
	{
		return parameters.get(name);
	}

	public AppletContext getAppletContext()
	{
		return this;
	}

	public void appletResize(int width, int height)
	{
		frame.setSize(width, height);
	}

	// AppletContext

	public AudioClip getAudioClip(URL url)
	{
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url)
	{
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name)
	{
		return applet;
	}

	public Enumeration<Applet> getApplets()
	{
		return Collections.enumeration(Collections.singletonList((Applet) applet));
	}

	public void showDocument(URL url)
	{
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target)
	{
		System.out.println("document " + url + " in " + target);
	}

	public void showStatus(String status)
	{
		System.out.println("status " + status);
	}

	private final Map<String, InputStream> streams = new HashMap<>();

	public void setStream(String key, InputStream stream) throws IOException
	{
		streams.put(key, stream);
	}

	public InputStream getStream(String key)
	{
		return streams.get(key);
	}

	public Iterator<String> getStreamKeys()
	{
		return streams.keySet().iterator();
	}
}
