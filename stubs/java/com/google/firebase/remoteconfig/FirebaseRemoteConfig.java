// Stand-in for Firebase Remote Config: values from assets/remote_config.properties, overridable by a Java system property of the same key.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.app.Application;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class FirebaseRemoteConfig {

    /** The settings file that ships with the app (in src/main/assets). */
    public static final String ASSET_NAME = "remote_config.properties";

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** "" when unset, never null. */
    public String getString(String key) {
        String value = System.getProperty(key);
        if (value == null) {
            value = load().getProperty(key);
        }
        return value == null ? "" : value.trim();
    }

    /** False when unset. */
    public boolean getBoolean(String key) {
        // Only "true", in any case, reads as true, while the library also takes values such as 1,
        // yes and on.
        return Boolean.parseBoolean(getString(key));
    }

    private static Properties load() {
        Properties properties = new Properties();
        try {
            Application app = ActivityThread.currentApplication();
            InputStream in = app.getAssets().open(ASSET_NAME);
            try {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // No settings file: every key reads as its default.
        }
        return properties;
    }
}
