/*
 * Adds nothing to the library's panel. Its three constructors pass straight to the matching
 * superclass ones that inflation and code call, so layouts can name the panel under the app's
 * package.
 */
package obrelia.blackplayer.mp3player.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's sliding panel: the library's layout under the app's package.
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
