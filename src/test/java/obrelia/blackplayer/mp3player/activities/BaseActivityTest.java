/*
 * Robolectric tests of the shared activity behaviour that MainActivity and BaseNoThemeActivity
 * inherit. They cover service binding and unbinding around the lifecycle, the permission and
 * recreation paths, and relaying RxBus broadcasts and posted messages to MusicStateListener
 * callbacks. They also cover toolbar menu actions, the panel's published slide offset and clearing
 * caches on low memory. Each listener call is recorded as a short word in events, so the tests
 * compare exact call sequences.
 */
package obrelia.blackplayer.mp3player.activities;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import io.reactivex.observers.TestObserver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import obrelia.blackplayer.mp3player.MusicService;
import obrelia.blackplayer.mp3player.R;
import obrelia.blackplayer.mp3player.cache.DataCache;
import obrelia.blackplayer.mp3player.cache.ImageMemoryCache;
import obrelia.blackplayer.mp3player.cache.MemoryCache;
import obrelia.blackplayer.mp3player.listeners.MusicStateListener;
import obrelia.blackplayer.mp3player.slidinguppanel.SlidingUpPanelLayout;
import obrelia.blackplayer.mp3player.utils.RxBus;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * Prefix of the player's broadcast actions; the tests append names such as refresh or
     * trackerror.
     */
    private static final String ACTION = "obrelia.blackplayer.mp3player.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final MusicStateListener listener = new MusicStateListener() {
        public void onPlaybackServiceBound() { events.add("bound"); }
        public void onMetaChanged() { events.add("meta"); }
        public void onRefresh() { events.add("refresh"); }
        public void onPlaylistChanged() { events.add("playlist"); }
    };

    /**
     * Grants storage access and registers the listener before setup, so callbacks fired during
     * create and resume are recorded. The cast picks whichever base class the activity extends.
     */
    private <T extends android.app.Activity> ActivityController<T> start(Class<T> type) {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        ActivityController<T> controller = Robolectric.buildActivity(type);
        if (controller.get() instanceof BaseActivity) ((BaseActivity) controller.get()).addListener(listener);
        else ((BaseNoThemeActivity) controller.get()).addListener(listener);
        return controller.setup();
    }

    /**
     * Message with what 256 and a Bundle in obj. The Bundle carries the full action under
     * MSG_ACTION_WHAT and the track name used in error text, such as Error playing Song A.
     */
    private static Message message(String action) {
        Bundle bundle = new Bundle();
        bundle.putString("MSG_ACTION_WHAT", ACTION + action);
        bundle.putString("trackname", "Song A");
        return Message.obtain(null, 256, bundle);
    }

    /**
     * Advances the main looper's clock by the given time and runs whatever falls due.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Pops the next activity started from this one and returns its class name.
     */
    private static String started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startBindsServiceThenTellsListeners() {
        ActivityController<MainActivity> controller = start(MainActivity.class);
        assertEquals(asList("meta", "bound"), events);
        // The service is started as well as bound.
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        controller.destroy();
        // Destroying the activity releases its service connection.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void withoutPermissionAsksThenBindsOnResume() {
        // With no grant, creating the activity asks for storage access and binds nothing.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(READ_EXTERNAL_STORAGE, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        // The grant is noticed on the next resume, which binds exactly one connection.
        controller.pause().resume();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void recreatedWithoutPermissionRestartsMainAndDropsMessages() {
        // Creating with a saved Bundle and no grant mimics a recreated activity: it finishes
        // itself and starts a fresh MainActivity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create(new Bundle()).get();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), started(activity));
        Message msg = message("refresh");
        activity.postMessage(msg, 0);
        // A cleared obj shows the message was released instead of queued.
        assertNull(msg.obj);

        // BaseNoThemeActivity does the same on a plain create, without a saved Bundle.
        BaseNoThemeActivity plain = Robolectric.buildActivity(BaseNoThemeActivity.class).create().get();
        assertTrue(plain.isFinishing());
        assertEquals(MainActivity.class.getName(), started(plain));
        msg = message("refresh");
        plain.postMessage(msg, 0);
        assertNull(msg.obj);
    }

    @Test
    public void broadcastsReachListenersOnMainThread() {
        start(MainActivity.class);
        events.clear();
        // playstatechanged is reported as a meta change, as the expected list shows.
        for (String action : new String[]{"metachanged", "playstatechanged", "refresh", "playlistchanged"}) {
            RxBus.broadcasts.onNext(new Intent(ACTION + action));
        }
        // A track error shows a toast naming the track and calls no listener.
        RxBus.broadcasts.onNext(new Intent(ACTION + "trackerror").putExtra("trackname", "Song A"));
        // Broadcasts are handed to the main looper, so nothing arrives before the looper runs.
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("meta", "meta", "refresh", "playlist"), events);
        assertEquals("Error playing Song A", ShadowToast.getTextOfLatestToast());

        // an intent without action fails in the handler: logged, not thrown
        RxBus.broadcasts.onNext(new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("BaseActivity").stream().anyMatch(l -> l.throwable instanceof NullPointerException));
    }

    @Test
    public void postedMessagesReachListenersAfterDelay() {
        MainActivity activity = start(MainActivity.class).get();
        // Lets startup's delayed work finish so it cannot add events during the check.
        idleFor(1000);
        events.clear();
        activity.postMessage(message("playlistchanged"), 500);
        activity.postMessage(message("trackerror"), 500);
        // Both messages fall due at 500 ms: nothing has arrived at 400, both arrive at 500, and
        // the error message only shows a toast.
        idleFor(400);
        assertTrue(events.isEmpty());
        idleFor(100);
        assertEquals(asList("playlist"), events);
        assertEquals("Error playing Song A", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listenerRegistry() {
        MainActivity activity = start(MainActivity.class).get();
        // A null listener is accepted without error.
        activity.addListener(null);
        activity.removeListener(listener);
        events.clear();
        activity.onRefresh();
        assertTrue(events.isEmpty());
        // The activity cannot register itself as its own listener.
        assertThrows(UnsupportedOperationException.class, () -> activity.addListener(activity));
    }

    @Test
    public void menuSearchOpensSearchAndHomeGoesBack() {
        MainActivity activity = start(MainActivity.class).get();
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // A color filter shows the search icon was tinted.
        assertNotNull(search.getIcon().getColorFilter());
        assertTrue(activity.onOptionsItemSelected(search));
        assertEquals(SearchActivity.class.getName(), started(activity));
        // Choosing search also logs an analytics event.
        assertFalse(ShadowLog.getLogsForTag("Analytics").isEmpty());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The home item finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void panelPublishesInvertedOffset() {
        MainActivity activity = start(MainActivity.class).get();
        // Subscribed before the panel moves, since the subject replays nothing.
        TestObserver<Float> offsets = RxBus.panelSlideOffset.test();
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        panel.setPanelState(PanelState.EXPANDED);
        settle(panel);
        // the slide ends at offset 1, published as 0, then the expanded state
        assertEquals(asList(0f, 0f), tail(offsets));
        panel.setPanelState(PanelState.COLLAPSED);
        settle(panel);
        // Collapsing ends at offset 0, which is published as 1.
        assertEquals(asList(1f, 1f), tail(offsets));
    }

    /**
     * Twenty 50 ms steps give the slide a full second, and computeScroll advances the panel's
     * settle animation each time.
     */
    private static void settle(SlidingUpPanelLayout panel) {
        for (int i = 0; i < 20; i++) {
            idleFor(50);
            panel.computeScroll();
        }
    }

    /**
     * The last two published values; at least two must exist.
     */
    private static List<Float> tail(TestObserver<Float> offsets) {
        List<Float> values = offsets.values();
        return values.subList(values.size() - 2, values.size());
    }

    @Test
    public void lowMemoryEmptiesCaches() {
        MainActivity activity = start(MainActivity.class).get();
        // Each cache singleton gets its own entry, because they keep separate maps.
        MemoryCache.getInstance().put("k", 1);
        DataCache.getInstance().put("k", 1);
        ImageMemoryCache.getInstance().put("k", 1);
        // One low-memory call must clear all three.
        activity.onLowMemory();
        assertNull(MemoryCache.getInstance().get("k"));
        assertNull(DataCache.getInstance().get("k"));
        assertNull(ImageMemoryCache.getInstance().get("k"));
    }

    @Test
    public void noThemeActivityBindsAndDispatches() {
        BaseNoThemeActivity activity = start(BaseNoThemeActivity.class).get();
        // This base class reports meta twice while starting, not meta then bound.
        assertEquals(asList("meta", "meta"), events);
        events.clear();
        activity.postMessage(message("refresh"), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("refresh"), events);
        // A bare menu that onCreateOptionsMenu fills with the activity's items.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_search)));
        assertEquals(SearchActivity.class.getName(), started(activity));
    }
}
