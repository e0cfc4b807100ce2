/*
 * Unpacks calls arriving from another process into the IEngagementService methods, one per
 * transaction code from 1 to 16, and gives callers an IEngagementService for any binder through
 * asInterface. Each case first checks the interface descriptor, then reads its arguments in the
 * exact order the sender wrote them, so the sender and this switch must change together. Nothing
 * is written to reply for codes 1 to 16; only the interface query answers, with the descriptor.
 */
package com.microsoft.azure.engagement;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IEngagementService$Stub extends Binder implements IEngagementService
{
  public IEngagementService$Stub()
  {
    attachInterface(this, "com.microsoft.azure.engagement.IEngagementService");
  }

  public static IEngagementService asInterface(IBinder binder)
  {
    IEngagementService service;
    // A null binder gives null rather than a wrapper.
    if (binder == null)
      service = null;
    else
    {
      IInterface localInterface = binder.queryLocalInterface("com.microsoft.azure.engagement.IEngagementService");
      // In the same process queryLocalInterface returns the stub itself and calls bypass
      // parceling; any other binder is wrapped in a new ab.
      if ((localInterface != null) && ((localInterface instanceof IEngagementService)))
        service = (IEngagementService)localInterface;
      else
        service = new ab(binder);
    }
    return service;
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
    // Stays true for every listed code; only the default branch can return false, from Binder's
    // own handling of unknown codes.
    boolean handled = true;
    switch (code)
    {
    case 1:
    {
      data.enforceInterface("com.microsoft.azure.engagement.IEngagementService");
      // A nullable parcelable is preceded by an int flag: 0 means null and nothing follows,
      // anything else means the object follows. EngagementConfiguration's parcel constructor then
      // reads a string, four bytes that become true only when equal to Byte.MAX_VALUE, and another
      // string.
      EngagementConfiguration configuration = data.readInt() != 0 ? (EngagementConfiguration)EngagementConfiguration.CREATOR.createFromParcel(data) : null;
      a(configuration);
      break;
    }
    case 2:
    {
      data.enforceInterface("com.microsoft.azure.engagement.IEngagementService");
      String first = data.readString();
      // Same nullable flag convention; the bundle is read only after the string, matching the
      // sender's order.
      Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
      a(first, bundle);
      break;
    }
    case 3:
      data.enforceInterface("com.microsoft.azure.engagement.IEngagementService");
      a();
      break;
    case 4:
    {
      data.enforceInterface("com.microsoft.azure.engagement.IEngagementService");
      String first = data.readString();
      Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
      b(first, bundle);
      break;
    }
    case 5:
      data.enforceInterface("com.microsoft.azure.engagement.IEngagementService");
      a(data.readString());
      break;
    case 6:
    {
      data.enforceInterface("com.microsoft.azure.engagement.IEngagementService");
      String first = data.readString();
      Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
      c(first, bundle);
      break;
    }
    case 7:
    {
      data.enforceInterface("com.microsoft.azure.engagement.IEngagementService");
      String first = data.readString();
      Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
      d(first, bundle);
      break;
    }
    case 8:
    {
      data.enforceInterface("com.microsoft.azure.engagement.IEngagementService");
      String first = data.readString();
      String second = data.readString();
      // Two strings precede the flag, so a sender writing the bundle first would shift every later
      // read and garble the arguments.
      Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
      a(first, second, bundle);
      break;
    }
    case 9:
    {
      data.enforceInterface("com.microsoft.azure.engagement.IEngagementService");
      String first = data.readString();
      Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
      e(first, bundle);
      break;
    }
    case 10:
    {
      data.enforceInterface("com.microsoft.azure.engagement.IEngagementService");
      String first = data.readString();
      Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
      f(first, bundle);
      break;
    }
    case 11:
    {
      data.enforceInterface("com.microsoft.azure.engagement.IEngagementService");
      String first = data.readString();
      String second = data.readString();
      Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
      b(first, second, bundle);
      break;
    }
    case 12:
      data.enforceInterface("com.microsoft.azure.engagement.IEngagementService");
      // The callback arrives as a binder; asInterface gives null for a null binder and the
      // attached stub itself when the callback lives in this process.
      a(IEngagementDeviceIdCallback$Stub.asInterface(data.readStrongBinder()));
      break;
    case 13:
    {
      data.enforceInterface("com.microsoft.azure.engagement.IEngagementService");
      Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
      a(bundle);
      break;
    }
    case 14:
    {
      data.enforceInterface("com.microsoft.azure.engagement.IEngagementService");
      String first = data.readString();
      String second = data.readString();
      String third = data.readString();
      Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
      a(first, second, third, bundle);
      break;
    }
    case 15:
    {
      data.enforceInterface("com.microsoft.azure.engagement.IEngagementService");
      // The token's parcel constructor reads the string, then an int ordinal; the sender writes -1
      // for a null type, and any ordinal outside the range of z.values(), such as -1, reads back
      // as a null type.
      EngagementNativePushToken token = data.readInt() != 0 ? (EngagementNativePushToken)EngagementNativePushToken.CREATOR.createFromParcel(data) : null;
      a(token);
      break;
    }
    case 16:
      data.enforceInterface("com.microsoft.azure.engagement.IEngagementService");
      b(data.readString());
      break;
    // IBinder.INTERFACE_TRANSACTION
    case 1598968902:
      reply.writeString("com.microsoft.azure.engagement.IEngagementService");
      break;
    default:
      handled = super.onTransact(code, data, reply, flags);
      break;
    }
    return handled;
  }
}
