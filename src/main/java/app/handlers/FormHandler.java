package app.handlers;

import com.pelterix.common.types.AgentRecord;
import com.pelterix.common.types.TicketRequest;
import com.pelterix.hyprapro.service.HTService;
import com.pelterix.hyprapro.ui.SupplierMessageActivity;

import app.database.FormCommandTable;

/**
 * "Form" command: a form to fill. It is queued in the FormCommand table, which the form screen
 * works through, and the screen is opened. The command counts as executed.
 */
public class FormHandler {
    private final String userUid;
    private final String driverUid;

    public FormHandler(String userUid, String driverUid) {
        this.userUid = userUid;
        this.driverUid = driverUid;
    }

    public boolean handle(AgentRecord cmd, HTService service) {
        FormCommandTable.insertCommand(new TicketRequest(cmd, service), service);
        SupplierMessageActivity.launch(service, true);
        return true;
    }
}
