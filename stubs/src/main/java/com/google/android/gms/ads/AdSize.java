// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what this app calls.
package com.google.android.gms.ads;

/**
 * The size of a banner.
 */
public class AdSize {
	/**
	 * As wide as the screen, as high as the screen's size calls for.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}
