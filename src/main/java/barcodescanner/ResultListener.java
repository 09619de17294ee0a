/*
 * Callback that BarcodeAnalyzer hands each non-empty list of detected barcodes.
 */
package barcodescanner;

import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;

public interface ResultListener {
    public void onResults(List<Barcode> barcodes);
}
