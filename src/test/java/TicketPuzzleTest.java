/*
 * Combines the two ticket halves from the notebook to open the sliding tile puzzle, leaves it and
 * opens it again.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TicketPuzzleTest {
	private static void combineHalves() throws Exception {
		Phone.press(Phone.RIGHT_SOFT);
		Phone.act("Linke Ticketh\u00e4lfte", 6);
		Phone.choose("Rechte Ticketh\u00e4lfte");
		Phone.game(Canvas.FIRE);
		Phone.waitFor(13);
	}

	@Test
	public void tilesSlideShuffleAndTheOrderedTicketGoesOn() throws Exception {
		Phone.startInHotel();
		GameScreen.addPinned(0x0002); // the halves from the gravestone and the kite
		GameScreen.addPinned(0x0003);
		combineHalves();
		// The right soft key leaves the puzzle for the list, and the second combine shows that it
		// opens again.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(14);
		combineHalves();
		assertEquals(1, Phone.panelInt("holeRow"));
		assertEquals(1, Phone.panelInt("holeColumn"));
		Phone.game(Canvas.UP); // the tile below slides up into the gap
		assertEquals(2, Phone.panelInt("holeRow"));
		// The left soft key reshuffles, which puts the gap back in row 1.
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(1, Phone.panelInt("holeRow"));
		int[] solution = { Canvas.UP, Canvas.RIGHT, Canvas.DOWN, Canvas.LEFT, Canvas.UP, Canvas.LEFT, Canvas.DOWN, Canvas.LEFT, Canvas.UP };
		for (int i = 0 ; i < solution.length ; i++)
			Phone.game(solution[i]);
		// A hole row of -1 marks the solved board, which lasts only until the text after it is
		// read.
		assertEquals(-1, Phone.panelInt("holeRow")); // whole, for a moment
		Phone.readText();
		assertEquals(1, GameScreen.currentLevel);
		// Solving sets flag 0x0004 and clears 0x0002.
		assertTrue(GameScreen.isPinned(0x0004));
		assertFalse(GameScreen.isPinned(0x0002));
	}
}
