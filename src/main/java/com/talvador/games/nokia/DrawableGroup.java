/*
 * Keeps Drawables in insertion order. drawAll paints them in that order, so later items land on
 * top, and removing an item calls release before dropping it.
 */
package com.talvador.games.nokia;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class DrawableGroup{
	Vector items;

	public DrawableGroup()
	{
		items = new Vector();
	}

	/**
	 * Any Object is accepted here, but remove, releaseAll and drawAll cast each element to
	 * Drawable.
	 */
	public void add(Object o)
	{
		items.addElement(o);
	}

	public void remove(Object o)
	{
		((Drawable)o).release();
		items.removeElement(o);
	}

	public void releaseAll()
	{
		Enumeration e = items.elements();
		while(e.hasMoreElements())
		{
			((Drawable)e.nextElement()).release();
		}
		items.removeAllElements();
	}

	public void drawAll(Graphics g,int x, int y)
	{
		Enumeration e = items.elements();
		while(e.hasMoreElements())
		{
			((Drawable)e.nextElement()).draw(g,x,y);
		}
	}
}
