package com.talvador.games.iceage;

import java.lang.reflect.Field;
import java.util.Enumeration;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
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

	static IceAge start() throws Exception {
		Headless.main(new String[] { "--device", "org/microemu/device/default/iceage.xml",
			"--rms", "memory", "--appclassloader", "system", IceAge.class.getName() });
		midlet = (IceAge) MIDletBridge.getCurrentMIDlet();
		return midlet;
	}

	static Display display() {
		return Display.getDisplay(midlet);
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** Waits up to ms for a displayable of the type to be current, and returns it. */
	static Displayable await(Class type, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!type.isInstance(current()) && System.currentTimeMillis() < end)
			Thread.sleep(20);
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

	static void press(String name) {
		key(name, true);
		key(name, false);
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
