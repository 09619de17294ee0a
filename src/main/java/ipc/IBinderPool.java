/*
 * Defines a Binder client for a service whose single call, getBinder, takes an int code and
 * returns another IBinder from the remote side. asInterface returns the local object when one
 * exists in this process, and otherwise returns a proxy. The proxy parcels the interface token and
 * the code and sends them as transaction 1. It falls back to sDefaultImpl only when transact
 * returns false and that field is set.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBinderPool extends IInterface {


    abstract class IBinderPoolStub extends Binder implements IBinderPool
    {
        /**
         * Returns null for a null binder, the in-process object when queryLocalInterface finds
         * one, and otherwise a new IBinderPoolProxy.
         */
        public static IBinderPool asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            IInterface localInterface = binder.queryLocalInterface("wangpos.sdk4.base.IBinderPool");
            if ((localInterface != null) && ((localInterface instanceof IBinderPool)))
                return (IBinderPool)localInterface;
            return new IBinderPoolProxy(binder);
        }

        public static IBinderPool getDefaultImpl()
        {
            return IBinderPoolProxy.sDefaultImpl;
        }

        private static class IBinderPoolProxy
                implements IBinderPool
        {
            /**
             * Fallback used by getBinder when transact returns false; null until the public field
             * is assigned.
             */
            public static IBinderPool sDefaultImpl;
            private IBinder remote;

            IBinderPoolProxy(IBinder binder)
            {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder()
            {
                return this.remote;
            }

            @Override
            public IBinder getBinder(int code)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("wangpos.sdk4.base.IBinderPool");
                    data.writeInt(code);
                    // If the remote side handled the call, or no fallback exists, the reply is
                    // read even after a false result.
                    if ((this.remote.transact(1, data, reply, 0)) || (IBinderPool.IBinderPoolStub.getDefaultImpl() == null))
                    {
                        reply.readException();
                        // readStrongBinder returns the binder object the service wrote, or null if
                        // it wrote none.
                        IBinder result = reply.readStrongBinder();
                        return result;
                    }
                    IBinder result = IBinderPool.IBinderPoolStub.getDefaultImpl().getBinder(code);
                    return result;
                }
                finally
                {
                    // Recycled after the binder is read, on both the reply and the fallback paths.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    IBinder getBinder(int code)
            throws RemoteException;
}
