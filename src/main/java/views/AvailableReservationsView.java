package views;

/**
 * Hears how taking an available reservation ended: refused with an error, taken, or not taken.
 */
public interface AvailableReservationsView {
    void onError(String message);

    void onSuccess(String message);

    void onWarning(String message);
}
