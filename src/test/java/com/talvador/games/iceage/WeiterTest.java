package com.talvador.games.iceage;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class WeiterTest {
	@Test
	public void weiterPlaysOnAtTheSavedLevel() throws Exception {
		Phone.start();
		Phone.menu();
		GameData.level = 3;
		// The emulator ends the running MIDlet, which saves the level, and starts it again.
		Phone.restart();
		List menu = Phone.menu();
		assertEquals("Weiter", menu.getString(1));
		Phone.choose("Weiter");
		Phone.await(InfoScreen.class, 1000);
		assertEquals(3, GameData.level);
		PlayScreen play = (PlayScreen) Phone.await(PlayScreen.class, 6000);
		assertEquals(136, play.mapWidth);
	}
}
