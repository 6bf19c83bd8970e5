/*
 * Draws a row-major byte map of 12-pixel cells, each cell clipped and then left empty, filled with
 * a flat colour, or cut from a vertical strip of tile images. setPositionInMap picks the cell
 * origin, and setPixelOffset a pixel scroll.
 */
package com.talvador.games.nokia;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TiledBackground extends GraphicObject
{
	int width, height;
	int xtile, ytile;
	int xpix, ypix;
	Image tiles;
	byte[] map;
	int numTiles;

	public TiledBackground(Image buf, byte[] map, int width, int height, int numTiles)
	{
		tiles = buf;
		this.width  = width;
		this.height = height;
		this.map = map;
		this.numTiles = numTiles;
		xtile = 0;
		ytile = 0;
		xpix  = 0;
		ypix  = 0;
	}

	public void dispose()
	{
		tiles = null;
	}

	public void setPositionInMap(int x, int y)
	{
		xtile = x;
		ytile = y;
	}

	public void setPixelOffset(int x, int y)
	{
		xpix = x;
		ypix = y;
	}

	public void draw(Graphics g, int xofset, int yofset)
	{
		int sx = -xpix + xofset;
		for (int i = height-1; i >= 0; i--)
		{
			int sy = -ypix + yofset;
			for (int j = width-1; j >= 0; j--)
			{
				// Cell (j, i) sits at j + i*width, so map must hold at least width*height bytes.
				int t = map[j + i * width];

				int xc, yc, wc, hc;
				// The clip is clamped to at least x 4 and y 20, and columns whose clip starts at x
				// 172 or more are skipped.
				xc = Math.max(4, sx + (j - xtile)*12);
				yc = Math.max(20, sy + (i - ytile)*12);
				wc = Math.min(12, 168 - -xpix - (j - xtile)*12);
				hc = Math.min(12, 168 - -ypix -(i - ytile)*12);

				if (xc >= 172)
					continue;

				g.setClip(xc, yc, wc, hc);

				// 0: empty, 1-2: plain fill, others: tiles stacked vertically from index 3
				switch(t)
				{
					case 1:
					case 2:
					{
						g.setColor(0xe8,0xe8,0xf8);
						g.fillRect(sx + (j - xtile)*12, sy + (i - ytile)*12, 12, 12);
					}
					break;

					case 0:
					{
					}
					break;

					default:
					{
						// Shifting the strip up by (t-3)*12 brings tile t into the 12x12 clip; for
						// example, t=5 moves it up 24 pixels.
						g.drawImage(tiles, sx + (j - xtile)*12, sy + (i - ytile)*12 - (t-3)*12,
										Graphics.TOP | Graphics.LEFT);
					}
					break;
				}
			}
		}
	}
}
