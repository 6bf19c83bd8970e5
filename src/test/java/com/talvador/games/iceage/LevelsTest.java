/*
 * Plays every level briefly and requires the expected map size and nothing written to
 * Phone.printed, then walks the creature across the caves of levels 5 and 10. In level 5 it also
 * checks corner tile lookups past the map edge, that a cached tile layer draws the same pixels as
 * an uncached one, and that holding UP stops a move.
 */
package com.talvador.games.iceage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.talvador.games.nokia.TileLayer;

public class LevelsTest {
	@Test
	public void everyLevelLoadsItsMapsAndObjects() throws Exception {
		Phone.start();
		Phone.menu();
		// Expected map width per level, indexed by level minus one; every height must be 112, so
		// level 5 must give "192x112".
		int[] widths = { 112, 112, 136, 112, 192, 112, 136, 112, 112, 192 };
		for (int level = 1; level <= 10; level++) {
			// Reset per level, so the empty check afterwards covers only this level's ticks,
			// renders and cleanup.
			Phone.printed.reset();
			PlayScreen screen = Phone.play(level);
			for (int t = 0; t < 12; t++) {
				Phone.tick(screen);
				screen.render(Image.createImage(128, 128).getGraphics());
			}
			screen.cleanup();
			assertEquals("level " + level, widths[level - 1] + "x112", screen.mapWidth + "x" + screen.mapHeight);
			assertEquals("level " + level + " printed", "", Phone.printed.toString());
		}
	}

	@Test
	public void cavesDrawWithTheViewFollowingTheCreature() throws Exception {
		Phone.start();
		Phone.menu();
		// Geysers and icicles may knock the creature down on its way: no stand-in lines then.
		GameData.soundOn = false;
		GameData.vibrationOn = false;
		// Steps by five, so only levels 5 and 10 run.
		for (int level = 5; level <= 10; level += 5) {
			PlayScreen screen = Phone.play(level);
			Creature player = (Creature) Phone.field(screen, "player");
			Phone.printed.reset();
			// To the right end and back, a step at a time.
			for (int step = 0; step < 22; step++) {
				// Steps 0 to 10 place x at 12, 28, up to 172; steps 11 to 21 give 172 - 16 * (step
				// - 11), back from 172 to 12, with y fixed at 69.
				player.moveTo(step < 11 ? 12 + 16 * step : 172 - 16 * (step - 11), 69);
				for (int t = 0; t < 4; t++) {
					Phone.tick(screen);
					screen.render(Image.createImage(128, 128).getGraphics());
				}
			}
			screen.cleanup();
			assertEquals("level " + level + " printed", "", Phone.printed.toString());
		}
	}

	/**
	 * Fills the whole image before drawing so both calls start from the same background, then
	 * returns the 128 by 128 pixels row by row with a scan length of 128.
	 */
	static int[] pixels(TileLayer layer) {
		Image image = Image.createImage(128, 128);
		image.getGraphics().fillRect(0, 0, 128, 128);
		layer.draw(image.getGraphics(), 0, 0);
		int[] rgb = new int[128 * 128];
		image.getRGB(rgb, 0, 128, 0, 0, 128, 128);
		return rgb;
	}

	@Test
	public void inCavesTheCachedLayerScrollsAsTheOthersAndAHeldUpKeyStopsTheCreature() throws Exception {
		Phone.start();
		Phone.menu();
		PlayScreen screen = Phone.play(5);
		// Looking past the bottom right corner sees the corner.
		int x = screen.mapWidth - 4, y = screen.mapHeight - 4;
		// The tile found with direction -1 is taken as the corner; both lookups that point past
		// the right and bottom edges must return it.
		int corner = screen.tileInDirection(x, y, -1);
		assertEquals(corner, screen.farTileInDirection(x, y, Creature.RIGHT));
		assertEquals(corner, screen.tileInDirection(x, y, Creature.DOWN));

		Creature player = (Creature) Phone.field(screen, "player");
		Phone.tick(screen);
		player.moveTo(140, 69);
		Phone.tick(screen);
		// The fourth layer of tileLayers; its pixels drawn with the cache and after clearing
		// cached must match exactly.
		TileLayer back = ((TileLayer[]) Phone.field(screen, "tileLayers"))[3];
		int[] cached = pixels(back);
		back.cached = false;
		assertArrayEquals(pixels(back), cached);

		// Caves allow no move up: the creature stops at the end of its move and stands.
		Phone.key("RIGHT", true);
		Phone.tick(screen);
		Phone.key("RIGHT", false);
		Phone.key("UP", true);
		for (int t = 0; t < 12; t++)
			Phone.tick(screen);
		Phone.key("UP", false);
		// The frame must stay below 9 and y must stay at 69, the row the creature was placed on.
		assertTrue((Integer) Phone.field(player, "frame") < 9);
		assertEquals(69, player.posY);
		screen.cleanup();
	}
}
