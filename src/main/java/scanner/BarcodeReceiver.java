package scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Receives the codes read by a hardware scanner ("com.synerder.barcorereader.action" broadcasts
 * with the code in the "data" extra) and hands them to the registered listener.
 */
public class BarcodeReceiver extends BroadcastReceiver {
    private VoucherListener listener;

    public void register(VoucherListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }
        String barcode = intent.getStringExtra("data");
        if (TextUtils.isEmpty(barcode)) {
            listener.onBarcodeNotSupported();
        } else {
            listener.onBarcodeScanned(barcode);
        }
    }
}
