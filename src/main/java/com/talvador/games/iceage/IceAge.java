package com.talvador.games.iceage;

import com.talvador.games.nokia.GameScreen;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main Class
 *
 */
public class IceAge extends MIDlet
{
    /**
     * Application cleanup
     * @param unconditional
     * @throws javax.microedition.midlet.MIDletStateChangeException
     */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        // The records are saved before the MIDlet is reported destroyed, since the emulator may
        // end the process then.
        GameData.releaseAll();
        notifyDestroyed();
    }

    /**
     * Start
     * @throws javax.microedition.midlet.MIDletStateChangeException
     */
    protected void startApp() throws MIDletStateChangeException
    {
        // A resume after pauseApp finds its screen still shown and goes on with it.
        if(Display.getDisplay(this).getCurrent() != null)
            return;

        //Load persisted data
        GameData.loadRecords();

        //Show Intro screen
        GameScreen screen = new IntroScreen(GameData.creditsSprites, 0, 4000L, this);
        // GameData.loadRecords above must run first, because it fills creditsSprites, which the
        // intro screen is built from.
        Display.getDisplay(this).setCurrent(screen);
        screen.start();
    }

    /**
     * Pause
     */
    protected void pauseApp()
    {
        notifyPaused();
    }

    /**
     * Gracefully release all resources and exit
     */
    public void exitApp()
    {
        try
        {
            // destroyApp saves the records. Any exception from it is discarded.
            destroyApp(false);
        }
        catch (Exception ex)
        {
            //Do nothing
        }
    }
}
