/**
 * A screen of a minigame: init loads assets once, show and hide run on every switch, paint runs
 * once per frame and advances the state.
 */
public abstract class Scene
{
    //Initialise-Method
    public abstract void init();


    //wird beim Ausschalten der Scene aufgerufen
    public abstract void hide();

    //wird beim Anzeigen dieser Scene aufgerufen
    public abstract void show();

    /**
     * Runs on every tick of the game loop; does nothing by default.
     */
    public void update()
    {
    }


    public abstract void paint();

    public abstract void onKey(int keyCode, int action);

    public abstract void onRelease();
}
