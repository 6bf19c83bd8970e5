/*
 * Controls the player character: each tick, update() takes a direction from the GameScreen flags,
 * move() asks the board how far a jump may reach, and the jump then moves the position frame by
 * frame until it lands. setAction() chooses a frame range and a repeat count, and update() steps
 * through them and decides what follows when a range ends. Landing applies the nut pick-up and
 * drop-off rules and the hazard check. A death falls out of view and respawns at the board start.
 * Directions are 0 up, 1 down, 2 left, 3 right.
 */
package com.talvador.games.iceage;

import com.talvador.games.nokia.Sprite;

public class Scrat {

	/**
	 * Standing is a one-frame loop, so it ends every tick and Util.random(50) must return 0 to
	 * start the sniff, which happens in roughly one idle tick in fifty.
	 */
	static final int ANIM_IDLE_CHANCE		= 50;

	/**
	 * Inclusive frame ranges in the nine-frame sheet: a jump shows frames 0 to 3, and standing
	 * holds frame 3.
	 */
	static final int ANIM_FRAMES			= 9;
	static final int ANIM_STOP_START		= 3;
	static final int ANIM_STOP_END			= 3;
	static final int ANIM_JUMP_START		= 0;
	static final int ANIM_JUMP_END			= 3;
	static final int ANIM_LONGJUMP_HOLD		= 1;
	static final int ANIM_HIGHJUMP_HOLD		= 1;
	static final int ANIM_DIE_START			= 8;
	static final int ANIM_DIE_END			= 8;
	static final int ANIM_SCRATCH_START		= 4;
	static final int ANIM_SCRATCH_END		= 5;
	static final int ANIM_LOSNIFF_START  	= 6;
	static final int ANIM_LOSNIFF_END    	= 7;

	/**
	 * ACTION_LINK bridges chained jumps, and ACTION_NOACTION lets the constructor's first
	 * setAction() get past its same-action check.
	 */
	static final int ACTION_STOP		=0;
	static final int ACTION_JUMP		=2;
	static final int ACTION_DIE  		=3;
	static final int ACTION_SCRATCH 	=4;
	static final int ACTION_LONGJUMP 	=5;
	static final int ACTION_LOSNIFF 	=6;
	static final int ACTION_SHORTJUMP 	=11;
	static final int ACTION_LINK		=98;
	static final int ACTION_NOACTION	=99;

	static final int HOLD_LENGTH=5;

	static final int NORMALJUMP=3;


	int x,y;
	private int stepX, stepY;
	static final int gx=0,gy=2;

	int dir;
	private int action;

	private int frame;
	private int frameEnd,frameStart;
	private Sprite sprite;
	private Sprite shadowSprite;

	private boolean facingRight;

	private int repeatsLeft;
	private int holdLeft;
	private int holdFrame;

	boolean isCarryingNut;

	private GameScreen screen;


	/**
	 * Only board type 0 gets a shadow, which is why every use of shadowSprite checks for null.
	 */
	public Scrat(GameScreen scr)
	{
		screen=scr;
		sprite=new Sprite(Util.scratSheet,36,36,ANIM_FRAMES);
		Util.gfxManager.addObject(sprite);
		if(screen.board_type==0)
		{
			shadowSprite=new Sprite(Util.scrat_shadow,24,12,1);
			shadowSprite.setFrame(0);
			Util.gfxManager.addObject(shadowSprite);
		}

		action=ACTION_NOACTION;
		setAction(ACTION_STOP,3);
		sprite.setFrame(ANIM_STOP_START);
		setPosition(72,48);

		repeatsLeft=0;
		holdFrame=0;
		holdLeft=0;
		isCarryingNut=false;

	}


	void update()
	{

		// Input is ignored while jumping or dying, so a jump cannot be redirected in mid-air.
		switch(action)
		{
		case ACTION_JUMP: case ACTION_DIE: case ACTION_LONGJUMP: case ACTION_SHORTJUMP:
			break;
		default:
			if(screen.actionLeft)
				move(2);
			else if(screen.actionRight)
				move(3);
			else if(screen.actionUp)
				move(0);
			else if(screen.actionDown)
				move(1);
		}



		switch(action)
		{
		case ACTION_SHORTJUMP:
		case ACTION_JUMP: case ACTION_LONGJUMP:

			stepY=0;
			// The step uses the frame before it advances: 6 on frame 0, 3 on frames 1 and 2, and 0
			// on frame 3. A normal jump therefore covers 12 pixels, a long one 24, and a short one
			// to the right 3+1+1 = 5.
			switch(frame)
			{
			case ANIM_STOP_START:
				stepX=0;
			break;
			case ANIM_JUMP_START:
				stepX=NORMALJUMP*2;
			break;
			default:
				stepX=NORMALJUMP;
			}
			switch(dir)
			{
			case 0:
				stepY=-stepX;	stepX=0;
			break;
			case 1:
				stepY=stepX;	stepX=0;
			break;
			case 2:
				stepX=-stepX;	stepY=0;
			break;
			case 3:
				stepX=+stepX;	stepY=0;
			break;
			}

			if(action==ACTION_LONGJUMP)
			{
				stepX<<=1;
				stepY<<=1;
			}
			if(action==ACTION_SHORTJUMP){
				stepX>>=1;
				stepY>>=1;
			}
			x+=stepX;
			y+=stepY;

			if(x>screen.board_width)  x=screen.board_width;
			if(x<0) 			   x=0;
			if(y>screen.board_height) y=screen.board_height;
			if(y<0) 			   y=0;

			setPosition(x,y);
			break;
		case ACTION_DIE:
			// once fallen out of view, respawn at the board start
			if(x-screen.vx>168 || y-screen.vy>168)
			{
				setAction(ACTION_STOP,3);
				setPosition(screen.board_startx,screen.board_starty);
			}
			else
			{
				stepX+=0;
				// The fall speeds up: stepY starts at 8 from setAction() and grows by 2 each tick.
				stepY+=2;
				setPosition(x+stepX,y+stepY);
			}
			break;
		}

		if(holdLeft>0 && frame==holdFrame)
			holdLeft--;
		else
			frame++;

		if(frame>frameEnd)
		{
			if(repeatsLeft>0)
			{
				repeatsLeft--;
				frame=frameStart;
			}
			else
			{
				// Cleared only on delivery, so when no direction is held, the scratch set there is
				// not replaced by a stop.
				boolean isLost=true;
				switch(action)
				{

				case ACTION_STOP:
					if(Util.random(ANIM_IDLE_CHANCE)==0)	setAction(ACTION_LOSNIFF,dir);
					else frame=frameStart;
				break;

				case ACTION_SHORTJUMP: case ACTION_JUMP: case ACTION_LONGJUMP:
					// Landing on the nut with empty paws picks it up and shows a hole. Landing on
					// the hole while carrying delivers the nut, counts it and places a new one.
					if(!isCarryingNut)
					{
						if(screen.board_isNut(x,y))
						{
							isCarryingNut=true;
							screen.board_placeHole();
							screen.board_showNut(false);
							screen.board_showHole(true);
							if (Util.sound==true)
	                            Util.good.play(1);
						}
					}
					else
						if(screen.board_isHole(x,y))
						{
							isCarryingNut=false;
							setAction(ACTION_SCRATCH,dir);
							Util.collectedNuts++;
							screen.board_placeNut();
							screen.board_showNut(true);
							screen.board_showHole(false);
							isLost=false;
							if (Util.sound==true)
	                            Util.good.play(1);
						}

                    // Chained jumps pass through ACTION_LINK because setAction() ignores a repeat
                    // of the current action and direction, so a second jump in the same direction
                    // would otherwise not restart.
                    if(screen.board_isHazard(x,y))
                        setAction(ACTION_DIE,dir);
                    else if(screen.actionLeft)
                    {
                        setAction(ACTION_LINK,dir);
                        move(2);
                    }
                    else if(screen.actionRight)
                    {
                        setAction(ACTION_LINK,dir);
                        move(3);
                    }
                    else if(screen.actionUp)
                    {
                        setAction(ACTION_LINK,dir);
                        move(0);
                    }
                    else if(screen.actionDown)
                    {
                        setAction(ACTION_LINK,dir);
                        move(1);
                    }
                    else if(isLost)
                        setAction(ACTION_STOP,dir);
				break;
				case ACTION_DIE:
					frame=frameStart;
				break;
				case ACTION_SCRATCH: case ACTION_LINK:
					setAction(ACTION_STOP,dir);
				break;
				case ACTION_LOSNIFF:
					setAction(ACTION_STOP,dir);
				break;
				}
			}
		}
		sprite.setFrame(frame);

	}


	/**
	 * Chooses a long jump if board_getLongJumpTarget is not 1, otherwise a normal jump if
	 * board_getJumpTarget is not 1, otherwise a short jump. Ignored while dying, and board type 1
	 * allows only left and right.
	 */
	void move(int direction)
	{
		if(action==ACTION_DIE)  return;

		if(screen.board_type==1)
			if(direction==0 || direction==1)	return;

		if(screen.board_getLongJumpTarget(x,y,direction)!=1)
		{
			setAction(ACTION_LONGJUMP,direction);
			return;
		}
		if(screen.board_getJumpTarget(x,y,direction)!=1)
			setAction(ACTION_JUMP,direction);
		else
			setAction(ACTION_SHORTJUMP,direction);
	}

	/**
	 * Clamps only y at 0. The offsets centre the 36x36 frame and the 24x12 shadow horizontally on
	 * the feet, with the frame's bottom at y.
	 */
	void setPosition(int newX,int newY)
	{
		if(newY<0) newY=0;
		x=newX;
		y=newY;
		sprite.setPosition(x-18,y-36);
		if(shadowSprite!=null)
			shadowSprite.setPosition(x-12,y-8);
	}


	/**
	 * Returns at once when neither action nor direction changes, so a running animation is not
	 * restarted. Up and down leave the facing as it is.
	 */
	void setAction(int newAction,int newDir)
	{
		if(action==newAction && dir==newDir) return;
		action=newAction;
		dir=newDir;

		switch(dir)
		{
		case 2:
			facingRight=false;
			sprite.isFlipped=true;
		break;
		case 3:
			facingRight=true;
			sprite.isFlipped=false;
		break;
		}


		switch(action)
		{
		case ACTION_STOP: case ACTION_LINK:
			frame=ANIM_STOP_START; frameStart=ANIM_STOP_START; frameEnd=ANIM_STOP_END; repeatsLeft=0;	holdLeft=0;
		break;

		case ACTION_LONGJUMP: case ACTION_JUMP:  case ACTION_SHORTJUMP:
			// Vertical jumps are always stored as plain jumps, so they get no long or short
			// scaling.
			if(dir==0 || dir==1)	action=ACTION_JUMP;
			frame=ANIM_JUMP_START; frameStart=ANIM_JUMP_START; frameEnd=ANIM_JUMP_END; repeatsLeft=0;	holdLeft=0;
		break;

		case ACTION_DIE:
				if(isCarryingNut)
				{
					isCarryingNut=false;
					screen.board_placeNut();
					screen.board_showNut(true);
					screen.board_showHole(false);
				}
                if (Util.sound==true)
                    Util.bad.play(1);
            
			frame=ANIM_DIE_START; frameStart=ANIM_DIE_START; frameEnd=ANIM_DIE_END; repeatsLeft=0;	holdLeft=0;
		break;
		case ACTION_SCRATCH:
			frame=ANIM_SCRATCH_START; frameStart=ANIM_SCRATCH_START; frameEnd=ANIM_SCRATCH_END; repeatsLeft=6;	holdLeft=0;
		break;
		case ACTION_LOSNIFF:
			frame=ANIM_LOSNIFF_START; frameStart=ANIM_LOSNIFF_START; frameEnd=ANIM_LOSNIFF_END; repeatsLeft=2+Util.random(2);	holdLeft=0;
		break;
		}


		switch(action)
		{
		case ACTION_DIE:
			stepX=1;
			stepY=8;
		break;
		}
	}

	/**
	 * The object must not be updated or positioned after this.
	 */
	void dispose()
	{
		Util.gfxManager.deleteObject(sprite);
		if(shadowSprite!=null) Util.gfxManager.deleteObject(shadowSprite);
		shadowSprite=null;
		sprite=null;
	}
}
