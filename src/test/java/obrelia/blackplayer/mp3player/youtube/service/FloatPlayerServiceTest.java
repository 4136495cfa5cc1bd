/*
 * Tests the foreground service that shows the online player's current song in a notification and
 * follows its controls. Before each test, a local HTTP server is started to serve thumbnails, and
 * the player is given a two-song queue. The server records every requested path and returns a tiny
 * PNG, except for paths containing "/id", which get 404. Requests with "/slow" wait on a latch, so
 * a test can hold one load back. Tests start the service with an action, send control broadcasts
 * and run the main looper. They then read the notification's RemoteViews, inflated into real
 * views.
 */
package obrelia.blackplayer.mp3player.youtube.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import obrelia.blackplayer.mp3player.R;
import obrelia.blackplayer.mp3player.youtube.model.SongInfo;
import obrelia.blackplayer.mp3player.youtube.player.FloatWindowManager;
import obrelia.blackplayer.mp3player.youtube.player.OnlinePlayer;
import obrelia.blackplayer.mp3player.youtube.util.YoutubeUrls;

@RunWith(RobolectricTestRunner.class)
public class FloatPlayerServiceTest {
    /**
     * Start actions are appended directly to this prefix; control broadcasts add "youtube." first,
     * e.g. "obrelia.blackplayer.mp3player.youtube.next".
     */
    private static final String ACTION = "obrelia.blackplayer.mp3player.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Server threads add paths while the test thread reads them, hence a thread-safe list.
     */
    private final List<String> thumbnails = new CopyOnWriteArrayList<>();
    /**
     * A count of 0 lets "/slow" requests pass at once. One test swaps in a count-1 latch to hold
     * them, and volatile makes the new latch visible to server threads.
     */
    private volatile CountDownLatch held = new CountDownLatch(0);
    private HttpServer server;
    private ServiceController<FloatPlayerService> controller;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port; the real one is read back for the host property.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The same 4×4 PNG is the body of every successful thumbnail response.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The path is recorded before any waiting, so waitFor sees a request as soon as it
            // starts, not when it ends.
            thumbnails.add(path);
            if (path.contains("/slow")) {
                try {
                    held.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // "/vi/id1/..." and "/vi/id2/..." contain "/id", so the songs in the default queue
            // never get an image. The -1 length sends no body.
            if (path.contains("/id")) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, png.size());
                exchange.getResponseBody().write(png.toByteArray());
            }
            exchange.close();
        });
        // A cached pool gives each request its own thread, so a held "/slow" request does not
        // block a "/fast" one.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // Points thumbnail URLs at this server. It must be set before the player and service build
        // any URL.
        System.setProperty(YoutubeUrls.THUMBNAIL_HOST, "http://localhost:" + server.getAddress().getPort());
        // Every test starts from this queue with index 0 (Song One) current, unless it replaces
        // the queue.
        OnlinePlayer.getInstance().play(app, Arrays.asList(
                new SongInfo("id1", "Song One", "Artist One"), new SongInfo("id2", "Song Two", "Artist Two")), 0);
    }

    @After
    public void tearDown() {
        // The controller is only set by start(), which every test calls.
        controller.destroy();
        server.stop(0);
    }

    private FloatPlayerService start(String action) {
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        controller = Robolectric.buildService(FloatPlayerService.class, new Intent(ACTION + action)).create().startCommand(0, 1);
        return controller.get();
    }

    private void control(String action) {
        // setPackage sends the broadcast to this app only. idle() then runs the receiver and any
        // posted work, so the notification is updated before the assertions.
        app.sendBroadcast(new Intent(ACTION + "youtube." + action).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View notificationView() {
        return shadowOf(controller.get()).getLastForegroundNotification().contentView.apply(app, null);
    }

    private String text(int id) {
        return ((TextView) notificationView().findViewById(id)).getText().toString();
    }

    private boolean shows(int drawable) {
        ImageView icon = notificationView().findViewById(R.id.iv_play_pause);
        // Compares the resource id the shown drawable was created from.
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == drawable;
    }

    private void waitFor(String thumbnail) throws InterruptedException {
        // Polls every 100 ms for up to 50 tries (about 5 s) until the request is seen. It then
        // sleeps 500 ms so the load can finish, and idles the looper to run what it posted.
        for (int i = 0; i < 50 && !thumbnails.contains(thumbnail); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationShowsSongAndFollowsControls() throws Exception {
        start("power_saving_start");
        assertEquals("Song One", text(R.id.tv_text1));
        assertEquals("Artist One", text(R.id.tv_text2));
        assertTrue(shows(R.drawable.icon_pause_vector));
        waitFor("/vi/id1/mqdefault.jpg");
        // The first request is Song One's thumbnail at the mqdefault size.
        assertEquals("/vi/id1/mqdefault.jpg", thumbnails.get(0));

        control("next");
        assertEquals("Song Two", text(R.id.tv_text1));
        // With two songs, next from Song Two wraps back to Song One.
        control("next");
        assertEquals("Song One", text(R.id.tv_text1));
        // From Song One, previous wraps to Song Two, so its artist is shown.
        control("previous");
        assertEquals("Artist Two", text(R.id.tv_text2));
        // Playback was started by play(), so toggle pauses it and the icon switches to play.
        control("toggle");
        assertTrue(shows(R.drawable.icon_play_vector));
    }

    @Test
    public void outdatedThumbnailLoadDoesNotRepostOldSong() throws Exception {
        OnlinePlayer.getInstance().play(app, Arrays.asList(
                new SongInfo("slow", "Song One", "Artist One"), new SongInfo("fast", "Song Two", "Artist Two")), 1);
        start("power_saving_start");
        waitFor("/vi/fast/mqdefault.jpg");
        // The latch is armed only after the fast load, so only the coming "/slow" request blocks.
        held = new CountDownLatch(1);
        // Previous starts a held load for Song One, and next returns to Song Two before that load
        // is released.
        control("previous");
        control("next");
        held.countDown();
        waitFor("/vi/slow/mqdefault.jpg");
        // Reads what is posted under id 10010 in the notification manager. The late Song One load
        // must not have replaced Song Two there.
        View shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10010).contentView.apply(app, null);
        assertEquals("Song Two", ((TextView) shown.findViewById(R.id.tv_text1)).getText().toString());
    }

    @Test
    public void closeEndsPlaybackAndStopsService() {
        FloatPlayerService service = start("power_saving_start");
        control("delete_notification");
        // Closing clears the player's current song as well as stopping the service.
        assertNull(OnlinePlayer.getInstance().getCurrentSong());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void lockedKeyguardIgnoresControls() {
        FloatPlayerService service = start("power_saving_start");
        // Restricted input mode stands for a locked keyguard; both controls below must then have
        // no effect.
        shadowOf((KeyguardManager) service.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        control("next");
        control("delete_notification");
        assertEquals("Song One", OnlinePlayer.getInstance().getCurrentSong().getTitle());
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void noSongOrStopActionStopsAfterASecond() {
        // The test treats the float window closed before start as the case with no song.
        FloatWindowManager.getInstance().close(true);
        FloatPlayerService service = start("power_saving_start");
        // 900 ms is not enough for the service to stop on its own; the next 100 ms reaches the
        // one-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shadowOf(service).isStoppedBySelf());

        // The first service is destroyed before a new controller replaces the field, so tearDown
        // only has to destroy the second one.
        controller.destroy();
        service = start("power_saving_stop");
        // The stop action also ends the service one second after it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
