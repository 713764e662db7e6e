/*
 * Base Binder stub registered under a descriptor given at construction. onTransact verifies that
 * descriptor on call codes and passes each transaction the base class leaves unhandled, with its
 * flags, to J6.
 */
package com.google.android.gms.internal.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zab extends Binder implements IInterface {

  /**
   * attachInterface makes getInterfaceDescriptor return interfaceName, which enforceInterface in
   * onTransact then compares against the token the caller wrote into the parcel.
   */
  public zab(String interfaceName) {
    this.attachInterface(this, interfaceName);
  }

  @Override
  public final IBinder asBinder() {
    return this;
  }

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    if (code > IBinder.LAST_CALL_TRANSACTION) {
      if (super.onTransact(code, data, reply, flags)) return true;
    } else {
      data.enforceInterface(getInterfaceDescriptor());
    }
    return J6(code, data, reply, flags);
  }

  public boolean J6(int code, Parcel data, Parcel reply, int flags) {
    throw null;
  }
}
