/*
 * Eager singleton; musicDeleted sets the changed flag and notifies in one call, so every
 * registered observer's update gets the same MinimalSoundObject, on the calling thread.
 */
package lib.sound.core.events;

import com.selmevel.relaxingnaturesounds.models.MinimalSoundObject;

import java.util.Observable;

/**
 * Tells observers that a downloaded music was deleted, as a MinimalSoundObject with its category
 * and wallpaper ids.
 */
public class MusicDeleteNotifier extends Observable {

    private static final MusicDeleteNotifier ourInstance = new MusicDeleteNotifier();

    public static MusicDeleteNotifier getInstance() {
        return ourInstance;
    }

    private MusicDeleteNotifier() {
    }

    public void musicDeleted(MinimalSoundObject sound) {
        setChanged();
        notifyObservers(sound);
    }
}
