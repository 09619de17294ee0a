package app.handlers;

import com.pelterix.common.types.AgentRecord;
import com.pelterix.hyprapro.service.HTService;

import app.core.AudioPlayer;

/**
 * "Sound" command: the server warns the driver by a sound, e.g. "nogps" when it receives no
 * position. The command counts as executed.
 */
public class SoundHandler {
    private final String userUid;
    private final String driverUid;

    public SoundHandler(String userUid, String driverUid) {
        this.userUid = userUid;
        this.driverUid = driverUid;
    }

    public boolean handle(AgentRecord cmd, HTService service) {
        AudioPlayer.getInstance().playIfNoGps(service.getApplicationContext(), cmd.name == null ? "" : cmd.name);
        return true;
    }
}
