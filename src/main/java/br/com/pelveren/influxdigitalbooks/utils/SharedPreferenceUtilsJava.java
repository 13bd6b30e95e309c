package br.com.pelveren.influxdigitalbooks.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and session, kept in one SharedPreferences file. A Boolean or Long that was
 * never saved reads as false or 0; a String that was never saved reads as null.
 */
public class SharedPreferenceUtilsJava {
    private static final String PREFERENCES_NAME = "influx_digital_books";
    private final SharedPreferences preferences;

    private SharedPreferenceUtilsJava(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferenceUtilsJava getInstance(Context context) {
        return new SharedPreferenceUtilsJava(context);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(String key, Class<T> type) {
        if (type == Boolean.class) {
            return (T) Boolean.valueOf(preferences.getBoolean(key, false));
        }
        if (type == Long.class) {
            return (T) Long.valueOf(preferences.getLong(key, 0L));
        }
        return (T) preferences.getString(key, null);
    }

    public void save(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public void clear(String key) {
        preferences.edit().remove(key).apply();
    }
}
