package com.talvador.games.iceage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The MIDlet in the headless emulator, started with the README's device and class loader, and
 * its buttons pressed the way the emulator's window presses them.
 */
class Phone {
	static IceAge midlet;
	/** What the game and the stand-ins print from the start on. */
	static ByteArrayOutputStream printed = new ByteArrayOutputStream();

	static IceAge start() throws Exception {
		Headless.main(new String[] { "--device", "org/microemu/device/default/iceage.xml",
			"--rms", "memory", "--appclassloader", "system", IceAge.class.getName() });
		System.setOut(new PrintStream(printed, true));
		midlet = (IceAge) MIDletBridge.getCurrentMIDlet();
		return midlet;
	}

	/** Starts the MIDlet again in the same emulator, as its next run. */
	static void restart() {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		midlet = (IceAge) MIDletBridge.getCurrentMIDlet();
	}

	/** From the credits screen, the soft key goes to the main menu. */
	static List menu() throws Exception {
		await(IntroScreen.class, 2000);
		press("SOFT1");
		return (List) await(List.class, 2000);
	}

	/** Moves the list's selection to the entry, as the arrow keys do, and selects it. */
	static void choose(String entry) throws Exception {
		List list = (List) current();
		int target = 0;
		while (!list.getString(target).equals(entry))
			target++;
		while (list.getSelectedIndex() != target)
			press(list.getSelectedIndex() < target ? "DOWN" : "UP");
		press("SELECT");
	}

	static Display display() {
		return Display.getDisplay(midlet);
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** Waits up to ms for the condition. */
	static boolean until(BooleanSupplier condition, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		return condition.getAsBoolean();
	}

	/** Waits up to ms for a displayable of the type to be current, and returns it. */
	static Displayable await(Class type, long ms) throws InterruptedException {
		until(() -> type.isInstance(current()), ms);
		return current();
	}

	static void key(String name, boolean down) {
		J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
			J2SEButton b = (J2SEButton) e.nextElement();
			if (b.getName().equals(name)) {
				if (down)
					input.buttonPressed(b, '\0');
				else
					input.buttonReleased(b, '\0');
				return;
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** A key pressed and released, and the time the emulator takes to hand both on. */
	static void press(String name) throws InterruptedException {
		key(name, true);
		key(name, false);
		Thread.sleep(100);
	}

	/** Builds the level's play screen as the get-ready screen's goNext does. */
	static PlayScreen play(int level) throws InterruptedException {
		GameData.level = level;
		// The get-ready screen sets the level's time, as it does before every level.
		new InfoScreen(5, 0, midlet);
		PlayScreen screen = new PlayScreen(display(), midlet);
		until(() -> current() == screen, 1000);
		return screen;
	}

	/** One tick of the play screen's own update, with its 50 ms gone by. */
	static void tick(PlayScreen screen) throws InterruptedException {
		Thread.sleep(55);
		screen.update();
	}

	/** One move: the key is read on the first tick and the move cycle ends on the fourth. */
	static void move(PlayScreen screen, String key) throws InterruptedException {
		key(key, true);
		tick(screen);
		key(key, false);
		for (int t = 0; t < 3; t++)
			tick(screen);
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
