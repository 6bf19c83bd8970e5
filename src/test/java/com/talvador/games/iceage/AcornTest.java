package com.talvador.games.iceage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Level 1 played with the arrow keys: over the first berg, the rocks and the second berg to the
 * marker, and back with the acorn. The play screen is ticked by its own update, so the keys meet
 * the ticks at known points.
 */
public class AcornTest {
	PlayScreen screen;
	Creature player;

	/** A berg covers (x, y) with room to spare for the ticks of a jump. */
	boolean covered(int x, int y) {
		return y >= 10 && y < 100 && !screen.isBlocked(x, y - 10) && !screen.isBlocked(x, y) && !screen.isBlocked(x, y + 10);
	}

	String toward(boolean marker, int x, int y) {
		for (int d = 8; d < 112; d += 8) {
			if (marker ? screen.isNearMarker(x, y - d) : screen.isNearHeader(x, y - d)) return "UP";
			if (marker ? screen.isNearMarker(x, y + d) : screen.isNearHeader(x, y + d)) return "DOWN";
		}
		return null;
	}

	String next() {
		int x = player.posX, y = player.posY;
		boolean rockRow = y >= 46 && y <= 82;
		if (!player.carryingAcorn) {
			if (x == 4 || x == 68 || x == 84) return "RIGHT";
			if (x == 20 && covered(36, y) || x == 36 && rockRow || x == 52 && covered(68, y)) return "RIGHT";
			if (x == 100) return toward(true, x, y);
		} else {
			if (x == 36 || x == 20 || x == 84) return "LEFT";
			if (x == 100 && covered(84, y) || x == 68 && rockRow || x == 52 && covered(36, y)) return "LEFT";
			if (x == 4) return toward(false, x, y);
		}
		return null;
	}

	@Test
	public void fetchesAndDeliversAnAcorn() throws Exception {
		Phone.start();
		Phone.menu();
		screen = Phone.play(1);
		player = (Creature) Phone.field(screen, "player");
		for (int t = 0; t < 2000 && GameData.acornCount == 0; t++) {
			String key = next();
			if (key != null)
				Phone.move(screen, key);
			else
				Phone.tick(screen);
		}
		assertEquals(1, GameData.acornCount);
		assertTrue(Phone.printed.toString(), Phone.printed.toString().endsWith(
			"vibra: 100% for 200 ms\nsound: tone sequence of 24 bytes, 1x\n"));
	}
}
