/*
 * Defines a Binder IPC client for a remote service that exposes thirteen calls, each returning an
 * int. asInterface turns an IBinder into an IBaseService: it returns the local object when the
 * binder lives in this process, and otherwise returns a proxy. Each proxy method writes the
 * interface token and its arguments into a pooled Parcel and sends them with a fixed transaction
 * code. It then reads back a possible exception followed by the int result. When transact returns
 * false and an object is set in sDefaultImpl, the call goes to that object instead.
 */
package ipc;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBaseService extends IInterface {

  /**
   * Every method may throw RemoteException when the cross-process call fails; parameter order
   * matches the order each proxy writes into the Parcel.
   */
  int queryString(String text)
          throws RemoteException;

  int setPrintParams(String text, int firstValue, float firstFloat, float secondFloat, int secondValue, int thirdValue, int fourthValue, boolean firstFlag, boolean secondFlag, boolean thirdFlag)
          throws RemoteException;

  int getStatusCode(int value)
          throws RemoteException;

  int printBitmap(Bitmap bitmap, int firstValue, int secondValue)
          throws RemoteException;

  int getFirmwareVersion()
          throws RemoteException;

  int getPortState(int value)
          throws RemoteException;

  int getConfig(int value)
          throws RemoteException;

  int printText(String text, int firstValue, int secondValue, boolean firstFlag, boolean secondFlag)
          throws RemoteException;

  int getSetting(int value)
          throws RemoteException;

  int readBuffer(int[] buffer)
          throws RemoteException;

  int printBarcode(String text, String secondText, int firstValue, int secondValue)
          throws RemoteException;

  int isReady()
          throws RemoteException;

  int getModel()
          throws RemoteException;

  /**
   * Abstract Binder base that leaves every IBaseService method to a subclass; its static helpers
   * serve the client side.
   */
  abstract class BaseServiceStub extends Binder implements IBaseService
  {
    /**
     * Returns null for a null binder. queryLocalInterface with the descriptor yields the object
     * itself when it lives in this process, so calls skip parceling. Any other binder is wrapped
     * in a new BaseServiceProxy on each call.
     */
    public static IBaseService asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("wangpos.sdk4.base.IBaseService");
      if ((localInterface != null) && ((localInterface instanceof IBaseService)))
        return (IBaseService)localInterface;
      return new BaseServiceProxy(binder);
    }

    /**
     * Fallback object consulted by every proxy method when transact returns false; it stays null
     * until the public field is assigned.
     */
    public static IBaseService getDefaultImpl()
    {
      return BaseServiceProxy.sDefaultImpl;
    }

    /**
     * Client side of the interface, holding the remote binder. Every method follows the same
     * sequence: obtain, write, transact, read, recycle.
     */
    private static class BaseServiceProxy
            implements IBaseService
    {
      public static IBaseService sDefaultImpl;
      private IBinder remote;

      BaseServiceProxy(IBinder binder)
      {
        this.remote = binder;
      }

      @Override
      public IBinder asBinder()
      {
        return this.remote;
      }

      @Override
      public int getConfig(int value)
              throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
          data.writeInt(value);
          // transact returns false when the remote side did not handle the code; only then, and
          // only if a fallback exists, is the call delegated, otherwise the reply is read even
          // after a false result.
          if ((this.remote.transact(87, data, reply, 0)) || (IBaseService.BaseServiceStub.getDefaultImpl() == null))
          {
            // readException rethrows an exception the service recorded in the reply; it must
            // precede readInt because the exception header comes first.
            reply.readException();
            int result = reply.readInt();
            return result;
          }
          int result = IBaseService.BaseServiceStub.getDefaultImpl().getConfig(value);
          return result;
        }
        finally
        {
          // Both Parcels go back to the pool in finally, after the result is read, on every path
          // including thrown exceptions.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getFirmwareVersion()
              throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
          // Sends only the interface token under transaction code 23 and reads one int back.
          if ((this.remote.transact(23, data, reply, 0)) || (IBaseService.BaseServiceStub.getDefaultImpl() == null))
          {
            reply.readException();
            int result = reply.readInt();
            return result;
          }
          int result = IBaseService.BaseServiceStub.getDefaultImpl().getFirmwareVersion();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getModel()
              throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
          // Same token-only shape as getFirmwareVersion, under code 25.
          if ((this.remote.transact(25, data, reply, 0)) || (IBaseService.BaseServiceStub.getDefaultImpl() == null))
          {
            reply.readException();
            int result = reply.readInt();
            return result;
          }
          int result = IBaseService.BaseServiceStub.getDefaultImpl().getModel();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getPortState(int value)
              throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
          data.writeInt(value);
          // One int argument after the token, sent under code 24.
          if ((this.remote.transact(24, data, reply, 0)) || (IBaseService.BaseServiceStub.getDefaultImpl() == null))
          {
            reply.readException();
            int result = reply.readInt();
            return result;
          }
          int result = IBaseService.BaseServiceStub.getDefaultImpl().getPortState(value);
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getSetting(int value)
              throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
          data.writeInt(value);
          // One int argument under code 166; the fallback receives the same value rather than the
          // Parcel.
          if ((this.remote.transact(166, data, reply, 0)) || (IBaseService.BaseServiceStub.getDefaultImpl() == null))
          {
            reply.readException();
            int result = reply.readInt();
            return result;
          }
          int result = IBaseService.BaseServiceStub.getDefaultImpl().getSetting(value);
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getStatusCode(int value)
              throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
          data.writeInt(value);
          // One int argument under code 165.
          if ((this.remote.transact(165, data, reply, 0)) || (IBaseService.BaseServiceStub.getDefaultImpl() == null))
          {
            reply.readException();
            int result = reply.readInt();
            return result;
          }
          int result = IBaseService.BaseServiceStub.getDefaultImpl().getStatusCode(value);
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int isReady()
              throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
          // Token-only call under code 74.
          if ((this.remote.transact(74, data, reply, 0)) || (IBaseService.BaseServiceStub.getDefaultImpl() == null))
          {
            reply.readException();
            int result = reply.readInt();
            return result;
          }
          int result = IBaseService.BaseServiceStub.getDefaultImpl().isReady();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int printBarcode(String text, String secondText, int firstValue, int secondValue)
              throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
          // Two strings, then two ints, in parameter order; writeString accepts null, so a null
          // text travels as a null string.
          data.writeString(text);
          data.writeString(secondText);
          data.writeInt(firstValue);
          data.writeInt(secondValue);
          if ((this.remote.transact(84, data, reply, 0)) || (IBaseService.BaseServiceStub.getDefaultImpl() == null))
          {
            reply.readException();
            int result = reply.readInt();
            return result;
          }
          int result = IBaseService.BaseServiceStub.getDefaultImpl().printBarcode(text, secondText, firstValue, secondValue);
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int printBitmap(Bitmap bitmap, int firstValue, int secondValue)
              throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
          // A leading 1 or 0 tells the receiver whether a Bitmap follows, so a null bitmap is sent
          // as the single int 0 and writeToParcel is never called on it.
          if (bitmap != null)
          {
            data.writeInt(1);
            bitmap.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          data.writeInt(firstValue);
          data.writeInt(secondValue);
          if ((this.remote.transact(29, data, reply, 0)) || (IBaseService.BaseServiceStub.getDefaultImpl() == null))
          {
            reply.readException();
            int result = reply.readInt();
            return result;
          }
          int result = IBaseService.BaseServiceStub.getDefaultImpl().printBitmap(bitmap, firstValue, secondValue);
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int printText(String text, int firstValue, int secondValue, boolean firstFlag, boolean secondFlag)
              throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
          data.writeString(text);
          data.writeInt(firstValue);
          data.writeInt(secondValue);
          // Booleans cross as ints, 1 for true and 0 for false.
          data.writeInt(firstFlag ? 1 : 0);
          data.writeInt(secondFlag ? 1 : 0);
          // Declared before the branches, so the reply path and the fallback path share one
          // return.
          int result;
          if ((this.remote.transact(26, data, reply, 0)) || (IBaseService.BaseServiceStub.getDefaultImpl() == null))
          {
            reply.readException();
            result = reply.readInt();
          }
          else
          {
            result = IBaseService.BaseServiceStub.getDefaultImpl().printText(text, firstValue, secondValue, firstFlag, secondFlag);
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int queryString(String text)
              throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
          // A single string argument under code 33.
          data.writeString(text);
          if ((this.remote.transact(33, data, reply, 0)) || (IBaseService.BaseServiceStub.getDefaultImpl() == null))
          {
            reply.readException();
            int result = reply.readInt();
            return result;
          }
          int result = IBaseService.BaseServiceStub.getDefaultImpl().queryString(text);
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int readBuffer(int[] buffer)
              throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try
        {
          data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
          // Only the array length crosses, not its contents, with -1 marking a null array; for a
          // three-element array the Parcel carries the token and then 3.
          if (buffer == null)
            data.writeInt(-1);
          else
            data.writeInt(buffer.length);
          // The same delegation rule as the other methods, written as its negation: the fallback
          // runs only when transact returned false and a fallback exists.
          if ((!this.remote.transact(22, data, reply, 0)) && (IBaseService.BaseServiceStub.getDefaultImpl() != null))
          {
            return IBaseService.BaseServiceStub.getDefaultImpl().readBuffer(buffer);
          }
          reply.readException();
          // The int result is read before the array data because that is the order in which the
          // reply holds them.
          result = reply.readInt();
          // the service fills the caller's array
          reply.readIntArray(buffer);
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
        // Returned after finally has recycled both Parcels, which is possible because result and
        // the array contents were copied out first.
        return result;
      }

      @Override
      public int setPrintParams(String text, int firstValue, float firstFloat, float secondFloat, int secondValue, int thirdValue, int fourthValue, boolean firstFlag, boolean secondFlag, boolean thirdFlag)
              throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // Ten arguments in declaration order: a string, an int, two floats, three ints, and
          // three booleans as 1 or 0. The service must read them in exactly this sequence.
          data.writeInterfaceToken("wangpos.sdk4.base.IBaseService");
          data.writeString(text);
          data.writeInt(firstValue);
          data.writeFloat(firstFloat);
          data.writeFloat(secondFloat);
          data.writeInt(secondValue);
          data.writeInt(thirdValue);
          data.writeInt(fourthValue);
          data.writeInt(firstFlag ? 1 : 0);
          data.writeInt(secondFlag ? 1 : 0);
          data.writeInt(thirdFlag ? 1 : 0);
          if ((this.remote.transact(27, data, reply, 0)) || (IBaseService.BaseServiceStub.getDefaultImpl() == null))
          {
            reply.readException();
            int result = reply.readInt();
            return result;
          }
          int result = IBaseService.BaseServiceStub.getDefaultImpl().setPrintParams(text, firstValue, firstFloat, secondFloat, secondValue, thirdValue, fourthValue, firstFlag, secondFlag, thirdFlag);
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
