/*
 * Plays a list of tones one after another. Whenever the current Sound reports event 1, the next
 * entry of the parallel types and lengths arrays becomes a new Sound that plays once. index is the
 * entry playing now.
 */
package com.talvador.games.nokia;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

public class SoundPlayer implements SoundListener {
	Sound sound = new Sound(0,1L);
	int[] types;
	int[] lengths;
	int index;

	public SoundPlayer()
	{
		sound.setSoundListener(this);
	}

	public void soundStateChanged(Sound s,int event)
	{
		// previous tone stopped: play the next one
		if(event == 1)
		{
			++index;
			// Playback stops once index reaches types.length, so lengths must be at least as long
			// as types.
			if(index < types.length)
			{
				sound.release();
				sound = null;
				sound = new Sound(types[index],lengths[index]);
				sound.setSoundListener(this);
				sound.play(1);
			}
		}
	}
}
