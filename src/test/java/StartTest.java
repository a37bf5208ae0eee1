/*
 * Checks that answering the sound question with yes turns sound on and shows the title, whose
 * blink counter advances by itself within five seconds. Fire then goes on to the main menu's first
 * entry set.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest {
	@Test
	public void loadsAsksForSoundAndShowsTitleThenMenu() throws Exception {
		Phone.start(); // the loading screen drew once and everything loaded: the sound question
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(4, Phone.state());
		assertTrue(Settings.getOption() > 0);
		int blink = Phone.screenInt("blinkTick");
		for (int i = 0 ; i < 200 && blink == Phone.screenInt("blinkTick") ; i++)
			Thread.sleep(25);
		assertTrue(blink != Phone.screenInt("blinkTick"));
		Phone.game(Canvas.FIRE);
		assertEquals(5, Phone.state());
		assertEquals(0, Phone.screenInt("menuSet"));
	}
}
