/*
 * Shows one Admob banner over an activity. initBannerAd reads the ad id and tuning values from
 * JoyPropertyConfig, then builds the ad view either inside the activity's content or in a separate
 * application window, chosen by defaultBannerViewType. Each build starts a Timer that reloads the
 * ad on the UI thread. Visibility is driven by flags: showBannerAd records that the caller wants
 * the banner, and setShow reveals it only once an ad has arrived, otherwise onReceiveAd finishes
 * the pending show. When the ad opens its full screen the banner is hidden and a countdown may
 * bring it back.
 */
package com.zennoza.unions.bannerads;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zennoza.unions.JoyBannerAdPosition;
import com.zennoza.unions.mix.JoyPropertyConfig;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class JoyBannerAdAdmob extends JoyBannerAdAdapter {

	private final static String TAG = "JoyBannerAdAdmob";
	// Admob
	private String mAdmobId = null;
	/**
	 * Reload period in ms; config can only raise it, so it never drops below 300000.
	 */
	private int mIntervalTime = 300000;
	/**
	 * Delay in ms before a banner hidden by onPresentScreen is shown again; like the interval,
	 * config only replaces it with a larger value.
	 */
	private int mReviewTime = 90000;

	/**
	 * Set once a builder has attached the view and started the timer; showBannerAd does nothing
	 * before that, and initBannerAd uses it to skip a repeat init.
	 */
	private boolean mInitComplete = false;

	private Activity mActivity = null;

	// Show Banner
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams wmParams = null;
	/**
	 * Mirrors the last value passed to setShow, updated before the posted UI change has run.
	 */
	private boolean mbShow = false;
	/**
	 * RequestTask runs on this timer's background thread, which is why request() posts to the UI
	 * thread.
	 */
	private Timer timer = null;
	/**
	 * Set by the first received ad and never cleared in this class; setShow(true) reveals the
	 * banner only after it is set.
	 */
	private boolean mRequestDone = false;
	/**
	 * Pending-show marker: set when a show is asked before any ad loaded, consumed by onReceiveAd;
	 * while true, initBannerAd also skips its early return.
	 */
	private boolean mHaveShowBanner = false;
	/**
	 * Container built by initUi and added to the activity's content view.
	 */
	private RelativeLayout mFinalLayout = null;
	/**
	 * Container built by initWindowUi and added to the WindowManager.
	 */
	private RelativeLayout mLayout = null;
	private Drawable mDrawable = null;
	private AdView mAdView = null;
	/**
	 * The caller's wish to show, set by showBannerAd and cleared by closeBannerAd; onReceiveAd and
	 * the review countdown check it so they never reveal a banner the caller closed.
	 */
	private boolean mCanShow = false;
	JoyBannerAdPosition mPosition = JoyBannerAdPosition.POS_LEFT_TOP;
	private String mBannerType = "start";
	/**
	 * Filled from display metrics in initBannerAd before either builder runs.
	 */
	int mScreenWidth = 0;
	int mScreenHeight = 0;
	private boolean mOneTime = false;
	private int mNeedShowSprinkele = 0;
	/**
	 * Reported by getShowState; set inside setShow's UI runnables and also directly by close and
	 * release.
	 */
	private boolean mShowNow = false;

	/**
	 * Close size level, read from "admob_close_sizelevel"; default value is 2.
	 */
	private int mAdmobCloseSizeLevel = 2;
	/**
	 * Pixel offsets from admob_close_hShift and admob_close_vShift; initUi applies them as margins
	 * from the anchored edge, initWindowUi does not use them.
	 */
	private int mHShift = 0;
	private int mVShift = 0;

	/**
	 * Creates views and calls addContentView, so it has to run on the UI thread; initBannerAd
	 * calls it directly, which puts that requirement on initBannerAd's callers.
	 */
	private void initUi() {
		Log.i(TAG, "layout init");
		mAdView = new AdView(mActivity, AdSize.BANNER, mAdmobId);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onDismissScreen(Ad arg0) {

			}

			@Override
			public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {

			}

			@Override
			public void onLeaveApplication(Ad arg0) {

			}

			@Override
			public void onPresentScreen(Ad arg0) {
				// Hides the banner while the ad's full screen is open and starts the mReviewTime
				// countdown that may show it again.
				setShow(false);
				StartReviewTimer();
			}

			@Override
			public void onReceiveAd(Ad arg0) {
				Log.i(TAG, "request success");
				// Every successful load lands here; a show requested before the first load is
				// completed now if the caller still wants it.
				mRequestDone = true;
				mNeedShowSprinkele = 1;
				Log.i(TAG, "" + mHaveShowBanner + mCanShow);
				if (mHaveShowBanner && mCanShow) {
					mShowNow = true;
					showBannerAd();
					// Cleared after the show call; since mRequestDone is now true, setShow's
					// runnable will not set it again.
					mHaveShowBanner = false;
				}
			}
		});
		// Buckets the shorter screen side: 600 gives 320, 700 gives 640, 730 gives 430, 800 gives
		// 320, 1080 or more gives 960, below 552 unchanged. The layout params below take their
		// size from density instead.
		int bannerWidth = mScreenWidth < mScreenHeight ? mScreenWidth
				: mScreenHeight;
		if ((bannerWidth >= 552) && (bannerWidth < 640)) {
			bannerWidth = 320;
		}

		if ((bannerWidth >= 640) && (bannerWidth <= 720)) {
			bannerWidth = 640;
		}
		if ((bannerWidth > 720) && (bannerWidth <= 740)) {
			bannerWidth = 430;
		}
		if ((bannerWidth > 740) && (bannerWidth < 1080)) {
			bannerWidth = 320;
		}
		if ((bannerWidth >= 1080)) {
			bannerWidth = 960;
		}
		// Banner is 320x50 dp converted to pixels, e.g. density 2.0 gives 640x100 px; prm sizes
		// the AdView inside the container, prm2 sizes and places the container.
		float density = mActivity.getResources().getDisplayMetrics().density;
		Log.i(TAG, density + " " + "asdaasdasdasd");
		FrameLayout.LayoutParams prm = new FrameLayout.LayoutParams(
				(int) (320 * density), (int) (50 * density));
		FrameLayout.LayoutParams prm2 = new FrameLayout.LayoutParams(
				(int) (320 * density), (int) (50 * density));
		Log.i(TAG, "tmpBannerWidth " + bannerWidth);
		Log.i(TAG, "mScreenWidth " + mScreenWidth);
		Log.i(TAG, "mScreenHeight " + mScreenHeight);
		// Anchors the container at mPosition with margins away from that edge, e.g.
		// POS_RIGHT_BOTTOM with shifts 10 and 20 leaves 10 px to the right and 20 px below.
		switch (mPosition) {
		case POS_LEFT_TOP: {
			prm2.gravity = Gravity.TOP | Gravity.LEFT;
			prm2.leftMargin = mHShift;
			prm2.topMargin = mVShift;
			break;
		}
		case POS_MID_TOP: {
			prm2.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			prm2.leftMargin = mHShift;
			prm2.topMargin = mVShift;
			break;
		}
		case POS_RIGHT_TOP: {
			prm2.gravity = Gravity.TOP | Gravity.RIGHT;
			prm2.rightMargin = mHShift;
			prm2.topMargin = mVShift;
			break;
		}
		case POS_LEFT_MID: {
			prm2.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			prm2.leftMargin = mHShift;
			prm2.topMargin = mVShift;
			break;
		}
		case POS_MID_MID: {
			prm2.gravity = Gravity.CENTER;
			prm2.leftMargin = mHShift;
			prm2.topMargin = mVShift;
			break;
		}
		case POS_MID_RIGHT: {
			prm2.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			prm2.rightMargin = mHShift;
			prm2.topMargin = mVShift;
			break;
		}
		case POS_LEFT_BOTTOM: {
			prm2.gravity = Gravity.BOTTOM | Gravity.LEFT;
			prm2.leftMargin = mHShift;
			prm2.bottomMargin = mVShift;
			break;
		}
		case POS_MID_BOTTOM: {
			prm2.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			prm2.leftMargin = mHShift;
			prm2.bottomMargin = mVShift;
			break;
		}
		case POS_RIGHT_BOTTOM: {
			prm2.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			prm2.rightMargin = mHShift;
			prm2.bottomMargin = mVShift;
			break;
		}
		default: {
			prm2.gravity = Gravity.TOP | Gravity.LEFT;
			prm2.rightMargin = mHShift;
			prm2.bottomMargin = mVShift;
			break;
		}
		}
		mFinalLayout = new RelativeLayout(mActivity);
		mFinalLayout.removeAllViewsInLayout();
		mFinalLayout.addView(mAdView, prm);
		Log.i(TAG, mActivity.toString());
		// addContentView places the container over the activity's existing content rather than
		// replacing it.
		mActivity.addContentView(mFinalLayout, prm2);
		// First load fires after 1 s, then every mIntervalTime ms; the container stays GONE until
		// setShow(true) runs after an ad has arrived.
		mInitComplete = true;
		timer = new Timer();
		timer.schedule(new RequestTask(), 1000, mIntervalTime);
		mFinalLayout.setVisibility(View.GONE);
		Log.i(TAG, "init end");
	}

	/**
	 * Same flow as initUi, but the banner lives in its own application window so it floats above
	 * the activity content; hShift and vShift are not applied here.
	 */
	private void initWindowUi() {
		Log.i(TAG, "window init");
		mAdView = new AdView(mActivity, AdSize.BANNER, mAdmobId);
		mAdView.setAdListener(new AdListener() {

			@Override
			public void onDismissScreen(Ad arg0) {

			}

			@Override
			public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {

			}

			@Override
			public void onLeaveApplication(Ad arg0) {

			}

			@Override
			public void onPresentScreen(Ad arg0) {
				setShow(false);
				StartReviewTimer();

			}

			@Override
			public void onReceiveAd(Ad arg0) {
				// Unlike initUi's listener this does not set mShowNow first; setShow's runnable
				// sets it once the banner is visible.
				mRequestDone = true;
				Log.i(TAG, mCanShow + "");
				mNeedShowSprinkele = 1;
				if (mHaveShowBanner && mCanShow) {
					showBannerAd();
					mHaveShowBanner = false;

				}
			}

		});
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.i(TAG, "Width : " + dm.widthPixels + "Height : " + dm.heightPixels);
		// 调整参数为单位下位置
		int gravity = Gravity.TOP | Gravity.LEFT;
		// Same position-to-gravity mapping as initUi, applied later as the window's gravity.
		switch (mPosition) {
		case POS_LEFT_TOP: {
			gravity = Gravity.TOP | Gravity.LEFT;
			break;
		}
		case POS_MID_TOP: {
			gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			break;
		}
		case POS_RIGHT_TOP: {
			gravity = Gravity.TOP | Gravity.RIGHT;
			break;
		}
		case POS_LEFT_MID: {
			gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			break;
		}
		case POS_MID_MID: {
			gravity = Gravity.CENTER;
			break;
		}
		case POS_MID_RIGHT: {
			gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			break;
		}
		case POS_LEFT_BOTTOM: {
			gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		}
		case POS_MID_BOTTOM: {
			gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			break;
		}
		case POS_RIGHT_BOTTOM: {
			gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		}
		default: {
			gravity = Gravity.TOP | Gravity.LEFT;
			break;
		}
		}
		windowManager = (WindowManager) mActivity
				.getSystemService(Activity.WINDOW_SERVICE);
		wmParams = new WindowManager.LayoutParams();
		// TYPE_APPLICATION needs the activity's window token; FLAG_NOT_FOCUSABLE keeps key focus
		// with the activity window.
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// Narrower bucketing than initUi: 640 to 720 gives 640, 721 to 740 gives 430, other values
		// stay as they are.
		int bannerWidth = mScreenWidth < mScreenHeight ? mScreenWidth
				: mScreenHeight;
		if ((bannerWidth >= 640) && (bannerWidth <= 720)) {
			bannerWidth = 640;
		}
		if ((bannerWidth > 720) && (bannerWidth <= 740)) {
			bannerWidth = 430;
		}
		float density = mActivity.getResources().getDisplayMetrics().density;
		Log.i(TAG, density + " " + "asdaasdasdasd");
		FrameLayout.LayoutParams prm2 = new FrameLayout.LayoutParams(
				(int) (320 * density), (int) (50 * density));
		// The window is sized exactly to the 320x50 dp AdView, e.g. 960x150 px at density 3.0.
		wmParams.width = (int) (320* density);
		wmParams.height = (int) (50 * density);
		// 调整布局
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		Display screen = mActivity.getWindowManager().getDefaultDisplay();
		Log.i(TAG, "Window Width : " + screen.getWidth() + "Height : "
				+ screen.getHeight());
		// In landscape lp gets a left margin from the gravity, e.g. a left-anchored position on a
		// 1920x1080 screen gives a margin of 1080; in portrait lp aligns top-right instead.
		boolean isLandscape = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (isLandscape) {
			int sw = screen.getWidth();
			int sh = screen.getHeight();
			int boxw = 0;
			if ((gravity & Gravity.LEFT) != 0) {
				boxw = sh;
			} else if ((gravity & Gravity.CENTER_HORIZONTAL) != 0) {
				boxw = sw / 2 + sh / 2;
			} else {
				boxw = sw;
			}
			lp.leftMargin = boxw;
		} else {
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		// 将广告view添加到layout里
		mLayout = new RelativeLayout(mActivity);
		mLayout.removeAllViewsInLayout();
		// The AdView goes into mLayout with prm2, and mLayout is then added to the window.
		mLayout.addView(mAdView, prm2);
		wmParams.gravity = gravity;
		windowManager.addView(mLayout, wmParams);
		mInitComplete = true;
		timer = new Timer();
		timer.schedule(new RequestTask(), 1000, mIntervalTime);
		// Here the AdView itself starts GONE while the window stays attached; setShow toggles both
		// the view and its container.
		mAdView.setVisibility(View.GONE);
	}

	/**
	 * Runs on the Timer thread; it only delegates to request().
	 */
	public class RequestTask extends TimerTask {

		@Override
		public void run() {
			request();
		}

	}

	/**
	 * AdView is a view, so loading is posted to the UI thread; it is skipped if no builder has
	 * run, and results come back through the listener.
	 */
	private void request() {
		if (mAdView != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Log.i(TAG, "request");
					mAdView.loadAd(new AdRequest());
				}

			});
		}

	}

	/**
	 * Same effect as setShow(true).
	 */
	public void RealShow() {
		setShow(true);
	}

	/**
	 * The 1 s tick does nothing; on finish the banner is shown again only if closeBannerAd has not
	 * run since. setShow(true) and RealShow each post the same show runnable.
	 */
	public void StartReviewTimer() {
		new CountDownTimer(mReviewTime, 1000) {
			public void onTick(long millisUntilFinished) {
			}
			
			public void onFinish() {
				if (mCanShow) {
					setShow(true);
					RealShow();
				}
			}
		}.start();
	}

	/**
	 * The lock only covers posting; the views change later on the UI thread. A show before any ad
	 * has loaded records mHaveShowBanner so onReceiveAd can finish it.
	 */
	public void setShow(boolean bvalue) {
		synchronized (this) {
			if (bvalue == true) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mAdView != null) {
							if (mRequestDone == true) {
								mShowNow = true;
								mAdView.setVisibility(View.VISIBLE);
								if (mFinalLayout != null
										&& !mFinalLayout.equals("")) {
									mFinalLayout.setVisibility(View.VISIBLE);
								}
								if (mLayout != null) {
									mLayout.setVisibility(View.VISIBLE);
								}
								Log.w(TAG, "Show banner complete");
							} else {
								mHaveShowBanner = true;
							}
						}
					}

				});
			} else {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mAdView != null) {
							mShowNow = false;
							if (mLayout != null) {
								mLayout.setVisibility(View.GONE);
							}
							if (mFinalLayout != null) {
								mFinalLayout.setVisibility(View.GONE);
							}
							mAdView.setVisibility(View.GONE);
							Log.i(TAG, "Close banner complete");
						}
					}

				});
			}
			mbShow = bvalue;
		}
	}

	/**
	 * Draws randn uniformly in 1 to 100 and returns false when probability is at least randn: "30"
	 * returns false about 30% of the time, "100" always false, "0" always true; null or blank
	 * returns true, and non-numeric text makes parseInt throw NumberFormatException.
	 */
	public boolean admobIfClose(String probability) {

		int max = 100;
		int min = 1;
		int randn = (int) (Math.random() * max) + min;
		Log.i(TAG, "admobIfClose probability = " + probability);
		Log.i(TAG, "randn probability = " + randn);
		if (probability == null || probability.trim().equals("")) {
			return true;
		}
		if (Integer.parseInt(probability) >= randn) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean getShowState() {
		return mShowNow;
	}

	/**
	 * Returns early when already built for the same trimmed type and position with no pending
	 * show; otherwise rebuilds. A null type or unparsable config value throws inside the try and
	 * is only printed, leaving fields assigned so far in place.
	 */
	@Override
	public void initBannerAd(Activity activity,
			JoyBannerAdPosition joyBannerAdPosition, String type) {
		mActivity = activity;
		try {
			// 如果重复启动相同类型，则不处理
			if (mInitComplete && type.trim().equals(mBannerType)
					&& joyBannerAdPosition.equals(mPosition)
					&& mHaveShowBanner == false) {
				return;
			}
			mPosition = joyBannerAdPosition;
			mBannerType = type;
			// Screen size is read here because both builders use mScreenWidth and mScreenHeight.
			DisplayMetrics dm = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			mScreenWidth = dm.widthPixels;
			mScreenHeight = dm.heightPixels;
			mAdmobId = JoyPropertyConfig.getInstance()
					.getDefultConf("admob_id");
			// The tuning keys below are read only when admob_id is non-blank.
			if (mAdmobId != null && !mAdmobId.trim().equals("")) {
				String admobInterval = JoyPropertyConfig.getInstance()
						.getDefultConf("admob_interval");
				// admob_interval 600000 raises the period to 600000; 120000 is ignored because it
				// is not larger than the current value.
				if (admobInterval != null && !admobInterval.trim().equals("")) {
					int temp = Integer.parseInt(admobInterval);
					if (temp > 0) {
						if (temp > mIntervalTime) {
							mIntervalTime = temp;
						}
					}
				}
				// ReviewTime
				admobInterval = JoyPropertyConfig.getInstance().getDefultConf(
						"admob_Review");
				if (admobInterval != null && !admobInterval.trim().equals("")) {
					int temp = Integer.parseInt(admobInterval);
					if (temp > 0) {
						if (temp > mReviewTime) {
							mReviewTime = temp;
						}
					}
				}

				// Close Size Level
				String closeSizeLevel = JoyPropertyConfig.getInstance()
						.getDefultConf("admob_close_sizelevel");
				// Taken as given, with no range check.
				if (closeSizeLevel != null && !closeSizeLevel.trim().equals("")) {
					mAdmobCloseSizeLevel = Integer.parseInt(closeSizeLevel);
				}

				// Close Size hShift
				String hShift = JoyPropertyConfig.getInstance().getDefultConf(
						"admob_close_hShift");
				// Used as pixel margins by initUi.
				if (hShift != null && !hShift.trim().equals("")) {
					mHShift = Integer.parseInt(hShift);
				}

				// Close Size vShift
				String vShift = JoyPropertyConfig.getInstance().getDefultConf(
						"admob_close_vShift");
				if (vShift != null && !vShift.trim().equals("")) {
					mVShift = Integer.parseInt(vShift);
				}
			}
			Log.i(TAG, "banner view type:" + defaultBannerViewType);
			// Only the exact value "window" selects the separate window; any other value uses the
			// content-view layout.
			if (defaultBannerViewType.equals("window")) {
				initWindowUi();
			} else {
				initUi();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the banner, stops the timer, detaches the containers and destroys the AdView. Setting
	 * mHaveShowBanner keeps a later initBannerAd with the same type and position from returning
	 * early, so it rebuilds. Failures are only logged.
	 */
	@Override
	public void releaseBannerAd() {
		try {
			closeBannerAd();
			if (mAdView != null) {
				mNeedShowSprinkele = 1;
				setShow(false);
				mHaveShowBanner = true;
				timer.cancel();
				if (mFinalLayout != null && !mFinalLayout.equals("")) {
					mFinalLayout.removeAllViews();
				}
				// windowManager is only assigned by initWindowUi, so this branch removes the
				// window variant's container.
				if (windowManager != null && !windowManager.equals("")) {
					windowManager.removeView(mLayout);
				}
				mAdView.removeAllViewsInLayout();
				mAdView.destroy();
				mShowNow = false;
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString() + "");
		}
	}

	/**
	 * Clearing mCanShow keeps onReceiveAd and the review countdown from showing the banner until
	 * showBannerAd runs again; mShowNow is cleared directly so getShowState reads false before the
	 * UI runnable runs.
	 */
	@Override
	public void closeBannerAd() {
		Log.i(TAG, "close banner");

		mCanShow = false;
		setShow(false);
		mShowNow = false;
	}

	/**
	 * Ignored before a builder has completed; otherwise records the wish and shows now, or when
	 * the first ad arrives if none has loaded yet.
	 */
	@Override
	public void showBannerAd() {
		Log.i(TAG, "start show banner");
		
		if (mInitComplete) {
			Log.i(TAG, "real show banner");
			mCanShow = true;
			setShow(true);
		}
	}
}
