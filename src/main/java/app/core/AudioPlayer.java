/*
 * Plays one sound at a time through a single shared MediaPlayer held by a lazily created
 * singleton. Each sound method either plays a bundled resource id or streams a URL. It uses the
 * URL when SoundPrefs returns one for that event, and each event has a fixed looping choice. Every
 * play path returns at once while player is non-null. A new sound therefore starts only after
 * stop() has run, whether it was called directly or from the completion and error listeners. A
 * looping player never completes, so it keeps playing until stop() or an error.
 */
package app.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import app.config.NotificationSounds;

public class AudioPlayer {
    static final int soundIdTap = NotificationSounds.tapSound;
    static final int soundIdRing = NotificationSounds.ringSound;
    static final int soundIdHint = NotificationSounds.hintSound;
    static final int soundIdNotify = NotificationSounds.notifySound;
    static final int soundIdSingle = NotificationSounds.singleSound;
    /**
     * Holds the same value as soundIdHint, so playFallbackSound, playGenericSound and
     * playLoopSound share one bundled resource.
     */
    static final int soundIdNotHint = AudioPlayer.soundIdHint;
    static final int soundIdLoop = NotificationSounds.loopSound;
    static final int soundIdStart = NotificationSounds.startSound;
    static final int soundIdEnd = NotificationSounds.endSound;
    static final int soundIdLaunch = NotificationSounds.launchSound;

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static AudioPlayer instance = null;
    
    /**
     * This is non-null exactly while a sound is loaded. stop() clears it, and so does a failed
     * load in playUri or playUrl.
     */
    MediaPlayer player = null;

    public static AudioPlayer getInstance() {

        if (instance == null) {
            instance = new AudioPlayer();
        }

        return instance;
    }

    /**
     * False when nothing is loaded, and also false for a loaded player that has not started yet.
     */
    public boolean isPlaying() {
        return (player != null) && player.isPlaying();
    }

    /**
     * MediaPlayer.create returns a player that is already prepared, so start() follows directly
     * with no prepare() call.
     */
    public void playResource(Context context, int resId, boolean loop) {
        // If we are already playing a sound, leave.
        if (player != null) {
            return;
        }

        // Load, config, and play the music.
        player = MediaPlayer.create(context, resId);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setLooping(loop);
        // Completion runs stop(), which releases the player and clears the field so the next play
        // call is not ignored.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        // Returning true marks the error as handled, so MediaPlayer does not call the completion
        // listener afterwards.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stop();
                return true;
            }
        });
        player.start();
    }

    public void playUri(Context context, Uri uri, boolean loop) {
        if (player != null) {
            return;
        }

        // A new MediaPlayer starts idle, so setDataSource and prepare must both run before start.
        player = new MediaPlayer();

        try {
            player.setDataSource(context, uri);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setLooping(loop);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stop();
                    return true;
                }
            });

            // prepare() loads synchronously and blocks the calling thread until the source is
            // ready or fails.
            player.prepare();
            player.start();
        }
        catch (Exception ex) {
            // On any failure the half-built player is released and the field cleared, so a later
            // play call can try again instead of being ignored.
            player.release();
            player = null;
            Log.e("", ex.getMessage());
        }
    }

    /**
     * Same steps as playUri, except that the string goes through Uri.parse before the busy check.
     */
    public void playUrl(Context context, String url, boolean loop) {
        // If we are already playing a sound, leave.
        Uri uri = Uri.parse(url);

        if (player != null) {
            return;
        }

        player = new MediaPlayer();
        try {
            player.setDataSource(context, uri);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setLooping(loop);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stop();
                    return true;
                }
            });

            player.prepare();
            player.start();
        }
        catch (Exception ex) {
            player.release();
            player = null;
            Log.e("", ex.getMessage());
        }
    }

    /**
     * Plays once: with no stored URL (null) the bundled launch sound plays, otherwise the stored
     * URL.
     */
    public void playLaunchSound(Context context) {
        String url = SoundPrefs.getInstance(context).getActionsAvailableSound();
        if (url == null) {
            this.playResource(context, soundIdLaunch, false);
        }
        else {
            this.playUrl(context, url, false);
        }
    }

    /**
     * Uses the same preference and fallback as playGenericSound, but never loops.
     */
    public void playFallbackSound(Context context) {
        String url = SoundPrefs.getInstance(context).getNotifAlertSound();
        if (url == null) {
            this.playResource(context, soundIdNotHint, false);
        }
        else {
            this.playUrl(context, url, false);
        }
    }

    public void playHint(Context context, boolean loop) {
        this.playResource(context, soundIdNotify, loop);
    }

    /**
     * Loops until stop(). A stored URL takes priority over the bundled loop sound.
     */
    public void playRingtone(Context context) {
        String url = SoundPrefs.getInstance(context).getCalledCancelSound();
        if (url == null) {
            this.playResource(context, soundIdLoop, true);
        }
        else {
            this.playUrl(context, url, true);
        }
    }

    public void playNotification(Context context) {
        String url = SoundPrefs.getInstance(context).getCallsAvailableSound();
        if (url == null) {
            this.playResource(context, soundIdEnd, true);
        }
        else {
            this.playUrl(context, url, true);
        }
    }

    /**
     * playTapSound, playSwipeSound and playLongTone all play the same tap resource.
     */
    public void playTapSound(Context context, boolean loop) {
        this.playResource(context, soundIdTap, loop);
    }

    public void playSwipeSound(Context context, boolean loop) {
        this.playResource(context, soundIdTap, loop);
    }

    public void playLongTone(Context context, boolean loop) {
        this.playResource(context, soundIdTap, loop);
    }

    /**
     * Shares getNewCallSound with playSingleLoop; only the bundled fallback used on null differs.
     */
    public void playLoopSound(Context context) {
        String url = SoundPrefs.getInstance(context).getNewCallSound();
        if (url == null) {
            this.playResource(context, soundIdHint, true);
        }
        else {
            this.playUrl(context, url, true);
        }
    }

    public void playStartSound(Context context) {
        String url = SoundPrefs.getInstance(context).getNotifSound();
        if (url == null) {
            this.playResource(context, soundIdStart, false);
        }
        else {
            this.playUrl(context, url, false);
        }
    }

    public void playIfNoGps(Context context, String reason) {
        // Case is ignored, so "NoGps" plays a sound while any other reason does nothing.
        if (reason.equalsIgnoreCase("nogps")) {
            String url = SoundPrefs.getInstance(context).getNoGpsSound();
            if (url == null) {
                this.playResource(context, soundIdSingle, false);
            }
            else {
                this.playUrl(context, url, false);
            }
        }
    }

    public void playGenericSound(Context context, boolean loop) {
        String url = SoundPrefs.getInstance(context).getNotifAlertSound();
        if (url == null) {
            this.playResource(context, soundIdNotHint, loop);
        }
        else {
            this.playUrl(context, url, loop);
        }
    }

    public void playSingleLoop(Context context) {
        String url = SoundPrefs.getInstance(context).getNewCallSound();
        if (url == null) {
            this.playResource(context, soundIdRing, true);
        }
        else {
            this.playUrl(context, url, true);
        }
    }

    /**
     * Does nothing when no player is loaded. stop() is issued only while playing, but reset and
     * release always follow, freeing the native player before the field is cleared.
     */
    public void stop() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
            player.release();
            player = null;
        }
    }
}
