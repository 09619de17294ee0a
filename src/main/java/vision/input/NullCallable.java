/*
 * A Callable singleton whose call reads MobileVisionBase.r, discards it, and returns null. The
 * private constructor leaves INSTANCE as the only object.
 */
package vision.input;

import com.google.mlkit.vision.common.internal.MobileVisionBase;

import java.util.concurrent.Callable;

public final class NullCallable implements Callable {
    public static final NullCallable INSTANCE = new NullCallable();

    private NullCallable() {}

    @Override
    public final Object call() {
        int ignored = MobileVisionBase.r;
        return null;
    }
}
