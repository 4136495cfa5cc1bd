/*
 * Binds a Context to MusicService with BIND_AUTO_CREATE and wraps that context and connection in a
 * ServiceToken. A caller keeps the token from bindToService and passes it back to
 * unbindFromService when done.
 */
package obrelia.blackplayer.mp3player;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Binds activities to the playback service.
 */
public class MusicPlayer {

    /**
     * Binds {@link MusicService}; returns null when the bind fails.
     */
    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        if (context.bindService(new Intent(context, MusicService.class), callback, Context.BIND_AUTO_CREATE)) {
            // Only a successful bind yields a token, so null tells the caller there is nothing to
            // unbind.
            return new ServiceToken(context, callback);
        }
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        // Unbinding has to use the same context and connection that made the bind, which is why
        // the token carries both.
        token.context.unbindService(token.connection);
    }

    public static final class ServiceToken {
        private final Context context;
        private final ServiceConnection connection;

        ServiceToken(Context context, ServiceConnection connection) {
            this.context = context;
            this.connection = connection;
        }
    }
}
