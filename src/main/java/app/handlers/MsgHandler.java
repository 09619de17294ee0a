package app.handlers;

import com.pelterix.common.types.AgentRecord;
import com.pelterix.hyprapro.service.HTService;

/**
 * "MSG" command: a message from dispatch, whose uid is the command's code. It is fetched
 * (/GetNotification) and stored for this driver; the reply notifies and reports the command.
 */
public class MsgHandler {
    private final String userUid;
    private final String driverUid;

    public MsgHandler(String userUid, String driverUid) {
        this.userUid = userUid;
        this.driverUid = driverUid;
    }

    public boolean handle(AgentRecord cmd, HTService service) {
        service.requestNotification(userUid, driverUid, cmd);
        return false;
    }
}
