/*
 * One process-wide instance; musicStateChanged marks it changed and notifies at once on the
 * calling thread, so each observer's update receives the id, the empty string included.
 */
package app.observer;

import java.util.Observable;

/**
 * Tells observers which category now plays, as a String category id; "" means nothing plays.
 */
public class CategoryObservable extends Observable {

    private static final CategoryObservable ourInstance = new CategoryObservable();

    public static CategoryObservable getInstance() {
        return ourInstance;
    }

    private CategoryObservable() {
    }

    public void musicStateChanged(String categoryId) {
        setChanged();
        notifyObservers(categoryId);
    }
}
