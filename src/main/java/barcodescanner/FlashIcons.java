/*
 * Image ids for the flash button: iconFlashOn while the torch state is 0, iconFlashOff otherwise.
 */
package barcodescanner;

public final class FlashIcons {
    public static final int iconFlashOn = 2131230949;
    public static final int iconFlashOff = 2131230951;
}
