/*
 * Feature flags read once from a bundled properties file, each one either on or off.
 */
package game;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * The remote feature flags, as shipped in assets/remote_config.properties.
 */
public final class RemoteConfig {
    private final Properties values = new Properties();

    /**
     * If loading fails, the stack trace is printed and the values stay empty, so every flag reads
     * as off.
     */
    public RemoteConfig(final Context context) {
        try {
            final InputStream stream = context.getAssets().open("remote_config.properties");
            values.load(stream);
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public boolean isEnabled(final String key) {
        // Only the exact text "true" enables a flag; a missing key, "TRUE" or "1" all give false.
        return "true".equals(values.getProperty(key));
    }
}
