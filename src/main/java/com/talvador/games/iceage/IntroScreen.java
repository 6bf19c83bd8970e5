package com.talvador.games.iceage;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.talvador.games.nokia.KeyDefinition;

import javax.microedition.lcdui.Graphics;

public class IntroScreen extends com.talvador.games.nokia.GameScreen {
	short []pixels;
	long endTime;

	public IntroScreen(short [] data, int type, long ms, IceAge parent)
	{
		super(parent);
		screenType = type;
		pixels = data;
		endTime = System.currentTimeMillis()+ms;
	}

	protected void render(Graphics g)
	{
		if(screenType == 0) g.setColor(0xffffff);
		else if (screenType == 2) g.setColor(0x30a0d0);
		else g.setColor(0x30a0d0);
		g.fillRect(0,0,128,128);
		renderDirect(DirectUtils.getDirectGraphics(g));
		if(screenType == 2)
		{
			g.setColor(0xf8f8f8);
			g.setFont(GameData.font);
			g.drawString("(c) 2002 ACME",getWidth()>>1,getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	protected void renderDirect(DirectGraphics g)
	{

		try{
			if(screenType == 0)
				g.drawPixels(pixels,false,0,94,17,24,94,80,0,4444);
			else
				g.drawPixels(pixels,false,0,96,16,32,96,64,0,4444);
		} catch(Exception e) { System.out.println("IntroScreen::draw() -> "+e.toString());}
	}

	protected void keyPressed(int iKeyCode)
	{
		// left or right soft key
		if(iKeyCode == KeyDefinition.KEY_LEFTSOFTKEY || iKeyCode == KeyDefinition.KEY_RIGHTSOFTKEY)
		{
			// A soft key sets type 2, so goNext jumps straight to the menu and skips any remaining
			// intro screens.
			screenType = 2;
			goNext();
		}
	}

	public int nextScreen()
	{
		return screenType;
	}

	public void cleanup()
	{
	}

	protected void update()
	{
		if(System.currentTimeMillis() > endTime) goNext();
	}
}
