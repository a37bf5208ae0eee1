import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LevelSoundTest {
	private static int lastPlayed() throws Exception {
		Object player = Phone.get(Settings.class, null, "player");
		return ((Integer) Phone.get(SoundPlayer.class, player, "currentIndex")).intValue();
	}

	@Test
	public void levelsStartTheirSound() throws Exception {
		Phone.start();
		Phone.newGame();
		assertEquals(1, lastPlayed());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.toMarket();
		assertEquals(2, lastPlayed());
		Phone.travel("Hafen");
		assertEquals(4, lastPlayed());
		Phone.travel("Friedhof"); // no sound of its own: the harbour's stops
		assertEquals(4, lastPlayed());
	}
}
