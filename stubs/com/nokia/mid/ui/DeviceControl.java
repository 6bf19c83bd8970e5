// Stand-in for Nokia's UI API, which no registry serves: the device has no motor here, so it
// prints what it would vibrate.
package com.nokia.mid.ui;

public class DeviceControl {
	public static void startVibra(int freq, long duration)
	{
		System.out.println("vibra: " + freq + "% for " + duration + " ms");
	}
}
