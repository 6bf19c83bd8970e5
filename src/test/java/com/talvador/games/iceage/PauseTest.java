/*
 * Starts level 1 through the menu and checks that time spent paused pushes gameEndTime forward, by
 * the Pause list or by two presses of "0", and that a MIDlet pause and resume keeps the play
 * screen. From the Pause list, Optionen and Anleitung return to it without moving the first berg,
 * while Hauptmenü or RED end on the over screen.
 */
package com.talvador.games.iceage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.talvador.games.nokia.Sprite;

public class PauseTest {
	PlayScreen screen;

	/**
	 * Read by reflection; a later value at least the pause length larger shows the paused time was
	 * not counted.
	 */
	long endTime() throws Exception {
		return (Long) Phone.field(screen, "gameEndTime");
	}

	/**
	 * Waits up to six seconds because an intro screen comes before play.
	 */
	PlayScreen play() throws Exception {
		Phone.menu();
		Phone.choose("Spiel starten");
		return (PlayScreen) Phone.await(PlayScreen.class, 6000);
	}

	@Test
	public void pausesWithoutCountingTheTimeAndLeavesTheLevel() throws Exception {
		Phone.start();
		screen = play();
		long end = endTime();
		Phone.press("SOFT2");
		List pause = (List) Phone.await(List.class, 1000);
		assertEquals("Pause", pause.getTitle());
		Thread.sleep(500);
		Phone.choose("Zur\u00fcck zum Spiel");
		assertSame(screen, Phone.await(PlayScreen.class, 1000));
		assertTrue(endTime() >= end + 500);

		// The phone pauses the MIDlet, for a call say, and resumes it: the level goes on.
		MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
		MIDletBridge.getMIDletAccess(Phone.midlet).startApp();
		// until must give false: the play screen stays current through the half second after
		// resume.
		assertFalse(Phone.until(() -> Phone.current() != screen, 500));

		end = endTime();
		// The first press pauses and the second resumes, with the play screen still current in
		// between.
		Phone.press("0");
		Thread.sleep(500);
		assertSame(screen, Phone.current());
		Phone.press("0");
		assertTrue(endTime() >= end + 500);

		Phone.press("GREEN");
		assertSame(pause, Phone.await(List.class, 1000));
		// The berg's y is kept before the submenus and must be the same after, so nothing moved it
		// while they showed.
		Sprite berg = ((Sprite[][]) Phone.field(screen, "parts"))[0][0];
		int y = berg.getY();
		Phone.choose("Optionen");
		assertEquals("Optionen", ((List) Phone.await(List.class, 1000)).getTitle());
		Phone.press("SOFT1");
		Phone.choose("Anleitung");
		assertEquals("Anleitung", Phone.await(Form.class, 1000).getTitle());
		Phone.press("SOFT1");
		assertSame(pause, Phone.await(List.class, 1000));
		assertEquals(y, berg.getY());
		Phone.choose("Hauptmen\u00fc");
		IntroScreen over = (IntroScreen) Phone.await(IntroScreen.class, 1000);
		assertSame(GameData.overSprites, over.pixels);

		screen = play();
		Phone.press("RED");
		over = (IntroScreen) Phone.await(IntroScreen.class, 1000);
		assertSame(GameData.overSprites, over.pixels);
	}
}
