/*
 * Moves and animates the player's sprite once per tick, using the world's held-key flags and tile
 * queries. update works in three phases in order: it reads keys (only while not moving or
 * fainting), moves by a step taken from the current animation frame, then advances the frame. When
 * a frame range ends, update decides acorn pickup and delivery, collision with a blocked tile, and
 * the next state. setState sets frame ranges, facing and repeat counts, and chooseState picks the
 * speed from the tiles ahead. The creature shares acornCount and the sound and vibration flags
 * with GameData, and marker and header visibility with the world.
 */
package com.talvador.games.iceage;

import com.nokia.mid.ui.DeviceControl;
import com.talvador.games.nokia.Sprite;

/**
 * Player creature, driven by the key state of the world.
 */
public class Creature
{
    // Offset of Player sprite to compensate for graphics padding
    final static int PLAYER_X_OFFSET = 12; //Player bitmap width is 24
    final static int PLAYER_Y_OFFSET = 24; //Player height is 24

    //Player States
    final static int PLAYER_IDLE   = 0;
    final static int PLAYER_SLIDE  = 2;
    final static int PLAYER_FAINT  = 3;
    final static int PLAYER_FINISH = 4;
    final static int PLAYER_FAST   = 5;
    final static int PLAYER_SHORT  = 11;
    final static int PLAYER_SLOW   = 98;
    final static int PLAYER_STOP   = 99;
    final static int PLAYER_TURN   = 6;
    final static int UP = 0;
    final static int DOWN = 1;
    final static int LEFT = 2;
    final static int RIGHT = 3;

    /**
     * One of UP, DOWN, LEFT or RIGHT. chooseState passes it to the world's tile queries, and
     * setState uses it to set the facing.
     */
    int direction;
    /**
     * Level position of the creature's feet. moveTo draws the sprite so that this point is at the
     * bottom centre of its 24 by 24 frame.
     */
    int posX;
    int posY;
    
    /**
     * Current frame, kept within frameStart..frameEnd. update advances it once per tick and
     * setState resets it.
     */
    private int frame;
    private int frameEnd;
    private int frameStart;
    /**
     * Per-tick movement. While moving, update rebuilds it each tick from the frame. In FAINT it is
     * the fall velocity, which setState starts at 1 and 8.
     */
    private int stepX;
    private int stepY;
    private int state;
    /**
     * Extra passes through frameStart..frameEnd that run before the state's end-of-cycle action.
     */
    private int repeatsLeft;
    /**
     * While above zero, the frame stays on holdFrame for that many extra ticks instead of
     * advancing.
     */
    private int holdLeft;
    private int holdFrame;

    private boolean facingRight;
    
    /**
     * True from pickup at the marker until delivery at the header or a collision. It decides which
     * of the two checks runs at the end of a move.
     */
    boolean carryingAcorn;

    private Sprite mainSprite;
    private Sprite shadowSprite;
    private PlayScreen world;

    /**
     * Player Sprite Constructor
     */
    public Creature(PlayScreen world)
    {
        this.world = world;
        // The sheet holds 9 frames of 24 by 24, used as 0-3 moving, 3 idle, 4-5 finish, 6-7 turn
        // and 8 faint.
        mainSprite = new Sprite(GameData.scratSprites, 24, 24, 9);
        GameData.engine.add(mainSprite);
        // The shadow is only used in mode 0
        if(this.world.mode == 0)
        {
            shadowSprite = new Sprite(GameData.shadowSprites, 16, 8, 1);
            shadowSprite.setFrame(0);
            GameData.engine.add(shadowSprite);
        }
        
        state = PLAYER_STOP;
        // setState fills in the frame range, facing and repeat count, so the creature starts idle
        // facing right. setFrame shows frame 3 before the first update.
        setState(PLAYER_IDLE, RIGHT);
        mainSprite.setFrame(3);
        moveTo(48, 32);
        
        repeatsLeft = 0;
        holdFrame = 0;
        holdLeft = 0;
        carryingAcorn = false;
    }
    
    /**
     * Update Sprite.
     * Handles input, movement, collisions and the animation frame.
     */
    void update()
    {
        // Keys are ignored while moving or fainting, so a move always finishes its 4-frame cycle
        // before a new direction is taken. In the other states the first held key wins, checked in
        // the order left, right, up, down.
        switch (state)
        {
            case PLAYER_FAINT:
                break;

            case PLAYER_SLIDE:
            case PLAYER_SHORT:
            case PLAYER_FAST:
                break;
                
            default:
                if(world.leftHeld)
                    chooseState(LEFT);
                else if(world.rightHeld)
                    chooseState(RIGHT);
                else if(world.upHeld)
                    chooseState(UP);
                else if(world.downHeld)
                    chooseState(DOWN);
                    break;
        }
        
        //Move Player
        switch(state)
        {
            case PLAYER_SLIDE:
            case PLAYER_FAST:
            case PLAYER_SHORT:
                stepY = 0;
                // Speed depends on the current animation frame
                switch(frame)
                {
                    // Frames 0..3 give steps of 4, 2, 2 and 0 px, so one cycle covers 8 px. FAST
                    // doubles this to 16 and SHORT halves it to 4.
                    case 0:
                        stepX = 4;
                        break;
                    case 3:
                        stepX = 0;
                        break;
                    default:
                        stepX = 2;
                        break;
                }
                // Turns the frame's speed into a signed step along the direction. For example,
                // LEFT on frame 0 gives stepX = -4 and stepY = 0.
                switch(direction)
                {
                    case UP:
                        stepY = -stepX;
                        stepX = 0;
                        break;
                    case DOWN:
                        stepY = stepX;
                        stepX = 0;
                        break;
                    case LEFT:
                        stepX = -stepX;
                        stepY = 0;
                        break;
                    case RIGHT:
                        stepY = 0;
                        break;
                }

                // The sign is set before FAST doubles or SHORT halves the step. SHORT LEFT on
                // frame 1 gives -2 >> 1 = -1 px.
                if(state == PLAYER_FAST)
                {
                    stepX <<= 1;
                    stepY <<= 1;
                }

                if(state == PLAYER_SHORT)
                {
                    stepX >>= 1;
                    stepY >>= 1;
                }
                
                posX += stepX;
                posY += stepY;

                // Keeps the feet inside 0..mapWidth and 0..mapHeight, both bounds inclusive.
                if(posX > world.mapWidth)
                    posX = world.mapWidth;
                if(posX < 0)
                    posX = 0;
                if(posY > world.mapHeight)
                    posY = world.mapHeight;
                if(posY < 0)
                    posY = 0;

                moveTo(posX, posY);
                break;
            case PLAYER_FAINT:
                // Fall down until out of view, then restart at the start position
                if(posX - world.cameraX <= 112 && posY - world.cameraY <= 112)
                {
                    // The fall goes on while the feet are at most 112 px right of and below the
                    // camera origin, and the creature drifts 1 px right per tick. Starting 50 px
                    // below with stepY at 8, falls of 10, 12, 14, 16 and 18 px reach 120, and the
                    // next tick respawns at the level start.
                    stepY += 2;
                    moveTo(posX + stepX, posY + stepY);
                }
                else
                {
                    setState(PLAYER_IDLE, RIGHT);
                    moveTo(world.startX, world.startY);
                }
                break;
            default:
                break;
        }
        //Animate Player

        if(holdLeft > 0 && frame == holdFrame)
            --holdLeft;
        else
            ++frame;

        if( frame > frameEnd )
        {
            // repeatsLeft replays the frame range that many extra times. Finish, frames 4-5 with 6
            // repeats, shows 14 frames.
            if (repeatsLeft > 0)
            {
                --repeatsLeft;
                frame = frameStart;
            }
            else
            {
                boolean toIdle = true;
                switch (state)
                {
                    case PLAYER_IDLE:
                        // Idle shows frame 3 only, so this branch runs every idle tick. Each tick
                        // has a 1 in 50 chance of starting a turn animation.
                        if (GameData.randomBelow(50) == 0)
                            setState(PLAYER_TURN, direction);
                        else
                            frame = frameStart;
                        break;

                    case PLAYER_SLIDE:
                    case PLAYER_SHORT:
                    case PLAYER_FAST:
                        // These checks run once per finished move cycle, which is every 8 px at
                        // SLIDE speed. carryingAcorn selects only one test, so a cycle never both
                        // picks up and delivers.
                        if(!carryingAcorn)
                        {
                            if(world.isNearMarker(posX, posY))
                            {
                                carryingAcorn = true;
                                if(GameData.soundOn)
                                    GameData.collectSound.play(1);
                                // The header becomes the target, and the marker stays hidden until
                                // the acorn is delivered or dropped.
                                world.placeHeader();
                                world.setMarkerVisible(false);
                                world.setHeaderVisible(true);
                            }
                        }
                        else
                        if(world.isNearHeader(posX, posY))
                        {
                            carryingAcorn = false;
                            setState(PLAYER_FINISH, direction);
                            if(GameData.vibrationOn)
                                DeviceControl.startVibra(100, 200);
                            if(GameData.soundOn)
                                GameData.collectSound.play(1);

                            GameData.acornCount++;
                            world.placeMarker();
                            world.setMarkerVisible(true);
                            world.setHeaderVisible(false);
                            // toIdle only stops the fall back to IDLE below. A collision or a held
                            // key still replaces FINISH.
                            toIdle = false;
                        }
                        // A blocked tile drops a carried acorn. The marker is placed and shown
                        // again, as after a delivery, but acornCount is not raised.
                        if (world.isBlocked(posX,posY))
                        {
                            if(carryingAcorn)
                            {
                                carryingAcorn = false;
                                world.placeMarker();
                                world.setMarkerVisible(true);
                                world.setHeaderVisible(false);
                            }
                            if(GameData.soundOn)
                                GameData.hitSound.play(1);
                            setState(PLAYER_FAINT, direction);
                        }
                        else
                        if(world.leftHeld)
                        {
                            // SLOW first resets to the standing frame 3. If chooseState then
                            // refuses the direction (vertical in mode 1), the creature stays SLOW
                            // and goes idle at the next frame end.
                            setState(PLAYER_SLOW, direction);   
                            chooseState(LEFT);
                        }
                        else
                        if(world.rightHeld)
                        {
                            setState(PLAYER_SLOW, direction);   
                            chooseState(RIGHT);
                        }
                        else
                        if(world.upHeld)
                        {
                            setState(PLAYER_SLOW, direction);   
                            chooseState(UP);
                        }
                        else
                        if(world.downHeld)
                        {
                            setState(PLAYER_SLOW, direction);   
                            chooseState(DOWN);
                        }
                        else
                        if(toIdle)
                            setState(PLAYER_IDLE, direction);
                        break;
                        
                    case PLAYER_FAINT:
                        // FAINT loops frame 8 until the movement phase respawns the creature.
                        frame = frameStart;
                        break;
                        
                    case PLAYER_FINISH:
                    case PLAYER_TURN:
                    case PLAYER_SLOW:
                        // These one-shot animations end in IDLE and keep the current direction.
                        setState(PLAYER_IDLE, direction);
                        break;
                }
            }
        }

        //Show the current animation frame
        mainSprite.setFrame(frame);
    }

    /**
     * Changes state only through setState, so a refused request leaves the current state and
     * animation untouched.
     */
    void chooseState(int direction)
    {
        if(state == PLAYER_FAINT)
            return;
        
        // Mode 1 allows no vertical movement
        if(world.mode == 1)
            if(direction == UP || direction == DOWN)
                return;

        //Check if possible to walk
        int l = world.farTileInDirection(posX, posY, direction);
        // If the far tile is not 1, this is a fast move. Otherwise, if the near tile is not 1, it
        // is a normal slide. If both are 1, it is a half-speed SHORT.
        if(l != 1)
            setState(PLAYER_FAST, direction);
        else
        {
            l = world.tileInDirection(posX, posY, direction);
            if(l != 1)
                setState(PLAYER_SLIDE, direction);
            else
                setState(PLAYER_SHORT, direction);
        }
    }

    /**
     * Instantly moves sprite to position (x, y) in level coordinates
     */
    void moveTo(int x, int y)
    {
        // Only y is floored at 0; x is used as given. The 16 by 8 shadow is placed 4 px right of
        // the sprite's left edge and 19 px down, which centres it under posX and spans
        // posY-5..posY+2.
        if (y < 0)
            y = 0;
        
        posX = x;
        posY = y;

        mainSprite.setPosition(posX-PLAYER_X_OFFSET, posY-PLAYER_Y_OFFSET);
        if(shadowSprite != null)
            shadowSprite.setPosition(posX-PLAYER_X_OFFSET + 4, posY-PLAYER_Y_OFFSET+19);
    }

    /**
     * Sets state and direction, then the frame range for the new state. Frame, start, end, repeats
     * and hold are all reset, so a call restarts the animation even when the state is unchanged.
     */
    void setState(int state, int newDirection)
    {
        this.state = state;
        direction = newDirection;

        //Set Direction
        switch(direction)
        {
            // UP and DOWN keep the last facing.
            case LEFT:
                facingRight = false;
                mainSprite.flipped = true;
                break;
            case RIGHT:
                facingRight = true;
                mainSprite.flipped = false;
                break;
        }
        
        switch(state)
        {
            case PLAYER_SLOW:
            case PLAYER_IDLE:
                frame = 3;
                frameStart = 3;
                frameEnd = 3;
                repeatsLeft = 0;
                holdLeft = 0;
                break;

            case PLAYER_TURN:
                frame = 6;
                frameStart = 6;
                frameEnd = 7;
                // randomBelow(2) + 2 gives 2 or 3 extra passes, so a turn shows 6 or 8 frames.
                repeatsLeft = GameData.randomBelow(2) + 2;
                holdLeft = 0;
                break;

            case PLAYER_FAINT:
                // When vibration is enabled, starting a faint vibrates, in addition to the hit
                // sound that update plays.
                if(GameData.vibrationOn)
                    DeviceControl.startVibra(100, 200);
                frame = 8;
                frameStart = 8;
                frameEnd = 8;
                repeatsLeft = 0;
                holdLeft = 0;
                break;

            case PLAYER_FINISH:
                frame = 4;
                frameStart = 4;
                frameEnd = 5;
                repeatsLeft = 6;
                holdLeft = 0;
                break;

            case PLAYER_FAST:
            case PLAYER_SLIDE:
            case PLAYER_SHORT:
                // Vertical moves always run at SLIDE speed; FAST and SHORT apply only to left and
                // right.
                if(direction == UP || direction == DOWN)
                    this.state = PLAYER_SLIDE;
                frame = 0;
                frameStart = 0;
                frameEnd = 3;
                repeatsLeft = 0;
                holdLeft = 0;
                break;
        }
        
        //Velocity
        switch(state)
        {

            case PLAYER_FAINT:
                // Initial fall velocity is 1 px right and 8 px down per tick. update adds 2 to
                // stepY each tick before moving.
                stepX = 1;
                stepY = 8;
                break;

        }

    }

    /**
     * Free-up resources occupied by the class by removing its sprites
     * from the drawable group.
     */
    void release()
    {
        // After this, mainSprite is null, so update and moveTo must not be called on this creature
        // again.
        GameData.engine.remove(mainSprite);
        if(shadowSprite != null)
            GameData.engine.remove(shadowSprite);
        shadowSprite = null;
        mainSprite = null;
    }
}
