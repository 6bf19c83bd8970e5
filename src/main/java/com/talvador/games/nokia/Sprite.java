/*
 * Draws one frame of a multi-frame image held in a single 16-bit pixel array, where the frames are
 * stacked width*height values apart. It draws at its position plus the offset given to draw,
 * optionally mirrored horizontally and with transparency. It also keeps a box relative to its
 * position for hit tests with contains.
 */
package com.talvador.games.nokia;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public class Sprite extends Drawable {
	int frameSize;
	int frameOffset;
	int frame;
	int frameCount;
	short []pixels;
	boolean visible;
	public boolean flipped;
	public boolean transparent;
	int x,y;
	int minX,minY;
	int maxX,maxY;
	int width,height;

	public Sprite(short []pxl, int w, int h, int fc)
	{
		frameCount = fc;
		frame = 0;
		visible = true;
		flipped = false;
		transparent = true;
		x=0;y=0;
		width = w;
		height = h;
		minX=0;
		minY=0;
		maxX=w;
		maxY=h;
		frameSize = (width*height);
		frameOffset = 0;
		pixels = pxl;
	}

	public void release(){}

	public void setFrame(int newFrame)
	{
		if(newFrame == frame)
		{
		} else {
			frame = newFrame;
			// For a 16x16 sprite, frame 2 starts at offset 2*256 = 512, and setFrame does not
			// check frameCount.
			frameOffset = (frameSize)*frame;
		}
	}

	public void setVisible(boolean isVisible) { visible = isVisible; }

	public void setPosition(int xx, int yy)
	{
		x = xx;
		y = yy;
	}

	/**
	 * The box is relative to the sprite's position, and by default it spans 0,0 to w,h.
	 */
	public void setBounds(int x, int y, int w,int h) 
	{
		minX = x;
		minY = y;
		maxX = minX+w;
		maxY = minY+h;
	}

	public int getY() { return y; }
	public int getX() { return x; }

	/**
	 * Both edges are inclusive. With x 10 and the default box of width 16, both 10 and 26 count as
	 * inside.
	 */
	public boolean contains(int xx, int yy)
	{
		if(xx < (x+minX)) return false;
		if(xx > (x+maxX)) return false;
		if(yy < (y+minY)) return false;
		if(yy > (y+maxY)) return false;
		return true;
	}


	/**
	 * Any exception while drawing is printed and the frame is skipped.
	 */
	public void draw(Graphics g,int xoffset,int yoffset)
	{
		try{
			if(visible)
			{
				int trans = 0;
				if(flipped) trans = DirectGraphics.FLIP_HORIZONTAL;
					DirectUtils.getDirectGraphics(g).drawPixels(pixels,transparent,frameOffset,width, xoffset+x, yoffset+y, width, height, trans, 4444);
			}
		}catch(Exception e) {System.out.println("sprite draw :: "+e);}
	}
}
