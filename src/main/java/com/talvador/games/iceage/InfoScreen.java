/*
 * Shows one of four text screens between rounds over a blue background with falling white
 * particles, chosen by mode: 5 is the short get-ready screen, 7 the level intro with the acorns
 * needed, 8 the acorns collected and 11 the score bonus. The constructor writes shared GameData
 * (progress, score, totalScore source, targetAcorns, duration) and sets a deadline. update moves
 * the particles each tick and calls goNext once the deadline passes, and a soft key does the same
 * at once. nextScreen turns the mode into the code that GameScreen.goNext uses to build the next
 * screen, and for mode 11 it also advances the level.
 */
package com.talvador.games.iceage;

import com.talvador.games.nokia.KeyDefinition;

import javax.microedition.lcdui.Graphics;

public class InfoScreen extends com.talvador.games.nokia.GameScreen{
	private int mode;
	private long endTime;
	private int []particleX;
	private int []particleY;
	private int particleCount;
	private int total;
	private int bonus;
	/**
	 * Row n starts n times the font height plus 2 pixels of spacing down; with a 12-pixel font,
	 * row 6 is at y 84.
	 */
	private int rowY(int row) 
	{
		return row*(GameData.font.getHeight()+2); 
	}

	private void drawParticles(Graphics g)
	{
		g.setColor(0xffffff);
		// Even-indexed particles are drawn 2x2 and odd ones 3x3, so the flakes come in two sizes.
		for(int k = particleCount-1;k>=0;--k)
		{
			if((k%2)==0)
				g.fillRect(particleX[k],particleY[k],2,2);
			else
				g.fillRect(particleX[k],particleY[k],3,3);
		}
	}

	protected void render(Graphics g)
	{
		try{
			g.setColor(0x2090c0);
			// The whole 128x128 area is cleared each frame, and every line is centred on x 64.
			g.fillRect(0,0,128,128);
			g.setColor(0xfffefefe);
			g.setFont(GameData.font);
			switch(mode)
			{
			case 5:
				g.drawString("Bereit machen!",64,rowY(6),
					Graphics.TOP|Graphics.HCENTER);
				break;
			case 7:
				g.drawString("Level: "+GameData.level,64,
					rowY(2),Graphics.TOP|Graphics.HCENTER);
				// Levels 5 and 10 get the cave title, and every other level gets the river title.
				if(GameData.level == 5 || GameData.level == 10)
					g.drawString("Die Eishöhle",64,
						rowY(4),Graphics.TOP|Graphics.HCENTER);
				else
					g.drawString("Der Eisfluß",64,
						rowY(4),Graphics.TOP|Graphics.HCENTER);


				g.drawString("benötigte Eicheln: ",64,
					rowY(6),Graphics.TOP|Graphics.HCENTER);
				
				g.drawString(""+GameData.targetAcorns,64,rowY(8),
					Graphics.TOP|Graphics.HCENTER);
				break;
			case 8:
				g.drawString("benötigte Eicheln: "+GameData.targetAcorns,
					64,rowY(2),Graphics.TOP|Graphics.HCENTER);
				g.drawString("gesammelte Eicheln: ",64,
					rowY(4),Graphics.TOP|Graphics.HCENTER);
				g.drawString(""+GameData.acornCount,64,
					rowY(6),Graphics.TOP|Graphics.HCENTER);
				// progress already holds this round's acorns, which the mode 8 constructor adds.
				g.drawString("Eicheln gesamt: "+GameData.progress,
					64,rowY(8),Graphics.TOP|Graphics.HCENTER);
				break;
			case 11:
				g.drawString("gesammelte Eicheln: "+GameData.acornCount,
					64,rowY(2),Graphics.TOP|Graphics.HCENTER);
				g.drawString("x100",64,rowY(4),
					Graphics.TOP|Graphics.HCENTER);
				// bonus is computed once in the constructor as acornCount times 100.
				g.drawString(bonus+"",64,rowY(6),
					Graphics.TOP|Graphics.HCENTER);
				g.drawString("Gesamt: "+total,64,
					rowY(8),Graphics.TOP|Graphics.HCENTER);
				break;
			}
			drawParticles(g);
		}catch(Exception e){System.out.println("InfoScreen::draw() -> "+e);}	
	}

	/**
	 * The screens chain as 7 to 5 to 3 (play) and 8 to 11. Mode 11 goes to 7 for the next level or
	 * to 6 for the end screen, and any other mode goes to 1.
	 */
	public int nextScreen()
	{
		switch(mode)
		{
		case 5:
			return 3;
		case 7:
			return 5;
		case 8:
			return 11;
		case 11:
			// For example, reaching the target on level 3 raises the level to 4 and returns 7. On
			// level 10 the level becomes 11, wraps to 1 and returns 6. Missing the target returns
			// 6 and leaves the level as it is.
			if(GameData.acornCount >= GameData.targetAcorns)
			{
				GameData.level++;
				if(GameData.level > 10)
				{
					GameData.level = 1;
					return 6;
				}
				else
					return 7;
			}
			else
				return 6;
		default:
			return 1;	
		}
	}

	/**
	 * goNext calls this after the next screen has started, and particleCount 0 keeps both particle
	 * loops away from the nulled arrays.
	 */
	public void cleanup()
	{
		particleCount = 0;
		particleX = null;
		particleY = null;
	}


	public void keyPressed(int keyCode)
	{
		// left or right soft key
		if(keyCode == KeyDefinition.KEY_LEFTSOFTKEY || keyCode == KeyDefinition.KEY_RIGHTSOFTKEY)
		{
			if(mode == 11)
			{
				// Store the total before leaving, because the timeout path in update has to do
				// the same.
				GameData.totalScore = total;
			}
			goNext();
		}
	}
	private void moveParticles()
	{
		// Each tick a particle falls 4 pixels, and it drifts 2 pixels right and then 2 left, each
		// only when randomBelow(4) returns 0. Positions wrap around the 128x128 area.
		for(int k=particleCount-1;k>=0;--k)
		{
			particleY[k] += 4;
			if(GameData.randomBelow(4) == 0)
				particleX[k] += 2;
			if(GameData.randomBelow(4) == 0)
				particleX[k] -= 2;
			if(particleY[k] > 127)
				particleY[k] = 0;
			if(particleX[k] > 127)
				particleX[k] = 0;
			if(particleX[k] < 0)
				particleX[k] = 127;
		}
	}
	
	protected void update()
	{
		try{
			moveParticles();
			// Mode 5 is built with a timeout of 0, so it moves on at its first tick.
			if(System.currentTimeMillis() >  endTime) 
			{
				if(mode == 11)
				{
					GameData.totalScore = total;
				}
				goNext();
			}
		}catch(Exception e) { System.out.println("InfoScreen::update() -> "+e.toString());}
	}

	public InfoScreen(int iMode, int timeout, IceAge parent)
	{
		super(parent);

		// Mode 5 gets no particles. Mode 8 adds this round's acorns to progress each time such a
		// screen is built.
		if(iMode != 5)
		{
			if(iMode == 8)
				GameData.progress += GameData.acornCount;
			particleCount = 20;
			particleX = new int[particleCount];
			particleY = new int[particleCount];
			for(int k = particleCount-1;k>=0;--k)
			{
				particleX[k] = GameData.randomBelow(128);
				particleY[k] = GameData.randomBelow(128);
			}
		}else {
			particleCount = 0;
		}
	
		mode = iMode;
		if(mode == 11)
		{
			// Example: 7 acorns give a bonus of 700, and total is totalScore + 700; score keeps
			// only the higher value.
			bonus = (GameData.acornCount*100);
			total = GameData.totalScore + bonus;
			if(total > GameData.score) GameData.score = total; 
		}

		// The target comes from the current level, so the mode 7 screen built after the level increment
		// shows the new level's need. Levels outside 1..10 leave targetAcorns unchanged.
		switch(GameData.level)
		{
		case 2:
		case 4:
		case 6:
		case 9:
		case 10: GameData.targetAcorns = 6; break;
		case 1:  GameData.targetAcorns = 8; break;
		case 5:  GameData.targetAcorns = 5; break;
		case 3: 
		case 7:
		case 8:  GameData.targetAcorns = 4; break;
		}

		// The play time is reset to 3 minutes, which is 180000 ms.
		GameData.duration = 3*60*1000; 
		endTime = System.currentTimeMillis()+timeout;
	}
}
