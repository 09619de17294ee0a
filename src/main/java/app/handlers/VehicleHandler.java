package app.handlers;

import com.pelterix.common.types.AgentRecord;
import com.pelterix.hyprapro.MainUtils;
import com.pelterix.hyprapro.service.HTService;
import com.pelterix.hyprapro.ui.FreeVehicleActivity;

import java.util.Date;

import app.core.DateUtils;

/**
 * "Vehicle" command: another driver asks for the vehicle this driver holds. The request (uid in the
 * command's code, text in its name) opens the screen that frees or keeps the vehicle (/FreeVehicle),
 * for as long as the command lives, and the command is reported as executed.
 */
public class VehicleHandler {
    private final String userUid;
    private final String driverUid;

    public VehicleHandler(String userUid, String driverUid) {
        this.userUid = userUid;
        this.driverUid = driverUid;
    }

    public boolean handle(AgentRecord cmd, HTService service) {
        // The command's expiration (yyyyMMddHHmm) bounds the answer time; without one the screen
        // uses its own default.
        Date expiration = DateUtils.parseCompactMinute(cmd.location);
        int waitSeconds = expiration == null ? 0 : (int) ((expiration.getTime() - System.currentTimeMillis()) / 1000L);
        FreeVehicleActivity.start5(service, cmd.command, waitSeconds, cmd.name == null ? "" : cmd.name);
        MainUtils.executeAction(cmd, userUid, driverUid, service);
        return true;
    }
}
