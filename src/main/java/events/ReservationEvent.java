package events;

/**
 * Posted (sticky) on EventBus by HTService when a reservation was fetched again after a server
 * command, so that a screen showing it reloads.
 */
public class ReservationEvent {
    public final String reservationUid;

    public ReservationEvent(String reservationUid) {
        this.reservationUid = reservationUid;
    }
}
