/*
 * Runs one level of the game: loadLevel reads GameData.level, loads tile maps from resources into
 * TileLayers, fills the shared collision map tileMap and builds the floating objects from a
 * four-int script into parallel per-object arrays. update works off the clock: every 50 ms the
 * camera, the player and the objects take a step, every 500 ms the tile animations advance, and
 * the HUD digits are refreshed on every call. render draws the cave groups, the engine sprites and
 * the HUD into a 128-pixel square with a 96-pixel playfield. Package-private queries read tileMap
 * and object positions for the Creature, which receives this screen. A pauseState machine drives
 * the LCDUI pause menus, and nextScreen reports exitCode after goNext.
 */
package com.talvador.games.iceage;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.talvador.games.nokia.DrawableGroup;
import com.talvador.games.nokia.KeyDefinition;
import com.talvador.games.nokia.Sprite;
import com.talvador.games.nokia.TileLayer;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

/**
 * Game screen for one level; it also acts as the CommandListener of its own pause, options and
 * help displayables.
 */
public class PlayScreen extends com.talvador.games.nokia.GameScreen implements CommandListener {
	public final static Command okCommand = new Command("Ok", Command.SCREEN, 1);
	/**
	 * Added to the options list and the help form; commandAction ignores which command arrived and
	 * acts only on pauseState.
	 */
	public final static Command backCommand = new Command("Back", Command.BACK, 2);

	/**
	 * Set to 1 when the player leaves for the main menu (red key or pause menu) and to 8 when the
	 * time limit passes; nextScreen returns it.
	 */
	private int exitCode;
	
	/**
	 * Collision box of each object's body sprite: offset and size relative to the sprite, applied
	 * by setPartPosition through setBounds.
	 */
	private int[] boundWidth;
	private int[] boundHeight;
	private int[] boundX;
	private int[] boundY;
	
	/**
	 * Number of sprites per object, which is also the length of parts[i] and of the three frame
	 * arrays for that object.
	 */
	private int[] sliceCount;
	private Sprite[][] parts;
	/**
	 * Per-sprite frame cycle: updateObject advances frameIndex every step and wraps it back to
	 * frameStart once it passes frameEnd.
	 */
	private int[][] frameIndex;
	private int[][] frameStart;
	private int[][] frameEnd;
	/**
	 * Object kind per script entry; setKind documents the handled codes.
	 */
	private int[] kind;
	/**
	 * Icicles use 0 waiting, 1 shaking and 3 falling; geysers use 0 for rising smoke and 3 for
	 * eruption. Bergs start at 3.
	 */
	private int[] state;
	private int[] facing;
	/**
	 * Pixels per step for moving kinds; for a geyser it is the countdown of eruption steps.
	 */
	private int[] speed;
	/**
	 * Set by updateObjects before the player moves; moveObject then carries the player along with
	 * that berg.
	 */
	private boolean[] riding;
	/**
	 * 0 for open levels and 1 for cave levels; mode 1 keeps cameraY still, scrolls the cave layers
	 * with parallax and fixes the header and marker heights.
	 */
	int mode;
	private TileLayer[] tileLayers;
	
	/**
	 * The header sprite sits at the left edge and the marker at the right edge; each flag mirrors
	 * its sprite's visibility.
	 */
	private Sprite header;
	private boolean headerVisible;
	private Sprite marker;
	private boolean markerVisible;
	/**
	 * Map size in pixels, taken from layer 0 by loadLevel.
	 */
	int mapWidth;
	int mapHeight;
	/**
	 * Per tile layer: frameCounts is the number of animation frames stacked vertically in the map,
	 * frameSizes the total rows, tileColumns the width in tiles and animFrames the current frame.
	 * Example river layer 0: 42 rows over 3 frames is 14 rows per frame.
	 */
	private int[] frameCounts;
	private int[] frameSizes;
	private int[] tileColumns;
	private int[] animFrames;
	private int objectCount;
	private int layerCount;
	/**
	 * Collision map with one byte per tile of layer 0's full map; 1 marks water. Lookups use row *
	 * tileColumns[0] + column, so only the rows of the first frame are read.
	 */
	private byte[] tileMap;
	int startX;
	int startY;
	private Creature player;
	/**
	 * Draw groups, created only by loadCaveLevel and null on all other levels; render and
	 * releaseAll branch on that.
	 */
	private DrawableGroup[] layers;
	/**
	 * Level scripts, four ints per object: column, kind, lane, speed. loadLevel reads exactly
	 * objectCount entries from the chosen script.
	 */
	static final int[] scriptDefault = new int[] {
		4, 1, 2, 2,
		6, 5, 1, 2,
		6, 5, 0, 2,
		6, 5, 2, 2,
		8, 1, 0, 3
	};
	static final int[] scriptLevel2 = new int[] {
		4, 0, 0, 2,
		6, 5, 0, 3,
		6, 5, 1, 3,
		6, 5, 2, 3,
		8, 1, 2, 3
	};
	static final int[] scriptLevel3 = new int[] {
		4, 1, 2, 3,
		6, 0, 1, 2,
		8, 5, 2, 2,
		8, 5, 1, 2,
		8, 5, 0, 2,
		11, 1, 0, 3
	};
	static final int[] scriptLevel4 = new int[] {
		4, 1, 0, 3,
		6, 5, 0, 2,
		6, 5, 2, 2,
		6, 5, 1, 2,
		8, 1, 2, 3 

	};
	static final int[] scriptLevel5 = new int[] {
		4, 2, 0, 4,
		8, 3, 0, 4,
		12, 3, 0, 4,
		15, 3, 0, 4,
		18, 2, 0, 4 

	};
	static final int[] scriptLevel6 = new int[] {
		4, 1, 2, 3,
		6, 1, 0, 2,
		8, 1, 2, 3
	};
	static final int[] scriptLevel7 = new int[] {
		4, 1, 0, 3,
		6, 0, 1, 2,
		8, 5, 0, 3,
		8, 5, 1, 3,
		8, 5, 2, 3,
		11, 1, 2, 3
	};
	static final int[] scriptLevel8 = new int[] {
		4, 1, 1, 2,
		6, 5, 0, 3,
		6, 5, 1, 3,
		6, 5, 2, 3,
		8, 1, 2, 2
	};
	static final int[] scriptLevel9 = new int[] {
		4, 1, 2, 3,
		6, 5, 0, 2,
		6, 5, 1, 2,
		6, 5, 2, 2,
		8, 1, 1, 3
	};
	static final int[] scriptLevel10 = new int[] {
		4, 2, 0, 4,
		8, 3, 0, 4,
		11, 3, 0, 4,
		14, 3, 0, 4,
		17, 3, 0, 4,
		20, 2, 0, 4 

	};
	/**
	 * Next times, in System.currentTimeMillis units, for a game step (50 ms apart) and a tile
	 * animation frame (500 ms apart).
	 */
	private long stepDeadline;
	private long animationDeadline;
	/**
	 * 0 running, 1 pause menu or paused canvas, 2 options list shown, 3 help form shown.
	 */
	private int pauseState;
	private List pauseMenu;
	private List optionsMenu;
	private Form helpForm;
	private Display display;
	/**
	 * Top-left corner of the 96-pixel view in map pixels.
	 */
	int cameraX;
	/**
	 * Camera position.
	 */
	int cameraY;
	/**
	 * HUD digit sprites, each using the ten-frame number sheet with the frame set to the digit
	 * value.
	 */
	private Sprite scoreOnesDigit;
	private Sprite scoreTensDigit;
	private Sprite timerSecondsOnes;
	private Sprite timerSecondsTens;
	private Sprite timerMinutesOnes;
	private Sprite timerMinutesTens;
	/**
	 * Moment the level ends; each resume from pause adds the paused span to it.
	 */
	private long gameEndTime;
	/**
	 * Counts down from 10 once per step and wraps back to 10.
	 */
	private int blinkCounter;
	private long pauseStartTime;
	private DrawableGroup hud;
	
	/**
	 * Direction key flags, set by keyPressed and cleared by keyReleased.
	 */
	boolean leftHeld;
	boolean rightHeld;
	boolean upHeld;
	boolean downHeld;

	/**
	 * Sizes an object's sprite and frame arrays to num and resets slice 0 to a one-frame cycle at
	 * frame 0. Further slices start as zeros from the new arrays, so they stay on frame 0 unless
	 * setKind or setFacing sets a range.
	 */
	private void allocateParts(int index, int num) {
		sliceCount[index] = num;
		parts[index] = new Sprite[sliceCount[index]];
		frameIndex[index] = new int[sliceCount[index]];
		frameStart[index] = new int[sliceCount[index]];
		frameEnd[index] = new int[sliceCount[index]];
		frameIndex[index][0] = 0;
		frameStart[index][0] = 0;
		frameEnd[index][0] = 0;
	}
	
	/**
	 * Kinds 0, 1, 2, 3 and 5 are handled. Any other kind leaves parts[index] unallocated, and the
	 * next use fails. Kinds 2 and 3 go into layers[1], which only loadCaveLevel creates, so only
	 * the cave scripts (levels 5 and 10) may use them.
	 */
	private void setKind(int index, int newKind) {
		kind[index] = newKind;
		switch (kind[index]) {
			case 0:
				allocateParts(index, 3);
				parts[index][0] = new Sprite(GameData.berg2Sprites, 16, 24, 1);
				parts[index][1] = new Sprite(GameData.rippleSprites, 24, 8, 6);
				parts[index][2] = new Sprite(GameData.rippleSprites, 24, 8, 6);
				boundWidth[index] = 16;
				boundHeight[index] = 13;
				boundX[index] = 0;
				boundY[index] = 4;
				// The ripple sprites are added around the body, so the engine holds them in the
				// order ripple, body, ripple.
				GameData.engine.add(parts[index][1]);
				GameData.engine.add(parts[index][0]);
				GameData.engine.add(parts[index][2]);
				state[index] = 3;
				break;
			case 1:
				allocateParts(index, 3);
				parts[index][0] = new Sprite(GameData.berg1Sprites, 16, 32, 1);
				parts[index][1] = new Sprite(GameData.rippleSprites, 24, 8, 6);
				parts[index][2] = new Sprite(GameData.rippleSprites, 24, 8, 6);
				boundWidth[index] = 16;
				boundHeight[index] = 25;
				boundX[index] = 0;
				boundY[index] = 0;
				GameData.engine.add(parts[index][1]);
				GameData.engine.add(parts[index][0]);
				GameData.engine.add(parts[index][2]);
				state[index] = 3;
				break;
			case 2:
				allocateParts(index, 1);
				parts[index][0] = new Sprite(GameData.icicleSprites, 8, 16, 1);
				boundWidth[index] = 12;
				boundHeight[index] = 16;
				boundX[index] = -2;
				boundY[index] = 0;
				layers[1].add(parts[index][0]);
				state[index] = 0;
				facing[index] = 1;
				break;
			case 3:
				allocateParts(index, 2);
				parts[index][0] = new Sprite(GameData.geyserSprites, 16, 32, 2);
				parts[index][1] = new Sprite(GameData.smokeSprites, 8, 8, 1);
				boundWidth[index] = 16;
				boundHeight[index] = 32;
				boundX[index] = 0;
				boundY[index] = 0;
				layers[1].add(parts[index][0]);
				layers[1].add(parts[index][1]);
				state[index] = 0;
				// A geyser starts in its smoke phase, with the body hidden until the smoke has
				// risen.
				parts[index][0].setVisible(false);
				parts[index][1].setVisible(true);
				facing[index] = 0;
				// The geyser body cycles frames 0 and 1 of its two-frame sheet.
				frameEnd[index][0] = 1;
				break;
			case 5:
			{
				allocateParts(index, 1);
				parts[index][0] = new Sprite(GameData.rock2Sprites, 16, 16, 1);
				boundWidth[index] = 16;
				boundHeight[index] = 16;
				boundX[index] = 0;
				boundY[index] = 0;
				GameData.engine.add(parts[index][0]);
				parts[index][0].setVisible(true);
				facing[index] = 0;
			}
				break;
		}
		// All kinds end with facing 0; for bergs this also picks ripple frames 3 to 5 and thus
		// upward motion. placeObject runs later, so the companions are laid out again at the final
		// position.
		setFacing(index, 0);
		riding[index] = false;
	}
	
	/**
	 * Places the object at a script column (x = column * 8) and lane. Bergs: columns 4 and 8 shift
	 * 4 pixels left and right. Lane 0 is y 0, lane 1 is y 56, lane 2 is bottom-aligned at 112 -
	 * boundHeight. Icicles hang at y 26, and geysers stand at y 39.
	 */
	private void placeObject(int index, int column, int lane) {
		int x = column * 8;
		int y;
		switch (kind[index]) {
			case 0:
			case 1:
			default:
				switch (column) {
					case 4:
						x -= 4;
						break;
					case 8:
						x += 4;
						break;
				}
				switch (lane) {
					case 0:
					default:
						y = 0;
						setPartPosition(index, x, y);
						break;
					case 1:
						y = 56;
						setPartPosition(index, x, y);
						break;
					case 2:
						y = 112 - boundHeight[index];
						setPartPosition(index, x, y);
						break;
				}
				break;
			case 2:
				y = 26;
				setPartPosition(index, x, y);
				break;
			case 3:
				y = 39;
				setPartPosition(index, x, y);
				break;
			case 5:
				// Rocks use their own lanes: y 40, 56 or 72. They shift 4 pixels right unless the
				// column is 6. Example: column 8, lane 0 gives x 68, y 40.
				if (lane == 1) y = 56; else if (lane == 0) y = 40; else y = 72;
				if (column != 6) x += 4;
				setPartPosition(index, x, y);
				break;
		}
	}
	
	private void toggleFacing(int index) {
		if (facing[index] == 1) setFacing(index, 0); else setFacing(index, 1);
	}
	
	/**
	 * Moves the body sprite, re-applies its collision box and then lays out the companion sprites
	 * so they follow the body.
	 */
	private void setPartPosition(int index, int x, int y) {
		parts[index][0].setPosition(x, y);
		parts[index][0].setBounds(boundX[index], boundY[index], boundWidth[index], boundHeight[index]);
		layoutParts(index);
	}
	
	/**
	 * Moves the object by (dx, dy). A berg carries the player when riding was set this tick. A
	 * falling icicle knocks the player down (state 3), and a held acorn is dropped.
	 */
	private void moveObject(int index, int dx, int dy) {
		switch (kind[index]) {
			case 0:
			case 1:
				// On levels 8 and 9 a berg going up wraps to the bottom (y = mapHeight) once its
				// lower edge would pass above 0, instead of turning. Any rider is dropped, and if
				// the player then stands on open water they faint.
				if (GameData.level == 8 || GameData.level == 9) {
					if (parts[index][0].getY() + boundHeight[index] + dy < 0) {
						parts[index][0].setPosition(parts[index][0].getX(), mapHeight);
						riding[index] = false;
						if (isBlocked(player.posX, player.posY)) {
							player.setState(Creature.PLAYER_FAINT, player.direction);
							if (player.carryingAcorn) {
								player.carryingAcorn = false;
								placeMarker();
								setMarkerVisible(true);
								setHeaderVisible(false);
							}
						}
					} else {
						// The player moves by the same dx and dy only when they stood on this berg
						// at the start of the step.
						setPartPosition(index, parts[index][0].getX() + dx, parts[index][0].getY() + dy);
						if (riding[index]) {
							player.moveTo(player.posX + dx, player.posY + dy);
						}
					}
				} else {
					// On other levels a berg turns when its lower edge would pass 112, but still
					// moves this step. Example: kind 1 at y 86, height 25, dy 2 gives 113, so
					// facing flips and the berg ends at 88, then moves up next step. At the top it
					// is clamped to 0 instead.
					if (parts[index][0].getY() + dy + boundHeight[index] > 112) {
						toggleFacing(index);
					}
					if (parts[index][0].getY() + dy < 0) {
						parts[index][0].setPosition(parts[index][0].getX(), 0);
						toggleFacing(index);
					} else {
						setPartPosition(index, parts[index][0].getX() + dx, parts[index][0].getY() + dy);
						if (riding[index]) {
							player.moveTo(player.posX + dx, player.posY + dy);
						}
					}
				}
				break;
			case 2:
				// A falling icicle resets to waiting at hang height 26 once its lower edge would
				// pass 80. Example: speed 3 and height 16 means it falls until y is above 61.
				if (parts[index][0].getY() + dy + boundHeight[index] > 80) {
					state[index] = 0;
					parts[index][0].setPosition(parts[index][0].getX(), 26);
				} else {
					setPartPosition(index, parts[index][0].getX() + dx, parts[index][0].getY() + dy);
					// Only the player's single point (posX, posY) is tested against the icicle's
					// collision box.
					if (parts[index][0].contains(player.posX, player.posY)) {
						player.setState(Creature.PLAYER_FAINT, player.direction);
						if (player.carryingAcorn) {
							player.carryingAcorn = false;
							placeMarker();
							setMarkerVisible(true);
							setHeaderVisible(false);
						}
					}
				}
				break;
		}
	}
	
	private void layoutParts(int index) {
		switch (kind[index]) {
			case 0:
				if (facing[index] == 1) {
					// The 24-pixel ripples sit 4 pixels left of the 16-pixel body, one at the
					// body's top and one at its bottom (24 for this body, 32 for kind 1).
					parts[index][1].setPosition(parts[index][0].getX() - 4, parts[index][0].getY());
					parts[index][2].setPosition(parts[index][0].getX() - 4, parts[index][0].getY() + 24);
				} else {
					parts[index][1].setPosition(parts[index][0].getX() - 4, parts[index][0].getY());
					parts[index][2].setPosition(parts[index][0].getX() - 4, parts[index][0].getY() + 24);
				}
				break;
			case 1:
				if (facing[index] == 1) {
					parts[index][1].setPosition(parts[index][0].getX() - 4, parts[index][0].getY());
					parts[index][2].setPosition(parts[index][0].getX() - 4, parts[index][0].getY() + 32);
				} else {
					parts[index][1].setPosition(parts[index][0].getX() - 4, parts[index][0].getY());
					parts[index][2].setPosition(parts[index][0].getX() - 4, parts[index][0].getY() + 32);
				}
				break;
			case 3:
				// The smoke starts 4 pixels in and just under the 32-pixel geyser body. Example: a
				// geyser at y 39 puts the smoke at y 71; rising 2 a step, it drops below 24 after
				// 24 steps, at y 23.
				parts[index][1].setPosition(parts[index][0].getX() + 4, parts[index][0].getY() + 32);
				break;
		}
	}
	
	/**
	 * Facing 1 means moving down (updateObject adds +speed). Its ripples use frames 0 to 2; any
	 * other facing uses frames 3 to 5 of the six-frame ripple sheet.
	 */
	private void setFacing(int index, int newFacing) {
		if (newFacing == 1) {
			switch (kind[index]) {
				case 0:
				case 1:
					// Each ripple restarts at the first frame of its new range, so the cycle never
					// runs into the other direction's frames.
					frameIndex[index][1] = 0;
					frameStart[index][1] = 0;
					frameEnd[index][1] = 2;
					frameIndex[index][2] = 0;
					frameStart[index][2] = 0;
					frameEnd[index][2] = 2;
					break;
			}
		} else {
			switch (kind[index]) {
				case 0:
				case 1:
					frameIndex[index][1] = 3;
					frameStart[index][1] = 3;
					frameEnd[index][1] = 5;
					frameIndex[index][2] = 3;
					frameStart[index][2] = 3;
					frameEnd[index][2] = 5;
					break;
			}
		}
		facing[index] = newFacing;
		layoutParts(index);
	}
	
	private void updateObject(int index) {
		switch (kind[index]) {
			case 0:
			case 1:
				if (facing[index] == 1) {
					moveObject(index, 0, speed[index]);
				} else {
					moveObject(index, 0, -speed[index]);
				}
				break;
			case 2:
				if (state[index] == 0) {
					// The icicle reacts while the player is within 56 pixels of it, exclusive.
					// Example: an icicle at x 32 reacts while the player is between -24 and 88.
					if (player.posX < parts[index][0].getX() + (112 >> 1) && player.posX > parts[index][0].getX() - (112 >> 1)) {
						// A waiting icicle in range starts to shake when GameData.randomBelow(10)
						// returns 0.
						if (GameData.randomBelow(10) == 0) {
							state[index] = 1;
						}
					}
				} else if (state[index] == 1) {
					if (GameData.randomBelow(10) == 0) {
						state[index] = 3;
						parts[index][0].setPosition(parts[index][0].getX(), 26);
					} else {
						// While shaking, the icicle jitters between y 26 and 27, depending on
						// whether the current millisecond count is even.
						parts[index][0].setPosition(parts[index][0].getX(), 26 + (int)(System.currentTimeMillis() % 2));
					}
				} else {
					moveObject(index, 0, speed[index]);
				}
				break;
			case 3:
				switch (state[index]) {
					case 0:
						// Smoke rises 2 pixels a step; once above y 24 the body is shown, the
						// smoke hidden and the eruption starts.
						parts[index][1].setPosition(parts[index][1].getX(), parts[index][1].getY() - 2);
						if (parts[index][1].getY() < 24) {
							parts[index][0].setVisible(true);
							parts[index][1].setVisible(false);
							state[index] = 3;
						}
						break;
					case 3:
						if (parts[index][0].contains(player.posX, player.posY)) {
							player.setState(Creature.PLAYER_FAINT, player.direction);
							if (player.carryingAcorn) {
								player.carryingAcorn = false;
								placeMarker();
								setMarkerVisible(true);
								setHeaderVisible(false);
							}
						}
						// Post-decrement countdown: a speed of 4 gives checks at 4, 3, 2, 1 and 0,
						// so the eruption lasts five steps. The countdown then resets to 4 and
						// layoutParts moves the smoke back under the body.
						if (speed[index]-- == 0) {
							layoutParts(index);
							parts[index][0].setVisible(false);
							parts[index][1].setVisible(true);
							speed[index] = 4;
							state[index] = 0;
						}
						break;
				}
				break;
		}
		// Every sprite of the object advances one frame per step. Example: a downward ripple with
		// range 0 to 2 shows 1, 2, 0, 1.
		for (int i = sliceCount[index] - 1; i >= 0; --i) {
			if (++frameIndex[index][i] > frameEnd[index][i]) {
				frameIndex[index][i] = frameStart[index][i];
			}
			parts[index][i].setFrame(frameIndex[index][i]);
		}
	}
	
	/**
	 * Removes the sprites from the same container setKind added them to; kinds 2 and 3 live in
	 * layers[1], so this must run while layers still exist.
	 */
	private void releaseParts(int index) {
		switch (kind[index]) {
			case 0:
			case 1:
				GameData.engine.remove(parts[index][0]);
				GameData.engine.remove(parts[index][1]);
				GameData.engine.remove(parts[index][2]);
				break;
			case 2:
				layers[1].remove(parts[index][0]);
				break;
			case 3:
				layers[1].remove(parts[index][0]);
				layers[1].remove(parts[index][1]);
				break;
			case 5:
				GameData.engine.remove(parts[index][0]);
				break;
		}
		for (int i = sliceCount[index] - 1; i >= 0; --i) {
			parts[index][i] = null;
		}
		frameIndex[index] = null;
		frameStart[index] = null;
		frameEnd[index] = null;
		parts[index] = null;
	}

	private void loadLevel() {
		// Each case sets the tile layers, objectCount and the script; objectCount must not exceed
		// the script's entries divided by four.
		int objectList[] = null;
		try {
			switch (GameData.level) {
				case 2:
					loadRiverLevel(false);
					objectCount = 5;
					objectList = scriptLevel2;
					break;
				case 3:
					loadRiverLevel(true);
					objectCount = 6;
					objectList = scriptLevel3;
					break;
				case 4:
					loadPlainRiverLevel();
					objectCount = 5;
					objectList = scriptLevel4;
					break;
				case 5:
					loadCaveLevel(1);
					objectList = scriptLevel5;
					objectCount = 5;
					break;
				case 6:
					loadShoreLevel(false);
					objectCount = 3;
					objectList = scriptLevel6;
					break;
				case 7:
					loadShoreLevel(true);
					objectCount = 6;
					objectList = scriptLevel7;
					break;
				case 8:
					loadForestLevel();
					objectCount = 5;
					objectList = scriptLevel8;
					break;
				case 9:
					loadForestShoreLevel();
					objectCount = 5;
					objectList = scriptLevel9;
					break;
				case 10:
					loadCaveLevel(2);
					objectList = scriptLevel10;
					objectCount = 6;
					break;
				case 1:
				default:
					loadRiverLevel(false);
					objectCount = 5;
					objectList = scriptDefault;
					break;
			}
		} catch (Exception err) {
			System.out.println(err);
		}
		// Created after the loaders, so newSprite adds it to the engine after their tile layers
		// and sprites.
		header = newSprite(GameData.acornSprites, 16, 8, 1);
	
		// Example: river layers give 14 * 8 = 112 by 42 / 3 * 8 = 112; winter maps are 136 wide;
		// cave maps are 24 * 8 = 192 wide by 14 * 8 = 112.
		mapWidth = tileColumns[0] * 8; 
		mapHeight = frameSizes[0] / frameCounts[0] * 8;

		try {
			header.setFrame(0);
			placeHeader();
			setHeaderVisible(false);
			kind = new int[objectCount];
			state = new int[objectCount];
			facing = new int[objectCount];
			speed = new int[objectCount];
			riding = new boolean[objectCount];
			parts = new Sprite[objectCount][];
			frameIndex = new int[objectCount][];
			frameStart = new int[objectCount][];
			frameEnd = new int[objectCount][];
			sliceCount = new int[objectCount];
			boundWidth = new int[objectCount];
			boundHeight = new int[objectCount];
			boundX = new int[objectCount];
			boundY = new int[objectCount];
			// each script entry: x column, kind, y position, speed
			for (int i = objectCount - 1; i >= 0; --i) {
				// setKind must run before placeObject, because placeObject branches on kind and, for
				// lane 2, reads the boundHeight that setKind sets. Example, scriptDefault's first
				// entry {4, 1, 2, 2}: kind 1 gives boundHeight 25; column 4 gives x = 32 - 4 = 28;
				// lane 2 gives y = 112 - 25 = 87; speed is 2.
				setKind(i, objectList[i * 4 + 1]);
				placeObject(i, objectList[i * 4 + 0], objectList[i * 4 + 2]);
				speed[i] = objectList[i * 4 + 3];
				
				// Each geyser's smoke starts a random number of 2-pixel steps (0 to 18 or so, as
				// randomBelow returns) higher, so that eruptions are staggered.
				if (kind[i] == 3) {
					for (int skip = GameData.randomBelow(20) - 1; skip >= 0; --skip) {
						parts[i][1].setPosition(parts[i][1].getX(), parts[i][1].getY() - 2);
					}
				}
			}
			// The marker and player are built after the map and objects, and the player starts at
			// the loader's startX and startY.
			marker = newSprite(GameData.rholeSprites, 16, 16, 1);
			marker.setFrame(0);
			placeMarker();
			player = new Creature(this);
			player.moveTo(startX, startY);
			GameData.acornCount = 0;
			
			// On levels 8 and 9 the loader keeps the waterfall layer out of the engine; it is
			// added here, after the objects, marker and player.
			if (GameData.level == 8 || GameData.level == 9) {
				GameData.engine.add(tileLayers[1]);
			}

		} catch (Exception err) {
			System.out.println(err);
		}
	}
	
	/**
	 * Loads level 2, 3 or the default level.
	 */
	private void loadRiverLevel(boolean winter) {
		try {
			int twidth;
			// Winter maps are 17 tiles wide, the others 14.
			if (winter) twidth = 17; else twidth = 14;
			InputStream data;
			mode = 0;
			
			layers = null;
			layerCount = 2;
			frameCounts = new int[layerCount];
			frameCounts[0] = 3;
			frameCounts[1] = 1;
			animFrames = new int[layerCount];
			animFrames[0] = 0;
			animFrames[1] = 0;
			tileColumns = new int[layerCount];
			tileColumns[0] = twidth;
			tileColumns[1] = twidth;
			frameSizes = new int[layerCount];
			frameSizes[0] = 42;
			frameSizes[1] = 14;
			startX = 4;
			startY = 32;
			tileLayers = new TileLayer[layerCount];
			
			// The water map holds three 14-row animation frames stacked into 42 rows.
			byte[] map = new byte[42 * twidth];
			if (winter) {
				data = getClass().getResourceAsStream("/res/wriver.bin");
			} else {
				data = getClass().getResourceAsStream("/res/river.bin");
			}
			data.read(map, 0, 42 * twidth);
			data.close();
			data = null;
			
			// tileMap has the full water map's length, so the later layers' indices, which cover
			// fewer rows, also fit.
			tileMap = new byte[map.length];
				
			// Water tiles use id 1, so every non-zero water tile is marked 1 in tileMap.
			tileLayers[0] = loadTiles(0, map, 1, tileColumns[0], frameSizes[0], frameCounts[0], 12);
			tileLayers[0].cached = true;
			map = null;
			GameData.engine.add(tileLayers[0]);
			
			map = new byte[14 * twidth];
			if (winter) {
				data = getClass().getResourceAsStream("/res/wshore.bin");
			} else {
				data = getClass().getResourceAsStream("/res/shore.bin");
			}
			data.read(map, 0, 14 * twidth);
			data.close();
			data = null;
			
			// Shore tiles use id 0 and overwrite tileMap to 0 where they lie, so this layer must
			// load after the water layer.
			tileLayers[1] = loadTiles(1, map, 0, tileColumns[1], frameSizes[1], frameCounts[1], 21);
			map = null;
			GameData.engine.add(tileLayers[1]);
		} catch (Exception e) {
			System.out.println(e);
		}
	}
	
	/**
	 * Loads level 4.
	 */
	private void loadPlainRiverLevel() {
		try {
			InputStream data;
			
			mode = 0;
			layers = null;
			layerCount = 2;
			frameCounts = new int[layerCount];
			frameCounts[0] = 3;
			frameCounts[1] = 1;
			animFrames = new int[layerCount];
			animFrames[0] = 0;
			animFrames[1] = 0;
			tileColumns = new int[layerCount];
			tileColumns[0] = 14;
			tileColumns[1] = 14;
			frameSizes = new int[layerCount];
			frameSizes[0] = 42;
			frameSizes[1] = 24;
			startX = 4;
			startY = 32;
			tileLayers = new TileLayer[layerCount];
			
			// 588 is 42 rows of 14 columns; the shore map below is 336, 24 rows of 14.
			byte[] map = new byte[588];
			data = getClass().getResourceAsStream("/res/river.bin");
			data.read(map, 0, 588);
			data.close();
			data = null;

			tileMap = new byte[map.length];
			tileLayers[0] = loadTiles(0, map, 1, tileColumns[0], frameSizes[0], frameCounts[0], 12);
			tileLayers[0].cached = true;
			map = null;
			GameData.engine.add(tileLayers[0]);
			
			map = new byte[336];
			data = getClass().getResourceAsStream("/res/rshore.bin");
			data.read(map, 0, 336);
			data.close();
			data = null;
	
			tileLayers[1] = loadTiles(1, map, 0, tileColumns[1], frameSizes[1], frameCounts[1], 21);
			map = null;
			GameData.engine.add(tileLayers[1]);

			Sprite tentLeft = newSprite(GameData.tentSprites, 16, 32, 1);
			tentLeft.setPosition(88, 16);
			GameData.engine.add(tentLeft);

			Sprite tentRight = newSprite(GameData.tentSprites, 16, 32, 1);
			tentRight.setPosition(88, 72);
			GameData.engine.add(tentRight);
			
			// mark extra tiles as water
			tileMap[14 * 4 + 11] = 1;
			// Column 11 is x 88, the tents' x; rows 4 to 5 and 10 to 11 are y 32 to 47 and 80 to
			// 95, inside the tents at y 16 and 72, each 32 pixels tall.
			tileMap[14 * 5 + 11] = 1;
			tileMap[14 * 10 + 11] = 1;
			tileMap[14 * 11 + 11] = 1;
			map = null;
		} catch (Exception e) {
			System.out.println(e);
		}
	}
	
	/**
	 * Loads level 8.
	 */
	private void loadForestLevel() {
		InputStream data;
		try {
			mode = 0;
			
			layers = null;
			layerCount = 3;
			frameCounts = new int[layerCount];
			frameCounts[0] = 3;
			frameCounts[1] = 3;
			frameCounts[2] = 1;
			animFrames = new int[layerCount];
			animFrames[0] = 0;
			animFrames[1] = 0;
			animFrames[2] = 0;
			tileColumns = new int[layerCount];
			tileColumns[0] = 14;
			tileColumns[1] = 14;
			tileColumns[2] = 14;
			frameSizes = new int[layerCount];
			frameSizes[0] = 42;
			frameSizes[1] = 42;
			frameSizes[2] = 24;
			startX = 4;
			startY = 32;
			tileLayers = new TileLayer[layerCount];
			
			byte[] map = new byte[588];
			data = getClass().getResourceAsStream("/res/friver.bin");
			data.read(map, 0, 588);
			data.close();
			data = null;

			tileMap = new byte[map.length];
			tileLayers[0] = loadTiles(0, map, 1, tileColumns[0], frameSizes[0], frameCounts[0], 12);
			tileLayers[0].cached = true;
			map = null;
			GameData.engine.add(tileLayers[0]);

			map = new byte[588];
			data = getClass().getResourceAsStream("/res/wfall.bin");
			data.read(map, 0, 588);
			data.close();
			data = null;
			
			// The waterfall map uses id 1, so its tiles count as water; it loads between the river
			// and the shore, so the shore layer can clear them again.
			tileLayers[1] = loadTiles(6, map, 1, tileColumns[1], frameSizes[1], frameCounts[1], 12);
			map = null;
			
			map = new byte[336];
			data = getClass().getResourceAsStream("/res/rshore.bin");
			data.read(map, 0, 336);
			data.close();
			data = null;
	
			tileLayers[2] = loadTiles(1, map, 0, tileColumns[2], frameSizes[2], frameCounts[2], 21);
			map = null;
			GameData.engine.add(tileLayers[2]);

			Sprite tentLeft = newSprite(GameData.tentSprites, 16, 32, 1);
			tentLeft.setPosition(88, 16);
			GameData.engine.add(tentLeft);

			Sprite tentRight = newSprite(GameData.tentSprites, 16, 32, 1);
			tentRight.setPosition(88, 72);
			GameData.engine.add(tentRight);
			
			// mark extra tiles as water
			tileMap[14 * 4 + 11] = 1;
			tileMap[14 * 5 + 11] = 1;
			tileMap[14 * 10 + 11] = 1;
			tileMap[14 * 11 + 11] = 1;
			map = null;
		} catch (Exception e) {
			System.out.println(e);
		}
	}
	
	/**
	 * Loads level 6 or 7.
	 */
	private void loadShoreLevel(boolean winter) {
		InputStream data;
		try {
			int twidth;
			if (winter) twidth = 17; else twidth = 14;
			int ewidth;
			// ewidth is the right marked column, twidth - 3: 11 in a 14-wide map and 14 in a
			// 17-wide one, the column at x 112 used by the winter tents.
			if (winter) ewidth = 14; else ewidth = 11;
			mode = 0;
			
			layers = null;
			layerCount = 2;
			frameCounts = new int[layerCount];
			frameCounts[0] = 3;
			frameCounts[1] = 1;
			animFrames = new int[layerCount];
			animFrames[0] = 0;
			animFrames[1] = 0;
			tileColumns = new int[layerCount];
			tileColumns[0] = twidth;
			tileColumns[1] = twidth;
			frameSizes = new int[layerCount];
			frameSizes[0] = 42;
			frameSizes[1] = 24;
			startX = 4;
			startY = 32;
			tileLayers = new TileLayer[layerCount];
			
			byte[] map = new byte[42 * twidth];
			if (winter) {
				data = getClass().getResourceAsStream("/res/wriver.bin");
			} else {
				data = getClass().getResourceAsStream("/res/river.bin");
			}
			data.read(map, 0, 42 * twidth);
			data.close();
			data = null;

			tileMap = new byte[map.length];
			tileLayers[0] = loadTiles(0, map, 1, tileColumns[0], frameSizes[0], frameCounts[0], 12);
			tileLayers[0].cached = true;
			map = null;
			GameData.engine.add(tileLayers[0]);

			map = new byte[24 * twidth];
			if (winter) {
				data = getClass().getResourceAsStream("/res/wlrshore.bin");
			} else {
				data = getClass().getResourceAsStream("/res/lrshore.bin");
			}
			data.read(map, 0, 24 * twidth);
			data.close();
			data = null;
	
			tileLayers[1] = loadTiles(1, map, 0, tileColumns[1], frameSizes[1], frameCounts[1], 21);
			map = null;
			GameData.engine.add(tileLayers[1]);

			Sprite tentLeft = newSprite(GameData.tentSprites, 16, 32, 1);
			if (winter) {
				tentLeft.setPosition(112, 16);
			} else {
				tentLeft.setPosition(88, 16);
			}
			GameData.engine.add(tentLeft);

			Sprite tentRight = newSprite(GameData.tentSprites, 16, 32, 1);
			if (winter) {
				tentRight.setPosition(112, 72);
			} else {
				tentRight.setPosition(88, 72);
			}
			GameData.engine.add(tentRight);

			Sprite holeLeft = newSprite(GameData.lholeSprites, 16, 32, 1);
			holeLeft.setPosition(8, 16);
			GameData.engine.add(holeLeft);

			Sprite holeLeft2 = newSprite(GameData.lholeSprites, 16, 32, 1);
			holeLeft2.setPosition(8, 72);
			GameData.engine.add(holeLeft2);
			
			// mark extra tiles as water
			map = tileMap;
			map[twidth * 3 + 2] = 1;
			map[twidth * 4 + 2] = 1;
			map[twidth * 3 + ewidth] = 1;
			map[twidth * 4 + ewidth] = 1;					
			
			map[twidth * 9 + 2] = 1;
			map[twidth * 10 + 2] = 1;
			map[twidth * 9 + ewidth] = 1;
			map[twidth * 10 + ewidth] = 1;			
		} catch (Exception e) {
			System.out.println(e);
		}
	}
	
	/**
	 * Loads level 9.
	 */
	private void loadForestShoreLevel() {
		InputStream data;
		try {
			mode = 0;
			
			layers = null;
			layerCount = 3;
			frameCounts = new int[layerCount];
			frameCounts[0] = 3;
			frameCounts[1] = 3;
			frameCounts[2] = 1;
			animFrames = new int[layerCount];
			animFrames[0] = 0;
			animFrames[1] = 0;
			animFrames[2] = 0;
			tileColumns = new int[layerCount];
			tileColumns[0] = 14;
			tileColumns[1] = 14;
			tileColumns[2] = 14;
			frameSizes = new int[layerCount];
			frameSizes[0] = 42;
			frameSizes[1] = 42;
			frameSizes[2] = 24;
			startX = 4;
			startY = 32;
			tileLayers = new TileLayer[layerCount];
			
			byte[] map = new byte[588];
			data = getClass().getResourceAsStream("/res/friver.bin");
			data.read(map, 0, 588);
			data.close();
			data = null;

			tileMap = new byte[map.length];
			tileLayers[0] = loadTiles(0, map, 1, tileColumns[0], frameSizes[0], frameCounts[0], 12);
			tileLayers[0].cached = true;
			map = null;
			GameData.engine.add(tileLayers[0]);

			map = new byte[588];
			data = getClass().getResourceAsStream("/res/wfall.bin");
			data.read(map, 0, 588);
			data.close();
			data = null;
			
			tileLayers[1] = loadTiles(6, map, 1, tileColumns[1], frameSizes[1], frameCounts[1], 12);
			map = null;
			
			map = new byte[336];
			data = getClass().getResourceAsStream("/res/lrshore.bin");
			data.read(map, 0, 336);
			data.close();
			data = null;
	
			tileLayers[2] = loadTiles(1, map, 0, tileColumns[2], frameSizes[2], frameCounts[2], 21);
			map = null;
			GameData.engine.add(tileLayers[2]);

			Sprite tentLeft = newSprite(GameData.tentSprites, 16, 32, 1);
			tentLeft.setPosition(88, 16);
			GameData.engine.add(tentLeft);

			Sprite tentRight = newSprite(GameData.tentSprites, 16, 32, 1);
			tentRight.setPosition(88, 72);
			GameData.engine.add(tentRight);

			Sprite holeLeft = newSprite(GameData.lholeSprites, 16, 32, 1);
			holeLeft.setPosition(8, 16);
			GameData.engine.add(holeLeft);

			Sprite holeLeft2 = newSprite(GameData.lholeSprites, 16, 32, 1);
			holeLeft2.setPosition(8, 72);
			GameData.engine.add(holeLeft2);
			
			// mark extra tiles as water
			map = tileMap;
			map[14 * 3 + 2] = 1;
			map[14 * 4 + 2] = 1;
			map[14 * 3 + 11] = 1;
			map[14 * 4 + 11] = 1;
			
			map[14 * 9 + 2] = 1;
			map[14 * 10 + 2] = 1;
			map[14 * 9 + 11] = 1;
			map[14 * 10 + 11] = 1;
		} catch (Exception e) {
			System.out.println(e);
		}
	}
	
	/**
	 * Loads level 5 or 10.
	 */
	private void loadCaveLevel(int subLevel) {
		InputStream data;
		try {
			// Cave levels have four one-frame layers, each in its own draw group rather than in
			// the engine, so render can order and scroll them.
			mode = 1;
			layerCount = 4;
			frameCounts = new int[layerCount];
			frameCounts[0] = 1;
			frameCounts[1] = 1;
			frameCounts[2] = 1;
			frameCounts[3] = 1;
			animFrames = new int[layerCount];
			animFrames[0] = 0;
			animFrames[1] = 0;
			animFrames[2] = 0;
			animFrames[3] = 0;
			
			// Created here, before loadLevel calls setKind, because icicles and geysers are added
			// to layers[1].
			layers = new DrawableGroup[layerCount];
			layers[0] = new DrawableGroup();
			layers[1] = new DrawableGroup();
			layers[2] = new DrawableGroup();
			layers[3] = new DrawableGroup();
			
			tileColumns = new int[layerCount];
			tileColumns[0] = 24;
			tileColumns[1] = 24;
			tileColumns[2] = 24;
			tileColumns[3] = 24;
			frameSizes = new int[layerCount];
			frameSizes[0] = 14;
			frameSizes[1] = 14;
			frameSizes[2] = 14;
			frameSizes[3] = 14;
			
			startX = 12;
			startY = 69;
			
			tileLayers = new TileLayer[layerCount];
			
			byte[] map = new byte[336];
			data = getClass().getResourceAsStream("/res/c1.bin");
			data.read(map, 0, 336);
			data.close();
			data = null;
			
			tileMap = new byte[map.length];
			// All four cave layers use id 0, so tileMap keeps no water tiles here; in caves tileAt
			// reports 1 only inside a geyser body.
			tileLayers[0] = loadTiles(2, map, 0, tileColumns[0], frameSizes[0], frameCounts[0], 13);
			layers[0].add(tileLayers[0]);
			map = null;
			
			map = new byte[336];
			// Only the second layer differs between the two cave levels.
			if (subLevel == 1) {
				data = getClass().getResourceAsStream("/res/c2a.bin");
			} else {
				data = getClass().getResourceAsStream("/res/c2b.bin");
			}
			data.read(map, 0, 336);
			data.close();
			data = null;
			
			tileLayers[1] = loadTiles(3, map, 0, tileColumns[1], frameSizes[1], frameCounts[1], 15);
			layers[1].add(tileLayers[1]);
			map = null;
			
			map = new byte[336];
			data = getClass().getResourceAsStream("/res/c3.bin");
			data.read(map, 0, 336);
			data.close();
			data = null;
			
			tileLayers[2] = loadTiles(4, map, 0, tileColumns[2], frameSizes[2], frameCounts[2], 21);
			layers[2].add(tileLayers[2]);
			map = null;
			
			map = new byte[336];
			data = getClass().getResourceAsStream("/res/c4.bin");
			data.read(map, 0, 336);
			data.close();
			data = null;
			
			tileLayers[3] = loadTiles(5, map, 0, tileColumns[3], frameSizes[3], frameCounts[3], 25);	
			tileLayers[3].cached = true;
			layers[3].add(tileLayers[3]);
			map = null;
		} catch (Exception e) {
			System.out.println(e);
		}
	}
		
	void placeHeader() {
		if (mode == 0) {
			// On open levels the header goes at x 0 and a random y from 10 upward (randomBelow(40)
			// added); in caves it goes at y 65.
			header.setPosition(0, 10 + GameData.randomBelow(40));
		} else {
			header.setPosition(0, 65);
		}
	}
	
	void placeMarker() {
		if (mode == 0) {
			// The marker takes the right-most 16 pixels of the map, at a random y from 14 upward
			// on open levels or at y 55 in caves.
			marker.setPosition(mapWidth - 16, 14 + GameData.randomBelow(60));
		} else {
			marker.setPosition(mapWidth - 16, 55);
		}
	}
	
	/**
	 * True only when the tile under the point is water and no berg or rock body contains the
	 * point. The point must lie inside the map, since nothing here clamps it.
	 */
	boolean isBlocked(int x, int y) {
		int tileX = x >> 3;
		int tileY = y >> 3;
		for (int i = objectCount - 1; i >= 0; --i) {
			if (parts[i][0].contains(x, y) && (kind[i] == 1 || kind[i] == 0 || kind[i] == 5)) return false;
		}
		if (tileMap[tileY * tileColumns[0] + tileX] == 1) {
			return true;
		} else {
			return false;
		}
	}
	
	void setMarkerVisible(boolean visible) {
		markerVisible = visible;
		marker.setVisible(visible);
	}
	
	boolean isNearMarker(int x, int y) {
		// Tests the four corners of a 4 by 4 square centered on the point; any one inside the
		// marker counts.
		if (marker.contains(x - 2, y - 2)
		|| marker.contains(x - 2, y + 2)
		|| marker.contains(x + 2, y - 2)
		|| marker.contains(x + 2, y + 2)) {
			return true;
		} else {
			return false;
		}
	}

	void setHeaderVisible(boolean visible) {
		header.setVisible(visible);
		headerVisible = visible;
	}

	boolean isNearHeader(int x, int y) {
		// Same corner test as isNearMarker, against the header sprite.
		if (header.contains(x - 2, y - 2)
		|| header.contains(x - 2, y + 2)
		|| header.contains(x + 2, y - 2)
		|| header.contains(x + 2, y + 2)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Looks one tile (8 pixels) away: 0 up, 1 down, 2 left, 3 right. Any other direction checks
	 * the tile under the point itself. The point is clamped to 0..mapWidth - 1 and 0..mapHeight - 1.
	 */
	int tileInDirection(int x, int y, int direction) {
		int moveX = 0;
		int moveY = 0;
		switch (direction) {
			case Creature.UP:
				moveX = 0;
				moveY = -8;
				break;
			case Creature.DOWN:
				moveX = 0;
				moveY = 8;
				break;
			case Creature.LEFT:
				moveX = -8;
				moveY = 0;
				break;
			case Creature.RIGHT:
				moveX = 8;
				moveY = 0;
				break;
		}
		x += moveX;
		y += moveY;
		if (x > mapWidth - 1) x = mapWidth - 1;
		if (x < 0) x = 0;
		if (y > mapHeight - 1) y = mapHeight - 1;
		if (y < 0) y = 0;
		return tileAt(x, y);
	}
	
	/**
	 * Like tileInDirection but two tiles (16 pixels) away. Example: (100, 50) facing right looks
	 * at x 116, clamped to 111 on a 112-wide map.
	 */
	int farTileInDirection(int x, int y, int direction) {
		int moveX = 0;
		int moveY = 0;
		switch (direction) {
			case Creature.UP:
				moveX = 0;
				moveY = -16;
				break;
			case Creature.DOWN:
				moveX = 0;
				moveY = 16;
				break;
			case Creature.LEFT:
				moveX = -16;
				moveY = 0;
				break;
			case Creature.RIGHT:
				moveX = 16;
				moveY = 0;
				break;
		}
		x += moveX;
		y += moveY;
		if (x > mapWidth - 1) x = mapWidth - 1;
		if (x < 0) x = 0;
		if (y > mapHeight - 1) y = mapHeight - 1;
		if (y < 0) y = 0;
		return tileAt(x, y);
	}
	
	/**
	 * Reads tileMap for the tile under the point, then lets objects override it. Example: (30, 60)
	 * on a 14-wide map reads index 7 * 14 + 3 = 101.
	 */
	private int tileAt(int x, int y) {
		int tileX = x / 8;
		int tileY = y / 8;
		byte tile = tileMap[tileY * tileColumns[0] + tileX];
		if (tile == 1) {
			// floating objects cover the water
			for (int i = objectCount - 1; i >= 0; --i) {
				if (kind[i] == 1 || kind[i] == 0 || kind[i] == 5) {
					if (parts[i][0].contains(x, y)) tile = 0;
				}
			}
		} else {
			for (int i = objectCount - 1; i >= 0; --i) {
				if (kind[i] == 3) {
					if (parts[i][0].contains(x, y)) tile = 1;
				}
			}
		}
		return tile;
	}
	
	/**
	 * Called on every update; forward is true only when the 500 ms animation deadline has passed.
	 */
	private void animate(boolean forward) {
		for (int layer = layerCount - 1; layer >= 0; --layer) {
			if (forward) {
				++animFrames[layer];
				if (animFrames[layer] == frameCounts[layer]) {
					animFrames[layer] = 0;
				}
				// Shows the current frame's block of rows. Example: river water with 42 rows over
				// 3 frames starts at rows 0, 14 and 28.
				tileLayers[layer]
					.setView(
						0, 
						frameSizes[layer]
							/ frameCounts[layer]
							* animFrames[layer]
					);
				// On open levels the cache is rebuilt only when the frame changes.
				if (mode != 1) tileLayers[layer].rebuildCache(-cameraX, -cameraY);
			}
			int ofsx = 0;
			int ofsy = 0;
			// In caves the offsets follow the camera each call: layers 0 and 2 move at half its x
			// and layer 3 at a quarter, while layer 1 stays at 0, and the cache is rebuilt every
			// time.
			if (mode == 1) {
				// parallax scrolling of the cave layers
				switch (layer) {
					case 0:
						ofsx = cameraX / 2;
						break;
					case 2:
						ofsx = cameraX / 2;
						break;
					case 3:
						ofsx = cameraX / 4;
						break;
				}
				tileLayers[layer].setOffset(ofsx, ofsy);
				tileLayers[layer].rebuildCache(-cameraX, -cameraY);
			}
		}
	}
	
	private void updateObjects() {
		// Riding is decided before anything moves, so a berg carries a player who stood on it at
		// the start of the step. Rocks count as floor elsewhere but are never ridden.
		for (int i = objectCount - 1; i >= 0; --i) {
			if ((kind[i] == 1 || kind[i] == 0)
			&& parts[i][0].contains(player.posX, player.posY)) {
				riding[i] = true;
			} else {
				riding[i] = false;
			}
		}
		player.update();
		for (int i = objectCount - 1; i >= 0; --i) {
			updateObject(i);
		}
	}
	
	/**
	 * Adds the sprite to the engine; if construction throws, it prints the error and returns null.
	 */
	private Sprite newSprite(short[] image, int width, int height, int frameCount) {
		Sprite sprite = null;
		try {
			sprite = new Sprite(image, width, height, frameCount);
			GameData.engine.add(sprite);
		} catch (Exception err) {
			System.out.println(err);
		}
		
		return sprite;
	}
	
	/**
	 * type picks the tile sheet, height / frameCount gives the rows of one frame, and map indices
	 * are written straight into tileMap, so tileMap must exist and be at least as long as map.
	 */
	private TileLayer loadTiles(int type, byte[] map, int id, int columns, int height, int frameCount, int first) {
		TileLayer tiles = null;
		try {
			short[] image = null;
			switch (type) {
				case 0:
					image = GameData.waterSprites;
					break;
				case 1:
					image = GameData.landSprites;
					break;
				case 2:
					image = GameData.cave1Sprites;
					break;
				case 3:
					image = GameData.cave2Sprites;
					break;
				case 4:
					image = GameData.cave3Sprites;
					break;
				case 5:
					image = GameData.cave4Sprites;
					break;
				case 6:
					image = GameData.fallSprites;
					break;
				case 7:
					image = GameData.recessSprites;
					break;
			}
			tiles = new TileLayer(image, map, columns, height / frameCount, first);
			tiles.setView(0, 0);
			// every set tile gets the layer id in the collision map
			for (int i = map.length - 1; i >= 0; --i) {
				if (map[i] != 0) tileMap[i] = (byte) id;
			}
		} catch (Exception err) {
			System.out.println(err);
		}
		
		return tiles;
	}
	
	/**
	 * Objects are released before the cave groups, since icicles and geysers are held by
	 * layers[1]; the engine is emptied last.
	 */
	private void releaseAll() {
		GameData.engine.remove(marker);
		GameData.engine.remove(header);
		for (int i = objectCount - 1; i >= 0; --i) {
			releaseParts(i);
		}
		boundWidth = null;
		boundHeight = null;
		boundX = null;
		boundY = null;
		sliceCount = null;
		parts = null;
		frameIndex = null;
		frameStart = null;
		frameEnd = null;
		kind = null;
		state = null;
		facing = null;
		speed = null;
		riding = null;
		// Open levels keep their tile layers in the engine; caves keep them in four groups, which
		// is the cave loader's fixed layout.
		if (layers == null) {
			for (int i = 0; i < layerCount; ++i) {
				GameData.engine.remove(tileLayers[i]);
				tileLayers[i] = null;
			}
		} else {
			layers[0].remove(tileLayers[0]);
			layers[1].remove(tileLayers[1]);
			layers[2].remove(tileLayers[2]);
			layers[3].remove(tileLayers[3]);
			layers[0] = null;
			layers[1] = null;
			layers[2] = null;
			layers[3] = null;
			layers = null;
			tileLayers[0] = null;
			tileLayers[1] = null;
			tileLayers[2] = null;
			tileLayers[3] = null;
		}
		player.release();
		player = null;
		marker = null;
		header = null;
		tileLayers = null;
		tileMap = null;
		GameData.engine.releaseAll();
	}

	/**
	 * The level loads before the HUD is built. The time limit starts at construction,
	 * GameData.duration milliseconds from now.
	 */
	public PlayScreen(Display display, IceAge game) {
		super(game);
		
		this.display = display;
		this.pauseState = 0;
		this.leftHeld = false;
		this.rightHeld = false;
		this.upHeld = false;
		this.downHeld = false;
		
		// The level loads first, so the objects, player and map sizes exist before the first
		// update.
		this.loadLevel();
		
		// The four pause entries must keep this order, since commandAction maps the selected index
		// 0 to 3 to resume, options, help and main menu.
		this.pauseMenu = new List("Pause", List.IMPLICIT);
		this.pauseMenu.append("Zur\u00fcck zum Spiel", null);
		this.pauseMenu.append("Optionen", null);
		this.pauseMenu.append("Anleitung", null);
		this.pauseMenu.append("Hauptmen\u00fc", null);
		this.pauseMenu.setCommandListener(this);
		this.optionsMenu = new List("Optionen", List.MULTIPLE);
		this.optionsMenu.append("Sound", null);
		this.optionsMenu.append("Vibration", null);
		this.optionsMenu.addCommand(backCommand);
		this.optionsMenu.setCommandListener(this);
		this.helpForm = new Form("Anleitung");
		this.helpForm.append("Sammle so viele Eicheln wie m\u00f6glich bevor die Zeit vorbei ist. Pro Level gibt es eine Mindestzahl an Eicheln, die Du sammeln mu\u00dft.");
		this.helpForm.addCommand(backCommand);
		this.helpForm.setCommandListener(this);
		// First step after 50 ms and first animation frame after 500 ms.
		this.stepDeadline = System.currentTimeMillis() + 50;
		this.animationDeadline = System.currentTimeMillis() + 500;
		this.cameraX = 0;
		this.cameraY = 0;
		
		// Statusdisplay
		this.hud = new DrawableGroup();
		this.scoreOnesDigit = new Sprite(GameData.hudNumberSprites, 8, 8, 10);
		// HUD positions are relative to the hud group, which render draws at offset (16, 6).
		// Example: the ones digit lands at screen (44, 118).
		this.scoreOnesDigit.setPosition(32 - 4, 128 - 16);
		this.scoreOnesDigit.setFrame(0);
		this.hud.add(this.scoreOnesDigit);
		this.scoreTensDigit = new Sprite(GameData.hudNumberSprites, 8, 8, 10);
		this.scoreTensDigit.setPosition(32 - 12, 128 - 16);
		this.scoreTensDigit.setFrame(0);
		this.hud.add(this.scoreTensDigit);
		
		this.timerSecondsOnes = new Sprite(GameData.hudNumberSprites, 8, 8, 10);
		this.timerSecondsOnes.setPosition(80 + 4, 128 - 16);
		this.timerSecondsOnes.setFrame(0);
		this.hud.add(this.timerSecondsOnes);
		this.timerSecondsTens = new Sprite(GameData.hudNumberSprites, 8, 8, 10);
		this.timerSecondsTens.setPosition(80 - 3, 128 - 16);
		this.timerSecondsTens.setFrame(0);
		this.hud.add(this.timerSecondsTens);
		this.timerMinutesOnes = new Sprite(GameData.hudNumberSprites, 8, 8, 10);
		this.timerMinutesOnes.setPosition(80 - 12, 128 - 16);
		this.timerMinutesOnes.setFrame(0);
		this.hud.add(this.timerMinutesOnes);
		this.timerMinutesTens = new Sprite(GameData.hudNumberSprites, 8, 8, 10);
		this.timerMinutesTens.setPosition(80 - 19, 128 - 16);
		this.timerMinutesTens.setFrame(0);
		this.hud.add(this.timerMinutesTens);
		
		this.blinkCounter = 10;
		
		// The time limit starts here, after loading, so load time does not count.
		gameEndTime = System.currentTimeMillis() + GameData.duration;

		display.setCurrent(this);
	}
	
	public int nextScreen() {
		return exitCode;
	}
	
	/**
	 * Draws the terrain, background, objects, HUD and paused state.
	 */
	protected void render(Graphics graphics) {
		try {
			// Hintergrund
			graphics.setColor(0xf0f0f0);
			// Clears the whole 128 by 128 screen, then fills the centered 96 by 96 playfield in a
			// tint that depends on mode.
			graphics.fillRect(0, 0, 128, 128);
			
			if (mode == 1) {
				graphics.setColor(0xe8e8f8);
			} else {
				graphics.setColor(0xf0f0ff);
			}
			graphics.fillRect(16, 16, 96, 96);

			// The clip keeps map drawing inside the playfield; map point (x, y) appears at (x -
			// cameraX + 16, y - cameraY + 16).
			graphics.setClip(16, 16, 96, 96);
			
			DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);

			// Cave groups 3, 2 and 1 are drawn before the engine sprites and group 0 after them;
			// on open levels layers is null and only the engine draws.
			if (layers != null && layers[3] != null) layers[3].drawAll(
				graphics,
				-cameraX + 16, -cameraY + 16
			);

			if (layers != null && layers[2] != null) layers[2].drawAll(
				graphics,
				-cameraX + 16, -cameraY + 16
			);

			if (layers != null && layers[1] != null) layers[1].drawAll(
				graphics,
				-cameraX + 16, -cameraY + 16
			);
			
			// Spielfiguren
			GameData.engine.drawAll(
				graphics,
				-cameraX + 16,
				-cameraY + 16
			);

			if (layers != null && layers[0] != null) layers[0].drawAll(
				graphics,
				-cameraX + 16, -cameraY + 16
			);

			// The clip is reset so the HUD can draw below the playfield.
			graphics.setClip(0, 0, 128, 128);

			// HUD-Hintergrund
			dg.drawPixels(
				GameData.hudSprites, 
				true,
				0, 
				96,
				16,
				128 - 13,
				96,
				13,
				0,
				4444
			);
			
			// Eichel-Icon
			if (player.carryingAcorn) {
				// An 8 by 8 acorn icon at (60, 118) while the player carries an acorn.
				dg.drawPixels(
					GameData.hudAcornSprites,
					true,
					0,
					8, 
					60,
					128 - 13 + 3,
					8,
					8,
					0,
					4444
				);
			}
		
			hud.drawAll(graphics, 16, 6);
			
			// Pausenmenü
			if (pauseState == 1) {
				// The box is centered on the 128-pixel screen by halving the free space with a
				// right shift.
				int width = GameData.font.getSize() * "Pause".length() + 6;
				int height = GameData.font.getHeight() + 8;
				graphics.setColor(0xffffff);
				graphics.fillRect((128 - width) >> 1, (128 - height) >> 1, width, height);
				graphics.setColor(0x000000);
				graphics.drawRect((128 - width) >> 1, (128 - height) >> 1, width, height);
				graphics.drawString("Pause", 64, (128 - height + 4) >> 1, Graphics.TOP | Graphics.HCENTER);
			}
		} catch (Exception e) {
			System.out.println("GameScreen::draw() -> " + e);
		}
	}

	public void commandAction(Command cmd, Displayable disp) {
		// Dispatches on pauseState, not on cmd, so any command from the current displayable
		// triggers that state's action.
		switch (pauseState) {
			case 1: // Pause menu
				switch (pauseMenu.getSelectedIndex()) {
					case 0: // Zurück zum Spiel
						pauseState = 0;
						// Paused time is added to the deadline. Example: paused at 10000 ms and
						// resumed at 13000 ms pushes gameEndTime 3000 ms later.
						gameEndTime += System.currentTimeMillis() - pauseStartTime;
						display.setCurrent(this);
						break;
					case 1: // Optionen
						pauseState = 2;
						optionsMenu.setSelectedIndex(0, GameData.soundOn);
						optionsMenu.setSelectedIndex(1, GameData.vibrationOn);
						display.setCurrent(optionsMenu);
						break;
					case 2: // Anleitung
						pauseState = 3;
						// Replaces the form's only item with the same text before showing it.
						this.helpForm.delete(0);
						this.helpForm.append("Sammle so viele Eicheln wie m\u00f6glich bevor die Zeit vorbei ist. Pro Level gibt es eine Mindestzahl an Eicheln, die Du sammeln mu\u00dft.");
						display.setCurrent(this.helpForm);
						break;
					case 3: // Hauptmenü
						exitCode = 1;
						goNext();
						break;
				}
				break;
			case 2: // Optionen
				// Any command from the options list saves both checkboxes to GameData and returns
				// to the pause menu.
				boolean[] options = new boolean[2];
				optionsMenu.getSelectedFlags(options);
				GameData.soundOn = options[0];
				GameData.vibrationOn = options[1];
				pauseState = 1;
				display.setCurrent(pauseMenu);
				break;
			case 3: // Anleitung
				pauseState = 1;
				display.setCurrent(pauseMenu);
				break;
		}
	}
	
	protected void keyPressed(int keyCode) {
		int action = super.getGameAction(keyCode);
		
		// The red key leaves at once, in any pause state.
		if (keyCode == KeyDefinition.KEY_RED) {
			exitCode = 1;
			goNext();
		} else if ((keyCode == KeyDefinition.KEY_RIGHTSOFTKEY || keyCode == KeyDefinition.KEY_LEFTSOFTKEY || keyCode == KeyDefinition.KEY_GREEN) && pauseState != 1) {
			// soft keys open the pause menu
			pauseState = 1;
			pauseStartTime = System.currentTimeMillis();
			display.setCurrent(pauseMenu);
		} else if (keyCode == Canvas.KEY_NUM0) {
			if (pauseState == 1) {
				gameEndTime += System.currentTimeMillis() - pauseStartTime;
				pauseState = 0;
			} else {
				pauseStartTime = System.currentTimeMillis();
				pauseState = 1;
			}
		} else if (action == Canvas.LEFT) {
			leftHeld = true;
		} else if (action == Canvas.RIGHT) {
			rightHeld = true;
		} else if (action == Canvas.UP) {
			upHeld = true;
		} else if (action == Canvas.DOWN) {
			downHeld = true;
		}
	}
	
	protected void keyReleased(int keyCode) {
		int action = super.getGameAction(keyCode);
		if (action == Canvas.LEFT) {
			leftHeld = false;
		} else if (action == Canvas.RIGHT) {
			rightHeld = false;
		} else if (action == Canvas.UP) {
			upHeld = false;
		} else if (action == Canvas.DOWN) {
			downHeld = false;
		}
	}

	/**
	 * Releases the level through releaseAll and drops the menus and HUD sprites; the screen is
	 * unusable afterwards.
	 */
	public void cleanup() {
		releaseAll();
		pauseMenu = null;
		optionsMenu = null;
		helpForm = null;
		scoreOnesDigit = null;
		scoreTensDigit = null;
		timerSecondsOnes = null;
		timerSecondsTens = null;
		timerMinutesOnes = null;
		timerMinutesTens = null;
		hud = null;
	}

	/**
	 * Centers the camera on the player.
	 */
	private void updateCameraPosition() {
		// The target keeps the player 48 pixels (half the view) from the view's left and top,
		// clamped so the 96-pixel view stays inside the map.
		int newX = player.posX - 48;
		int newY = player.posY - 48;
		if (newX < 0) {
			newX = 0;
		} else if (newX > mapWidth - 96) {
			newX = mapWidth - 96;
		}
		if (newY < 0) {
			newY = 0;
		} else if (newY > mapHeight - 96) {
			newY = mapHeight - 96;
		}
		
		// Eases halfway to the target each step and snaps when within 2. Example: 0 toward 40 goes
		// 20, 30, 35, 37, 38, 39, then 40. Shifting a negative difference rounds down, so moving
		// left does not stall.
		cameraX += (newX - cameraX) >> 1;
		if (Math.abs(newX - cameraX) < 2) cameraX = newX;
		// Only open levels scroll vertically; in caves cameraY stays 0, which fits the 112-pixel
		// map height.
		if (mode == 0) {
			cameraY += (newY - cameraY) >> 1;
			if (Math.abs(newY - cameraY) < 2) cameraY = newY;
		}
		
		if (--blinkCounter == 0) blinkCounter = 10;
	}

	/**
	 * Updates the acorn count in the HUD.
	 */
	private void updateScoreDisplay() {
		// Example: 23 acorns gives tens 2 and ones 3; with fewer than 10 the tens digit is hidden.
		int tens = GameData.acornCount / 10;
		int ones = GameData.acornCount - (tens * 10);
		
		// Zehnerstelle ausblenden
		if (tens == 0) {
			scoreTensDigit.setVisible(false);
		} else {
			scoreTensDigit.setVisible(true);
			scoreTensDigit.setFrame(tens);
		}
		scoreOnesDigit.setFrame(ones);
	}

	/**
	 * Update the Timer display.
	 */
	private void updateTimerDisplay() {
		// Example: 125 seconds left shows minutes 0 and 2 and seconds 0 and 5, as 02:05.
		int secondsLeft = (int) ((gameEndTime - System.currentTimeMillis()) / 1000L);
		int minutes = secondsLeft / 60;
		int tens = (minutes / 10);
		int ones = minutes - (tens * 10);
		timerMinutesTens.setFrame(tens);
		timerMinutesOnes.setFrame(ones);
		
		secondsLeft = secondsLeft - (minutes * 60);
		tens = (secondsLeft / 10);
		ones = secondsLeft - (tens * 10);
		timerSecondsTens.setFrame(tens);
		timerSecondsOnes.setFrame(ones);
	}

	/**
	 * Advances the game unless it is paused.
	 */
	protected void update() {
		try {
			// The pause menu and its options and help (pauseState 1 to 3) freeze the game. When
			// time runs out, exitCode 8 ends the screen.
			if (pauseState == 0) {
				if (System.currentTimeMillis() > gameEndTime) {
					exitCode = 8;
					goNext();
				} else {
					// Steps are measured from when they run, so a late step pushes later steps
					// back and does not queue extra ones.
					if (System.currentTimeMillis() > stepDeadline) {
						stepDeadline = System.currentTimeMillis() + 50;
						updateCameraPosition();
						updateObjects();
					}
					// animate runs on every call; only the frame advance waits for the 500 ms
					// deadline.
					if (System.currentTimeMillis() > animationDeadline) {
						animationDeadline = System.currentTimeMillis() + 500;
						animate(true);
					} else {
						animate(false);
					}
					
					// Digits refresh on every running update, independent of the step timer.
					updateTimerDisplay();
					updateScoreDisplay();
				}
			}
		} catch (Exception e) {
			System.out.println("GameScreen::update -> " + e);
		}
	}
}
