/*
 * Listens for MicroEmulator's messages and picks the menu's second-to-last entry. It waits up to
 * five seconds (200 sleeps of 25 ms) for a message naming the game's page, then checks the MIDlet
 * is still running.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import static org.junit.Assert.assertTrue;

public class WebPageTest {
	/**
	 * Collects the text of each message shown, so that the wait loop can see when one has arrived.
	 */
	private static String shown = "";

	@Test
	public void webPageEntryAsksThePhoneToOpenThePage() throws Exception {
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable error) {
				shown += text;
			}
		});
		Phone.start();
		Phone.toMenu();
		Phone.game(Canvas.UP);
		Phone.game(Canvas.UP);
		Phone.game(Canvas.FIRE);
		for (int i = 0 ; i < 200 && shown.length() == 0 ; i++)
			Thread.sleep(25);
		assertTrue(shown, shown.indexOf("http://mobile.example/games/ddf3/de/ingame/") >= 0);
		// This phone opens the page beside the game, which goes on.
		assertTrue(GameScreen.midlet.running);
	}
}
