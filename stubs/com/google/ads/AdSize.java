// Stand-in for the ad service's banner size (com.google.ads), which no registry serves: only the
// member this app uses. It holds the banner's size in dp.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
