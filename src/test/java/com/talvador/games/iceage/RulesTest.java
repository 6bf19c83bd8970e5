/*
 * Runs one shared emulator, started once at the main menu with default settings, through the
 * game's rules. It covers level ends through the type-11 InfoScreen, the main menu built at levels
 * 1 and 2, and play screens where blocking points, knock-downs by water and geyser, and the icicle
 * are checked. Tests set GameData fields directly, and each play test ends with cleanup.
 */
package com.talvador.games.iceage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on, in one emulator left at the main menu. */
public class RulesTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.menu();
		assertTrue(GameData.soundOn && GameData.vibrationOn && GameData.level == 1 && GameData.score == 0);
	}

	/**
	 * Sets level and acorn count, builds the type-11 InfoScreen and returns the screen number it
	 * leads to; as the asserts show, GameData.level changes along the way.
	 */
	static int levelEnd(int level, int acorns) {
		GameData.level = level;
		GameData.acornCount = acorns;
		return new InfoScreen(11, 0, Phone.midlet).nextScreen();
	}

	@Test
	public void levelEndLeadsOnOrEndsTheGame() {
		// Four acorns at level 3 give 7 and level 4. Three acorns give 6 and level stays 3. Six
		// acorns at level 10 give 6 and level 1.
		assertEquals(7, levelEnd(3, 4));
		assertEquals(4, GameData.level);
		assertEquals(6, levelEnd(3, 3));
		assertEquals(3, GameData.level);
		assertEquals(6, levelEnd(10, 6));
		assertEquals(1, GameData.level);

		// With totalScore 500, building the screen with 4 acorns leaves score at 1000, while 6
		// acorns raise it to 1100.
		GameData.score = 1000;
		GameData.totalScore = 500;
		GameData.acornCount = 4;
		new InfoScreen(11, 0, Phone.midlet);
		assertEquals(1000, GameData.score);
		GameData.acornCount = 6;
		new InfoScreen(11, 0, Phone.midlet);
		assertEquals(1100, GameData.score);
	}

	/**
	 * Opens the entry, keeps the shown screen's title, then presses the left soft key so the menu
	 * is current again for the next choose.
	 */
	static String titleOf(String entry) throws Exception {
		Phone.choose(entry);
		Thread.sleep(100);
		Displayable shown = Phone.current();
		Phone.press("SOFT1");
		return shown.getTitle();
	}

	@Test
	public void menuEntriesMapWithAndWithoutWeiter() throws Exception {
		String[] entries = { "Highscore", "Anleitung", "\u00dcber", "Optionen" };
		for (int level = 1; level <= 2; level++) {
			GameData.level = level;
			// The menu is built directly, so the test waits for the current displayable to change
			// before reading the new List.
			Displayable before = Phone.current();
			new MainMenu(Phone.display(), Phone.midlet);
			Phone.until(() -> Phone.current() != before, 1000);
			List menu = (List) Phone.current();
			assertEquals(level == 1 ? 6 : 7, menu.size());
			for (String entry : entries)
				assertEquals(entry, titleOf(entry));
		}
	}

	@Test
	public void waterRocksAndBergs() throws Exception {
		PlayScreen screen = Phone.play(1);
		// On the level 1 map, these points pin which places block and which don't.
		assertTrue(screen.isBlocked(26, 50));
		assertFalse(screen.isBlocked(4, 50));
		assertFalse(screen.isBlocked(56, 60));
		assertFalse(screen.isBlocked(36, 95));
		assertTrue(screen.isBlocked(36, 50));
		assertEquals(0, screen.farTileInDirection(20, 95, Creature.RIGHT));
		assertEquals(1, screen.tileInDirection(20, 50, Creature.RIGHT));

		// player is read by reflection.
		Creature player = (Creature) Phone.field(screen, "player");
		player.moveTo(36, 95);
		Phone.tick(screen);
		// Placed at 36,95, one tick takes posY to 93.
		assertEquals(93, player.posY);
		screen.cleanup();

		screen = Phone.play(4);
		assertTrue(screen.isBlocked(92, 40));
		assertFalse(screen.isBlocked(92, 60));
		screen.cleanup();
	}

	@Test
	public void waterKnocksDownAndTheAcornGoesBackWithSoundAndVibrationWhenOn() throws Exception {
		PlayScreen screen = Phone.play(1);
		Creature player = (Creature) Phone.field(screen, "player");
		// Runs twice, first with sound and vibration on, then off, and the break ends it after the
		// off pass.
		for (boolean on = true;; on = false) {
			GameData.soundOn = on;
			GameData.vibrationOn = on;
			player.carryingAcorn = true;
			screen.setMarkerVisible(false);
			player.moveTo(20, 50);
			Phone.printed.reset();
			Phone.move(screen, "RIGHT");
			assertFalse(player.carryingAcorn);
			assertTrue((Boolean) Phone.field(screen, "markerVisible"));
			assertEquals(on ? "sound: tone sequence of 21 bytes, 1x\nvibra: 100% for 200 ms\n" : "",
				Phone.printed.toString());
			// Waits up to 30 ticks for posY to reach 32 before the next pass.
			for (int t = 0; t < 30 && player.posY != 32; t++)
				Phone.tick(screen);
			if (!on)
				break;
		}
		screen.cleanup();
	}

	@Test
	public void geyserJetKnocksDown() throws Exception {
		PlayScreen screen = Phone.play(5);
		Creature player = (Creature) Phone.field(screen, "player");
		while (player.posX < 64)
			Phone.move(screen, "RIGHT");
		assertTrue(player.posX <= 80);
		// Up to 100 ticks wait for the jet to move the player off row 69.
		for (int t = 0; t < 100 && player.posY == 69; t++)
			Phone.tick(screen);
		assertTrue(player.posY > 69);
		screen.cleanup();
	}

	@Test
	public void icicleShakesOnlyWithThePlayerNear() throws Exception {
		PlayScreen screen = Phone.play(5);
		Creature player = (Creature) Phone.field(screen, "player");
		// The same array is read after each tick, and state[4] non-zero means shaking.
		int[] state = (int[]) Phone.field(screen, "state");
		player.moveTo(60, 69);
		for (int t = 0; t < 100; t++) {
			Phone.tick(screen);
			assertEquals(0, state[4]);
		}
		// At x 60 it stays 0 for 100 ticks; at x 140 it must change within 100.
		player.moveTo(140, 69);
		for (int t = 0; t < 100 && state[4] == 0; t++)
			Phone.tick(screen);
		assertTrue(state[4] != 0);
		screen.cleanup();
	}
}
