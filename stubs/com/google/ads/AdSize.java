// Stand-in for the AdMob SDK's AdSize: the banner size that an AdView is made with.
package com.google.ads;

public final class AdSize {
	/**
	 * AdMob also defines other sizes, each with set dimensions.
	 */
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
