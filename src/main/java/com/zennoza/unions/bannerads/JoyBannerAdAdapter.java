/*
 * Declares the banner life cycle that an implementation provides: init at a position for an ad
 * type, show, close, release, and a query for whether the banner is showing.
 */
package com.zennoza.unions.bannerads;

import android.app.Activity;

import com.zennoza.unions.JoyBannerAdPosition;

public abstract class JoyBannerAdAdapter {
	/**
	 * "window" hosts the banner in a window of its own; any other value puts it in the content view.
	 */
	public String defaultBannerViewType = "view";

	public abstract boolean getShowState();

	public abstract void initBannerAd(Activity activity, JoyBannerAdPosition joyBannerAdPosition, String type);

	public abstract void releaseBannerAd();

	public abstract void closeBannerAd();

	public abstract void showBannerAd();
}
