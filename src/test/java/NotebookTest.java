import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NotebookTest {
	/** From the notebook: the entry, its action, then the item picked for it. */
	private static void pair(String entry, int action, String item) throws Exception {
		// From the list the notebook opens with RIGHT_SOFT; from any other state the helper only
		// waits until it shows.
		if (Phone.state() == 14)
			Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(15);
		Phone.act(entry, action);
		Phone.choose(item);
		Phone.game(Canvas.FIRE);
	}

	@Test
	public void notebookLooksUsesCombinesAndShows() throws Exception {
		Phone.startInHotel();
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(16, Phone.state()); // nothing noted yet
		Phone.press(Phone.RIGHT_SOFT);
		// Action 4 on the letter and the newspaper puts them in the notebook, so it opens with
		// entries.
		Phone.act("Brief", 4);
		Phone.readText();
		Phone.toMarket();
		Phone.act("Zeitung", 4);
		Phone.readText();
		Phone.press(Phone.RIGHT_SOFT);
		Phone.act("Zeitung", 0);
		// Action 0 from the notebook shows text 7 of the global table.
		assertTrue(GameScreen.useGlobalText);
		assertEquals(7, GameScreen.textId);
		Phone.readText();
		pair("Zeitung", 7, "Taxi"); // shown to a taxi: no answer
		assertTrue(GameScreen.useGlobalText);
		assertEquals(1, GameScreen.textId);
		Phone.readText();
		pair("Zeitung", 7, "H\u00e4ndlerin"); // she takes it back onto her stall
		Phone.readText();
		// The trade clears the newspaper's pin 0x0202.
		assertFalse(GameScreen.isPinned(0x0202));
		Phone.choose("Zeitung");
		Phone.travel("Tafelberg");
		pair("M\u00fcnze", 5, "Fernrohr");
		assertEquals(3, GameScreen.textId);
		Phone.readText();
		assertFalse(GameScreen.isPinned(0x0001));
		GameScreen.addPinned(0x0002); // the ticket's halves, as the minigames give them
		GameScreen.addPinned(0x0003);
		pair("Brief", 6, "Linke Ticketh\u00e4lfte");
		assertEquals(1, GameScreen.textId);
		Phone.readText();
		pair("Linke Ticketh\u00e4lfte", 6, "Rechte Ticketh\u00e4lfte");
		// Combining the two halves ends on level 13, in the same state TicketPuzzleTest waits for.
		Phone.waitFor(13);
		assertEquals(13, GameScreen.currentLevel);
	}
}
