/*
 * Opens help from the title menu and checks how it scrolls. A held Down scrolls line by line and
 * stops on release, and Left and Right turn a whole page of visibleLines. Fire or the right soft
 * key goes back to the menu, state 5.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HelpTest {
	@Test
	public void helpScrollsWhileHeldAndPagesAndReturns() throws Exception {
		Phone.start();
		Phone.toMenu();
		Phone.game(Canvas.DOWN);
		Phone.game(Canvas.FIRE);
		assertEquals(6, Phone.state());
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(Phone.screen.getKeyCode(Canvas.DOWN));
		for (int i = 0 ; i < 200 && Phone.screenInt("scrollTop") < 2 ; i++)
			Thread.sleep(25);
		display.keyReleased(Phone.screen.getKeyCode(Canvas.DOWN));
		// The two pauses show that scrollTop no longer moves once the key is up.
		Thread.sleep(200);
		int held = Phone.screenInt("scrollTop");
		assertTrue(held > 1);
		Thread.sleep(200);
		assertEquals(held, Phone.screenInt("scrollTop"));
		Phone.game(Canvas.LEFT);
		assertEquals(0, Phone.screenInt("scrollTop"));
		Phone.game(Canvas.RIGHT);
		assertEquals(Phone.screenInt("visibleLines"), Phone.screenInt("scrollTop"));
		Phone.game(Canvas.FIRE);
		assertEquals(5, Phone.state());
		Phone.game(Canvas.FIRE);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(5, Phone.state());
	}
}
