/*
 * Launcher screen: after the base class's setup it inflates the main layout, installs the toolbar
 * as action bar and hooks the sliding panel's listener. When storage access is missing it asks for
 * it with request code 1.
 */
package obrelia.blackplayer.mp3player.activities;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;

import obrelia.blackplayer.mp3player.R;
import obrelia.blackplayer.mp3player.slidinguppanel.SlidingUpPanelLayout;
import obrelia.blackplayer.mp3player.utils.PermissionUtils;

/**
 * The launcher screen: toolbar, sliding panel, and the storage permission request.
 */
public class MainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here skips the layout, so no view lookups run on an activity that is already
        // finishing.
        if (isFinishing()) {
            // recreated without the permission: BaseActivity has started a fresh MainActivity
            return;
        }
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupPanelSlideListener((SlidingUpPanelLayout) findViewById(R.id.sliding_layout));

        // Once granted, BaseActivity.onResume binds the service.
        if (!PermissionUtils.hasRequiredPermissions(this)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }
}
