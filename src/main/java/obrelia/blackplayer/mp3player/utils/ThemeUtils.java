/*
 * Reads the stored current theme key. Before applyTheme has stored one, it falls back to KEYS[0],
 * the key that applyDefaultTheme applies.
 */
package obrelia.blackplayer.mp3player.utils;

import android.content.Context;

import obrelia.blackplayer.mp3player.theme.ThemeManager;

public class ThemeUtils {

    /**
     * The current theme's ATE key, the default theme's when none is stored.
     */
    public static String getAteKey(Context context) {
        String key = PreferencesUtility.getInstance(context).getCurrentTheme();
        return key != null ? key : ThemeManager.KEYS[0];
    }
}
