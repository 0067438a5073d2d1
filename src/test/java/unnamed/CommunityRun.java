package unnamed;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

import stubs.Browser;
import stubs.CommunityServer;

/**
 * The community stand-in on loopback for each test, with the browsers the test opened against it;
 * all are closed after the test. A test class registers it with @RegisterExtension.
 */
final class CommunityRun implements BeforeEachCallback, AfterEachCallback
{
	private final String[] channels;
	private final List<Browser> browsers = new ArrayList<>();
	CommunityServer server;

	CommunityRun(String... channels)
	{
		this.channels = channels;
	}

	public void beforeEach(ExtensionContext context) throws Exception
	{
		server = new CommunityServer(0, channels);
		new Thread(server::run).start();
	}

	public void afterEach(ExtensionContext context) throws Exception
	{
		for (Browser browser : browsers)
			EventQueue.invokeAndWait(browser::close);
		browsers.clear();
		server.close();
		ChatSupport.closeWindows();
	}

	/** A browser with the client started in it, connected to the server; more parameters after host and port. */
	Browser browser(String... parameters) throws Exception
	{
		List<String> all = new ArrayList<>(List.of("host=127.0.0.1", "port=" + server.getPort()));
		all.addAll(Arrays.asList(parameters));
		Browser browser = new Browser(all.toArray(new String[0]));
		browsers.add(browser);
		EventQueue.invokeAndWait(browser::open);
		return browser;
	}
}
