package barcodescanner;

import barcode.a_2;

import java.util.List;

/**
 * Receives the barcodes found in one analyzed frame. It is only called when at least one was
 * found.
 */
public interface ResultListener {
    public void onResults(List<a_2> barcodes);
}
