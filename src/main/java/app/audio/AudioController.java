package app.audio;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the device awake, screen lit, from the moment a call, a form command or an alert is shown
 * over the lock screen until that screen closes. One lock is shared; acquiring again while it is
 * held does nothing.
 */
public class AudioController {

    /** Ten minutes at most, should a screen never release it. */
    private static final long MAX_HOLD_MS = 10 * 60 * 1000L;

    private static AudioController instance = null;

    private PowerManager.WakeLock wakeLock = null;

    public static AudioController getInstance() {
        if (instance == null) {
            instance = new AudioController();
        }
        return instance;
    }

    public static void acquire(Context context) {
        AudioController controller = getInstance();
        if (controller.wakeLock == null || !controller.wakeLock.isHeld()) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            controller.wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "HypraPro:screen");
            controller.wakeLock.acquire(MAX_HOLD_MS);
        }
    }

    public void release() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
    }
}
