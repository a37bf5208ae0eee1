import javax.microedition.lcdui.Image;

/**
 * One tile of the arrow puzzle; direction 23 means centred, 1/6/2/5 mean pushed
 * up/down/left/right.
 */
public final class ArrowTile
{
    int width;
    int height;
    Image image;
    int direction;

    public boolean movable;
    
    private final ArrowPuzzleScene scene;

    public ArrowTile(ArrowPuzzleScene arrowpuzzlescene, Image image)
    {
        scene = arrowpuzzlescene;
        movable = true;
        // 23 is the centred state that moveTo and the solved check treat as "not pushed".
        direction = 23;
        this.image = image;
        width = this.image.getWidth();
        height = this.image.getHeight();
    }

    /**
     * A pushed tile is drawn half its own size off its slot, e.g. width 20 pushed left shifts it
     * by -10.
     */
    public final void draw()
    {
        int dx = 0;
        int dy = 0;
        if (direction == 2)
        {
            dx = (-width) / 2;
        }
        else
        if (direction == 5)
        {
            dx = width / 2;
        }
        else
        if (direction == 1)
        {
            dy = (-height) / 2;
        }
        else
        if (direction == 6)
        {
            dy = height / 2;
        }
        // Anchor 20 is top-left, so x and y are the slot's corner.
        GameScreen.graphics.drawImage(image, x+dx, y+dy, 20);
    }

    /**
     * Pushing a tile back the opposite way centres it again; pushing an already pushed tile any
     * other way does nothing.
     */
    private void moveTo(int direction)
    {
        if (!movable)
        {
            return;
        }
        switch (this.direction)
        {
        case 1: // '\001'
            if (direction == 6)
            {
                this.direction = 23;
                return;
            }
            break;

        case 2: // '\002'
            if (direction == 5)
            {
                this.direction = 23;
                return;
            }
            break;

        case 5: // '\005'
            if (direction == 2)
            {
                this.direction = 23;
                return;
            }
            break;

        case 6: // '\006'
            if (direction == 1)
            {
                this.direction = 23;
                return;
            }
            break;

        case 23: // '\027'
            this.direction = direction;
            // A tile that leaves the centre ends push mode, so the player has to choose a tile
            // again.
            ArrowPuzzleScene.setState(scene, 0);
            break;
        }
    }

    static final void pushArrow(ArrowTile arrowtile, int i)
    {
        arrowtile.moveTo(i);
    }

    int x;
    int y;
}
