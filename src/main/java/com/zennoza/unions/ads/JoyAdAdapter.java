/*
 * Makes the ad settings singleton load, which reads its properties from the assets of JoyAd's
 * activity.
 */
package com.zennoza.unions.ads;

import com.zennoza.unions.mix.JoyPropertyConfig;

public class JoyAdAdapter {
	public static void initConfig() {
		JoyPropertyConfig.getInstance();
	}
}
