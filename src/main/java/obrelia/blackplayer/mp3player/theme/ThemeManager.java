/*
 * Maps theme numbers to ATE keys and styles through the parallel arrays KEYS and STYLES, which
 * must keep the same length and order. hasTheme tells whether the stored last theme is a valid
 * index, which getThemeKey needs because it indexes without checking. applyTheme both configures
 * ATE and records the key as current.
 */
package obrelia.blackplayer.mp3player.theme;

import android.content.Context;

import com.afollestad.appthemeengine.ATE;

import obrelia.blackplayer.mp3player.R;
import obrelia.blackplayer.mp3player.utils.PreferencesUtility;

/**
 * Built-in themes, numbered from 0, the default.
 */
public class ThemeManager {
    public static final String[] KEYS = {"light_theme", "dark_theme"};
    private static final int[] STYLES = {R.style.AppThemeLight, R.style.AppThemeDark};

    public static boolean hasTheme(Context context) {
        int theme = PreferencesUtility.getInstance(context).getLastTheme();
        return theme >= 0 && theme < KEYS.length;
    }

    public static String getThemeKey(Context context) {
        // An out-of-range stored number throws ArrayIndexOutOfBoundsException here.
        return KEYS[PreferencesUtility.getInstance(context).getLastTheme()];
    }

    /**
     * Registers the theme's style with ATE under its key and makes that key current.
     */
    public static void applyTheme(Context context, int theme) {
        ATE.config(context, KEYS[theme]).activityTheme(STYLES[theme]).commit();
        PreferencesUtility.getInstance(context).setCurrentTheme(KEYS[theme]);
    }

    public static void applyDefaultTheme(Context context) {
        applyTheme(context, 0);
    }
}
