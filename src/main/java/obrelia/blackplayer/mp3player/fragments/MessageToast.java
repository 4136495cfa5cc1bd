/*
 * Creates a standard Toast with the given text and duration without showing it; the caller calls
 * show().
 */
package obrelia.blackplayer.mp3player.fragments;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user.
 */
public class MessageToast {

    public static Toast make(Context context, CharSequence text, boolean success, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
