// Stand-in for Nokia's sound API, which no registry serves: the device has no speaker here, so
// play prints what it would play.
package com.nokia.mid.sound;

public class Sound {
	public static final int FORMAT_TONE = 1;

	private final String what;

	public Sound(int freq, long duration)
	{
		what = "tone " + freq + " Hz, " + duration + " ms";
	}

	public Sound(byte[] data, int type)
	{
		what = "tone sequence of " + data.length + " bytes";
	}

	public void play(int loop)
	{
		System.out.println("sound: " + what + ", " + loop + "x");
	}

	public void release()
	{
	}

	public void setSoundListener(SoundListener listener)
	{
	}
}
