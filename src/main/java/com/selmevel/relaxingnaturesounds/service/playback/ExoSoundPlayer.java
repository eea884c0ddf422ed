/*
 * Streams one Ogg sound over HTTP with ExoPlayer and tracks whether it is playing. initMediaPlayer
 * must run first: it stores the context and sound, builds the media source and the player, and
 * sets play-when-ready, so play() only has to prepare the source for audio to start. stop()
 * records the pause in PlaybackStateStore, split by whether the object is a sound or music, before
 * halting the player. The public playing flag is shared state that keeps stop() from acting twice
 * and makes play() restart a running stream.
 */
package com.selmevel.relaxingnaturesounds.service.playback;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import app.util.PlaybackStateStore;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.ogg.OggExtractor;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.selmevel.relaxingnaturesounds.models.MinimalSoundObject;

public class ExoSoundPlayer  {
    public boolean playing= false;
    MediaSource mediaSource;
    Context context;
    MinimalSoundObject soundObject;
    DataSource.Factory dataSourceFactory = null;
    ExoPlayer player;

    void warnIfVolumeLow(){
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int amStreamMusicMaxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int amStreamMusicVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The music stream volume as a percent of its maximum; for example 4 of 15 gives about
        // 26.7, which is below 30 and shows the toast.
        double percentage=((amStreamMusicVol*1.0/amStreamMusicMaxVol)*100);
        if (percentage<30)
            Toast.makeText(context, "Please Volume Up of your phone to enjoy Relaxing Sounds", Toast.LENGTH_LONG).show();
    }

    public void  initMediaPlayer(Context context, MinimalSoundObject soundObject
    , ExoPlayer.EventListener eventListener){
        Handler handle = new Handler();
        this.soundObject=soundObject;
        this.context=context;
        String userAgent = System.getProperty("http.agent");
        // Connect and read timeouts are both 8000 ms, and the last argument lets redirects cross
        // between HTTP and HTTPS.
        dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent,null,8000,8000,true);

        // The Ogg extractor factory makes the source parse the stream as Ogg rather than probe for
        // a container.
        mediaSource=new ProgressiveMediaSource.Factory(dataSourceFactory, OggExtractor.FACTORY)
                .createMediaSource(Uri.parse(soundObject.getSoundUrl()));

        player = new SimpleExoPlayer.Builder(context).setTrackSelector(new DefaultTrackSelector()).setLoadControl(new DefaultLoadControl()).build();
          if (eventListener!=null)
        player.addListener(eventListener);
        player.setPlayWhenReady(true);

    }

    public void play(){
        if(playing){
            // Stopping first makes the following prepare start the stream over from the beginning.
            player.stop();
        }
        playing=true;
        player.prepare(mediaSource);
        warnIfVolumeLow();
    }

    public void stop(){
        if(playing){
            if(soundObject.isSound())
                PlaybackStateStore.getInstance(context).pauseCurrentPlayingSound();
            else
                PlaybackStateStore.getInstance(context).pauseCurrentPlayingMusic();
            // The sound is replaced with an empty object only after the pause is recorded, so the
            // store call above still sees the sound that was playing.
            this.soundObject=new MinimalSoundObject();

           playing=false;
           player.stop();
        }
    }






}
