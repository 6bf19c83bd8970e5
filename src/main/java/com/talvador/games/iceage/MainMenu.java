/*
 * Builds the LCDUI main list and its sub-screens once, shows the list, and routes each command
 * through commandAction based on menuState, the id of the screen on display. Starting or
 * continuing a game sets result to 7, and leaving sets it to 4; each is followed by goNext, and
 * nextScreen reports the code. The score and the sound and vibration flags are read from GameData,
 * and the flags are written back to it.
 */
package com.talvador.games.iceage;

import com.talvador.games.nokia.GameScreen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

/**
 * Main menu class
 * Allows the user to select any of the available commands
 */
public class MainMenu extends GameScreen implements CommandListener
{
    public static final Command okCommand = new Command("Ok", Command.SCREEN, 1);
    public static final Command backCommand = new Command("Back", Command.BACK, 2);
 
    private List mainList;
    private Form helpForm;
    private Form scoreForm;
    private Form aboutForm;
    private List optionsList;
 
    /**
     * Code returned by nextScreen. It is set only just before goNext.
     */
    private int result;
    /**
     * Id of the screen on display: 0 for the list, 1 for the score, 3 for help, 4 for about and 5
     * for options.
     */
    private int menuState;

    private Display display;
    
    public MainMenu(Display display, IceAge midlet)
    {
        super(midlet);

        mainList = new List("Ice Age", List.IMPLICIT);
        mainList.append("Spiel starten", null);
        // The continue entry exists only from level 2 on, which moves every later entry down by
        // one. commandAction remaps the indexes to match.
        if(GameData.level > 1)
            mainList.append("Weiter", null);
        mainList.append("Highscore", null);
        mainList.append("Anleitung", null);
        mainList.append("Über", null);
        mainList.append("Optionen", null);
        mainList.append("Beenden", null);
        mainList.setCommandListener(this);

        scoreForm = new Form("Highscore");
        // showScreen replaces item 0 of this form and of the help form, and relies on that item
        // already existing.
        scoreForm.append(GameData.score + " Punkte");
        scoreForm.addCommand(backCommand);
        scoreForm.setCommandListener(this);

        helpForm = new Form("Anleitung");
        helpForm.append("Sammle so viele Eicheln wie möglich bevor die Zeit vorbei ist. Pro Level gibt es eine Mindestzahl an Eicheln, die Du sammeln mußt.");
        helpForm.addCommand(backCommand);
        helpForm.setCommandListener(this);

        aboutForm = new Form("Über");
        aboutForm.append("Copyright by Beispiel Verlag\nVersion 2.07\nEntwickelt durch Muster Studio");
        aboutForm.addCommand(backCommand);
        aboutForm.setCommandListener(this);

        // A MULTIPLE list in which index 0 is sound and index 1 is vibration, matching the flags
        // that commandAction copies.
        optionsList = new List("Optionen", List.MULTIPLE);
        optionsList.append("Sound", null);
        optionsList.append("Vibration", null);
        optionsList.addCommand(backCommand);
        optionsList.setCommandListener(this);

        this.display = display;
        showScreen(0);
    }
    
    /**
     * Nothing is drawn here; the menu is shown through the LCDUI screens set on the display.
     */
    protected void render(Graphics g)
    {
    }

    private void showScreen(int state)
    {
        menuState = state;
        switch(menuState)
        {
            case 0: display.setCurrent(mainList);
                break;
            case 1: 
                // Rebuilds the score line so the form shows the current value rather than the one
                // from construction.
                scoreForm.delete(0);
                scoreForm.append(GameData.score + " Punkte");
                display.setCurrent(scoreForm);
                break;
            case 3: 
                helpForm.delete(0);
                helpForm.append("Sammle so viele Eicheln wie möglich bevor die Zeit vorbei ist. Pro Level gibt es eine Mindestzahl an Eicheln, die Du sammeln mußt.");
                display.setCurrent(helpForm);
                break;
            case 4: display.setCurrent(aboutForm);
                break;
            case 5:
                optionsList.setSelectedIndex(0, GameData.soundOn);
                optionsList.setSelectedIndex(1, GameData.vibrationOn);
                display.setCurrent(optionsList);
                break;
        }
    }

    protected void update()
    {

    }

    public int nextScreen()
    {
        return result;
    }

    public void commandAction(Command command, Displayable displayable)
    {
        switch(menuState)
        {
            case 0: 
                // Without the continue entry, the indexes are 1 score, 2 help, 3 about, 4 options
                // and 5 exit. With it, each moves down one: index 2 opens help at level 1 but the
                // score at level 3.
                switch(mainList.getSelectedIndex())
                {
                    case 0: result=7;
                            GameData.level = 1;
                            GameData.progress = 0;
                            GameData.totalScore = 0;
                            goNext();
                            break;
                    // Continue keeps the saved level, unlike start, which resets it to 1. Both
                    // clear progress and totalScore.
                    case 1: if(GameData.level > 1)
                            {
                                result=7;
                                GameData.progress = 0;
                                GameData.totalScore = 0;
                                goNext();
                            }
                            else
                                showScreen(1);
                            break;
                    case 2: if(GameData.level > 1)
                                showScreen(1);
                            else
                                showScreen(3);
                            break;
                    case 3: if(GameData.level > 1)
                                showScreen(3);
                            else
                                showScreen(4);
                            break;
                    case 4: if(GameData.level > 1)
                                showScreen(4);
                            else
                                showScreen(5);
                            break;
                    case 5: if(GameData.level > 1)
                                showScreen(5);
                            else
                            {
                                result=4;
                                goNext();
                            }
                            break;
                    case 6: result=4;
                            goNext();
                            break;
                }
                break;
            case 1: showScreen(0);
                    break;
            case 3: showScreen(0);
                    break;
            case 4: showScreen(0);
                    break;
            // Any command from the options screen copies both flags into GameData. They reach the
            // store only when saveRecords runs.
            case 5: boolean[] bl = new boolean[2];
                    optionsList.getSelectedFlags(bl);
                    GameData.soundOn = bl[0];
                    GameData.vibrationOn = bl[1];
                    if(command == backCommand)
                        showScreen(0);
                    break;
        }
    }

    public void cleanup()
    {
        // Drops the LCDUI screens, so the menu must not handle commands or show screens
        // afterwards.
        mainList = null;
        helpForm = null;
        scoreForm = null;
        aboutForm = null;
        optionsList = null;
    }
}
