/*
 * Runs a word-finding mini-game on a 10 by 10 grid, where a cursor keeps stepping one cell at a
 * time in the direction the player last chose. Landing on a visible cell that shows the next
 * letter of the level's word moves progress on, while landing on a wrong visible cell steps it
 * back. The screen starts in state 1, showing a title and per-level instructions; a key press
 * calls setupLevel and switches to state 0, where update drives updateCursor, which calls
 * checkLetter on every step. Finishing a word moves to the next of three levels, and finishing the
 * last closes the panel with true. hide saves the level index to flag 34 and show restores it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CrosswordScreen extends Scene {
   /**
    * One word per level. wordLengths, each level's coordinate arrays and each decoy string must
    * match the word's length, because cell indices up to twice that length minus one are read.
    */
   private static final String[] wordList = new String[]{
           "MOLWENI", "UVELAPHI", "HAMBAKAKUHLE"};
   private static final int[] wordLengths = new int[]{7, 8, 12};
   /**
    * Each pair is {column, row} in grid cells 0 to 9, one per letter of the word, in order.
    */
   private static final int[][] letterCoordsLevel1 = {
           {5, 6}, {1, 4}, {8, 7}, {6, 1}, {7, 9}, {2, 1}, {4, 3}};
   /**
    * Positions of the decoy letters, one per character of the level's decoy string.
    */
   private static final int[][] decoyCoordsLevel1 = {
           {5, 3}, {7, 8}, {2, 5}, {3, 8}, {8, 2}, {7, 5}, {7, 1}};
   private static final int[][] letterCoordsLevel2 = {
           {6, 3}, {1, 8}, {2, 1}, {7, 2}, {2, 8}, {6, 7}, {2, 5}, {9, 8}};
   private static final int[][] decoyCoordsLevel2 = {
           {1, 3}, {8, 8}, {6, 5}, {5, 1}, {4, 9}, {9, 4}, {8, 1}, {1, 6}};
   private static final int[][] letterCoordsLevel3 = {
           {0, 4}, {5, 5}, {1, 1}, {7, 3}, {5, 5}, {2, 7},
           {5, 5}, {2, 7}, {8, 8}, {0, 4}, {6, 5}, {9, 1}};
   private static final int[][] decoyCoordsLevel3 = {
           {6, 9}, {2, 3}, {6, 2}, {9, 7}, {4, 0}, {1, 9},
           {0, 1}, {3, 5}, {6, 9}, {2, 3}, {6, 2}, {9, 7}};
   private static final String[] decoyLetters = new String[]{
           "QXVCFJH", "TJNORSQM", "STQBPXYFSTQB"};
   private static final int[][][] letterCoordsByLevel =
           {letterCoordsLevel1, letterCoordsLevel2, letterCoordsLevel3};
   private static final int[][][] decoyCoordsByLevel =
           {decoyCoordsLevel1, decoyCoordsLevel2, decoyCoordsLevel3};
   /**
    * Pixels from a cell's corner to its centre, set by init to half a cell plus one.
    */
   private int cellPadding;
   /**
    * Side of the square board in pixels, at most 128 and no more than boardTop, so the board fits
    * above the word bar.
    */
   private int boardSize;
   private int boardOffsetX;
   private int boardTop;
   /**
    * 1 shows the level introduction and 0 runs the game; play starts at 1.
    */
   private int state = 1;
   private String[] letters;
   /**
    * The level's word letters at indices 0 to length - 1, followed by its decoys; checkLetter,
    * drawBoard and updateCursorCell depend on this order.
    */
   private Vector cells;
   private int levelIndex = 0;
   /**
    * Index of the next letter to find; letterIndex + 1 decoys are visible at any time.
    */
   private int letterIndex = 0;
   private final BitmapFont font;
   /**
    * 0, 1 or 2, choosing the step delay from frameDelays; updateCursorCell sets it from progress
    * in the word.
    */
   private int speedTier;
   /**
    * The cell holding the letter being sought, highlighted by drawBoard and compared against in
    * checkLetter.
    */
   private Cell cursorCell;
   /**
    * Pixel position of the moving cursor's cell corner, interpolated between startX/startY and
    * targetX/targetY.
    */
   private int cursorX;
   private int cursorY;
   private int startX;
   private int startY;
   private int targetX;
   private int targetY;
   /**
    * Grid cell the cursor occupies, kept within 0..9 by the turn-back at the edges in
    * updateCursor.
    */
   private int gridCol;
   private int gridRow;
   private int moveDirection;
   /**
    * Direction chosen by a key press, applied at the next step so the cursor turns only on cell
    * boundaries.
    */
   private int pendingDirection;
   /**
    * Frames per step for each speed tier; fewer frames make a faster cursor.
    */
   private static final int[] frameDelays = {6, 4, 3};
   private int frame;
   private int misses;
   private Image[] arrowImages;
   private Image[] puzzleImages;
   private String title;
   private String[] subtitles;
   private String[] instructions;

   public CrosswordScreen() {
      this.font = GameScreen.textRenderer;
      this.speedTier = 0;
      this.gridCol = 0;
      this.gridRow = 0;
      this.moveDirection = 0;
      this.pendingDirection = 0;
      this.frame = 0;
      this.misses = 0;
   }

   /**
    * Loads texts and image packs, then fits the board above the word bar within the 160-pixel
    * height the layout uses. A word bar 20 pixels high, a footer of 12 and a marker 8 high give
    * boardTop = 160 - 20 - 12 - 4 = 124, so boardSize is 124 and boardOffsetX is 2.
    */
   public final void init() {
      this.title = GameScreen.getLocalText(1);
      this.instructions = new String[3];
      this.subtitles = new String[3];
      this.subtitles[0] = GameScreen.getLocalText(2);
      this.instructions[0] = GameScreen.getLocalText(3);
      this.subtitles[1] = GameScreen.getLocalText(4);
      this.instructions[1] = GameScreen.getLocalText(5);
      this.subtitles[2] = GameScreen.getLocalText(6);
      this.instructions[2] = GameScreen.getLocalText(7);

      try {
         this.puzzleImages = AssetLoader.loadImages("/mg_xhosa.dat");
         this.arrowImages = AssetLoader.loadImages("/arrows.dat");
      } catch (Exception ignored) {
      }

      this.boardTop = 160 - this.puzzleImages[2].getHeight() -
              GameScreen.footerHeight - this.puzzleImages[4].getHeight() / 2;
      this.boardSize = this.boardTop > 128 ? 128 : this.boardTop;
      this.boardOffsetX = (128 - this.boardSize) / 2;
      // cellY(8) is half a cell; with boardSize 128 it is 8 * 128 / 160 = 6, so cellPadding is 7.
      this.cellPadding = this.cellY(8) + 1;
   }

   /**
    * Resets progress and builds the cells for the current level; the cursor starts idle at cell
    * (4, 4) with start and target equal, so it does not drift.
    */
   private void setupLevel() {
      this.letters = new String[wordList[this.levelIndex].length()];
      this.letterIndex = 0;
      this.cells = new Vector();
      this.gridRow = this.gridCol = 4;
      this.cursorX = this.cellX(this.gridCol * 16);
      this.cursorY = this.cellY(this.gridRow * 16);
      this.targetX = this.startX = this.cursorX;
      this.targetY = this.startY = this.cursorY;
      this.moveDirection = 0;
      this.pendingDirection = 0;
      this.frame = 0;
      int[][] coords = letterCoordsByLevel[this.levelIndex];

      for(int index = 0; index < wordList[this.levelIndex].length();
          ++index) {
         String letter;
         this.letters[index] = letter = String.valueOf(
                 wordList[this.levelIndex].charAt(index));
         int row = coords[index][1];
         int col = coords[index][0];
         this.cells.addElement(new Cell(letter, col, row));
      }

      // the remaining cells hold decoy letters
      for(int index = 0; index < decoyLetters[this.levelIndex].length();
          ++index) {
         String letter;
         letter = String.valueOf(
                 decoyLetters[this.levelIndex].charAt(index));
         int row = decoyCoordsByLevel[this.levelIndex][index][1];
         int col = decoyCoordsByLevel[this.levelIndex][index][0];
         this.cells.addElement(new Cell(letter, col, row));
      }

      this.updateCursorCell();
   }

   /**
    * Saves the level reached in flag 34 so show can resume it.
    */
   public final void hide() {
      GameScreen.setFlag(34, this.levelIndex);
   }

   public final void show() {
      this.levelIndex = GameScreen.getFlag(34);
      this.setupLevel();
   }

   /**
    * Only state 0 moves the cursor; the introduction waits for onKey.
    */
   public final void update() {
      switch(this.state) {
         case 0:
            this.updateCursor();
         default:
      }
   }

   /**
    * Centres the background image on the 128-pixel width, fills below it, and paints black bars on
    * both sides when the image is narrower.
    */
   public final void paint() {
      int width = this.puzzleImages[0].getWidth();
      int left = 64 - width / 2;
      GameScreen.graphics.drawImage(this.puzzleImages[0], left, 0, Graphics.TOP | Graphics.LEFT);
      GameScreen.graphics.setColor(0x99917F);
      GameScreen.graphics.fillRect(left, this.puzzleImages[0].getHeight(), width,
              160 - this.puzzleImages[0].getHeight());
      if(width < 128) {
         GameScreen.graphics.setColor(0);
         GameScreen.graphics.fillRect(0, 0, left, 160);
         GameScreen.graphics.fillRect(128 - left, 0, left, 160);
      }

      switch(this.state) {
         case 0: {
            this.drawBoard();
            GameScreen.drawFooter(null, SceneIds.labelBack, false, false);
            break;
         }
         case 1: {
            // Title, subtitle and instructions are stacked one line height plus 2 pixels apart,
            // starting one line down.
            int lineY = this.font.charHeight + 2;
            this.font.drawString(this.title, 64, lineY, Graphics.HCENTER | Graphics.TOP, false);
            lineY += this.font.charHeight + 2;
            this.font.drawString(this.subtitles[this.levelIndex], 64,
                    lineY, Graphics.HCENTER | Graphics.TOP, false);
            lineY += this.font.charHeight + 2;
            this.font.drawString(this.instructions[this.levelIndex], 64,
                    lineY, Graphics.HCENTER | Graphics.TOP, false);
            GameScreen.drawFooter(SceneIds.labelOk, SceneIds.labelBack, false, false);
         }
         default:
      }
   }

   // checks the visible cell under the cursor against the expected letter
   private void checkLetter() {
      // Scans the visible cells from the highest index down, so when two share a square the later
      // one counts; visible means every word letter plus the first letterIndex + 1 decoys, the
      // same range drawBoard draws.
      int index = wordLengths[this.levelIndex] + this.letterIndex;

      while(index != -1) {
         Cell cell;
         if((cell = (Cell)this.cells.elementAt(index)).col == this.gridCol &&
                 cell.row == this.gridRow) {
            // Compares letters rather than cells, so any visible cell showing the sought letter
            // moves progress on, including a repeated letter elsewhere in the word.
            if(cell.letter.equals(this.cursorCell.letter)) {
               ++this.letterIndex;
               if(this.letterIndex >= this.letters.length) {
                  // A finished word moves to the next level and clears misses; after the last
                  // level the panel closes with true, otherwise the next level's introduction is
                  // shown.
                  ++this.levelIndex;
                  this.misses = 0;
                  if(this.levelIndex >= wordList.length) {
                     GameScreen.closeActivePanel(true);
                     return;
                  }

                  this.state = 1;
                  return;
               }
            } else {
               // A wrong letter counts a miss and steps back one letter, never below 0; a square
               // with no visible cell changes nothing.
               ++this.misses;
               --this.letterIndex;
               if(this.letterIndex < 0) {
                  this.letterIndex = 0;
               }
            }

            this.updateCursorCell();
            return;
         }

         --index;
      }

   }

   private void drawBoard() {
      GameScreen.graphics.setColor(0xB0B0B0);
      // Width and height are cellY(160), which equals boardSize, since cellY maps the 0..160 board
      // units onto boardSize pixels.
      GameScreen.graphics.drawRect(this.boardOffsetX, 0, this.cellY(160),
              this.cellY(160));

      // Nine inner lines at 16-unit steps divide the board into 10 by 10 cells.
      for(int line = 1; line < 10; ++line) {
         int lineX = this.cellX(line * 160 / 10);
         int lineY = this.cellY(line * 160 / 10);
         GameScreen.graphics.drawLine(lineX, 0, lineX, this.cellY(160));
         GameScreen.graphics.drawLine(this.boardOffsetX, lineY, this.cellX(160),
                 lineY);
      }

      // The highlight marks the cell of the letter being sought.
      GameScreen.graphics.drawImage(this.puzzleImages[3], this.cursorCell.x,
              this.cursorCell.y, Graphics.HCENTER | Graphics.VCENTER);

      int cellIndex = this.letterIndex + wordLengths[this.levelIndex];

      while(cellIndex != -1) {
         Cell cell = (Cell)this.cells.elementAt(cellIndex);
         cell.draw();
         --cellIndex;
      }

      GameScreen.graphics.setColor(0xFFFF00);
      int drawX = this.cursorX + this.cellPadding;
      int drawY = this.cursorY + this.cellPadding;
      GameScreen.graphics.drawImage(this.puzzleImages[1], drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
      // Arrows appear only while the cursor is idle and frame is below 4, so they blink once per
      // step cycle.
      if(this.moveDirection == 0 && this.frame < 4) {
         int cursorWidth = this.puzzleImages[1].getWidth();
         GameScreen.graphics.drawImage(this.arrowImages[0], drawX, drawY - cursorWidth,
                 Graphics.HCENTER | Graphics.BOTTOM);
         GameScreen.graphics.drawImage(this.arrowImages[1], drawX + cursorWidth, drawY,
                 Graphics.LEFT | Graphics.VCENTER);
         GameScreen.graphics.drawImage(this.arrowImages[2], drawX, drawY + cursorWidth,
                 Graphics.HCENTER | Graphics.TOP);
         GameScreen.graphics.drawImage(this.arrowImages[3], drawX - cursorWidth, drawY,
                 Graphics.RIGHT | Graphics.VCENTER);
      }

      GameScreen.graphics.drawImage(this.puzzleImages[2], 64, this.boardTop, Graphics.HCENTER | Graphics.TOP);
      this.font.drawString(wordList[this.levelIndex], 64,
              this.boardTop + this.puzzleImages[2].getHeight() / 2 + 2,
              Graphics.HCENTER | Graphics.VCENTER, false);
      int doneWidth = 0;

      for(int index = 0; index < this.letterIndex; ++index) {
         doneWidth += this.font.stringWidth(this.letters[index]);
      }

      // The marker sits under the centre of the current letter: the word's left edge, plus the
      // widths of the letters already found, plus half the current letter. With 6-pixel letters, a
      // 42-pixel word and letterIndex 2, x is 64 - 21 + 12 + 3 - 1 = 57.
      GameScreen.graphics.drawImage(this.puzzleImages[4], 64 -
              this.font.stringWidth(wordList[this.levelIndex]) / 2 +
              doneWidth + this.font.stringWidth(this.letters[this.letterIndex]) / 2 - 1,
              this.boardTop + this.puzzleImages[2].getHeight() / 2 +
                      this.font.charHeight / 2, Graphics.HCENTER | Graphics.TOP);
   }

   // moves the cursor one cell per step, slowing down with each miss
   private void updateCursor() {
      // Every four misses add one frame per step; tier 1 with 9 misses gives 4 + 9 / 4 = 6 frames.
      int stepFrames = frameDelays[this.speedTier] + this.misses / 4;
      // At the end of a step the move is committed to the grid cell, the landing cell is checked,
      // any pending turn is taken, and the next step is planned.
      if(this.frame == stepFrames) {
         switch(this.moveDirection) {
            case Canvas.UP:
               --this.gridRow;
               break;
            case Canvas.LEFT:
               --this.gridCol;
               break;
            case Canvas.RIGHT:
               ++this.gridCol;
               break;
            case Canvas.DOWN:
               ++this.gridRow;
         }

         // Runs on every step, even while the cursor is idle, so a square the cursor rests on is
         // checked again on each step.
         this.checkLetter();
         if(this.pendingDirection != 0) {
            this.moveDirection = this.pendingDirection;
            this.pendingDirection = 0;
         }

         // Turning back at the edges keeps gridCol and gridRow within 0 to 9 on the next step.
         if(0 == this.gridCol && Canvas.LEFT == this.moveDirection) {
            this.moveDirection = Canvas.RIGHT;
         } else if(this.gridCol == 9 && Canvas.RIGHT == this.moveDirection) {
            this.moveDirection = Canvas.LEFT;
         }

         if(0 == this.gridRow && Canvas.UP == this.moveDirection) {
            this.moveDirection = Canvas.DOWN;
         } else if(this.gridRow == 9 && Canvas.DOWN == this.moveDirection) {
            this.moveDirection = Canvas.UP;
         }

         this.cursorX = this.cellX(this.gridCol * 16);
         this.cursorY = this.cellY(this.gridRow * 16);
         // Sets the next step's pixel target one cell away in the chosen direction; with no
         // direction the target is the current cell.
         switch(this.moveDirection) {
            case Canvas.UP:
               this.targetY = this.cellY((this.gridRow - 1) * 16);
               break;
            case Canvas.LEFT:
               this.targetX = this.cellX((this.gridCol - 1) * 16);
               break;
            case Canvas.RIGHT:
               this.targetX = this.cellX((this.gridCol + 1) * 16);
               break;
            case Canvas.DOWN:
               this.targetY = this.cellY((this.gridRow + 1) * 16);
               break;
            default:
               this.targetX = this.cursorX;
               this.targetY = this.cursorY;
         }

         this.startX = this.cursorX;
         this.startY = this.cursorY;
         this.frame = 0;
      }

      // The cursor's pixels move from start toward target through ScriptRunner.interpolate over
      // stepFrames frames.
      this.cursorX = ScriptRunner.interpolate(this.startX, this.targetX,
              this.frame, stepFrames);
      this.cursorY = ScriptRunner.interpolate(this.startY, this.targetY,
              this.frame, stepFrames);
      ++this.frame;
   }

   /**
    * Maps board units 0..160 to pixels across the board, shifted to its left edge; with boardSize
    * 128 and offset 0, 80 maps to 64.
    */
   private int cellX(int value) {
      return this.boardOffsetX + value * this.boardSize / 160;
   }

   /**
    * Same scale vertically, with the board's top at y 0.
    */
   private int cellY(int value) {
      return value * this.boardSize / 160;
   }

   /**
    * Tier 0 (6 frames) is for the first letter, tier 2 (3 frames) for the last, and tier 1 (4
    * frames) for those between.
    */
   private void updateCursorCell() {
      if(this.letterIndex == 0) {
         this.speedTier = 0;
      } else if(this.letterIndex == wordList[this.levelIndex].length() - 1) {
         this.speedTier = 2;
      } else {
         this.speedTier = 1;
      }

      if(this.letterIndex < this.letters.length) {
         this.cursorCell = (Cell)this.cells.elementAt(this.letterIndex);
      }

   }

   /**
    * Key code -7 closes the panel with false in either state; any other key during the
    * introduction builds the level and starts play.
    */
   public final void onKey(int keyCode, int action) {
      if(keyCode == -7) {
         GameScreen.closeActivePanel(false);
      } else {
         switch(this.state) {
            case 0:
               this.handleKey(keyCode, action);
               break;
            case 1:
               this.setupLevel();
               this.state = 0;
         }

      }
   }

   /**
    * Only the four game actions set a pending turn, which the cursor takes at the next cell
    * boundary.
    */
   private void handleKey(int keyCode, int action) {
      switch(action) {
         case Canvas.UP:
            this.pendingDirection = Canvas.UP;
            break;
         case Canvas.LEFT:
            this.pendingDirection = Canvas.LEFT;
            break;
         case Canvas.RIGHT:
            this.pendingDirection = Canvas.RIGHT;
            break;
         case Canvas.DOWN:
            this.pendingDirection = Canvas.DOWN;
         default:
      }

   }

   /**
    * Releases are ignored, since turns come from presses alone.
    */
   public final void onRelease() {
   }

   /**
    * A letter placed on the grid, with its pixel centre computed once from its cell.
    */
   private class Cell {
      int x;
      int y;
      int col;
      int row;
      String letter;

      Cell(String letter, int col, int row) {
         this.letter = letter;
         this.row = row;
         this.col = col;
         // Half a cell (8 units) centres the letter, with one more unit to the right.
         this.x = cellX(col * 16 + 8 + 1);
         this.y = cellY(row * 16 + 8);
      }

      /**
       * Draws the letter twice, first one pixel right and down with the last drawString argument
       * true, then at the base position with false, so the second copy is painted over the first.
       */
      void draw() {
         GameScreen.textRenderer.drawString(this.letter, this.x + 1,
                 this.y + 2, Graphics.HCENTER | Graphics.VCENTER, true);
         GameScreen.textRenderer.drawString(this.letter, this.x,
                 this.y + 1, Graphics.HCENTER | Graphics.VCENTER, false);
      }
   }
}
