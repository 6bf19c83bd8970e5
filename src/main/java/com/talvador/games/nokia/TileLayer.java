/*
 * Draws a grid of 8-pixel tiles read from a byte map. It starts at map cell viewX,viewY and shifts
 * by the offset, either straight to the screen on every call or through an off-screen Image that
 * is rebuilt when dirty. mapWidth and mapHeight are both the map's row length and the number of
 * cells drawn. Tiles 0 and 2 draw nothing, 1 a filled square, and 3 and up an 8x8 image from
 * tilePixels, clipped at the left and top.
 */
package com.talvador.games.nokia;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileLayer extends Drawable {
	int mapWidth,mapHeight;
	int viewX,viewY;
	int offsetX,offsetY;
	short []tilePixels;
	byte []tileMap;
	int tileSize;
	int []polyX;
	int []polyY;
	public boolean cached;
	public boolean dirty;
	protected Image cache = null;

	public TileLayer(short []pixels, byte map[], int w , int h, int ts)
	{
		polyX = new int[4];
		polyY = new int[4];
		mapWidth = w;
		mapHeight = h;
		tilePixels = pixels;
		viewX = 0;
		viewY = 0;
		offsetX = 0;
		offsetY = 0;
		tileMap = map;
		tileSize = ts;
		cached = false;
		dirty = true;
		cache = null;
	}

	/**
	 * Drops the corner arrays and the cached image.
	 */
	public void release()
	{
		polyX = null;
		polyY = null;
		cache = null;
	}

	public void setView(int x, int y) { viewX = x; viewY = y; }
	public void setOffset(int x, int y) { offsetX = x; offsetY = y; }

	public void rebuildCache(int x, int y)
	{
		// The image is created once, mapWidth*8 by mapHeight*8, and dirty is cleared so later
		// draws reuse it.
		if(!cached) return;
		if(cache == null)
			cache = Image.createImage(mapWidth*8,mapHeight*8);
		if(!dirty) return;
		dirty = false;
		Graphics g = cache.getGraphics();
		g.setColor(255,255,255);
		g.fillRect(0,0,mapWidth*8,mapHeight*8);
		DirectGraphics gr = DirectUtils.getDirectGraphics(g);
		int tx, ty;
		int cx, cy;
		int cl, cr;
		int ct, cb;
		int at;

		// tiles are 8x8 pixels; 0 and 2 are empty, 1 is a solid block
		cl = -offsetX+x;
		for(int j=viewY+mapHeight-1;j>=viewY;--j)
		{
			cb = -offsetY+y + ((j-viewY)*8);
			for(int i=viewX+mapWidth-1;i>=viewX;--i)
			{
				cr = cl + ((i-viewX)*8);
				// A map index outside the array counts as an empty tile.
				try { at = tileMap[j*mapWidth+i]; }
				catch (Exception e) { at = 0; }
				switch (at)
				{
				case 0:
				case 2: break;
				case 1:
					polyX[0] = cr;
					polyX[1] = cr+8;
					polyX[2] = cr+8;
					polyX[3] = cr;
					polyY[0] = cb;
					polyY[1] = cb;
					polyY[2] = cb+8;
					polyY[3] = cb+8;
					gr.fillPolygon(polyX,0,polyY,0,4,0xfffefeff);
					break;
				default: 
					// Each tile image is 64 values long, so tile 5 starts at (5-3)*64 = 128.
					ct = (at-3)<<6;
					cx = 8;
					cy = 8;
					tx = cr;
					ty = cb;
					// Left clip: with cr at -3, cx becomes 5 and ct skips 3 columns, so the tile
					// is drawn from x 0.
					if(tx < 0){
						cx = 8+tx;
						if(cx < 0)
							break;
						ct-= tx;
						tx=0;
					}
					if(ty < 0) {
						cy = 8+ty;
						if(cy < 0) 
							break;
						// Top clip: with ty at -2, cy becomes 6 and ct grows by 16, which skips 2
						// rows of 8.
						ct-=(ty<<3);
						ty=0;
					}
					gr.drawPixels(tilePixels,true,ct,8,tx,ty,cx,cy,0,4444);
				}
			}
		}
	}

	public void draw(Graphics g,int x, int y)
	{
		if(cached)
		{
			if(dirty)
			{
				// The cache is rebuilt at origin 0,0 and then placed where the tiles are drawn directly.
				rebuildCache(offsetX,offsetY);
			}
			g.drawImage(cache,-offsetX+x,-offsetY+y,Graphics.LEFT|Graphics.TOP);
			return;
		}
		DirectGraphics gr = DirectUtils.getDirectGraphics(g);
		int tx, ty;
		int cx, cy;
		int cl, cr;
		int ct, cb;
		int at;

		cl = -offsetX+x;
		// Cells are walked from bottom-right to top-left, and drawing is the same as in
		// rebuildCache.
		for(int j=viewY+mapHeight-1;j>=viewY;--j)
		{
			cb = -offsetY+y + ((j-viewY)*8);
			for(int i=viewX+mapWidth-1;i>=viewX;--i)
			{
				cr = cl + ((i-viewX)*8);
				try { at = tileMap[j*mapWidth+i]; }
				catch (Exception e) { at = 0; }
				switch (at)
				{
				case 0:
				case 2: break;
				case 1:
					polyX[0] = cr;
					polyX[1] = cr+8;
					polyX[2] = cr+8;
					polyX[3] = cr;
					polyY[0] = cb;
					polyY[1] = cb;
					polyY[2] = cb+8;
					polyY[3] = cb+8;
					gr.fillPolygon(polyX,0,polyY,0,4,0xfffefeff);
					break;
				default: 
					ct = (at-3)<<6;
					cx = 8;
					cy = 8;
					tx = cr;
					ty = cb;
					if(tx < 0){
						cx = 8+tx;
						if(cx < 0)
							break;
						ct-= tx;
						tx=0;
					}
					if(ty < 0) {
						cy = 8+ty;
						if(cy < 0) 
							break;
						ct-=(ty<<3);
						ty=0;
					}
					gr.drawPixels(tilePixels,true,ct,8,tx,ty,cx,cy,0,4444);
				}
			}
		}
	}
}
