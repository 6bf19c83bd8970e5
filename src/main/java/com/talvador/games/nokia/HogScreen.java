/*
 * Full-screen canvas base that runs a fixed-rate loop on its own thread. Each tick calls the
 * subclass's update, then forces a repaint that renders the subclass's draw into an off-screen
 * image. start begins the loop and kill ends it.
 */
package com.talvador.games.nokia;

import com.nokia.mid.ui.FullCanvas;
import com.talvador.games.iceage.IceAge;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract public class HogScreen extends FullCanvas implements Runnable
{
	protected abstract void update();
	protected abstract void draw(Graphics g);

	public static final int KEY_RED = -11;
	public static final int KEY_GREEN = -10;
	public static final int KEY_RIGHTSOFTKEY = -7;
	public static final int KEY_LEFTSOFTKEY = -6;

	protected int			nextScreen;
	protected volatile Thread 	updateThread;
	protected IceAge		midlet;
	protected Image			buf;

	public HogScreen(IceAge midlet)
	{
		super();

		this.midlet = midlet;
		buf = Image.createImage(getWidth(), getHeight());
	}

	public synchronized void start()
	{
		updateThread = new Thread(this);
		updateThread.start();
	}


	final static int MILLIS_PER_TICK = 33;
	public void run()
	{
		Thread currentThread = Thread.currentThread();
		// The loop exits once updateThread no longer refers to this thread, so kill, or a second
		// start, stops it.
		while (currentThread == updateThread)
		{
			// The deadline is taken before the work, so each tick lasts at least 33 ms including
			// update and painting. serviceRepaints blocks until paint finishes.
			long t = System.currentTimeMillis() + MILLIS_PER_TICK;
			update();
			this.repaint(0, 0, getWidth(), getHeight());
			this.serviceRepaints();
			while (System.currentTimeMillis() < t)
			{
				Thread.yield();
			}
		}
	}

	public void kill()
	{
		updateThread = null;
		buf = null;
	}

	/**
	 * Renders into the off-screen image first, then copies it whole to the screen. After kill()
	 * there is no image, and a repaint still pending draws nothing.
	 */
	protected void paint(Graphics g)
	{
		Image image = buf;
		if (image == null)
			return;
		draw(image.getGraphics());
		g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
}
