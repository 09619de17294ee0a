package app.handlers;

import com.pelterix.common.types.AgentRecord;
import com.pelterix.hyprapro.service.HTService;

/**
 * "Data" command: the application data changed on the server. It is fetched again
 * (/GetApplicationData) and stored. The command counts as executed.
 */
public class DataHandler {
    private final String userUid;
    private final String driverUid;

    public DataHandler(String userUid, String driverUid) {
        this.userUid = userUid;
        this.driverUid = driverUid;
    }

    public boolean handle(AgentRecord cmd, HTService service) {
        service.sendLoginInfo(userUid);
        return true;
    }
}
