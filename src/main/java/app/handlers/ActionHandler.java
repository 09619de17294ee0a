package app.handlers;

import android.content.Intent;

import com.pelterix.common.services.OfflineActionsService;
import com.pelterix.common.types.AgentRecord;
import com.pelterix.hyprapro.service.HTService;

/**
 * "Action" command: the server asks for the trip actions this device still holds offline. The
 * queued actions are sent (/ActionV2) by OfflineActionsService. The command counts as executed.
 */
public class ActionHandler {
    private final String userUid;
    private final String driverUid;

    public ActionHandler(String userUid, String driverUid) {
        this.userUid = userUid;
        this.driverUid = driverUid;
    }

    public boolean handle(AgentRecord cmd, HTService service) {
        Intent intent = new Intent(service, OfflineActionsService.class);
        intent.putExtra("suid", userUid);
        service.startService(intent);
        return true;
    }
}
