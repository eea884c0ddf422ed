/*
 * Shows a splash GIF once and then opens MainActivity, closing itself. onCreate inflates the
 * layout, builds the redirect runnable and only then starts the Glide load. The load's listener
 * posts that runnable to a main-thread handler two seconds after the GIF's single play ends, or
 * two seconds after the load fails. onDestroy cancels any redirect still queued, and the
 * BaseActivity callbacks do nothing on this screen.
 */
package com.selmevel.relaxingnaturesounds.ui.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.base.BaseActivity;

public class SplashActivity extends BaseActivity{

    /**
     * Target view for the GIF; it is set in onCreate before loadSplashAnimation runs, and into()
     * needs it.
     */
    ImageView home_splash;

    //----------------------------------------------------------------------------------------------

    /*
     *
     * |============================================================================================
     * |                             Splash Redirect
     * |============================================================================================
     */

    private Handler redirectHandler;
    private Runnable redirectRunnable;

    /**
     * Must run before loadSplashAnimation, because both listener paths post redirectRunnable on
     * redirectHandler and would otherwise hit null fields. The handler is bound to the main
     * looper, so the runnable, which starts an activity and finishes this one, runs on the UI
     * thread.
     */
    private void initRedirect(){
        redirectHandler = new Handler(Looper.getMainLooper());
        redirectRunnable = new Runnable() {
            @Override
            public void run() {
                // Calling finish() right after startActivity takes the splash off the back stack,
                // so Back from MainActivity does not return here.
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        };
    }

    //----------------------------------------------------------------------------------------------

    /*
     *
     * |============================================================================================
     * |                             Load Animation
     * |============================================================================================
     */

    void loadSplashAnimation(){

        // Decoding the resource as a GifDrawable is what lets the listener receive an object whose
        // loop count and end-of-animation callback can be set.
        RequestBuilder<GifDrawable> builder =
                Glide.with(this).asGif().load(R.drawable.splash);
        builder.transition(DrawableTransitionOptions.withCrossFade());

        // DiskCacheStrategy.ALL lets Glide keep both the source data and the decoded resource in
        // its disk cache, so later launches can reuse them.
        RequestBuilder<GifDrawable> gifRequestBuilder = builder.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL));
        gifRequestBuilder.addListener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                // A failed load still schedules the redirect two seconds later, so the app does
                // not stay on the splash. Returning false lets Glide go on with its normal failure
                // handling for the target.
                redirectHandler.postDelayed(redirectRunnable, 2000);
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                // A loop count of 1 makes the GIF play once, so onAnimationEnd is reached. If the
                // GIF kept looping, the redirect below would never be posted.
                resource.setLoopCount(1);
                resource.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        super.onAnimationEnd(drawable);
                        redirectHandler.postDelayed(redirectRunnable, 2000);
                    }
                });
                // Returning false lets Glide place the drawable into home_splash itself.
                return false;
            }
        });
        // Starts the request; everything above only configured it.
        gifRequestBuilder.into(home_splash);
    }

    //----------------------------------------------------------------------------------------------

    /*
     *
     * |============================================================================================
     * |                             BaseActivity Callbacks
     * |============================================================================================
     */

    @Override
    public void updateUI(String soundName, boolean isPlaying, int volume) {}

    /**
     * This and the other BaseActivity callbacks have empty bodies, since the splash screen only
     * shows the animation.
     */
    @Override
    public void updateTimerIfRunning(long seconds, boolean running) {}

    @Override
    public void onCreateUI(Bundle savedInstanceState) {}

    @Override
    public void removeAds() {}

    //----------------------------------------------------------------------------------------------

    /*
     *
     * |============================================================================================
     * |                             Other Calls
     * |============================================================================================
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        home_splash = findViewById(R.id.home_splash);
        // Order matters: the redirect must exist before the load starts, because Glide may call
        // the listener during into(), for example on a memory-cache hit.
        initRedirect();
        loadSplashAnimation();
    }

    @Override
    protected void onDestroy() {
        // A redirect still pending when the splash is left must not open MainActivity.
        redirectHandler.removeCallbacks(redirectRunnable);
        super.onDestroy();
    }

}
