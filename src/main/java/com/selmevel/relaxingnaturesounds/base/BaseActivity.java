/*
 * Keeps at most one binding per screen to MediaPlayerService. The connection callback stores the
 * binder and the service, onResume asks the binder again so the service talks to this screen, and
 * onDestroy unbinds only when a bind succeeded. The details screen binds in onCreate before
 * onCreateUI; other screens bind only through setUpClient.
 */
package com.selmevel.relaxingnaturesounds.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppConstants;
import app.util.AppPrefs;

import com.selmevel.relaxingnaturesounds.service.MediaPlayerService;
import com.selmevel.relaxingnaturesounds.ui.detailsmelodies.DetailsMelodiesActivity;

/**
 * Common base of the app's screens. onCreate hands over to onCreateUI, and removeAds runs each time
 * a screen comes to the front while the user has paid or bought Remove Ads. MediaPlayerService is
 * started and bound by setUpClient (MainActivity); the details screen only binds to it. Other screens,
 * SplashActivity among them, never touch the service, whose notification channel MainActivity
 * creates.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Null until onServiceConnected runs and again after a disconnect, so getMediaPlayerService
     * can return null.
     */
    private MediaPlayerService mediaPlayerService;
    private MediaPlayerService.ServiceBinder serviceBinder;
    /**
     * True only when bindService reported success; onDestroy checks it, since unbindService throws
     * IllegalArgumentException for a connection that is not bound.
     */
    private boolean serviceBound = false;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            serviceBinder = (MediaPlayerService.ServiceBinder) binder;
            mediaPlayerService = serviceBinder.getService(BaseActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBinder = null;
            mediaPlayerService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this instanceof DetailsMelodiesActivity) {
            // The bind is requested before onCreateUI, but the connection callback comes later on
            // the main thread, so onCreateUI still sees a null service.
            bindMediaPlayerService();
        }
        onCreateUI(savedInstanceState);
    }

    /**
     * The service sends UI updates to the activity that last called ServiceBinder.getService, so a
     * bound screen coming back to the front calls it again. A screen coming to the front after a
     * purchase drops its ads, and a saved Remove Ads purchase turns ads off for the process.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (serviceBinder != null) {
            mediaPlayerService = serviceBinder.getService(this);
        }
        // SHOW_AD is static, so once a saved purchase clears it, every later screen in this
        // process skips ads too.
        if (AppPrefs.getInstance(this).getRemoveAdsInApp()) {
            AppConstants.SHOW_AD = false;
        }
        // Runs on every resume while either condition holds, not only once, so removeAds is called
        // repeatedly.
        if (AppPrefs.getInstance(this).checkInappStatus() || !AppConstants.SHOW_AD) {
            removeAds();
        }
    }

    @Override
    protected void onDestroy() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }

    /**
     * Starts MediaPlayerService and binds to it. The service is null until the bind connects.
     */
    public void setUpClient() {
        // Starting before binding keeps the service running after every screen unbinds; a service
        // only bound with BIND_AUTO_CREATE ends with its last client.
        startService(new Intent(this, MediaPlayerService.class));
        bindMediaPlayerService();
    }

    private void bindMediaPlayerService() {
        serviceBound = bindService(new Intent(this, MediaPlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public MediaPlayerService getMediaPlayerService() {
        return mediaPlayerService;
    }

    /**
     * Subclasses build their screen here instead of overriding onCreate.
     */
    public abstract void onCreateUI(Bundle savedInstanceState);

    public abstract void updateUI(String soundName, boolean isPlaying, int volume);

    public abstract void updateTimerIfRunning(long seconds, boolean running);

    public abstract void removeAds();
}
