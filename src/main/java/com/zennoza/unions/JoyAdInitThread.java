/*
 * Runs ad setup on its own thread: it loads adapter config, runs the owner's platform init, then
 * flips the owner's init flags and replays any ad type that showAd queued meanwhile.
 */
package com.zennoza.unions;

import android.util.Log;

import com.zennoza.unions.ads.JoyAdAdapter;

class JoyAdInitThread extends Thread{
	final JoyAd joyAd;

	JoyAdInitThread(JoyAd joyAd) {
		this.joyAd = joyAd;
	}

	@Override
	public void run() {
		Log.e(JoyAd.TAG, ">>>>>>>> Start init ad <<<<<<<<");
		Log.i(JoyAd.TAG, "Current sdk version:" + JoyAd.VERSION);

		JoyAdAdapter.initConfig();
		
		joyAd.initAllAdPlatform();
		joyAd.isInitialized = true;
		joyAd.isInitialing = false;
		Log.w(JoyAd.TAG, "Init ad complete");

		// isInitialing is already false here, so showAd forwards the queued type to SDK instead of
		// queuing it again.
		if (joyAd.memoryAdType != null) {
			joyAd.showAd(joyAd.memoryAdType);
			joyAd.memoryAdType = null;
		}
	}
}
