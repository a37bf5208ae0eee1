import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

/**
 * The sound settings and the base of SoundPlayer. Sound n is read from /sn.mid for the first
 * midiCount sounds and from /sn.wav after them.
 */
public abstract class Settings
{
    /**
     * Indexed by getSoundType: 0 for MIDI, 1 for WAV.
     */
    public static final String contentTypes[] = {
        "audio/midi", "audio/x-wav"
    };
    // The player's volume for the options quiet, medium and loud.
    private static final int volumes[] = {
        0, 30, 65, 100
    };
    private static SoundPlayer player = null;
    // 0 is off, 1 to 3 quiet, medium and loud; without volume control 1 is on.
    private static int option = 2;

    private final int midiCount;
    final boolean hasVolumeControl;

    protected Settings(MIDlet midlet, int midiCount, int wavCount, boolean hasVolumeControl)
    {
        this.midiCount = midiCount;
        this.hasVolumeControl = hasVolumeControl;
    }

    public final int getSoundType(int index)
    {
        // With midiCount 6, sounds 0 to 5 are /s0.mid to /s5.mid and sound 6 is /s6.wav.
        return (index < midiCount) ? 0 : 1;
    }

    public final byte[] readSound(int index) throws IOException
    {
        InputStream input = getClass().getResourceAsStream("/s" + index + ((getSoundType(index) == 0) ? ".mid" : ".wav"));
        if (input == null)
            throw new IOException();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The resource's length is not known beforehand, so it is copied in 512-byte chunks until
        // read returns -1.
        byte buffer[] = new byte[512];
        int read;
        while ((read = input.read(buffer)) != -1)
            output.write(buffer, 0, read);
        input.close();
        return output.toByteArray();
    }

    public static final void init(MIDlet midlet, int midiCount, int wavCount)
    {
        player = new SoundPlayer(midlet, midiCount, wavCount);
        applyOption();
    }

    public static final void prepare(int index)
    {
        player.load(index);
    }

    public static final void play(int index, boolean loop)
    {
        // Silent while the option is off or before init.
        if (option != 0 && player != null)
            player.play(index, loop ? -1 : 1);
    }

    public static final void stop()
    {
        if (player != null)
            player.halt();
    }

    /**
     * The number of sound options: 4 with volume control, 2 (off and on) without.
     */
    public static final int getOptionCount()
    {
        // Before init four options are assumed.
        return (player == null || player.hasVolumeControl) ? 4 : 2;
    }

    public static final int getOption()
    {
        return option;
    }

    public static final void setOption(int value)
    {
        option = value;
        applyOption();
    }

    public static final void nextOption()
    {
        // Wraps around: with four options 3 goes to 0, with two 1 goes to 0.
        setOption((option + 1) % getOptionCount());
    }

    public static final void previousOption()
    {
        // Adding the count first keeps it non-negative: 0 goes to 3, or to 1 with two options.
        setOption((option + getOptionCount() - 1) % getOptionCount());
    }

    private static void applyOption()
    {
        if (player == null)
            return;
        if (option == 0)
            stop();
        else if (getOptionCount() == 4)
            player.setVolume(volumes[option]);
    }
}
