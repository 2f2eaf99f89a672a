package preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import util.ApplicationProvider;

/**
 * Typed access to one named SharedPreferences store of the app. Subclasses (such as
 * MusicPreferences) name their store once and read and write their keys through these methods.
 */
public class BasePreferences {

    private final SharedPreferences preferences;

    /**
     * Opens the private store of the given name in the application's context, so one store is
     * shared by every screen and service of the process.
     */
    public BasePreferences(String name) {
        preferences = ApplicationProvider.getInstance().getApplication()
                .getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    // Writes use apply(): the new value is visible to the next read at once, and the disk write
    // happens in the background.

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Writes every entry in one edit, so readers never see only part of the map. Each value is
     * stored with the type it has; a null value removes its key.
     *
     * @throws IllegalArgumentException for a value of a type SharedPreferences cannot hold
     */
    public void putAll(Map<String, ?> values) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else {
                throw new IllegalArgumentException("Unsupported preference value for " + key + ": "
                        + value.getClass().getName());
            }
        }
        editor.apply();
    }

    /**
     * Removes the given keys in one edit; keys that are not stored are ignored.
     */
    public void remove(String... keys) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
