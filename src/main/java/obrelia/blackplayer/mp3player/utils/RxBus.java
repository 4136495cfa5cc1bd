/*
 * Two global PublishSubjects, null until init runs. Subscribers get only the values sent after
 * they subscribe.
 */
package obrelia.blackplayer.mp3player.utils;

import android.content.Intent;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide streams: player broadcasts and the panel's slide offset.
 */
public class RxBus {
    public static Subject<Intent> broadcasts;
    public static Subject<Float> panelSlideOffset;

    /**
     * Makes the streams once.
     */
    public static synchronized void init() {
        // Both are created together, so testing broadcasts covers panelSlideOffset too.
        if (broadcasts == null) {
            // Serialized so that onNext calls from several threads deliver one value at a time.
            broadcasts = PublishSubject.<Intent>create().toSerialized();
            panelSlideOffset = PublishSubject.<Float>create().toSerialized();
        }
    }
}
