/*
 * Checks that MainActivity picks its theme and language from the default shared preferences. Each
 * test writes preferences first and then builds the activity. It then reads back the theme key and
 * the colorPrimary value resolved from the activity's theme, or the locale of its resources.
 */
package obrelia.blackplayer.mp3player.activities;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obrelia.blackplayer.mp3player.R;
import obrelia.blackplayer.mp3player.utils.PreferencesUtility;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    /**
     * The expected colorPrimary of the light and dark themes.
     */
    private static final int LIGHT = 0xFF3F51B5, DARK = 0xFF212121;
    /**
     * These are the same default preferences the activities read. Robolectric gives each test a
     * fresh application, so values don't carry over between tests.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static int primaryColor(MainActivity activity) {
        TypedValue value = new TypedValue();
        // Passing true follows references, so value.data holds the colour itself, not a resource
        // id.
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void lastThemeIsRestored() {
        // LAST_THEME 1 is expected to select "dark_theme". commit() writes synchronously, before
        // the activity reads the value.
        prefs.edit().putInt(PreferencesUtility.LAST_THEME, 1).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("dark_theme", activity.getATEKey());
        assertEquals(DARK, primaryColor(activity));
        // A second activity built afterwards is also dark, so the restored theme lasts beyond the
        // first creation.
        assertEquals(DARK, primaryColor(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void lockedOrCurrentThemeIsNotApplied() {
        // With THEME_LOCKED set, the saved LAST_THEME is ignored and the activity stays on the
        // light theme.
        prefs.edit().putInt(PreferencesUtility.LAST_THEME, 1).putBoolean(PreferencesUtility.THEME_LOCKED, true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("light_theme", activity.getATEKey());
        assertEquals(LIGHT, primaryColor(activity));

        // Even unlocked, a CURRENT_THEME of "dark_theme" does not switch a new activity away from
        // the light colour.
        prefs.edit().putBoolean(PreferencesUtility.THEME_LOCKED, false).putString(PreferencesUtility.CURRENT_THEME, "dark_theme").commit();
        assertEquals(LIGHT, primaryColor(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void savedLanguageWrapsResources() {
        prefs.edit().putString(PreferencesUtility.LANGUAGE, "fr").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("fr", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // This activity is only built, not set up, so onCreate never runs. The French locale must
        // therefore come from the context attached when the activity is built.
        BaseNoThemeActivity plain = Robolectric.buildActivity(BaseNoThemeActivity.class).get();
        assertEquals("fr", plain.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
