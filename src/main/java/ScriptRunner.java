/**
 * The game's level script: a short adventure in Cape Town. Item ids are level << 8 | number, and
 * the ids of level 0 are notebook entries only; texts are the ids of the level's text table.
 */
public final class ScriptRunner {
	/**
	 * The minigames are levels too, numbered from 10 up; initLevel's shared tune relies on every
	 * minigame lying above every story level.
	 */
	private static final int HOTEL = 1, MARKET = 2, MAP = 3, GRAVEYARD = 4, MOUNTAIN = 5, HARBOUR = 6, ISLAND = 7;
	private static final int GRAVE_PUZZLE = 10, LETTER_HUNT = 11, GLIDER = 12, TICKET_PUZZLE = 13;
	//--------------------------------------------------------------------------------
	// Story flags; the minigames keep theirs in flags 34 to 56.
	private static final int LIGHT_ON = 0, DOOR_PASSED = 1, COIN_FOUND = 2, KITE_SEEN = 3, STONE_OPENED = 4;
	private static final int TRADER_TALKED = 5, PAPER_RETURNED = 6, XHOSA_LEARNT = 7;
	/**
	 * Flags 0 to 56, so the minigames' flags 34 to 56 fit.
	 */
	private static final int FLAG_COUNT = 57;
	//--------------------------------------------------------------------------------
	private static final int COIN = 0x0001, LEFT_HALF = 0x0002, RIGHT_HALF = 0x0003, TICKET = 0x0004;
	private static final int DOOR = 0x0101, LETTER = 0x0102, LAMP = 0x0103;
	private static final int TRADER = 0x0201, PAPER = 0x0202, HOTEL_DOOR = 0x0204;
	private static final int MAP_BACK = 0x0305;
	private static final int STONE = 0x0401;
	private static final int TELESCOPE = 0x0501, PARAGLIDER = 0x0502;
	private static final int FERRYMAN = 0x0601;
	//--------------------------------------------------------------------------------
	// The global text that answers what the story has no answer for.
	private static final int DEFAULT_TEXT = 1, TICKET_MENDED_TEXT = 8;
	// The levels that the map's entries 1 to 4 travel to.
	private static final int[] destinations = { MARKET, GRAVEYARD, MOUNTAIN, HARBOUR };
	// Notebook entry and the global text that describes it.
	private static final int[][] notes = {
			{ COIN, 2 }, { LEFT_HALF, 3 }, { RIGHT_HALF, 4 }, { TICKET, 5 }, { LETTER, 6 }, { PAPER, 7 }
		};
	// Level, item, picture slot, x and y in the 176x100 scene grid; an item's sprite shows while
	// the item is still there.
	private static final int[][] sprites = {
			{ HOTEL, DOOR, 1, 8, 20 }, { HOTEL, LETTER, 2, 90, 75 }, { HOTEL, LAMP, 3, 140, 50 },
			{ MARKET, TRADER, 1, 60, 30 }, { MARKET, PAPER, 2, 90, 75 }, { MARKET, 0x0203, 3, 126, 74 }, { MARKET, HOTEL_DOOR, 4, 8, 20 },
			{ GRAVEYARD, STONE, 1, 76, 40 }, { GRAVEYARD, 0x0402, 2, 126, 74 },
			{ MOUNTAIN, TELESCOPE, 1, 40, 55 }, { MOUNTAIN, PARAGLIDER, 2, 80, 78 }, { MOUNTAIN, 0x0503, 3, 126, 74 },
			{ HARBOUR, FERRYMAN, 1, 70, 30 }, { HARBOUR, 0x0602, 2, 126, 74 },
			{ ISLAND, 0x0701, 1, 80, 30 }
		};
	// Level, text and the picture slot of the speaker's portrait shown while that text is read.
	private static final int[][] speakers = {
			{ MARKET, 3, 5 }, { MARKET, 4, 5 }, { HARBOUR, 3, 3 }, { HARBOUR, 4, 3 }, { ISLAND, 1, 2 }
		};
	//--------------------------------------------------------------------------------

	public static final void registerDefaults() {
		// Sized to hold flags 0 to 56.
		GameScreen.allocateFlags(FLAG_COUNT);
		// No list is longer than all the objects there are.
		GameScreen.allocateItems(AssetLoader.objectIds.length);
	}
	//--------------------------------------------------------------------------------
	public static final void initLevel(int level) {
		switch (level) {
			case HOTEL:
				GameScreen.playSound(1);
				if (GameScreen.getFlag(LIGHT_ON) == 0)
					night();
				break;

			case MARKET:
				GameScreen.playSound(2);
				break;

			case MOUNTAIN:
				GameScreen.playSound(3);
				break;

			case HARBOUR:
				GameScreen.playSound(4);
				break;

			case ISLAND:
				GameScreen.playSound(5);
				break;

			case GRAVE_PUZZLE:
				GameScreen.setActivePanel(new ArrowPuzzleScene());
				break;

			case LETTER_HUNT:
				GameScreen.setActivePanel(new CrosswordScreen());
				break;

			case GLIDER:
				GameScreen.setActivePanel(new GliderScene());
				break;

			case TICKET_PUZZLE:
				GameScreen.setActivePanel(new TicketPuzzleScene());
				break;
		}
		// The minigames share one tune; the graveyard and the map have none of their own.
		if (level >= GRAVE_PUZZLE)
			GameScreen.playSound(6);
	}
	//--------------------------------------------------------------------------------
	private static void night() {
		// use() on the lamp sets the tint back to 100, 100, 100, 100, and calls this to darken
		// again.
		GameScreen.setTint(70, 45, 55, 100);
	}
	//--------------------------------------------------------------------------------
	private static void findCoin() {
		// The flag lets the coin be pinned once only, whether it turns up through reading the
		// letter or through taking it, and keeps it from coming back after the telescope has used
		// it up.
		if (GameScreen.getFlag(COIN_FOUND) == 0) {
			GameScreen.setFlag(COIN_FOUND, 1);
			GameScreen.addPinned(COIN);
		}
	}
	//--------------------------------------------------------------------------------
	private static void nothing() {
		GameScreen.showGlobalText(DEFAULT_TEXT);
	}
	//--------------------------------------------------------------------------------
	public static final void applyTrigger(int level, int textId, int page) {
		// Reading a text on to its second page notes what that page tells.
		if (page != 1)
			return;
		// In the hotel text 2 is the one look() shows for the letter.
		if (level == HOTEL && textId == 2)
			findCoin();
		else if (level == MARKET && textId == 3)
			GameScreen.setFlag(TRADER_TALKED, 1);
	}
	//--------------------------------------------------------------------------------
	public static final void drawScene(int level, int textId, int page) {
		// The map shows over the picture of the level it was opened from.
		if (level == MAP)
			level = GameScreen.previousLevel;
		// Background first, then the item sprites, then the portrait on top.
		GameScreen.drawFullIcon(0);
		for (int i = 0 ; i < sprites.length ; i++)
			if (sprites[i][0] == level && !GameScreen.isCompleted(sprites[i][1]))
				GameScreen.drawItemIcon(sprites[i][2], sprites[i][3], sprites[i][4]);
		for (int i = 0 ; i < speakers.length ; i++) {
			if (speakers[i][0] == level && speakers[i][1] == textId) {
				// The portrait shows in a frame on the right of the picture.
				GameScreen.setSceneClip(120, 8, 48, 84);
				// The clip starts at 120, 8 and the portrait at 116, 4, so its outer 4 pixels on
				// the left and the top are cut off.
				GameScreen.drawItemIcon(speakers[i][2], 116, 4);
			}
		}
	}
	//--------------------------------------------------------------------------------
	public static final void look(int level, int id) { // Ansehen
		// A notebook entry is described by a global text, wherever it is looked at.
		if (GameScreen.isPinned(id)) {
			// A pinned id without a row in notes shows no text at all.
			for (int i = 0 ; i < notes.length ; i++)
				if (notes[i][0] == id)
					GameScreen.showGlobalText(notes[i][1]);
			return;
		}
		switch (id) {
			case LETTER:
			case TRADER:
			case FERRYMAN:
				// These three lie in different levels, so text 2 is each level's own text.
				GameScreen.showText(2);
				break;

			case PAPER:
				GameScreen.showText(7);
				break;

			default:
				nothing();
		}
	}
	//--------------------------------------------------------------------------------
	public static final void talk(int id) { // Reden
		switch (id) {
			case TRADER:
				// Text 3 repeats until it is read to its second page, where applyTrigger sets
				// TRADER_TALKED.
				GameScreen.showText((GameScreen.getFlag(TRADER_TALKED) == 0) ? 3 : 4);
				break;

			case FERRYMAN:
				if (GameScreen.getFlag(XHOSA_LEARNT) == 0) {
					// He wants silence, then teaches the words in the letter hunt.
					GameScreen.stopSound();
					// Text 3 is shown first, and the letter hunt opens only once it is read.
					GameScreen.openTextPage(3, LETTER_HUNT);
				} else
					GameScreen.showText(4);
				break;

			default:
				nothing();
		}
	}
	//--------------------------------------------------------------------------------
	public static final void go(int id) { // Gehen
		switch (id) {
			case DOOR:
				// The flag is set before the text, so only the first passage shows text 7.
				if (GameScreen.getFlag(DOOR_PASSED) == 0) {
					GameScreen.setFlag(DOOR_PASSED, 1);
					GameScreen.openTextPage(7, MARKET);
				} else
					GameScreen.openLevel(MARKET);
				break;

			case HOTEL_DOOR:
				GameScreen.openLevel(HOTEL);
				break;

			default: // every other exit is a taxi
				// The map then draws over previousLevel, the level it was opened from.
				GameScreen.openLevel(MAP);
		}
	}
	//--------------------------------------------------------------------------------
	public static final void ask(int id) { // Fragen
		switch (id) {
			case TRADER:
				GameScreen.showText((GameScreen.getFlag(PAPER_RETURNED) == 0) ? 5 : 6);
				break;

			case FERRYMAN:
				GameScreen.showText((GameScreen.getFlag(XHOSA_LEARNT) == 0) ? 5 : 4);
				break;

			default:
				nothing();
		}
	}
	//--------------------------------------------------------------------------------
	public static final void take(int id) { // Nehmen
		switch (id) {
			case LETTER:
				GameScreen.addPinned(LETTER);
				// Taking the letter before reading it finds the coin here, and text 4 tells of it;
				// otherwise text 3.
				if (GameScreen.getFlag(COIN_FOUND) == 0) {
					findCoin();
					GameScreen.showText(4);
				} else
					GameScreen.showText(3);
				break;

			case PAPER:
				GameScreen.addPinned(PAPER);
				GameScreen.showText(8);
				break;

			default:
				nothing();
		}
	}
	//--------------------------------------------------------------------------------
	public static final void use(int id) { // Benutzen
		switch (id) {
			case LAMP:
				if (GameScreen.getFlag(LIGHT_ON) == 0) {
					GameScreen.setFlag(LIGHT_ON, 1);
					GameScreen.setTint(100, 100, 100, 100);
					GameScreen.showText(5);
				} else {
					GameScreen.setFlag(LIGHT_ON, 0);
					night();
					GameScreen.showText(6);
				}
				break;

			case STONE:
				// The puzzle opens only until it is solved; applyEffect sets STONE_OPENED.
				if (GameScreen.getFlag(STONE_OPENED) == 0)
					GameScreen.openLevel(GRAVE_PUZZLE);
				else
					GameScreen.showText(2);
				break;

			case TELESCOPE:
				GameScreen.showText((GameScreen.getFlag(KITE_SEEN) == 0) ? 2 : 4);
				break;

			case PARAGLIDER:
				// KITE_SEEN is set only by using the coin with the telescope.
				if (GameScreen.getFlag(KITE_SEEN) == 0)
					GameScreen.showText(5);
				else
					GameScreen.openLevel(GLIDER);
				break;

			default:
				nothing();
		}
	}
	//--------------------------------------------------------------------------------
	public static final void travel(int id) { // Reisen
		// Map entries count from 1: 0x0301 travels to destinations[0], the market, 0x0304 to the
		// harbour; 0x0305 is MAP_BACK and is caught first.
		if (id == MAP_BACK)
			GameScreen.returnToPrevious();
		else
			GameScreen.openLevel(destinations[(id & 0xFF) - 1]);
	}
	//--------------------------------------------------------------------------------
	public static final void matchPair(int level, int a, int b) { // Benutzen mit, Kombinieren
		// Only this order matches: the notebook entry first, the target second; the reverse gets
		// the default text.
		if (a == COIN && b == TELESCOPE) {
			GameScreen.removePinned(COIN);
			GameScreen.setFlag(KITE_SEEN, 1);
			GameScreen.showText(3);
		} else if (a == LEFT_HALF && b == RIGHT_HALF)
			GameScreen.openLevel(TICKET_PUZZLE);
		else
			nothing();
	}
	//--------------------------------------------------------------------------------
	public static final void matchTriple(int level, int a, int b) { // Zeigen
		// Each pair matches in one order only, person first for the trader and the paper, item
		// first for the other two.
		if (a == TRADER && b == PAPER) {
			// She takes the paper back, and it lies on her stall again.
			GameScreen.removePinned(PAPER);
			GameScreen.removeCompleted(PAPER);
			GameScreen.setFlag(PAPER_RETURNED, 1);
			GameScreen.showText(9);
		} else if (a == LETTER && b == TRADER)
			GameScreen.showText(10);
		else if (a == TICKET && b == FERRYMAN) {
			// The ticket is refused until the letter hunt is solved.
			if (GameScreen.getFlag(XHOSA_LEARNT) == 0)
				GameScreen.showText(6);
			else {
				GameScreen.removePinned(TICKET);
				// The island waits as the pending level until text 7 is read.
				GameScreen.openTextPage(7, ISLAND);
			}
		} else
			nothing();
	}
	//--------------------------------------------------------------------------------
	public static final void applyEffect(int level) {
		// A solved minigame opens the level where the story goes on, with the text that tells what
		// was won.
		switch (level) {
			case GRAVE_PUZZLE:
				GameScreen.setFlag(STONE_OPENED, 1);
				GameScreen.addPinned(LEFT_HALF);
				// openLevel comes before showText, so the text id names a text of the level just
				// opened.
				GameScreen.openLevel(GRAVEYARD);
				GameScreen.showText(3);
				break;

			case LETTER_HUNT:
				GameScreen.setFlag(XHOSA_LEARNT, 1);
				GameScreen.openLevel(HARBOUR);
				GameScreen.showText(4);
				break;

			case GLIDER:
				// The torn paraglider stays behind, off the list and the picture.
				GameScreen.addCompleted(PARAGLIDER);
				GameScreen.addPinned(RIGHT_HALF);
				GameScreen.openLevel(MOUNTAIN);
				GameScreen.showText(6);
				break;

			case TICKET_PUZZLE:
				GameScreen.removePinned(LEFT_HALF);
				GameScreen.removePinned(RIGHT_HALF);
				GameScreen.addPinned(TICKET);
				// The ticket puzzle returns to the level it was opened from; its text is global,
				// so it fits whichever level that is.
				GameScreen.openLevel(GameScreen.lastLevel);
				GameScreen.showGlobalText(TICKET_MENDED_TEXT);
				break;
		}
	}
	//--------------------------------------------------------------------------------
	public static final int interpolate(int from, int to, int frame, int frames) {
		// The straight-line step: frame 0 gives from, frame frames gives to.
		return from + (to - from) * frame / frames;
	}
}
