package scanner;

/**
 * What the voucher scanner reports to its screen.
 */
public interface VoucherListener {
    void onReset();

    void onClose();

    void onBarcodeNotSupported();

    void onBarcodeScanned(String barcode);
}
