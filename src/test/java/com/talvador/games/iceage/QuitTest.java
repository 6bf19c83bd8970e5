/*
 * Checks that both ways of ending the MIDlet save the score: choosing Beenden from the main menu,
 * and the emulator calling destroyApp after a restart. Each time, the score set just before is
 * read back as the first int of record 1 in the record store "rms", which must already exist.
 */
package com.talvador.games.iceage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {
	@Test
	public void beendenSavesTheRecordsAndEndsTheMIDlet() throws Exception {
		Phone.start();
		Phone.menu();
		GameData.score = 1234;
		Phone.choose("Beenden");
		// This waits up to 2 s for the MIDlet that Beenden ended to stop being the current one,
		// and fails if it is still current.
		assertTrue(Phone.until(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet, 2000));
		RecordStore store = RecordStore.openRecordStore("rms", false);
		assertEquals(1234, new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt());
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());

		// The phone itself ends the MIDlet: the records are saved as well.
		Phone.restart();
		Phone.menu();
		GameData.score = 4321;
		MIDletBridge.getMIDletAccess(Phone.midlet).destroyApp(true);
		store = RecordStore.openRecordStore("rms", false);
		assertEquals(4321, new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt());
	}
}
