/*
 * Tests JoyAd's threaded init and showAd. The first test stalls init by holding the settings lock,
 * asks for an ad meanwhile, then checks that the request was remembered and reached the SDK
 * exactly once after init. It also checks that a finished init does not rerun and that destroyAd
 * clears the activity and the flag. The second test shows that showAd reaches the SDK even without
 * init.
 */
package com.zennoza.unions;

import static com.Actiongames.shooter.en.EngineActivityTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zennoza.unions.mix.JoyPropertyConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoyAdTest {

	@Test
	public void initRunsTheThreadAndReplaysATypeAskedForDuringInitOnce() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		JoyAd joyAd = new JoyAd();
		// Holding the settings' lock keeps the init thread inside initConfig.
		synchronized (JoyPropertyConfig.class) {
			joyAd.initAd(activity);
			// The flag is already true while the init thread is blocked, so the type asked for
			// next is stored rather than shown.
			assertTrue(joyAd.isInitialing);
			joyAd.showAd("interstitial");
			assertEquals("interstitial", joyAd.memoryAdType);
			assertEquals(0, logged("SDK", " interstitial"));
		}
		// Polls for up to 5 s until init has finished and the stored type has been cleared.
		for (int wait = 0; wait < 100 && (!joyAd.isInitialized || joyAd.memoryAdType != null); wait++) {
			Thread.sleep(50);
		}
		assertTrue(joyAd.isInitialized);
		assertFalse(joyAd.isInitialing);
		assertNull(joyAd.memoryAdType);
		// Exactly one log means the stored type was replayed once.
		assertEquals(1, logged("SDK", " interstitial"));
		assertNotNull(JoyPropertyConfig.getInstance().getDefultConf("admob_id"));

		// Once done, init does not run again.
		joyAd.initAd(activity);
		assertFalse(joyAd.isInitialing);

		joyAd.destroyAd();
		assertNull(JoyAd.getActivity());
		assertFalse(joyAd.isInitialized);
	}

	@Test
	public void showAdReachesTheSdk() {
		new JoyAd().showAd("pause");
		// With no init at all the call still reaches the SDK, whose log line ends with the type.
		assertEquals(1, logged("SDK", " pause"));
	}
}
