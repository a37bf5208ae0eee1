/*
 * Pushes one tile in the cemetery's arrow puzzle, quits, and restarts in a fresh class loader.
 * Continuing from the menu must reopen the minigame on level 10, with that tile's direction kept
 * as 6.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class QuitInMinigameTest {
	@Test
	public void quitKeepsTheMinigamesProgressForContinue() throws Exception {
		Phone.startInHotel();
		Phone.toMarket();
		Phone.travel("Friedhof");
		ArrowPuzzleTest.openStone();
		Phone.game(Canvas.FIRE);
		Phone.game(Canvas.DOWN); // the first tile pushed down
		Phone.quit();
		Phone.restart();
		Phone.toMenu();
		Phone.game(Canvas.FIRE);
		Phone.waitFor(13);
		assertEquals(10, Phone.screenInt("currentLevel"));
		Object[] rows = (Object[]) Phone.get(Phone.panel().getClass(), Phone.panel(), "rows");
		Object tile = ((Object[]) rows[0])[0];
		assertEquals(new Integer(6), Phone.get(tile.getClass(), tile, "direction"));
	}
}
