// Stand-in for the app-theme-engine library, which no registry serves.
package com.afollestad.appthemeengine;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * An activity themed by the style registered with ATE for its key.
 */
public abstract class ATEActivity extends AppCompatActivity {

    public abstract String getATEKey();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the stored style is applied here, unlike the library, which also applies colours.
        int theme = ATE.activityTheme(this, getATEKey());
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
    }
}
