package app.handlers;

import com.pelterix.common.types.AgentRecord;
import com.pelterix.common.types.SortMode;
import com.pelterix.hyprapro.service.HTService;

/**
 * "Roadmap" command: the roadmap of the day in the command's code (yyyyMMdd) changed. It is fetched
 * again (/GetRdmap by date); the reply stores it and reports the command.
 */
public class RoadmapHandler {
    private final String userUid;

    public RoadmapHandler(String userUid) {
        this.userUid = userUid;
    }

    public boolean handle(AgentRecord cmd, HTService service) {
        service.requestRoadmap(userUid, SortMode.ByDate, cmd.command, cmd);
        return false;
    }
}
