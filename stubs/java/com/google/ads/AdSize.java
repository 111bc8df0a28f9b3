/* Stand-in for the Google AdMob/DFP ads SDK, which no registry serves: no ad is ever served. */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize IAB_MRECT = new AdSize(300, 250);

	public AdSize(int width, int height) {
	}
}
