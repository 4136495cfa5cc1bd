/*
 * Service whose onBind gives every client the same plain Binder, made once per service instance,
 * which carries no methods of its own.
 */
package obrelia.blackplayer.mp3player;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The playback service that the activities bind.
 */
public class MusicService extends Service {
    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
