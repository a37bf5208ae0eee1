/*
 * With a saved game present, checks that the main menu's cursor wraps both ways over its six
 * entries. Choosing the second entry first shows a warning, state 7.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MenuTest {
	@Test
	public void menuWrapsAndNewGameOverASavedOneWarnsFirst() throws Exception {
		Phone.start();
		AssetLoader.saveGame(); // a game saved in an earlier session
		Phone.toMenu();
		assertEquals(1, Phone.screenInt("menuSet"));
		Phone.game(Canvas.UP);
		assertEquals(5, Phone.screenInt("menuCursor"));
		Phone.game(Canvas.DOWN);
		Phone.game(Canvas.DOWN);
		assertEquals(1, Phone.screenInt("menuCursor"));
		Phone.game(Canvas.FIRE);
		assertEquals(7, Phone.state());
		// In the warning, the right soft key goes back to the menu, while the left one starts
		// level 1.
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(5, Phone.state());
		Phone.game(Canvas.FIRE);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(12);
		assertEquals(1, GameScreen.currentLevel);
	}
}
