/*
 * Runs a 4x3 sliding-tile puzzle: the ticket images are laid out in order, one cell serves as the
 * hole, and a fixed series of moves scrambles them. Arrow keys slide a neighbouring tile into the
 * hole through moveHole, which swaps both the images in grid and their original indexes in ids.
 * isSolved checks that ids read 0 to 11 row by row, and paint closes the panel 15 frames after the
 * puzzle is solved.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TicketPuzzleScene extends Scene
{
    private Image arrows[];
    private Image tiles[];
    private Image grid[][];
    private int ids[][];
    private int holeRow;
    private int holeColumn;
    /**
     * Set by every moveHole; once it is true the hole is cleared so the whole picture shows.
     */
    boolean solved;
    private int blinkCounter;
    private int solvedFrames;

    public TicketPuzzleScene()
    {
        solved = false;
        solvedFrames = 0;
        blinkCounter = 0;
    }

    public final void init()
    {
        try
        {
            tiles = AssetLoader.loadImages("/mg_ticket.dat");
            arrows = AssetLoader.loadImages("/arrows.dat");
        }
        catch (Exception _ex)
        {
            throw new Error();
        }
        if (tiles != null)
        {
            resetBoard();
        }
    }

    public final void hide()
    {
    }

    public final void show()
    {
    }

    public final void paint()
    {
        GameScreen.graphics.setColor(0x633d34);
        GameScreen.graphics.fillRect(0, 0, 128, 160);
        // Centres the 4x3 grid on 64,80 and gives cell centres, since images are drawn centred.
        int x = 64 - (4 * grid[0][0].getWidth()) / 2 + grid[0][0].getWidth() / 2;
        int startX = x;
        // With 30x40 cells the first centre is x 64 - 60 + 15 = 19 and y 80 - 60 + 20 = 40.
        int y = 80 - (grid[0][0].getHeight() * 3) / 2 + grid[0][0].getHeight() / 2;
        for (int row = 0; row < grid.length; row++)
        {
            for (int column = 0; column < grid[row].length; column++)
            {
                // the free cell shows the directions it can move to
                if (column == holeColumn && row == holeRow)
                {
                    // blinkCounter stops at 16, and 16 % 4 is 0, so after the blinking the arrows
                    // stay on.
                    if (blinkCounter < 16)
                    {
                        blinkCounter++;
                    }
                    if (blinkCounter % 4 < 2)
                    {
                        // An arrow is drawn on each edge that has a neighbouring tile able to
                        // slide in; for example, the top row gets no top arrow.
                        if (row != 0)
                        {
                            GameScreen.graphics.drawImage(arrows[2], x, y - grid[row][column].getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
                        }
                        if (column != 0)
                        {
                            GameScreen.graphics.drawImage(arrows[1], x - grid[0][0].getWidth() / 2, y, Graphics.LEFT | Graphics.VCENTER);
                        }
                        if (column != 3)
                        {
                            GameScreen.graphics.drawImage(arrows[3], x + grid[0][0].getWidth() / 2, y, Graphics.RIGHT | Graphics.VCENTER);
                        }
                        if (row != 2)
                        {
                            GameScreen.graphics.drawImage(arrows[0], x, y + grid[row][column].getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
                        }
                    }
                }
                else
                {
                    GameScreen.graphics.drawImage(grid[row][column], x, y, Graphics.HCENTER | Graphics.VCENTER);
                }
                x += grid[0][0].getWidth();
            }

            x = startX;
            y += grid[0][0].getHeight();
        }

        GameScreen.drawFooter(GameScreen.getLocalText(2), SceneIds.labelBack, false, false);
        // After solving, 15 more frames are shown before the panel closes as solved.
        if (solved)
        {
            solvedFrames++;
            if (solvedFrames >= 15)
            {
                GameScreen.closeActivePanel(true);
            }
        }
    }

    public final void onKey(int keyCode, int action)
    {
        switch (action)
        {
        case Canvas.UP:
        case Canvas.LEFT:
        case Canvas.RIGHT:
        case Canvas.DOWN:
            // Once solved, any arrow key closes at once instead of waiting out the 15 frames.
            if (!solved)
            {
                moveHole(action);
            }
            else
            {
                GameScreen.closeActivePanel(true);
            }
            break;
        }
        // Key code -7 closes and reports whether the puzzle was solved; -6 rebuilds and
        // rescrambles the board.
        if (keyCode == -7)
        {
            GameScreen.closeActivePanel(solved);
            return;
        }
        if (keyCode == -6)
        {
            resetBoard();
        }
    }

    /**
     * Each key names the way a tile moves into the hole, so UP takes the tile below the hole and
     * LEFT takes the tile to its right. A move off the board leaves column and row at -1 and
     * changes nothing. The hole and the tile swap images and ids, so the hidden hole image travels
     * with the hole.
     */
    private void moveHole(int direction)
    {
        int column = -1;
        int row = -1;
        switch (direction)
        {
        case Canvas.UP:
            if (holeRow != 2)
            {
                column = holeColumn;
                row = holeRow + 1;
            }
            break;

        case Canvas.LEFT:
            if (holeColumn != 3)
            {
                column = holeColumn + 1;
                row = holeRow;
            }
            break;

        case Canvas.RIGHT:
            if (holeColumn != 0)
            {
                column = holeColumn - 1;
                row = holeRow;
            }
            break;

        case Canvas.DOWN:
            if (holeRow != 0)
            {
                column = holeColumn;
                row = holeRow - 1;
            }
            break;
        }
        if (column == -1 && row == -1)
        {
            return;
        }
        Image image = grid[holeRow][holeColumn];
        int id = ids[holeRow][holeColumn];
        grid[holeRow][holeColumn] = grid[row][column];
        grid[row][column] = image;
        ids[holeRow][holeColumn] = ids[row][column];
        ids[row][column] = id;
        holeColumn = column;
        holeRow = row;
        solved = isSolved();
        if (solved)
        {
            // With no hole, paint draws every cell.
            holeColumn = -1;
            holeRow = -1;
        }
    }

    /**
     * Compares ids with 0, 1, 2 and so on in row order, and stops at the first mismatch.
     */
    private boolean isSolved()
    {
        boolean inOrder = true;
        int expected = 0;
        for (int row = 0; row < ids.length; row++)
        {
            for (int column = 0; column < ids[row].length; column++)
            {
                inOrder &= ids[row][column] == expected++;
                if (!inOrder)
                {
                    return false;
                }
            }

        }

        return true;
    }

    /**
     * Fills the grid row by row, wrapping after every fourth tile, then makes nine fixed moves
     * from the bottom-right hole. These end with the hole at column 1, row 1 and the tiles out of
     * order, and the last moveHole call clears solved.
     */
    private void resetBoard()
    {
        grid = new Image[3][4];
        ids = new int[3][4];
        byte column = 0;
        int row = 0;
        for (int i = 0; i < tiles.length; i++)
        {
            grid[row][column] = tiles[i];
            ids[row][column] = i;
            column++;
            if ((i + 1) % 4 == 0)
            {
                column = 0;
                row++;
            }
        }

        holeColumn = 3;
        holeRow = 2;
        moveHole(Canvas.DOWN);
        moveHole(Canvas.RIGHT);
        moveHole(Canvas.UP);
        moveHole(Canvas.RIGHT);
        moveHole(Canvas.DOWN);
        moveHole(Canvas.RIGHT);
        moveHole(Canvas.UP);
        moveHole(Canvas.LEFT);
        moveHole(Canvas.DOWN);
    }

    public final void onRelease()
    {
    }
}
