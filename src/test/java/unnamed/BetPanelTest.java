package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The poker window's rules that hold without a server: the slider mapping and the amount formats. */
class BetPanelTest
{
	@Test
	void rangeMapperIsLinearOnEachSideOfThePivot()
	{
		assertEquals(25, RangeMapper.interpolate(0.25f, 100, 0.5f, 50));
		assertEquals(30, RangeMapper.interpolate(0.25f, 100, 0.5f, 60));
		assertEquals(80, RangeMapper.interpolate(0.75f, 100, 0.5f, 60));
		assertEquals(100, RangeMapper.interpolate(1f, 100, 0.5f, 60));
		assertEquals(0, RangeMapper.interpolate(0f, 100, 0f, 0));
		assertEquals(25, RangeMapper.interpolate(0.25f, 100, 0f, 0), "a pivot at the start maps the rest linearly");
	}

	@Test
	void amountsAreFormattedByMoneyType() throws Exception
	{
		boolean[] flags = { true };
		BetPanel panel = new BetPanel(null, null, "Poker", null, null, flags, flags);
		try
		{
			assertEquals("1234", panel.formatAmount(1234), "chips");
			panel.setDisplayMode((byte) 1);
			assertEquals("12.34 \u20ad", panel.formatAmount(1234), "Knuddels: two decimals and the glyph");
			assertEquals("12.05 \u20ad", panel.formatAmount(1205));
			assertEquals("12 \u20ad", panel.formatAmount(1200));
			panel.setDisplayMode((byte) 2);
			assertEquals("$ 12.34", panel.formatAmount(1234), "play money");
		}
		finally
		{
			panel.dispose();
		}
	}
}
