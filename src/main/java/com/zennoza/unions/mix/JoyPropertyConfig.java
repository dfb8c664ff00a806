/*
 * Loads a properties file once from the assets of JoyAd's current activity, then answers key
 * lookups from it.
 */
package com.zennoza.unions.mix;

import com.zennoza.unions.JoyAd;

import java.io.InputStream;
import java.util.Properties;

/**
 * The ad settings, loaded once from assets/joy_config.properties.
 */
public class JoyPropertyConfig {
	private static JoyPropertyConfig mInstance = null;
	private final Properties mProperties = new Properties();

	/**
	 * If anything fails, such as a missing file or no activity yet, the stack trace is printed and
	 * the properties stay empty, so every later lookup returns null.
	 */
	private JoyPropertyConfig() {
		try {
			InputStream stream = JoyAd.getActivity().getAssets().open("joy_config.properties");
			mProperties.load(stream);
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Being static synchronized, this locks JoyPropertyConfig.class; JoyAdTest holds that lock to
	 * keep the init thread waiting here.
	 */
	public static synchronized JoyPropertyConfig getInstance() {
		if (mInstance == null) {
			mInstance = new JoyPropertyConfig();
		}
		return mInstance;
	}

	/**
	 * Returns null for a key the file lacks.
	 */
	public String getDefultConf(String key) {
		return mProperties.getProperty(key);
	}
}
