package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * {@link Binder} base class for an IPC interface. Transaction codes above 0xFFFFFF go to
 * {@link Binder#onTransact}; other codes are checked against the interface descriptor and
 * handed to {@link #onCustomTransact}.
 **/
public class ServiceStub extends Binder implements IInterface {

    /**
     * Attaches this binder as the local implementation of the given interface descriptor.
     *
     * @param className - interface descriptor
     */
    protected ServiceStub(String className) {
        // queryLocalInterface with this descriptor returns this object, so calls in the same
        // process skip parceling.
        attachInterface(this, className);
    }

    /**
     * Handles an interface transaction; subclasses override it.
     *
     * @param code    - remote method's identification code
     * @param data    - data passed from the Client
     * @param reply   - data passed from the Service in return
     * @param options - transaction flags
     * @return whether the transaction was handled
     */
    protected boolean onCustomTransact(int code, Parcel data, Parcel reply, int options) {
        throw null;
    }

    /**
     * Returns this binder.
     */
    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // 0xFFFFFF is Binder.LAST_CALL_TRANSACTION. Higher codes are system transactions that
        // Binder handles itself.
        boolean result = code > 0xFFFFFF ?
                super.onTransact(code, data, reply, flags) : false;
        if (code <= 0xFFFFFF) {
            // Throws SecurityException when the caller wrote a different interface token, before
            // onCustomTransact reads any data.
            data.enforceInterface(getInterfaceDescriptor());
        }

        // A system code that Binder did not handle still reaches onCustomTransact.
        if (result || onCustomTransact(code, data, reply, flags)) {
            return true;
        }

        return false;
    }
}
