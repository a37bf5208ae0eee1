/*
 * Declines sound at the start, then steps the sound option shown in menu label 5, checking its
 * text and that nothing plays while it is off. A new game then plays the hotel's sound, and the
 * chosen option is read back after a restart in a fresh class loader.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SoundTest {
	private static String soundLabel() throws Exception {
		return ((String[]) Phone.get(GameScreen.class, null, "labels"))[5];
	}

	@Test
	public void optionStepsPlaysOnlyWhenOnAndLastsToTheNextStart() throws Exception {
		Phone.start();
		Phone.press(Phone.RIGHT_SOFT); // without sound
		Phone.game(Canvas.FIRE);
		assertEquals(0, Settings.getOption());
		assertEquals("Ton: aus", soundLabel());
		assertEquals(-1, Phone.lastPlayed());
		Phone.game(Canvas.DOWN);
		Phone.game(Canvas.DOWN);
		Phone.game(Canvas.RIGHT);
		assertEquals("Ton: laut", soundLabel());
		Phone.game(Canvas.LEFT);
		Phone.game(Canvas.LEFT);
		assertEquals(1, Settings.getOption());
		assertEquals("Ton: leise", soundLabel());
		Phone.game(Canvas.UP);
		Phone.game(Canvas.UP);
		Phone.game(Canvas.FIRE); // a new game: the hotel plays its sound
		Phone.waitFor(12);
		assertEquals(1, Phone.lastPlayed());
		Phone.quit();
		ClassLoader next = Phone.restart();
		assertEquals(new Integer(1), next.loadClass("Settings").getMethod("getOption").invoke(null));
	}
}
