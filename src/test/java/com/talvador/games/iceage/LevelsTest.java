package com.talvador.games.iceage;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LevelsTest {
	@Test
	public void everyLevelLoadsItsMapsAndObjects() throws Exception {
		Phone.start();
		Phone.menu();
		int[] widths = { 112, 112, 136, 112, 192, 112, 136, 112, 112, 192 };
		PrintStream out = System.out;
		for (int level = 1; level <= 10; level++) {
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			System.setOut(new PrintStream(printed, true));
			try {
				GameData.level = level;
				new InfoScreen(5, 0, Phone.midlet);
				PlayScreen screen = new PlayScreen(Phone.display(), Phone.midlet);
				for (int t = 0; t < 12; t++) {
					Thread.sleep(55);
					screen.update2();
					screen.render(Image.createImage(128, 128).getGraphics());
				}
				screen.cleanup();
				assertEquals("level " + level, widths[level - 1] + "x112", screen.mapWidth + "x" + screen.mapHeight);
			} finally {
				System.setOut(out);
			}
			assertEquals("level " + level + " printed", "", printed.toString());
		}
	}
}
