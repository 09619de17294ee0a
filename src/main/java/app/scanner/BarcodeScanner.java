package app.scanner;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import api.ModuleApi;

import barcode.BarcodeResult;

import input.ScanInput;

import tasks.LocationTask;

import java.io.Closeable;
import java.util.List;

/**
 * close() is also bound to ON_DESTROY, so a scanner registered as a lifecycle observer is closed
 * together with its owner.
 */
public interface BarcodeScanner extends Closeable, LifecycleObserver, ModuleApi {
    @Override // java.io.Closeable, java.lang.AutoCloseable
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void close();

    LocationTask<List<BarcodeResult>> scan(ScanInput scanInput);
}
