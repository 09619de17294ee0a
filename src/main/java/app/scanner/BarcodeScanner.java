/*
 * Declares a barcode scanner that scans an InputImage asynchronously into a Task of BarcodeResult
 * lists and is closed either directly or, as a lifecycle observer, on ON_DESTROY.
 */
package app.scanner;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.common.api.OptionalModuleApi;

import barcode.BarcodeResult;

import com.google.mlkit.vision.common.InputImage;

import com.google.android.gms.tasks.Task;

import java.io.Closeable;
import java.util.List;

public interface BarcodeScanner extends Closeable, LifecycleObserver, OptionalModuleApi {
    @Override // java.io.Closeable, java.lang.AutoCloseable
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void close();

    Task<List<BarcodeResult>> scan(InputImage scanInput);
}
