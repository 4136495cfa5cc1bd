/*
 * Handler bound to the main looper. Listener classes implement MessageListener and receive each
 * message on the main thread, whatever thread sent it.
 */
package obrelia.blackplayer.mp3player.helpers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-looper handler that hands each message to its listener, held weakly so it does not leak
 * an activity.
 */
public class MessageHandler<T extends MessageHandler.MessageListener> extends Handler {

    public interface MessageListener {
        void handleMessage(Message msg);
    }

    private final WeakReference<T> listener;

    public MessageHandler(T listener) {
        super(Looper.getMainLooper());
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        T target = listener.get();
        // Once the listener has been collected, messages are dropped without effect.
        if (target != null) {
            target.handleMessage(msg);
        }
    }
}
