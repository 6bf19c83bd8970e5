/*
 * Starts the MIDlet and follows its first screens: an IntroScreen drawing the credits sprites,
 * then one drawing the title sprites within 5 s, then the main menu List whose first entry is
 * Spiel starten.
 */
package com.talvador.games.iceage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {
	@Test
	public void showsCreditsThenTitleThenMenu() throws Exception {
		Phone.start();
		IntroScreen credits = (IntroScreen) Phone.await(IntroScreen.class, 2000);
		assertSame(GameData.creditsSprites, credits.pixels);
		assertTrue(Phone.until(() -> Phone.current() instanceof IntroScreen
			&& ((IntroScreen) Phone.current()).pixels == GameData.titleSprites, 5000));
		List menu = (List) Phone.await(List.class, 5000);
		assertEquals("Spiel starten", menu.getString(0));
	}
}
