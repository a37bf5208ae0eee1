import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Plays the game in MicroEmulator without a window, key by key as a player presses them. Each test
 * class runs in a JVM of its own (see the pom), with its record stores in a new folder.
 */
final class Phone {
	/**
	 * The soft keys have no game action, so they are sent as raw key codes instead of through
	 * game().
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, POUND = 35;
	static GameScreen screen = null;
	// The game's screen class: the test's own, or after a restart the phone's fresh one.
	static Class screenClass = GameScreen.class;

	/** Starts the game with the system class loader, so that its statics are the test's. */
	static void start() throws Exception {
		// Each JVM gets a fresh user.home, which under the file record store starts with no saved
		// game or settings.
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", Files.createTempDirectory("phone").toString());
		// Without the system class loader the MIDlet would load its own copies of the classes, and
		// the static reads here would see another GameScreen.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "Adventure" });
		// State 3 is the sound question that StartTest expects right after launch.
		waitFor(3);
		screen = GameScreen.midlet.screen;
	}

	/** Quits through the MIDlet's loop, which saves, and waits until the MIDlet has ended. */
	static void quit() throws Exception {
		// Clearing running lets the MIDlet's own loop end it, and that is the path that saves.
		GameScreen.midlet.running = false;
		awaitEnd();
	}

	static void awaitEnd() throws Exception {
		// Polls for up to 100 × 50 ms = 5 s for MicroEmulator to drop the context, and returns
		// without failing if the MIDlet lives on.
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		for (int i = 0 ; i < 100 && MIDletBridge.getMIDletContext(midlet) != null ; i++)
			Thread.sleep(50);
	}

	/**
	 * Starts the game again as a phone does, in MicroEmulator's class loader with fresh statics,
	 * and returns that loader; the game's classes are then reached through it.
	 */
	static ClassLoader restart() throws Exception {
		// Without the system loader the statics start fresh, and the record stores from the
		// earlier run are read back under the same user.home.
		Headless.main(new String[] { "--rms", "file", "Adventure" });
		ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		// Only helpers going through screenClass see the restarted game; GameScreen.class, screen,
		// selected and readText still refer to the first run.
		screenClass = loader.loadClass("GameScreen");
		waitFor(3);
		return loader;
	}

	static Object get(Class type, Object target, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	static void set(Object target, String name, int value) throws Exception {
		// Searches only the object's own class, so inherited fields are not found.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.setInt(target, value);
	}

	/** A static of GameScreen. */
	static int screenInt(String name) throws Exception {
		// The field must be an int; reflection boxes it as an Integer.
		return ((Integer) get(screenClass, null, name)).intValue();
	}

	static int state() throws Exception {
		return screenInt("state");
	}

	static void waitFor(int state) throws Exception {
		// Polls for up to 200 × 25 ms = 5 s, then fails with both states in the message.
		for (int i = 0 ; i < 200 && state() != state ; i++)
			Thread.sleep(25);
		assertEquals("screen state", state, state());
	}

	/** Presses and releases a key through the phone's event queue, then lets the game loop draw. */
	static void press(int keyCode) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
		settle();
	}

	/** Waits until the phone has handled the keys sent so far, and for the paint after them. */
	static void settle() throws Exception {
		final Object done = new Object();
		synchronized (done) {
			// Taking done's lock before queuing means the notify cannot come before the wait;
			// callSerially runs after the key events already queued.
			Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
				public void run() {
					synchronized (done) {
						done.notify();
					}
				}
			});
			// Gives up after 5 s without failing.
			done.wait(5000);
		}
		// The callback only covers event handling, and this pause gives the game loop time to tick
		// and paint after the key.
		Thread.sleep(120);
	}

	static void game(int gameAction) throws Exception {
		// Uses the canvas's own mapping from game action to key code.
		press(screen.getKeyCode(gameAction));
	}

	/** Answers the sound question with yes and goes on from the title to the main menu. */
	static void toMenu() throws Exception {
		press(LEFT_SOFT);
		game(Canvas.FIRE);
		waitFor(5);
	}

	/** Starts a new game from a main menu without a saved game, up to its first text. */
	static void newGame() throws Exception {
		toMenu();
		game(Canvas.FIRE);
		waitFor(12);
	}

	/** Starts the game and a new one, past its opening text to the hotel's list. */
	static void startInHotel() throws Exception {
		start();
		newGame();
		press(RIGHT_SOFT);
		waitFor(14);
	}

	/** Reads the shown text to its end, page by page, as far as fire goes on; not the text after it. */
	static void readText() throws Exception {
		waitFor(12);
		Object pages = get(GameScreen.class, null, "pages");
		// RIGHT scrolls to the page's end so that fire can turn it. The loop stops after 20
		// rounds, when the state leaves 12, or when a new pages Vector appears, so a following
		// text stays unread.
		for (int i = 0 ; i < 20 && state() == 12 && pages == get(GameScreen.class, null, "pages") ; i++) {
			game(Canvas.RIGHT);
			game(Canvas.FIRE);
		}
	}

	/** The sound that the player was last asked to play, -1 for none. */
	static int lastPlayed() throws Exception {
		Object player = get(Settings.class, null, "player");
		return ((Integer) get(SoundPlayer.class, player, "currentIndex")).intValue();
	}

	/** The open minigame panel. */
	static Object panel() throws Exception {
		return get(screenClass, null, "activePanel");
	}

	static int panelInt(String name) throws Exception {
		return ((Integer) get(panel().getClass(), panel(), name)).intValue();
	}

	/** Sets the panel's fields between two ticks of the game loop. */
	static void setPanel(String[] names, int[] values) throws Exception {
		// The screen's lock keeps the game loop from running between the writes, so it never sees
		// only some of them.
		synchronized (screen) {
			for (int i = 0 ; i < names.length ; i++)
				set(panel(), names[i], values[i]);
		}
	}

	/** From the hotel's list, out of the door and through the texts on the way to the market's list. */
	static void toMarket() throws Exception {
		act("T\u00fcr", 2);
		// Two texts lie between the hotel's door and the market.
		readText();
		readText();
		waitFor(14);
	}

	/** From a level's list, by taxi and the map to a destination's list. */
	static void travel(String destination) throws Exception {
		act("Taxi", 2);
		waitFor(12);
		readText();
		// Destinations on the map are entered with action 9.
		act(destination, 9);
		waitFor(14);
	}

	/** The name of the selected list entry. */
	static String selected() throws Exception {
		short[] indices = (short[]) get(GameScreen.class, null, "itemIndices");
		// itemIndices maps list positions to object ids, which index AssetLoader.objectNames.
		return AssetLoader.objectNames[indices[screenInt("selectedItem")]];
	}

	static void choose(String name) throws Exception {
		// The list wraps, so any entry is reached within 12 DOWNs; otherwise the assertion fails.
		for (int i = 0 ; i < 12 && !name.equals(selected()) ; i++)
			game(Canvas.DOWN);
		assertEquals(name, selected());
	}

	/** Picks the entry, steps to the action and fires it. */
	static void act(String name, int action) throws Exception {
		choose(name);
		// RIGHT steps through the item's actions with wraparound, at most 10 times, one per
		// action.
		for (int i = 0 ; i < 10 && screenInt("actionIndex") != action ; i++)
			game(Canvas.RIGHT);
		if (screenInt("actionIndex") != action)
			fail(name + " has no action " + action);
		game(Canvas.FIRE);
	}
}
