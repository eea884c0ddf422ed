/*
 * Eagerly built singleton: musicStateChanged calls setChanged before notifyObservers because
 * Observable delivers nothing unless marked changed, and the flag is then cleared, so every call
 * reaches all observers synchronously.
 */
package app.common.core.observers;

import java.util.Observable;

/**
 * Tells observers which category now plays, as a String category id. Kept apart from
 * CategoryObservable, since its observers get cleared with deleteObservers.
 */
public class SoundStateObservable extends Observable {

    private static final SoundStateObservable ourInstance = new SoundStateObservable();

    public static SoundStateObservable getInstance() {
        return ourInstance;
    }

    private SoundStateObservable() {
    }

    public void musicStateChanged(String categoryId) {
        setChanged();
        notifyObservers(categoryId);
    }
}
