/*
 * Tests JoyBannerAdAdmob against a plain Robolectric activity. Settings come from the live
 * JoyPropertyConfig singleton, which is edited by reflection in one test and restored afterwards.
 * The banner's first request fires from a timer thread about a second after init and posts to the
 * main looper, so the tests sleep and then idle the looper to see it. The tests cover show and
 * hide, the click-review cycle, settings floors, a bad size level, window hosting and the
 * admobIfClose parsing.
 */
package com.zennoza.unions.bannerads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zennoza.unions.JoyAd;
import com.zennoza.unions.JoyBannerAdPosition;
import com.zennoza.unions.mix.JoyPropertyConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class JoyBannerAdAdmobTest {
	private Activity activity;
	private ViewGroup content;
	private final JoyBannerAdAdmob banner = new JoyBannerAdAdmob();

	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so the field must be declared on
		// the banner or config class itself.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The settings load from the current activity's assets.
		new JoyAd().resumeAd(activity);
		content = activity.findViewById(android.R.id.content);
	}

	@After
	public void tearDown() {
		// Releases after every test; the first test shows that release followed by a new init is
		// allowed.
		banner.releaseBannerAd();
	}

	/** Waits past the reload timer's first request (after 1 s), then runs what it posted. */
	static void runFirstRequest() throws InterruptedException {
		// 1.5 s passes the 1 s timer, and idling then runs what the timer posted to the main
		// thread.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bannerLoadsShowsHidesAndComesBack() throws Exception {
		// The first init builds the banner, even at the default type and position.
		banner.initBannerAd(activity, JoyBannerAdPosition.POS_LEFT_TOP, "start");
		assertEquals(JoyPropertyConfig.getInstance().getDefultConf("admob_id"), field(banner, "mAdmobId"));
		// In view mode the banner's layout is added as the last child of content, with the ad view
		// inside it.
		ViewGroup layout = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		View adView = layout.getChildAt(0);
		assertEquals(View.GONE, layout.getVisibility());

		// A show asked for before the ad arrives waits for it.
		banner.showBannerAd();
		shadowOf(Looper.getMainLooper()).idle();
		// Idling alone does not show it, because the ad has not arrived before the timer's first
		// request.
		assertEquals(View.GONE, layout.getVisibility());
		runFirstRequest();
		assertEquals(View.VISIBLE, layout.getVisibility());
		assertTrue(banner.getShowState());

		// A click opens the ad's full screen: hidden, then back after the review time.
		adView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, layout.getVisibility());
		// 91 s of looper time outlasts the default review time, so the hidden banner returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
		assertEquals(View.VISIBLE, layout.getVisibility());

		// Closed during the review time, it stays hidden.
		adView.performClick();
		banner.closeBannerAd();
		assertFalse(banner.getShowState());
		// After a close, the review time's end does not bring the banner back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
		assertEquals(View.GONE, layout.getVisibility());

		// After release, the same type and position build a new banner.
		banner.releaseBannerAd();
		int children = content.getChildCount();
		banner.initBannerAd(activity, JoyBannerAdPosition.POS_LEFT_TOP, "start");
		// The release cleared the earlier banner, so the same type and position add a fresh
		// layout.
		assertEquals(children + 1, content.getChildCount());
	}

	@Test
	public void settingsBelowTheDefaultsAreIgnoredAndABadSizeLevelAbortsInit() throws Exception {
		Properties settings = (Properties) field(JoyPropertyConfig.getInstance(), "mProperties");
		// The singleton is shared across tests, so its properties are cloned here and put back in
		// finally.
		Properties saved = (Properties) settings.clone();
		try {
			settings.setProperty("admob_interval", "60000");
			settings.setProperty("admob_Review", "120000");
			settings.setProperty("admob_close_vShift", "7");
			banner.initBannerAd(activity, JoyBannerAdPosition.POS_MID_BOTTOM, "start");
			// 60000 is below the default interval, so the default 300000 stays.
			assertEquals(300000, field(banner, "mIntervalTime"));
			// 120000 is taken, which shows it is not below the review time's default.
			assertEquals(120000, field(banner, "mReviewTime"));
			View layout = content.getChildAt(content.getChildCount() - 1);
			// The vertical shift becomes the layout's bottom margin at a bottom position.
			assertEquals(7, ((ViewGroup.MarginLayoutParams) layout.getLayoutParams()).bottomMargin);

			// A size level that is not a number stops init: no layout is added and mInitComplete
			// stays false.
			settings.setProperty("admob_close_sizelevel", "big");
			int children = content.getChildCount();
			JoyBannerAdAdmob aborted = new JoyBannerAdAdmob();
			aborted.initBannerAd(activity, JoyBannerAdPosition.POS_LEFT_BOTTOM, "pause");
			assertEquals(children, content.getChildCount());
			assertFalse((Boolean) field(aborted, "mInitComplete"));
		} finally {
			settings.clear();
			settings.putAll(saved);
		}
	}

	@Test
	public void windowTypeHostsTheBannerInAWindowOfItsOwn() throws Exception {
		int children = content.getChildCount();
		banner.defaultBannerViewType = "window";
		banner.initBannerAd(activity, JoyBannerAdPosition.POS_RIGHT_TOP, "start");
		// In window mode nothing is added to content; the layout is attached to a window of its
		// own once the looper runs.
		assertEquals(children, content.getChildCount());
		View window = (View) field(banner, "mLayout");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(window.isAttachedToWindow());
		View adView = ((ViewGroup) window).getChildAt(0);
		// Here the ad view's own visibility is toggled, not the layout's.
		assertEquals(View.GONE, adView.getVisibility());
		banner.showBannerAd();
		runFirstRequest();
		assertEquals(View.VISIBLE, adView.getVisibility());
	}

	@Test
	public void admobIfClose() {
		// null, blank and "0" all count as closed, "100" does not, and text that is not a number
		// throws NumberFormatException.
		assertTrue(banner.admobIfClose(null));
		assertTrue(banner.admobIfClose(" "));
		assertTrue(banner.admobIfClose("0"));
		assertFalse(banner.admobIfClose("100"));
		try {
			banner.admobIfClose("often");
			fail();
		} catch (NumberFormatException expected) {
		}
	}
}
