/*
 * Holds one puzzle tile's image, size, position and push state; it draws the tile shifted half a
 * tile toward its direction and changes that direction when the scene pushes it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One tile of the arrow puzzle; direction 23 means centred, Canvas.UP, DOWN, LEFT and RIGHT mean
 * pushed that way.
 */
public final class ArrowTile
{
    int width;
    int height;
    Image image;
    int direction;

    public boolean movable;
    
    private final ArrowPuzzleScene scene;

    public ArrowTile(ArrowPuzzleScene scene, Image image)
    {
        this.scene = scene;
        movable = true;
        direction = 23;
        this.image = image;
        width = this.image.getWidth();
        height = this.image.getHeight();
    }

    /**
     * A pushed tile is drawn half its width or height off its place, so LEFT on a 20-pixel tile
     * draws it at x - 10; a centred tile (23) draws at x, y.
     */
    public final void draw()
    {
        int dx = 0;
        int dy = 0;
        if (direction == Canvas.LEFT)
        {
            dx = (-width) / 2;
        }
        else
        if (direction == Canvas.RIGHT)
        {
            dx = width / 2;
        }
        else
        if (direction == Canvas.UP)
        {
            dy = (-height) / 2;
        }
        else
        if (direction == Canvas.DOWN)
        {
            dy = height / 2;
        }
        GameScreen.graphics.drawImage(image, x+dx, y+dy, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * A locked tile ignores pushes. A pushed tile returns to the centre only when pushed the
     * opposite way, and any other direction leaves it as it is. A centred tile takes the new
     * direction and sets the scene back to choosing.
     */
    final void moveTo(int direction)
    {
        if (!movable)
        {
            return;
        }
        switch (this.direction)
        {
        case Canvas.UP:
            if (direction == Canvas.DOWN)
            {
                this.direction = 23;
                return;
            }
            break;

        case Canvas.LEFT:
            if (direction == Canvas.RIGHT)
            {
                this.direction = 23;
                return;
            }
            break;

        case Canvas.RIGHT:
            if (direction == Canvas.LEFT)
            {
                this.direction = 23;
                return;
            }
            break;

        case Canvas.DOWN:
            if (direction == Canvas.UP)
            {
                this.direction = 23;
                return;
            }
            break;

        case 23:
            this.direction = direction;
            scene.state = 0;
            break;
        }
    }

    /**
     * Top-left corner, set by the scene's init.
     */
    int x;
    int y;
}
