/*
 * Restores the theme last chosen in preferences before the activity is created, then supplies the
 * theme engine with its key. It also routes the volume keys to music, applies the saved language
 * to the context and logs each screen as it starts. Subclasses get this behaviour by extending it.
 * The theme is switched only when the theme is not locked, a theme exists, and it is not already
 * the current one.
 */
package obrelia.blackplayer.mp3player.activities;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import com.afollestad.appthemeengine.ATEActivity;

import obrelia.blackplayer.mp3player.theme.ThemeManager;
import obrelia.blackplayer.mp3player.utils.AudioUtils;
import obrelia.blackplayer.mp3player.utils.LocaleUtils;
import obrelia.blackplayer.mp3player.utils.PreferencesUtility;
import obrelia.blackplayer.mp3player.utils.ScreenLogger;
import obrelia.blackplayer.mp3player.utils.ThemeUtils;

/**
 * Base activity that restores the last used theme and supplies the ATE key.
 */
public class BaseThemedActivity extends ATEActivity {

    @Override
    public String getATEKey() {
        // The key comes from ThemeUtils, so every subclass resolves the same key for the current
        // theme.
        return ThemeUtils.getAteKey(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The empty branch covers the three cases where nothing changes: the theme is locked,
        // there is no theme, or the stored current theme already matches ThemeManager's key.
        if(PreferencesUtility.getInstance(this).isThemeLocked() || !ThemeManager.hasTheme(this) || PreferencesUtility.getInstance(this).isCurrentTheme(ThemeManager.getThemeKey(this))) {
        } else {
            int theme = PreferencesUtility.getInstance(this).getLastTheme();
            Log.e("Theme", "Last theme:" + theme);
            // A stored last theme of 0 falls back to the default theme instead of being passed to
            // applyTheme.
            if(theme == 0) {
                ThemeManager.applyDefaultTheme(this);
            } else {
                ThemeManager.applyTheme(this, theme);
            }
        }

        // Runs after any theme change, so the base onCreate starts with the restored theme already
        // in place.
        super.onCreate(savedInstanceState);

        if (!AudioUtils.skipMusicStream()) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped with the stored language when it is attached, so resources
        // resolve in that language.
        super.attachBaseContext(
                LocaleUtils.wrap(newBase, PreferencesUtility.getInstance(newBase).getLanguage()));
    }

    /**
     * Simply log on start
     */
    @Override
    protected void onStart() {
        super.onStart();

        ScreenLogger.logScreen(getClass().getSimpleName());
    }

}
