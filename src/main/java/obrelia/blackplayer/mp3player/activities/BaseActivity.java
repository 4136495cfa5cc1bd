/*
 * Common base for the player's themed activities: it binds to the playback service through
 * MusicPlayer and passes player events on to registered MusicStateListener objects. Events arrive
 * by three routes: RxBus broadcasts observed on the main thread, messages sent to the
 * MessageHandler, and the service connection callbacks. Each route ends in onMetaChanged,
 * onRefresh or onPlaylistChanged, which call every listener in the order it was added. onCreate
 * binds and subscribes, and onResume rebinds if permissions now allow it and schedules a metadata
 * refresh. onDestroy unbinds, drops the subscriptions and clears the listeners. The class also
 * feeds the sliding panel's offset into RxBus and empties the memory caches when memory runs low.
 */
package obrelia.blackplayer.mp3player.activities;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.appthemeengine.ATE;
import com.bumptech.glide.Glide;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import obrelia.blackplayer.mp3player.MusicPlayer;
import obrelia.blackplayer.mp3player.R;
import obrelia.blackplayer.mp3player.cache.DataCache;
import obrelia.blackplayer.mp3player.cache.ImageMemoryCache;
import obrelia.blackplayer.mp3player.cache.MemoryCache;
import obrelia.blackplayer.mp3player.fragments.MessageToast;
import obrelia.blackplayer.mp3player.helpers.MessageHandler;
import obrelia.blackplayer.mp3player.listeners.MusicStateListener;
import obrelia.blackplayer.mp3player.permissions.PermissionHelper;
import obrelia.blackplayer.mp3player.slidinguppanel.SlidingUpPanelLayout;
import obrelia.blackplayer.mp3player.utils.AnalyticsUtils;
import obrelia.blackplayer.mp3player.utils.LocaleUtils;
import obrelia.blackplayer.mp3player.utils.LogUtils;
import obrelia.blackplayer.mp3player.utils.NavigationUtils;
import obrelia.blackplayer.mp3player.utils.PermissionUtils;
import obrelia.blackplayer.mp3player.utils.PreferencesUtility;
import obrelia.blackplayer.mp3player.utils.RxBus;
import obrelia.blackplayer.mp3player.utils.ScreenLogger;
import obrelia.blackplayer.mp3player.utils.ThemeUtils;
import obrelia.blackplayer.mp3player.utils.VersionUtils;

import java.util.ArrayList;

/**
 * Base class for many other activities, implements everything for ThemedActivity as well as
 * service binding, and forwards player events to the registered listeners.
 */
public class BaseActivity extends BaseThemedActivity implements ServiceConnection, MessageHandler.MessageListener, MusicStateListener {
    /**
     * Null means the activity is not bound, so connectService and disconnectService use it as the
     * only guard against binding twice or unbinding twice.
     */
    private MusicPlayer.ServiceToken serviceToken;

    /**
     * A plain list: adding the same listener twice makes it notified twice, and removeListener
     * takes out only the first match.
     */
    private final ArrayList<MusicStateListener> listeners = new ArrayList<>();
    /**
     * Stays null if onCreate returns early, and postMessage checks for that.
     */
    private MessageHandler<BaseActivity> handler = null;
    private Messenger messenger;

    /**
     * Holds the RxBus subscription so onDestroy can stop it and events no longer reach a destroyed
     * activity.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On devices with runtime permissions, binding waits until storage read access has been
        // granted.
        if(VersionUtils.hasRuntimePermissions()) {
            if (PermissionHelper.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                connectService();
            } else if(savedInstanceState!= null) {
                // recreated without the storage permission, start over from the main activity
                Log.d("BaseActivity","restart activity due to recreate without permission");
                // Only a recreated instance (savedInstanceState present) is restarted. A fresh
                // start without permission carries on without binding, and onResume binds once
                // permissions are granted.
                finish();
                startActivity(new Intent(this, MainActivity.class));
                // Returning here skips creating the handler and the broadcast subscription for
                // this instance, which is about to be destroyed.
                return ;
            }
        } else {
            connectService();
        }

        // Handler for messages posted to this activity
        handler = new MessageHandler<>(this);
        messenger = new Messenger(handler);

        // Subscribed after the handler exists, so both event routes are ready together.
        subscribeToBroadcasts();
    }

    protected void connectService() {
        if (serviceToken == null) {
            serviceToken = MusicPlayer.bindToService(this, this);
        }
    }

    private void subscribeToBroadcasts() {
        // RxBus is initialised before broadcasts is read, so the subject exists when subscribe
        // runs.
        RxBus.init();

        disposables.add(RxBus.broadcasts
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                intent -> {
                    final String action = intent.getAction();

                    Log.d("BaseActivity","receive action:"+action);
                    if(action.equals("obrelia.blackplayer.mp3player.metachanged")) {
                        onMetaChanged();
                    } else if (action.equals("obrelia.blackplayer.mp3player.playstatechanged")) {
                        onMetaChanged();
                    } else if (action.equals("obrelia.blackplayer.mp3player.refresh")) {
                        onRefresh();
                    } else if (action.equals("obrelia.blackplayer.mp3player.playlistchanged")) {
                        onPlaylistChanged();
                    } else if (action.equals("obrelia.blackplayer.mp3player.trackerror")) {
                        // The failing track's name comes from the "trackname" extra and is filled
                        // into the error string.
                        MessageToast.make(this, getString(R.string.error_playing_track,
                                intent.getStringExtra("trackname")), false, 0).show();
                    }
                },  error -> {
                    // Errors from the stream are logged here instead of being thrown on the main
                    // thread.
                    LogUtils.logError("BaseActivity","PlayerPresenter: Error sending broadcast",error);
                }));
    }

    /**
     * Sends a message to this activity's handler after a delay,
     * or recycles it when there is no handler.
     *
     * @param msg message to send
     * @param delay delay in milliseconds
     */
    public void postMessage(Message msg, long delay) {
        if(handler!=null) {
            handler.sendMessageDelayed(msg, delay);
        } else {
            // Recycling returns the message to the shared pool, so a caller must not touch msg
            // after this call in either branch.
            msg.recycle();
            Log.d("BaseActivity","msg dropped");
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the language saved in preferences, so resources loaded
        // by this activity follow that language instead of the system one.
        super.attachBaseContext(
                LocaleUtils.wrap(newBase, PreferencesUtility.getInstance(newBase).getLanguage()));
    }

    /**
     * Simply log on start
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Logs the runtime class name, so each subclass is recorded under its own name.
        ScreenLogger.logScreen(getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Ensure we connect service
     */
    @Override
    public void onResume() {
        super.onResume();

        if (PermissionUtils.hasRequiredPermissions(this)) {
            connectService();
        }

        // The refresh is posted with a 100 ms delay instead of being called directly, so it runs
        // on the main thread after onResume has returned. This depends on handler having been set
        // in onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            onMetaChanged();
        }},100);

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Listeners first get a metadata refresh, then the bound notification.
        onMetaChanged();
        onPlaybackServiceBound();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Releases the token so that a later connectService can bind again.
        disconnectService();
    }

    @Override
    public void onPlaybackServiceBound() {
        for(MusicStateListener l : listeners) {
            if(l!=null) {
                l.onPlaybackServiceBound();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds before super.onDestroy, while the activity is still a valid context for the
        // unbind call.
        disconnectService();

        disposables.clear();
        listeners.clear();
        super.onDestroy();

        // VersionUtils is released only after the framework has finished destroying the activity.
        VersionUtils.release();
    }

    private void disconnectService() {
        if (serviceToken != null) {
            MusicPlayer.unbindFromService(serviceToken);
            serviceToken = null;
        }
    }

    @Override
    public void onMetaChanged() {
        for(MusicStateListener l : listeners) {
            if(l!=null) {
                l.onMetaChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        for(MusicStateListener l : listeners) {
            if(l!=null) {
                l.onRefresh();
            }
        }
    }

    @Override
    public void onPlaylistChanged() {
        for(MusicStateListener l : listeners) {
            if(l!=null) {
                l.onPlaylistChanged();
            }
        }
    }

    /**
     * You can have listeners or let them override your methods, but never
     * let them add itself as listener
     */
    public void addListener(MusicStateListener listener) {
        // A subclass that added itself would recurse forever, because onMetaChanged and the other
        // events would call back into the same method. Subclasses override the method instead.
        if(listener == this) {
            throw new UnsupportedOperationException("Override the method, don't add a listener");
        }
        if(listener!=null)
            listeners.add(listener);
    }

    public void removeListener(MusicStateListener listener) {
        if(listener!=null)
            listeners.remove(listener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // ATE tints the inflated menu using the current theme's key.
        ATE.applyMenu(this, getATEKey(), menu);

        return true;
    }

    /**
     * Handles the home button and the search action.
     *
     * @param item menuitem
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Calling super.onBackPressed skips any onBackPressed override in a subclass, so
                // the home button always takes the default back behaviour.
                super.onBackPressed();
                return true;
            case R.id.action_search:
                // Logs an analytics event before opening search.
                AnalyticsUtils.logEvent(this,"首页","Search");
                NavigationUtils.navigateToSearch(this);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the ATE key of the current theme.
     */
    @Override
    public String getATEKey() {
        return ThemeUtils.getAteKey(this);
    }



    public void setupPanelSlideListener(SlidingUpPanelLayout mSlidingLayout) {
        mSlidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // The offset is inverted before it is published: slideOffset 0.25 gives 0.75.
                // Expanded therefore reads 0 and collapsed reads 1, which matches the values sent
                // by onPanelExpanded and onPanelCollapsed.
                RxBus.panelSlideOffset.onNext(1 - slideOffset);
            }

            @Override
            public void onPanelExpanded(View panel) {
                RxBus.panelSlideOffset.onNext(0f);
            }

            // Anchoring and hiding publish nothing, so subscribers keep the last offset they
            // received.
            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {

            }

            @Override
            public void onPanelCollapsed(View v) {
                RxBus.panelSlideOffset.onNext(1f);
            }
        });
    }

    /**
     * Handles local broadcast messages posted to the handler.
     */
    @Override
    public void handleMessage(Message msg) {

        // check type
        if(msg.what == 256) {
            Bundle bundle = (Bundle) msg.obj;
            String action = bundle.getString("MSG_ACTION_WHAT");
            switch (action) {
                case "obrelia.blackplayer.mp3player.metachanged":
                    onMetaChanged();
                    break;
                case "obrelia.blackplayer.mp3player.playstatechanged":
                    onMetaChanged();
                    break;
                case "obrelia.blackplayer.mp3player.refresh":
                    onRefresh();
                    break;
                case "obrelia.blackplayer.mp3player.playlistchanged":
                    onPlaylistChanged();
                    break;
                case "obrelia.blackplayer.mp3player.trackerror":
                    MessageToast.make(this, getString(R.string.error_playing_track,
                            bundle.getString("trackname")), false, 0).show();
                    break;
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Glide's memory cache and the app's three caches are all cleared, so later reads reload
        // from their sources.
        Glide.get(this).clearMemory();

        MemoryCache.getInstance().clear(this);
        DataCache.getInstance().clear(this);
        ImageMemoryCache.getInstance().clear(this);
    }
}
