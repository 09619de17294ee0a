package app.handlers;

import com.pelterix.common.types.AgentRecord;
import com.pelterix.hyprapro.service.HTService;

import java.util.Date;

import app.core.DateUtils;

/**
 * "Availability" command: the availability of the day in the command's code (yyyyMMdd, today when
 * empty) changed. It is fetched again (/GetAvailability) as today's (position 0) or tomorrow's (1);
 * the reply stores it and reports the command.
 */
public class AvailabilityHandler {
    private final String userUid;

    public AvailabilityHandler(String userUid) {
        this.userUid = userUid;
    }

    public boolean handle(AgentRecord cmd, HTService service) {
        String today = DateUtils.formatCompactDay(new Date());
        String day = (cmd.command == null || cmd.command.isEmpty()) ? today : cmd.command;
        service.requestAvailability(userUid, day, day.equals(today) ? 0 : 1, cmd);
        return false;
    }
}
