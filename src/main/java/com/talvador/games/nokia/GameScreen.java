/*
 * Base for every game screen: a full-screen canvas with its own thread that calls update and then
 * repaints about every 33 ms. Subclasses supply update, render, nextScreen and cleanup. goNext
 * ends the current loop by nulling thread, builds the screen named by nextScreen's code, shows and
 * starts it, and then calls cleanup on the old screen. Code 4 exits, 0, 1 and 6 build IntroScreens
 * with different sprite sets, 2 builds MainMenu, 3 builds PlayScreen, and 5, 7, 8 and 11 build
 * InfoScreens. Any other code starts nothing.
 */
package com.talvador.games.nokia;

import com.nokia.mid.ui.FullCanvas;
import com.talvador.games.iceage.GameData;
import com.talvador.games.iceage.IceAge;
import com.talvador.games.iceage.InfoScreen;
import com.talvador.games.iceage.IntroScreen;
import com.talvador.games.iceage.MainMenu;
import com.talvador.games.iceage.PlayScreen;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public abstract class GameScreen extends FullCanvas implements Runnable {
	protected int screenType;
	/**
	 * volatile, so the loop in run sees the null that goNext writes from another thread.
	 */
	protected volatile Thread thread;
	protected IceAge game;

	public abstract void cleanup();
	public abstract int nextScreen();
	protected abstract void update();
	protected abstract void render(Graphics g);

	public GameScreen(IceAge parent) 
	{
		game = parent;
	}

	public synchronized void start()
	{
			thread = new Thread(this);
			thread.start();
	}

	/**
	 * goNext is often called from update on the screen's own thread. Nulling thread first makes
	 * that loop end after update returns.
	 */
	public synchronized void goNext()
	{
		thread = null;
		switch(nextScreen())
		{
		case 4: game.exitApp();
				    break;
		case 0: 
				    {GameScreen gs = new IntroScreen(GameData.titleSprites,2,4000,game);
				     Display.getDisplay(game).setCurrent(gs);
				     gs.start();
				     break;}
		case 2:   
				     {GameScreen gs = new MainMenu(Display.getDisplay(game),game);
				      gs.start();
				      break;}
		case 1: 
				    {GameScreen gs = new IntroScreen(GameData.overSprites,0,4000,game);
				     Display.getDisplay(game).setCurrent(gs);
				     gs.start();
				     break;}
		case 7:  {GameScreen gs = new InfoScreen(7,4000,game);
					     Display.getDisplay(game).setCurrent(gs);
					     gs.start();
				     break;}
		case 8:  {GameScreen gs = new InfoScreen(8,4000,game);
					     Display.getDisplay(game).setCurrent(gs);
					     gs.start();
				     break;}
		case 11:  {GameScreen gs = new InfoScreen(11,4000,game);
					     Display.getDisplay(game).setCurrent(gs);
					     gs.start();
				     break;}

		// A timeout of 0 makes the get-ready screen leave at its first update.
		case 5:  {GameScreen gs = new InfoScreen(5,0,game);
					     Display.getDisplay(game).setCurrent(gs);
					     gs.start();
				     break;}
		case 3:  {GameScreen gs = new PlayScreen(Display.getDisplay(game),game);
					     Display.getDisplay(game).setCurrent(gs);
					     gs.start();
				     break;}
		case 6:  {GameScreen gs = new IntroScreen(GameData.endSprites,1,4000,game);
					     Display.getDisplay(game).setCurrent(gs);
					     gs.start();
				     break;}
		}
		   cleanup();
	}

	public void run()
	{
		long nextTick;
		Thread currentThread = Thread.currentThread();
		// The loop runs only while this thread is still the current one, so nulling thread or
		// calling start again ends it.
		while (currentThread == thread) {
			nextTick = System.currentTimeMillis()+33;
			update();
			// This skips the repaint when update has just handed over to another screen.
			if(thread != null)
			{
				repaint();
				serviceRepaints();
			}
			while(System.currentTimeMillis() < nextTick) Thread.yield();
		}			
		System.out.println("Thread exiting");
	}

	/**
	 * By default any key advances, and subclasses override this.
	 */
	protected void keyPressed(int iKeyCode) { goNext(); };

	protected void paint(Graphics g)
	{
		render(g);
	}
}
