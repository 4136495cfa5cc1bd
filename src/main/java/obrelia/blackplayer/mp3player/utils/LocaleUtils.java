/*
 * Overrides a context's locale by building a configuration context.
 */
package obrelia.blackplayer.mp3player.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleUtils {

    /**
     * Returns a context whose resources use the given language; an empty one leaves it as it is.
     */
    public static Context wrap(Context context, String language) {
        if (language == null || language.isEmpty()) {
            return context;
        }
        // Working on a copy leaves the original context's configuration untouched; callers must
        // use the returned context.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(language));
        return context.createConfigurationContext(config);
    }
}
