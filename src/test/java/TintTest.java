/*
 * Compares the top-left pixel of the first background image in three states: at night, where blue
 * outweighs red; after the lamp is used, when it is the placeholder colour; and after a second
 * use, when the night value returns.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TintTest {
	private static int backgroundPixel() {
		int[] pixel = new int[1];
		AssetLoader.images[0].getRGB(pixel, 0, 1, 0, 0, 1, 1);
		return pixel[0] & 0xFFFFFF;
	}

	@Test
	public void nightTintsThePictureAndTheLampReloadsItLit() throws Exception {
		Phone.start();
		Phone.newGame();
		int night = backgroundPixel();
		assertTrue((night & 0xFF) > (night >> 16)); // dark blue, where the placeholder is sand
		Phone.press(Phone.RIGHT_SOFT);
		Phone.act("Lampe", 8);
		Phone.readText();
		assertEquals(0xC89650, backgroundPixel());
		Phone.act("Lampe", 8);
		Phone.readText();
		assertEquals(night, backgroundPixel());
	}
}
