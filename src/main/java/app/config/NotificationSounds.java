/*
 * Names the raw sound resource ids that the notification channels and the sound player use, as
 * constants in a class the private constructor keeps from being instantiated.
 */
package app.config;

import com.pelterix.hyprapro.R;

/**
 * Sounds of the notification channels and the sound player.
 */
public final class NotificationSounds {
    public static final int callSound = R.raw.sound_call;
    public static final int commandSound = R.raw.sound_command;
    public static final int defaultSound = R.raw.sound_default;
    public static final int endSound = R.raw.sound_end;
    public static final int hintSound = R.raw.sound_hint;
    public static final int launchSound = R.raw.sound_launch;
    /**
     * loopSound and singleSound are separate resources, sound_loop and sound_single.
     */
    public static final int loopSound = R.raw.sound_loop;
    public static final int notifySound = R.raw.sound_notify;
    public static final int ringSound = R.raw.sound_ring;
    public static final int singleSound = R.raw.sound_single;
    public static final int startSound = R.raw.sound_start;
    public static final int tapSound = R.raw.sound_tap;

    private NotificationSounds() {
    }
}
