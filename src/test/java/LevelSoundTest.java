/*
 * Checks which sound index the player was last asked to play as a new game reaches the hotel,
 * market, harbour and cemetery.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LevelSoundTest {
	@Test
	public void levelsStartTheirSound() throws Exception {
		Phone.start();
		Phone.newGame();
		assertEquals(1, Phone.lastPlayed());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.toMarket();
		assertEquals(2, Phone.lastPlayed());
		Phone.travel("Hafen");
		assertEquals(4, Phone.lastPlayed());
		Phone.travel("Friedhof"); // no sound of its own: the harbour's stops
		assertEquals(4, Phone.lastPlayed());
	}
}
