/*
 * Eager process-wide singleton; playingIdStateChanged sets the changed flag first, since
 * Observable otherwise skips delivery, then passes the wallpaper id to each observer
 * synchronously.
 */
package app.observer;

import java.util.Observable;

/**
 * Tells observers the wallpaper id of the item whose playing state changed, as a String.
 */
public class PlayingIdNotifier extends Observable {

    private static final PlayingIdNotifier ourInstance = new PlayingIdNotifier();

    public static PlayingIdNotifier getInstance() {
        return ourInstance;
    }

    private PlayingIdNotifier() {
    }

    public void playingIdStateChanged(String wallpaperId) {
        setChanged();
        notifyObservers(wallpaperId);
    }
}
