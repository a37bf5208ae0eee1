/*
 * Runs a puzzle of 22 arrow tiles laid out in three centred rows of 7, 6 and 9. A marker flies in,
 * the player picks a tile and pushes it, and a row locks with a rising KLACK once every tile in it
 * matches its target. init builds the tiles from one image list and must run before show or paint;
 * hide and show copy tile directions to and from game flags starting at 35. onKey sends arrow keys
 * to moveSelector or pushSelected by state; pushSelected calls ArrowTile.moveTo and then checkRow,
 * and the panel closes as solved once all three rows are locked.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ArrowPuzzleScene extends Scene
{
    private ArrowTile topRow[];
    private ArrowTile middleRow[];
    private ArrowTile bottomRow[];
    private ArrowTile rows[][];
    private Image images[];
    private Image arrows[];
    /**
     * Size of images[22], the marker, used to place the blinking hint arrows around it.
     */
    private int markerWidth;
    private int markerHeight;
    /**
     * Tile under the marker; kept equal to rows[row][column] after every change of row or column.
     */
    private ArrowTile selector;
    private int column = 0;
    private int row = 0;
    // -1: marker flies in, 0: choosing a tile, 1: pushing the chosen tile
    int state = -1;
    /**
     * Position of the floating KLACK text; -100 parks it above the screen until a row locks.
     */
    private int klackX = -100;
    private int klackY = -100;
    /**
     * Start point of the fly-in, below and right of the 128x160 screen; flyFrame counts its 15
     * steps.
     */
    private int startX = 148;
    private int startY = 180;
    private int flyFrame = 0;
    /**
     * Counts paints up to 16 once the marker has landed; the hint arrows blink only during those
     * frames.
     */
    private int blinkCounter = 0;

    public ArrowPuzzleScene()
    {
    }

    public final void init()
    {
        try
        {
            // mg_grave.dat holds the 22 tile images in row order (0-6, 7-12, 13-21), the marker
            // images at 22 and 23 and an optional background at 24.
            images = AssetLoader.loadImages("/mg_grave.dat");
            markerWidth = images[22].getWidth();
            markerHeight = images[22].getHeight();
            arrows = AssetLoader.loadImages("/arrows.dat");
        }
        catch (Exception _ex)
        {
            // No tile can be built without the images, so any load failure stops the scene with an
            // Error.
            throw new Error();
        }
        topRow = new ArrowTile[7];
        byte index = 0;
        for (int i = 0; i < 7; i++)
        {
            topRow[index++] = new ArrowTile(this, images[i]);
        }

        index = 0;
        middleRow = new ArrowTile[6];
        for (int i = 7; i < 13; i++)
        {
            middleRow[index++] = new ArrowTile(this, images[i]);
        }

        index = 0;
        bottomRow = new ArrowTile[9];
        for (int i = 13; i < 22; i++)
        {
            bottomRow[index++] = new ArrowTile(this, images[i]);
        }

        // Each row is centred on x 64, half the 128-pixel width, with its tiles placed edge to
        // edge from the left.
        int topX = 64 - totalWidth(topRow) / 2;
        // The rows sit 0, 2 and 4 tile heights below topY, so the block spans five heights centred
        // on y 80; with 16-pixel tiles topY is 80 - 40 = 40.
        int topY = 80 - (topRow[0].height * 5) / 2;
        for (int i = 0; i < topRow.length; i++)
        {
            topRow[i].x = topX;
            topRow[i].y = topY;
            topX += topRow[i].width;
        }

        int middleY = topY + 2 * topRow[0].height;
        int middleX = 64 - totalWidth(middleRow) / 2;
        for (int i = 0; i < middleRow.length; i++)
        {
            middleRow[i].x = middleX;
            middleRow[i].y = middleY;
            middleX += middleRow[i].width;
        }

        int bottomY = middleY + 2 * middleRow[0].height;
        int bottomX = 64 - totalWidth(bottomRow) / 2;
        for (int i = 0; i < bottomRow.length; i++)
        {
            bottomRow[i].x = bottomX;
            bottomRow[i].y = bottomY;
            bottomX += bottomRow[i].width;
        }

        // The middle tile of the bottom row never moves, which matches checkRow's rule that index
        // 4 of row 2 must stay centred (23).
        bottomRow[4].movable = false;
        rows = (new ArrowTile[][] {
            topRow, middleRow, bottomRow
        });
        // row and column start at 0, so the marker starts on the top-left tile.
        selector = rows[row][column];
    }

    /**
     * Sum of tile widths, used to centre a row.
     */
    private int totalWidth(ArrowTile tiles[])
    {
        int sum = 0;
        for (int i = 0; i < tiles.length; i++)
        {
            sum += tiles[i].width;
        }

        return sum;
    }


    /**
     * Stores each tile's direction in flags 35 to 56, row by row (7 top, 6 middle, 9 bottom); the
     * null check skips saving when init never ran.
     */
    public final void hide()
    {
        if (rows != null)
        {
            int i = 0;
            for (int j = 0; j < rows.length; j++)
            {
                for (int k = 0; k < rows[j].length; k++)
                {
                    GameScreen.setFlag(35 + i++, rows[j][k].direction);
                }

            }

        }
    }

    /**
     * Reads directions back in the order hide wrote them; a flag of 0 becomes 23 (centred), so a
     * board that was never saved starts fully centred.
     */
    public final void show()
    {
        int i = 0;
        for (int j = 0; j < rows.length; j++)
        {
            for (int k = 0; k < rows[j].length; k++)
            {
                ArrowTile tile = rows[j][k];
                tile.direction = GameScreen.getFlag(35 + i++);
                if (rows[j][k].direction == 0)
                {
                    rows[j][k].direction = 23;
                }
            }

            // Locks rows that were already solved when saved; tileIndex -1 skips the KLACK text
            // and leaves state alone.
            checkRow(-1, j);
        }

        // Hides any KLACK text still floating when the scene was left.
        klackY = -100;
        klackX = -100;
    }

    public final void paint()
    {
        GameScreen.graphics.setColor(0x4c3806);
        GameScreen.graphics.fillRect(0, 0, 128, 160);
        // The background at index 24 is drawn only when the file provides it.
        if (images.length > 24)
        {
            GameScreen.graphics.drawImage(images[24], 64, 80, Graphics.HCENTER | Graphics.VCENTER);
        }
        for (int i = 0; i < rows.length; i++)
        {
            for (int j = 0; j < rows[i].length; j++)
            {
                rows[i][j].draw();
            }

        }

        // Marker anchor: the tile centre, lowered by half the marker height.
        int drawX = selector.x + selector.width / 2;
        int drawY = selector.y + selector.height / 2 + markerHeight / 2;
        // Once landed, the marker follows the tile's own offset: ArrowTile.draw shifts a LEFT tile
        // half a width left, so the marker shifts the same half width.
        if (state != -1)
        {
            if (selector.direction == Canvas.LEFT)
            {
                drawX -= selector.width / 2;
            }
            else
            if (selector.direction == Canvas.RIGHT)
            {
                drawX += selector.width / 2;
            }
            else
            if (selector.direction == Canvas.UP)
            {
                drawY -= selector.height / 2;
            }
            else
            if (selector.direction == Canvas.DOWN)
            {
                drawY += selector.height / 2;
            }
            // images[22] marks choosing (state 0) and images[23] marks pushing (state 1).
            GameScreen.graphics.drawImage(images[state + 22], drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
            // blinkCounter rises to 16 and the arrows show when it mod 4 is 0 or 1, on counts 1,
            // 4, 5, 8, 9, 12, 13 and 16; after that the first test fails before the increment, so
            // the hint stays hidden.
            if (blinkCounter < 16 && ++blinkCounter % 4 < 2)
            {
                GameScreen.graphics.drawImage(arrows[0], drawX, drawY - markerHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
                GameScreen.graphics.drawImage(arrows[1], drawX + markerWidth / 2, drawY, Graphics.LEFT | Graphics.VCENTER);
                GameScreen.graphics.drawImage(arrows[2], drawX, drawY + markerHeight / 2, Graphics.HCENTER | Graphics.TOP);
                GameScreen.graphics.drawImage(arrows[3], drawX - markerWidth / 2, drawY, Graphics.RIGHT | Graphics.VCENTER);
            }
        }
        else
        if (state == -1)
        {
            // Moves the marker over 15 frames from startX, startY to the selected tile, then
            // switches to choosing.
            int flyX = ScriptRunner.interpolate(startX, drawX, flyFrame, 15);
            int flyY = ScriptRunner.interpolate(startY, drawY, flyFrame, 15);
            GameScreen.graphics.drawImage(images[22], flyX, flyY, Graphics.HCENTER | Graphics.VCENTER);
            flyFrame++;
            if (flyFrame >= 15)
            {
                state = 0;
            }
        }
        // While pushing, an arrow appears for each direction canMove allows, except the one the
        // tile already points, since moveTo ignores a repeat push; this leaves the opposite
        // direction, or both when the tile is centred.
        if (state == 1)
        {
            if (canMove(Canvas.UP) && selector.direction != Canvas.UP)
            {
                GameScreen.graphics.drawImage(arrows[0], drawX + markerWidth / 2, drawY - 1, Graphics.LEFT | Graphics.BOTTOM);
            }
            if (canMove(Canvas.DOWN) && selector.direction != Canvas.DOWN)
            {
                GameScreen.graphics.drawImage(arrows[2], drawX + markerWidth / 2, drawY + 1, Graphics.TOP | Graphics.LEFT);
            }
            if (canMove(Canvas.LEFT) && selector.direction != Canvas.LEFT)
            {
                GameScreen.graphics.drawImage(arrows[3], drawX - 1, drawY + markerHeight / 2, Graphics.TOP | Graphics.RIGHT);
            }
            if (canMove(Canvas.RIGHT) && selector.direction != Canvas.RIGHT)
            {
                GameScreen.graphics.drawImage(arrows[1], drawX + 1, drawY + markerHeight / 2, Graphics.TOP | Graphics.LEFT);
            }
        }
        // KLACK rises 3 pixels per frame from the locking tile until it has passed the top edge.
        if (klackY > -GameScreen.textRenderer.charHeight)
        {
            GameScreen.textRenderer.drawString("KLACK", klackX, klackY, Graphics.HCENTER | Graphics.VCENTER, true);
            klackY -= 3;
        }
        if (state == 0)
        {
            // The select label appears only over movable tiles, because FIRE does nothing on a
            // locked one.
            GameScreen.drawFooter(selector.movable ? "Ausw\u00e4hlen" : null, SceneIds.labelBack, false, false);
            return;
        }
        GameScreen.drawFooter(state == 1 ? SceneIds.labelOk : null, SceneIds.labelBack, false, false);
    }

    public final void onKey(int keyCode, int action)
    {
        // Arrow keys move the marker while choosing and push the tile while pushing; during the
        // fly-in they do nothing.
        if (action == Canvas.UP || action == Canvas.DOWN || action == Canvas.LEFT || action == Canvas.RIGHT)
        {
            if (state == 0)
            {
                moveSelector(action);
                return;
            }
            if (state == 1)
            {
                pushSelected(action);
                return;
            }
        }
        else
        {
            // Key code -7 leaves the puzzle unsolved.
            if (keyCode == -7)
            {
                GameScreen.closeActivePanel(false);
                return;
            }
            // FIRE or key code -6 toggles between choosing (0) and pushing (1), but only on a
            // movable tile after the fly-in.
            if ((action == Canvas.FIRE || keyCode == -6) && selector.movable && state != -1)
            {
                state = (state + 1) % 2;
            }
        }
    }

    /**
     * Moves one step, clamped to the board. A row change keeps the relative position: column 3 of
     * the 7-tile top row is 3*100/6 = 50 percent, which becomes 5*50/100 = 2 in the 6-tile middle
     * row. Each row needs at least two tiles for this division.
     */
    private void moveSelector(int direction)
    {
        switch (direction)
        {
        case Canvas.UP:
            if (row > 0)
            {
                int percent = (column * 100) / (rows[row].length - 1);
                row--;
                column = ((rows[row].length - 1) * percent) / 100;
            }
            break;

        case Canvas.LEFT:
            if (column > 0)
            {
                column--;
            }
            break;

        case Canvas.RIGHT:
            if (column < rows[row].length - 1)
            {
                column++;
            }
            break;

        case Canvas.DOWN:
            if (row < rows.length - 1)
            {
                int percent = (column * 100) / (rows[row].length - 1);
                row++;
                column = ((rows[row].length - 1) * percent) / 100;
            }
            break;
        }
        selector = rows[row][column];
    }

    /**
     * The top and middle rows move only UP and DOWN, and the bottom row only LEFT and RIGHT; these
     * are the same axes that checkRow's targets use.
     */
    private boolean canMove(int direction)
    {
        if ((row == 0 || row == 1) && (direction == Canvas.LEFT || direction == Canvas.RIGHT))
        {
            return false;
        }
        return row != 2 || direction != Canvas.UP && direction != Canvas.DOWN;
    }

    /**
     * Pushes the selected tile when the row's axis allows it, then rechecks that row. A push out
     * of the centre sets state back to 0 inside moveTo; a push back to the centre keeps state 1.
     */
    private void pushSelected(int direction)
    {
        if (!canMove(direction))
        {
            return;
        }
        selector.moveTo(direction);
        checkRow(column, row);
        // checkRow locks a row once all its tiles sit in their target state, and a locked row can
        // no longer change, so the board is solved when all three rows are locked.
        boolean solved = !rows[0][0].movable && !rows[1][0].movable && !rows[2][0].movable;
        if (solved)
        {
            // true reports the puzzle as solved, unlike the false passed on key -7.
            GameScreen.closeActivePanel(true);
        }
    }

    /**
     * Counts the tiles that match the row's target. Top row: centred at 0-1, DOWN at 2-6. Middle
     * row: UP at 0-2, centred at 3-5. Bottom row: LEFT at 0-3, centred at 4, RIGHT at 5-8. The
     * loop bounds 7, 6 and 9 equal the row lengths set in init.
     */
    private void checkRow(int tileIndex, int rowIndex)
    {
        int count = 0;
        if (rowIndex == 0)
        {
            for (int i = 0; i < 7; i++)
            {
                if (i < 2 && rows[rowIndex][i].direction == 23 || i >= 2 && rows[rowIndex][i].direction == Canvas.DOWN)
                {
                    count++;
                }
            }

        }
        else
            if (rowIndex == 1)
            {
                for (int i = 0; i < 6; i++)
                {
                    if (i <= 2 && rows[rowIndex][i].direction == Canvas.UP || i > 2 && rows[rowIndex][i].direction == 23)
                    {
                        count++;
                    }
                }

            }
            else
                if (rowIndex == 2)
                {
                    for (int i = 0; i < 9; i++)
                    {
                        if (i <= 3 && rows[rowIndex][i].direction == Canvas.LEFT || i == 4 && rows[rowIndex][i].direction == 23 || i >= 5 && rows[rowIndex][i].direction == Canvas.RIGHT)
                        {
                            count++;
                        }
                    }

                }
        // A full match locks every tile in the row. When a push caused the match, KLACK starts at
        // that tile and the marker returns to choosing, since the locked tile can no longer be
        // pushed.
        if (count == rows[rowIndex].length)
        {
            for (int i = 0; i < rows[rowIndex].length; i++)
            {
                rows[rowIndex][i].movable = false;
            }

            if (tileIndex != -1)
            {
                klackX = rows[rowIndex][tileIndex].x;
                klackY = rows[rowIndex][tileIndex].y;

                state = 0;
            }
        }
    }

    public final void onRelease()
    {
    }

}
