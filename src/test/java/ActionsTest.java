import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ActionsTest {
	@Test
	public void actionsAnswerByItemAndByWhatWasDone() throws Exception {
		Phone.startInHotel();
		// Action numbers follow SceneIds.actionLabels: 0 is look, 4 take, 1 talk, 3 ask, 2 go.
		Phone.act("Brief", 0);
		assertEquals(2, GameScreen.textId);
		assertFalse(GameScreen.isPinned(0x0001));
		Phone.readText(); // its second page tells of the coin
		assertTrue(GameScreen.isPinned(0x0001));
		Phone.act("Brief", 4);
		assertEquals(3, GameScreen.textId); // the coin is no news any more
		Phone.readText();
		assertTrue(GameScreen.isPinned(0x0102));
		// A taken letter is both pinned and completed, so its sprite is gone from the hotel.
		assertTrue(GameScreen.isCompleted(0x0102));
		Phone.toMarket();
		assertEquals(2, GameScreen.currentLevel);
		Phone.act("H\u00e4ndlerin", 1);
		assertEquals(3, GameScreen.textId);
		Phone.readText();
		Phone.act("H\u00e4ndlerin", 1);
		assertEquals(4, GameScreen.textId); // she has told it already
		Phone.readText();
		Phone.act("H\u00e4ndlerin", 3);
		assertEquals(5, GameScreen.textId);
		Phone.readText();
		// Back to the hotel; the door flag set on the way to the market stays set.
		Phone.act("Hotel", 2);
		Phone.waitFor(12);
		Phone.readText();
		Phone.act("T\u00fcr", 2); // the second time straight to the market
		Phone.waitFor(12);
		assertEquals(2, GameScreen.currentLevel);
		assertEquals(1, GameScreen.textId);
	}
}
