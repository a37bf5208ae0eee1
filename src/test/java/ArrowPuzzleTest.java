import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ArrowPuzzleTest {
	private static ArrowTile tile(int row, int column) throws Exception {
		// Tiles are kept by row, then column.
		return ((ArrowTile[][]) Phone.get(ArrowPuzzleScene.class, Phone.panel(), "rows"))[row][column];
	}

	/** Uses the gravestone and waits until the marker has flown in. */
	static void openStone() throws Exception {
		Phone.act("Grabstein", 8);
		Phone.waitFor(13);
		assertEquals(-1, Phone.panelInt("state")); // the marker flies in
		// Waits at most 200 × 25 ms, 5 seconds, for the fly-in.
		for (int i = 0 ; i < 200 && Phone.panelInt("state") == -1 ; i++)
			Thread.sleep(25);
		assertEquals(0, Phone.panelInt("state"));
	}

	/** Chooses the tile, switches to pushing and pushes it. */
	private static void push(int moves, int direction) throws Exception {
		for (int i = 0 ; i < moves ; i++)
			Phone.game(Canvas.RIGHT);
		Phone.game(Canvas.FIRE);
		assertEquals(1, Phone.panelInt("state"));
		Phone.game(direction);
	}

	@Test
	public void pushedTilesLockRowsAreKeptAndTheSolvedBoardGoesOn() throws Exception {
		Phone.startInHotel();
		Phone.toMarket();
		Phone.travel("Friedhof");
		openStone();
		Phone.game(Canvas.DOWN);
		push(0, Canvas.UP);
		assertEquals(1, tile(1, 0).direction);
		assertEquals(0, Phone.panelInt("state"));
		// Leaving keeps the board in the flags: flag 42 then holds the pushed tile's 1, and
		// reopening brings it back.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(14);
		assertEquals(1, GameScreen.getFlag(42));
		openStone();
		assertEquals(1, tile(1, 0).direction);
		Phone.game(Canvas.DOWN);
		push(1, Canvas.UP);
		assertTrue(tile(1, 0).movable);
		push(1, Canvas.UP); // the row is done: it locks with KLACK
		assertFalse(tile(1, 0).movable);
		assertTrue(Phone.panelInt("klackY") > -100);
		Phone.press(Phone.RIGHT_SOFT);
		for (int i = 0 ; i < 4 ; i++) {
			// The loop also sets flag 56, which the next statement overwrites.
			GameScreen.setFlag(48 + i, 2);
			GameScreen.setFlag(53 + i, 5);
		}
		GameScreen.setFlag(56, 23); // the bottom row but its last tile, around the fixed middle
		openStone();
		Phone.game(Canvas.DOWN);
		Phone.game(Canvas.DOWN);
		// Eight moves right reach the last tile of the bottom row.
		push(8, Canvas.RIGHT);
		assertFalse(tile(2, 0).movable);
		assertEquals(13, Phone.state());
		Phone.press(Phone.RIGHT_SOFT);
		for (int i = 0 ; i < 4 ; i++)
			GameScreen.setFlag(37 + i, 6);
		GameScreen.setFlag(35, 1); // the first top tile is pushed up, off its centre
		openStone();
		push(6, Canvas.DOWN);
		assertEquals(13, Phone.state()); // not solved while that tile is off centre
		for (int i = 0 ; i < 6 ; i++)
			Phone.game(Canvas.LEFT);
		Phone.game(Canvas.FIRE);
		Phone.game(Canvas.DOWN);
		Phone.waitFor(12);
		// The solved puzzle opens the graveyard with text 3 and pins the left half.
		assertEquals(4, GameScreen.currentLevel);
		assertEquals(3, GameScreen.textId);
		assertTrue(GameScreen.isPinned(0x0002));
	}
}
