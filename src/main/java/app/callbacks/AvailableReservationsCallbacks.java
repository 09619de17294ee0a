package app.callbacks;

import app.config.LocationHelper;

/**
 * The available-reservations screen as its list and rows see it.
 */
public interface AvailableReservationsCallbacks {
    /** False when there is no active session to send requests with. */
    boolean hasActiveSession();

    /** The session is not active: the driver must log in again. */
    void onLoginRequired();

    /** The location check failed with this status. */
    void onLocationStatus(LocationHelper.LocationStatus status);

    /** A request is running (true) or done (false). */
    void onProgressChanged(boolean isProgressVisible);

    /** The driver picked a reservation, by its code, to take. */
    void onSearchChanged(String filter);
}
