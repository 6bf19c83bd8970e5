/*
 * Starts the phone once for the class and keeps its menu List; each test picks an entry, reads
 * what it shows, leaves with SOFT1 and requires that very List to come back.
 */
package com.talvador.games.iceage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/** The menu entries that show a screen of their own, each left with Back. */
public class MenuTest {
	static List menu;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		menu = Phone.menu();
	}

	/**
	 * Joins the form's title and the text of its first item, which must be a StringItem, with ":
	 * ", giving "Highscore: 4200 Punkte" for a score of 4200.
	 */
	static String shown(String entry) throws Exception {
		Phone.choose(entry);
		Form form = (Form) Phone.await(Form.class, 1000);
		String text = form.getTitle() + ": " + ((StringItem) form.get(0)).getText();
		Phone.press("SOFT1");
		assertSame(menu, Phone.await(List.class, 1000));
		return text;
	}

	@Test
	public void highscoreShowsTheBestScore() throws Exception {
		GameData.score = 4200;
		assertEquals("Highscore: 4200 Punkte", shown("Highscore"));
	}

	@Test
	public void anleitungShowsTheHelp() throws Exception {
		assertTrue(shown("Anleitung").startsWith("Anleitung: Sammle so viele Eicheln"));
	}

	@Test
	public void ueberShowsTheAbout() throws Exception {
		assertTrue(shown("\u00dcber").startsWith("\u00dcber: Copyright"));
	}

	@Test
	public void optionenTurnsSoundAndVibrationOnAndOff() throws Exception {
		// Starting flags of sound on and vibration off, so the options list must first read {true,
		// false}.
		GameData.soundOn = true;
		GameData.vibrationOn = false;
		Phone.choose("Optionen");
		List options = (List) Phone.await(List.class, 1000);
		boolean[] flags = new boolean[2];
		options.getSelectedFlags(flags);
		assertArrayEquals(new boolean[] { true, false }, flags);
		Phone.press("SELECT");
		options.getSelectedFlags(flags);
		// Rejects only the unchanged {true, false}: toggling the first entry gives {false, false},
		// toggling the second gives {true, true}, and both pass.
		assertTrue(!flags[0] || flags[1]);
		Phone.press("SOFT1");
		assertSame(menu, Phone.await(List.class, 1000));
		// Back must write the list's flags into GameData.
		assertArrayEquals(flags, new boolean[] { GameData.soundOn, GameData.vibrationOn });
	}
}
