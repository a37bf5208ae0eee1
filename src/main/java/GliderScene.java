/*
 * Runs a side-scrolling glider game in world units where 352 spans the screen on each axis (screen
 * x = x * 128 / 352, screen y = y * 160 / 352). Each paint advances the game one frame: the
 * parallax ground scrolls, the glider moves by its speed and by the steering that onKey sets and
 * onRelease clears, the target bobs, and obstacles and gusts push the glider back. Landing on the
 * target from above catches it; both then fall, and the panel closes as solved once the target
 * leaves the bottom.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GliderScene extends Scene
{
    private Random random;
    // pairs of distance to the previous obstacle and image index
    private int obstacles[][];
    private Image images[];
    private int gliderHeight;
    private int frontLayerHeight;
    private int groundHeight;
    private int backLayerWidth;
    private int frontLayerWidth;
    private int skyHeight;
    private int scroll;
    private int gliderX;
    private int gliderY;
    private int gliderSpeed;
    private int steering;
    private int targetY;
    private int targetSpeed;
    private int targetDirection;
    private boolean caught;
    private Image arrows[];
    private int bobFrame;
    /**
     * Vertical offsets for the bobbing arrow over the target; bobFrame runs 0-9, so the five
     * values play twice per cycle.
     */
    private static final int BOB_OFFSETS[] = {
        0, -3, -5, -3, 1
    };
    private int hintCounter;
    /**
     * Ring buffer of 14 gusts in world units; a slot with y 0 is skipped as empty, and every slot
     * starts that way.
     */
    private int gustX[];
    private int gustY[];
    private int gustSpeed[];
    private int nextGust;
    private int gustChance;

    public GliderScene()
    {
        random = new Random();
        obstacles = (new int[][] {
            {
                20, 2
            }, {
                400, 2
            }, {
                300, 2
            }, {
                100, 2
            }, {
                600, 3
            }, {
                100, 2
            }, {
                100, 4
            }, {
                400, 3
            }, {
                100, 4
            }, {
                300, 3
            }, {
                200, 4
            }, {
                240, 4
            }, {
                100, 3
            }, {
                100, 4
            }, {
                300, 3
            }, {
                200, 4
            }
        });
        images = null;
        gliderHeight = 0;
        frontLayerHeight = 0;
        groundHeight = 0;
        backLayerWidth = 0;
        frontLayerWidth = 0;
        skyHeight = 0;
        scroll = 0;
        gliderX = 0;
        // The glider and the target both start at world y 176, half of 352, which is mid-screen.
        gliderY = 176;
        gliderSpeed = 0;
        steering = 0;
        targetY = 176;
        targetSpeed = 0;
        // 1 makes the target rise first, with its speed falling to -4; 2 makes it sink.
        targetDirection = 1;
        caught = false;
        hintCounter = 0;
        gustX = new int[14];
        gustY = new int[14];
        gustSpeed = new int[14];
        nextGust = 0;
        // Divisor for the gust roll: a gust spawns when nextInt() % gustChance is 0.
        gustChance = 10;
    }

    public final void init()
    {
        try
        {
            images = AssetLoader.loadImages("/mg_glider.dat");
            arrows = AssetLoader.loadImages("/arrows.dat");
            // Image indexes: 0 back ground layer, 1 front layer, 2-4 obstacles, 5 glider, 6
            // target, 7 gust.
            gliderHeight = images[5].getHeight();
            frontLayerHeight = images[1].getHeight();
            groundHeight = frontLayerHeight + images[0].getHeight();
            backLayerWidth = images[0].getWidth();
            frontLayerWidth = images[1].getWidth();
            // The sky fills what the two ground layers leave and is at least 1 pixel tall.
            skyHeight = 160 - groundHeight;
            if (skyHeight < 1)
            {
                skyHeight = 1;
            }
        }
        catch (Exception _ex)
        {
            throw new Error();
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
        GameScreen.graphics.setColor(0x628aae);
        GameScreen.graphics.fillRect(0, 0, 128, skyHeight);
        bobFrame = (bobFrame + 1) % 10;
        // The world scrolls 8 units left per frame.
        scroll -= 8;
        // The back layer moves at an eighth of the scaled scroll and the front layer at a quarter,
        // so the front moves twice as fast. At scroll -80 the scaled value is -29, giving -29 >> 3
        // = -4 and -29 >> 2 = -8; each layer is tiled from that negative start across 128 pixels.
        for (int x = ((scroll * 128) / 352 >> 3) % backLayerWidth; x < 128; x += backLayerWidth)
        {
            GameScreen.graphics.drawImage(images[0], x, 160 - groundHeight, Graphics.TOP | Graphics.LEFT);
        }

        for (int x = ((scroll * 128) / 352 >> 2) % frontLayerWidth; x < 128; x += frontLayerWidth)
        {
            GameScreen.graphics.drawImage(images[1], x, 160 - frontLayerHeight, Graphics.TOP | Graphics.LEFT);
        }

        if (!caught)
        {
            // Steering changes speed by 2 per frame up to 4 either way, with negative meaning up.
            // The glider drifts right one unit per frame until caught; after that it only falls,
            // gaining 1 speed per frame.
            if (steering == 1 && gliderSpeed > -4)
            {
                gliderSpeed -= 2;
            }
            if (steering == 2 && gliderSpeed < 4)
            {
                gliderSpeed += 2;
            }
            gliderX++;
        }
        else
        {
            gliderSpeed++;
        }
        gliderY += gliderSpeed;
        if (!caught)
        {
            // The target's speed swings between -4 and 4 one step per frame, reversing at each
            // end, so the target bobs up and down.
            if (targetDirection == 1)
            {
                if (targetSpeed > -4)
                {
                    targetSpeed--;
                }
                else
                {
                    targetDirection = 2;
                }
            }
            else
            if (targetDirection == 2)
            {
                if (targetSpeed < 4)
                {
                    targetSpeed++;
                }
                else
                {
                    targetDirection = 1;
                }
            }
        }
        else
        {
            targetSpeed++;
        }
        targetY += targetSpeed;
        // The catch is tested only from x 272 on and within 40 units of height. It succeeds only
        // when the glider is more than 20 units above the target and descending; any other contact
        // knocks the glider back 10 and down.
        if (!caught && gliderX >= 272 && Math.abs(gliderY - targetY) < 40)
        {
            if (gliderY + 20 < targetY && gliderSpeed > 0)
            {
                caught = true;
                gliderSpeed = 1;
                targetSpeed = 1;
            }
            else
            {
                gliderX -= 10;
                gliderSpeed += 4;
            }
        }
        // After the catch the target falls, and once it passes y 352 the panel closes as solved.
        if (caught && targetY > 352)
        {
            GameScreen.closeActivePanel(true);
        }
        int count = obstacles.length;
        int distance = 0;
        int index = 0;
        int halfWidth;
        int obstacleX;
        // Walks the course from entry 0, summing distances to get each obstacle's position
        // relative to the scroll. It draws every obstacle not yet past the left edge and stops
        // after the first one beyond the right edge. At scroll 0 the first obstacle sits at 128 *
        // 20 / 352 = 7 pixels.
        do
        {
            distance += obstacles[index][0];
            Image image = images[obstacles[index][1]];
            halfWidth = image.getWidth() >> 1;
            obstacleX = (128 * (distance + scroll)) / 352;
            if (obstacleX > -halfWidth)
            {
                int top = 160 - image.getHeight();
                GameScreen.graphics.drawImage(image, obstacleX, top, Graphics.HCENTER | Graphics.TOP);
                // A hit occurs when the glider's screen x lies within the obstacle's width and its
                // screen y is below the obstacle's top; the glider is pushed back 8 and lifted by
                // 2 speed, but never faster than -10.
                if (obstacleX - halfWidth < (gliderX * 128) / 352 && obstacleX + halfWidth > (gliderX * 128) / 352 && (gliderY * 160) / 352 > top)
                {
                    gliderX -= 8;
                    if (gliderSpeed > -10)
                    {
                        gliderSpeed -= 2;
                    }
                }
            }
            // after the last entry the course repeats from entry 6 on
            if (++index == count)
            {
                index = 6;
            }
        }
        while (obstacleX < 128 + halfWidth);

        // Keeps the glider within x 0-332 and y 20-332; touching the top or bottom limit also
        // stops vertical motion.
        if (gliderX < 0)
        {
            gliderX = 0;
        }
        if (gliderX > 332)
        {
            gliderX = 332;
        }
        if (gliderY < 20)
        {
            gliderY = 20;
            gliderSpeed = 0;
        }
        else
        if (gliderY > 332)
        {
            gliderY = 332;
            gliderSpeed = 0;
        }
        int screenX = (128 * gliderX) / 352;
        int screenY = (160 * gliderY) / 352;
        GameScreen.graphics.drawImage(images[5], screenX, screenY, Graphics.HCENTER | Graphics.VCENTER);
        // Up and down hint arrows blink around the glider for the first 30 frames.
        if (hintCounter < 30 && ++hintCounter % 4 < 2)
        {
            GameScreen.graphics.drawImage(arrows[0], screenX, (screenY - gliderHeight / 2) - 2, Graphics.HCENTER | Graphics.BOTTOM);
            GameScreen.graphics.drawImage(arrows[2], screenX, screenY + gliderHeight / 2 + 2, Graphics.HCENTER | Graphics.TOP);
        }
        GameScreen.graphics.drawImage(images[6], 109, (targetY * 160) / 352, Graphics.HCENTER | Graphics.VCENTER);
        // Once the glider reaches mid-screen (world x 176), a bobbing arrow points at the target
        // at x 109.
        if ((gliderX * 128) / 352 >= 64 && !caught)
        {
            int arrowY = (targetY * 160) / 352 - images[6].getHeight() / 2 + BOB_OFFSETS[bobFrame % BOB_OFFSETS.length] - 2;
            GameScreen.graphics.drawImage(arrows[2], 109, arrowY, Graphics.HCENTER | Graphics.BOTTOM);
        }
        // Gusts are updated and drawn last, on top of the glider and the target.
        updateGusts();
    }

    public final void onKey(int keyCode, int action)
    {
        if (caught)
        {
            return;
        }
        // UP steers up (1) and DOWN steers down (2); the setting stays until onRelease clears it.
        if (action == Canvas.UP)
        {
            steering = 1;
            return;
        }
        if (action == Canvas.DOWN)
        {
            steering = 2;
        }
    }

    public final void onRelease()
    {
        steering = 0;
    }

    private void spawnGust()
    {
        gustX[nextGust] = 372;
        // nextInt() % n keeps the sign of nextInt, so y lands in -193..273 and speed in -21..-11,
        // which is always leftward. Gusts start at x 372, right of the edge, and once all 14 slots
        // are used the oldest is overwritten.
        gustY[nextGust] = 40 + random.nextInt() % 234;
        gustSpeed[nextGust] = random.nextInt() % 6 - 16;
        nextGust = (nextGust + 1) % 14;
    }

    private void updateGusts()
    {
        // After a spawn the chance resets to about 1 in 8 in the first half of the course and 1 in
        // 14 after it. Each frame without a spawn lowers the divisor, down to 2, so a gust grows
        // ever likelier.
        if (random.nextInt() % gustChance == 0)
        {
            spawnGust();
            gustChance = gliderX < 176 ? 8 : 14;
        }
        else
        if (gustChance > 2)
        {
            gustChance--;
        }

        for (int i = 0; i < 14; i++)
        {
            if (gustY[i] == 0)
            {
                continue;
            }
            gustX[i] += gustSpeed[i];
            GameScreen.graphics.drawImage(images[7], (gustX[i] * 128) / 352, (gustY[i] * 160) / 352, Graphics.HCENTER | Graphics.VCENTER);

            // A gust within 30 units on both axes pushes the glider by half its speed; a gust at
            // -16 moves it 8 units left.
            if (Math.abs(gliderX - gustX[i]) < 30 && Math.abs(gliderY - gustY[i]) < 30)
            {
                gliderX += gustSpeed[i] / 2;
            }
        }

    }
}
