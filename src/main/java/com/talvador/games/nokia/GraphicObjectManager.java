/*
 * Keeps an ordered list of drawable objects and paints them in list order, so later entries draw
 * over earlier ones. Deleting or clearing calls dispose before an object is dropped.
 */
package com.talvador.games.nokia;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GraphicObjectManager
{
	Vector items = new Vector();

	public GraphicObjectManager()
	{

	}

	public void addObject(Object o)
	{
		items.addElement(o);
	}

	public void insertObject(Object o)
	{
		// Index 0 is painted first, so an inserted object ends up beneath all others.
		items.insertElementAt(o, 0);
	}

	public void deleteObject(Object o)
	{
		((GraphicObject) o).dispose();
		items.removeElement(o);
	}

	public void killAll()
	{
		// Every element is cast to GraphicObject here and in paint, so adding any other type makes
		// these throw ClassCastException.
		Enumeration e = items.elements();
		while (e.hasMoreElements())
		{
			GraphicObject o = (GraphicObject) e.nextElement();
			o.dispose();
		}
		items.removeAllElements();
	}

	public void paint(Graphics g, int xoffset, int yoffset)
	{
		Enumeration e = items.elements();
		while (e.hasMoreElements())
		{
			GraphicObject o = (GraphicObject) e.nextElement();
			o.draw(g, xoffset, yoffset);
		}
	}
}
