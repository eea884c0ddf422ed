/*
 * Eager process-wide singleton with no method of its own; observers attach through the inherited
 * Observable methods.
 */
package app.observer;

import java.util.Observable;

/**
 * Observed by the marketplace lists for data changes.
 */
public class DataChangeNotifier extends Observable {

    private static final DataChangeNotifier ourInstance = new DataChangeNotifier();

    public static DataChangeNotifier getInstance() {
        return ourInstance;
    }

    private DataChangeNotifier() {
    }
}
