/*
 * Wraps the private "settings" SharedPreferences file and exposes only string reads and writes.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored strings, over its SharedPreferences; they outlive a restart.
 */
public final class Preferences {
    public final SharedPreferences store;

    private Preferences(Context context) {
        store = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** The platform keeps one SharedPreferences per name, so every instance sees the same data. */
    public static Preferences getInstance(Context context) {
        // Each call builds a new wrapper, so the wrapper itself holds no state of its own.
        return new Preferences(context);
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory copy at once and writes the disk later, so a getString
        // right after a put already sees the new value.
        store.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }
}
