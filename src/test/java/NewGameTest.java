/*
 * Starts a new game and walks its opening text of three pages split into rows. Fire moves on only
 * once a page is read to its end. UP and DOWN scroll one row, while RIGHT and LEFT jump to the
 * last and first full screen. The left soft key moves to the next page, and the right soft key
 * skips to the list.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NewGameTest {
	@Test
	public void firstLevelTextPagesScrollAndSkip() throws Exception {
		Phone.start();
		Phone.newGame();
		assertEquals("Hotelzimmer", Phone.get(GameScreen.class, null, "title"));
		Vector pages = (Vector) Phone.get(GameScreen.class, null, "pages");
		assertEquals(3, pages.size());
		assertEquals("Kapstadt, kurz vor Mitternacht.", ((Vector) pages.elementAt(0)).elementAt(0) + " " + ((Vector) pages.elementAt(0)).elementAt(1));
		Phone.game(Canvas.FIRE); // the first page is read: on to the second
		assertEquals(1, GameScreen.pageIndex);
		int rows = Phone.screenInt("visibleRows");
		assertTrue(((Vector) pages.elementAt(1)).size() > rows);
		Phone.game(Canvas.FIRE); // not read to its end yet
		assertEquals(1, GameScreen.pageIndex);
		Phone.game(Canvas.DOWN);
		assertEquals(1, Phone.screenInt("scrollRow"));
		Phone.game(Canvas.UP);
		assertEquals(0, Phone.screenInt("scrollRow"));
		Phone.game(Canvas.RIGHT);
		// RIGHT scrolls as far as it goes: the page's row count minus the rows that fit on screen.
		assertEquals(((Vector) pages.elementAt(1)).size() - rows, Phone.screenInt("scrollRow"));
		Phone.game(Canvas.LEFT);
		assertEquals(0, Phone.screenInt("scrollRow"));
		Phone.game(Canvas.RIGHT);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(2, GameScreen.pageIndex);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(14, Phone.state());
	}
}
