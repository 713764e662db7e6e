/*
 * Base Binder stub for a fixed flag-provider descriptor. onTransact checks that descriptor on call
 * codes and forwards each transaction the base class leaves unhandled, with its flags, to a0.
 */
package com.google.android.gms.internal.flags;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zzb extends Binder implements IInterface {

  /**
   * Registers the fixed descriptor string whatever is passed in, so getInterfaceDescriptor and the
   * enforceInterface check in onTransact both use that string.
   */
  public zzb(String descriptor) {
    attachInterface(this, "com.google.android.gms.flags.IFlagProvider");
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    if (code > IBinder.LAST_CALL_TRANSACTION) {
      if (super.onTransact(code, data, reply, flags)) return true;
    } else {
      data.enforceInterface(getInterfaceDescriptor());
    }
    return a0(code, data, reply, flags);
  }

  public boolean a0(int code, Parcel data, Parcel reply, int flags) {
    throw null;
  }
}
