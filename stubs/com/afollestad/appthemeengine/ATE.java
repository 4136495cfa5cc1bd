// Stand-in for the app-theme-engine library, which no registry serves.
package com.afollestad.appthemeengine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;

/**
 * Theme configurations kept by key, and menu tinting.
 */
public class ATE {
    private static final String PREFS = "ate_config";

    public static Config config(Context context, String key) {
        return new Config(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE), key);
    }

    /**
     * The activity theme registered for the key, or 0.
     */
    static int activityTheme(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, 0);
    }

    /**
     * Tints the menu's icons with the activity theme's primary text colour.
     */
    public static void applyMenu(Activity activity, String key, Menu menu) {
        TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        int color = a.getColor(0, Color.BLACK);
        a.recycle();
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public static class Config {
        private final SharedPreferences.Editor editor;
        private final String key;

        Config(SharedPreferences preferences, String key) {
            this.editor = preferences.edit();
            this.key = key;
        }

        /**
         * Only the activity style is stored in this stub; the library's Config also holds colours
         * such as the primary and accent colour.
         */
        public Config activityTheme(int style) {
            editor.putInt(key, style);
            return this;
        }

        public void commit() {
            editor.commit();
        }
    }
}
