/*
 * Base for anything that a DrawableGroup draws at an offset and releases.
 */
package com.talvador.games.nokia;

import javax.microedition.lcdui.Graphics;

public abstract class Drawable{
	public abstract void draw(Graphics g,int x, int y);
	public abstract void release();
}
