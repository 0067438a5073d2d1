package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ChatSupport.await;
import static unnamed.ChatSupport.onEdt;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The chart and vector helpers (002): BarChartPanel in a real window, DoubleVector's rules, LineSegment. */
class ChartAndVectorTest
{
	private final List<Integer> labelIds = new CopyOnWriteArrayList<>();
	private final List<String> commands = new CopyOnWriteArrayList<>();
	private Frame frame;
	private BarChartPanel chart;

	@AfterEach
	void close() throws Exception
	{
		if (frame != null)
			onEdt(() -> frame.dispose());
	}

	@Test
	void theChartPaintsItsBarsAndSendsItsClicks() throws Exception
	{
		new Robot().mouseMove(1200, 1000);
		onEdt(() -> {
			chart = new BarChartPanel(300, 150, null, id -> { labelIds.add(id); return "Wert " + id; });
			chart.setActionListener(e -> commands.add(e.getActionCommand()));
			chart.setData("Umfrage", "", new int[] {10, 35, 60, 85, 100}, 7, 2, "");
			frame = new Frame();
			frame.setUndecorated(true);
			frame.add(chart);
			frame.setBounds(0, 0, 300, 150);
			frame.setVisible(true);
		});
		// a bar of v % is (300 - 82 - 10 - 20) * v / 100 pixels long, from x = 82, 15 pixels below the one before
		await("the five bars are painted", () -> yellowInBar(0) == 18 && yellowInBar(4) == 188);
		assertEquals(65, yellowInBar(1));
		assertEquals(List.of(89, 90, 91, 92, 93), labelIds.subList(0, 5));
		assertTrue(count(capture(new Rectangle(0, 60, 60, 70)), Color.black) > 50, "the labels are painted");

		// values outside 0..100 leave their bar as it was
		onEdt(() -> chart.setData("Umfrage", "", new int[] {150, 50, -5}, 7, 2, ""));
		await("the second bar is 50 %", () -> yellowInBar(1) == 94);
		assertEquals(18, yellowInBar(0));
		assertEquals(112, yellowInBar(2));

		click(100, 95, InputEvent.BUTTON3_DOWN_MASK, 1);
		await("the right click is sent", () -> commands.size() == 1);
		click(150, 65, InputEvent.BUTTON1_DOWN_MASK, 2);
		await("both clicks of the double click are sent", () -> commands.size() == 3);
		assertEquals(List.of("7:2:right", "7:2:left", "7:2:LEFT"), commands);
	}

	@Test
	void vectorsParsePrintAndCompute()
	{
		DoubleVector v = DoubleVector.parse("3, 4");
		assertEquals("3.0,4.0", v.toString());
		assertEquals("1.5,-2.0", DoubleVector.parse(DoubleVector.parse("1.5,-2").toString()).toString());
		assertEquals("-", new DoubleVector(0).toString());

		assertEquals(5.0, v.magnitude());
		assertEquals(7.0, v.dot(DoubleVector.parse("1,1")));
		assertEquals("4.0,5.0", v.plus(DoubleVector.parse("1,1")).toString());
		assertEquals("2.0,3.0", v.difference(DoubleVector.parse("1,1")).toString());
		assertEquals("6.0,8.0", v.withLength(10).toString());
		assertEquals("-4.0,3.0", v.perpendicular().toString());
		assertEquals("3.0,4.0", v.toString(), "the methods that answer a new vector leave this one");
		// the fluent ones change it, and a vector of another size changes nothing
		assertSame(v, v.add(DoubleVector.parse("1,1")).scale(2));
		assertEquals("8.0,10.0", v.toString());
		assertSame(v, v.add(DoubleVector.parse("1,1,1")));
		assertEquals("8.0,10.0", v.toString());
		assertNull(v.plus(DoubleVector.parse("1,1,1")));
		assertNull(DoubleVector.parse("1,2,3").perpendicular());

		LineSegment segment = new LineSegment(1, 1, 4, 5);
		assertEquals("4.0,5.0", segment.getEnd().toString());
		assertEquals("3.0,4.0", segment.getDirection().toString());
	}

	@Test
	void aMalformedListReadsItsBadNumbersAsZero()
	{
		assertEquals("1.0,0.0,3.0", DoubleVector.parse("1, x, 3").toString());
		assertEquals("0.0,2.0", DoubleVector.parse("zwei,2").toString());
		// a run of separators counts as one
		assertEquals("1.0,2.0", DoubleVector.parse("1,,2").toString());
	}

	private int yellowInBar(int bar)
	{
		return count(capture(new Rectangle(0, 64 + 15 * bar, 300, 1)), Color.yellow);
	}

	private void click(int x, int y, int button, int times) throws Exception
	{
		Point origin = chart.getLocationOnScreen();
		Robot robot = new Robot();
		robot.mouseMove(origin.x + x, origin.y + y);
		for (int i = 0; i < times; i++)
		{
			robot.mousePress(button);
			robot.mouseRelease(button);
		}
	}

	/** What the screen shows of that area of the chart. */
	private BufferedImage capture(Rectangle area)
	{
		Point origin = chart.getLocationOnScreen();
		try
		{
			return new Robot().createScreenCapture(new Rectangle(origin.x + area.x, origin.y + area.y, area.width, area.height));
		}
		catch (java.awt.AWTException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static int count(BufferedImage image, Color color)
	{
		int count = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if (image.getRGB(x, y) == color.getRGB())
					count++;
		return count;
	}
}
