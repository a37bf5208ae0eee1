/*
 * Plays the ferryman's letter hunt, which opens when the player talks to him. A steered cursor
 * moves through the grid, and letterIndex tracks the next letter of the word. arriveAt plants the
 * cursor next to a cell with its move due, then waits for the letter or the round to change;
 * finishWord repeats this until the word is done. Leaving keeps the round in flag 34, and after
 * the third word flag 7 is set.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LetterHuntTest {
	private static void talkToFerryman() throws Exception {
		Phone.act("F\u00e4hrmann", 1);
		Phone.readText();
		Phone.waitFor(13);
		assertEquals(1, Phone.panelInt("state")); // the round's intro
		Phone.game(Canvas.FIRE);
		assertEquals(0, Phone.panelInt("state"));
	}

	private static int value(Object panel, String name) throws Exception {
		return ((Integer) Phone.get(CrosswordScreen.class, panel, name)).intValue();
	}

	/** Lets the cursor arrive on the cell of the given index from its left or right neighbour. */
	private static void arriveAt(Object panel, int cellIndex) throws Exception {
		Object cell = ((Vector) Phone.get(CrosswordScreen.class, panel, "cells")).elementAt(cellIndex);
		int column = ((Integer) Phone.get(cell.getClass(), cell, "col")).intValue();
		int row = ((Integer) Phone.get(cell.getClass(), cell, "row")).intValue();
		// Indexed by speedTier 0 to 2 and written into frame along with the new position.
		int[] delays = { 6, 4, 3 };
		int letter = value(panel, "letterIndex"), round = value(panel, "levelIndex");
		// A cell in column 0 is reached from column 1 moving left; any other cell is reached from
		// its left neighbour moving right. Misses and any queued turn are cleared first.
		Phone.setPanel(new String[] { "gridCol", "gridRow", "moveDirection", "pendingDirection", "misses", "frame" },
				new int[] { (column > 0) ? column - 1 : column + 1, row, (column > 0) ? Canvas.RIGHT : Canvas.LEFT, 0, 0,
					delays[value(panel, "speedTier")] });
		// At most 40 waits of 25 ms, about one second.
		for (int i = 0 ; i < 40 && letter == value(panel, "letterIndex") && round == value(panel, "levelIndex") ; i++)
			Thread.sleep(25);
	}

	/** Steers onto each next letter until the word is done; a miss on the way is made good. */
	private static void finishWord() throws Exception {
		Object panel = Phone.panel();
		int round = value(panel, "levelIndex");
		// A miss sends letterIndex back to 0, so the loop simply steers on from there; the limit
		// of 40 passes keeps it from running forever.
		for (int i = 0 ; i < 40 && value(panel, "state") == 0 && value(panel, "levelIndex") == round ; i++)
			arriveAt(panel, value(panel, "letterIndex"));
	}

	@Test
	public void hitsMoveOnMissesTakeBackAndThreeWordsGoOn() throws Exception {
		Phone.startInHotel();
		Phone.toMarket();
		Phone.travel("Hafen");
		talkToFerryman();
		int row = Phone.panelInt("gridRow");
		Phone.game(Canvas.UP); // the cursor turns up and runs on by itself
		for (int i = 0 ; i < 200 && Phone.panelInt("gridRow") == row ; i++)
			Thread.sleep(25);
		assertTrue(Phone.panelInt("gridRow") < row);
		arriveAt(Phone.panel(), 0);
		assertEquals(1, Phone.panelInt("letterIndex"));
		arriveAt(Phone.panel(), 2); // L where O is next
		assertEquals(0, Phone.panelInt("letterIndex"));
		finishWord();
		assertEquals(1, Phone.panelInt("levelIndex"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(14);
		assertEquals(1, GameScreen.getFlag(34));
		GameScreen.setFlag(34, 2);
		talkToFerryman();
		finishWord();
		Phone.readText();
		assertEquals(6, GameScreen.currentLevel);
		assertEquals(4, GameScreen.textId);
		assertEquals(1, GameScreen.getFlag(7));
	}
}
