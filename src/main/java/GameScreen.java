/*
 * Runs a text adventure on a fixed 128x160 canvas as one numeric state machine whose state lives
 * in static fields. updateState does the loading work of states 1, 9 and 11 and the per-call
 * updates of the menu, help and panel states. paint draws the current state; for states 0, 8 and
 * 10 it paints a loading screen and moves to the next state, so the next updateState call does the
 * slow work after that screen is visible. keyPressed turns keys into state changes and
 * ScriptRunner calls. Public static helpers such as openLevel, showText and setTint only record
 * pending work in flags, which refreshAfterAction and state 9 later act on.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field is static, so the public helpers work without a reference to the canvas instance.
 */
public final class GameScreen extends Canvas {
	/**
	 * Used for platformRequest and for clearing running to quit.
	 */
	public static Adventure midlet = null;
	//--------------------------------------------------------------------------------
	public static BitmapFont textRenderer = null;
	/**
	 * System font used only by the menu; its height limits how many menu rows fit.
	 */
	private static Font font = null;
	/**
	 * Set at the start of each paint; the static drawing helpers (drawItemIcon, setSceneClip,
	 * drawFooter and others) draw through it, so they only work while a paint is running.
	 */
	public static Graphics graphics = null;
	/**
	 * shown forces the scene picture and an active panel to be drawn again on the next paint,
	 * needsRepaint enables the per-state drawing; paint clears both at its end.
	 */
	public static boolean needsRepaint = true, shown = true;
	//--------------------------------------------------------------------------------
	public static int footerHeight = 0;
	/**
	 * panelTop is the first row below the title bar (74 + footerHeight); panelHeight is what
	 * remains above the footer.
	 */
	private static int panelTop = 0, panelHeight = 0;
	/**
	 * leftColumnWidth is the scroll bar column; textWidth is the wrap width for text pages;
	 * itemTextX is where list item names start, right of the type icon.
	 */
	private static int leftColumnWidth = 0, textWidth = 0, itemTextX = 0;
	private static int optionsTop = 0;
	/**
	 * One quarter of the action icon sheet height, because the sheet holds four icon rows.
	 */
	private static int iconRowHeight = 0;
	/**
	 * Height above the footer, used by the help and info screens that have no scene picture.
	 */
	private static int bodyHeight = 0;
	//--------------------------------------------------------------------------------
	private static int state = 0;
	/**
	 * returnState is where the menu entry with action 2 goes back to; resumeState is where
	 * exitTextPage returns, 14 for the level list or 15 for the pinned list.
	 */
	private static int returnState = 12, resumeState = 14;
	//--------------------------------------------------------------------------------
	private static String[] labels = {
			SceneIds.menuContinue, SceneIds.menuNewGame, SceneIds.menuReturn,
			SceneIds.menuHelp, SceneIds.menuMoreGames, SceneIds.soundPrefix + SceneIds.soundNames[0], SceneIds.menuQuit
		};
	/**
	 * menuSet selects a row of menuLayouts (0 no saved game, 1 with saved game, 2 in-game menu);
	 * menuCursor is the position inside that row; maxMenuRows is set in the constructor.
	 */
	private static int menuSet = 1, menuCursor = 0, maxMenuRows = 0;
	/**
	 * Each row lists action numbers, which both pick the label and select the branch in keyPressed
	 * state 5. Row 2, for example, offers actions 2, 3, 5 and 6.
	 */
	private static int[][] menuLayouts = {
			{ 1, 3, 5, 4, 6 }, { 0, 1, 3, 5, 4, 6 }, { 2, 3, 5, 6 }
		};
	/**
	 * Cycles 0 to 7 once per updateState call; values below 4 show the highlighted text, so it
	 * blinks at half the cycle.
	 */
	private static int blinkTick = 0;
	/**
	 * The help text wrapped once in state 1, with scrollTop as first shown line and visibleLines
	 * as rows that fit.
	 */
	private static Vector lines = null;
	private static int lineCount = 0, scrollTop = 0, visibleLines = 0;
	/**
	 * Last game action pressed on the help screen; updateState keeps scrolling one line per call
	 * while it is UP or DOWN.
	 */
	private static int scrollDirection = 0;
	private static boolean releasePending = false;
	//--------------------------------------------------------------------------------
	private static final boolean cellAllowed[][] = {
			{ true, false, false, false, false, true, true, true, false, false },
			{ false, false, true, false, false, false, false, false, false, false },
			{ true, false, false, false, true, false, false, false, false, false },
			{ true, true, false, true, false, false, false, false, false, false },
			{ false, false, false, false, false, false, false, false, true, false },
			{ false, false, false, false, false, false, false, false, false, true }
		};
	//--------------------------------------------------------------------------------
	public static int currentLevel = 0, previousLevel = -1, lastLevel = -1, pendingLevel = 0;
	public static int textId = 0, pageIndex = 0;
	/**
	 * Chooses getGlobalText over getLocalText; pages of global texts fire no applyTrigger.
	 */
	public static boolean useGlobalText = false;
	private static boolean isSpecialLevel = false;
	/**
	 * Set by openLevel; refreshAfterAction turns it into state 8.
	 */
	private static boolean levelChangePending = false;
	/**
	 * Set by showText and showGlobalText; refreshAfterAction rebuilds the pages and shows state
	 * 12.
	 */
	private static boolean reloadPending = false;
	/**
	 * Set by setTint; when set after an action, refreshAfterAction goes through states 10 and 11
	 * to reload images with the new tint.
	 */
	private static boolean tintChanged = false;
	/**
	 * Set by playSound; if the level script started a sound during state 9, the music is not
	 * stopped there.
	 */
	private static boolean soundPending = false;
	//--------------------------------------------------------------------------------
	private static String title = null;
	/**
	 * One Vector of line strings per page; a wrapped line ending in '#' closes a page.
	 */
	private static Vector pages = null;
	private static int pageLineCount = 0, visibleRows = 0, scrollRow = 0;
	/**
	 * atPageEnd becomes true only when drawPageText has drawn the last line of the page, so the
	 * select key pages on only after the reader scrolled to the end. endOfText marks a last line
	 * that ended in '*'.
	 */
	private static boolean atPageEnd = false, endOfText = false;
	/**
	 * True when the text's final line ends with '*'; this hides the Skip label and blocks the
	 * right soft key.
	 */
	private static boolean hasMoreText = false;
	private static boolean transitionPage = false;
	/**
	 * Indices into the AssetLoader object arrays for the shown list, filled by loadLevelItems or
	 * loadPinnedItems without bounds checks, so allocateItems must size them for the largest list.
	 */
	private static short[] itemIndices = null;
	private static int itemCount = 0;
	private static Vector[] itemLines = null;
	/**
	 * Counts are in wrapped lines, not items: visibleItemCount lines fit, firstVisibleLine is the
	 * top line, totalLines is the sum over all items.
	 */
	private static int visibleItemCount = 0, firstVisibleLine = 0, totalLines = 0;
	/**
	 * selectionBase keeps the level list cursor and savedItem the pinned list cursor across
	 * reloads; savedSelection holds the level cursor while a special level is open.
	 */
	private static int selectedItem = 0, savedItem = 0, selectionBase = 0, savedSelection = 0;
	/**
	 * actionIndex is the chosen column of cellAllowed; selectedId is the object picked first when
	 * a pair or triple is being chosen.
	 */
	private static int actionIndex = 0, selectedId = 0;
	//--------------------------------------------------------------------------------
	private static int contrastPercent = 100, redPercent = 100, greenPercent = 100, bluePercent = 100;
	/**
	 * Script flags; null until allocateFlags, and read as 0 while null.
	 */
	public static byte[] flags = null;
	//--------------------------------------------------------------------------------
	public static Vector pinnedIds = new Vector(20, 10);
	/**
	 * Ids left out of the level list; Short.equals compares values, so fresh Short objects find
	 * existing entries.
	 */
	public static Vector completedIds = new Vector(20, 10);
	/**
	 * When set before a level change, state 9 initialises and shows this panel and enters state 13
	 * instead of loading a level screen.
	 */
	private static Scene activePanel = null;
	/**
	 * Makes state 9 go straight to the level list after a panel closes instead of showing the
	 * opening text.
	 */
	private static boolean returningFromPanel = false;
	//--------------------------------------------------------------------------------
	private static int iconCellWidth = 0;
	/**
	 * Filled by drawActionIcons with the action number of each drawn cell from the left, -1 for
	 * the rest.
	 */
	private static int[] cellIndices = new int[10];
	//--------------------------------------------------------------------------------

	public GameScreen(Adventure midlet) {
		// maxMenuRows counts menu lines in 120 pixels; with a 16-pixel font it is 120 / 16 = 7.
		GameScreen.midlet = midlet;
		setFullScreenMode(true);
		// The bitmap font's charHeight drives every layout value computed in state 1.
		textRenderer = new BitmapFont("/font");
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		maxMenuRows = 120 / font.getHeight();
	}
	//--------------------------------------------------------------------------------
	public static final void allocateFlags(int size) {
		// A fresh array, so all flags start at 0.
		flags = new byte[size];
	}
	//--------------------------------------------------------------------------------
	public static final void allocateItems(int size) {
		itemIndices = new short[size];
		itemLines = new Vector[size];
	}
	//--------------------------------------------------------------------------------
	public static final void setTint(int contrast, int red, int green, int blue) {
		// Only records the values; images change when the tint reload states or the next level
		// load run.
		contrastPercent = contrast;
		redPercent = red;
		greenPercent = green;
		bluePercent = blue;
		tintChanged = true;
	}
	//--------------------------------------------------------------------------------
	public static final void drawItemIcon(int index, int x, int y) {
		// Coordinates are on a 176x100 grid scaled to the 128x73 scene: x 88, y 50 maps to 64, 36.
		// A missing image or array draws nothing.
		if (AssetLoader.images != null && AssetLoader.images[index] != null)
			graphics.drawImage(AssetLoader.images[index], 128 * x / 176, 73 * y / 100, Graphics.TOP | Graphics.LEFT);
	}
	//--------------------------------------------------------------------------------
	// Koordinaten im 176x100-Raster, auf den Szenenbereich 128x73 skaliert
	public static final void setSceneClip(int x, int y, int width, int height) {
		// A full 176x100 rectangle gives the whole 128x73 scene area.
		graphics.setClip(128 * x / 176, 73 * y / 100, 128 * width / 176, 73 * height / 100);
	}
	//--------------------------------------------------------------------------------
	public static final void clipScene() {
		// Clip to the scene area, which drawLevelBackground clears before the level script draws.
		graphics.setClip(0, 0, 128, 73);
	}
	//--------------------------------------------------------------------------------
	public static final void drawFullIcon(int index) {
		// Draws at the scene origin without scaling; missing images are skipped.
		if (AssetLoader.images != null && AssetLoader.images[index] != null)
			graphics.drawImage(AssetLoader.images[index], 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	//--------------------------------------------------------------------------------
	public static final void openLevel(int level) {
		// Entering a special level remembers the current level and list cursor so returnToPrevious
		// and state 9 can restore them. No state change happens here: the level loads once state 8
		// and then 9 run, and its first shown text is local text 1.
		if (isLevelSpecial(level)) {
			previousLevel = currentLevel;
			savedSelection = selectedItem;
		}
		lastLevel = currentLevel;
		currentLevel = level;
		textId = 1;
		reloadPending = false;
		useGlobalText = false;
		levelChangePending = true;
	}
	//--------------------------------------------------------------------------------
	public static final void returnToPrevious() {
		// Reopens the level saved when a special level was entered; state 9 resets previousLevel
		// after leaving.
		openLevel(previousLevel);
	}
	//--------------------------------------------------------------------------------
	public static final void showText(int id) {
		// Takes effect when refreshAfterAction rebuilds the pages.
		textId = id;
		useGlobalText = false;
		reloadPending = true;
	}
	//--------------------------------------------------------------------------------
	public static final void openTextPage(int id, int destLevel) {
		// Shows the text now and opens destLevel when exitTextPage closes it.
		showText(id);
		pendingLevel = destLevel;
	}
	//--------------------------------------------------------------------------------
	public static final void showGlobalText(int id) {
		textId = id;
		useGlobalText = true;
		reloadPending = true;
	}
	//--------------------------------------------------------------------------------
	public static final void addPinned(int id) {
		// Duplicates are ignored. New entries go to the front and the pinned cursor resets to
		// them. An id whose level part (id >> 8) is non-zero also joins completedIds, so 0x0305
		// leaves the level 3 list while 0x0005 is only pinned.
		if (!isPinned(id)) {
			pinnedIds.insertElementAt(new Short((short) id), 0);
			savedItem = 0;
			if ((id >> 8) != 0)
				addCompleted(id);
		}
	}
	//--------------------------------------------------------------------------------
	public static final void removePinned(int id) {
		// Removes the first equal entry; addPinned keeps entries unique.
		pinnedIds.removeElement(new Short((short) id));
	}
	//--------------------------------------------------------------------------------
	public static final boolean isPinned(int id) {
		return pinnedIds.indexOf(new Short((short) id)) >= 0;
	}
	//--------------------------------------------------------------------------------
	public static final void addCompleted(int id) {
		if (!isCompleted(id))
			completedIds.addElement(new Short((short) id));
	}
	//--------------------------------------------------------------------------------
	public static final void removeCompleted(int id) {
		// If the restored object belongs to the current level, selectionBase becomes its position
		// among that level's listed objects, so the next list load selects it. Example: the level
		// holds completed A, then B, then this id; only B is counted, giving 1, the id's place in
		// the list B, id.
		completedIds.removeElement(new Short((short) id));
		if ((id >> 8) == currentLevel) {
			selectionBase = 0;
			for (int i = 0 ; i < AssetLoader.objectIds.length ; i++) {
				if (AssetLoader.objectIds[i] == id)
					return;
				if ((AssetLoader.objectIds[i] >> 8) == currentLevel && !isCompleted(AssetLoader.objectIds[i]))
					selectionBase++;
			}
		}
	}
	//--------------------------------------------------------------------------------
	public static final boolean isCompleted(int id) {
		return completedIds.indexOf(new Short((short) id)) >= 0;
	}
	//--------------------------------------------------------------------------------
	public static final void setFlag(int index, int value) {
		// Ignored when no array exists or the index is past the end; the value is truncated to a
		// byte, so 300 is stored as 44.
		if (flags != null && index < flags.length)
			flags[index] = (byte) value;
	}
	//--------------------------------------------------------------------------------
	public static final byte getFlag(int index) {
		// Returns 0 when no array exists or the index is past the end.
		return (flags != null && index < flags.length) ? flags[index] : 0;
	}
	//--------------------------------------------------------------------------------
	public static final void setActivePanel(Scene panel) {
		// Takes effect at the next state 9.
		activePanel = panel;
	}
	//--------------------------------------------------------------------------------
	public static final void closeActivePanel(boolean applyEffect) {
		// Requires an open panel. With applyEffect the level's effect script runs and the level is
		// kept; otherwise lastLevel is reopened and the level list is shown. Both reload the level
		// through state 8, and the cleared panel sends state 9 down the normal path.
		activePanel.hide();
		activePanel = null;
		if (applyEffect)
			ScriptRunner.applyEffect(currentLevel);
		else {
			returningFromPanel = true;
			openLevel(lastLevel);
		}
		state = 8;
	}
	//--------------------------------------------------------------------------------
	public static final void closeActivePanel() {
		// Only hides the panel; the reference and the state stay.
		if (activePanel != null)
			activePanel.hide();
	}
	//--------------------------------------------------------------------------------
	public static final void playSound(int id) {
		// Marks the sound so state 9 keeps it running after the level script.
		soundPending = true;
		Settings.play(id, true);
	}
	//--------------------------------------------------------------------------------
	public static final void stopSound() {
		Settings.stop();
	}
	//--------------------------------------------------------------------------------

	protected final synchronized void updateState() {
		// Synchronized like paint, so loading and drawing never interleave; blinkTick runs 0 to 7.
		if (++blinkTick == 8)
			blinkTick = 0;

		switch (state) {
			case 1: // Start
				// Startup runs once: paint state 0 shows the loading text first.
				AssetLoader.loadUiImages();
				AssetLoader.loadIndexes();
				AssetLoader.loadImageIds();
				iconRowHeight = AssetLoader.actionIconsImage.getHeight() / 4;
				// Example with charHeight 10: leftColumnWidth 6, footerHeight 12, panelTop 86,
				// textWidth 118, bodyHeight 148, panelHeight 62.
				leftColumnWidth = textRenderer.charHeight * 2 / 3;
				footerHeight = textRenderer.charHeight + 2;
				panelTop = 74 + footerHeight;
				textWidth = 128 - leftColumnWidth - 4;
				// The type icon sheet has five frames side by side, so one frame is width / 5.
				itemTextX = leftColumnWidth + 2 + AssetLoader.typeIconsImage.getWidth() / 5 + 2;
				bodyHeight = 160 - footerHeight;
				panelHeight = 160 - panelTop - footerHeight;
				optionsTop = 160 - footerHeight - iconRowHeight;

				lines = textRenderer.wrapText(SceneIds.helpText, 128 - leftColumnWidth - 2);
				// The help text is wrapped once and its source dropped to free memory, so this
				// state cannot be entered again.
				SceneIds.helpText = null;
				lineCount = lines.size();
				visibleLines = (bodyHeight - 2) / textRenderer.charHeight;

				// Objects must be loaded before openLevel, because isLevelSpecial scans
				// AssetLoader.objectIds.
				AssetLoader.loadGlobalTexts();
				AssetLoader.loadObjects();
				openLevel(1);
				ScriptRunner.registerDefaults();

				AssetLoader.initSound(midlet);
				AssetLoader.loadSettings();

				state = 3; // Intro
				return;

			case 4: // Start-Bildschirm
			case 5: // Hauptmenue
				// Repaint on every call so the blinking text and menu cursor update.
				needsRepaint = true;
				return;

			case 6: // Hilfe-Text
				// Each call scrolls one line while UP or DOWN is held; LEFT and RIGHT were already
				// paged in keyPressed.
				switch (scrollDirection) {
					case Canvas.UP:
						if (scrollTop > 0) {
							scrollTop--;
							needsRepaint = true;
						}
						break;

					case Canvas.DOWN:
						if (scrollTop + visibleLines < lineCount) {
							scrollTop++;
							needsRepaint = true;
						}
						break;
				}
				// The scroll step runs before this check, so even a short press moves one line
				// before the direction is cleared.
				if (releasePending) {
					releasePending = false;
					scrollDirection = 0;
					return;
				}
				break;

			case 9: // Level wechseln
				// Decides whether the scene images must be loaded again.
				boolean wasInSpecialLevel = isSpecialLevel;
				isSpecialLevel = isLevelSpecial(currentLevel);
				boolean reloadImages = true;

				// A special level keeps the previous level's images and loads only when none are
				// held; going back to the level left for a special level also keeps them. Any
				// normal level clears previousLevel.
				if (isSpecialLevel)
					reloadImages = AssetLoader.images == null;
				else {
					if (currentLevel == previousLevel)
						reloadImages = AssetLoader.images == null;
					previousLevel = -1;
				}
				// Cleared before initLevel so that an openLevel or playSound from the level script
				// is seen afterwards.
				levelChangePending = false;
				soundPending = false;

				// Percents are reset before initLevel so the level script can set its own values
				// through setTint.
				contrastPercent = 100;
				redPercent = 100;
				greenPercent = 100;
				bluePercent = 100;
				ScriptRunner.initLevel(currentLevel);
				// The tint set by initLevel is applied by the image load below, so no separate
				// reload is needed.
				tintChanged = false;
				if (reloadImages)
					AssetLoader.releaseImages();
				AssetLoader.releaseStrings();
				AssetLoader.loadTexts(currentLevel);

				if (activePanel == null) {
					if (reloadImages)
						AssetLoader.loadImagesById(isSpecialLevel ? previousLevel : currentLevel, contrastPercent, redPercent, greenPercent, bluePercent);

					// With no panel the level screen is built: title, pages of text 1 and a reset
					// cursor and scroll.
					title = getLocalText(0);
					buildPages();
					selectedItem = 0;
					selectionBase = 0;
					firstVisibleLine = 0;
					resumeState = 14;

					// After a special level or a panel the object list is shown directly,
					// restoring the saved cursor after a special level; otherwise the level's
					// opening text comes first.
					if (wasInSpecialLevel || returningFromPanel) {
						state = 14; // Level
						if (wasInSpecialLevel)
							selectionBase = savedSelection;
						loadLevelItems(currentLevel, true);
						returningFromPanel = false;
					} else
						state = 12; // Text

					needsRepaint = true;
				} else {
					// A panel draws and handles keys itself in state 13.
					activePanel.init();
					activePanel.show();
					state = 13; // Panel
				}
				// Music stops on a level change unless the level script started a sound or the
				// level is special.
				if (!soundPending && !isSpecialLevel)
					Settings.stop();
				break;

			case 11: // Bilder neu laden
				// Runs after paint state 10 showed the loading text, reloading images with the
				// current tint.
				AssetLoader.releaseImages();
				AssetLoader.loadImagesById(currentLevel, contrastPercent, redPercent, greenPercent, bluePercent);
				tintChanged = false;
				state = 12; // Text
				needsRepaint = true;
				return;

			case 13: // Panel aktiv
				// The panel updates itself on each call while active.
				activePanel.update();
				break;
		}
	}
	//--------------------------------------------------------------------------------
	private static void buildPages() {
		// Splits the current text into pages and resets paging. Example: wrapped lines a, b#, c*
		// give pages [a, b] and [c*]; the '*' is removed by checkEndOfText once the last page is
		// current.
		pageLineCount = 0;
		scrollRow = 0;
		visibleRows = panelHeight / textRenderer.charHeight;
		atPageEnd = false;
		pages = null;
		// Drops the old pages and asks for collection before new strings are allocated.
		System.gc();
		String text = (useGlobalText) ? getGlobalText(textId) : getLocalText(textId);

		// A leading '\247' marks a transition page: it is stripped here and transitionPage stays
		// set until '#' is pressed on that page.
		if (text.charAt(0) == '\247') { // Uebergang-Seite
			transitionPage = true;
			text = text.substring(1);
		}
		Vector wrappedLines = textRenderer.wrapText(text, textWidth);
		// Zeilen mit '#' am Ende schliessen eine Seite ab
		pages = new Vector(5);
		Vector page = new Vector(15);
		String line = null;

		for (int i = 0 ; i < wrappedLines.size() ; i++) {
			page.addElement(line = (String) wrappedLines.elementAt(i));
			if (line.endsWith("#")) {
				page.setElementAt(line.substring(0, line.length() - 1), page.size() - 1);
				pages.addElement(page);
				page = new Vector();
			}
			if (i == wrappedLines.size() - 1)
				pages.addElement(page);
		}
		pageIndex = 0;
		pageLineCount = ((Vector) pages.firstElement()).size();
		// Read before checkEndOfText removes the '*' from the final line.
		hasMoreText = ((String) ((Vector) pages.lastElement()).lastElement()).endsWith("*");
		checkEndOfText();
		// Local texts fire the trigger for page 0 here and for later pages in nextPage.
		if (!useGlobalText)
			ScriptRunner.applyTrigger(currentLevel, textId, pageIndex);
	}
	//--------------------------------------------------------------------------------
	private static void nextPage() {
		// Callers check that a next page exists; the trigger fires before endOfText is set.
		pageIndex++;
		atPageEnd = false;
		pageLineCount = ((Vector) pages.elementAt(pageIndex)).size();
		scrollRow = 0;
		if (!useGlobalText)
			ScriptRunner.applyTrigger(currentLevel, textId, pageIndex);
		checkEndOfText();
	}
	//--------------------------------------------------------------------------------
	private static void checkEndOfText() {
		// Only on the last page is a trailing '*' stripped and endOfText set; on earlier pages
		// endOfText is cleared.
		if (pageIndex == pages.size() - 1) {
			String lastLine;

			if ((lastLine = (String) ((Vector) pages.lastElement()).lastElement()).endsWith("*")) {
				Vector lastPage = (Vector) pages.lastElement();
				lastPage.setElementAt(lastLine.substring(0, lastLine.length() - 1), lastPage.size() - 1);
				endOfText = true;
			}
		} else
			endOfText = false;
	}
	//--------------------------------------------------------------------------------
	public static final String getLocalText(int id) {
		// Linear search of the level's texts; a missing id gives a visible placeholder, for id 7
		// "ERRORLOC7".
		for (int i = 0 ; i < AssetLoader.stringIds.length ; i++)
			if (AssetLoader.stringIds[i] == id)
				return AssetLoader.strings[i];
		return "ERRORLOC" + id;
	}
	//--------------------------------------------------------------------------------
	public static final String getGlobalText(int id) {
		// Same search over the global texts; a missing id gives "ERRORGLOB" followed by the id.
		for (int i = 0 ; i < AssetLoader.globalStringIds.length ; i++)
			if (AssetLoader.globalStringIds[i] == id)
				return AssetLoader.globalStrings[i];
		return "ERRORGLOB" + id;
	}
	//--------------------------------------------------------------------------------
	private static boolean isLevelSpecial(int level) {
		// The type of the first object whose level part matches decides; a level with no objects
		// is not special.
		for (int i = 0 ; i < AssetLoader.objectIds.length ; i++)
			if ((AssetLoader.objectIds[i] >> 8) == level)
				return AssetLoader.objectTypes[i] == 5; // Typ 5: Sonderlevel
		return false;
	}
	//--------------------------------------------------------------------------------
	private static int sumItemLines(int count) {
		// Number of wrapped lines before item count, which is the first line of that item: sizes
		// 2, 1, 3 give 3 for count 2.
		int sum = 0;

		for (int i = 0 ; i < count ; i++)
			sum += itemLines[i].size();
		return sum;
	}
	//--------------------------------------------------------------------------------
	private static void loadLevelItems(int level, boolean recalcVisibleCount) {
		// Lists the level's objects that are not completed, in AssetLoader order. With
		// recalcVisibleCount the icon row's height is taken from the visible lines.
		itemCount = 0;
		totalLines = 0;

		if (recalcVisibleCount)
			visibleItemCount = (panelHeight - iconRowHeight) / textRenderer.charHeight;
		else
			visibleItemCount = panelHeight / textRenderer.charHeight;
		for (int i = 0 ; i < AssetLoader.objectIds.length ; i++) {
			if ((AssetLoader.objectIds[i] >> 8) == level && !isCompleted(AssetLoader.objectIds[i])) {
				itemIndices[itemCount] = (short) i;
				itemLines[itemCount] = textRenderer.wrapText(AssetLoader.objectNames[i], 128 - itemTextX);
				totalLines += itemLines[itemCount].size();
				itemCount++;
			}
		}
		// The cursor comes from selectionBase and is clamped to the new list.
		selectedItem = selectionBase;
		clampSelection();
		updateActionIndex();
		resumeState = 14;
	}
	//--------------------------------------------------------------------------------
	private static short findItemIndex(short objectId) {
		// Maps an object id to its index in the AssetLoader arrays.
		for (int i = 0 ; i < AssetLoader.objectIds.length ; i++)
			if (AssetLoader.objectIds[i] == objectId)
				return (short) i;
		return 0; // Objekt nicht gefunden
	}
	//--------------------------------------------------------------------------------
	private static void loadPinnedItems(boolean recalcVisibleCount) {
		// Lists the pinned objects newest first; resumeState 15 sends a text opened from here back
		// to this list.
		itemCount = 0;
		totalLines = 0;

		if (recalcVisibleCount)
			visibleItemCount = (panelHeight - iconRowHeight) / textRenderer.charHeight;
		else
			visibleItemCount = panelHeight / textRenderer.charHeight;
		for (int i = 0 ; i < pinnedIds.size() ; i++) {
			short itemIndex = findItemIndex(((Short) pinnedIds.elementAt(i)).shortValue());

			itemIndices[itemCount] = itemIndex;
			itemLines[itemCount] = textRenderer.wrapText(AssetLoader.objectNames[itemIndex], 128 - itemTextX);
			totalLines += itemLines[itemCount].size();
			itemCount++;
		}
		selectedItem = savedItem;
		clampSelection();
		updateActionIndex();
		resumeState = 15;
	}
	//--------------------------------------------------------------------------------
	private static void refreshAfterAction() {
		// Order of precedence: a level change, then a new text (state 10 first when the tint
		// changed), then reloading the shown list, since the action may have hidden or pinned
		// objects.
		if (levelChangePending)
			state = 8;
		else if (reloadPending) {
			reloadPending = false;
			buildPages();
			if (tintChanged)
				state = 10;
			else
				state = 12;
		} else if (state == 14)
			loadLevelItems(currentLevel, !isSpecialLevel);
		else
			loadPinnedItems(true);
    }
	//--------------------------------------------------------------------------------
	private static void clampSelection() {
		// Keeps the cursor inside the list and its lines on screen, centring it when it is off
		// screen. Example: 1-line items, 6 visible, 12 total, cursor 10: top becomes 10 - 3 = 7,
		// then 12 - 6 = 6 so the last page is full.
		if (selectedItem >= itemCount)
			selectedItem = itemCount - 1;

		int startLine = sumItemLines(selectedItem);
		int lastLine = itemLines[selectedItem].size() - 1;

		// lastLine is the offset of the item's last line within the item, not an absolute line.
		if (startLine < firstVisibleLine || startLine + lastLine >= firstVisibleLine + visibleItemCount) {
			firstVisibleLine = startLine - (visibleItemCount >> 1);

			int overflow = startLine + lastLine - (firstVisibleLine + visibleItemCount);

			if (overflow >= 0)
				firstVisibleLine += overflow + 1;
			if (firstVisibleLine > startLine)
				firstVisibleLine = startLine;
		}
		if (firstVisibleLine + visibleItemCount > totalLines)
			firstVisibleLine = totalLines - visibleItemCount;
		if (firstVisibleLine < 0)
			firstVisibleLine = 0;
	}
	//--------------------------------------------------------------------------------
	private static void updateActionIndex() {
		// Outside the level list row 0 applies. A still allowed action is kept; otherwise the
		// first allowed one is chosen, so type 4 gets action 8.
		int itemType = 0;

		if (state == 14)
			itemType = AssetLoader.objectTypes[itemIndices[selectedItem]];
		if (!cellAllowed[itemType][actionIndex]) {
			actionIndex = 0;
			while (!cellAllowed[itemType][actionIndex])
				actionIndex++;
		}
	}
	//--------------------------------------------------------------------------------
	private static void moveSelection(int direction) {
		// Moving past either end wraps around the list.
		switch (direction) {
			case Canvas.UP:
				if (selectedItem > 0) {
					selectedItem--;

					int startLine = sumItemLines(selectedItem);

					// When the new item starts at or above the top, scroll so one line above it
					// stays visible.
					if (startLine <= firstVisibleLine) {
						firstVisibleLine = startLine - 1;
						if (firstVisibleLine < 0)
							firstVisibleLine = 0;
					}
				} else {
					selectedItem = itemCount - 1;
					firstVisibleLine = totalLines - visibleItemCount;
					if (firstVisibleLine < 0)
						firstVisibleLine = 0;
				}
				updateActionIndex();
				return;

			case Canvas.DOWN:
				if (selectedItem + 1 < itemCount) {
					selectedItem++;

					int startLine = sumItemLines(selectedItem);
					int lineCount = itemLines[selectedItem].size();

					// Scroll until the item's last line shows, plus one line of the next item
					// unless it is the last. Example: 1-line items, 5 visible, top 0, cursor moves
					// to 4: top becomes 4 + 1 - 5 + 1 = 1.
					if (startLine + lineCount >= firstVisibleLine + visibleItemCount) {
						firstVisibleLine = startLine + lineCount - visibleItemCount;
						if (selectedItem < itemCount - 1)
							firstVisibleLine++;
					}
				} else {
					selectedItem = 0;
					firstVisibleLine = 0;
				}
				updateActionIndex();
				break;
		}
	}
	//--------------------------------------------------------------------------------
	private static void setMenuGroup(int group) {
		// Resets the cursor and shows the menu.
		menuSet = group;
		menuCursor = 0;
		state = 5; // Hauptmenue
	}
	//--------------------------------------------------------------------------------
	private void openHelp() {
		// Saves the current state for the menu's return entry and shows menu set 2.
		returnState = state;
		setMenuGroup(2); // Spielmenue
	}
	//--------------------------------------------------------------------------------
	private static void updateLabels() {
		// With exactly two sound options, option 0 uses name 0 and any other name 4; otherwise the
		// option number indexes soundNames.
		if (Settings.getOptionCount() == 2)
			labels[5] = SceneIds.soundPrefix + ((Settings.getOption() == 0) ? SceneIds.soundNames[0] : SceneIds.soundNames[4]);
		else
			labels[5] = SceneIds.soundPrefix + SceneIds.soundNames[Settings.getOption()];
	}
	//--------------------------------------------------------------------------------
	private static void resetProgress() {
		// Clears all game progress and sets up level 1 and the script defaults as at startup.
		pinnedIds.removeAllElements();
		completedIds.removeAllElements();
		flags = null;
		itemIndices = null;
		System.gc();
		openLevel(1);
		ScriptRunner.registerDefaults();
	}
	//--------------------------------------------------------------------------------
	private static void drawMenu(Graphics g) {
		// Entries are drawn from y 140 upwards, last entry first. With more entries than fit, a
		// window centres on the cursor: 6 entries, 4 rows, cursor 5 gives start 4, then 6 - 4 = 2,
		// showing entries 2 to 5.
		int baseY = 140;
		int count = menuLayouts[menuSet].length;
		int startIndex = 0, endIndex = count - 1;

		if (count > maxMenuRows) {
			startIndex = menuCursor - (maxMenuRows - 1) / 2;
			if (startIndex + maxMenuRows >= count)
				startIndex = count - maxMenuRows;
			if (startIndex < 0)
				startIndex = 0;
			endIndex = startIndex + maxMenuRows - 1;
		}
		g.setFont(font);
		for (int i = endIndex ; i >= startIndex ; i--) {
			String text = labels[menuLayouts[menuSet][i]];

			g.setColor(0);
			// Black copy one pixel down and right as a shadow; the cursor entry shows red for
			// blinkTick 4 to 7.
			g.drawString(text, 65, baseY + 1, Graphics.HCENTER | Graphics.BOTTOM);
			g.setColor((i != menuCursor || blinkTick < 4) ? 0xFFFFFF : 0xFF0000);
			g.drawString(text, 64, baseY, Graphics.HCENTER | Graphics.BOTTOM);
			baseY -= font.getHeight();
		}
	}
	//--------------------------------------------------------------------------------
	private static void drawTextPage(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 128, bodyHeight);
		// Help screen: the scroll bar covers the full body height.
		drawProgressBar(0, bodyHeight, scrollTop, lineCount, visibleLines);
		for (int i = 0 ; i < visibleLines ; i++) {
			if (scrollTop + i >= lineCount)
				break;
			textRenderer.drawString((String) lines.elementAt(scrollTop + i), leftColumnWidth + 2, 2 + i * textRenderer.charHeight, Graphics.LEFT | Graphics.TOP, false);
		}
	}
	//--------------------------------------------------------------------------------
	private static void drawLevelBackground(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, 128, 74);
		clipScene();
		// Passes the text id and page only while a local text page is shown, so the scene drawing
		// can follow the text.
		ScriptRunner.drawScene(currentLevel, (!useGlobalText && state == 12) ? textId : 0x07FFFFFF, pageIndex);
		// The clip goes back to the whole screen for later drawing.
		g.setClip(0, 0, 128, 160);
	}
	//--------------------------------------------------------------------------------
	private static void drawTitleBar(Graphics g, String text) {
		g.setColor(0x000000);
		g.fillRect(0, 74, 128, footerHeight);

		textRenderer.drawString(text, 64, 75 + (footerHeight >> 1), Graphics.HCENTER | Graphics.VCENTER, true);
		// The logo is drawn only if it fits left of the centred text; a 20-pixel logo fits beside
		// an 80-pixel text, since 40 < 44.
		if ((textRenderer.stringWidth(text) >> 1) < 64 - AssetLoader.logoImage.getWidth()) // Halber Abstand, weil Text mittig: '>> 1'
			g.drawImage(AssetLoader.logoImage, 1, 74 + (footerHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
	}
	//--------------------------------------------------------------------------------
	private static void drawAnimatedIcon(Image iconSheet, int posX, int posY, int frameCount, int frameIndex) {
		// The sheet holds frameCount frames side by side; clipping to one frame and shifting the
		// image left selects the frame.
		int frameWidth = iconSheet.getWidth() / frameCount;

		graphics.setClip(posX, posY, frameWidth, iconSheet.getHeight());
		graphics.drawImage(iconSheet, posX - frameIndex * frameWidth, posY, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, 128, 160);
	}
	//--------------------------------------------------------------------------------
	public static final void drawFooter(String leftText, String rightText, boolean upArrow, boolean downArrow) {
		graphics.setColor(0x000000);
		graphics.fillRect(0, 160 - footerHeight, 128, footerHeight);

		// Centres the text in the footer: footerHeight 12 and charHeight 10 give 160 - 11 + 1 =
		// 150.
		int textY = 160 - (footerHeight + textRenderer.charHeight >> 1) + 1;

		if (leftText != null)
			textRenderer.drawString(leftText, 1, textY, Graphics.TOP | Graphics.LEFT, true);
		if (rightText != null)
			textRenderer.drawString(rightText, 127, textY, Graphics.TOP | Graphics.RIGHT, true);
		if (upArrow || downArrow) {
			// Arrow frames: 0 down only, 1 both, 2 up only.
			int frame = 0;

			if (upArrow && downArrow)
				frame = 1;
			else if (!downArrow)
				frame = 2;
			drawAnimatedIcon(AssetLoader.upDownArrowsImage, (128 - AssetLoader.upDownArrowsImage.getWidth() / 3) >> 1, 160 - (AssetLoader.upDownArrowsImage.getHeight() + footerHeight >> 1), 3, frame);
		}
	}
	//--------------------------------------------------------------------------------
	private static void drawProgressBar(int top, int segHeight, int scrollPos, int totalLines, int visibleLines) {
		graphics.setColor(0x555555);
		graphics.fillRect(0, top, leftColumnWidth, segHeight);

		int barHeight = segHeight;
		int barTop = top;

		if (totalLines > visibleLines) {
			// Bar height is rounded up and its top scaled: segment 62, 6 of 20 lines visible,
			// position 10 gives height 391 / 20 = 19 and offset 31. When all lines fit, the bar
			// fills the column.
			barHeight = (barHeight * visibleLines + totalLines - 1) / totalLines; // Aufrunden
			barTop += scrollPos * segHeight / totalLines;
		}
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(1, barTop, leftColumnWidth - 2, barHeight);
	}
	//--------------------------------------------------------------------------------
	private static void drawPageText(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, panelTop, 128, panelHeight);
		Vector page = (Vector) pages.elementAt(pageIndex);

		// Also sets atPageEnd once the page's last line has been drawn.
		for (int i = 0; i < visibleRows; i++) {
			textRenderer.drawString((String) page.elementAt(i + scrollRow), leftColumnWidth + 2, panelTop + 1 + i * textRenderer.charHeight, Graphics.LEFT | Graphics.TOP, false);
			if (i + scrollRow + 1 >= pageLineCount) {
				atPageEnd = true;
				break;
			}
		}
		drawProgressBar(panelTop, panelHeight, scrollRow, pageLineCount, visibleRows);
	}
	//--------------------------------------------------------------------------------
	private static void drawActionIcons(int itemType) {
		// Only allowed actions are drawn, packed left to right; the selected one is taken from
		// rows 2 and 3 of the sheet.
		graphics.setColor(0x555555);
		graphics.fillRect(0, optionsTop, 128, iconRowHeight);

		Image icons = AssetLoader.actionIconsImage;

		// Symbolblatt: 5 Spalten, Zeilen 2 und 3 zeigen die markierten Symbole
		iconCellWidth = icons.getWidth() / 5;

		int cellHeight = icons.getHeight() / 4;
		int nextX = 0, typeCellCount = 0;

		for (int i = 0; i < 10; i++) {
			cellIndices[i] = -1;
			if (cellAllowed[itemType][i]) {
				int cellColumn = i % 5;
				int row = i / 5;

				if (actionIndex == i)
					row += 2;
				graphics.setClip(nextX, optionsTop, iconCellWidth, cellHeight);
				graphics.drawImage(icons, nextX - cellColumn * iconCellWidth, optionsTop - row * cellHeight, Graphics.TOP | Graphics.LEFT);
				nextX += iconCellWidth;
				cellIndices[typeCellCount] = i;
				typeCellCount++;
			}
		}
		graphics.setClip(0, 0, 128, 160);
	}
	//--------------------------------------------------------------------------------
	private static void drawItemRows(boolean noSelection, boolean showOptions) { // Level & Merkliste
		int height = panelHeight;

		if (showOptions)
			height -= iconRowHeight;
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, panelTop, 128, height);
		graphics.setColor(0xAAFF);

		int currentY = panelTop + 1, itemIndex = 0, lineIndex = 0;

		// Walks from the first item to the item and line at firstVisibleLine.
		for (int i = 0 ; i < firstVisibleLine ; i++) {
			lineIndex++;
			if (lineIndex == itemLines[itemIndex].size()) {
				lineIndex = 0;
				itemIndex++;
			}
		}

		// Every line of the selected item gets the highlight; the type icon appears only on an
		// item's first line.
		for (int i = 0 ; i < visibleItemCount && firstVisibleLine + i < totalLines ; i++) {
			if (itemIndex == selectedItem)
				graphics.fillRect(leftColumnWidth + 1, currentY, 128 - leftColumnWidth - 2, textRenderer.charHeight + 1);
			if (lineIndex == 0) {
				int typeFrame = AssetLoader.objectTypes[itemIndices[itemIndex]] - 1;

				drawAnimatedIcon(AssetLoader.typeIconsImage, leftColumnWidth + 2, currentY + (textRenderer.charHeight + 1 - AssetLoader.typeIconsImage.getHeight() >> 1), 5, typeFrame);
			}
			textRenderer.drawString((String) itemLines[itemIndex].elementAt(lineIndex), itemTextX, currentY + 1,
					Graphics.LEFT | Graphics.TOP, false);
			currentY += textRenderer.charHeight;
			lineIndex++;
			if (lineIndex == itemLines[itemIndex].size()) {
				lineIndex = 0;
				itemIndex++;
			}
		}
		drawProgressBar(panelTop, height, firstVisibleLine, totalLines, visibleItemCount);
		if (showOptions) {
			// With noSelection the icon row shows the actions of row 0 instead of the selected
			// item's type.
			if (noSelection) {
				drawActionIcons(0);
				return;
			}
			drawActionIcons(AssetLoader.objectTypes[itemIndices[selectedItem]]);
		}
	}
	//--------------------------------------------------------------------------------
	private static void drawHeading(String text) {
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, panelTop, 128, panelHeight);
		textRenderer.drawString(text, 64, panelTop + (panelHeight >> 1), Graphics.HCENTER | Graphics.VCENTER, false);
	}

    protected final void showNotify() {
    	// The canvas became visible again, so everything including the scene is redrawn.
    	needsRepaint = true;
    	shown = true;
    }

    protected final synchronized void paint(Graphics g) {
    	graphics = g;
    	// The scene picture is drawn only when shown is set, not on every repaint.
    	if (shown) {
	    	if (state >= 12 && state <= 19)
	    		drawLevelBackground(g);
	    	if (state == 13)
	    		activePanel.paint();
    	}
    	switch (state) {
			// One-shot states: each draws its loading screen and advances, so the work in
			// updateState starts after the screen is visible.
			case 0: // Ladeanzeige
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, 128, 160);
				g.setColor(0x000000);
				g.drawString(SceneIds.loadingText, 64, 160, Graphics.HCENTER | Graphics.BOTTOM);
				state = 1;
				break;

    		case 3: // Intro
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, 128, 160);
				textRenderer.drawString(SceneIds.soundQuestion, 64, 80, Graphics.HCENTER | Graphics.VCENTER, false);
				drawFooter(SceneIds.footerLeft, SceneIds.footerRight, false, false);
				break;

    		case 8: // Level wechseln - Vorbereitung
				drawHeading(SceneIds.loadingText);
				drawFooter(null, null, false, false);
				state = 9;
				break;

    		case 10: // Bilder neu laden - Vorbereitung
				drawHeading(SceneIds.loadingText);
				drawFooter(null, null, false, false);
				state = 11;
				break;

    		default:
    			break;
    	}
		if (needsRepaint) {
			switch (state) {
				case 4: // Start-Bildschirm
					g.drawImage(AssetLoader.titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					if (blinkTick < 4)
						textRenderer.drawString(SceneIds.pressStart, 64, 140, Graphics.HCENTER | Graphics.BOTTOM, true);
					break;

				case 5: // Hauptmenue
					g.drawImage(AssetLoader.titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					drawMenu(g);
					break;

				case 6: // Hilfe-Text
					drawTextPage(g);
					drawFooter(null, SceneIds.footerBack, scrollTop > 0, (scrollTop + visibleLines < lineCount));
					break;

				case 7: // Info-Text
					g.setColor(0xFFFFFF);
					g.fillRect(0, 0, 128, bodyHeight);
					textRenderer.drawString(SceneIds.menuText1, 64, 80, Graphics.HCENTER | Graphics.BOTTOM, false);
					textRenderer.drawString(SceneIds.menuText2, 64, 80 + textRenderer.charHeight, Graphics.HCENTER | Graphics.BOTTOM, false);
					drawFooter(SceneIds.footerOk, SceneIds.footerBack, false, false);
					break;

				case 12: // Text
					drawTitleBar(g, title);
					drawPageText(g);

					boolean showUp = scrollRow > 0;
					boolean showDown = scrollRow + visibleRows < pageLineCount;

					// Footer depends on reading progress: no select label until the page end was
					// reached, then End, Continue or OK.
					if (!atPageEnd) // Seite noch nicht zu Ende gelesen
						drawFooter(null, (!hasMoreText && !transitionPage) ? SceneIds.footerSkip : null, showUp, showDown);
					else if (endOfText) // letzte Seite
						drawFooter(SceneIds.footerEnd, null, showUp, showDown);
					else if (transitionPage) // Uebergang-Seite
						drawFooter(null, null, showUp, showDown);
					else if (pageIndex < pages.size() - 1) // weitere Seiten folgen
						drawFooter(SceneIds.footerContinue, (!hasMoreText) ? SceneIds.footerSkip : null, showUp, showDown);
					else
						drawFooter(SceneIds.footerOk, null, showUp, showDown);
					break;

				case 14: // Level
					drawTitleBar(g, title);
					drawItemRows(false, !isSpecialLevel);
					drawFooter(SceneIds.actionLabels[actionIndex], (!isSpecialLevel) ? SceneIds.footerSelect : null, false, false);
					break;

				case 15: // Merkliste
					drawTitleBar(g, SceneIds.pinnedTitle);
					drawItemRows(true, true);
					drawFooter(SceneIds.actionLabels[actionIndex], SceneIds.footerCancel, false, false);
					break;

				case 16: // Merkliste leer
					drawTitleBar(g, SceneIds.pinnedTitle);
					drawHeading(SceneIds.pinnedEmptyText);
					drawFooter(null, SceneIds.footerCancel, false, false);
					break;

				case 17: // Paarung-Item-Auswahl-1
					drawTitleBar(g, SceneIds.pairTitle);
					drawItemRows(false, false);
					drawFooter(SceneIds.footerOk, SceneIds.footerBack, false, false);
					break;

				case 18: // Paarung-Item-Auswahl-2
					drawTitleBar(g, SceneIds.pairTitle);
					drawItemRows(true, false);
					drawFooter(SceneIds.footerOk, SceneIds.footerBack, false, false);
					break;

				case 19: // Tripel-Item-Auswahl-2
					drawTitleBar(g, SceneIds.tripleTitle);
					drawItemRows(false, false);
					drawFooter(SceneIds.footerOk, SceneIds.footerBack, false, false);
					break;

				default:
					break;
			}
		}
		shown = false;
		needsRepaint = false;
	}
	//--------------------------------------------------------------------------------

    protected final void keyPressed(int keyCode) {
		int gameAction = 0;

		try {
			// getGameAction may throw for codes without a game action; gameAction then stays 0.
			gameAction = getGameAction(keyCode);
		} catch (Exception error) { }
		// -6: linke Softtaste, -7: rechte Softtaste, 998: Sondercode fuer Hilfe
		switch (state) {
			case 3: // Intro
				// The left soft key keeps the current sound option; the right one first sets
				// option 0.
				if (keyCode == -6) {
					Settings.play(0, true);
					updateLabels();
					state = 4; // Start-Bildschirm
				} else if (keyCode == -7) {
					Settings.setOption(0);
					Settings.play(0, true);
					updateLabels();
					state = 4; // Start-Bildschirm
				}
				break;

			case 4: // Start-Bildschirm
				// Any key opens the main menu; set 1 adds Continue when a saved game exists.
				if (AssetLoader.hasSavedGame())
					setMenuGroup(1);
				else
					setMenuGroup(0);
				break;

			case 5: // Hauptmenue
				int menuAction = menuLayouts[menuSet][menuCursor];

				// Other keys only move the cursor, except LEFT and RIGHT on the sound entry, which
				// change the option below.
				if (keyCode != -6 && keyCode != -7 && gameAction != FIRE && (menuAction != 5 || gameAction != LEFT && gameAction != RIGHT)) {
					switch (gameAction) {
						case UP:
							if (menuCursor > 0)
								menuCursor--;
							else
								menuCursor = menuLayouts[menuSet].length - 1;
							// Shows the moved cursor highlighted at once.
							blinkTick = 4;
							break;

						case DOWN:
							if (menuCursor < menuLayouts[menuSet].length - 1)
								menuCursor++;
							else
								menuCursor = 0;
							blinkTick = 4;
							break;
					}
					break;
				}

				switch (menuAction) {
					case 0:
						Settings.stop();
						AssetLoader.loadGame();
						state = 8; // Level wechseln - Vorbereitung
						break;

					case 1:
						Settings.stop();
						// Without a saved game this starts at once; otherwise the info screen
						// comes first.
						if (menuSet == 0)
							state = 8; // Level wechseln - Vorbereitung
						else
							state = 7; // Info-Text
						break;

					case 2:
						state = returnState;
						// The menu covered the level picture or panel, so it is drawn again.
						shown = true;
						break;

					case 3: // Anleitung
						state = 6; // Hilfe-Text
						break;

					case 4:
						try {
							// If the platform must exit before handling the request, the game
							// stops; failures are ignored.
							if (midlet.platformRequest("http://mobile.example/games/ddf3/de/ingame/"))
								midlet.running = false;
						} catch (Exception error) {
						}
						break;

					case 5:
						if (gameAction == LEFT)
							Settings.nextOption();
						else
							Settings.previousOption();
						updateLabels();
						blinkTick = 0;
						break;

					case 6:
						midlet.running = false;
						break;
				}
				break;

			case 6: // Hilfe-Text
				// LEFT and RIGHT page by a screen; the right soft key or FIRE goes back to the
				// same menu set.
				if (keyCode != -7 && gameAction != FIRE) {
					if (gameAction == LEFT)
						scrollTop -= visibleLines;
					else if (gameAction == RIGHT) {
						scrollTop += visibleLines;
						if (scrollTop + visibleLines > lineCount)
							scrollTop = lineCount - visibleLines;
					}
				} else
					state = 5; // Hauptmenue
				if (scrollTop < 0)
					scrollTop = 0;
				// Lets updateState keep scrolling UP or DOWN until the key is released.
				scrollDirection = gameAction;
				break;

			case 7: // Info-Text
				if (keyCode == -7) {
					state = 5; // Hauptmenue
					break;
				}
				// Left soft key or FIRE starts the game; other keys do nothing.
				if (keyCode != -6 && gameAction != FIRE)
					break;
				state = 8; // Level wechseln - Vorbereitung
				break;

			case 12: // Text
				// On a transition page '#' advances or leaves the text instead of opening help;
				// transitionPage is cleared either way.
				if (keyCode == KEY_POUND) {
					if (transitionPage) {
						if (pageIndex < pages.size() - 1)
							nextPage();
						else
							exitTextPage();
						transitionPage = false;
						break;
					}
					openHelp();
					break;
				}
				if (keyCode == 998) {
					openHelp();
					break;
				}
				// The right soft key skips the text only when the Skip label is shown.
				if (keyCode == -7) {
					if (!hasMoreText && !transitionPage)
						exitTextPage();
					break;
				}
				if (keyCode != -6 && gameAction != FIRE) {
					switch (gameAction) {
						case UP:
							if (scrollRow > 0)
								scrollRow--;
							break;

						case LEFT:
							scrollRow -= visibleRows;
							break;

						case RIGHT:
							scrollRow += visibleRows;
							if (scrollRow + visibleRows > pageLineCount)
								scrollRow = pageLineCount - visibleRows;
							break;

						case DOWN:
							if (scrollRow + visibleRows < pageLineCount)
								scrollRow++;
							break;
					}
					// Paging LEFT can overshoot, and RIGHT on a page shorter than the window can
					// go negative, so both are clamped here.
					if (scrollRow < 0)
						scrollRow = 0;
					break;
				}
				// The select key works only after the page end was drawn. On the last page of a
				// text ending in '*', progress is reset and the new-game menu opens.
				if (atPageEnd && !transitionPage) {
					if (pageIndex < pages.size() - 1)
						nextPage();
					else if (endOfText) {
						endOfText = false;
						resetProgress();
						setMenuGroup(0);
					} else
						exitTextPage();
				}
				break;

			case 13: // Panel aktiv
				if (keyCode == KEY_POUND || keyCode == 998) {
					openHelp();
					break;
				}
				// Keys other than the menu keys go to the panel.
				activePanel.onKey(keyCode, gameAction);
				break;

			case 14: // Level
			case 15: // Merkliste
			case 17: // Paarung-1
			case 18: // Paarung-2
			case 19: // Tripel-2
				if (keyCode == KEY_POUND || keyCode == 998) {
					openHelp();
					break;
				}
				if (keyCode == -7) {
					// The right soft key toggles between level list and pinned list, and outside
					// the pinned list works only outside special levels; an empty pinned list
					// shows state 16.
					if (state == 15) {
						state = 14; // Level
						savedItem = selectedItem;
						loadLevelItems(currentLevel, !isSpecialLevel);
						break;
					} else if (!isSpecialLevel) {
						selectionBase = selectedItem;
						if (pinnedIds.size() > 0) {
							state = 15; // Merkliste
							loadPinnedItems(true);
						} else
							state = 16; // Merkliste leer
					}
					break;
				}
				if (keyCode != -6 && gameAction != FIRE) {
					moveSelection(gameAction);
					if (state != 14 && state != 15)
						break;

					// LEFT and RIGHT then cycle through the allowed actions, wrapping from 9 to 0;
					// only the level and pinned lists have an action row.
					switch (gameAction) {
						case LEFT: {
							int itemType = 0;

							if (state == 14)
								itemType = AssetLoader.objectTypes[itemIndices[selectedItem]];
							do {
								actionIndex--;
								if (actionIndex < 0)
									actionIndex = 9;
							} while (!cellAllowed[itemType][actionIndex]);
							break;
						}

						case RIGHT: {
							int itemType = 0;

							if (state == 14)
								itemType = AssetLoader.objectTypes[itemIndices[selectedItem]];
							do {
								actionIndex++;
								if (actionIndex == 10)
									actionIndex = 0;
							} while (!cellAllowed[itemType][actionIndex]);
							break;
						}
					}
					break;
				}
				// The cursor is stored first so reloading the list keeps it.
				if (state == 14 || state == 15) {
					if (state == 14)
						selectionBase = selectedItem;
					else
						savedItem = selectedItem;
					selectedId = AssetLoader.objectIds[itemIndices[selectedItem]];
					switch (actionIndex) {
						case 0:
							ScriptRunner.look(currentLevel, selectedId);
							break;

						case 1:
							ScriptRunner.talk(selectedId);
							break;

						case 2:
							ScriptRunner.go(selectedId);
							break;

						case 3:
							ScriptRunner.ask(selectedId);
							break;

						case 4:
							ScriptRunner.take(selectedId);
							break;

						case 5:
							loadLevelItems(currentLevel, false);
							state = 17; // Paarung-1
							break;

						case 6:
							loadPinnedItems(false);
							state = 18; // Paarung-2
							break;

						case 7:
							loadLevelItems(currentLevel, false);
							state = 19; // Tripel-2
							break;

						case 8:
							ScriptRunner.use(selectedId);
							break;

						case 9:
							ScriptRunner.travel(selectedId);
							break;
					}
					// Actions 5 to 7 open a second list and wait for the partner object, so no
					// refresh yet.
					if (actionIndex > 4 && actionIndex < 8)
						break;
					refreshAfterAction();
				} else { // 17, 18 und 19
					if (state == 19) {
						short targetId = AssetLoader.objectIds[itemIndices[selectedItem]];

						// The smaller id goes first, so each combination reaches the script in one
						// order: 0x0207 with 0x0103 becomes 0x0103, 0x0207.
						if (selectedId < targetId)
							ScriptRunner.matchTriple(currentLevel, selectedId, targetId);
						else
							ScriptRunner.matchTriple(currentLevel, targetId, selectedId);
					} else {
						short targetId = AssetLoader.objectIds[itemIndices[selectedItem]];

						if (selectedId < targetId)
							ScriptRunner.matchPair(currentLevel, selectedId, targetId);
						else
							ScriptRunner.matchPair(currentLevel, targetId, selectedId);
					}
					refreshAfterAction();
				}
				break;

			case 16: // Merkliste leer
				if (keyCode == KEY_POUND || keyCode == 998) {
					openHelp();
					break;
				}
				// Right soft key or FIRE returns to the level list.
				if (keyCode != -7 && gameAction != FIRE)
					break;
				state = 14; // Level
				loadLevelItems(currentLevel, !isSpecialLevel);
				break;
		}
		// No repaint is requested here in the panel state.
		needsRepaint = true;
		if (state != 13)
			repaint();
	}
	//--------------------------------------------------------------------------------
	private static void exitTextPage() {
		// Without a pending level the list the text was opened from is reloaded, after the trigger
		// fires with -1 for text and page.
		if (pendingLevel == 0) {
			atPageEnd = true;
			ScriptRunner.applyTrigger(currentLevel, -1, -1);
			state = resumeState; // Folgezustand
			if (state == 14)
				loadLevelItems(currentLevel, !isSpecialLevel);
			else
				loadPinnedItems(true);
		} else {
			openLevel(pendingLevel);
			pendingLevel = 0;
			state = 8; // Level wechseln
		}
	}
	//--------------------------------------------------------------------------------
    protected final void keyReleased(int keyCode) {
    	// Ends help scrolling on the next updateState call and passes the release on to an active
    	// panel.
    	releasePending = true;
		if (state == 13)
			activePanel.onRelease();
	}
	//--------------------------------------------------------------------------------
}
