/*
 * Without a saved game, choosing the menu's last entry through the UP wrap ends the MIDlet. The
 * game state record then exists, and the settings record's first value equals the current sound
 * option.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class QuitTest {
	@Test
	public void quitEndsTheMidletAndSavesGameAndSettings() throws Exception {
		Phone.start();
		Phone.toMenu();
		assertFalse(SaveStorage.exists("DDF3gamestate"));
		Phone.game(Canvas.UP);
		Phone.game(Canvas.FIRE);
		Phone.awaitEnd();
		assertFalse(GameScreen.midlet.running);
		assertTrue(SaveStorage.exists("DDF3gamestate"));
		assertEquals(Settings.getOption(), SaveStorage.load("DDF3settings")[0]);
	}
}
