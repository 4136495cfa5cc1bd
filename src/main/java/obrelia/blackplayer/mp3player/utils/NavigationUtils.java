/*
 * Starts SearchActivity in the current task; an activity context needs no new-task flag.
 */
package obrelia.blackplayer.mp3player.utils;

import android.app.Activity;
import android.content.Intent;

import obrelia.blackplayer.mp3player.activities.SearchActivity;

public class NavigationUtils {

    public static void navigateToSearch(Activity context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }
}
