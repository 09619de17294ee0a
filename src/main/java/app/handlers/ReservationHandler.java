package app.handlers;

import com.pelterix.common.types.AgentRecord;
import com.pelterix.hyprapro.service.HTService;

/**
 * "Reservation" command: the reservation named by the command's code was added, changed or
 * refreshed on the server. It is fetched again (/GetRsv); the reply stores it and reports the
 * command, so nothing is reported here.
 */
public class ReservationHandler {
    private final String userUid;
    private final String driverUid;

    public ReservationHandler(String userUid, String driverUid) {
        this.userUid = userUid;
        this.driverUid = driverUid;
    }

    public boolean handle(AgentRecord cmd, HTService service) {
        service.requestReservation(userUid, cmd.command, cmd);
        return false;
    }
}
