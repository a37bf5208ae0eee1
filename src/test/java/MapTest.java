/*
 * Travels by taxi from the market to the map level and on to the cemetery. It checks the current
 * and previous levels, the map's five entries and special flag, and that the notebook key is
 * ignored there.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MapTest {
	@Test
	public void mapListsDestinationsTravelsAndReturns() throws Exception {
		Phone.startInHotel();
		Phone.toMarket();
		Phone.act("Taxi", 2);
		Phone.readText();
		Phone.waitFor(14);
		assertEquals(3, GameScreen.currentLevel);
		assertEquals(2, GameScreen.previousLevel);
		assertEquals(5, Phone.screenInt("itemCount"));
		assertTrue(((Boolean) Phone.get(GameScreen.class, null, "isSpecialLevel")).booleanValue());
		Phone.press(Phone.RIGHT_SOFT); // no notebook over the map
		assertEquals(14, Phone.state());
		Phone.act("Friedhof", 9);
		Phone.waitFor(14);
		assertEquals(4, GameScreen.currentLevel);
		Phone.act("Taxi", 2);
		Phone.readText();
		// The back entry returns to the level the map was opened from, with the taxi selected
		// again.
		Phone.act("Zur\u00fcck", 9);
		Phone.waitFor(14);
		assertEquals(4, GameScreen.currentLevel);
		assertEquals("Taxi", Phone.selected());
	}
}
