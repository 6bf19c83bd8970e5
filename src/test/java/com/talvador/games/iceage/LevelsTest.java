package com.talvador.games.iceage;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LevelsTest {
	@Test
	public void everyLevelLoadsItsMapsAndObjects() throws Exception {
		Phone.start();
		Phone.menu();
		int[] widths = { 112, 112, 136, 112, 192, 112, 136, 112, 112, 192 };
		for (int level = 1; level <= 10; level++) {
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
		for (int level = 5; level <= 10; level += 5) {
			PlayScreen screen = Phone.play(level);
			Creature player = (Creature) Phone.field(screen, "player");
			Phone.printed.reset();
			// To the right end and back, a step at a time.
			for (int step = 0; step < 22; step++) {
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
}
