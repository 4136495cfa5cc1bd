/*
 * Typed access to a few keys in the default SharedPreferences. getInstance builds a new wrapper on
 * each call, so nothing is cached here and every read sees the latest stored value. Missing keys
 * fall back to an empty language, an unlocked theme, no current theme and last theme 0.
 */
package obrelia.blackplayer.mp3player.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's settings, kept in the default SharedPreferences.
 */
public class PreferencesUtility {
    public static final String LANGUAGE = "language";
    public static final String THEME_LOCKED = "theme_locked";
    public static final String LAST_THEME = "last_theme";
    public static final String CURRENT_THEME = "current_theme";

    private final SharedPreferences preferences;

    private PreferencesUtility(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PreferencesUtility getInstance(Context context) {
        return new PreferencesUtility(context);
    }

    public String getLanguage() {
        return preferences.getString(LANGUAGE, "");
    }

    public boolean isThemeLocked() {
        return preferences.getBoolean(THEME_LOCKED, false);
    }

    public boolean isCurrentTheme(String key) {
        // key must not be null; while no current theme is stored this gives false.
        return key.equals(getCurrentTheme());
    }

    public String getCurrentTheme() {
        return preferences.getString(CURRENT_THEME, null);
    }

    public void setCurrentTheme(String key) {
        // apply writes to disk in the background, but the new value is readable at once.
        preferences.edit().putString(CURRENT_THEME, key).apply();
    }

    public int getLastTheme() {
        return preferences.getInt(LAST_THEME, 0);
    }
}
