/*
 * Forwards the broadcast as a service start with a fixed action, so the pause is handled in the
 * service's onStartCommand; nothing from the received intent is passed on.
 */
package com.selmevel.relaxingnaturesounds.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives AudioManager.ACTION_AUDIO_BECOMING_NOISY (headphones unplugged) and hands it to
 * MediaPlayerService as its "pause.noisy" action, so playback does not go on through the speaker.
 * The service registers it while it runs.
 */
public class NoisyAudioReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, MediaPlayerService.class)
                .setAction("com.selmevel.beachsounds.action.pause.noisy"));
    }
}
