// Stand-in for Nokia's sound API, which no registry serves.
package com.nokia.mid.sound;

public interface SoundListener {
	void soundStateChanged(Sound sound, int event);
}
