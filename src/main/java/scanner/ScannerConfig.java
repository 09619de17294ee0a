package scanner;

/**
 * How the voucher scanner works: beep and vibration on a scan, which camera, autofocus and torch.
 * apply() settles the values that do not go together (the front camera has no torch).
 */
public class ScannerConfig {
    public static final int LENS_FRONT = 0;
    public static final int LENS_BACK = 1;

    boolean beepEnabled;
    boolean vibrateEnabled;
    int lensFacing = LENS_BACK;
    boolean autoFocus = true;
    boolean torch;

    public void setBeepEnabled(boolean beepEnabled) {
        this.beepEnabled = beepEnabled;
    }

    public void setVibrateEnabled(boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }

    /** The back camera, with autofocus and without torch. */
    public void setCameraDefaults() {
        lensFacing = LENS_BACK;
        autoFocus = true;
        torch = false;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void setTorch(boolean torch) {
        this.torch = torch;
    }

    public void toggleCamera() {
        lensFacing = lensFacing == LENS_BACK ? LENS_FRONT : LENS_BACK;
        apply();
    }

    public void apply() {
        if (lensFacing == LENS_FRONT) {
            torch = false;
        }
    }
}
