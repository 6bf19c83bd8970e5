/*
 * Starts a game from the menu and waits out the level's time limit without moving, then follows
 * the screens that come next: an InfoScreen whose nextScreen is 11, another InfoScreen,
 * IntroScreens with the end, over and title pixel arrays in turn, and at last the menu List, with
 * the level back at 1.
 */
package com.talvador.games.iceage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** Level 1 left to its three minutes with no acorn: too few, so the game is over. */
public class LevelEndTest {
	/**
	 * Compares the pixel array by reference, so this holds only while the IntroScreen shows that
	 * very GameData array.
	 */
	static boolean showing(short[] art) {
		return Phone.current() instanceof IntroScreen && ((IntroScreen) Phone.current()).pixels == art;
	}

	@Test
	public void timeUpCountsTheAcornsThenEndsTheGame() throws Exception {
		Phone.start();
		Phone.menu();
		Phone.choose("Spiel starten");
		Phone.await(PlayScreen.class, 6000);
		// The limit is three minutes plus two seconds of slack for the count screen to appear.
		InfoScreen count = (InfoScreen) Phone.await(InfoScreen.class, 3 * 60 * 1000 + 2000);
		assertEquals(11, count.nextScreen());
		assertTrue(Phone.until(() -> Phone.current() != count, 5000));
		assertTrue(Phone.current() instanceof InfoScreen);
		assertTrue(Phone.until(() -> showing(GameData.endSprites), 5000));
		assertTrue(Phone.until(() -> showing(GameData.overSprites), 5000));
		assertTrue(Phone.until(() -> showing(GameData.titleSprites), 5000));
		Phone.await(List.class, 5000);
		assertEquals(1, GameData.level);
	}
}
