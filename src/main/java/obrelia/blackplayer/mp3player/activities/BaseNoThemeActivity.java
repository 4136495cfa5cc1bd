/*
 * Base activity without the theme engine. It binds to the playback service and forwards player
 * events to registered MusicStateListener objects. It runs only when the required permissions are
 * already granted; otherwise onCreate finishes the activity and opens MainActivity. Events come in
 * through handleMessage and the service connection, and there is no RxBus subscription.
 * onMetaChanged, onRefresh and onPlaylistChanged each call every listener in the order it was
 * added. onResume rebinds if needed and refreshes metadata at once, and onDestroy unbinds and
 * clears the listeners.
 */
package obrelia.blackplayer.mp3player.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import obrelia.blackplayer.mp3player.MusicPlayer;
import obrelia.blackplayer.mp3player.R;
import obrelia.blackplayer.mp3player.fragments.MessageToast;
import obrelia.blackplayer.mp3player.helpers.MessageHandler;
import obrelia.blackplayer.mp3player.listeners.MusicStateListener;
import obrelia.blackplayer.mp3player.utils.AudioUtils;
import obrelia.blackplayer.mp3player.utils.LocaleUtils;
import obrelia.blackplayer.mp3player.utils.NavigationUtils;
import obrelia.blackplayer.mp3player.utils.PermissionUtils;
import obrelia.blackplayer.mp3player.utils.PreferencesUtility;
import obrelia.blackplayer.mp3player.utils.ScreenLogger;

import java.util.ArrayList;

/**
 * Base activity without ATE theming; binds to the playback service when permitted.
 */
public class BaseNoThemeActivity extends AppCompatActivity implements ServiceConnection, MessageHandler.MessageListener, MusicStateListener {
    /**
     * Null means not bound, so connectService binds only once and disconnectService unbinds only
     * once.
     */
    private MusicPlayer.ServiceToken serviceToken;

    /**
     * Duplicates are kept, so a listener added twice is notified twice, and removeListener takes
     * out only the first occurrence.
     */
    private final ArrayList<MusicStateListener> listeners = new ArrayList<>();
    /**
     * Created only when permissions were granted in onCreate, so it stays null on the finish path.
     */
    private MessageHandler<BaseNoThemeActivity> handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (PermissionUtils.hasRequiredPermissions(this)) {
            connectService();

            // With no handler, postMessage recycles and drops every message.
            handler = new MessageHandler<>(this);

            if (!AudioUtils.skipMusicStream()) {
                // Hardware volume keys then adjust the music stream while this activity is in
                // front, unless AudioUtils says to skip this.
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
        } else {
            // Finishes the activity and hands over to MainActivity, which handles the missing
            // permissions.
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }

    }

    /**
     * Sends a message to this activity's handler after a delay, or recycles it when there is no
     * handler.
     */
    public void postMessage(Message msg, long delay) {
        if (handler != null) {
            handler.sendMessageDelayed(msg, delay);
        } else {
            // The message goes back to the pool, so the caller must not reuse msg after this call.
            msg.recycle();
        }
    }

    public void addListener(MusicStateListener listener) {
        // Adding the activity to its own list would make onMetaChanged call itself without end.
        if (listener == this) {
            throw new UnsupportedOperationException("Override the method, don't add a listener");
        }
        if (listener != null)
            listeners.add(listener);
    }

    public void removeListener(MusicStateListener listener) {
        if (listener != null)
            listeners.remove(listener);
    }

    /**
     * Ensure no multiple service connection
     */
    private void connectService() {
        if (serviceToken == null) {
            serviceToken = MusicPlayer.bindToService(this, this);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the language from preferences, so this activity's
        // resources use that language.
        super.attachBaseContext(
                LocaleUtils.wrap(newBase, PreferencesUtility.getInstance(newBase).getLanguage()));
    }

    /**
     * Simply log on start
     */
    @Override
    protected void onStart() {
        super.onStart();

        // The runtime class name is logged, so each subclass appears under its own name.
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
        // Called directly, unlike the themed base, so listeners refresh as soon as the activity
        // resumes.
        onMetaChanged();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The only reaction to binding is a metadata refresh. onPlaybackServiceBound is empty
        // here, so listeners get no bound callback.
        onMetaChanged();
    }

    /**
     * The token is kept, so connectService will not bind again and the token is released only in
     * onDestroy.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    protected void onDestroy() {
        // The service is unbound before the listeners are cleared and the framework's onDestroy
        // runs.
        disconnectService();

        listeners.clear();
        super.onDestroy();
    }

    private void disconnectService() {
        if (serviceToken != null) {
            MusicPlayer.unbindFromService(serviceToken);
            serviceToken = null;
        }
    }

    @Override
    public void onPlaybackServiceBound() {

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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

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
                // Goes through onBackPressed, so a subclass override of back handling also applies
                // to the home button.
                onBackPressed();
                return true;
            case R.id.action_search:
                NavigationUtils.navigateToSearch(this);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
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
}
