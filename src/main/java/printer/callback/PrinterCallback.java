/*
 * Declares four notification methods: start, status with a location and flag, finish, and error.
 */
package printer.callback;

import com.pelterix.common.types.LocationRequest;

public interface PrinterCallback {

    void onStart2();
    void onStatus(LocationRequest location, final boolean b);
    void onFinish();

    void onError2();

}
