package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static unnamed.ChatSupport.await;

import java.awt.EventQueue;
import java.awt.Frame;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The demo mains of jChat open their windows. */
class JChatMainsTest
{
	@org.junit.jupiter.api.AfterAll
	static void closeWindows() throws Exception
	{
		ChatSupport.closeWindows();
	}

	private static void opens(String title) throws Exception
	{
		await(title, () -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isShowing() && f.getTitle().equals(title)));
	}

	@Test
	void messageFrameShowsTheDemoPopup() throws Exception
	{
		MessageFrame.main(new String[0]);
		opens("Demo");
	}

	@Test
	void popupWindowOpens() throws Exception
	{
		EventQueue.invokeAndWait(() -> PopupWindow.main(new String[0]));
		opens("Popup2");
	}

	@Test
	void tabbedPaneExampleOpens() throws Exception
	{
		EventQueue.invokeAndWait(() -> TestTabbedPaneGUI.main(new String[0]));
		opens("Tabs Example");
	}

	@Test
	void imageCacheReadsTheArchive() throws Exception
	{
		EventQueue.invokeAndWait(() -> tools.ImageCache.main(new String[0]));
		opens("ChatPanel");
		assertNotNull(new tools.ImageCache(100, "imgsj10a.zip").getImage("icon_fullChannel.gif"));
	}

	@Test
	void stringCacheHoldsTheVersionTexts()
	{
		assertEquals("NetChat - Java ChatApplet V9.0afi", StringCache.getString(18717));
	}
}
