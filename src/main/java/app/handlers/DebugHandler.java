package app.handlers;

import com.pelterix.common.types.AgentRecord;
import com.pelterix.hyprapro.MainUtils;
import com.pelterix.hyprapro.service.HTService;

import app.audio.DiagnosticsReport;

/**
 * "DBG" command: the server asks for the device's diagnostics. The report goes up through /dbg
 * under the command's uid, then the command is reported as executed.
 */
public class DebugHandler {
    private final String userUid;
    private final String driverUid;
    private final String commandUid;

    public DebugHandler(String userUid, String driverUid, String commandUid) {
        this.userUid = userUid;
        this.driverUid = driverUid;
        this.commandUid = commandUid;
    }

    public void execute(AgentRecord cmd, HTService service) {
        String report = new DiagnosticsReport().buildReport(service);
        service.sendMessageQuietly(userUid, commandUid, report);
        MainUtils.executeAction(cmd, userUid, driverUid, service);
    }
}
