// Stand-in for Firebase Remote Config (obfuscated as com.google.firebase.b.a_2): values from assets/remote_config.properties, overridable by a Java system property of the same key.
package com.google.firebase.b;

import android.app.ActivityThread;
import android.app.Application;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class a_2 {

    /** The settings file that ships with the app (in src/main/assets). */
    public static final String ASSET_NAME = "remote_config.properties";

    private static final a_2 INSTANCE = new a_2();

    /** getInstance. */
    public static a_2 a() {
        return INSTANCE;
    }

    /** getString; "" when unset, never null. */
    public String a(String key) {
        String value = System.getProperty(key);
        if (value == null) {
            value = load().getProperty(key);
        }
        return value == null ? "" : value.trim();
    }

    /** getBoolean; false when unset. */
    public boolean b(String key) {
        return Boolean.parseBoolean(a(key));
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
