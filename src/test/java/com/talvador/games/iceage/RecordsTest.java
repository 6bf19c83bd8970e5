/*
 * Sets level, score, sound and vibration, then quits through Beenden. It resets all four to their
 * starting values and restarts, then checks that each value came back: Weiter and level 6 in the
 * menu, the Highscore form's first item, and the two flags in the Optionen list.
 */
package com.talvador.games.iceage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** What Beenden saved is what the next start reads, and the menu shows it. */
public class RecordsTest {
	@Test
	public void recordsLastToTheNextRun() throws Exception {
		Phone.start();
		Phone.await(IntroScreen.class, 2000);
		GameData.level = 6;
		GameData.score = 2500;
		GameData.soundOn = false;
		GameData.vibrationOn = true;
		Phone.menu();
		Phone.choose("Beenden");
		Phone.until(() -> GameData.engine == null, 2000);
		// Resetting before the restart means the later checks pass only if the values are read
		// back from storage.
		GameData.level = 1;
		GameData.score = 0;
		GameData.soundOn = true;
		GameData.vibrationOn = false;
		Phone.restart();
		List menu = Phone.menu();
		assertEquals("Weiter", menu.getString(1));
		assertEquals(6, GameData.level);
		Phone.choose("Highscore");
		assertEquals("2500 Punkte", ((StringItem) ((Form) Phone.await(Form.class, 1000)).get(0)).getText());
		Phone.press("SOFT1");
		Phone.await(List.class, 1000);
		Phone.choose("Optionen");
		boolean[] flags = new boolean[2];
		((List) Phone.await(List.class, 1000)).getSelectedFlags(flags);
		assertArrayEquals(new boolean[] { false, true }, flags);
	}
}
