/*
 * Lets another process deliver one string, through transaction code 1, to the subclass method
 * a(String), and turns a raw binder into an IEngagementDeviceIdCallback for the sending side. The
 * descriptor attached in the constructor is the same string that asInterface queries and that the
 * interface query answers with.
 */
package com.microsoft.azure.engagement;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IEngagementDeviceIdCallback$Stub extends Binder implements IEngagementDeviceIdCallback
{
  public IEngagementDeviceIdCallback$Stub()
  {
    attachInterface(this, "com.microsoft.azure.engagement.IEngagementDeviceIdCallback");
  }

  public static IEngagementDeviceIdCallback asInterface(IBinder binder)
  {
    IEngagementDeviceIdCallback callback;
    if (binder == null)
      callback = null;
    else
    {
      IInterface localInterface = binder.queryLocalInterface("com.microsoft.azure.engagement.IEngagementDeviceIdCallback");
      // In the same process queryLocalInterface returns the attached stub, so calls reach it
      // directly; a binder from elsewhere is wrapped in a new aa.
      if ((localInterface != null) && ((localInterface instanceof IEngagementDeviceIdCallback)))
        callback = (IEngagementDeviceIdCallback)localInterface;
      else
        callback = new aa(binder);
    }
    return callback;
  }

  @Override
  public IBinder asBinder()
  {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    boolean handled = true;
    switch (code)
    {
    case 1:
      // Throws a SecurityException unless the sender wrote this same descriptor first.
      data.enforceInterface("com.microsoft.azure.engagement.IEngagementDeviceIdCallback");
      a(data.readString());
      break;
    // IBinder.INTERFACE_TRANSACTION
    case 1598968902:
      reply.writeString("com.microsoft.azure.engagement.IEngagementDeviceIdCallback");
      break;
    default:
      handled = super.onTransact(code, data, reply, flags);
      break;
    }
    return handled;
  }
}
