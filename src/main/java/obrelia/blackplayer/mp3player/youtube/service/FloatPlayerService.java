/*
 * A foreground service that shows a media notification for the song playing in the floating window
 * and forwards its previous, play/pause, next and close buttons to the online player. onCreate and
 * onStartCommand first post a plain placeholder notification on Android O and later. A start
 * action then registers the service as a FloatWindowManager listener, replaces the placeholder
 * with the full notification and registers the button receiver. A stop action, or the player
 * reporting that playback stopped, ends the service; onDestroy undoes each of these registrations.
 * One Glide target is shared across notification rebuilds, and each rebuild cancels the previous
 * target's pending thumbnail load.
 */
package obrelia.blackplayer.mp3player.youtube.service;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.zjsoft.funnyad.effects.DensityUtils;

import obrelia.blackplayer.mp3player.activities.MainActivity;
import obrelia.blackplayer.mp3player.utils.StatsUtils;
import obrelia.blackplayer.mp3player.utils.SystemUtils;
import obrelia.blackplayer.mp3player.youtube.R;
import obrelia.blackplayer.mp3player.youtube.model.SongInfo;
import obrelia.blackplayer.mp3player.youtube.player.FloatWindowManager;
import obrelia.blackplayer.mp3player.youtube.player.OnlinePlayer;
import obrelia.blackplayer.mp3player.youtube.util.IntentUtils;
import obrelia.blackplayer.mp3player.youtube.util.YoutubeUrls;

public class FloatPlayerService extends Service implements FloatWindowManager.Listener {
    /**
     * Runs on the main looper; used to delay stopSelf by 1000 ms.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // Set right after onCreate so the first onStartCommand does not post the placeholder notification again
    private boolean justCreated;
    /**
     * Thumbnail target of the most recently built notification; it is replaced on every rebuild
     * and cleared in onDestroy.
     */
    private NotificationTarget target;
    /**
     * Null while unregistered, so registration and unregistration each happen at most once in a
     * row.
     */
    private BroadcastReceiver controlReceiver;
    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is only ever started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs while justCreated is still false, so the placeholder is posted here once; the flag
        // set next makes the first onStartCommand skip it.
        startInitialForeground();
        this.justCreated = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs before any branch can return, so every start keeps the service in the foreground.
        startInitialForeground();
        // A null intent carries no action, so the service is left showing only the placeholder.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String action = intent.getAction();
        if ("obrelia.blackplayer.mp3player.power_saving_start".equals(action)) {
            // buildNotification reads the current song's title, artist and id, so with no song the
            // service stops itself after one second instead.
            if (OnlinePlayer.getInstance().getCurrentSong() == null) {
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        FloatPlayerService.this.stopSelf();
                    }
                }, 1000);
                return super.onStartCommand(intent, flags, startId);
            }
            StatsUtils.logEvent(this, "Online悬浮窗口播放");
            // Must come before updateNotification so that play-state and song changes from here on
            // rebuild the notification.
            FloatWindowManager.getInstance().addListener(this);
            // Replaces the placeholder under the same id 10010.
            updateNotification();
            registerControlReceiver();
        } else if ("obrelia.blackplayer.mp3player.power_saving_stop".equals(action)) {
            // Stopping is delayed by 1000 ms, as in the no-song case above.
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    FloatPlayerService.this.stopSelf();
                }
            }, 1000);
        }
        // The no-song branch returns before this line, so justCreated keeps its value in that
        // case; otherwise later starts post the placeholder again before acting.
        this.justCreated = false;
        return super.onStartCommand(intent, flags, startId);
    }

    private void startInitialForeground() {
        if (!this.justCreated) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel();
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "music_player_music");
                Intent intent = new Intent(this, MainActivity.class);
                // NEW_TASK is needed to start an activity from a service; SINGLE_TOP with
                // CLEAR_TOP brings an existing MainActivity to the front instead of stacking a new
                // one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("Sender", "Notification");
                builder.setSmallIcon(obrelia.blackplayer.mp3player.R.drawable.ic_notification).setContentTitle(getString(R.string.app_name)).setContentText("").setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)).setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_DEFAULT);
                // Uses the same id as updateNotification, so the full notification later replaces
                // this one in place.
                startForeground(10010, builder.build());
            }
        }
    }

    private void updateNotification() {
        // Calling startForeground again with the same id updates the shown notification;
        // buildNotification also starts a thumbnail load that re-posts it when the image arrives.
        startForeground(10010, buildNotification(10010));
    }

    private void registerControlReceiver() {
        // Repeated start actions reach this method, and the guard keeps the receiver from being
        // registered twice.
        if (this.controlReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("obrelia.blackplayer.mp3player.youtube.toggle");
            intentFilter.addAction("obrelia.blackplayer.mp3player.youtube.previous");
            intentFilter.addAction("obrelia.blackplayer.mp3player.youtube.next");
            intentFilter.addAction("obrelia.blackplayer.mp3player.youtube.delete_notification");
            this.controlReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // While the keyguard restricts input, every button press is ignored, so
                    // playback cannot be controlled from the lock screen.
                    if (!FloatPlayerService.this.isKeyguardLocked()) {
                        String action = intent.getAction();
                        if ("obrelia.blackplayer.mp3player.youtube.previous".equals(action)) {
                            OnlinePlayer.getInstance().previous();
                        } else if ("obrelia.blackplayer.mp3player.youtube.next".equals(action)) {
                            OnlinePlayer.getInstance().next();
                        } else if ("obrelia.blackplayer.mp3player.youtube.toggle".equals(action)) {
                            OnlinePlayer.getInstance().togglePlayPause();
                        } else if ("obrelia.blackplayer.mp3player.youtube.delete_notification".equals(action)) {
                            // The notification's delete intent uses this same action, so swiping
                            // the notification away closes the floating window as well.
                            FloatWindowManager.getInstance().close(true);
                        }
                    }
                }
            };
            registerReceiver(this.controlReceiver, intentFilter);
        }
    }

    private boolean isKeyguardLocked() {
        return ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
    }

    private void unregisterControlReceiver() {
        if (this.controlReceiver != null) {
            // unregisterReceiver throws for a receiver that is not registered; clearing the field
            // afterwards makes a second call a no-op.
            unregisterReceiver(this.controlReceiver);
            this.controlReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        // Besides removing the notification, the following steps stop button broadcasts and
        // listener callbacks, and cancel any pending thumbnail load so it cannot re-post the
        // notification once the service is gone.
        stopForeground(true);
        unregisterControlReceiver();
        FloatWindowManager.getInstance().removeListener(this);
        if (this.target != null) {
            Glide.clear(this.target);
        }
        super.onDestroy();
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        // Rebuilding the notification switches the play/pause icon to match the new state.
        updateNotification();
    }

    @Override
    public void onSongChanged() {
        updateNotification();
    }

    @Override
    public void onPlayerIdle() {
    }

    @Override
    public void onPlaybackStopped() {
        // Leads to onDestroy, which performs all the cleanup.
        stopSelf();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when missing; IMPORTANCE_LOW with lights and vibration off
        // keeps updates silent.
        if (manager.getNotificationChannel("music_player_music") == null) {
            NotificationChannel notificationChannel = new NotificationChannel("music_player_music", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            manager.createNotificationChannel(notificationChannel);
        }
    }

    // Before API 21 RemoteViews cannot inflate vector drawables, so they are rasterized into a bitmap
    private void setImageResource(Context context, RemoteViews remoteViews, int viewId, int drawableRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            remoteViews.setImageViewResource(viewId, drawableRes);
            return;
        }
        Drawable drawable = VectorDrawableCompat.create(context.getResources(), drawableRes, null);
        // The bitmap takes the drawable's intrinsic pixel size; a vector declared 24dp wide on a
        // 3x-density screen gives a 72 by 72 px bitmap.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        remoteViews.setImageViewBitmap(viewId, bitmap);
    }

    /**
     * The current song must be non-null. The icon view first gets a transparent placeholder, then
     * Glide fills in the thumbnail and re-posts the notification under notificationId.
     */
    private Notification buildNotification(final int notificationId) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        Intent intent = IntentUtils.createMainIntent(this);
        intent.putExtra("Sender", "Notification");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on every rebuild.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        SongInfo song = OnlinePlayer.getInstance().getCurrentSong();
        RemoteViews remoteViews = new RemoteViews(getPackageName(), obrelia.blackplayer.mp3player.R.layout.notification_layout);
        remoteViews.setOnClickPendingIntent(obrelia.blackplayer.mp3player.R.id.iv_play_pause, createBroadcastIntent("obrelia.blackplayer.mp3player.youtube.toggle"));
        remoteViews.setOnClickPendingIntent(obrelia.blackplayer.mp3player.R.id.iv_next, createBroadcastIntent("obrelia.blackplayer.mp3player.youtube.next"));
        remoteViews.setOnClickPendingIntent(obrelia.blackplayer.mp3player.R.id.iv_close, createBroadcastIntent("obrelia.blackplayer.mp3player.youtube.delete_notification"));
        remoteViews.setOnClickPendingIntent(obrelia.blackplayer.mp3player.R.id.iv_pre, createBroadcastIntent("obrelia.blackplayer.mp3player.youtube.previous"));
        remoteViews.setTextViewText(obrelia.blackplayer.mp3player.R.id.tv_text1, song.getTitle());
        remoteViews.setTextViewText(obrelia.blackplayer.mp3player.R.id.tv_text2, song.getArtist());
        // Shows the pause icon while playing and the play icon otherwise.
        if (OnlinePlayer.getInstance().getPlayer(this).isPlaying()) {
            setImageResource(this, remoteViews, obrelia.blackplayer.mp3player.R.id.iv_play_pause, obrelia.blackplayer.mp3player.R.drawable.icon_pause_vector);
        } else {
            setImageResource(this, remoteViews, obrelia.blackplayer.mp3player.R.id.iv_play_pause, obrelia.blackplayer.mp3player.R.drawable.icon_play_vector);
        }
        setImageResource(this, remoteViews, obrelia.blackplayer.mp3player.R.id.iv_pre, obrelia.blackplayer.mp3player.R.drawable.icon_pre_vector);
        setImageResource(this, remoteViews, obrelia.blackplayer.mp3player.R.id.iv_next, obrelia.blackplayer.mp3player.R.drawable.icon_next_vector);
        setImageResource(this, remoteViews, obrelia.blackplayer.mp3player.R.id.iv_close, obrelia.blackplayer.mp3player.R.drawable.icon_close_vector);
        setImageResource(this, remoteViews, obrelia.blackplayer.mp3player.R.id.iv_icon, obrelia.blackplayer.mp3player.R.drawable.ic_default_transparent_song_icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, "music_player_music");
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        builder.setSmallIcon(obrelia.blackplayer.mp3player.R.drawable.ic_notification).setContent(remoteViews).setContentIntent(contentIntent).setWhen(System.currentTimeMillis()).setDeleteIntent(createBroadcastIntent("obrelia.blackplayer.mp3player.youtube.delete_notification")).setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Only the timestamp is hidden; everything else about the notification stays the same.
        if (SystemUtils.needsNotificationWorkaround()) {
            builder.setShowWhen(false);
        }
        Notification notification = builder.build();
        // A load still running for the previous notification is cancelled, so it cannot post that
        // outdated notification again under the same id.
        if (this.target != null) {
            // Cancels any thumbnail load still running for the previous notification, so it cannot
            // re-post that outdated notification under the same id.
            Glide.clear(this.target);
        }
        this.target = new NotificationTarget(this, remoteViews, obrelia.blackplayer.mp3player.R.id.iv_icon, notification, notificationId);
        // 70dp in pixels, for example 140 px at density 2; override with centerCrop yields a
        // square thumbnail of that size.
        int iconSize = DensityUtils.dpToPx(this, 70.0f);
        Glide.with(this).load(YoutubeUrls.getThumbnailUrl(song.getId())).asBitmap().override(iconSize, iconSize).centerCrop().into(this.target);
        return notification;
    }

    private PendingIntent createBroadcastIntent(String action) {
        Intent intent = new Intent(action);
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        // Using the action's hash as the request code gives each of the four buttons its own
        // PendingIntent.
        return PendingIntent.getBroadcast(this, action.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
