/*
 * Plays the ending. With flag 7 set and note 0x0004 in the notebook, showing the note to the
 * ferryman removes it and opens a text page leading to level 7. The island's last page then brings
 * back the title menu, and Fire starts a fresh game.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EndTest {
	@Test
	public void ferryCrossesOnPoundAndTheEndStartsAfresh() throws Exception {
		Phone.startInHotel();
		GameScreen.setFlag(7, 1); // the ferryman's language learnt, the ticket mended
		GameScreen.addPinned(0x0004);
		Phone.toMarket();
		Phone.travel("Hafen");
		Phone.press(Phone.RIGHT_SOFT);
		Phone.act("F\u00e4hrticket", 7);
		Phone.choose("F\u00e4hrmann");
		Phone.game(Canvas.FIRE);
		Phone.waitFor(12);
		assertEquals(7, GameScreen.pendingLevel);
		// Neither Fire nor the right soft key turns this page; only # moves pageIndex from 0 to 1.
		Phone.game(Canvas.FIRE); // a transition page: only '#' leaves it
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, GameScreen.pageIndex);
		Phone.press(Phone.POUND);
		assertEquals(1, GameScreen.pageIndex);
		Phone.readText();
		Phone.waitFor(12);
		assertEquals(7, GameScreen.currentLevel);
		Phone.readText(); // its last page ends the game
		assertEquals(5, Phone.state());
		assertEquals(0, Phone.screenInt("menuSet"));
		assertTrue(GameScreen.pinnedIds.isEmpty());
		assertEquals(0, GameScreen.getFlag(7));
		Phone.game(Canvas.FIRE);
		Phone.waitFor(12);
		assertEquals(1, GameScreen.currentLevel);
		assertEquals(1, GameScreen.textId);
	}
}
