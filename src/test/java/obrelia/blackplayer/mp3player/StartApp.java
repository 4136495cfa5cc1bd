/*
 * Robolectric run that launches MainActivity with storage access granted and prints what a user
 * first sees. It prints the screen, action bar title, toolbar menu items, ATE theme key and
 * whether the playback service is bound. It has no assertions, so only an exception fails it.
 */
package obrelia.blackplayer.mp3player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obrelia.blackplayer.mp3player.activities.MainActivity;

/**
 * Starts the app under Robolectric, as a user who grants storage access, and prints its main screen.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so MainActivity skips its permission request and
        // setup reaches the service bind.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work that startup posted to the main looper before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu item: " + menu.getItem(i).getTitle());
        }
        System.out.println("Theme: " + activity.getATEKey());
        System.out.println("Playback service bound: " + !shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
