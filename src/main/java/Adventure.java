import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: shows the GameScreen and runs the game loop in a thread of its own until
 * running turns false, then saves and ends.
 */
public final class Adventure extends MIDlet implements Runnable
{
    public boolean running = false;
    GameScreen screen = null;

    protected final void startApp()
    {
        // startApp can be called again after a pause; the screen and the loop thread are made only
        // once, so later calls return at once.
        if (screen != null)
            return;
        screen = new GameScreen(this);
        Display.getDisplay(this).setCurrent(screen);
        running = true;
        new Thread(this).start();
    }

    protected final void pauseApp()
    {
    }

    protected final void destroyApp(boolean unconditional)
    {
    }

    public final void run()
    {
        while (running)
        {
            screen.updateState();
            // Level pictures and minigame panels are drawn only while shown is set.
            GameScreen.shown = true;
            try
            {
                screen.repaint();
            }
            catch (RuntimeException _ex)
            {
                // MicroEmulator's event queue may fail a repaint that meets the paint it is
                // dispatching; the next tick repaints.
            }
            screen.serviceRepaints();
            try
            {
                // Each tick waits at least 70 ms after its repaint, so the game advances at most
                // about 14 times a second.
                Thread.sleep(70);
            }
            catch (InterruptedException _ex) { }
        }
        // An open panel keeps its progress in the flags, which the save then holds.
        GameScreen.closeActivePanel();
        AssetLoader.saveGame();
        AssetLoader.saveSettings();
        // Called only after both saves, so the MIDlet ends with the game and the settings written.
        notifyDestroyed();
    }
}
