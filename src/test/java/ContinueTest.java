/*
 * Checks that a game quit right after taking the letter comes back whole through the continue
 * entry. After a restart it reads the reloaded GameScreen by reflection and finds the level, the
 * open text, the coin flag, both notebook entries and the taken letter.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ContinueTest {
	@Test
	public void continueRestoresLevelTextFlagsNotebookAndTakenItems() throws Exception {
		Phone.startInHotel();
		Phone.act("Brief", 4); // the coin falls out: a text, a flag and two entries
		Phone.waitFor(12);
		Phone.quit();
		// The reloaded class has statics of its own, so the fields below are read through next and
		// not through GameScreen.
		ClassLoader next = Phone.restart();
		Class screen = next.loadClass("GameScreen");
		Phone.toMenu();
		assertEquals(1, Phone.screenInt("menuSet"));
		Phone.game(Canvas.FIRE);
		Phone.waitFor(12);
		assertEquals(1, Phone.screenInt("currentLevel"));
		assertEquals(4, Phone.screenInt("textId"));
		assertEquals(1, ((byte[]) Phone.get(screen, null, "flags"))[2]);
		Vector pinned = (Vector) Phone.get(screen, null, "pinnedIds");
		assertEquals(2, pinned.size());
		assertTrue(pinned.contains(new Short((short) 0x0102)));
		assertTrue(((Vector) Phone.get(screen, null, "completedIds")).contains(new Short((short) 0x0102)));
	}
}
