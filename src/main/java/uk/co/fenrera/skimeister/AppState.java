/*
 * Keeps one lazily created AppState, made on the first getInstance call and returned by every
 * later call; the private constructor stops other code from making another.
 */
package uk.co.fenrera.skimeister;

/**
 * Singleton class
 */

public class AppState {

    private static AppState instance;
    private int count = 0;
    private boolean enabled = false;
    private String label = "";

    private AppState() {

    }

    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }
}
