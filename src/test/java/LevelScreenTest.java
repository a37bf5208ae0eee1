/*
 * Drives the hotel level's list with game keys. It checks that the entry and action cursors wrap
 * and that the action index follows the selected entry. It then checks that taking the letter
 * removes it from the list and changes one sampled pixel of the drawn scene.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LevelScreenTest {
	/** The picture's pixel where the letter lies, drawn while the game loop waits. */
	private static int letterPixel() throws Exception {
		Image shot = Image.createImage(128, 73);
		// Holding the screen's lock keeps the game loop from drawing while the graphics are
		// pointed at the off-screen image and the scene is drawn into it.
		synchronized (Phone.screen) {
			GameScreen.graphics = shot.getGraphics();
			ScriptRunner.drawScene(1, 0x07FFFFFF, 0);
		}
		int[] pixel = new int[1];
		// The sampled point is (67, 56): 128*90/176 = 65 and 73*75/100 = 54, each plus 2.
		shot.getRGB(pixel, 0, 1, 128 * 90 / 176 + 2, 73 * 75 / 100 + 2, 1, 1);
		return pixel[0];
	}

	@Test
	public void listWrapsActionsFollowTheItemAndFireActs() throws Exception {
		Phone.startInHotel();
		assertEquals(3, Phone.screenInt("itemCount"));
		assertEquals("T\u00fcr", Phone.selected());
		assertEquals(2, Phone.screenInt("actionIndex")); // an exit only goes
		// With three entries, UP from the door wraps to the lamp, and two DOWNs then wrap round
		// past the door to the letter.
		Phone.game(Canvas.UP);
		assertEquals("Lampe", Phone.selected());
		assertEquals(8, Phone.screenInt("actionIndex"));
		Phone.game(Canvas.DOWN);
		Phone.game(Canvas.DOWN);
		assertEquals("Brief", Phone.selected());
		assertEquals(0, Phone.screenInt("actionIndex"));
		Phone.game(Canvas.RIGHT);
		assertEquals(4, Phone.screenInt("actionIndex"));
		// RIGHT past the letter's last action wraps back to action 0.
		Phone.game(Canvas.RIGHT);
		assertEquals(0, Phone.screenInt("actionIndex"));
		Phone.game(Canvas.LEFT);
		assertEquals("Nehmen", SceneIds.actionLabels[Phone.screenInt("actionIndex")]);
		// The letter's sprite lies on the picture until it is taken.
		int letter = letterPixel();
		Phone.game(Canvas.FIRE);
		Phone.readText();
		assertEquals(2, Phone.screenInt("itemCount"));
		assertTrue(letter != letterPixel());
	}
}
