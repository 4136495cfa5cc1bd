/*
 * Builds a MainActivity intent for non-activity contexts. NEW_TASK is required when starting from
 * one, and CLEAR_TOP clears activities above an existing MainActivity instead of adding another.
 */
package obrelia.blackplayer.mp3player.youtube.util;

import android.content.Context;
import android.content.Intent;

import obrelia.blackplayer.mp3player.activities.MainActivity;

public class IntentUtils {

    /**
     * Opens the main screen from outside an activity.
     */
    public static Intent createMainIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
