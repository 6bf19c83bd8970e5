/*
 * Sets level 4 and chooses "Spiel starten", then requires an intro InfoScreen with nextScreen 5,
 * level reset to 1 with 8 target acorns, and a 112-wide play screen with no acorns.
 */
package com.talvador.games.iceage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
	@Test
	public void spielStartenPlaysLevelOneAfterItsIntro() throws Exception {
		Phone.start();
		Phone.menu();
		GameData.level = 4;
		Phone.choose("Spiel starten");
		InfoScreen intro = (InfoScreen) Phone.await(InfoScreen.class, 1000);
		assertEquals(5, intro.nextScreen());
		assertEquals(1, GameData.level);
		assertEquals(8, GameData.targetAcorns);
		assertTrue(Phone.until(() -> Phone.current() != intro, 5000));
		PlayScreen play = (PlayScreen) Phone.await(PlayScreen.class, 1000);
		assertEquals(112, play.mapWidth);
		assertEquals(0, GameData.acornCount);
	}
}
