/*
 * Session recording states; parse maps a state name back to its value and yields none for null or
 * unrecognised text.
 */
package uk.co.fenrera.skimeister;

public enum SessionState {
    none, started, paused, resumed, stopped, discarded;

    public static SessionState parse(String state) {
        SessionState sessionState;

        try {
            sessionState = SessionState.valueOf(state);
        } catch (Exception e) {
            sessionState = none;
        }

        return sessionState;
    }
}
