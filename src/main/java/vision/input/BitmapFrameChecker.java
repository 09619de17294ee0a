/*
 * Watches how often frames with format -1, the bitmap format in ImageUtils, reach the detector.
 * When they arrive quickly, it logs a warning that recommends passing YUV or NV21 byte data. The
 * timestamps and the time of the last warning belong to each instance.
 */
package vision.input;

import android.os.SystemClock;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import imaging.ImageFrame;
import support.Logger;
import support.Preconditions;

public class BitmapFrameChecker {
    private static final Logger log = new Logger("StreamingFormatChecker", "");

    /**
     * Holds at most the five latest elapsed-realtime timestamps, oldest first.
     */
    private final LinkedList frameTimes = new LinkedList<>();
    private long lastWarningTime = -1;

    // Warns at most every 5 seconds when 5 bitmap frames arrive within 5 seconds.
    public void checkFrame(final ImageFrame frame) {
        // Only frames with format -1 are counted; all others return at once.
        if (frame.getFormat() != -1) {
            return;
        }

        long now = SystemClock.elapsedRealtime();

        frameTimes.add(now);
        if (frameTimes.size() > 5) {
            frameTimes.removeFirst();
        }

        if (frameTimes.size() == 5) {
            long start = Preconditions.checkNotNull((Long) frameTimes.peekFirst());
            // Frames at 0, 1000, 2000, 3000 and 4000 ms give 4000 < 5000, so a warning is logged
            // unless one was logged less than 5000 ms earlier.
            if (now - start < 5000
                    && (lastWarningTime == -1 || now - lastWarningTime >= TimeUnit.SECONDS.toMillis(5))) {
                lastWarningTime = now;
                log.warn("StreamingFormatChecker", "ML Kit has detected that you seem to pass camera frames to the " +
                        "detector as a Bitmap object. This is inefficient. " +
                        "Please use YUV_420_888 format for camera2 API or NV21 format for (legacy) camera API and " +
                        "directly pass down the byte array to ML Kit.");
            }
        }
    }
}
