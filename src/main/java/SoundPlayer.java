/*
 * Plays sounds from byte arrays held in memory through a single MMAPI Player, reusing it when the
 * same sound plays again. The player, current index and volume are static, so all instances share
 * one playing sound. load fills the slot that play reads.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class SoundPlayer extends Settings
{

    public SoundPlayer(MIDlet midlet, int midiCount, int wavCount)
    {
        super(midlet, midiCount, wavCount, true);
        // -1 matches no index, so the first play always creates a player.
        currentIndex = -1;
        sounds = new byte[midiCount + wavCount][];
    }

    /**
     * A new index closes the old player and builds one from the stored bytes, using the content
     * type for that sound's type; the same index only rewinds to the start. An exception in any
     * step is caught, and the steps after it still run.
     */
    public final synchronized void play(int index, int loopCount)
    {
        stop();
        if (currentIndex != index)
        {
            try
            {
                if (player != null)
                {
                    player.close();
                    player = null;
                }
                player = Manager.createPlayer(new ByteArrayInputStream(sounds[index]), Settings.contentTypes[getSoundType(index)]);
            }
            catch (Exception _ex) { }
        }
        else
        {
            try
            {
                player.setMediaTime(0L);
            }
            catch (Exception _ex) { }
        }
        currentIndex = index;
        try
        {
            player.realize();
        }
        catch (Exception _ex) { }
        try
        {
            player.setLoopCount(loopCount);
        }
        catch (Exception _ex) { }
        // The saved volume is applied on every play after realize, so a level chosen while no
        // player existed still takes effect.
        applyVolume(volume);
        try
        {
            player.start();
        }
        catch (Exception _ex)
        {
            return;
        }
    }

    /**
     * Stops only a player that is playing and keeps it for reuse by play.
     */
    public final synchronized void halt()
    {
        try
        {
            if (player != null && player.getState() == Player.STARTED)
            {
                player.stop();
            }
        }
        catch (Exception _ex)
        {
            return;
        }
    }

    /**
     * Read failures are ignored, leaving the slot as it was.
     */
    public final synchronized void load(int index)
    {
        try
        {
            sounds[index] = readSound(index);
        }
        catch (IOException _ex) { }
    }

    private void applyVolume(int level)
    {
        try
        {
            VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
            if (volumeControl != null)
            {
                volumeControl.setLevel(level);
            }
        }
        catch (Exception _ex) { }
    }

    /**
     * The volume is saved for later plays; it is applied now only when the player is at least
     * REALIZED.
     */
    public final void setVolume(int level)
    {
        volume = level;
        if (player != null && player.getState() >= Player.REALIZED)
        {
            applyVolume(level);
        }
    }

    public final String toString()
    {
        return "MMAPIOne_SoundLib";
    }

    private static Player player = null;
    private byte sounds[][];
    private static int currentIndex;
    private static int volume = 100;

}
