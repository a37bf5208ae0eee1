/*
 * Pressing # during play opens menu set 2, and Fire on its first entry resumes play with the lamp
 * still chosen. The help entry returns to this menu, the sound option is changed, and the last
 * entry quits. Quitting stops the loop and saves level 1 as the first byte.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class InGameMenuTest {
	@Test
	public void poundOpensTheGameMenuWhichReturnsHelpsAndQuits() throws Exception {
		Phone.startInHotel();
		Phone.choose("Lampe");
		Phone.press(Phone.POUND);
		assertEquals(5, Phone.state());
		assertEquals(2, Phone.screenInt("menuSet"));
		Phone.game(Canvas.FIRE);
		assertEquals(14, Phone.state());
		assertEquals("Lampe", Phone.selected());
		Phone.press(Phone.POUND);
		Phone.game(Canvas.DOWN);
		Phone.game(Canvas.FIRE);
		assertEquals(6, Phone.state());
		Phone.game(Canvas.FIRE);
		assertEquals(5, Phone.state());
		Phone.game(Canvas.DOWN);
		Phone.game(Canvas.RIGHT);
		assertEquals(1, Settings.getOption());
		Phone.game(Canvas.DOWN);
		Phone.game(Canvas.FIRE);
		Phone.quit();
		assertFalse(GameScreen.midlet.running);
		assertEquals(1, SaveStorage.load("DDF3gamestate")[0]); // in the hotel
	}
}
