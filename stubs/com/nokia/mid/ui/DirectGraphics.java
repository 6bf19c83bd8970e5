// Stand-in for Nokia's UI API, which no registry serves: draws ARGB 4444 pixels and ARGB polygons
// on the MIDP 2.0 Graphics it wraps, which clips them.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {
	public static final int FLIP_HORIZONTAL = 0x2000;

	private final Graphics g;

	DirectGraphics(Graphics g)
	{
		this.g = g;
	}

	/**
	 * Draws width x height shorts of format 4444 (ARGB, 4 bits each), row r starting at
	 * offset + r * scanlength. Without transparency every pixel is drawn opaque. An empty block
	 * draws nothing.
	 */
	public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
			int x, int y, int width, int height, int manipulation, int format)
	{
		if (width <= 0 || height <= 0)
			return;
		int[] rgb = new int[width * height];
		for (int r = 0; r < height; ++r) {
			for (int c = 0; c < width; ++c) {
				int p = pixels[offset + r * scanlength + c];
				int argb = ((p & 0xf000) << 12 | (p & 0x0f00) << 8 | (p & 0x00f0) << 4 | (p & 0x000f)) * 17;
				int col = (manipulation & FLIP_HORIZONTAL) != 0 ? width - 1 - c : c;
				rgb[r * width + col] = argb;
			}
		}
		g.drawImage(Image.createRGBImage(rgb, width, height, transparency), x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Fills the polygon of nPoints corners, read from the two arrays at their offsets, in the
	 * colour argbColor.
	 */
	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor)
	{
		int old = g.getColor();
		g.setColor(argbColor & 0xffffff);
		for (int i = 1; i + 1 < nPoints; ++i) {
			g.fillTriangle(xPoints[xOffset], yPoints[yOffset],
				xPoints[xOffset + i], yPoints[yOffset + i],
				xPoints[xOffset + i + 1], yPoints[yOffset + i + 1]);
		}
		g.setColor(old);
	}
}
