/*
 * Runs a camera barcode scan and reports the result to a VoucherListener. newInstance and
 * updateConfig copy the config's lens into the inherited lensFacing field. Scanning starts once
 * the view exists. The first batch of codes ends the scan and gives one callback, with an optional
 * beep and vibration. The tone generator is made on first use and released in onDestroy.
 */
package scanner;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;

import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;

import barcodescanner.ScannerFragment;

/**
 * The camera scanner of the voucher screen: it scans as soon as its view is up, with the camera of
 * its config, and hands the first code read to its listener (with a beep and a vibration when the
 * config asks for them).
 */
public class VoucherFragment extends ScannerFragment {
    private ScannerConfig config;
    private VoucherListener listener;
    private ToneGenerator toneGenerator;

    public static VoucherFragment newInstance(ScannerConfig config) {
        VoucherFragment fragment = new VoucherFragment();
        fragment.updateConfig(config);
        return fragment;
    }

    public void setListener(VoucherListener listener) {
        this.listener = listener;
    }

    public void updateConfig(ScannerConfig config) {
        this.config = config;
        // The config's lens is copied into the inherited lensFacing field, so the scanner reads
        // the lens from that field.
        this.lensFacing = config.lensFacing;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scanning starts only after the view exists, so a fragment without a view never opens the
        // camera.
        startScanning(this::onBarcodes);
    }

    private void onBarcodes(List<Barcode> barcodes) {
        // Stopped before anything else, so only the first batch is reported, even with no listener
        // set.
        stopScanning();
        if (listener == null) {
            return;
        }
        // Only the first code of the batch is used.
        String value = barcodes.get(0).getRawValue();
        if (TextUtils.isEmpty(value)) {
            listener.onBarcodeNotSupported();
            return;
        }
        if (config.beepEnabled) {
            if (toneGenerator == null) {
                // Made once and reused for later beeps, at volume 80 on the notification stream.
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            }
            // A 150 ms beep.
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        if (config.vibrateEnabled) {
            Vibrator vibrator = (Vibrator) requireContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Vibrates for 150 ms, the same length as the beep.
                vibrator.vibrate(150);
            }
        }
        // The listener hears of the code only after the beep and vibration have started.
        listener.onBarcodeScanned(value);
    }

    @Override
    public void onDestroy() {
        // Frees the tone generator's audio resources; the field is cleared so that nothing uses it
        // after release.
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        super.onDestroy();
    }
}
