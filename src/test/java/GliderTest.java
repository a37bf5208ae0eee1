/*
 * Drives the paraglider minigame, which using the paraglider opens once flag 3 is set. Holding Up
 * climbs and scrolls the view. A glider placed just below the kite is pushed back, and one placed
 * above it and falling catches the kite and wins note 0x0003.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GliderTest {
	@Test
	public void glidersSteerAndCatchTheKiteOnlyFromAbove() throws Exception {
		Phone.startInHotel();
		GameScreen.setFlag(3, 1); // the kite seen through the telescope
		Phone.toMarket();
		Phone.travel("Tafelberg");
		Phone.act("Gleitschirm", 8);
		Phone.waitFor(13);
		int scroll = Phone.panelInt("scroll");
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		// The key is pressed and released through the display as two separate calls, so it stays
		// held over several ticks.
		display.keyPressed(Phone.screen.getKeyCode(Canvas.UP));
		for (int i = 0 ; i < 200 && Phone.panelInt("gliderSpeed") >= 0 ; i++)
			Thread.sleep(25);
		assertTrue(Phone.panelInt("gliderSpeed") < 0);
		display.keyReleased(Phone.screen.getKeyCode(Canvas.UP));
		assertTrue(Phone.panelInt("scroll") < scroll);
		int target = Phone.panelInt("targetY");
		Phone.setPanel(new String[] { "gliderX", "gliderY", "gliderSpeed" }, new int[] { 272, target + 10, 0 });
		for (int i = 0 ; i < 200 && Phone.panelInt("gliderX") >= 272 ; i++)
			Thread.sleep(25);
		assertTrue(Phone.panelInt("gliderX") < 272); // met from below: knocked back
		target = Phone.panelInt("targetY");
		// Thirty above the kite and moving at speed 4, the glider comes down onto it.
		Phone.setPanel(new String[] { "gliderX", "gliderY", "gliderSpeed" }, new int[] { 280, target - 30, 4 });
		Phone.readText();
		assertEquals(5, GameScreen.currentLevel);
		assertEquals(6, GameScreen.textId);
		assertTrue(GameScreen.isPinned(0x0003));
		assertTrue(GameScreen.isCompleted(0x0502)); // the torn paraglider is gone
	}
}
