/**
 * The game's level script.
 */
public final class ScriptRunner
{
    public static final void registerDefaults() { }
    public static final void initLevel(int level) { }
    public static final void applyTrigger(int level, int textId, int page) { }
    public static final void spawnSprites(int level, int textId, int page) { }
    public static final void applyValue(int level, int id) { }
    public static final void dispatchCode(int id) { }
    public static final void dispatchEvent(int id) { }
    public static final void dispatchAction(int id) { }
    public static final void fallbackCode(int id) { }
    public static final void advanceSequence(int id) { }
    public static final void mapCode(int id) { }
    public static final void matchPair(int level, int a, int b) { }
    public static final void matchTriple(int level, int a, int b) { }
    public static final void applyEffect(int level) { }

    /**
     * The straight-line step from one value to another: frame 0 gives from, frame frames gives to.
     */
    public static final int interpolate(int from, int to, int frame, int frames)
    {
        return from + (to - from) * frame / frames;
    }
}
