/*
 * Base for drawable items that take a screen offset and can be disposed.
 */
package com.talvador.games.nokia;

import javax.microedition.lcdui.Graphics;

public abstract class GraphicObject
{
	public abstract void draw(Graphics g, int xoffset, int yoffset);

	public abstract void dispose();
}
