/*
 * MIDlet entry point that builds and shows the game canvas during construction, passing it a
 * palette setting from the application properties, and keeps a static instance so exitApp can end
 * the app from anywhere.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{
    static GameMIDlet instance;
    MainCanvas gameScreen;

    public GameMIDlet()
    {
        instance = this;

        // getAppProperty returns null when the descriptor and manifest lack this key.
        String whichPal = getAppProperty("palnum");

        gameScreen = new MainCanvas(instance, whichPal);

        Display.getDisplay(this).setCurrent(gameScreen);
    }

    @Override
    public void startApp()
    {
        // Do nothing
    }

    @Override
    public void pauseApp()
    {
        // Do nothing
    }

    @Override
    public void destroyApp(boolean value)
    {
        // Do nothing
    }

    public static void exitApp()
    {
        // destroyApp is called directly because notifyDestroyed does not invoke it.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
